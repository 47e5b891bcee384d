package org.weldalia.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedIntegerArray;
import org.weldalia.ltk.types.UnsignedShort;

/**
 * Custom parameter (subtype a, vendor b) holding a 16-bit read count followed by a confidence-data
 * integer array and optional trailing Custom parameters.
 */
public class DordavoLocationConfidence extends Custom {
	public static final UnsignedInteger a = new UnsignedInteger(1553);
	public static final UnsignedInteger b = new UnsignedInteger(25882);
	protected UnsignedShort c;
	protected UnsignedIntegerArray d;
	private static final Logger e = Logger.getLogger(DordavoLocationConfidence.class);
	private List<Custom> f = new LinkedList<Custom>();
	public DordavoLocationConfidence() {
		j = b;
		k = a;
		
	}

	public DordavoLocationConfidence(LLRPBitList binary) {
		b(binary);
	}

	@Override
	public LLRPBitList a() {
		LLRPBitList resultBits = new LLRPBitList();
		if (j == null) {
			e.warn(" vendorIdentifier not set");
		}
		resultBits.a(j.d());
		if (k == null) {
			e.warn(" parameterSubtype not set");
		}
		resultBits.a(k.d());
		if (this.c == null) {
			e.warn(" readCount not set");
		}
		// c and d must be set before encoding, because c.b() and d.a() throw on null even after
		// the warning is logged.
		resultBits.a(this.c.b());
		if (this.d == null) {
			e.warn(" confidenceData not set");
		}
		resultBits.a(this.d.a());
		if (this.f == null) {
			e.info(" customList not set");
		} else {
			Iterator it = f.iterator();
			while( it.hasNext())
			{
				Custom c = (Custom)it.next();
				resultBits.a(c.i());
			}
		}
		return resultBits;
	}

	@Override
	public Content a(String element, Namespace ns) {
		Namespace NS = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element root = new Element(element, NS);
		// XML encoding throws MissingParameterException when either field is missing.
		if (c == null) {
			e.warn(" readCount not set");
			throw new MissingParameterException(" readCount not set");
		}
		root.addContent(c.a("ReadCount", NS));
		if (d == null) {
			e.warn(" confidenceData not set");
			throw new MissingParameterException(" confidenceData not set");
		}
		root.addContent(d.a("ConfidenceData", NS));
		if (this.f==null) { 
			e.info("customList not set");
		} else {
			Iterator it = f.iterator();
			while( it.hasNext())
			{
				Custom c = (Custom)it.next();
				Content customElement = c.a(c.getClass().getName().replaceAll(c.getClass().getPackage().getName()+".", ""), NS);
				root.addContent(customElement);
			}
		}
		return root;
	}

	@Override
	protected void a(LLRPBitList binary) {
		int offset = 0;
		
		j = new UnsignedInteger(binary.a(Integer.valueOf(offset), Integer.valueOf(j.b())));
		offset += j.b();
		
		k = new UnsignedInteger(binary.a(Integer.valueOf(offset), Integer.valueOf(k.b())));
		offset += k.b();

		if (!j.equals(b))
			e.error("custom vendor identifier -" + j + "- does not match -" + b + "-.");
		if (!k.equals(a))
			e.error("custom subtype " + k + " identifier does not match " + a + ".");
		
		// The read count must be consumed before the array, because the array's element count
		// begins right after it.
		this.c = new UnsignedShort(binary.a(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.c())));
		offset += UnsignedShort.c();
		UnsignedShort elementCount = new UnsignedShort( binary.a(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.c())));
		// The array spans a 16-bit count followed by count elements, e.g. 2 elements of 32 bits
		// each give 2*32+16 = 80 bits.
		int bits = elementCount.d()*UnsignedIntegerArray.b()+UnsignedShort.c();
		this.d = new UnsignedIntegerArray(binary.a(Integer.valueOf(offset), Integer.valueOf(bits)));
		offset+=bits;

		// move to the start of the next byte if the array ends inside one
		if ( bits%8 > 0 )
		{
			int next = 8-(bits%8);
			offset+=next;
		}

		this.f = new LinkedList<Custom>();
		while( offset < binary.a() )
		{
			int p_offset = 6;
			SignedShort type = new SignedShort( binary.a(Integer.valueOf(offset+p_offset), 10) );
			p_offset += 10;
			UnsignedShort length = new UnsignedShort( binary.a(Integer.valueOf(offset+p_offset),16) );
			bits = length.d()*8;
			// Scanning stops at a zero length or a non-Custom type; any bits left after that point
			// are not decoded.
			if( bits > 0 && type.equals(i))
			{
				Custom c = new Custom( binary.a(Integer.valueOf(offset),Integer.valueOf(bits)));
				f.add(c);
				offset += bits;
			} else {
				break;
			}
		}
	}

	public UnsignedShort c() {
		return c;
	}

	public UnsignedIntegerArray d() {
		return d;
	}

	@Override
	public String b() {
		return "$parameter.Name";
	}
}
