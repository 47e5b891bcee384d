/*
 * Encodes and decodes a vendor Custom parameter that carries a link monitor mode and a 16-bit
 * link-down threshold, followed by zero or more nested Custom parameters. Binary encoding writes
 * the vendor identifier, the subtype, the mode, the threshold and then each nested Custom in list
 * order. decodeBinarySpecific reads the same fields back in the same order using a running bit
 * offset, then rebuilds the nested list. encodeXML writes the mode and the threshold as child
 * elements and throws when either is missing, whereas binary encoding only logs that they are
 * absent.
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
import org.llrp.ltk.generated.custom.enumerations.DordavoLinkMonitorMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter (subtype PARAMETER_SUBTYPE, vendor VENDOR_IDENTIFIER) with a link monitor mode, a 16-bit link-down threshold
 * and optional trailing Custom parameters.
 */
public class DordavoLinkMonitorConfiguration extends Custom {
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(38);
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	protected DordavoLinkMonitorMode linkMonitorMode;
	protected UnsignedShort linkDownThreshold;
	private static final Logger LOGGER = Logger.getLogger(DordavoLinkMonitorConfiguration.class);
	/**
	 * Nested Custom parameters, kept in encoding order; decodeBinarySpecific replaces this with a
	 * new list, so entries from before a decode are dropped.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	public DordavoLinkMonitorConfiguration() {
		// Presetting the header lets a newly built instance encode without being decoded first.
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
		
	}

	public DordavoLinkMonitorConfiguration(Custom dordavoLinkMonitorConfiguration) {
		// Takes the binary form of a generic Custom and reparses those bits with this class's
		// layout.
		decodeBinary(dordavoLinkMonitorConfiguration.encodeBinary());
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		// Only a warning is logged here; vendorIdentifier.encodeBinary(), parameterSubtype.encodeBinary(), linkMonitorMode.encodeBinary() and linkDownThreshold.encodeBinary() below still throw on null,
		// so all four fields must be set before encoding.
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (this.linkMonitorMode == null) {
			LOGGER.warn(" linkMonitorMode not set");
		}
		resultBits.append(this.linkMonitorMode.encodeBinary());
		if (this.linkDownThreshold == null) {
			LOGGER.warn(" linkDownThreshold not set");
		}
		resultBits.append(this.linkDownThreshold.encodeBinary());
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
		// The ns argument is not used; every child goes under this fixed prefix and URI, the same
		// one as the root.
		Namespace NS = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element root = new Element(element, NS);
		// Unlike the binary path, a missing mode or threshold stops XML encoding with
		// MissingParameterException, so no partial element is returned.
		if (linkMonitorMode == null) {
			LOGGER.warn(" linkMonitorMode not set");
			throw new MissingParameterException(" linkMonitorMode not set");
		}
		root.addContent(linkMonitorMode.encodeXML("LinkMonitorMode", NS));
		if (linkDownThreshold == null) {
			LOGGER.warn(" linkDownThreshold not set");
			throw new MissingParameterException(" linkDownThreshold not set");
		}
		root.addContent(linkDownThreshold.encodeXML("LinkDownThreshold", NS));
		if (this.customList==null) { 
			LOGGER.info("customList not set");
		} else {
			Iterator it = customList.iterator();
			while( it.hasNext())
			{
				Custom custom = (Custom)it.next();
				// The element name is the class name with its package prefix removed, so a plain
				// org.llrp.ltk.generated.parameters.Custom becomes "Custom".
				Content customElement = custom.encodeXML(custom.getClass().getName().replaceAll(custom.getClass().getPackage().getName()+".", ""), NS);
				root.addContent(customElement);
			}
		}
		return root;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int offset = 0;
		
		// vendorIdentifier.length() resolves to the static UnsignedInteger.length(), so the width
		// read does not depend on the field already holding a value.
		vendorIdentifier = new UnsignedInteger(binary.subList(Integer.valueOf(offset), Integer.valueOf(vendorIdentifier.length())));
		offset += vendorIdentifier.length();
		
		parameterSubtype = new UnsignedInteger(binary.subList(Integer.valueOf(offset), Integer.valueOf(parameterSubtype.length())));
		offset += parameterSubtype.length();

		// A wrong vendor or subtype is only logged; the remaining bits are still parsed with this
		// layout.
		if (!vendorIdentifier.equals(VENDOR_IDENTIFIER))
			LOGGER.error("custom vendor identifier -" + vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
			LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		
		// Fixed layout after the vendor and subtype: the mode is DordavoLinkMonitorMode.length() bits
		// wide, followed by the 16-bit threshold.
		this.linkMonitorMode = new DordavoLinkMonitorMode(binary.subList(Integer.valueOf(offset), Integer.valueOf(DordavoLinkMonitorMode.length())));
		offset += DordavoLinkMonitorMode.length();
		this.linkDownThreshold = new UnsignedShort(binary.subList(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.length())));
		offset += UnsignedShort.length();
		// Each nested parameter is read as a TLV header, with the type in bits 6 to 15 and a
		// 16-bit length in bytes after it.
		this.customList = new LinkedList<Custom>();
		while( offset < binary.length() )
		{
			int p_offset = 6;
			SignedShort type = new SignedShort( binary.subList(Integer.valueOf(offset+p_offset), 10) );
			p_offset += 10;
			UnsignedShort length = new UnsignedShort( binary.subList(Integer.valueOf(offset+p_offset),16) );
			int bits = length.intValue()*8;
			// A zero length would never advance offset, so it ends the loop, as does any type
			// other than Custom; the bits left after that are not decoded. For example, a length
			// of 12 bytes gives bits = 96 and moves offset on by 96.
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

	public void setLinkMonitorMode(DordavoLinkMonitorMode linkMonitorMode) {
		this.linkMonitorMode = linkMonitorMode;
	}

	public void setLinkDownThreshold(UnsignedShort linkDownThreshold) {
		this.linkDownThreshold = linkDownThreshold;
	}

	/**
	 * Returns a fixed name rather than one taken from the runtime class.
	 */
	@Override
	public String getName() {
		return "DordavoLinkMonitorConfiguration";
	}
}
