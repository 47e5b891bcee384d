/*
 * Encodes and decodes a vendor custom LLRP parameter carrying one intelligent-antenna mode value,
 * followed by 7 reserved bits and optional nested Custom parameters. The binary layout is the
 * 32-bit vendor identifier, the 32-bit subtype, the mode, the reserved padding, then the Custom
 * entries, and decodeBinarySpecific reads them back in that order. The XML form writes the mode as
 * a ManagementEnabled child plus any nested Custom elements in a fixed vendor namespace, and
 * leaves the reserved bits out. An instance is either built empty with the identifiers preset, or
 * by decoding the encoded bits of a generic Custom.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.DordavoIntelligentAntennaMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter carrying the intelligent antenna management mode.
 */
public class DordavoIntelligentAntennaManagement extends Custom {

	/** Parameter subtype. */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(
			1554);
	/** Vendor identifier. */
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(
			25882);
	private static final Logger LOGGER = Logger
			.getLogger(DordavoIntelligentAntennaManagement.class);

	/** Whether management is enabled. */
	protected DordavoIntelligentAntennaMode managementEnabled;

	/** Reserved bits following the mode. */
	private BitList reserved0 = new BitList(7);

	/** Custom extensions. */
	private List<Custom> customList;

	/**
	 * managementEnabled stays null here and must be assigned before encodeXML, which throws
	 * MissingParameterException without it.
	 */
	public DordavoIntelligentAntennaManagement() {

		customList = new LinkedList<Custom>();

		this.vendorIdentifier = VENDOR_IDENTIFIER;
		this.parameterSubtype = PARAMETER_SUBTYPE;

	}

	/**
	 * Re-encodes the given generic parameter to bits and decodes those bits into this class's
	 * fields, so the vendor identifier and subtype come from the argument's data.
	 */
	public DordavoIntelligentAntennaManagement(Custom parameter) {

		decodeBinary(parameter.encodeBinary());

	}

	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList list = new LLRPBitList();

		// vendor identifier and parameter subtype
		if (this.vendorIdentifier == null)
			LOGGER.warn(" vendorIdentifier not set");
		list.append(this.vendorIdentifier.encodeBinary());

		if (this.parameterSubtype == null)
			LOGGER.warn(" parameterSubtype not set");
		list.append(this.parameterSubtype.encodeBinary());

		if (this.managementEnabled == null)
			LOGGER.warn(" managementEnabled not set");
		// The mode comes right after the 64-bit header, which is the position decodeBinarySpecific
		// reads it from.
		list.append(this.managementEnabled.encodeBinary());

		// The reserved bits have to be written even though they carry nothing, because decoding
		// skips exactly reserved0.length() bits before it looks for nested Custom parameters.
		list.append(this.reserved0.encodeBinary());

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			for (Custom customParameter : this.customList) {
				list.append(customParameter.encodeBinary());
			}
		}

		return list;
	}

	@Override
	public Content encodeXML(String name, Namespace defaultNamespace) {

		Namespace ns;
		Element element;

		ns = Namespace
				.getNamespace(
						"Dordavo",
						"http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		element = new Element(name, ns);

		// The mode is mandatory in XML and missing it aborts the whole encoding with
		// MissingParameterException, whereas a null customList is only logged.
		if (this.managementEnabled == null) {
			LOGGER.warn(" managementEnabled not set");
			throw new MissingParameterException(
					" managementEnabled not set");
		}
		// The child element name is fixed to ManagementEnabled, whatever the caller named the
		// parent element.
		element.addContent(this.managementEnabled.encodeXML("ManagementEnabled", ns));

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom customParameter : this.customList) {
				element.addContent(customParameter.encodeXML(
						customParameter.getClass().getName()
								.replaceAll(customParameter.getClass().getPackage().getName() + ".", ""), ns));
			}
		}

		return element;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList list) {

		int currentPosition = 0;

		// custom - vendorIdentifier
		this.vendorIdentifier = new UnsignedInteger(list.subList(
				currentPosition, UnsignedInteger
						.length()));
		currentPosition = currentPosition + UnsignedInteger.length();

		// custom - parameterSubtype
		this.parameterSubtype = new UnsignedInteger(list.subList(
				currentPosition, UnsignedInteger
						.length()));
		currentPosition = currentPosition + UnsignedInteger.length();

		if (!this.vendorIdentifier.equals(VENDOR_IDENTIFIER)) {
			LOGGER.error("custom vendor identifier -" + this.vendorIdentifier
					+ "- does not match -" + VENDOR_IDENTIFIER + "-.");

		}

		if (!this.parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype " + this.parameterSubtype
					+ " identifier does not match " + PARAMETER_SUBTYPE
					+ ".");

		}

		this.managementEnabled = new DordavoIntelligentAntennaMode(
				list
						.subList(currentPosition, DordavoIntelligentAntennaMode
								.length()));
		currentPosition += DordavoIntelligentAntennaMode.length();

		// This advances past the 7 reserved bits without reading them, so whatever values they
		// hold in the input are dropped.
		currentPosition = currentPosition + reserved0.length();
		// offsets of the type and length fields within a parameter header
		final int subTypePosition = 6;
		// These offsets follow the LLRP TLV header: the 10-bit type starts at bit 6 and the 16-bit
		// byte length starts at bit 16 of each nested parameter.
		final int vendorLengthPosition = 16;

		// extract custom extensions information
		this.customList = new LinkedList<Custom>();
		while (currentPosition < list.length()) {
			SignedShort subtype = new SignedShort(list.subList(
					currentPosition + subTypePosition, 10));
			UnsignedShort vendorLengthValue = new UnsignedShort(list.subList(
					currentPosition + vendorLengthPosition, 16));

			final int vendorLengthValueNumBytes = vendorLengthValue.intValue();

			// Only Custom sub-parameters are collected; for example, a length of 8 bytes takes 64
			// bits. Any other type stops the loop, and the remaining bits are left undecoded.
			if (subtype.equals(Custom.TYPENUM)) {
				final int customBitListSize = vendorLengthValueNumBytes * 8;

				LLRPBitList customBitList = list.subList(currentPosition,
						customBitListSize);

				Custom customParameter = new Custom(customBitList);

				this.customList.add(customParameter);

				currentPosition += customBitListSize;
			} else {
				break;
			}
		}

	}
	
	@Override
	public String getName() {		
		return "DordavoIntelligentAntennaManagement";
	}

}
