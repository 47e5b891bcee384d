/*
 * Converts a custom parameter that holds two 16-bit tag population limits, one for high
 * sensitivity and one for high performance, between bits, XML and fields. encodeBinarySpecific
 * writes the vendor identifier, the subtype, the sensitivity limit, the performance limit and the
 * nested Custom parameters. decodeBinarySpecific reads that same order. ImpinjxArrayCapabilities
 * builds this class through the bit-list constructor when its first nested parameter matches this
 * class's vendor identifier and subtype, so these constants tie the two classes together.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo parameter holding two 16-bit tag population limits, one for high sensitivity (systemTagPopulationLimitHighSensitivity) and one
 * for high performance (systemTagPopulationLimitHighPerformance), followed by any nested custom parameters.
 */
public class ImpinjxArrayDirectionCapabilities extends Custom{
	/**
	 * ImpinjxArrayCapabilities compares its nested parameter against these values before decoding
	 * it as this class, so changing them changes what that class recognises.
	 */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1575);
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	
	/**
	 * Used to construct logging statements.
	 */
	private static final Logger LOGGER = Logger.getLogger(ImpinjxArrayDirectionCapabilities.class);

	/**
	 * The two limits are encoded and decoded in declaration order, sensitivity first, and swapping
	 * them would swap the values read from the wire.
	 */
	protected UnsignedShort systemTagPopulationLimitHighSensitivity;  
    protected UnsignedShort systemTagPopulationLimitHighPerformance;  

	/**
	 * Nested Custom parameters after the two limits; each decode replaces this list with a new
	 * one.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	public ImpinjxArrayDirectionCapabilities() {
	  vendorIdentifier = VENDOR_IDENTIFIER;
	  parameterSubtype = PARAMETER_SUBTYPE;
	}

	public ImpinjxArrayDirectionCapabilities(LLRPBitList bitList) {
			// Decodes through decodeBinary, which fills the fields from the given bits.
			decodeBinary(bitList);
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList result = new LLRPBitList();

		if (this.vendorIdentifier == null) {
	        LOGGER.warn(" vendorIdentifier not set");
	      }
	      result.append(this.vendorIdentifier.encodeBinary());

	      if (this.parameterSubtype == null) {
	        LOGGER.warn(" parameterSubtype not set");
	      }
	      result.append(this.parameterSubtype.encodeBinary());

		if (this.systemTagPopulationLimitHighSensitivity == null) {
			LOGGER.warn(" systemTagPopulationLimitHighSensitivity not set");
		}
	    result.append(this.systemTagPopulationLimitHighSensitivity.encodeBinary());
	    
	    if (this.systemTagPopulationLimitHighPerformance == null) {
			LOGGER.warn(" systemTagPopulationLimitHighPerformance not set");
		}
	    // The fixed part is 32+32+16+16 = 96 bits before any nested parameters.
	    result.append(this.systemTagPopulationLimitHighPerformance.encodeBinary());
	  
	    if (this.customList == null) {
			LOGGER.info(" customList not set");
		}
		else {
			for (Custom aCustomParameter : this.customList) {
				LLRPBitList customBits = aCustomParameter.encodeBinary();
				result.append(customBits);
			}
		}
		return result;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		Namespace customNs = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
	    Element element = new Element(name, customNs);

	      if (this.systemTagPopulationLimitHighSensitivity == null) {
				LOGGER.warn(" systemTagPopulationLimitHighSensitivity not set");
				// XML encoding requires both limits and throws MissingParameterException for
				// whichever one is missing first, sensitivity being checked before performance.
				throw new MissingParameterException(" systemTagPopulationLimitHighSensitivity not set");
			}
	     element.addContent(this.systemTagPopulationLimitHighSensitivity.encodeXML("SystemTagPopulationLimitHighSensitivity",customNs));

	      if (this.systemTagPopulationLimitHighPerformance == null) {
				LOGGER.warn(" systemTagPopulationLimitHighPerformance not set");
				throw new MissingParameterException(" systemTagPopulationLimitHighPerformance not set");
			}
	     element.addContent(this.systemTagPopulationLimitHighPerformance.encodeXML("SystemTagPopulationLimitHighPerformance",customNs));

	      if (this.customList == null) {
				LOGGER.info("customList not set");
			}
			else {
				for (Custom aCustomParameter : this.customList) {
					// Nested elements are named by class name with the package prefix removed, so
					// a generic parameter appears as Custom.
					element.addContent(aCustomParameter.encodeXML(aCustomParameter.getClass().getName().replaceAll(aCustomParameter.getClass().getPackage().getName() + ".",""), customNs));
				}
			}

		return element;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList bits) {
		int offset = 0;
		int length;
	    
	    this.vendorIdentifier = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
			offset += UnsignedInteger.length();

			this.parameterSubtype = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
			offset += UnsignedInteger.length();

			// A wrong vendor identifier or subtype is only logged, and the fields are still
			// decoded from the same positions.
			if(!vendorIdentifier.equals(ImpinjxArrayDirectionCapabilities.VENDOR_IDENTIFIER)){
				LOGGER.error("custom vendor identifier -"+ vendorIdentifier +"- does not match -"
						+ ImpinjxArrayDirectionCapabilities.VENDOR_IDENTIFIER + "-.");
			}
			if (!parameterSubtype.equals(ImpinjxArrayDirectionCapabilities.PARAMETER_SUBTYPE)) {
				LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match "
						+ ImpinjxArrayDirectionCapabilities.PARAMETER_SUBTYPE + ".");
			}

	    // Offset goes from 64 to 80 after the sensitivity limit and to 96 after the performance
	    // limit.
	    this.systemTagPopulationLimitHighSensitivity = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
	    offset += UnsignedShort.length();

	    this.systemTagPopulationLimitHighPerformance = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
	    offset += UnsignedShort.length();
	    
	    this.customList = new LinkedList<Custom>();

		// Nested TLV scan: the 10-bit type is at offset+6 and the 16-bit byte length is at
		// offset+16, times 8, so a length of 12 covers 96 bits. A zero length or a non-Custom type
		// ends the scan so offset cannot stop advancing.
		while (offset < bits.length()) {
		  // read type and length of the next TLV parameter
		  SignedShort customType = new SignedShort(bits.subList(offset+6, 10));
		  UnsignedShort customLength = new UnsignedShort(bits.subList(offset+16, 16));
		  length = (customLength.intValue()*8);
		  if (customType.equals(Custom.TYPENUM) && length > 0) {
			Custom sp = new Custom(bits.subList(offset, length));
		    this.customList.add(sp);
		    offset += length;
		  }
		  else {
		    LOGGER.warn(" unexpected parameter in customList, remaining data ignored");
		    break;
		  }
		}
	}

@Override
public String getName() {
	return "ImpinjxArrayDirectionCapabilities";
}

}
