/*
 * Holds a one-byte result code, 0 through 5, and translates it between number and name. Decoding a
 * bit list checks the code against isValidValue. toString and encodeXML show the name via getName,
 * while getValue, isValidName and set(String) map names back to codes by scanning. The set matches
 * the block permalock result names minus Insufficient_Power, so a shared name can have a different
 * number; Nonspecific_Tag_Error is 1 here but 2 there.
 */
package org.llrp.ltk.generated.custom.enumerations;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedByte;

public class DordavoGetBlockPermalockStatusResultType extends UnsignedByte implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoGetBlockPermalockStatusResultType.class);
	
	public DordavoGetBlockPermalockStatusResultType(LLRPBitList value)
	{
		this.decodeBinary(value);
		// Codes 6 to 255 throw IllegalArgumentException, so toString on an object built here
		// returns one of the six names.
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
	  // Keep identical to the codes named in getName().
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
	  case 5:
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

				if (5 == i) {
					return "Tag_Memory_Overrun_Error";
				} else

		return "";

	}

	// Value of a name, -1 when undefined
	public int getValue(String name)
	{
	  // Linear scan from 0 that returns the first exact, case-sensitive match. For example,
	  // "Tag_Memory_Overrun_Error" yields 5, while an unlisted or null name falls through to -1.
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
