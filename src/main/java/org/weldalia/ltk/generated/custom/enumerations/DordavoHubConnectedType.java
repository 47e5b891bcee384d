package org.weldalia.ltk.generated.custom.enumerations;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.LLRPEnumeration;
import org.weldalia.ltk.types.UnsignedShort;

/**
 * Hub connection state carried as an unsigned 16-bit field; 0 Unknown, 1 Disconnected, 2
 * Connected.
 */
public class DordavoHubConnectedType extends UnsignedShort implements LLRPEnumeration{

	Logger a = Logger.getLogger(DordavoHubConnectedType.class);
	
	public DordavoHubConnectedType(LLRPBitList value)
	{
		// Decodes first so the check can read the decoded value.
		this.a(value);
		// Values above 2 throw, so toString never gives empty text for a built object.
		if ( !a(new Integer(this.e().intValue())) ) {
			throw new IllegalArgumentException("Value not allowed");
		}

	}

	// Encodes the value's name as an XML element
	@Override
	public Content a(String tagName, Namespace namespace) {
		Element result = new Element( tagName, namespace );
		result.setContent(new Text(this.toString()));
		return result;
	}

	@Override
	public String toString() {
		return this.b(this.e().intValue());
	}

	// Whether the value is one of the defined enumeration values
	public boolean a(int i)
	{
	  // Keep this set in step with the names in b().
	  switch(i){
	  case 0:
		  return true;
	  case 1:
		  return true;
	  case 2:
		  return true;
	  default:
		  return false;
	  }
	}

	// Name of the value, empty when undefined
	public final String b(int i)
	{

				if (0 == i) {
					return "Unknown";
				} else

				if (1 == i) {
					return "Disconnected";
				} else

				if (2 == i) {
					return "Connected";
				} else

		return "";

	}

  // Encoded bit length
  public static int a() {
  	return UnsignedShort.c();
  }

}
