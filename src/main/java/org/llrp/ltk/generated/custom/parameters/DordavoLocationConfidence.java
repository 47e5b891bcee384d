/*
 * Encodes and decodes a vendor Custom parameter that holds a 16-bit read count, an
 * unsigned-integer array of confidence data and nested Custom parameters. The binary layout is the
 * vendor identifier, the subtype, the read count, the count-prefixed array and then the nested
 * Customs. decodeBinarySpecific reads these in that order with a running bit offset and moves to
 * the next byte boundary after the array. XML encoding writes ReadCount and ConfidenceData child
 * elements and throws MissingParameterException when either is absent. The decoded values are read
 * back through getters.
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
 * Custom parameter (subtype PARAMETER_SUBTYPE, vendor VENDOR_IDENTIFIER) holding a 16-bit read count followed by a confidence-data
 * integer array and optional trailing Custom parameters.
 */
public class DordavoLocationConfidence extends Custom {
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1553);
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	protected UnsignedShort readCount;
	protected UnsignedIntegerArray confidenceData;
	private static final Logger LOGGER = Logger.getLogger(DordavoLocationConfidence.class);
	private List<Custom> customList = new LinkedList<Custom>();
	/**
	 * Only the header is preset; readCount and confidenceData start null and are filled only by
	 * decoding.
	 */
	public DordavoLocationConfidence() {
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
		
	}

	public DordavoLocationConfidence(LLRPBitList binary) {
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
		if (this.readCount == null) {
			LOGGER.warn(" readCount not set");
		}
		// readCount and confidenceData must be set before encoding, because readCount.encodeBinary() and confidenceData.encodeBinary() throw on null even after
		// the warning is logged.
		resultBits.append(this.readCount.encodeBinary());
		if (this.confidenceData == null) {
			LOGGER.warn(" confidenceData not set");
		}
		resultBits.append(this.confidenceData.encodeBinary());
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
		if (readCount == null) {
			LOGGER.warn(" readCount not set");
			throw new MissingParameterException(" readCount not set");
		}
		root.addContent(readCount.encodeXML("ReadCount", NS));
		// The checks run in output order, so a missing readCount throws before confidenceData is
		// checked.
		if (confidenceData == null) {
			LOGGER.warn(" confidenceData not set");
			throw new MissingParameterException(" confidenceData not set");
		}
		root.addContent(confidenceData.encodeXML("ConfidenceData", NS));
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
		
		// offset moves past readCount, which takes the 16 bits right after the subtype; the
		// array's own count below stays inside the array's slice.
		this.readCount = new UnsignedShort(binary.subList(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.length())));
		offset += UnsignedShort.length();
		UnsignedShort elementCount = new UnsignedShort( binary.subList(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.length())));
		// For example, an element count of 2 takes 2 × UnsignedIntegerArray.length() + 16 bits,
		// counted from the start of the element-count field.
		int bits = elementCount.intValue()*UnsignedIntegerArray.length()+UnsignedShort.length();
		this.confidenceData = new UnsignedIntegerArray(binary.subList(Integer.valueOf(offset), Integer.valueOf(bits)));
		offset+=bits;

		// move to the start of the next byte if the array ends inside one
		if ( bits%8 > 0 )
		{
			int next = 8-(bits%8);
			offset+=next;
		}

		this.customList = new LinkedList<Custom>();
		while( offset < binary.length() )
		{
			int p_offset = 6;
			SignedShort type = new SignedShort( binary.subList(Integer.valueOf(offset+p_offset), 10) );
			p_offset += 10;
			UnsignedShort length = new UnsignedShort( binary.subList(Integer.valueOf(offset+p_offset),16) );
			// The length field is in bytes; for example, 24 gives 192 bits for the nested Custom.
			bits = length.intValue()*8;
			// A zero length or a type other than Custom ends the scan, and any remaining bits are
			// not decoded.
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

	/**
	 * Returns null for an instance made with the no-argument constructor, since only decoding sets
	 * it.
	 */
	public UnsignedShort getReadCount() {
		return readCount;
	}

	/**
	 * Like readCount, this is set only by decodeBinarySpecific; the array still includes its
	 * element count.
	 */
	public UnsignedIntegerArray getConfidenceData() {
		return confidenceData;
	}

	@Override
	public String getName() {
		// The name is fixed and does not depend on the runtime class.
		return "DordavoLocationConfidence";
	}
}
