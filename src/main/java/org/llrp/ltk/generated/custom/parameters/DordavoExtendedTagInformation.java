/*
 * Models a vendor-specific Custom parameter that bundles a list of EPCData entries, an optional
 * location report, an optional direction report and trailing Custom extensions. The no-argument
 * constructor stamps the vendor identifier and subtype constants. The other constructor re-decodes
 * a generic Custom by encoding it and passing the bits to decodeBinary. encodeBinarySpecific and
 * encodeXML write the fields in one fixed order, and decodeBinarySpecific reads them back in that
 * same order, so the three methods must change together.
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
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This is a generated class for LLRP.
 */
public class DordavoExtendedTagInformation extends Custom{

	/**
	* Type: UnsignedInteger<br>
	* Value: 1552<br>
	*/
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1552);
	/**
	* Type: UnsignedInteger<br>
	* Value: 25882<br>
	*/
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
	/**  Logger for this class. */
	private static final Logger LOGGER =
		Logger.getLogger(DordavoExtendedTagInformation.class);

	/** EPCData The ePCData field. */
	private List<EPCData> ePCDataList = new LinkedList<EPCData>();

	/**
	 * Optional. It is set only by decoding, when the parameter right after the EPCData entries is
	 * a Custom whose vendor and subtype match DordavoLocationReportData's constants.
	 */
	private DordavoLocationReportData dordavoLocationReportData;

	/**
	 * Optional. It is decoded from the parameter after the location report, or from the same
	 * position when no location report was matched.
	 */
	private DordavoDirectionReportData dordavoDirectionReportData;

	/**
	 * Trailing extension parameters. Decoding replaces this list with the Custom entries that
	 * remain after the typed fields.
	 */
	private List<Custom> customList = new LinkedList<>();

	/**  Default constructor. */
	public DordavoExtendedTagInformation() {
		super();
		// Stamped here so a freshly built object encodes the right header. Decoding overwrites
		// both values from the bits.
		vendorIdentifier = VENDOR_IDENTIFIER;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	public DordavoExtendedTagInformation(Custom customParam){
		// Round-trips the generic parameter through its binary form, so this class's
		// decodeBinarySpecific can split the body into typed fields.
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
		// The header comes first, the 32-bit vendor identifier and then the subtype, matching the
		// order decodeBinarySpecific reads them.
		result.append(this.vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		result.append(this.parameterSubtype.encodeBinary());
		if (ePCDataList == null) {
			LOGGER.info(" ePCDataList not set");
		}
		// Each EPCData is appended in list order. An empty list adds no bits.
		for (EPCData field : ePCDataList)
			result.append(field.encodeBinary());
		// The two reports are written only when present, between the EPCData entries and the
		// extensions, which is where the decoder looks for them.
		if (this.dordavoLocationReportData != null) {
			LOGGER.info(" dordavoLocationReportData not set");
			result.append(this.dordavoLocationReportData.encodeBinary());
		}
		if (this.dordavoDirectionReportData != null) {
			LOGGER.info(" dordavoDirectionReportData not set");
			result.append(this.dordavoDirectionReportData.encodeBinary());
		}

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			// Extensions go last so the decoder's final loop picks them up.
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
		// The element and all its children are created in this locally built namespace rather than
		// in the one passed in.
		Namespace dordavo = Namespace.getNamespace(
			"Dordavo",
			"http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element result = new Element(name, dordavo);
		if (ePCDataList == null) {
			LOGGER.warn(" ePCDataList not set");
			// A null list is reported as a missing parameter. An empty list is allowed and yields
			// no EPCData children.
			throw new MissingParameterException("  ePCDataList not set");
		}
		for (EPCData field : ePCDataList) {
			// The element name is the class name with its package prefix removed, so a class in
			// package a.b named EPCData gives EPCData.
			result.addContent(
				field.encodeXML(
					field.getClass().getName().replaceAll(
						field.getClass().getPackage().getName() + ".",
						""),
					dordavo));
		}

		if (this.dordavoLocationReportData == null) {
			LOGGER.info("dordavoLocationReportData not set");
		} else {
			// The simple class name gives the same result as the package stripping used for the
			// lists.
			result.addContent(
				this.dordavoLocationReportData.encodeXML(
					this.dordavoLocationReportData.getClass().getSimpleName(),
					dordavo));
		}
		if (this.dordavoDirectionReportData == null) {
			LOGGER.info("dordavoDirectionReportData not set");
		} else {
			result.addContent(
				this.dordavoDirectionReportData.encodeXML(
					this.dordavoDirectionReportData.getClass().getSimpleName(),
					dordavo));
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
		// Positions are bit offsets into the parameter body. subList takes a start and a length,
		// not an end position.
		int startPos = 0;
		int endPos = 0;
		// shared by the EPCData loop and the two report blocks below
		int fieldLength = 0;
		// endPos becomes 32 here, the end of the vendor identifier.
		vendorIdentifier = new UnsignedInteger(binary.subList(startPos, endPos += UnsignedInteger.length()));
		startPos = endPos;
		parameterSubtype = new UnsignedInteger(binary.subList(startPos, UnsignedInteger.length()));
		endPos += UnsignedInteger.length();
		startPos = endPos;
		// A mismatch is only logged, and decoding goes on with the values read.
		if(!vendorIdentifier.equals(VENDOR_IDENTIFIER)) {
			LOGGER.error("custom vendor identifier -"+vendorIdentifier+ "- does not match -"+VENDOR_IDENTIFIER+"-.");
		}
		if(!parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype "+parameterSubtype+" identifier does not match "+PARAMETER_SUBTYPE+".");
		}
		this.ePCDataList = new LinkedList<EPCData>();
		// Reads TLV headers. Six bits are skipped, the next 10 hold the type, and the following 16
		// hold the total length in bytes, turned into bits. For example, a length field of 20
		// gives fieldLength 160, and startPos advances by 160.
		while(startPos < binary.length()){
			SignedShort type = new SignedShort(binary.subList(startPos + 6 , 10));
			endPos = startPos + 6 /*padding*/
									 + 10 /*encoded parameter identifier*/;
			fieldLength = 8 *
				(new UnsignedShort(binary.subList(endPos, 16))).intValue();
			// Stops at the first header that is not EPCData or has zero length, leaving startPos
			// on that header for the report blocks. The zero check also keeps the loop from
			// repeating at the same position.
			if(type.equals(EPCData.TYPENUM) && fieldLength > 0){
			    this.ePCDataList.add(new EPCData(binary.subList(startPos, fieldLength)));
			    startPos = startPos + fieldLength;
			} else {
				break;
			}
		}

		// At most one location report is taken, and only from the parameter directly after the
		// EPCData entries.
		if(startPos < binary.length()){
			SignedShort type;
			// A set first bit marks the short TV form, where the type sits in the next 7 bits and
			// no length field is read.
			if (binary.get(startPos)) {
				// short form
				type = new SignedShort(binary.subList(startPos + 1 , 7));
			} else {
				type = new SignedShort(binary.subList(startPos + 6 , 10));
				endPos = startPos + 6 /*padding*/
					+ 10 /*encoded parameter identifier*/;
				fieldLength = 8 *
					(new UnsignedShort(binary.subList(endPos, UnsignedShort.length()))).intValue();
			}

			if(Custom.TYPENUM.equals(type)){

				// Skips the 32-bit TLV header to reach the Custom body, where the vendor
				// identifier and then the subtype follow.
				endPos = startPos  + 6 + 10 /*encoded parameter identifier*/ + UnsignedShort.length(); /*  length */

				UnsignedInteger vendor = new UnsignedInteger(binary.subList(endPos , UnsignedInteger.length()));
				endPos += UnsignedInteger.length();

				UnsignedInteger subtype = new UnsignedInteger(binary.subList(endPos , UnsignedInteger.length()));

				// Only an exact vendor and subtype match consumes the parameter. Otherwise
				// startPos stays put, so the direction block below inspects the same bits.
				if(vendor.equals(DordavoLocationReportData.VENDOR_IDENTIFIER) &&
						subtype.equals(DordavoLocationReportData.PARAMETER_SUBTYPE)){
					this.dordavoLocationReportData = new DordavoLocationReportData(binary.subList(startPos,fieldLength));
					startPos = startPos + fieldLength;
				}
			}
		}

		// Same steps as the location block, applied to the current position and matched against
		// DordavoDirectionReportData's constants.
		if(startPos < binary.length()){

			SignedShort type;
			if (binary.get(startPos)) {
				// short form
				type = new SignedShort(binary.subList(startPos + 1 , 7));
			} else {
				type = new SignedShort(binary.subList(startPos + 6 , 10));
				endPos = startPos + 6 /*padding*/
					+ 10 /*encoded parameter identifier*/;
				fieldLength = 8 *
					(new UnsignedShort(binary.subList(endPos, UnsignedShort.length()))).intValue();
			}

			if(Custom.TYPENUM.equals(type)){

				endPos = startPos + 6 + 10 /*encoded parameter identifier*/  + UnsignedShort.length(); /*  length */

				UnsignedInteger vendor = new UnsignedInteger(binary.subList(endPos , UnsignedInteger.length()));
				endPos += UnsignedInteger.length();

				UnsignedInteger subtype = new UnsignedInteger(binary.subList(endPos , UnsignedInteger.length()));

				if(vendor.equals(DordavoDirectionReportData.VENDOR_IDENTIFIER) &&
						subtype.equals(DordavoDirectionReportData.PARAMETER_SUBTYPE)){
					this.dordavoDirectionReportData = new DordavoDirectionReportData(binary.subList(startPos,fieldLength));
					startPos = startPos + fieldLength;
				}
			}
		}

		// Each remaining non-empty Custom TLV becomes an extension. The loop stops at the first
		// other header, leaving any bits after it unread.
		this.customList = new LinkedList<Custom>();
		while(startPos < binary.length()){
			SignedShort type = new SignedShort(binary.subList(startPos + 6 , 10));
			endPos = startPos + 6 /*padding*/
				+ 10; /*encoded parameter identifier*/
			int itemLength = 8 *
				(new UnsignedShort(binary.subList(endPos, 16))).intValue();
			if(type.equals(Custom.TYPENUM) && itemLength > 0) {
				Custom tmpItem = new Custom(binary.subList(startPos,itemLength));
				this.customList.add(tmpItem);
			    startPos = startPos + itemLength;
			} else {
				break;
			}
		}
	}

	/**
	 * Returns the held list itself, so changes a caller makes through it appear in later encoding.
	 */
	public List<EPCData> getEPCDataList() {
		return ePCDataList;
	}

	public DordavoLocationReportData getDordavoLocationReportData() {
		return dordavoLocationReportData;
	}

	public DordavoDirectionReportData getDordavoDirectionReportData() {
		return dordavoDirectionReportData;
	}

	@Override
	public java.lang.String getName(){
		return "DordavoExtendedTagInformation";
	}
}
