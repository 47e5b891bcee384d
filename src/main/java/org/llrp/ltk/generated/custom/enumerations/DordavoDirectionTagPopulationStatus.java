package org.llrp.ltk.generated.custom.enumerations;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedByte;

/**
 * Population status carried as an unsigned 8-bit field; 0 is OK, and 1 and 2 are overflow kinds.
 */
public class DordavoDirectionTagPopulationStatus extends UnsignedByte implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoDirectionTagPopulationStatus.class);
	
	public DordavoDirectionTagPopulationStatus(int i) {
		// The superclass stores the value, then values outside 0..2 throw.
		super(i);
		if ( !isValidValue(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoDirectionTagPopulationStatus( LLRPBitList value )
	{
		// Decoding comes first because the range check reads the decoded value.
		this.decodeBinary(value);
		// Unknown status codes are rejected rather than kept.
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
	  // The accepted codes must match getName() so every object has a name.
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

	// Value of a name, -1 when undefined
	public int getValue(String name)
	{
	  for (int i = 0; i < 256; i++) {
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
  	return UnsignedByte.length();
  }

}
