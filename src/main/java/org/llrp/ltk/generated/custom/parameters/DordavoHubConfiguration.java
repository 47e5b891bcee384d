/*
 * Models a vendor custom LLRP parameter that describes a hub through an ID, a connection state and
 * a fault state, followed by any nested custom parameters. encodeBinarySpecific writes vendor
 * identifier, subtype, hub ID, connection state, fault state and nested customs in that order, and
 * decodeBinarySpecific reads them back in the same order, so the two must change together.
 * encodeXML writes the three hub fields as child elements and throws MissingParameterException if
 * any is null. The Custom-taking constructor converts a generic custom into this type, and getters
 * return the hub ID and fault state.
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
import org.llrp.ltk.generated.custom.enumerations.DordavoHubConnectedType;
import org.llrp.ltk.generated.custom.enumerations.DordavoHubFaultType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * DordavoHubConfiguration describes a hub: its ID, its connection state and
 * its fault state.
 */
public class DordavoHubConfiguration extends Custom {
	
	// parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1538);
	// vendor identifier
	public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(DordavoHubConfiguration.class);

	/**
	 * These three are filled by decodeBinarySpecific; encodeXML throws if any of them is still
	 * null.
	 */
	protected UnsignedShort hubID; // HubID
	/**
	 * This field has a wire width of DordavoHubConnectedType.length() bits and sits between hubID
	 * and fault.
	 */
	protected DordavoHubConnectedType connected; // Connected
	protected DordavoHubFaultType fault; // Fault
	// custom extension parameters
	private List<Custom> customList = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoHubConfiguration
	 */
	public DordavoHubConfiguration() {
		super();
		this.vendorIdentifier = VENDOR_IDENTIFIER;
		// Setting these constants gives a new instance the vendor and subtype that the decoder
		// checks for.
		this.parameterSubtype = PARAMETER_SUBTYPE;
	}
	
	/**
	 * If this custom is actually a DordavoHubConfiguration,
	 * then this constructor will create the proper DordavoHubConfiguration.
	 * 
	 * @param custom
	 *            with subtype = 1538 and vendor = 25882
	 */
	public DordavoHubConfiguration(Custom custom) {
		super();
		// Encodes the generic parameter and decodes those bits again, so the hub fields and the
		// identifiers are all read from its payload.
		this.decodeBinary(custom.encodeBinary());
	}
	
	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.vendorIdentifier) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		// The appends from here down fix the wire layout, which must match the read order in
		// decodeBinarySpecific.
		encodedData.append((this.vendorIdentifier.encodeBinary()));

		if (null == this.parameterSubtype) {
			LOGGER.warn(" parameterSubtype not set");
		}
		encodedData.append((this.parameterSubtype.encodeBinary()));

		if (null == this.hubID) {
			LOGGER.warn(" hubID not set");
		}
		encodedData.append((this.hubID.encodeBinary()));

		if (null == this.connected) {
			LOGGER.warn(" connected not set");
		}
		encodedData.append((this.connected.encodeBinary()));

		if (null == this.fault) {
			LOGGER.warn(" fault not set");
		}
		encodedData.append((this.fault.encodeBinary()));

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {
			// Each nested custom is appended as a whole parameter with its own header and byte
			// length.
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
		// The namespace argument is unused; all elements go into the namespace created here.
		Namespace DordavoNameSpace = Namespace.getNamespace("Dordavo", ns);
		Element element = new Element(elementName, DordavoNameSpace);

		// Fields are checked in output order, so the first missing one stops encoding with
		// MissingParameterException and no element is returned.
		if (null == this.hubID) {
			LOGGER.warn(" hubID not set");
			throw new MissingParameterException(" hubID not set");
		}

		element.addContent(this.hubID.encodeXML("HubID", DordavoNameSpace));

		if (null == this.connected) {
			LOGGER.warn(" connected not set");
			throw new MissingParameterException(" connected not set");
		}

		element.addContent(this.connected.encodeXML("Connected", DordavoNameSpace));

		if (null == this.fault) {
			LOGGER.warn(" fault not set");
			throw new MissingParameterException(" fault not set");
		}

		element.addContent(this.fault.encodeXML("Fault", DordavoNameSpace));

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom customList_ : this.customList) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// Drops the package prefix so each nested custom's element is named after its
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

		// An unexpected vendor or subtype only produces an error log entry; the remaining fields
		// are decoded anyway.
		if (!(this.vendorIdentifier.equals(VENDOR_IDENTIFIER))) {
			LOGGER.error("custom vendor identifier -" + this.vendorIdentifier + "- does not match -" + VENDOR_IDENTIFIER + "-.");
		}


		if (!(this.parameterSubtype.equals(PARAMETER_SUBTYPE))) {
			LOGGER.error("custom subtype " + this.parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}

		// Offset here equals 2 * UnsignedInteger.length(), just past vendor and subtype, and each
		// later field adds its own length().
		this.hubID =  new UnsignedShort(smallBits.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();

		this.connected = new DordavoHubConnectedType(smallBits.subList(offset, DordavoHubConnectedType.length()));
		offset += DordavoHubConnectedType.length();

		this.fault = new DordavoHubFaultType(smallBits.subList(offset, DordavoHubFaultType.length()));
		offset += DordavoHubFaultType.length();

		// Starting with a new list keeps a repeated decode from appending to customs from an
		// earlier decode.
		this.customList = new LinkedList<>();

		/* 
		 * Parse custom parameters */
		while (offset < smallBits.length()) {
			// The nested header holds a 10-bit type after 6 leading bits, followed by a 16-bit
			// byte length.
			SignedShort subType = new SignedShort(
					smallBits.subList(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.subList(offset + 16, 16));

			// Byte length to bits; for example, 8 bytes covers 64 bits.
			int processedLength = length.intValue() * 8;
			// A zero length or a non-Custom type ends parsing, which guards against looping
			// forever on a zero-length header; any bits left over are dropped with a warning.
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
	
	// hub ID
	public UnsignedShort getHubID() {
		// Returns null until a decode sets this field, since the no-argument constructor leaves it
		// unset.
		return hubID;
	}
	
	// fault state
	public DordavoHubFaultType getFault() {
		return fault;
	}

	@Override
	public String getName() {
		return "DordavoHubConfiguration";
	}

}
