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
	private DordavoLocationConfig d;
	private DordavoC1G2LocationConfig e;
	private DordavoLocationReporting f;
	private static final Logger c = Logger.getLogger(DordavoLISpec.class);
	private List<Custom> g = new LinkedList<Custom>();

	public DordavoLISpec() {
		// j and k are preset so that a() can write them and a(LLRPBitList) can read their bit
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
		// Only a warning is logged here; the following j.d() still throws on null.
		if (vendorIdentifier == null) {
			c.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			c.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		// Sub-parameters are written in a fixed order (location config, C1G2 config, reporting,
		// then the custom list), the same order a(LLRPBitList) expects them in.
		if (this.d == null) {
			c.info(" dordavoLocationConfig not set");
		} else {
			resultBits.append(this.d.encodeBinary());
		}
		if (this.e == null) {
			c.info(" dordavoC1G2LocationConfig not set");
		} else {
			resultBits.append(this.e.encodeBinary());
		}
		if (this.f == null) {
			c.info(" dordavoLocationReporting not set");
		} else {
			resultBits.append(this.f.encodeBinary());
		}
		if (this.g == null) {
			c.info(" customList not set");
		} else {
			Iterator it = g.iterator();
			while( it.hasNext())
			{
				Custom c = (Custom)it.next();
				resultBits.append(c.encodeBinary());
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
		if (this.d==null) { 
			c.info("dordavoLocationConfig not set");
		} else {
			Content dordavoLocationConfigElement = this.d.encodeXML(this.d.getClass().getSimpleName(), NS);
			root.addContent(dordavoLocationConfigElement);
		}
		if (this.e==null) { 
			c.info("dordavoC1G2LocationConfig not set");
		} else {
			Content dordavoC1G2LocationConfigElement = this.e.encodeXML(this.e.getClass().getSimpleName(), NS);
			root.addContent(dordavoC1G2LocationConfigElement);
		}
		if (this.f==null) { 
			c.info("dordavoLocationReporting not set");
		} else {
			Content dordavoLocationReportingElement = this.f.encodeXML(this.f.getClass().getSimpleName(), NS);
			root.addContent(dordavoLocationReportingElement);
		}
		if (this.g==null) { 
			c.info("customList not set");
		} else {
			Iterator it = g.iterator();
			while( it.hasNext())
			{
				Custom c = (Custom)it.next();
				// The element name is the class name with its package prefix removed, so a plain
				// Custom yields "Custom".
				Content customElement = c.encodeXML(c.getClass().getName().replaceAll(c.getClass().getPackage().getName()+".", ""), NS);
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
			c.error("custom vendor identifier -" + vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
			c.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		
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
				this.d = new DordavoLocationConfig(binary.subList(Integer.valueOf(offset), Integer.valueOf(p_length)));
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
				this.e = new DordavoC1G2LocationConfig(binary.subList(Integer.valueOf(offset), Integer.valueOf(p_length)));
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
				this.f = new DordavoLocationReporting(binary.subList(Integer.valueOf(offset), Integer.valueOf(p_length)));
				offset = offset+p_length;
			}
		}
		}

		// Trailing Custom parameters are read until the bits run out or a non-Custom or
		// zero-length header appears; anything after that is dropped without notice.
		this.g = new LinkedList<Custom>();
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
				Custom c = new Custom( binary.subList(Integer.valueOf(offset),Integer.valueOf(bits)));
				g.add(c);
				offset += bits;
			} else {
				break;
			}
		}
	}

	public void a(DordavoLocationConfig dordavoLocationConfig) {
		this.d = dordavoLocationConfig;
	}

	public void a(DordavoC1G2LocationConfig dordavoC1G2LocationConfig) {
		this.e = dordavoC1G2LocationConfig;
	}

	@Override
	public String getName() {
		return "DordavoLISpec";
	}
}
