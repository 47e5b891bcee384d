/*
 * Models a vendor-specific Custom parameter holding a list of 32-bit frequency values followed by
 * Custom extensions. Instances are built either with the vendor and subtype constants stamped in,
 * or from a generic Custom by encoding it and decoding the bits here. The binary writer, XML
 * writer and binary reader handle the frequency list and then the extensions in the same order, so
 * they must be changed together.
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
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This is a generated class for LLRP.
 */
public class DordavoFrequencyCapabilities extends Custom{

	/**
	* Type: UnsignedInteger<br>
	* Value: 30<br>
	*/
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(30);
	/**
	* Type: UnsignedInteger<br>
	* Value: 25882<br>
	*/
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	/**  Logger for this class. */
	private static final Logger LOGGER =
		Logger.getLogger(DordavoFrequencyCapabilities.class);
	/** FrequencyList The frequencyList field. */
	protected UnsignedIntegerArray frequencyList;

	/**
	 * Extensions written after the frequency list. Decoding replaces the list as a whole.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	/**  Default constructor. */
	public DordavoFrequencyCapabilities() {
		super();
		// Stamped so a new instance encodes the correct header. Decoding overwrites both values.
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	public DordavoFrequencyCapabilities(Custom customParam){
		// Re-encodes the generic parameter so decodeBinarySpecific can extract the frequency list
		// and the extensions.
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
		if (frequencyList == null) {
			LOGGER.warn(" frequencyList not set");
		}
		// The array writes its item count before the values, and that count is what the decoder
		// uses to size it.
		result.append(this.frequencyList.encodeBinary());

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
		// Children are placed in this locally built namespace rather than in the namespace
		// argument.
		Namespace dordavo = Namespace.getNamespace(
			"Dordavo",
			"http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element result = new Element(name, dordavo);
		if (frequencyList == null) {
			LOGGER.warn(" frequencyList not set");
			// The frequency list is required in XML. Extensions may be absent.
			throw new MissingParameterException(" frequencyList not set");
		} else {
			result.addContent(frequencyList.encodeXML("FrequencyList", dordavo));
		}

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (org.llrp.ltk.generated.parameters.Custom field : this.customList) {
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
		// Offsets are in bits, and subList takes a start and a length. The two 32-bit header
		// fields take bits 0 to 63.
		vendorIdentifier = new UnsignedInteger(binary.subList(startPos, endPos += UnsignedInteger.length()));
		startPos = endPos;
		parameterSubtype = new UnsignedInteger(binary.subList(startPos, UnsignedInteger.length()));
		endPos += UnsignedInteger.length();
		startPos = endPos;
		// A mismatch is only logged, and the rest of the body is still decoded.
		if(!vendorIdentifier.equals(VENDOR_IDENTIFIER)) {
			LOGGER.error("custom vendor identifier -"+vendorIdentifier+ "- does not match -"+VENDOR_IDENTIFIER+"-.");
		}
		if(!parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype "+parameterSubtype+" identifier does not match "+PARAMETER_SUBTYPE+".");
		}
		// A 16-bit count precedes the values, and the array is read including it. For example, 2
		// frequencies of 32 bits give 2*32+16 = 80 bits.
		UnsignedShort u15Items = new UnsignedShort(binary.subList(startPos, UnsignedShort.length()));
		int length = UnsignedIntegerArray.length()* u15Items.intValue() + UnsignedShort.length();
		this.frequencyList = new UnsignedIntegerArray(binary.subList(startPos, length));
		startPos += length;
		// Pads the position up to the next byte boundary. A length of 80 bits leaves remainder 0,
		// so nothing is skipped.
		int remainder = length % 8 ;
		if(remainder > 0){
			startPos+= (8 - remainder);
		}

		this.customList = new LinkedList<Custom>();
		// Reads TLV headers: a 10-bit type after 6 skipped bits, and a 16-bit length in bytes
		// multiplied by 8. The loop stops at the first header that is not a non-empty Custom.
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
	@Override
	public java.lang.String getName(){
		return "DordavoFrequencyCapabilities";
	}
}
