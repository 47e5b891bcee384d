/*
 * Models a vendor-specific Custom parameter carrying a fixed-frequency mode, 16 reserved bits, a
 * list of 16-bit channel values and trailing Custom extensions. An instance is built either empty,
 * with the vendor and subtype constants, or from a generic Custom by re-decoding its binary form.
 * The binary encoder, XML encoder and binary decoder walk the fields in the same order, so a
 * change to one needs matching changes in the others. The setters fill the mode and the channel
 * list before encoding.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.DordavoFixedFrequencyMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * This is a generated class for LLRP.
 */
public class DordavoFixedFrequencyList extends Custom{

	/**
	* Type: UnsignedInteger<br>
	* Value: 26<br>
	*/
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(26);
	/**
	* Type: UnsignedInteger<br>
	* Value: 25882<br>
	*/
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	/**  Logger for this class. */
	private static final Logger LOGGER =
		Logger.getLogger(DordavoFixedFrequencyList.class);
	/** FixedFrequencyMode The fixedFrequencyMode field. */
	protected DordavoFixedFrequencyMode fixedFrequencyMode;

	/** Reserved The reserved field. Represented as 16 bits. */
	private BitList reserved0 = new BitList(16);

	/** ChannelList The channelList field. */
	protected UnsignedShortArray channelList;

	/**
	 * Extension parameters written after the channel list. Decoding replaces the list as a whole.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	/**  Default constructor. */
	public DordavoFixedFrequencyList() {
		super();
		// Stamped so a new instance encodes the right header. Decoding overwrites both values.
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	public DordavoFixedFrequencyList(Custom customParam){
		// Re-encodes the generic parameter so this class's decoder can split its body into the
		// mode, the channels and the extensions.
		decodeBinary(customParam.encodeBinary());

	}

	/**
	* Encode the parameter into a binary message.
	* 
	* @return LLRPBitList - The encoded parameter.
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList result = new LLRPBitList();
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		result.append(this.vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		result.append(this.parameterSubtype.encodeBinary());
		if (fixedFrequencyMode == null) {
			LOGGER.warn(" fixedFrequencyMode not set");
		}
		result.append(this.fixedFrequencyMode.encodeBinary());
		// The 16 reserved bits sit between the mode and the channel list. The decoder skips
		// exactly this width.
		result.append(this.reserved0.encodeBinary());
		if (channelList == null) {
			LOGGER.warn(" channelList not set");
		}
		// The array is written with its item count ahead of the items, and the decoder reads that
		// count to size it.
		result.append(this.channelList.encodeBinary());

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			for (org.llrp.ltk.generated.parameters.Custom field : this.customList) {
				result.append(field.encodeBinary());
			}
		}
		return result;
	}

	/**
	* Encodes an object into a LTKXML DOM element.
	* 
	* @param name of the XML element.
	* @param namespace XML namespace.
	* @return Content the XML element produced from the object.
	 */
	@Override
	public Content encodeXML(String name, Namespace namespace) {
		// The element and its children use this locally built namespace, not the one passed in.
		Namespace dordavo = Namespace.getNamespace(
			"Dordavo",
			"http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element result = new Element(name, dordavo);
		if (fixedFrequencyMode == null) {
			LOGGER.warn(" fixedFrequencyMode not set");
			// Mode and channel list are required in XML. Extensions are optional.
			throw new MissingParameterException(" fixedFrequencyMode not set");
		} else {
			result.addContent(
				fixedFrequencyMode.encodeXML("FixedFrequencyMode", dordavo));
		}
		if (channelList == null) {
			LOGGER.warn(" channelList not set");
			throw new MissingParameterException(" channelList not set");
		} else {
			result.addContent(channelList.encodeXML("ChannelList", dordavo));
		}

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (org.llrp.ltk.generated.parameters.Custom field : this.customList) {
				// The element name is the extension's class name with its package prefix stripped.
				result.addContent(
					field.encodeXML(
						field.getClass().getName().replaceAll(
							field.getClass().getPackage().getName() + ".",
							""),
						dordavo));
			}
		}
		return result;
	}

	/**
	* Decode the parameter fields from a binary encoded message.
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int startPos = 0;
		int endPos = 0;
		// Offsets are in bits, and subList takes a start and a length. The vendor identifier fills
		// bits 0 to 31, and the subtype fills the next 32.
		vendorIdentifier = new UnsignedInteger(binary.subList(startPos, endPos += UnsignedInteger.length()));
		startPos = endPos;
		parameterSubtype = new UnsignedInteger(binary.subList(startPos, UnsignedInteger.length()));
		endPos += UnsignedInteger.length();
		startPos = endPos;
		// A mismatch is only logged, and decoding continues.
		if(!vendorIdentifier.equals(VENDOR_IDENTIFIER)) {
			LOGGER.error("custom vendor identifier -"+vendorIdentifier+ "- does not match -"+VENDOR_IDENTIFIER+"-.");
		}
		if(!parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype "+parameterSubtype+" identifier does not match "+PARAMETER_SUBTYPE+".");
		}
		// The mode is read at the fixed width DordavoFixedFrequencyMode.length(). The reserved
		// bits after it are skipped, not stored.
		endPos = startPos + DordavoFixedFrequencyMode.length();
		this.fixedFrequencyMode = new DordavoFixedFrequencyMode(binary.subList(startPos, DordavoFixedFrequencyMode.length()));
		startPos = endPos;
		endPos = startPos + reserved0.length();// skip the reserved bits
		startPos = endPos;
		// The first 16 bits of the array hold its item count, and the array is read together with
		// that count. For example, 3 channels of 16 bits give 3*16+16 = 64 bits.
		UnsignedShort u15Items = new UnsignedShort(binary.subList(startPos, UnsignedShort.length()));
		int length = UnsignedShortArray.length()* u15Items.intValue() + UnsignedShort.length();
		this.channelList = new UnsignedShortArray(binary.subList(startPos, length));
		startPos += length;
		// Rounds the position up to a byte boundary. For example, a length of 50 bits leaves
		// remainder 2, so 6 more bits are skipped to reach 56.
		int remainder = length % 8 ;
		if(remainder > 0){
			startPos+= (8 - remainder);
		}

		this.customList = new LinkedList<Custom>();
		// Each TLV header holds a 10-bit type after 6 skipped bits and a 16-bit byte length. The
		// loop keeps non-empty Custom entries and stops at the first other header.
		while(startPos < binary.length()){
			SignedShort type = new SignedShort(binary.subList(startPos + 6 , 10));
			endPos = startPos + 6 /*padding*/
				+ 10; /*encoded parameter identifier*/
			int fieldLength = 8 *
				(new UnsignedShort(binary.subList(endPos, 16))).intValue();
			if(type.equals(Custom.TYPENUM) && fieldLength > 0) {
				Custom tmpItem = new Custom(binary.subList(startPos,fieldLength));
				this.customList.add(tmpItem);
			    startPos = startPos + fieldLength;
			} else {
				break;
			}
		}
	}
	/**
	 * Must be set before XML encoding, because encodeXML throws MissingParameterException while it
	 * is null.
	 */
	public void setFixedFrequencyMode(DordavoFixedFrequencyMode fixedFrequencyMode) {
		this.fixedFrequencyMode = fixedFrequencyMode;
	}
	/**
	 * Also required before encoding. The array carries its own item count into the binary form.
	 */
	public void setChannelList(UnsignedShortArray channelList) {
		this.channelList = channelList;
	}
	public UnsignedShortArray getChannelList(){
		return channelList;
	}

	@Override
	public java.lang.String getName(){
		return "DordavoFixedFrequencyList";
	}
}
