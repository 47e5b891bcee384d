/*
 * Holds a vendor-defined Custom parameter that carries one notification flag followed by any
 * number of nested Custom parameters, and converts it between LLRP bits and XML. The binary body
 * is the vendor identifier, the subtype, the flag bit, seven reserved bits and then the nested
 * Customs, and encodeBinarySpecific and decodeBinarySpecific walk that layout in the same order.
 * The antenna configuration decoder builds it from bits once it has matched this class's vendor
 * identifier and subtype.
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
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo custom parameter AntennaEventConfiguration: the antenna attempt
 * notification flag, followed by optional custom parameters.
 */
public class DordavoAntennaEventConfiguration extends Custom
{
  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE =
    new UnsignedInteger(0x0628);
  // Dordavo vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(0x651A);

  private static final Logger LOGGER =
    Logger.getLogger(DordavoAntennaEventConfiguration.class);

  // enableAntennaAttemptNotification flag
  protected Bit enableAntennaAttemptNotification;
  // reserved bits following the flag
  private BitList reserved0 = new BitList(7);

  // custom parameters [*]
  private List<Custom>                      customList = new LinkedList<Custom>();

  /**
   * Creates an empty parameter with vendor identifier and subtype set.
   */
  public DordavoAntennaEventConfiguration()

  {
    super();

    // The constants are set so that an instance made in code carries the identifiers that the
    // antenna configuration decoder checks for.
    this.vendorIdentifier = VENDOR_IDENTIFIER;
    this.parameterSubtype = PARAMETER_SUBTYPE;
  }

  /**
   * Constructor that takes a binary encoded bit list that
   * encodes all required fields
   */
  public DordavoAntennaEventConfiguration(LLRPBitList list)
  {
    super();
    // Receives the whole parameter as cut out by the caller's offset and length, TLV header
    // included.
    this.decodeBinary(list);
  }

  @Override
  public String getName() 
  {
    return "DordavoAntennaEventConfiguration";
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

    if (this.enableAntennaAttemptNotification == null)
    {
      LOGGER.warn(" enableAntennaAttemptNotification not set");
    }
    result.append(enableAntennaAttemptNotification.encodeBinary());
    
    // The flag and the 7 reserved bits together fill one byte, which keeps the nested Customs that
    // follow byte aligned.
    result.append(reserved0.encodeBinary());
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

    // XML output requires the flag and throws MissingParameterException when it is null; the
    // nested Customs are optional.
    if ( enableAntennaAttemptNotification == null)
    {
      LOGGER.warn(" enableAntennaAttemptNotification not set");
      throw new MissingParameterException(" enableAntennaAttemptNotification not set");
    }
    else
      element.addContent(enableAntennaAttemptNotification.encodeXML("EnableAntennaAttemptNotification", ns));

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
    // A wrong vendor identifier or subtype is only logged, and the flag is still read at the same
    // position.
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
    enableAntennaAttemptNotification = 
            new Bit(binaryMessage.subList(offset, Bit.length()));
    offset += Bit.length();
    // The reserved bits are skipped without being read, so their received values are not kept;
    // with 32-bit identifiers, the Customs begin at bit 72.
    offset += reserved0.length();
    
    // parse customList
    customList = new LinkedList<Custom>();
    // Collects nested Custom TLVs, reading the 10-bit type at offset+6 and the 16-bit byte length
    // at offset+16; for example, a length of 16 moves offset on by 128 bits.
    while (offset < binaryMessage.length())
    {
      Custom custom;

      // first check for parameter type
      SignedShort parameterType =
        new SignedShort(binaryMessage.subList(offset + 6, 10));
      parLength =
        (new UnsignedShort(binaryMessage.subList(offset + 16, 16))).intValue() 
          * 8;

      // A zero length would loop forever and an oversized one would read past the end, so either
      // one ends decoding with the remaining bits unparsed.
      if (parLength <= 0 || offset + parLength > binaryMessage.length())
      {
        LOGGER.error("parameter length " + parLength + " at offset " + offset +
                " does not fit the message length " + binaryMessage.length());
        break;
      }

      // The first non-Custom parameter type also stops the loop, and its bits are not kept.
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
