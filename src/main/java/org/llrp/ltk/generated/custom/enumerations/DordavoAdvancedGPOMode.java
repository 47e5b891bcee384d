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
 * Enumeration carried as an unsigned 16-bit field; values 0 through 6 are defined.
 */
public class DordavoAdvancedGPOMode extends UnsignedShort implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoAdvancedGPOMode.class);
	
	public DordavoAdvancedGPOMode(int i) {
		// The superclass stores the value before it is checked, but a rejected value never yields
		// an object.
		super(i);
		if ( !isValidValue(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoAdvancedGPOMode( LLRPBitList value )
	{
		// Decodes the bits first so the range check can read the decoded value.
		this.decodeBinary(value);
		// Unknown codes such as 7 throw here, so toString never returns the empty name for a built
		// object.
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
	  // This set must stay in step with the names in getName(); adding a case here without a name would
	  // give empty text.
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
	  case 6:
		  return true;
	  default:
		  return false;
	  }
	}

	// Name of the value, empty when undefined
	public final String getName(int i)
	{

				if (0 == i) {
					return "Normal";
				} else

				if (1 == i) {
					return "Pulsed";
				} else

				if (2 == i) {
					return "Reader_Operational_Status";
				} else

				if (3 == i) {
					return "LLRP_Connection_Status";
				} else

				if (4 == i) {
					return "Reader_Inventory_Status";
				} else

				if (5 == i) {
					return "Network_Connection_Status";
				} else

				if (6 == i) {
					return "Reader_Inventory_Tags_Status";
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
