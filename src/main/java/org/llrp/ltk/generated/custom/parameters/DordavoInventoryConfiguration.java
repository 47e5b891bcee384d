/*
 * Encodes and decodes a vendor custom LLRP parameter holding two single-bit flags, one for an
 * antenna dwell time limit and one for select gap close, followed by 6 reserved bits and optional
 * nested Custom parameters. The binary layout is the 32-bit vendor identifier, the 32-bit subtype,
 * the dwell flag, the gap flag, the padding, then the Custom entries. decodeBinarySpecific walks
 * the same layout with a running bit position and collects trailing Custom sub-parameters until
 * the data ends or another type appears. The XML form requires both flags and writes them as
 * EnableAntDwellTimeLimit and EnableSelectGapClose children in a fixed vendor namespace.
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
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter carrying inventory configuration flags.
 */
public class DordavoInventoryConfiguration extends Custom {

	/** Parameter subtype. */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(
			69);
	/** Vendor identifier. */
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(
			25882);
	private static final Logger LOGGER = Logger
			.getLogger(DordavoInventoryConfiguration.class);

	/**
	 * Enable antenna dwell time limit.
	 */
	protected Bit enableAntDwellTimeLimit;

	/**
	 * Enable select gap close.
	 */
	protected Bit enableSelectGapClose;

	/** Reserved bits following the flags. */
	private BitList reserved0 = new BitList(6);

	/** Custom extensions. */
	private List<Custom> customList;

	/**
	 * Both flags stay null until assigned, and encodeXML throws MissingParameterException if
	 * either one is missing.
	 */
	public DordavoInventoryConfiguration() {

		customList = new LinkedList<Custom>();

		this.vendorIdentifier = VENDOR_IDENTIFIER;
		this.parameterSubtype = PARAMETER_SUBTYPE;

	}

	/**
	 * Builds the typed view by re-encoding the generic parameter and decoding those bits, so the
	 * field values come from the argument's encoded data.
	 */
	public DordavoInventoryConfiguration(Custom parameter) {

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

		if (this.enableAntDwellTimeLimit == null)
			LOGGER.warn(" enableAntDwellTimeLimit not set");
		// The dwell flag must come before the gap flag, because decodeBinarySpecific reads the
		// first bit after the header as the dwell flag and the second as the gap flag.
		list.append(this.enableAntDwellTimeLimit.encodeBinary());

		if (this.enableSelectGapClose == null)
			LOGGER.warn(" enableSelectGapClose not set");
		list.append(this.enableSelectGapClose.encodeBinary());

		// Writing the padding keeps the nested Custom parameters starting at the bit offset the
		// decoder expects.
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

		// The flags are checked in order, so when both are missing the exception names the dwell
		// flag.
		if (this.enableAntDwellTimeLimit == null) {
			LOGGER.warn(" enableAntDwellTimeLimit not set");
			throw new MissingParameterException(
					" enableAntDwellTimeLimit not set");
		}
		element.addContent(this.enableAntDwellTimeLimit.encodeXML(
				"EnableAntDwellTimeLimit", ns));

		if (this.enableSelectGapClose == null) {
			LOGGER.warn(" enableSelectGapClose not set");
			throw new MissingParameterException(
					" enableSelectGapClose not set");
		}
		element.addContent(this.enableSelectGapClose.encodeXML(
				"EnableSelectGapClose", ns));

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

		// The two flags are read at bit offsets 64 and 65 of the vendor-specific data, right after
		// the identifier and subtype.
		this.enableAntDwellTimeLimit = new Bit(list.subList(currentPosition,
				Bit.length()));
		currentPosition += Bit.length();

		this.enableSelectGapClose = new Bit(list.subList(currentPosition,
				Bit.length()));
		currentPosition += Bit.length();

		// This skips the 6 reserved bits by their declared length, so the position reaches 72
		// before nested parameters are scanned.
		currentPosition = currentPosition + reserved0.length();
		// offsets of the type and length fields within a parameter header
		final int subTypePosition = 6;
		// These offsets follow the LLRP TLV header: the 10-bit type starts at bit 6 and the 16-bit
		// byte length starts at bit 16 of each nested parameter.
		final int vendorLengthPosition = 16;

		// extract custom extensions information
		this.customList = new LinkedList<Custom>();
		// Each nested Custom is taken whole using its own length field; for example, a length of
		// 16 bytes moves the position by 128 bits.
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
				// The first non-Custom type ends decoding, and bits from that point on are not
				// parsed.
				break;
			}
		}

	}
	
	@Override
	public String getName() {		
		return "DordavoInventoryConfiguration";
	}

}
