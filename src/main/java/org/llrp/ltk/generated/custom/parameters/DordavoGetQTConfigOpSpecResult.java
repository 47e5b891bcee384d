/*
 * Models a vendor custom LLRP parameter that answers a QT configuration request, with a result
 * code, the OpSpec ID, a data profile, an access range, 32 reserved bits and any nested custom
 * parameters. encodeBinarySpecific writes these in that order and decodeBinarySpecific reads them
 * in the same order, skipping the reserved bits, so both methods must change together. encodeXML
 * emits the four data fields but not the reserved bits, and throws MissingParameterException when
 * any of the four is null. Getters expose the decoded fields, and the Custom-taking constructor
 * converts a generic custom parameter into this type.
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
	private static final Logger LOGGER = Logger.getLogger(DordavoGetQTConfigOpSpecResult.class);

	/**
	 * All four are filled by decodeBinarySpecific; until then they stay null, and encodeXML then
	 * throws for them.
	 */
	protected DordavoGetQTConfigResultType result; // Result
	protected UnsignedShort opSpecID; // OpSpecID
	protected DordavoQTDataProfile dataProfile; // DataProfile
	/**
	 * On the wire, 32 reserved bits follow this field; reserved0 supplies them on encode, and
	 * decode skips them.
	 */
	protected DordavoQTAccessRange accessRange; // AccessRange
	// reserved bits
	private BitList reserved0 = new BitList(32);
	// custom extension parameters
	private List<Custom> customList = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoGetQTConfigOpSpecResult
	 */
	public DordavoGetQTConfigOpSpecResult() {
		super();
		this.vendorIdentifier = VENDOR_IDENTIFIER;
		// These constants give a new instance the vendor and subtype that decodeBinarySpecific
		// checks for.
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
		// Re-encodes the generic parameter and decodes those bits into this object, so all fields,
		// vendor and subtype included, come from its payload.
		this.decodeBinary(custom.encodeBinary());
	}
	
	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.vendorIdentifier) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		// The append order below is the wire layout that decodeBinarySpecific expects, field for
		// field.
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

		if (null == this.dataProfile) {
			LOGGER.warn(" dataProfile not set");
		}
		encodedData.append((this.dataProfile.encodeBinary()));

		if (null == this.accessRange) {
			LOGGER.warn(" accessRange not set");
		}
		encodedData.append((this.accessRange.encodeBinary()));
		// Nothing in this class changes reserved0, so every encode writes the same 32 bits it was
		// created with, between accessRange and the nested customs.
		encodedData.append(this.reserved0.encodeBinary());

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			// Nested customs carry their own headers and byte lengths, so they can be appended one
			// after another and then walked by length on decode.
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
		// The namespace argument is not used; every element is placed in the namespace built here.
		String ns = "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28";
		Namespace DordavoNameSpace = Namespace.getNamespace("Dordavo", ns);
		Element element = new Element(elementName, DordavoNameSpace);

		// Each required field is checked before its child element is added, so a missing field
		// aborts with MissingParameterException and no element is returned.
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

		if (null == this.dataProfile) {
			LOGGER.warn(" dataProfile not set");
			throw new MissingParameterException(" dataProfile not set");
		}

		element.addContent(this.dataProfile.encodeXML("DataProfile", DordavoNameSpace));

		if (null == this.accessRange) {
			LOGGER.warn(" accessRange not set");
			throw new MissingParameterException(" accessRange not set");
		}

		element.addContent(this.accessRange.encodeXML("AccessRange", DordavoNameSpace));

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom customList_ : this.customList) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// Removes the package prefix so each nested custom's element is named after its
				// simple class name.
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

		// Mismatched identifiers are logged as errors, but decoding still proceeds.
		if (!(this.vendorIdentifier.equals(VENDOR_IDENTIFIER))) {
			LOGGER.error("custom vendor identifier -" + this.vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		}


		if (!(this.parameterSubtype.equals(PARAMETER_SUBTYPE))) {
			LOGGER.error("custom subtype " + this.parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}

		// Each typed field takes exactly its own length() bits, and offset advances by the same
		// amount so the next field starts where this one ends.
		this.result = new DordavoGetQTConfigResultType(smallBits.subList(offset, DordavoGetQTConfigResultType.length()));
		offset += DordavoGetQTConfigResultType.length();


		this.opSpecID =  new UnsignedShort(smallBits.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();

		this.dataProfile = new DordavoQTDataProfile(smallBits.subList(offset, DordavoQTDataProfile.length()));
		offset += DordavoQTDataProfile.length();

		this.accessRange = new DordavoQTAccessRange(smallBits.subList(offset, DordavoQTAccessRange.length()));
		offset += DordavoQTAccessRange.length();
		// Steps over the reserved bits without storing them; any nonzero reserved content on input
		// is discarded, and the nested customs start right after.
		offset += this.reserved0.length();

		// A new list stops a repeated decode from keeping customs from an earlier one.
		this.customList = new LinkedList<>();

		/* 
		 * Parse custom parameters */
		while (offset < smallBits.length()) {
			// Within each nested header, the 10-bit type follows 6 leading bits, and the 16-bit
			// byte length comes after it.
			SignedShort subType = new SignedShort(
					smallBits.subList(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.subList(offset + 16, 16));

			// Byte count to bits; for example, a length of 16 bytes spans 128 bits.
			int processedLength = length.intValue() * 8;
			// The loop stops on a zero length, which would otherwise never advance offset, or on a
			// non-Custom type; the remaining bits are skipped with a warning.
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
	
	// result
	public DordavoGetQTConfigResultType getResult() {
		// Returns the field itself; it is null on an instance built with the no-argument
		// constructor until a decode fills it.
		return result;
	}
	
	// OpSpecID
	public UnsignedShort getOpSpecID() {
		return opSpecID;
	}
	
	// data profile
	public DordavoQTDataProfile getDataProfile() {
		return dataProfile;
	}
	
	// access range
	public DordavoQTAccessRange getAccessRange() {
		return accessRange;
	}

	@Override
	public String getName() {
		return "DordavoGetQTConfigOpSpecResult";
	}

}
