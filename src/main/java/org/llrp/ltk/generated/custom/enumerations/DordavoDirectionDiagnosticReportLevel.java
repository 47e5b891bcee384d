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
 * Report level carried as an unsigned 8-bit field; 0 (Off) through 3 (Debug).
 */
public class DordavoDirectionDiagnosticReportLevel extends UnsignedByte implements LLRPEnumeration{

	Logger LOGGER = Logger.getLogger(DordavoDirectionDiagnosticReportLevel.class);
	
	public DordavoDirectionDiagnosticReportLevel(int i) {
		// The stored value is checked after the superclass sets it; out-of-range input throws.
		super(i);
		if ( !isValidValue(i) ) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	public DordavoDirectionDiagnosticReportLevel( LLRPBitList value )
	{
		// Decodes before checking, since the check reads the decoded value.
		this.decodeBinary(value);
		// Values above 3 are rejected here.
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
	  // Keep in step with getName(); a case without a name would serialize as empty text.
	  switch(i){
	  case 0:
		  return true;
	  case 1:
		  return true;
	  case 2:
		  return true;
	  case 3:
		  return true;
	  default:
		  return false;
	  }
	}

	// Name of the value, empty when undefined
	public final String getName(int i)
	{

				if (0 == i) {
					return "Off";
				} else

				if (1 == i) {
					return "Basic";
				} else

				if (2 == i) {
					return "Extended";
				} else

				if (3 == i) {
					return "Debug";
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
