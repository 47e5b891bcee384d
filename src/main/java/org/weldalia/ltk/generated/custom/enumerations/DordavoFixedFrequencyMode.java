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
 * Frequency mode carried as an unsigned 16-bit field; values 0 through 2 are defined.
 */
public class DordavoFixedFrequencyMode extends UnsignedShort implements LLRPEnumeration{

	Logger a = Logger.getLogger(DordavoFixedFrequencyMode.class);
	
	public DordavoFixedFrequencyMode(int i) {
		// Values outside 0..2 throw after the superclass has stored them.
		super(i);
		if ( !a(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoFixedFrequencyMode( LLRPBitList value )
	{
		// Decoding comes first, before the check reads the value.
		this.a(value);
		// A decoded value such as 3 is rejected here.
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
	  // Keep in step with b(); an unnamed accepted code would serialize as empty text.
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
					return "Disabled";
				} else

				if (1 == i) {
					return "Auto_Select";
				} else

				if (2 == i) {
					return "Channel_List";
				} else

		return "";

	}

  // Encoded bit length
  public static int a() {
  	return UnsignedShort.c();
  }

}
