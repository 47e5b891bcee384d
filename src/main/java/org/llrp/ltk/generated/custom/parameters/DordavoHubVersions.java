/*
 * Encodes and decodes a vendor custom LLRP parameter that holds a sequence of array-version
 * sub-parameters followed by optional nested Custom parameters. The binary form is the 32-bit
 * vendor identifier, then the 32-bit parameter subtype, then every array-version entry, then every
 * Custom entry, and decodeBinarySpecific reads them back in that same order. The XML form puts the
 * same children, in the same order, under one element in a fixed vendor namespace. The no-argument
 * constructor presets the identifier, the subtype and empty lists, while the bit-list constructor
 * takes all of them from the decoded data.
 */
package org.llrp.ltk.generated.custom.parameters;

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
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter holding a list of array versions.
 */
public class DordavoHubVersions extends Custom {

	/** Parameter subtype. */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(
			1537);
	/** Vendor identifier. */
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(
			25882);
	private static final Logger LOGGER = Logger
			.getLogger(DordavoHubVersions.class);

	/** Array versions. */
	private List<DordavoArrayVersion> dordavoArrayVersionList;

	/** Custom extensions. */
	private List<Custom> customList;

	/**
	 * Both lists start empty, so encoding a fresh instance yields only the 64-bit header of
	 * identifier and subtype.
	 */
	public DordavoHubVersions() {

		dordavoArrayVersionList = new LinkedList<DordavoArrayVersion>();
		customList = new LinkedList<Custom>();

		this.vendorIdentifier = VENDOR_IDENTIFIER;
		this.parameterSubtype = PARAMETER_SUBTYPE;

	}

	/**
	 * Every field, including the identifier and subtype, comes from the given bits rather than the
	 * constants; decodeBinarySpecific only logs a value that differs and keeps decoding.
	 */
	public DordavoHubVersions(LLRPBitList list) {

		decodeBinary(list);

	}

	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList list = new LLRPBitList();

		// vendor identifier and parameter subtype
		if (this.vendorIdentifier == null)
			LOGGER.warn(" vendorIdentifier not set");
		// The identifier must precede the subtype because decodeBinarySpecific reads the first 32
		// bits as the identifier and the next 32 as the subtype.
		list.append(this.vendorIdentifier.encodeBinary());

		if (this.parameterSubtype == null)
			LOGGER.warn(" parameterSubtype not set");
		list.append(this.parameterSubtype.encodeBinary());

		if (this.dordavoArrayVersionList == null) {
			LOGGER.info(" dordavoArrayVersionList not set");
		}
		// Array versions are written before the nested Custom parameters because
		// decodeBinarySpecific collects array versions only until it meets the first sub-parameter
		// of another type.
		for (DordavoArrayVersion dordavoArrayVersion : this.dordavoArrayVersionList) {
			list.append(dordavoArrayVersion.encodeBinary());
		}

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			for (Custom custom : this.customList) {
				list.append(custom.encodeBinary());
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
		// The element takes the caller's name but always uses the fixed vendor namespace;
		// defaultNamespace is not used.
		element = new Element(name, ns);

		// In XML the list is required: a null list throws MissingParameterException, while an
		// empty list yields an element with no array-version children.
		if (this.dordavoArrayVersionList == null) {
			LOGGER.warn(" dordavoArrayVersionList not set");
			throw new MissingParameterException(
					"  dordavoArrayVersionList not set");
		}
		for (DordavoArrayVersion dordavoArrayVersion : this.dordavoArrayVersionList) {
			// The element name is the class name with its package prefix removed, for example
			// DordavoArrayVersion.
			element.addContent(dordavoArrayVersion.encodeXML(dordavoArrayVersion
					.getClass().getName()
					.replaceAll(dordavoArrayVersion.getClass().getPackage().getName() + ".", ""), ns));

		}

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom custom : this.customList) {
				element.addContent(custom.encodeXML(
						custom.getClass().getName()
								.replaceAll(custom.getClass().getPackage().getName() + ".", ""), ns));
			}
		}

		return element;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList list) {

		// The position is counted in bits from the start of the vendor-specific data, so it
		// reaches 64 after the two 32-bit header fields.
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

		// A mismatched identifier or subtype is logged as an error but does not stop decoding.
		if (!this.vendorIdentifier.equals(VENDOR_IDENTIFIER)) {
			LOGGER.error("custom vendor identifier -" + this.vendorIdentifier
					+ "- does not match -" + VENDOR_IDENTIFIER + "-.");

		}

		if (!this.parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype " + this.parameterSubtype
					+ " identifier does not match " + PARAMETER_SUBTYPE + ".");

		}
		// offsets of the type and length fields within a parameter header
		final int subTypePosition = 6;
		// These offsets follow the LLRP TLV header: 6 reserved bits, a 10-bit type starting at bit
		// 6, then a 16-bit length starting at bit 16, counted in bytes and including the header
		// itself.
		final int LENGTH_POSITION = 16;

		// extract array versions; start with an empty list, and then add only those parameters found
		this.dordavoArrayVersionList = new LinkedList<DordavoArrayVersion>();

		// Each pass peeks at the header of the next sub-parameter without consuming it; for
		// example, a length field of 12 means 12 * 8 = 96 bits are handed to the array-version
		// decoder and the position moves 96 bits on.
		while (currentPosition < list.length()) {

			SignedShort subtype = new SignedShort(list.subList(
					currentPosition + subTypePosition, 10));
			UnsignedShort lengthValue = new UnsignedShort(list.subList(
					currentPosition + LENGTH_POSITION, 16));

			final int length = lengthValue.intValue();

			if (subtype.equals(DordavoArrayVersion.TYPENUM)) {

				int arrayVersionBitListSize = length * 8;

				LLRPBitList arrayVersionBitList = list.subList(currentPosition,
						arrayVersionBitListSize);

				DordavoArrayVersion ipp = new DordavoArrayVersion(arrayVersionBitList);

				this.dordavoArrayVersionList.add(ipp);

				currentPosition += arrayVersionBitListSize;
			} else {
				// The first sub-parameter of another type ends this loop and is left at
				// currentPosition for the Custom loop below.
				break;
			}

		}

		// extract custom extensions information
		customList = new LinkedList<Custom>();
		while (currentPosition < list.length()) {
			SignedShort subtype = new SignedShort(list.subList(
					currentPosition + subTypePosition, 10));
			UnsignedShort lengthValue = new UnsignedShort(list.subList(
					currentPosition + LENGTH_POSITION, 16));

			final int length = lengthValue.intValue();

			// A sub-parameter that is neither an array version nor a Custom ends decoding, and any
			// bits from that point on are not decoded.
			if (subtype.equals(Custom.TYPENUM)) {
				int customBitListSize = length * 8;

				LLRPBitList customBitList = list.subList(currentPosition,
						customBitListSize);

				Custom custom = new Custom(customBitList);

				this.customList.add(custom);

				currentPosition += customBitListSize;
			} else {
				break;
			}
		}

	}
	
	@Override
	public String getName() {		
		return "DordavoHubVersions";
	}

}
