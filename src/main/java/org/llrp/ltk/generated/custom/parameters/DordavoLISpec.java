package org.llrp.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.generated.interfaces.SpecParameter;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter with vendor identifier VENDOR_IDENTIFIER and subtype PARAMETER_SUBTYPE that holds up to three optional location
 * sub-parameters followed by any number of further Custom parameters.
 */
public class DordavoLISpec extends Custom implements SpecParameter {
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1541);
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	private DordavoLocationConfig dordavoLocationConfig;
	private DordavoC1G2LocationConfig dordavoC1G2LocationConfig;
	private DordavoLocationReporting dordavoLocationReporting;
	private static final Logger LOGGER = Logger.getLogger(DordavoLISpec.class);
	private List<Custom> customList = new LinkedList<Custom>();

	public DordavoLISpec() {
		// vendorIdentifier and parameterSubtype are preset so that encodeBinarySpecific() can write them and decodeBinarySpecific(LLRPBitList) can read their bit
		// widths; without them both would hit null.
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
		
	}

	public DordavoLISpec(Custom dordavoLISpec) {
		// Re-decodes the bits of the given Custom, so the vendor and subtype come from that input
		// and are only logged, not rejected, when they differ.
		decodeBinary(dordavoLISpec.encodeBinary());
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		// Only a warning is logged here; the following vendorIdentifier.encodeBinary() still throws on null.
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		// Sub-parameters are written in a fixed order (location config, C1G2 config, reporting,
		// then the custom list), the same order decodeBinarySpecific(LLRPBitList) expects them in.
		if (this.dordavoLocationConfig == null) {
			LOGGER.info(" dordavoLocationConfig not set");
		} else {
			resultBits.append(this.dordavoLocationConfig.encodeBinary());
		}
		if (this.dordavoC1G2LocationConfig == null) {
			LOGGER.info(" dordavoC1G2LocationConfig not set");
		} else {
			resultBits.append(this.dordavoC1G2LocationConfig.encodeBinary());
		}
		if (this.dordavoLocationReporting == null) {
			LOGGER.info(" dordavoLocationReporting not set");
		} else {
			resultBits.append(this.dordavoLocationReporting.encodeBinary());
		}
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
		// The namespace argument is ignored; every child element is written under this fixed
		// Dordavo namespace.
		Namespace NS = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element root = new Element(element, NS);
		if (this.dordavoLocationConfig==null) { 
			LOGGER.info("dordavoLocationConfig not set");
		} else {
			Content dordavoLocationConfigElement = this.dordavoLocationConfig.encodeXML(this.dordavoLocationConfig.getClass().getSimpleName(), NS);
			root.addContent(dordavoLocationConfigElement);
		}
		if (this.dordavoC1G2LocationConfig==null) { 
			LOGGER.info("dordavoC1G2LocationConfig not set");
		} else {
			Content dordavoC1G2LocationConfigElement = this.dordavoC1G2LocationConfig.encodeXML(this.dordavoC1G2LocationConfig.getClass().getSimpleName(), NS);
			root.addContent(dordavoC1G2LocationConfigElement);
		}
		if (this.dordavoLocationReporting==null) { 
			LOGGER.info("dordavoLocationReporting not set");
		} else {
			Content dordavoLocationReportingElement = this.dordavoLocationReporting.encodeXML(this.dordavoLocationReporting.getClass().getSimpleName(), NS);
			root.addContent(dordavoLocationReportingElement);
		}
		if (this.customList==null) { 
			LOGGER.info("customList not set");
		} else {
			Iterator it = customList.iterator();
			while( it.hasNext())
			{
				Custom custom = (Custom)it.next();
				// The element name is the class name with its package prefix removed, so a plain
				// Custom yields "Custom".
				Content customElement = custom.encodeXML(custom.getClass().getName().replaceAll(custom.getClass().getPackage().getName()+".", ""), NS);
				root.addContent(customElement);
			}
		}
		return root;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int offset = 0;
		// length in bits of the last TLV parameter seen; a TV parameter keeps the previous value
		int p_length = 0;
		
		vendorIdentifier = new UnsignedInteger(binary.subList(Integer.valueOf(offset), Integer.valueOf(vendorIdentifier.length())));
		offset += vendorIdentifier.length();
		
		parameterSubtype = new UnsignedInteger(binary.subList(Integer.valueOf(offset), Integer.valueOf(parameterSubtype.length())));
		offset += parameterSubtype.length();

		// A mismatch is only logged and decoding goes on with the values that were read.
		if (!vendorIdentifier.equals(VENDOR_IDENTIFIER))
			LOGGER.error("custom vendor identifier -" + vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
			LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		
		// Each of the next three blocks matches exactly one expected sub-parameter at the current
		// offset; if the vendor or subtype differs, the offset stays put and the following block
		// looks at the same bits.
		if (offset<binary.length()){			
		// this calculates the parameter type and length
		SignedShort p;
		if( binary.get(offset) )  // if TV encoding
		{
			// type from byte as 7 bits
			p = new SignedShort(binary.subList(Integer.valueOf(offset+1), Integer.valueOf(7)));
		} else {
			// TLV header: 6 reserved bits, a 10-bit type, then a 16-bit length in bytes, e.g. a
			// length of 20 gives a p_length of 160 bits.
			p = new SignedShort(binary.subList(Integer.valueOf(offset+6), Integer.valueOf(10)));
			p_length = new UnsignedShort(binary.subList(Integer.valueOf(offset+6+10),Integer.valueOf(UnsignedShort.length()))).intValue()*8; // given value is in bytes, so multiply by 8 to get bits
		}

		// next parameter found now...decide what to do with it
		if (Custom.TYPENUM.equals(p)) {
			// this is a vendor defined parameter
			int v_offset = offset+6+10;
			// Vendor and subtype of a Custom start right after the 32-bit TLV header, at bits 32
			// and 64 from the parameter start.
			UnsignedInteger vendor = new UnsignedInteger(binary.subList(Integer.valueOf(v_offset+UnsignedShort.length()), Integer.valueOf(UnsignedInteger.length())));
			UnsignedInteger subType = new UnsignedInteger(binary.subList(Integer.valueOf(v_offset+UnsignedShort.length()+UnsignedInteger.length()), Integer.valueOf(UnsignedInteger.length())));
			if (vendor.equals(DordavoLocationConfig.VENDOR_IDENTIFIER) && subType.equals(DordavoLocationConfig.PARAMETER_SUBTYPE))
			{
				// build the class
				this.dordavoLocationConfig = new DordavoLocationConfig(binary.subList(Integer.valueOf(offset), Integer.valueOf(p_length)));
				offset = offset+p_length;
			}
		}
		}

		if (offset<binary.length()){			
		// this calculates the parameter type and length
		SignedShort p;
		if( binary.get(offset) )  // if TV encoding
		{
			// type from byte as 7 bits
			p = new SignedShort(binary.subList(Integer.valueOf(offset+1), Integer.valueOf(7)));
		} else {
			p = new SignedShort(binary.subList(Integer.valueOf(offset+6), Integer.valueOf(10)));
			p_length = new UnsignedShort(binary.subList(Integer.valueOf(offset+6+10),Integer.valueOf(UnsignedShort.length()))).intValue()*8; // given value is in bytes, so multiply by 8 to get bits
		}

		// next parameter found now...decide what to do with it
		if (Custom.TYPENUM.equals(p)) {
			// this is a vendor defined parameter
			int v_offset = offset+6+10;
			UnsignedInteger vendor = new UnsignedInteger(binary.subList(Integer.valueOf(v_offset+UnsignedShort.length()), Integer.valueOf(UnsignedInteger.length())));
			UnsignedInteger subType = new UnsignedInteger(binary.subList(Integer.valueOf(v_offset+UnsignedShort.length()+UnsignedInteger.length()), Integer.valueOf(UnsignedInteger.length())));
			if (vendor.equals(DordavoC1G2LocationConfig.VENDOR_IDENTIFIER) && subType.equals(DordavoC1G2LocationConfig.PARAMETER_SUBTYPE))
			{
				// build the class
				this.dordavoC1G2LocationConfig = new DordavoC1G2LocationConfig(binary.subList(Integer.valueOf(offset), Integer.valueOf(p_length)));
				offset = offset+p_length;
			}
		}
		}

		if (offset<binary.length()){			
		// this calculates the parameter type and length
		SignedShort p;
		if( binary.get(offset) )  // if TV encoding
		{
			// type from byte as 7 bits
			p = new SignedShort(binary.subList(Integer.valueOf(offset+1), Integer.valueOf(7)));
		} else {
			p = new SignedShort(binary.subList(Integer.valueOf(offset+6), Integer.valueOf(10)));
			p_length = new UnsignedShort(binary.subList(Integer.valueOf(offset+6+10),Integer.valueOf(UnsignedShort.length()))).intValue()*8; // given value is in bytes, so multiply by 8 to get bits
		}

		// next parameter found now...decide what to do with it
		if (Custom.TYPENUM.equals(p)) {
			// this is a vendor defined parameter
			int v_offset = offset+6+10;
			UnsignedInteger vendor = new UnsignedInteger(binary.subList(Integer.valueOf(v_offset+UnsignedShort.length()), Integer.valueOf(UnsignedInteger.length())));
			UnsignedInteger subType = new UnsignedInteger(binary.subList(Integer.valueOf(v_offset+UnsignedShort.length()+UnsignedInteger.length()), Integer.valueOf(UnsignedInteger.length())));
			if (vendor.equals(DordavoLocationReporting.VENDOR_IDENTIFIER) && subType.equals(DordavoLocationReporting.PARAMETER_SUBTYPE))
			{
				// build the class
				this.dordavoLocationReporting = new DordavoLocationReporting(binary.subList(Integer.valueOf(offset), Integer.valueOf(p_length)));
				offset = offset+p_length;
			}
		}
		}

		// Trailing Custom parameters are read until the bits run out or a non-Custom or
		// zero-length header appears; anything after that is dropped without notice.
		this.customList = new LinkedList<Custom>();
		while( offset < binary.length() )
		{
			int p_offset = 6;
			SignedShort type = new SignedShort( binary.subList(Integer.valueOf(offset+p_offset), 10) );
			p_offset += 10;
			UnsignedShort length = new UnsignedShort( binary.subList(Integer.valueOf(offset+p_offset),16) );
			int bits = length.intValue()*8;
			// The bits > 0 test stops an endless loop on a zero length, which would otherwise
			// never advance the offset.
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

	public void setDordavoLocationConfig(DordavoLocationConfig dordavoLocationConfig) {
		this.dordavoLocationConfig = dordavoLocationConfig;
	}

	public void setDordavoC1G2LocationConfig(DordavoC1G2LocationConfig dordavoC1G2LocationConfig) {
		this.dordavoC1G2LocationConfig = dordavoC1G2LocationConfig;
	}

	@Override
	public String getName() {
		return "DordavoLISpec";
	}
}
