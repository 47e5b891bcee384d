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
 * GPS mode carried as an unsigned 16-bit field; 0 is Disabled and 1 is Enabled.
 */
public class DordavoGPSCoordinatesMode extends UnsignedShort implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoGPSCoordinatesMode.class);
	
	public DordavoGPSCoordinatesMode(int i) {
		// Only 0 and 1 pass; other values throw after the superclass has stored them.
		super(i);
		if ( !isValidValue(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoGPSCoordinatesMode( LLRPBitList value )
	{
		// The check reads the decoded value, so decoding comes first.
		this.decodeBinary(value);
		// Any decoded value other than 0 or 1 throws.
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
	  // The accepted set must match the two names in getName().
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
	public final String getName(int i)
	{

				if (0 == i) {
					return "Disabled";
				} else

				if (1 == i) {
					return "Enabled";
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
