package org.weldalia.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UTF8String;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedShort;

/**
 * This is a generated class for LLRP.
 */
public class DordavoGGASentence extends Custom{

	/**
	* Type: UnsignedInteger<br>
	* Value: 61<br>
	*/
	public static final UnsignedInteger a = new UnsignedInteger(61);
	/**
	* Type: UnsignedInteger<br>
	* Value: 25882<br>
	*/
	public static final UnsignedInteger b = new UnsignedInteger(25882);
	/**  Logger for this class. */
	private static final Logger d =
		Logger.getLogger(DordavoGGASentence.class);
	/** GGASentence The gGASentence field. */
	protected UTF8String c;

	/**
	 * Trailing Custom parameters, decoded after the sentence.
	 */
	private List<Custom> e = new LinkedList<Custom>();

	/**  Default constructor. */
	public DordavoGGASentence() {
		super();
		// Installs this class's vendor and subtype identifiers for encoding.
		j = b;
		k = a;
	}

	/**
	* Instantiate the parameter from a binary encoded source message.
	* 
	* @param data source message.
	 */
	public DordavoGGASentence(LLRPBitList data) {
		super();
		// Decodes the given bits through the base class's decode entry point.
		b(data);
	}

	/**
	* Encode the parameter into a binary message.
	* 
	* @return LLRPBitList - The encoded parameter.
	 */
	@Override
	public LLRPBitList a() {
		LLRPBitList result = new LLRPBitList();
		if (j == null) {
			d.warn(" vendorIdentifier not set");
		}
		result.a(this.j.d());
		if (k == null) {
			d.warn(" parameterSubtype not set");
		}
		result.a(this.k.d());
		// A null sentence is only logged, and the encode call below then throws a
		// NullPointerException.
		if (c == null) {
			d.warn(" gGASentence not set");
		}
		result.a(this.c.b());

		if (this.e == null) {
			d.info(" customList not set");
		} else {
			for (org.weldalia.ltk.generated.parameters.Custom field : this.e) {
				result.a(field.i());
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
	public Content a(String name, Namespace namespace) {
		Namespace dordavo = Namespace.getNamespace(
			"Dordavo",
			"http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
		Element result = new Element(name, dordavo);
		// The sentence is required in XML; a missing one throws instead of being left out.
		if (c == null) {
			d.warn(" gGASentence not set");
			throw new MissingParameterException(" gGASentence not set");
		} else {
			result.addContent(c.a("GGASentence", dordavo));
		}

		if (this.e == null) {
			d.info("customList not set");
		} else {
			for (org.weldalia.ltk.generated.parameters.Custom field : this.e) {
				result.addContent(
					field.a(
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
	protected void a(LLRPBitList binary) {
		int startPos = 0;
		int endPos = 0;
		j = new UnsignedInteger(binary.a(startPos, endPos += UnsignedInteger.b()));
		startPos = endPos;
		k = new UnsignedInteger(binary.a(startPos, UnsignedInteger.b()));
		endPos += UnsignedInteger.b();
		startPos = endPos;
		if(!j.equals(b)) {
			d.error("custom vendor identifier -"+j+ "- does not match -"+b+"-.");
		}
		if(!k.equals(a)) {
			d.error("custom subtype "+k+" identifier does not match "+a+".");
		}
		// The 16-bit character count is included again in the bits given to UTF8String.
		UnsignedShort u15Items = new UnsignedShort(binary.a(startPos, UnsignedShort.c()));
		// Bits = character width times count plus 16. With 8-bit characters, 5 characters take
		// 8*5+16 = 56 bits.
		int length = UTF8String.a()* u15Items.d() + UnsignedShort.c();
		this.c = new UTF8String(binary.a(startPos, length));
		startPos += length;
		// Skips padding so the following Custom starts on a byte boundary.
		int remainder = length % 8 ;
		if(remainder > 0){
			startPos+= (8 - remainder);
		}

		this.e = new LinkedList<Custom>();
		// Each item's length field is in bytes and is multiplied by 8 to get bits; a zero length
		// stops the loop.
		while(startPos < binary.a()){
			SignedShort type = new SignedShort(binary.a(startPos + 6 , 10));
			endPos = startPos + 6 /*padding*/
				+ 10; /*encoded parameter identifier*/
			int fieldLength = 8 *
				(new UnsignedShort(binary.a(endPos, 16))).d();
			if(type.equals(Custom.i) && fieldLength > 0) {
				Custom tmpItem = new Custom(binary.a(startPos,fieldLength));
				this.e.add(tmpItem);
			    startPos = startPos + fieldLength;
			} else {
				break;
			}
		}
	}
	@Override
	public java.lang.String b(){
		return "$parameter.Name";
	}
}
