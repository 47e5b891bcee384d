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
 * GPS mode carried as an unsigned 16-bit field; 0 is Disabled and 1 is Enabled.
 */
public class DordavoGPSCoordinatesMode extends UnsignedShort implements LLRPEnumeration{

	Logger a = Logger.getLogger(DordavoGPSCoordinatesMode.class);
	
	public DordavoGPSCoordinatesMode(int i) {
		// Only 0 and 1 pass; other values throw after the superclass has stored them.
		super(i);
		if ( !a(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoGPSCoordinatesMode( LLRPBitList value )
	{
		// The check reads the decoded value, so decoding comes first.
		this.a(value);
		// Any decoded value other than 0 or 1 throws.
		if ( !a( new Integer(this.e().intValue()) )) {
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
	  // The accepted set must match the two names in b().
	  switch(i){
	  case 0:
		  return true;
	  case 1:
		  return true;
	  default:
		  return false;
	  }
	}

	// Name of the value, empty when undefined
	public final String b(int i)
	{

				if (0 == i) {
					return "Disabled";
				} else

				if (1 == i) {
					return "Enabled";
				} else

		return "";

	}

  // Encoded bit length
  public static int a() {
  	return UnsignedShort.c();
  }

}
