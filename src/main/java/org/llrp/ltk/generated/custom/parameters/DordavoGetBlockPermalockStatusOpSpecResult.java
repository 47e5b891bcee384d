/*
 * Models a vendor custom LLRP parameter that reports a block permalock status result: a result
 * code, the OpSpec ID being answered and a counted array of 16-bit status words, followed by any
 * nested custom parameters. encodeBinarySpecific writes vendor identifier, subtype, result, OpSpec
 * ID, the array and the nested customs in that fixed order, and decodeBinarySpecific reads the
 * same sequence back, so the two methods must change together. encodeXML emits the three data
 * fields as child elements and refuses to build the element when any of them is null. The
 * Custom-taking constructor converts a generic custom parameter into this typed form.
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
import org.llrp.ltk.generated.custom.enumerations.DordavoGetBlockPermalockStatusResultType;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray_HEX;

/**
 * DordavoGetBlockPermalockStatusOpSpecResult is an Dordavo specific LLRP OpSpec
 * result that carries the result of a block permalock status request.
 */
public class DordavoGetBlockPermalockStatusOpSpecResult extends Custom
		implements
			AccessCommandOpSpecResult  {
	
	// parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(45);
	// vendor identifier
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(DordavoGetBlockPermalockStatusOpSpecResult.class);

	/**
	 * These three are filled by decodeBinarySpecific and read by both encoders; encodeXML throws
	 * MissingParameterException if any of them is null.
	 */
	protected DordavoGetBlockPermalockStatusResultType result; // Result
	protected UnsignedShort opSpecID; // OpSpecID
	/**
	 * On the wire this array carries its element count in front, which is how the decoder works
	 * out how many bits it spans.
	 */
	protected UnsignedShortArray_HEX permalockStatus; // PermalockStatus
	// custom extension parameters
	private List<Custom> customList = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoGetBlockPermalockStatusOpSpecResult
	 */
	public DordavoGetBlockPermalockStatusOpSpecResult() {
		super();
		// Setting the vendor and subtype constants means a freshly built instance encodes with the
		// same identifiers that decodeBinarySpecific checks for.
		this.vendorIdentifier = VENDOR_IDENTIFIER;
		this.parameterSubtype = PARAMETER_SUBTYPE;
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
		// Instead of copying fields, the generic parameter is re-encoded to bits and decoded
		// again, so every typed field, vendor and subtype included, comes from its payload rather
		// than from the constants.
		this.decodeBinary(custom.encodeBinary());
	}
	
	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.vendorIdentifier) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		// From here down, the append order is the wire layout and must match the read order in
		// decodeBinarySpecific.
		encodedData.append((this.vendorIdentifier.encodeBinary()));

		if (null == this.parameterSubtype) {
			LOGGER.warn(" parameterSubtype not set");
		}
		encodedData.append((this.parameterSubtype.encodeBinary()));

		if (null == this.result) {
			LOGGER.warn(" result not set");
		}
		encodedData.append((this.result.encodeBinary()));

		if (null == this.opSpecID) {
			LOGGER.warn(" opSpecID not set");
		}
		encodedData.append((this.opSpecID.encodeBinary()));

		if (null == this.permalockStatus) {
			LOGGER.warn(" permalockStatus not set");
		}
		encodedData.append((this.permalockStatus.encodeBinary()));

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			// Each nested custom is appended as a complete parameter with its own header and byte
			// length, which lets the decoder walk them one after another.
			Iterator<Custom> iter = this.customList.iterator();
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
		// The namespace argument is not used; every child element goes into the namespace built
		// here.
		String ns = "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28";
		Namespace DordavoNameSpace = Namespace.getNamespace("Dordavo", ns);
		Element element = new Element(elementName, DordavoNameSpace);

		// The XML encoder throws MissingParameterException for a missing field, where the binary
		// encoder only logs a warning first.
		if (null == this.result) {
			LOGGER.warn(" result not set");
			throw new MissingParameterException(" result not set");
		}

		element.addContent(this.result.encodeXML("Result", DordavoNameSpace));

		if (null == this.opSpecID) {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}

		element.addContent(this.opSpecID.encodeXML("OpSpecID", DordavoNameSpace));

		if (null == this.permalockStatus) {
			LOGGER.warn(" permalockStatus not set");
			throw new MissingParameterException(" permalockStatus not set");
		}

		element.addContent(this.permalockStatus.encodeXML("PermalockStatus", DordavoNameSpace));

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom customList_ : this.customList) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// Strips the package prefix so each nested custom becomes an element named after
				// its simple class name; for example, a class named a.b.Foo in package a.b yields
				// Foo.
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

		// A mismatch is only logged; decoding carries on and still parses the remaining fields
		// from the bits.
		if (!(this.vendorIdentifier.equals(VENDOR_IDENTIFIER))) {
			LOGGER.error("custom vendor identifier -" + this.vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		}


		if (!(this.parameterSubtype.equals(PARAMETER_SUBTYPE))) {
			LOGGER.error("custom subtype " + this.parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}

		this.result = new DordavoGetBlockPermalockStatusResultType(smallBits.subList(offset, DordavoGetBlockPermalockStatusResultType.length()));
		offset += DordavoGetBlockPermalockStatusResultType.length();


		this.opSpecID =  new UnsignedShort(smallBits.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();


		// the array is prefixed by its element count
		UnsignedShort Length = new UnsignedShort(smallBits.subList(offset, UnsignedShort.length()));
		// The span covers the 16-bit count plus count elements, and the array is built from the
		// whole span including the count; for example, a count of 3 with 16-bit elements gives
		// 3*16 + 16 = 64 bits.
		int arrayLength = (Length.intValue() * UnsignedShortArray_HEX.length()) + UnsignedShort.length();
		this.permalockStatus = new UnsignedShortArray_HEX(smallBits.subList(offset, arrayLength));
		offset += arrayLength;

		// get to the end of the byte.
		int bitPadding = arrayLength % 8;

		if(bitPadding > 0) {
			offset += 8 - bitPadding;
		}

		// A fresh list ensures a repeated decode does not append to customs left over from an
		// earlier one.
		this.customList = new LinkedList<>();

		/*
		 * Parse custom parameters */
		while (offset < smallBits.length()) {
			// Each nested parameter header has 6 leading bits and then a 10-bit type, followed by
			// a 16-bit length in bytes, which is read next.
			SignedShort subType = new SignedShort(
					smallBits.subList(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.subList(offset + 16, 16));

			// Converts the byte length to bits; a declared length of 20 bytes covers 160 bits.
			int processedLength = length.intValue() * 8;
			// A zero length or a non-Custom type ends the loop, so a zero-length header cannot
			// make it spin forever, and any bits still left are dropped with a warning.
			if (processedLength > 0 && subType.equals(Custom.TYPENUM)) {

				Custom custom = new Custom(smallBits.subList(offset, processedLength));
				this.customList.add(custom);
				offset += processedLength;
			} else {
				LOGGER.warn(" unexpected custom parameter, remaining bits ignored");
				break;
			}
		}

	}
	
	@Override
	public String getName() {
		return "DordavoGetBlockPermalockStatusOpSpecResult";
	}

}
