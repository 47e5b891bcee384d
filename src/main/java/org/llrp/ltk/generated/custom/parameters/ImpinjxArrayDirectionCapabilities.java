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
 * Dordavo parameter holding two 16-bit tag population limits, one for high sensitivity (c) and one
 * for high performance (d), followed by any nested custom parameters.
 */
public class ImpinjxArrayDirectionCapabilities extends Custom{
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1575);
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	
	/**
	 * Used to construct logging statements.
	 */
	private static final Logger e = Logger.getLogger(ImpinjxArrayDirectionCapabilities.class);

	protected UnsignedShort c;  
    protected UnsignedShort d;  

	private List<Custom> f = new LinkedList<Custom>();

	public ImpinjxArrayDirectionCapabilities() {
	  vendorIdentifier = VENDOR_IDENTIFIER;
	  parameterSubtype = PARAMETER_SUBTYPE;
	}

	public ImpinjxArrayDirectionCapabilities(LLRPBitList bitList) {
			// Decodes through b, which fills the fields from the given bits.
			decodeBinary(bitList);
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList result = new LLRPBitList();

		if (this.vendorIdentifier == null) {
	        e.warn(" vendorIdentifier not set");
	      }
	      // The null checks only log, so a missing value still ends in a NullPointerException when
	      // its bits are taken.
	      result.append(this.vendorIdentifier.encodeBinary());

	      if (this.parameterSubtype == null) {
	        e.warn(" parameterSubtype not set");
	      }
	      result.append(this.parameterSubtype.encodeBinary());

		if (this.c == null) {
			e.warn(" systemTagPopulationLimitHighSensitivity not set");
		}
	    // The order is fixed as high sensitivity before high performance, and the decoder reads
	    // them back in that same order.
	    result.append(this.c.encodeBinary());
	    
	    if (this.d == null) {
			e.warn(" systemTagPopulationLimitHighPerformance not set");
		}
	    result.append(this.d.encodeBinary());
	  
	    if (this.f == null) {
			e.info(" customList not set");
		}
		else {
			for (Custom aCustomParameter : this.f) {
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

	      if (this.c == null) {
				e.warn(" systemTagPopulationLimitHighSensitivity not set");
				// XML output needs both limits and throws MissingParameterException on the first
				// one missing.
				throw new MissingParameterException(" systemTagPopulationLimitHighSensitivity not set");
			}
	     element.addContent(this.c.encodeXML("SystemTagPopulationLimitHighSensitivity",customNs));

	      if (this.d == null) {
				e.warn(" systemTagPopulationLimitHighPerformance not set");
				throw new MissingParameterException(" systemTagPopulationLimitHighPerformance not set");
			}
	     element.addContent(this.d.encodeXML("SystemTagPopulationLimitHighPerformance",customNs));

	      if (this.f == null) {
				e.info("customList not set");
			}
			else {
				for (Custom aCustomParameter : this.f) {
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

			// A vendor or subtype mismatch is only logged; the fields read so far are kept.
			if(!vendorIdentifier.equals(ImpinjxArrayDirectionCapabilities.VENDOR_IDENTIFIER)){
				e.error("custom vendor identifier -"+ vendorIdentifier +"- does not match -"
						+ ImpinjxArrayDirectionCapabilities.VENDOR_IDENTIFIER + "-.");
			}
			if (!parameterSubtype.equals(ImpinjxArrayDirectionCapabilities.PARAMETER_SUBTYPE)) {
				e.error("custom subtype " + parameterSubtype + " identifier does not match "
						+ ImpinjxArrayDirectionCapabilities.PARAMETER_SUBTYPE + ".");
			}

	    this.c = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
	    offset += UnsignedShort.length();

	    this.d = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
	    offset += UnsignedShort.length();
	    
	    this.f = new LinkedList<Custom>();

		// Remaining bits are taken as TLV custom parameters; a non-custom type or a zero length
		// ends parsing and the rest is dropped.
		while (offset < bits.length()) {
		  // read type and length of the next TLV parameter
		  SignedShort customType = new SignedShort(bits.subList(offset+6, 10));
		  UnsignedShort customLength = new UnsignedShort(bits.subList(offset+16, 16));
		  length = (customLength.intValue()*8);
		  if (customType.equals(Custom.TYPENUM) && length > 0) {
			Custom sp = new Custom(bits.subList(offset, length));
		    this.f.add(sp);
		    offset += length;
		  }
		  else {
		    e.warn(" unexpected parameter in customList, remaining data ignored");
		    break;
		  }
		}
	}

@Override
public String getName() {
	return "ImpinjxArrayDirectionCapabilities";
}

}
