/*
 * Models a vendor custom LLRP access OpSpec that carries an OpSpec ID and a 32-bit access
 * password, followed by any nested custom parameters. The binary encoder writes vendor identifier,
 * subtype, OpSpec ID, password and nested customs in that order, and decodeBinarySpecific reads
 * the same sequence, so the two must change together. encodeXML writes the OpSpec ID and the
 * password as child elements and throws MissingParameterException if either is null. The
 * Custom-taking constructor turns a generic custom parameter into this type by round-tripping its
 * bits.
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
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpec;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * DordavoGetQTConfig is an Dordavo specific LLRP OpSpec that requests the
 * QT configuration of a tag.
 */
public class DordavoGetQTConfig extends Custom
		implements
			AccessCommandOpSpec  {
	
	// parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(48);
	// vendor identifier
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(DordavoGetQTConfig.class);

	/**
	 * Both fields are required: encodeXML throws when either one is null, and the binary encoder
	 * appends them right after logging its warning.
	 */
	protected UnsignedShort opSpecID; // OpSpecID
	/**
	 * This is an UnsignedInteger on the wire and is read immediately after the UnsignedShort
	 * OpSpec ID.
	 */
	protected UnsignedInteger accessPassword; // AccessPassword
	// custom extension parameters
	private List<Custom> customList = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoGetQTConfig
	 */
	public DordavoGetQTConfig() {
		super();
		this.vendorIdentifier = VENDOR_IDENTIFIER;
		// With these constants set, a new instance encodes with the identifiers that
		// decodeBinarySpecific compares against.
		this.parameterSubtype = PARAMETER_SUBTYPE;
	}
	
	/**
	 * If this custom is actually a DordavoGetQTConfig,
	 * then this constructor will create the proper DordavoGetQTConfig.
	 * 
	 * @param custom
	 *            with subtype = 48 and vendor = 25882
	 */
	public DordavoGetQTConfig(Custom custom) {
		super();
		// The generic parameter is encoded to bits and decoded again, so the vendor, subtype,
		// OpSpec ID and password are all read from its payload.
		this.decodeBinary(custom.encodeBinary());
	}
	
	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.vendorIdentifier) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		encodedData.append((this.vendorIdentifier.encodeBinary()));

		if (null == this.parameterSubtype) {
			LOGGER.warn(" parameterSubtype not set");
		}
		encodedData.append((this.parameterSubtype.encodeBinary()));

		if (null == this.opSpecID) {
			LOGGER.warn(" opSpecID not set");
		}
		// The appends follow the wire layout of vendor, subtype, OpSpec ID, password and then
		// nested customs, so the decoder's offset reaches 3 * UnsignedInteger.length() +
		// UnsignedShort.length() before the customs start.
		encodedData.append((this.opSpecID.encodeBinary()));

		if (null == this.accessPassword) {
			LOGGER.warn(" accessPassword not set");
		}
		encodedData.append((this.accessPassword.encodeBinary()));

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			// Each nested custom brings its own header and byte length, so the decoder can step
			// over it without knowing its contents.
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
		String ns = "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28";
		// The namespace argument is ignored; the element and all its children use the namespace
		// created here.
		Namespace DordavoNameSpace = Namespace.getNamespace("Dordavo", ns);
		Element element = new Element(elementName, DordavoNameSpace);

		if (null == this.opSpecID) {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}

		element.addContent(this.opSpecID.encodeXML("OpSpecID", DordavoNameSpace));

		if (null == this.accessPassword) {
			LOGGER.warn(" accessPassword not set");
			throw new MissingParameterException(" accessPassword not set");
		}

		element.addContent(this.accessPassword.encodeXML("AccessPassword", DordavoNameSpace));

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom customList_ : this.customList) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// Names each nested custom's element after its simple class name by removing the
				// package prefix.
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

		// A wrong vendor or subtype is only logged, and the fields are still decoded from the
		// bits.
		if (!(this.vendorIdentifier.equals(VENDOR_IDENTIFIER))) {
			LOGGER.error("custom vendor identifier -" + this.vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		}


		if (!(this.parameterSubtype.equals(PARAMETER_SUBTYPE))) {
			LOGGER.error("custom subtype " + this.parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}

		this.opSpecID =  new UnsignedShort(smallBits.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();


		this.accessPassword =  new UnsignedInteger(smallBits
				.subList(offset, UnsignedInteger.length()));
		// The nested customs begin directly after the password; this decoder applies no
		// byte-alignment step.
		offset += UnsignedInteger.length();

		// Starting from a new list keeps customs from an earlier decode from piling up.
		this.customList = new LinkedList<>();

		/* 
		 * Parse custom parameters */
		while (offset < smallBits.length()) {
			// The header holds 6 leading bits and then a 10-bit type, followed by a 16-bit byte
			// length.
			SignedShort subType = new SignedShort(
					smallBits.subList(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.subList(offset + 16, 16));

			// The byte length becomes bits; for example, 12 bytes covers 96 bits of the list.
			int processedLength = length.intValue() * 8;
			// The loop stops on a zero length or a non-Custom type, which prevents endless looping
			// on a zero-length header; whatever bits remain are ignored after a warning.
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
		return "DordavoGetQTConfig";
	}

}
