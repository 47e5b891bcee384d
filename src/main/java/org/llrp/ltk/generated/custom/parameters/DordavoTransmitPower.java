/*
 * Converts one vendor custom parameter that holds a 16-bit transmit power between its binary form,
 * its XML form and Java fields. encodeBinarySpecific writes the vendor identifier, the subtype,
 * transmitPower and any nested Custom parameters in that order. decodeBinarySpecific reads them
 * back in the same order, so the two methods must change together. encodeXML writes only
 * transmitPower and the nested parameters, under a fixed custom namespace. The no-argument
 * constructor sets the identifier fields from the constants, and the bit-list constructor sets
 * them from the decoded bits.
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
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo custom parameter carrying a single 16-bit transmit power; PARAMETER_SUBTYPE is its subtype and VENDOR_IDENTIFIER the
 * vendor identifier checked when decoding.
 */
public class DordavoTransmitPower extends Custom{
  /**
   * The no-argument constructor writes these constants, and decoding compares against them, but a
   * mismatch is only logged and never rejected.
   */
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1561);
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
  
  /**
   * Used to construct logging statements.
   */
  private static final Logger LOGGER = Logger.getLogger(DordavoTransmitPower.class);
  
  /**
   * Unsigned 16-bit power value that getTransmitPower and setTransmitPower read and write
   * directly.
   */
  protected UnsignedShort transmitPower;
  /**
   * Nested Custom parameters encoded after transmitPower; decodeBinarySpecific replaces this list
   * with a new one on every decode.
   */
  private List<Custom> customList = new LinkedList<Custom>();

  public DordavoTransmitPower() {
    vendorIdentifier = VENDOR_IDENTIFIER;
    parameterSubtype = PARAMETER_SUBTYPE;
  }
  
  public DordavoTransmitPower(LLRPBitList bitList) {
    // Decoding goes through decodeBinary, which in turn reaches decodeBinarySpecific(LLRPBitList) to fill the fields from the
    // bits.
    decodeBinary(bitList);
  }

  @Override
  public LLRPBitList encodeBinarySpecific() {
    LLRPBitList result = new LLRPBitList();
    
    if (this.vendorIdentifier == null) {
        LOGGER.warn(" vendorIdentifier not set");
      }
      result.append(this.vendorIdentifier.encodeBinary());

      if (this.parameterSubtype == null) {
        LOGGER.warn(" parameterSubtype not set");
      }
      result.append(this.parameterSubtype.encodeBinary());

    if (this.transmitPower == null) {
      LOGGER.warn(" transmitPower not set");
    }
    // The fixed part written here is a 32-bit vendor identifier, a 32-bit subtype and a 16-bit
    // power, 80 bits in all, followed by each nested parameter's full encoding.
    result.append(this.transmitPower.encodeBinary());
    if (this.customList == null) {
      LOGGER.info(" customList not set");
    }
    else {
      for (Custom aCustomParameter : this.customList) {
        LLRPBitList customBits = aCustomParameter.encodeBinary();
        result.append(customBits);
      }
    }
    return result;
  }

  @Override
  public Content encodeXML(String name, Namespace ns) {
    Namespace customNs = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    Element element = new Element(name, customNs);

    if (this.transmitPower == null) {
      LOGGER.warn(" transmitPower not set");
      // XML encoding stops with MissingParameterException when the power is unset, so no partly
      // filled element is returned.
      throw new MissingParameterException(" transmitPower not set");
    }
    element.addContent(this.transmitPower.encodeXML("TransmitPower",customNs));
    if (this.customList == null) {
      LOGGER.info("customList not set");
    }
    else {
      for (Custom aCustomParameter : this.customList) {
        // Each nested element is named after its class with the package prefix removed, so
        // org.llrp.ltk.generated.parameters.Custom becomes Custom.
        element.addContent(aCustomParameter.encodeXML(aCustomParameter.getClass().getName().replaceAll(aCustomParameter.getClass().getPackage().getName() + ".",""), customNs));
      }
    }

    return element;
  }

  @Override
  protected void decodeBinarySpecific(LLRPBitList bits) {
    // The bits handed in start at the vendor identifier; offset advances by 32, then 32, then 16,
    // so nested parameters begin at bit 80.
    int offset = 0;
    int length;
    
    this.vendorIdentifier = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();

        this.parameterSubtype = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();

        // Both identifier checks only log, and decoding carries on with whatever values were read.
        if(!vendorIdentifier.equals(DordavoTransmitPower.VENDOR_IDENTIFIER)){
            LOGGER.error("custom vendor identifier -"+ vendorIdentifier +"- does not match -"
                    + DordavoTransmitPower.VENDOR_IDENTIFIER + "-.");
        }
        if (!parameterSubtype.equals(DordavoTransmitPower.PARAMETER_SUBTYPE)) {
            LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match "
                    + DordavoTransmitPower.PARAMETER_SUBTYPE + ".");
        }

    this.transmitPower = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
    offset += UnsignedShort.length();

    
    this.customList = new LinkedList<Custom>();

    // Each nested TLV header has 6 reserved bits, a 10-bit type at offset+6 and a 16-bit byte
    // length at offset+16, and the length is turned into bits, so a length of 14 gives 112 bits. A
    // non-Custom type, or a zero length that would keep offset from moving, ends the loop and
    // drops the remaining bits.
    while (offset < bits.length()) {
      // read type and length of the next TLV parameter
      SignedShort customType = new SignedShort(bits.subList(offset+6, 10));
      UnsignedShort customLength = new UnsignedShort(bits.subList(offset+16, 16));
      length = (customLength.intValue()*8);
      if (customType.equals(Custom.TYPENUM) && length > 0) {
        Custom sp = new Custom(bits.subList(offset, length));
        this.customList.add(sp);
        offset += length;
      }
      else {
        LOGGER.warn(" unexpected parameter in customList, remaining data ignored");
        break;
      }
    }
  }

  public void setTransmitPower(UnsignedShort transmitPower) {
    this.transmitPower = transmitPower;
  }

  public UnsignedShort getTransmitPower() {
    return this.transmitPower;
  }

@Override
public String getName() {
	return "DordavoTransmitPower";
}

}
