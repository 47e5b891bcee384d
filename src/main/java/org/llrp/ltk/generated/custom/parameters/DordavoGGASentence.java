/*
 * Models a vendor-specific Custom parameter holding one UTF-8 sentence string followed by Custom
 * extensions. It can be built empty with the vendor and subtype constants, or straight from an
 * encoded bit list through decodeBinary. The binary encoder, XML encoder and decoder process the
 * sentence and then the extensions in the same order, so edits to one must be mirrored in the
 * others.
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
import org.llrp.ltk.types.UTF8String;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This is a generated class for LLRP.
 */
public class DordavoGGASentence extends Custom{

	/**
	* Type: UnsignedInteger<br>
	* Value: 61<br>
	*/
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(61);
	/**
	* Type: UnsignedInteger<br>
	* Value: 25882<br>
	*/
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	/**  Logger for this class. */
	private static final Logger LOGGER =
		Logger.getLogger(DordavoGGASentence.class);
	/** GGASentence The gGASentence field. */
	protected UTF8String gGASentence;

	/**
	 * Extensions written after the sentence. Decoding replaces the list as a whole.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	/**  Default constructor. */
	public DordavoGGASentence() {
		super();
		vendorIdentifier = VENDOR_IDENTIFIER;
		// Stamped so a new instance encodes the correct header. Decoding overwrites both values.
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	* Instantiate the parameter from a binary encoded source message.
	* 
	* @param data source message.
	 */
	public DordavoGGASentence(LLRPBitList data) {
		super();
		// Takes the encoded bits directly, so the caller supplies a bit list rather than a Custom
		// to re-encode.
		decodeBinary(data);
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
		if (gGASentence == null) {
			LOGGER.warn(" gGASentence not set");
		}
		// The string is written with its character count first, which the decoder uses to know how
		// many bits to read.
		result.append(this.gGASentence.encodeBinary());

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
		// The element and its children use this locally built namespace rather than the namespace
		// argument.
		Namespace dordavo = Namespace.getNamespace(
			"Dordavo",
			"http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element result = new Element(name, dordavo);
		if (gGASentence == null) {
			LOGGER.warn(" gGASentence not set");
			// The sentence is required in XML. Extensions are optional.
			throw new MissingParameterException(" gGASentence not set");
		} else {
			result.addContent(gGASentence.encodeXML("GGASentence", dordavo));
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
		// Offsets are in bits, and subList takes a start and a length. The vendor identifier and
		// the subtype each occupy 32 bits.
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
		// A 16-bit count of characters comes first, and the string is read including it. For
		// example, with 8-bit characters, 5 characters give 5*8+16 = 56 bits.
		UnsignedShort u15Items = new UnsignedShort(binary.subList(startPos, UnsignedShort.length()));
		int length = UTF8String.length()* u15Items.intValue() + UnsignedShort.length();
		this.gGASentence = new UTF8String(binary.subList(startPos, length));
		startPos += length;
		// Rounds the position up to a whole byte before the extensions. For example, a length of
		// 50 bits would skip 6 more bits to reach 56.
		int remainder = length % 8 ;
		if(remainder > 0){
			startPos+= (8 - remainder);
		}

		this.customList = new LinkedList<Custom>();
		// Collects each non-empty Custom TLV after the sentence, and stops at the first header
		// with another type or a zero length.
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
		return "DordavoGGASentence";
	}
}
