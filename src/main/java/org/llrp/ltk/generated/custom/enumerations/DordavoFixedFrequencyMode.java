package org.llrp.ltk.generated.custom.enumerations;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Frequency mode carried as an unsigned 16-bit field; values 0 through 2 are defined.
 */
public class DordavoFixedFrequencyMode extends UnsignedShort implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoFixedFrequencyMode.class);
	
	public DordavoFixedFrequencyMode(int i) {
		// Values outside 0..2 throw after the superclass has stored them.
		super(i);
		if ( !isValidValue(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoFixedFrequencyMode( LLRPBitList value )
	{
		// Decoding comes first, before the check reads the value.
		this.decodeBinary(value);
		// A decoded value such as 3 is rejected here.
		if ( !isValidValue( new Integer(this.toInteger().intValue()) )) {
			throw new IllegalArgumentException("Value not allowed");
		}

	}

	// Encodes the value's name as an XML element
	@Override
	public Content encodeXML(String tagName, Namespace namespace) {
		Element result = new Element( tagName, namespace );
		result.setContent(new Text(this.toString()));
		return result;
	}

	@Override
	public String toString() {
		return this.getName(this.toInteger().intValue());
	}

	// Whether the value is one of the defined enumeration values
	public boolean isValidValue(int i)
	{
	  // Keep in step with getName(); an unnamed accepted code would serialize as empty text.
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
	public final String getName(int i)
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

	// Value of a name, -1 when undefined
	public int getValue(String name)
	{
	  for (int i = 0; i < 65536; i++) {
	    if (isValidValue(i) && getName(i).equals(name))
	      return i;
	  }
	  return -1;
	}

	public boolean isValidName(String name)
	{
	  return getValue(name) != -1;
	}

	public void set(String name)
	{
	  set(getValue(name));
	}

	public void set(int i)
	{
	  this.value = i;
	}

  // Encoded bit length
  public static int length() {
  	return UnsignedShort.length();
  }

}
