/*
 * Encodes and decodes a vendor custom LLRP parameter carrying one inventory search type value,
 * followed by optional nested Custom parameters. The binary layout is the 32-bit vendor
 * identifier, the 32-bit subtype, the search type, then each Custom entry, with no reserved
 * padding, and decodeBinarySpecific reads it back in the same order. The XML form writes the
 * search type as an InventorySearchMode child plus any nested Custom elements in a fixed vendor
 * namespace. An instance is either built empty and filled through setInventorySearchMode, or built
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
import org.llrp.ltk.generated.custom.enumerations.DordavoInventorySearchType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter carrying the inventory search mode.
 */
public class DordavoInventorySearchMode extends Custom {

	/** Parameter subtype. */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(
			23);
	/** Vendor identifier. */
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(
			25882);
	private static final Logger LOGGER = Logger
			.getLogger(DordavoInventorySearchMode.class);

	/**
	 * Inventory search mode.
	 */
	protected DordavoInventorySearchType inventorySearchMode;

	/** Custom extensions. */
	private List<Custom> customList;

	/**
	 * The search mode stays null until setInventorySearchMode is called, and encodeXML throws
	 * MissingParameterException while it is null.
	 */
	public DordavoInventorySearchMode() {

		customList = new LinkedList<Custom>();

		this.vendorIdentifier = VENDOR_IDENTIFIER;
		this.parameterSubtype = PARAMETER_SUBTYPE;

	}

	/**
	 * Converts a generic parameter by re-encoding it to bits and decoding them, so the identifier
	 * and subtype come from the argument's data rather than the constants.
	 */
	public DordavoInventorySearchMode(Custom parameter) {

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

		if (this.inventorySearchMode == null)
			LOGGER.warn(" inventorySearchMode not set");
		// The search type sits right after the 64-bit header, which is where decodeBinarySpecific
		// reads it.
		list.append(this.inventorySearchMode.encodeBinary());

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

		// The search mode is mandatory in XML, while a null customList is only logged.
		if (this.inventorySearchMode == null) {
			LOGGER.warn(" inventorySearchMode not set");
			throw new MissingParameterException(
					" inventorySearchMode not set");
		}
		element.addContent(this.inventorySearchMode.encodeXML(
				"InventorySearchMode", ns));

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
					+ " identifier does not match "
					+ PARAMETER_SUBTYPE + ".");

		}

		// The field is read over DordavoInventorySearchType.length() bits starting at bit 64, so
		// its width is set by that enumeration type.
		this.inventorySearchMode = new DordavoInventorySearchType(list
				.subList(
						currentPosition,
						DordavoInventorySearchType.length()));
		// No reserved bits follow the search type, so nested Custom parameters start immediately
		// after it.
		currentPosition += DordavoInventorySearchType.length();

		// offsets of the type and length fields within a parameter header
		final int subTypePosition = 6;
		final int vendorLengthPosition = 16;

		// extract custom extensions information
		this.customList = new LinkedList<Custom>();
		// Each pass reads the next nested header, using the LLRP layout of a 10-bit type at bit 6
		// and a 16-bit byte length at bit 16; a length of 10 bytes consumes 80 bits.
		while (currentPosition < list.length()) {
			SignedShort subtype = new SignedShort(list.subList(
					currentPosition + subTypePosition, 10));
			UnsignedShort vendorLengthValue = new UnsignedShort(list.subList(
					currentPosition + vendorLengthPosition, 16));

			final int vendorLengthValueNumBytes = vendorLengthValue.intValue();

			if (subtype.equals(Custom.TYPENUM)) {
				final int customBitListSize = vendorLengthValueNumBytes * 8;

				LLRPBitList customBitList = list.subList(currentPosition,
						customBitListSize);

				Custom customParameter = new Custom(customBitList);

				this.customList.add(customParameter);

				currentPosition += customBitListSize;
			} else {
				// A non-Custom type ends decoding, and the bits after it are not parsed.
				break;
			}
		}

	}

	/**
	 * Sets the inventory search mode.
	 * 
	 * @param value the search mode
	 */
	public void setInventorySearchMode(DordavoInventorySearchType value) {
		// The value is stored as given; passing null makes a later encodeXML throw
		// MissingParameterException.
		this.inventorySearchMode = value;
	}
	
	@Override
	public String getName() {		
		return "DordavoInventorySearchMode";
	}

}
