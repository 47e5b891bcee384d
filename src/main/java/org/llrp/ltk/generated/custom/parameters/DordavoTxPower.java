/*
 * Converts a second vendor custom parameter between binary bits, XML and fields; it also holds a
 * single 16-bit power value, but it has its own subtype. Encoding writes the vendor identifier,
 * the subtype, txPower and the nested Custom parameters in that order, and decodeBinarySpecific
 * reads the same order back. A generic Custom is turned into this type by the constructor that
 * re-encodes it and decodes the resulting bits. encodeXML writes only txPower and the nested
 * parameters.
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
 * Dordavo custom parameter carrying a single 16-bit transmit power, with its own subtype PARAMETER_SUBTYPE and
 * vendor identifier VENDOR_IDENTIFIER.
 */
public class DordavoTxPower extends Custom{
  /**
   * The subtype is what tells this type apart from DordavoTransmitPower, which has the same vendor
   * identifier; decoding only logs a mismatch.
   */
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(73);
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
  
  /**
   * Used to construct logging statements.
   */
  private static final Logger LOGGER = Logger.getLogger(DordavoTxPower.class);
  
  protected UnsignedShort txPower;
  /**
   * Nested Custom parameters that follow txPower; each decode replaces this list with a new one.
   */
  private List<Custom> customList = new LinkedList<Custom>();

  public DordavoTxPower() {
    vendorIdentifier = VENDOR_IDENTIFIER;
    parameterSubtype = PARAMETER_SUBTYPE;
  }
  
  /**
   * Passes the given parameter through its binary encoding so decodeBinarySpecific can pick out
   * txPower and the nested parameters; the argument itself is not stored.
   */
  public DordavoTxPower(Custom customParam){
    decodeBinary(customParam.encodeBinary());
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

    if (this.txPower == null) {
      LOGGER.warn(" txPower not set");
    }
    // The fixed part is 32 + 32 + 16 = 80 bits before any nested parameters are appended.
    result.append(this.txPower.encodeBinary());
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

    if (this.txPower == null) {
      LOGGER.warn(" txPower not set");
      // A missing txPower ends XML encoding with MissingParameterException before any child
      // element is added.
      throw new MissingParameterException(" txPower not set");
    }
    element.addContent(this.txPower.encodeXML("TxPower",customNs));
    if (this.customList == null) {
      LOGGER.info("customList not set");
    }
    else {
      for (Custom aCustomParameter : this.customList) {
        // Nested elements are named by the class name with its package prefix stripped, for
        // example Custom.
        element.addContent(aCustomParameter.encodeXML(aCustomParameter.getClass().getName().replaceAll(aCustomParameter.getClass().getPackage().getName() + ".",""), customNs));
      }
    }

    return element;
  }

  @Override
  protected void decodeBinarySpecific(LLRPBitList bits) {
    int offset = 0;
    int length;
    
    // Offsets move by 32, 32 and 16 bits, matching the encode order, so txPower ends at bit 80.
    this.vendorIdentifier = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();

        this.parameterSubtype = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();

        if(!vendorIdentifier.equals(DordavoTxPower.VENDOR_IDENTIFIER)){
            LOGGER.error("custom vendor identifier -"+ vendorIdentifier +"- does not match -"
                    + DordavoTxPower.VENDOR_IDENTIFIER + "-.");
        }
        if (!parameterSubtype.equals(DordavoTxPower.PARAMETER_SUBTYPE)) {
            LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match "
                    + DordavoTxPower.PARAMETER_SUBTYPE + ".");
        }

    this.txPower = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
    offset += UnsignedShort.length();

    
    this.customList = new LinkedList<Custom>();

    // This is the same nested-TLV scan as in the other types here: the type comes from 10 bits at
    // offset+6 and the byte length from 16 bits at offset+16, times 8. A zero length or a
    // non-Custom type stops the scan, so offset cannot stall.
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

@Override
public String getName() {
	return "DordavoTxPower";
}

}
