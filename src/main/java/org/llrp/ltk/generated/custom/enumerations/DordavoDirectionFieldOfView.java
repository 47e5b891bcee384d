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
 * Field of view carried as an unsigned 8-bit field; values 0 through 2.
 */
public class DordavoDirectionFieldOfView extends UnsignedByte implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoDirectionFieldOfView.class);
	
	public DordavoDirectionFieldOfView(int i) {
		// An unlisted value throws after the superclass has stored it, so no object escapes.
		super(i);
		if ( !isValidValue(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoDirectionFieldOfView( LLRPBitList value )
	{
		// Decoding must precede the check below.
		this.decodeBinary(value);
		// A decoded 3 or higher throws rather than yielding an empty name.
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
	  // The accepted set must match the names returned by getName().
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
					return "ReaderSelected";
				} else

				if (1 == i) {
					return "Wide";
				} else

				if (2 == i) {
					return "Narrow";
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
