package org.llrp.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.DordavoGetQTConfigResultType;
import org.llrp.ltk.generated.custom.enumerations.DordavoQTAccessRange;
import org.llrp.ltk.generated.custom.enumerations.DordavoQTDataProfile;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * DordavoGetQTConfigOpSpecResult is an Dordavo specific LLRP OpSpec result that
 * carries the result of the DordavoGetQTConfig OpSpec.
 */
public class DordavoGetQTConfigOpSpecResult extends Custom
		implements
			AccessCommandOpSpecResult  {
	
	// parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(49);
	// vendor identifier
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

	@SuppressWarnings("unused")
	private static final Logger g = Logger.getLogger(DordavoGetQTConfigOpSpecResult.class);

	protected DordavoGetQTConfigResultType c; // Result
	protected UnsignedShort d; // OpSpecID
	protected DordavoQTDataProfile e; // DataProfile
	protected DordavoQTAccessRange f; // AccessRange
	// reserved bits
	private BitList h = new BitList(32);
	// custom extension parameters
	private List<Custom> m = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoGetQTConfigOpSpecResult
	 */
	public DordavoGetQTConfigOpSpecResult() {
		super();
		this.vendorIdentifier = VENDOR_IDENTIFIER;
		this.parameterSubtype = PARAMETER_SUBTYPE;
	}
	
	/**
	 * If this custom is actually a DordavoGetQTConfigOpSpecResult,
	 * then this constructor will create the proper DordavoGetQTConfigOpSpecResult.
	 * 
	 * @param custom
	 *            with subtype = 49 and vendor = 25882
	 */
	public DordavoGetQTConfigOpSpecResult(Custom custom) {
		super();
		// Decodes the generic custom's bits into the typed fields.
		this.decodeBinary(custom.encodeBinary());
	}
	
	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.vendorIdentifier) {
			g.warn(" vendorIdentifier not set");
		}
		// Null fields are logged and then dereferenced, so all of result, OpSpecID, profile and
		// range must be set.
		encodedData.append((this.vendorIdentifier.encodeBinary()));

		if (null == this.parameterSubtype) {
			g.warn(" parameterSubtype not set");
		}
		encodedData.append((this.parameterSubtype.encodeBinary()));

		if (null == this.c) {
			g.warn(" result not set");
		}
		encodedData.append((this.c.encodeBinary()));

		if (null == this.d) {
			g.warn(" opSpecID not set");
		}
		encodedData.append((this.d.encodeBinary()));

		if (null == this.e) {
			g.warn(" dataProfile not set");
		}
		encodedData.append((this.e.encodeBinary()));

		if (null == this.f) {
			g.warn(" accessRange not set");
		}
		encodedData.append((this.f.encodeBinary()));
		// Emits the 32 reserved bits after AccessRange so the binary layout keeps its fixed size.
		encodedData.append(this.h.encodeBinary());

		if (this.m == null) {
			g.info(" customList not set");
		} else {
			Iterator<Custom> iter = this.m.iterator();
			while (iter.hasNext()) {
				Custom custom = iter.next();
				encodedData.append(custom.encodeBinary());
			}
		}

		return encodedData;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Content encodeXML(String elementName, Namespace namespace) {
		String ns = "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28";
		Namespace DordavoNameSpace = Namespace.getNamespace("Dordavo", ns);
		Element element = new Element(elementName, DordavoNameSpace);

		// XML encoding refuses a missing required field with an exception.
		if (null == this.c) {
			g.warn(" result not set");
			throw new MissingParameterException(" result not set");
		}

		element.addContent(this.c.encodeXML("Result", DordavoNameSpace));

		if (null == this.d) {
			g.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}

		element.addContent(this.d.encodeXML("OpSpecID", DordavoNameSpace));

		if (null == this.e) {
			g.warn(" dataProfile not set");
			throw new MissingParameterException(" dataProfile not set");
		}

		element.addContent(this.e.encodeXML("DataProfile", DordavoNameSpace));

		if (null == this.f) {
			g.warn(" accessRange not set");
			throw new MissingParameterException(" accessRange not set");
		}

		// Reserved bits have no XML form; only the four named fields and extensions are written.
		element.addContent(this.f.encodeXML("AccessRange", DordavoNameSpace));

		if (this.m == null) {
			g.info("customList not set");
		} else {
			for (Custom customList_ : this.m) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// Regex replace leaves the simple class name for the child tag.
				name = name.replaceAll(thePackage + ".", "");
				element.addContent(customList_.encodeXML(name, DordavoNameSpace));
			}
		}

		return element;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList smallBits) {
		int offset = 0;

		this.vendorIdentifier =  new UnsignedInteger(smallBits
				.subList(0, UnsignedInteger.length()));
		offset += UnsignedInteger.length();

		this.parameterSubtype =  new UnsignedInteger(smallBits
				.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();

		// Identifier mismatches are logged, not rejected.
		if (!(this.vendorIdentifier.equals(VENDOR_IDENTIFIER))) {
			g.error("custom vendor identifier -" + this.vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		}


		if (!(this.parameterSubtype.equals(PARAMETER_SUBTYPE))) {
			g.error("custom subtype " + this.parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}

		this.c = new DordavoGetQTConfigResultType(smallBits.subList(offset, DordavoGetQTConfigResultType.length()));
		offset += DordavoGetQTConfigResultType.length();


		this.d =  new UnsignedShort(smallBits.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();

		this.e = new DordavoQTDataProfile(smallBits.subList(offset, DordavoQTDataProfile.length()));
		offset += DordavoQTDataProfile.length();

		this.f = new DordavoQTAccessRange(smallBits.subList(offset, DordavoQTAccessRange.length()));
		offset += DordavoQTAccessRange.length();
		// Skips the 32 reserved bits without reading them; dropping this would shift every
		// following custom parameter by 32 bits.
		offset += this.h.length();

		// Replaced on each decode, so old extensions are not kept.
		this.m = new LinkedList<>();

		/* 
		 * Parse custom parameters */
		while (offset < smallBits.length()) {
			// Reads the next nested header: type from bits 6..15, byte length from bits 16..31.
			SignedShort subType = new SignedShort(
					smallBits.subList(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.subList(offset + 16, 16));

			// Byte length to bits, e.g. 16 bytes is 128 bits; zero or a non-custom type stops the
			// loop.
			int processedLength = length.intValue() * 8;
			if (processedLength > 0 && subType.equals(Custom.TYPENUM)) {

				Custom custom = new Custom(smallBits.subList(offset, processedLength));
				this.m.add(custom);
				offset += processedLength;
			} else {
				g.warn(" unexpected custom parameter, remaining bits ignored");
				break;
			}
		}

	}
	
	// result
	public DordavoGetQTConfigResultType c() {
		return c;
	}
	
	// OpSpecID
	public UnsignedShort d() {
		return d;
	}
	
	// data profile
	public DordavoQTDataProfile e() {
		return e;
	}
	
	// access range
	public DordavoQTAccessRange f() {
		return f;
	}

	@Override
	public String getName() {
		return "DordavoGetQTConfigOpSpecResult";
	}

}
