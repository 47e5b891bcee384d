/*
 * Converts a capabilities custom parameter between bits, XML and fields. It holds a 32-bit
 * maxNumSectors, four one-bit support flags, four reserved bits, an optional nested
 * ImpinjxArrayDirectionCapabilities and then generic nested Custom parameters.
 * encodeBinarySpecific writes these in that order, and decodeBinarySpecific reads them back the
 * same way. The decoder recognises the direction capabilities only when the first nested parameter
 * carries that class's vendor identifier and subtype, and it keeps everything after that as plain
 * Custom objects. encodeXML requires every scalar field and writes the optional and nested
 * parameters when they are present.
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
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo capabilities parameter: a 32-bit sector count, four flag bits, four reserved bits, an
 * optional ImpinjxArrayDirectionCapabilities, then nested custom parameters.
 */
public class ImpinjxArrayCapabilities extends Custom{
  /**
   * The decoder checks these constants against the decoded header, but a mismatch is only logged.
   */
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1521);
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
  
  /**
   * Used to construct logging statements.
   */
  private static final Logger LOGGER = Logger.getLogger(ImpinjxArrayCapabilities.class);
  
  /**
   * Sector count, 32 bits, which encodeXML requires.
   */
  protected UnsignedInteger maxNumSectors;
/**
 * The four one-bit flags are written and read in the order LI, TI, TSI, DI, and encodeXML throws
 * if any of them is null.
 */
