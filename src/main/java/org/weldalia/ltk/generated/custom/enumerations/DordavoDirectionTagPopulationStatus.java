package org.weldalia.ltk.generated.custom.enumerations;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.LLRPEnumeration;
import org.weldalia.ltk.types.UnsignedByte;

/**
 * Population status carried as an unsigned 8-bit field; 0 is OK, and 1 and 2 are overflow kinds.
 */
public class DordavoDirectionTagPopulationStatus extends UnsignedByte implements LLRPEnumeration{

	Logger a = Logger.getLogger(DordavoDirectionTagPopulationStatus.class);
	
	public DordavoDirectionTagPopulationStatus(int i) {
		// The superclass stores the value, then values outside 0..2 throw.
		super(i);
		if ( !a(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoDirectionTagPopulationStatus( LLRPBitList value )
	{
		// Decoding comes first because the range check reads the decoded value.
		this.a(value);
		// Unknown status codes are rejected rather than kept.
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
	  // The accepted codes must match b() so every object has a name.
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
					return "OK";
				} else

				if (1 == i) {
					return "UserOverflow";
				} else

				if (2 == i) {
					return "SystemOverflow";
				} else

		return "";

	}

  // Encoded bit length
  public static int a() {
  	return UnsignedByte.b();
  }

}
