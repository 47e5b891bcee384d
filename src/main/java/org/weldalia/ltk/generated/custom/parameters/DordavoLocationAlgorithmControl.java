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
 * Custom parameter (subtype a, vendor b) that carries one array of unsigned integers as control
 * data, plus optional trailing Custom parameters.
 */
public class DordavoLocationAlgorithmControl extends Custom {
	public static final UnsignedInteger a = new UnsignedInteger(1581);
	public static final UnsignedInteger b = new UnsignedInteger(25882);
	protected UnsignedIntegerArray c;
	private static final Logger d = Logger.getLogger(DordavoLocationAlgorithmControl.class);
	private List<Custom> e = new LinkedList<Custom>();

	public DordavoLocationAlgorithmControl() {
		j = b;
		k = a;
		
	}

	public DordavoLocationAlgorithmControl(LLRPBitList binary) {
		b(binary);
	}

	@Override
	public LLRPBitList a() {
		LLRPBitList resultBits = new LLRPBitList();
		if (j == null) {
			d.warn(" vendorIdentifier not set");
		}
		resultBits.a(j.d());
		if (k == null) {
			d.warn(" parameterSubtype not set");
		}
		resultBits.a(k.d());
		if (this.c == null) {
			d.warn(" controlData not set");
		}
		// c must be set, because c.a() throws on null even after the warning is logged.
		resultBits.a(this.c.a());
		if (this.e == null) {
			d.info(" customList not set");
		} else {
			Iterator it = e.iterator();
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
		if (c == null) {
			d.warn(" controlData not set");
			throw new MissingParameterException(" controlData not set");
		}
		root.addContent(c.a("ControlData", NS));
		if (this.e==null) { 
			d.info("customList not set");
		} else {
			Iterator it = e.iterator();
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
			d.error("custom vendor identifier -" + j + "- does not match -" + b + "-.");
		if (!k.equals(a))
			d.error("custom subtype " + k + " identifier does not match " + a + ".");
		
		UnsignedShort elementCount = new UnsignedShort( binary.a(Integer.valueOf(offset), Integer.valueOf(UnsignedShort.c())));
		// The array is read as a 16-bit element count followed by that many elements, e.g. 3
		// elements of 32 bits each give 3*32+16 = 112 bits.
		int bits = elementCount.d()*UnsignedIntegerArray.b()+UnsignedShort.c();
		this.c = new UnsignedIntegerArray(binary.a(Integer.valueOf(offset), Integer.valueOf(bits)));
		offset+=bits;

		// move to the start of the next byte if the array ends inside one
		if ( bits%8 > 0 )
		{
			int next = 8-(bits%8);
			offset+=next;
		}

		this.e = new LinkedList<Custom>();
		while( offset < binary.a() )
		{
			int p_offset = 6;
			SignedShort type = new SignedShort( binary.a(Integer.valueOf(offset+p_offset), 10) );
			p_offset += 10;
			UnsignedShort length = new UnsignedShort( binary.a(Integer.valueOf(offset+p_offset),16) );
			bits = length.d()*8;
			// A zero length or a non-Custom type ends the loop, which keeps it from looping
			// forever.
			if( bits > 0 && type.equals(i))
			{
				Custom c = new Custom( binary.a(Integer.valueOf(offset),Integer.valueOf(bits)));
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
	public String b() {
		return "$parameter.Name";
	}
}
