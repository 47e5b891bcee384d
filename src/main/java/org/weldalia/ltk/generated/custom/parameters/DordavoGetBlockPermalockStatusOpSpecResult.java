package org.weldalia.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.custom.enumerations.DordavoGetBlockPermalockStatusResultType;
import org.weldalia.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedShort;
import org.weldalia.ltk.types.UnsignedShortArray_HEX;

/**
 * DordavoGetBlockPermalockStatusOpSpecResult is an Dordavo specific LLRP OpSpec
 * result that carries the result of a block permalock status request.
 */
public class DordavoGetBlockPermalockStatusOpSpecResult extends Custom
		implements
			AccessCommandOpSpecResult  {
	
	// parameter subtype
	public static final UnsignedInteger a = new UnsignedInteger(45);
	// vendor identifier
	public static final UnsignedInteger b = new UnsignedInteger(25882);

	@SuppressWarnings("unused")
	private static final Logger f = Logger.getLogger(DordavoGetBlockPermalockStatusOpSpecResult.class);

	protected DordavoGetBlockPermalockStatusResultType c; // Result
	protected UnsignedShort d; // OpSpecID
	protected UnsignedShortArray_HEX e; // PermalockStatus
	// custom extension parameters
	private List<Custom> g = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoGetBlockPermalockStatusOpSpecResult
	 */
	public DordavoGetBlockPermalockStatusOpSpecResult() {
		super();
		this.j = b;
		this.k = a;
	}
	
	/**
	 * If this custom is actually a DordavoGetBlockPermalockStatusOpSpecResult,
	 * then this constructor will create the proper DordavoGetBlockPermalockStatusOpSpecResult.
	 * 
	 * @param custom
	 *            with subtype = 45 and vendor = 25882
	 */
	public DordavoGetBlockPermalockStatusOpSpecResult(Custom custom) {
		super();
		// Decodes the generic custom's full bit image, so all typed fields come from that
		// encoding.
		this.b(custom.i());
	}
	
	@Override
	public LLRPBitList a() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.j) {
			f.warn(" vendorIdentifier not set");
		}
		// Fields are written in wire order; a null field is only logged here and then fails on the
		// next dereference.
		encodedData.a((this.j.d()));

		if (null == this.k) {
			f.warn(" parameterSubtype not set");
		}
		encodedData.a((this.k.d()));

		if (null == this.c) {
			f.warn(" result not set");
		}
		encodedData.a((this.c.d()));

		if (null == this.d) {
			f.warn(" opSpecID not set");
		}
		encodedData.a((this.d.b()));

		if (null == this.e) {
			f.warn(" permalockStatus not set");
		}
		encodedData.a((this.e.a()));

		if (this.g == null) {
			f.info(" customList not set");
		} else {
			Iterator<Custom> iter = this.g.iterator();
			while (iter.hasNext()) {
				Custom custom = iter.next();
				encodedData.a(custom.i());
			}
		}

		return encodedData;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Content a(String elementName, Namespace namespace) {
		String ns = "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28";
		Namespace DordavoNameSpace = Namespace.getNamespace("Dordavo", ns);
		Element element = new Element(elementName, DordavoNameSpace);

		// XML output, unlike binary encoding, refuses a missing required field with an exception.
		if (null == this.c) {
			f.warn(" result not set");
			throw new MissingParameterException(" result not set");
		}

		element.addContent(this.c.a("Result", DordavoNameSpace));

		if (null == this.d) {
			f.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}

		element.addContent(this.d.a("OpSpecID", DordavoNameSpace));

		if (null == this.e) {
			f.warn(" permalockStatus not set");
			throw new MissingParameterException(" permalockStatus not set");
		}

		element.addContent(this.e.a("PermalockStatus", DordavoNameSpace));

		if (this.g == null) {
			f.info("customList not set");
		} else {
			for (Custom customList_ : this.g) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// The package prefix is used as a regex, so its dots match any character; the
				// result is the simple class name used as element tag.
				name = name.replaceAll(thePackage + ".", "");
				element.addContent(customList_.a(name, DordavoNameSpace));
			}
		}

		return element;
	}

	@Override
	protected void a(LLRPBitList smallBits) {
		int offset = 0;

		this.j =  new UnsignedInteger(smallBits
				.a(0, UnsignedInteger.b()));
		offset += UnsignedInteger.b();

		this.k =  new UnsignedInteger(smallBits
				.a(offset, UnsignedInteger.b()));
		offset += UnsignedInteger.b();

		// A mismatch is only logged; decoding carries on with the foreign identifiers kept in the
		// fields.
		if (!(this.j.equals(b))) {
			f.error("custom vendor identifier -" + this.j + "- does not match -" + b + "-.");
		}


		if (!(this.k.equals(a))) {
			f.error("custom subtype " + this.k + " identifier does not match " + a + ".");
		}

		this.c = new DordavoGetBlockPermalockStatusResultType(smallBits.a(offset, DordavoGetBlockPermalockStatusResultType.a()));
		offset += DordavoGetBlockPermalockStatusResultType.a();


		this.d =  new UnsignedShort(smallBits.a(offset, UnsignedShort.c()));
		offset += UnsignedShort.c();


		// the array is prefixed by its element count
		UnsignedShort Length = new UnsignedShort(smallBits.a(offset, UnsignedShort.c()));
		// The read span covers the 16-bit count prefix plus the elements, so for a count of 3 with
		// 16-bit elements it is 3*16+16 = 64 bits, and the prefix stays inside the array's own
		// bits.
		int arrayLength = (Length.d() * UnsignedShortArray_HEX.b()) + UnsignedShort.c();
		this.e = new UnsignedShortArray_HEX(smallBits.a(offset, arrayLength));
		offset += arrayLength;

		// get to the end of the byte.
		int bitPadding = arrayLength % 8;

		if(bitPadding > 0) {
			offset += 8 - bitPadding;
		}

		// The list is replaced on each decode, so earlier extensions never survive a re-parse.
		this.g = new LinkedList<>();

		/*
		 * Parse custom parameters */
		while (offset < smallBits.a()) {
			// Peeks at a nested parameter header: type sits in bits 6..15 and the byte length in
			// bits 16..31 of the next TLV.
			SignedShort subType = new SignedShort(
					smallBits.a(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.a(offset + 16, 16));

			// Length is in bytes, so 12 bytes advances the offset by 96 bits; a zero length would
			// never advance, hence the stop.
			int processedLength = length.d() * 8;
			if (processedLength > 0 && subType.equals(Custom.i)) {

				Custom custom = new Custom(smallBits.a(offset, processedLength));
				this.g.add(custom);
				offset += processedLength;
			} else {
				// Parsing stops at the first non-custom or zero-length entry, so anything after it
				// is dropped rather than failing the whole parameter.
				f.warn(" unexpected custom parameter, remaining bits ignored");
				break;
			}
		}

	}
	
	@Override
	public String b() {
		return "$parameter.Name";
	}

}
