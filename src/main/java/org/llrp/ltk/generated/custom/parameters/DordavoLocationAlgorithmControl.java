/*
 * Encodes and decodes a vendor Custom parameter whose payload is one unsigned-integer array of
 * control data, followed by nested Custom parameters. The binary layout is the vendor identifier,
 * the subtype, the array (a 16-bit element count followed by the elements), and then each nested
 * Custom in list order. decodeBinarySpecific walks the same sequence with a running bit offset.
 * XML encoding requires the array and throws MissingParameterException when it is absent.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.Iterator;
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
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter (subtype PARAMETER_SUBTYPE, vendor VENDOR_IDENTIFIER) that carries one array of unsigned integers as control
 * data, plus optional trailing Custom parameters.
 */
public class DordavoLocationAlgorithmControl extends Custom {
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1581);
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	protected UnsignedIntegerArray controlData;
	private static final Logger LOGGER = Logger.getLogger(DordavoLocationAlgorithmControl.class);
	private List<Custom> customList = new LinkedList<Custom>();

	public DordavoLocationAlgorithmControl() {
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
		
	}

	/**
	 * Decodes straight from a bit list; the vendor identifier and subtype come from the bits
	 * rather than being preset.
	 */
	public DordavoLocationAlgorithmControl(LLRPBitList binary) {
		decodeBinary(binary);
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (this.controlData == null) {
			LOGGER.warn(" controlData not set");
		}
		// controlData must be set, because controlData.encodeBinary() throws on null even after the warning is logged.
		resultBits.append(this.controlData.encodeBinary());
		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			Iterator it = customList.iterator();
			while( it.hasNext())
			{
				Custom custom = (Custom)it.next();
				resultBits.append(custom.encodeBinary());
			}
		}
		return resultBits;
	}

	@Override
	public Content encodeXML(String element, Namespace ns) {
		Namespace NS = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element root = new Element(element, NS);
		// A missing array stops XML output with an exception, not just a log entry.
		if (controlData == null) {
			LOGGER.warn(" controlData not set");
			throw new MissingParameterException(" controlData not set");
		}
		root.addContent(controlData.encodeXML("ControlData", NS));
		if (this.customList==null) { 
			LOGGER.info("customList not set");
		} else {
			Iterator it = customList.iterator();
			while( it.hasNext())
			{
				Custom custom = (Custom)it.next();
				Content customElement = custom.encodeXML(custom.getClass().getName().replaceAll(custom.getClass().getPackage().getName()+".", ""), NS);
				root.addContent(customElement);
			}
		}
		return root;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int offset = 0;
		
		vendorIdentifier = new UnsignedInteger(binary.subList(Integer.valueOf(offset), Integer.valueOf(vendorIdentifier.length())));
		offset += vendorIdentifier.length();
		
		parameterSubtype = new UnsignedInteger(binary.subList(Integer.valueOf(offset), Integer.valueOf(parameterSubtype.length())));
		offset += parameterSubtype.length();

		if (!vendorIdentifier.equals(VENDOR_IDENTIFIER))
			LOGGER.error("custom vendor identifier -" + vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
			LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		
		// offset is not advanced past the count, because the slice given to UnsignedIntegerArray
		// starts at the count itself; the count is read here only to size that slice.
		UnsignedShort elementCount = new UnsignedShort( binary.subList(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.length())));
		// The slice width is the 16 count bits plus the count times UnsignedIntegerArray.length()
		// bits for the elements; a count of 0 takes only the 16 count bits.
		int bits = elementCount.intValue()*UnsignedIntegerArray.length()+UnsignedShort.length();
		this.controlData = new UnsignedIntegerArray(binary.subList(Integer.valueOf(offset), Integer.valueOf(bits)));
		offset+=bits;

		// move to the start of the next byte if the array ends inside one
		if ( bits%8 > 0 )
		{
			// For example, if bits were 20, then 20 % 8 = 4, next = 4, and offset would move on by
			// 24 in all.
			int next = 8-(bits%8);
			offset+=next;
		}

		this.customList = new LinkedList<Custom>();
		// The scan stops at a zero length or at a type other than Custom, so trailing parameters
		// of any other kind are left unparsed.
		while( offset < binary.length() )
		{
			int p_offset = 6;
			SignedShort type = new SignedShort( binary.subList(Integer.valueOf(offset+p_offset), 10) );
			p_offset += 10;
			UnsignedShort length = new UnsignedShort( binary.subList(Integer.valueOf(offset+p_offset),16) );
			// bits is reused here to hold each nested parameter's length, converted from bytes to
			// bits.
			bits = length.intValue()*8;
			if( bits > 0 && type.equals(TYPENUM))
			{
				Custom custom = new Custom( binary.subList(Integer.valueOf(offset),Integer.valueOf(bits)));
				customList.add(custom);
				offset += bits;
			} else {
				break;
			}
		}
	}

	public void setControlData(UnsignedIntegerArray controlData) {
		this.controlData = controlData;
	}

	@Override
	public String getName() {
		// The name is fixed and does not depend on the runtime class.
		return "DordavoLocationAlgorithmControl";
	}
}
