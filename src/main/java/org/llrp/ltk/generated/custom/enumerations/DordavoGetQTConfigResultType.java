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
 * Result code carried as an unsigned 8-bit field; 0 is Success and 1 to 4 are errors.
 */
public class DordavoGetQTConfigResultType extends UnsignedByte implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoGetQTConfigResultType.class);
	
	public DordavoGetQTConfigResultType(LLRPBitList value)
	{
		// Decoding must precede the check, which reads the decoded value.
		this.decodeBinary(value);
		// Codes 5 and above throw instead of producing an empty name.
		if ( !isValidValue(new Integer(this.toInteger().intValue())) ) {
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
	  // Must match the names in getName() one for one.
	  switch(i){
	  case 0:
		  return true;
	  case 1:
		  return true;
	  case 2:
		  return true;
	  case 3:
		  return true;
	  case 4:
		  return true;
	  default:
		  return false;
	  }
	}

	// Name of the value, empty when undefined
	public final String getName(int i)
	{

				if (0 == i) {
					return "Success";
				} else

				if (1 == i) {
					return "Nonspecific_Tag_Error";
				} else

				if (2 == i) {
					return "No_Response_From_Tag";
				} else

				if (3 == i) {
					return "Nonspecific_Reader_Error";
				} else

				if (4 == i) {
					return "Incorrect_Password_Error";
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
