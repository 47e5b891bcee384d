/*
 * Holds a vendor-defined Custom parameter carrying two UnsignedLong values, one for connected and
 * one for disconnected antenna events, followed by any number of nested Custom parameters, and
 * converts it between LLRP bits and XML. The binary body is the vendor identifier, the subtype,
 * the connected value, the disconnected value and then the nested Customs; encodeBinarySpecific
 * writes and decodeBinarySpecific reads that exact order. The antenna configuration decoder builds
 * it from bits once it has matched this class's vendor identifier and subtype.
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
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedLong;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo custom parameter AntennaEventHysteresis: the connected and
 * disconnected event values, followed by optional custom parameters.
 */
public class DordavoAntennaEventHysteresis extends Custom
{
  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE =
    new UnsignedInteger(0x05F6);
  // Dordavo vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(0x651A);

  private static final Logger LOGGER =
    Logger.getLogger(DordavoAntennaEventHysteresis.class);

  // antennaEventConnected
  protected UnsignedLong antennaEventConnected;
  // antennaEventDisconnected
  protected UnsignedLong antennaEventDisconnected;

  // custom parameters [*]
  private List<Custom>                      customList = new LinkedList<Custom>();

  /**
   * Creates an empty parameter with vendor identifier and subtype set.
   */
  public DordavoAntennaEventHysteresis()

  {
    super();

    // The constants are set so that an instance made in code carries the identifiers that the
    // antenna configuration decoder looks for.
    this.vendorIdentifier = VENDOR_IDENTIFIER;
    this.parameterSubtype = PARAMETER_SUBTYPE;
  }

  /**
   * Constructor that takes a binary encoded bit list that
   * encodes all required fields
   */
  public DordavoAntennaEventHysteresis(LLRPBitList list)
  {
    super();
    // Receives the whole parameter as cut out by the caller's offset and length, TLV header
    // included.
    this.decodeBinary(list);
  }

  @Override
  public String getName() 
  {
    return "DordavoAntennaEventHysteresis";
  }

  @Override
  public LLRPBitList encodeBinarySpecific()
  {
    LLRPBitList result = new LLRPBitList();
    Iterator<Custom> customIterator;

    if (this.vendorIdentifier == null)
      LOGGER
        .warn(" vendorIdentifier not set");
    result.append(vendorIdentifier.encodeBinary());

    if (this.parameterSubtype == null)
      LOGGER
        .warn(" parameterSubtype not set");
    result.append(parameterSubtype.encodeBinary());

    if (this.antennaEventConnected == null)
    {
      LOGGER.warn(" antennaEventConnected not set");
    }
    // The connected value precedes the disconnected value on the wire, and decodeBinarySpecific
    // reads them in this order, so swapping these appends would swap the two values on decode.
    result.append(antennaEventConnected.encodeBinary());
    
    if (this.antennaEventDisconnected == null)
    {
      LOGGER.warn(" antennaEventDisconnected not set");
    }
    result.append(antennaEventDisconnected.encodeBinary());
    
    if (this.customList == null)
      LOGGER.info(" customList not set");
    else
    {  
      customIterator = 
        customList.iterator();
      while (customIterator.hasNext())
        result.append(customIterator.next().encodeBinary());
    }

    return result;
  }

  @Override
  public Content encodeXML(String name, Namespace version)
  {
    Namespace  ns   = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    Element     element = new Element(name, ns);
    Iterator<Custom> customIterator;

    // XML output requires both values and throws MissingParameterException on the first one that
    // is null; the nested Customs are optional.
    if ( antennaEventConnected == null)
    {
      LOGGER.warn(" antennaEventConnected not set");
      throw new MissingParameterException(" antennaEventConnected not set");
    }
    else
      element.addContent(antennaEventConnected.encodeXML("AntennaEventConnected", ns));
    if ( antennaEventDisconnected == null)
    {
      LOGGER.warn(" antennaEventDisconnected not set");
      throw new MissingParameterException(" antennaEventDisconnected not set");
    }
    else
      element.addContent(antennaEventDisconnected.encodeXML("AntennaEventDisconnected", ns));

    if ( customList == null )
      LOGGER
            .info("customList not set");
    else
    {  
      customIterator = 
        customList.iterator();
      while ( customIterator.hasNext() )
      {
        Custom custom = customIterator.next();
          element.addContent(custom.encodeXML(custom.getClass()
              .getName().replaceAll(
              custom.getClass().getPackage().getName() + ".", ""), ns));
      }
    }

    return element;
  }

  @Override
  protected void decodeBinarySpecific(LLRPBitList binaryMessage)
  {
    // offset is a bit position that starts at the vendor identifier; parLength holds the byte
    // length, converted to bits, of the nested parameter being examined.
    int offset    = 0;
    int parLength = 0;
    
    /**
     * Parse fixed fields
     */
    vendorIdentifier =
      new UnsignedInteger(binaryMessage.subList(offset, UnsignedInteger.length()));
    offset    += UnsignedInteger.length();
    parameterSubtype     = new UnsignedInteger(binaryMessage.subList(offset, UnsignedInteger.length()));
    offset    += UnsignedInteger.length();
    // A wrong vendor identifier or subtype is only logged, and both values are still read at their
    // usual positions.
    if (!vendorIdentifier.equals(VENDOR_IDENTIFIER))
      LOGGER.error("custom vendor identifier -" + 
                    vendorIdentifier + "- does not match -"    + 
                    VENDOR_IDENTIFIER + "-.");
    if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
      LOGGER.error("custom subtype " + 
                    parameterSubtype + " identifier does not match " + 
                    PARAMETER_SUBTYPE + ".");

    /**
     * now parse the body using dedicated classes 
     */
    this.antennaEventConnected = 
            new UnsignedLong(binaryMessage.subList(offset, UnsignedLong.length()));
    offset += UnsignedLong.length();
    
    this.antennaEventDisconnected = 
            new UnsignedLong(binaryMessage.subList(offset, UnsignedLong.length()));
    // Each value takes UnsignedLong.length() bits with no padding, so with 64-bit values and
    // 32-bit identifiers the Customs begin at bit 192.
    offset += UnsignedLong.length();
    
    // parse customList
    customList = new LinkedList<Custom>();
    // Collects nested Custom TLVs, reading the 10-bit type at offset+6 and the 16-bit byte length
    // at offset+16; for example, a length of 20 moves offset on by 160 bits.
    while (offset < binaryMessage.length())
    {
      Custom custom;

      // first check for parameter type
      SignedShort parameterType =
        new SignedShort(binaryMessage.subList(offset + 6, 10));
      parLength =
        (new UnsignedShort(binaryMessage.subList(offset + 16, 16))).intValue() 
          * 8;

      // A zero length would never advance offset and an oversized one would read past the end, so
      // either one ends decoding with the remaining bits unparsed.
      if (parLength <= 0 || offset + parLength > binaryMessage.length())
      {
        LOGGER.error("parameter length " + parLength + " at offset " + offset +
                " does not fit the message length " + binaryMessage.length());
        break;
      }

      // The first non-Custom parameter type also ends the loop, and the bits from there on are not
      // kept.
      if (parameterType.equals(Custom.TYPENUM))
      {
        custom =
          new Custom(binaryMessage.subList(offset, parLength));
        customList.add(custom);
        offset += parLength;
      }
      else
        break;
    }
  }
}