protected Bit supportsLISpecs;  
protected Bit supportsTISpecs;
protected Bit supportsTSISpecs;  
protected Bit supportsDISpecs;
  /**
   * The four reserved bits after the flags bring the fixed area to 32+32+32+4+4 = 104 bits, a
   * whole 13 bytes. Decoding skips them by length without reading them.
   */
  private BitList reserved0 = new BitList(4);  

  /**
   * Optional nested parameter that stays null unless decodeBinarySpecific finds a matching header;
   * both encoders skip it when it is null.
   */
  private ImpinjxArrayDirectionCapabilities impinjxArrayDirectionCapabilities;
  /**
   * Generic nested parameters that follow the optional one; each decode replaces this list.
   */
  private List<Custom> customList = new LinkedList<Custom>();

  public ImpinjxArrayCapabilities() {
    vendorIdentifier = VENDOR_IDENTIFIER;
    parameterSubtype = PARAMETER_SUBTYPE;
  }
  
  /**
   * Passes the given Custom through its binary encoding so the typed fields and nested parameters
   * can be decoded from it; the argument is not stored.
   */
  public ImpinjxArrayCapabilities(Custom customParam){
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

    if (this.maxNumSectors == null) {
      LOGGER.warn(" maxNumSectors not set");
    }
    result.append(this.maxNumSectors.encodeBinary());
    if (this.supportsLISpecs == null) {
      LOGGER.warn(" supportsLISpecs not set");
    }
    result.append(this.supportsLISpecs.encodeBinary());
    if (this.supportsTISpecs == null) {
      LOGGER.warn(" supportsTISpecs not set");
    }
    result.append(this.supportsTISpecs.encodeBinary());
    if (this.supportsTSISpecs == null) {
      LOGGER.warn(" supportsTSISpecs not set");
    }
    result.append(this.supportsTSISpecs.encodeBinary());
    if (this.supportsDISpecs == null) {
      LOGGER.warn(" supportsDISpecs not set");
    }
    result.append(this.supportsDISpecs.encodeBinary());
    result.append(this.reserved0.encodeBinary());
    // When set, the direction capabilities go before the generic nested parameters, which is the
    // only position where decodeBinarySpecific looks for them.
    if (this.impinjxArrayDirectionCapabilities != null) {
      LOGGER.info(" impinjxArrayDirectionCapabilities not set");
      LLRPBitList arrayDirectionCapabilitiesBits = this.impinjxArrayDirectionCapabilities.encodeBinary();
      result.append(arrayDirectionCapabilitiesBits);
    }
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

    if (this.maxNumSectors == null) {
      LOGGER.warn(" maxNumSectors not set");
      throw new MissingParameterException(" maxNumSectors not set");
    }
    element.addContent(this.maxNumSectors.encodeXML("MaxNumSectors",customNs));
    if (this.supportsLISpecs == null) {
      LOGGER.warn(" supportsLISpecs not set");
      throw new MissingParameterException(" supportsLISpecs not set");
    }
    element.addContent(this.supportsLISpecs.encodeXML("SupportsLISpecs",customNs));
    if (this.supportsTISpecs == null) {
      LOGGER.warn(" supportsTISpecs not set");
      throw new MissingParameterException(" supportsTISpecs not set");
    }
    element.addContent(this.supportsTISpecs.encodeXML("SupportsTISpecs",customNs));
    if (this.supportsTSISpecs == null) {
      LOGGER.warn(" supportsTSISpecs not set");
      throw new MissingParameterException(" supportsTSISpecs not set");
    }
    element.addContent(this.supportsTSISpecs.encodeXML("SupportsTSISpecs",customNs));
    if (this.supportsDISpecs == null) {
      LOGGER.warn(" supportsDISpecs not set");
      throw new MissingParameterException(" supportsDISpecs not set");
    }
    element.addContent(this.supportsDISpecs.encodeXML("SupportsDISpecs",customNs));
    if (this.impinjxArrayDirectionCapabilities == null) {
      LOGGER.info("impinjxArrayDirectionCapabilities not set");
    }
    else {
        // The optional parameter's element name is its simple class name,
        // ImpinjxArrayDirectionCapabilities.
        element.addContent(this.impinjxArrayDirectionCapabilities.encodeXML(this.impinjxArrayDirectionCapabilities.getClass().getSimpleName(),customNs));
        
    }
    if (this.customList == null) {
      LOGGER.info("customList not set");
    }
    else {
      for (Custom aCustomParameter : this.customList) {
        // Generic nested elements are named by class name with the package prefix removed.
        element.addContent(aCustomParameter.encodeXML(aCustomParameter.getClass().getName().replaceAll(aCustomParameter.getClass().getPackage().getName() + ".",""), customNs));
      }
    }

    return element;
  }

  @Override
  protected void decodeBinarySpecific(LLRPBitList bits) {
    int offset = 0;
    SignedShort customType;
    int length;
    
    this.vendorIdentifier = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();

        this.parameterSubtype = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();

        if(!vendorIdentifier.equals(ImpinjxArrayCapabilities.VENDOR_IDENTIFIER)){
            LOGGER.error("custom vendor identifier -"+ vendorIdentifier +"- does not match -"
                    + ImpinjxArrayCapabilities.VENDOR_IDENTIFIER + "-.");
        }
        if (!parameterSubtype.equals(ImpinjxArrayCapabilities.PARAMETER_SUBTYPE)) {
            LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match "
                    + ImpinjxArrayCapabilities.PARAMETER_SUBTYPE + ".");
        }

    // Offset is 64 here after the vendor identifier and the subtype; maxNumSectors takes it to 96.
    this.maxNumSectors = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
    offset += UnsignedInteger.length();
    
    this.supportsLISpecs = new Bit(bits.subList(offset, Bit.length()));
    offset += Bit.length();
    this.supportsTISpecs = new Bit(bits.subList(offset, Bit.length()));
    offset += Bit.length();
    this.supportsTSISpecs = new Bit(bits.subList(offset, Bit.length()));
    offset += Bit.length();
    this.supportsDISpecs = new Bit(bits.subList(offset, Bit.length()));
    offset += Bit.length();
    
    // After the four flags offset is 100, and skipping the reserved bits puts it at 104, where any
    // nested parameter starts.
    offset += this.reserved0.length();

    // Only the first nested parameter is examined for the direction capabilities. Its first bit
    // selects a TV header when set, with a 7-bit type, or a TLV header when clear, with a 10-bit
    // type and a byte length.
    if (offset < bits.length()) {
      if (bits.get(offset)) {
        // Parameter is of type TV
        customType = new SignedShort(bits.subList(offset+1, 7));
        length = 0;
      }
      else {
        // Parameter is of type TLV
        customType = new SignedShort(bits.subList(offset+6, 10));
        UnsignedShort customLength = new UnsignedShort(bits.subList(offset+6+10, UnsignedShort.length()));
        length = (customLength.intValue()*8);
      }

      // In a Custom TLV the vendor identifier sits 32 bits into the header, after the reserved
      // bits, the type and the length, and the subtype sits at offset+64. Both must match
      // ImpinjxArrayDirectionCapabilities for the parameter to be decoded as that class.
      if (Custom.TYPENUM.equals(customType)) {
        int tempOffset = offset+6+10;
        UnsignedInteger tempVenID = new UnsignedInteger(bits.subList(tempOffset+UnsignedShort.length(), UnsignedInteger.length()));
        tempOffset = tempOffset+UnsignedShort.length()+UnsignedInteger.length();
        UnsignedInteger tempSubID = new UnsignedInteger(bits.subList(tempOffset, UnsignedInteger.length()));
        if(tempVenID.equals(ImpinjxArrayDirectionCapabilities.VENDOR_IDENTIFIER)&&(tempSubID.equals(ImpinjxArrayDirectionCapabilities.PARAMETER_SUBTYPE))) {
                // The slice starts at the parameter's header and spans its full byte length, so
                // offset moves past the whole parameter. Otherwise offset stays put and the
                // parameter falls through to customList.
                this.impinjxArrayDirectionCapabilities = new ImpinjxArrayDirectionCapabilities(bits.subList(offset, length));
                offset += length;
                }
      }
    }
    
    // The list is rebuilt on each decode, so earlier nested parameters are discarded.
    this.customList = new LinkedList<Custom>();

    // Remaining parameters are read as TLV headers, with the type at offset+6 and the byte length
    // at offset+16 times 8. A zero length or a non-Custom type stops the loop and ignores the
    // rest.
    while (offset < bits.length()) {
      // read type and length of the next TLV parameter
      customType = new SignedShort(bits.subList(offset+6, 10));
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
	return "ImpinjxArrayCapabilities";
}

}
