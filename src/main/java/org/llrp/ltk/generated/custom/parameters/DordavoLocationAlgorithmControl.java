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
	protected UnsignedIntegerArray c;
	private static final Logger d = Logger.getLogger(DordavoLocationAlgorithmControl.class);
	private List<Custom> e = new LinkedList<Custom>();

	public DordavoLocationAlgorithmControl() {
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
		
	}

	public DordavoLocationAlgorithmControl(LLRPBitList binary) {
		decodeBinary(binary);
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null) {
			d.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			d.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (this.c == null) {
			d.warn(" controlData not set");
		}
		// c must be set, because c.a() throws on null even after the warning is logged.
		resultBits.append(this.c.encodeBinary());
		if (this.e == null) {
			d.info(" customList not set");
		} else {
			Iterator it = e.iterator();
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
		Namespace NS = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element root = new Element(element, NS);
		if (c == null) {
			d.warn(" controlData not set");
			throw new MissingParameterException(" controlData not set");
		}
		root.addContent(c.encodeXML("ControlData", NS));
		if (this.e==null) { 
			d.info("customList not set");
		} else {
			Iterator it = e.iterator();
			while( it.hasNext())
			{
				Custom c = (Custom)it.next();
				Content customElement = c.encodeXML(c.getClass().getName().replaceAll(c.getClass().getPackage().getName()+".", ""), NS);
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
			d.error("custom vendor identifier -" + vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
			d.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		
		UnsignedShort elementCount = new UnsignedShort( binary.subList(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.length())));
		// The array is read as a 16-bit element count followed by that many elements, e.g. 3
		// elements of 32 bits each give 3*32+16 = 112 bits.
		int bits = elementCount.intValue()*UnsignedIntegerArray.length()+UnsignedShort.length();
		this.c = new UnsignedIntegerArray(binary.subList(Integer.valueOf(offset), Integer.valueOf(bits)));
		offset+=bits;

		// move to the start of the next byte if the array ends inside one
		if ( bits%8 > 0 )
		{
			int next = 8-(bits%8);
			offset+=next;
		}

		this.e = new LinkedList<Custom>();
		while( offset < binary.length() )
		{
			int p_offset = 6;
			SignedShort type = new SignedShort( binary.subList(Integer.valueOf(offset+p_offset), 10) );
			p_offset += 10;
			UnsignedShort length = new UnsignedShort( binary.subList(Integer.valueOf(offset+p_offset),16) );
			bits = length.intValue()*8;
			// A zero length or a non-Custom type ends the loop, which keeps it from looping
			// forever.
			if( bits > 0 && type.equals(TYPENUM))
			{
				Custom c = new Custom( binary.subList(Integer.valueOf(offset),Integer.valueOf(bits)));
				e.add(c);
				offset += bits;
			} else {
				break;
			}
		}
	}

	public void a(UnsignedIntegerArray controlData) {
		this.c = controlData;
	}

	@Override
	public String getName() {
		return "DordavoLocationAlgorithmControl";
	}
}
