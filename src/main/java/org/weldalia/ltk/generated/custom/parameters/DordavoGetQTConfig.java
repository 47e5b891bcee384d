package org.weldalia.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.interfaces.AccessCommandOpSpec;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedShort;

/**
 * DordavoGetQTConfig is an Dordavo specific LLRP OpSpec that requests the
 * QT configuration of a tag.
 */
public class DordavoGetQTConfig extends Custom
		implements
			AccessCommandOpSpec  {
	
	// parameter subtype
	public static final UnsignedInteger a = new UnsignedInteger(48);
	// vendor identifier
	public static final UnsignedInteger b = new UnsignedInteger(25882);

	@SuppressWarnings("unused")
	private static final Logger e = Logger.getLogger(DordavoGetQTConfig.class);

	protected UnsignedShort c; // OpSpecID
	protected UnsignedInteger d; // AccessPassword
	// custom extension parameters
	private List<Custom> f = new LinkedList<>();

	/**
	 * creates an uninitialzed DordavoGetQTConfig
	 */
	public DordavoGetQTConfig() {
		super();
		this.j = b;
		this.k = a;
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
		// Re-parses the generic custom's encoded bits into the typed fields.
		this.b(custom.i());
	}
	
	@Override
	public LLRPBitList a() {

		LLRPBitList encodedData = new LLRPBitList();

		if (null == this.j) {
			e.warn(" vendorIdentifier not set");
		}
		encodedData.a((this.j.d()));

		if (null == this.k) {
			e.warn(" parameterSubtype not set");
		}
		encodedData.a((this.k.d()));

		if (null == this.c) {
			e.warn(" opSpecID not set");
		}
		// Nulls are warned about but then dereferenced, so every fixed field must be set before
		// encoding.
		encodedData.a((this.c.b()));

		if (null == this.d) {
			e.warn(" accessPassword not set");
		}
		encodedData.a((this.d.d()));

		if (this.f == null) {
			e.info(" customList not set");
		} else {
			Iterator<Custom> iter = this.f.iterator();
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

		// XML encoding throws on a missing OpSpecID or password instead of emitting a partial
		// element.
		if (null == this.c) {
			e.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}

		element.addContent(this.c.a("OpSpecID", DordavoNameSpace));

		if (null == this.d) {
			e.warn(" accessPassword not set");
			throw new MissingParameterException(" accessPassword not set");
		}

		element.addContent(this.d.a("AccessPassword", DordavoNameSpace));

		if (this.f == null) {
			e.info("customList not set");
		} else {
			for (Custom customList_ : this.f) {
				String name = customList_.getClass().getName();
				String thePackage = customList_.getClass().getPackage()
						.getName();
				// Strips the package to leave the simple class name as the child element name.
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

		// Only logged; a wrong vendor or subtype still yields a populated object.
		if (!(this.j.equals(b))) {
			e.error("custom vendor identifier -" + this.j + "- does not match -" + b + "-.");
		}


		if (!(this.k.equals(a))) {
			e.error("custom subtype " + this.k + " identifier does not match " + a + ".");
		}

		// OpSpecID comes first, then the 32-bit access password, matching the order the encoder
		// writes them.
		this.c =  new UnsignedShort(smallBits.a(offset, UnsignedShort.c()));
		offset += UnsignedShort.c();


		this.d =  new UnsignedInteger(smallBits
				.a(offset, UnsignedInteger.b()));
		offset += UnsignedInteger.b();

		// A fresh list per decode discards any extensions held from before.
		this.f = new LinkedList<>();

		/* 
		 * Parse custom parameters */
		while (offset < smallBits.a()) {
			SignedShort subType = new SignedShort(
					smallBits.a(offset + 6, 10));

			UnsignedShort length = new UnsignedShort(
					smallBits.a(offset + 16, 16));

			// A byte length of 20 advances 160 bits; zero or a non-custom type ends parsing to
			// avoid looping on the same offset.
			int processedLength = length.d() * 8;
			if (processedLength > 0 && subType.equals(Custom.i)) {

				Custom custom = new Custom(smallBits.a(offset, processedLength));
				this.f.add(custom);
				offset += processedLength;
			} else {
				e.warn(" unexpected custom parameter, remaining bits ignored");
				break;
			}
		}

	}
	
	@Override
	public String b() {
		return "$parameter.Name";
	}

}
