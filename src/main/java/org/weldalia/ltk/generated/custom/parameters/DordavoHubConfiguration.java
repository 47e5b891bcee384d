package org.weldalia.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.custom.enumerations.DordavoHubConnectedType;
import org.weldalia.ltk.generated.custom.enumerations.DordavoHubFaultType;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedShort;

/**
 * DordavoHubConfiguration describes a hub: its ID, its connection state and
 * its fault state.
 */
public class DordavoHubConfiguration extends Custom {
	
	// parameter subtype
	public static final UnsignedInteger a = new UnsignedInteger(1538);
	// vendor identifier
	public static final UnsignedInteger b = new UnsignedInteger(25882);

	@SuppressWarnings("unused")
	private static final Logger f = Logger.getLogger(DordavoHubConfiguration.class);

	protected UnsignedShort c; // HubID
	protected DordavoHubConnectedType d; // Connected
	protected DordavoHubFaultType e; // Fault
	// custom extension parameters
	private List<Custom> g = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoHubConfiguration
	 */
	public DordavoHubConfiguration() {
		super();
		this.j = b;
		this.k = a;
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
		// Rebuilds the typed fields from the generic custom's encoding.
		this.b(custom.i());
	}
	
	@Override
	public LLRPBitList a() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.j) {
			f.warn(" vendorIdentifier not set");
		}
		// A null field is only warned about before being dereferenced, so all three hub fields
		// must be set.
		encodedData.a((this.j.d()));

		if (null == this.k) {
			f.warn(" parameterSubtype not set");
		}
		encodedData.a((this.k.d()));

		if (null == this.c) {
			f.warn(" hubID not set");
		}
		encodedData.a((this.c.b()));

		if (null == this.d) {
			f.warn(" connected not set");
		}
		encodedData.a((this.d.b()));

		if (null == this.e) {
			f.warn(" fault not set");
		}
		encodedData.a((this.e.b()));

		if (this.g == null) {
			f.info(" customList not set");
		} else {
			Iterator<Custom> iter = this.g.iterator();
			while (iter.hasNext()) {
				Custom custom = iter.next();
				encodedData.a(custom.i());
			}
		}

		return encodedData;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Content a(String elementName, Namespace namespace) {
		String ns = "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28";
		Namespace DordavoNameSpace = Namespace.getNamespace("Dordavo", ns);
		Element element = new Element(elementName, DordavoNameSpace);

		// XML output throws on a missing HubID, connection or fault value.
		if (null == this.c) {
			f.warn(" hubID not set");
			throw new MissingParameterException(" hubID not set");
		}

		element.addContent(this.c.a("HubID", DordavoNameSpace));

		if (null == this.d) {
			f.warn(" connected not set");
			throw new MissingParameterException(" connected not set");
		}

		element.addContent(this.d.a("Connected", DordavoNameSpace));

		if (null == this.e) {
			f.warn(" fault not set");
			throw new MissingParameterException(" fault not set");
		}

		element.addContent(this.e.a("Fault", DordavoNameSpace));

		if (this.g == null) {
			f.info("customList not set");
		} else {
			for (Custom customList_ : this.g) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// Leaves the simple class name as the child element tag.
				name = name.replaceAll(thePackage + ".", "");
				element.addContent(customList_.a(name, DordavoNameSpace));
			}
		}

		return element;
	}

	@Override
	protected void a(LLRPBitList smallBits) {
		int offset = 0;

		this.j =  new UnsignedInteger(smallBits
				.a(0, UnsignedInteger.b()));
		offset += UnsignedInteger.b();

		this.k =  new UnsignedInteger(smallBits
				.a(offset, UnsignedInteger.b()));
		offset += UnsignedInteger.b();

		// Wrong vendor or subtype is logged only; fields are still filled.
		if (!(this.j.equals(b))) {
			f.error("custom vendor identifier -" + this.j + "- does not match -" + b + "-.");
		}


		if (!(this.k.equals(a))) {
			f.error("custom subtype " + this.k + " identifier does not match " + a + ".");
		}

		// Layout is HubID, then connection state, then fault, each at its type's fixed width.
		this.c =  new UnsignedShort(smallBits.a(offset, UnsignedShort.c()));
		offset += UnsignedShort.c();

		this.d = new DordavoHubConnectedType(smallBits.a(offset, DordavoHubConnectedType.a()));
		offset += DordavoHubConnectedType.a();

		this.e = new DordavoHubFaultType(smallBits.a(offset, DordavoHubFaultType.a()));
		offset += DordavoHubFaultType.a();

		// Each decode starts a new list, dropping earlier extensions.
		this.g = new LinkedList<>();

		/* 
		 * Parse custom parameters */
		while (offset < smallBits.a()) {
			// Next nested header: type in bits 6..15, byte length in bits 16..31.
			SignedShort subType = new SignedShort(
					smallBits.a(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.a(offset + 16, 16));

			// 8 bytes become 64 bits; zero length or a non-custom type ends parsing so the offset
			// cannot stall.
			int processedLength = length.d() * 8;
			if (processedLength > 0 && subType.equals(Custom.i)) {

				Custom custom = new Custom(smallBits.a(offset, processedLength));
				this.g.add(custom);
				offset += processedLength;
			} else {
				// Later bits are dropped, not treated as an error.
				f.warn(" unexpected custom parameter, remaining bits ignored");
				break;
			}
		}

	}
	
	// hub ID
	public UnsignedShort c() {
		return c;
	}
	
	// fault state
	public DordavoHubFaultType d() {
		// Returns the fault field; the connection state has no getter here.
		return e;
	}

	@Override
	public String b() {
		return "$parameter.Name";
	}

}
