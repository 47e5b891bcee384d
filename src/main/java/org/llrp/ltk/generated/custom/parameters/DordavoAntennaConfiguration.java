/*
 * Holds a vendor-defined Custom parameter with at most one antenna event hysteresis parameter, at
 * most one antenna event configuration parameter and any number of nested Custom parameters, and
 * converts it between LLRP bits and XML. Encoding appends the parts that are present in that fixed
 * order, and decodeBinarySpecific relies on the same order: it tries the hysteresis first, then
 * the event configuration, then collects Customs. Both optional children are themselves Custom
 * parameters, so decoding tells them apart by the vendor identifier and subtype inside their
 * bodies rather than by the TLV type.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo custom parameter AntennaConfiguration: optional antenna event
 * hysteresis and antenna event configuration, followed by optional custom
 * parameters.
 */
public class DordavoAntennaConfiguration extends Custom
{
  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE =
    new UnsignedInteger(0x05F4);
  // Dordavo vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(0x651A);

  private static final Logger LOGGER =
    Logger.getLogger(DordavoAntennaConfiguration.class);

  // antenna event hysteresis [0..1]
  private DordavoAntennaEventHysteresis                dordavoAntennaEventHysteresis;
  // antenna event configuration [0..1]
  private DordavoAntennaEventConfiguration             dordavoAntennaEventConfiguration;
  // custom parameters [*]
  private List<Custom>                                customList = new LinkedList<Custom>();

  /**
   * Creates an empty parameter with vendor identifier and subtype set.
   */
  public DordavoAntennaConfiguration()

  {
    super();

    // The constants are set here so that a parameter assembled in code encodes with the expected
    // vendor identifier and subtype.
    this.vendorIdentifier = VENDOR_IDENTIFIER;
    this.parameterSubtype = PARAMETER_SUBTYPE;
  }

  public DordavoAntennaConfiguration(Custom custom)
  {
    super();
    // Decodes the re-encoded bits of a generic Custom, so all fields come from that data; either
    // optional child stays null when its bits are not found.
    this.decodeBinary(custom.encodeBinary());
  }
  @Override
  public String getName() 
  {
    return "DordavoAntennaConfiguration";
  }

  @Override
  public LLRPBitList encodeBinarySpecific()
  {
    // The append order must match decodeBinarySpecific: identifiers, hysteresis, event
    // configuration, then nested Customs; a missing optional child just adds no bits.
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

    if (this.dordavoAntennaEventHysteresis == null)
      LOGGER.info(" dordavoAntennaEventHysteresis not set");
    else
      result.append(dordavoAntennaEventHysteresis.encodeBinary());

    if (this.dordavoAntennaEventConfiguration == null)
      LOGGER.info(" dordavoAntennaEventConfiguration not set");
    else
      result.append(dordavoAntennaEventConfiguration.encodeBinary());
    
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
    // The optional children are named by their simple class name and the nested Customs by their
    // class name without the package; the identifiers are not written.
    Element     element = new Element(name, ns);
    Iterator<Custom> customIterator;

    if (this.dordavoAntennaEventHysteresis == null)
      LOGGER.info("dordavoAntennaEventHysteresis not set");
    else
      element.addContent(dordavoAntennaEventHysteresis.encodeXML(dordavoAntennaEventHysteresis.getClass().getSimpleName(), ns));
    
    if (this.dordavoAntennaEventConfiguration == null)
      LOGGER.info("dordavoAntennaEventConfiguration not set");
    else
      element.addContent(dordavoAntennaEventConfiguration.encodeXML(dordavoAntennaEventConfiguration.getClass().getSimpleName(), ns));
    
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
    // offset is a bit position starting at the vendor identifier; parLength keeps the last TLV
    // length read and is only refreshed in the TLV branch below.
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
    // A mismatch is only logged, and the body is still parsed with this class's layout.
    if (!vendorIdentifier.equals(VENDOR_IDENTIFIER))
      LOGGER.error("custom vendor identifier -" + 
                    vendorIdentifier + "- does not match -"    + 
                    VENDOR_IDENTIFIER + "-.");
    if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
      LOGGER.error("custom subtype " + 
                    parameterSubtype + " identifier does not match " + 
                    PARAMETER_SUBTYPE + ".");

    /**
     * now parse the body using dedicated classes, starting with the optional dordavoAntennaEventHysteresis
     */

    if ( offset < binaryMessage.length())
    {
      // first check for parameter type
      // special case for TV encoded short parameter
      SignedShort parameterType;
      // A set first bit marks the TV form, whose type is the next 7 bits and which carries no
      // length field, so parLength is not updated in that branch.
      if (binaryMessage.get(offset))
      {
        parameterType = new SignedShort(binaryMessage.subList(offset + 1, 7));
      }
      else
      {
        parameterType = new SignedShort(binaryMessage.subList(offset + 6, 10));
        // The length field counts bytes including the header; for example, a value of 28 gives 224
        // bits.
        parLength     = (new UnsignedShort(binaryMessage.subList(offset + 16, UnsignedShort.length()))).intValue() * 8;
      }
      
      // Both optional children travel as Custom TLVs, so the type only says that some Custom
      // follows; the vendor and subtype checks below decide which one it is.
      if ( Custom.TYPENUM.equals(parameterType) )
      {
        // The nested vendor identifier sits after the 6 reserved bits, 10 type bits and 16 length
        // bits, that is 32 bits into the parameter, and its subtype follows
        // UnsignedInteger.length() bits later.
        UnsignedInteger testVendorId      = 
          new UnsignedInteger(binaryMessage.subList(offset + 6 + 10 + UnsignedShort.length(), UnsignedInteger.length() ));
        UnsignedInteger testParameterSubtype = 
          new UnsignedInteger(binaryMessage.subList(offset + 6 + 10 + UnsignedShort.length() + UnsignedInteger.length(), UnsignedInteger.length() ) );
        
        // If the identifiers belong to another Custom or the length does not fit, offset stays
        // unchanged, so the same bits are offered to the event configuration check and then to the
        // Custom loop.
        if (testVendorId.equals(DordavoAntennaEventHysteresis.VENDOR_IDENTIFIER) &&
            testParameterSubtype.equals(DordavoAntennaEventHysteresis.PARAMETER_SUBTYPE) &&
            parLength > 0 && offset + parLength <= binaryMessage.length())
        {    
          dordavoAntennaEventHysteresis = 
            new DordavoAntennaEventHysteresis(binaryMessage.subList(offset, parLength));
          offset += parLength;
        }
      }
    }
    
    // The same probe runs for the event configuration even when no hysteresis was found, so a
    // message that carries only the event configuration still decodes it.
    if ( offset < binaryMessage.length())
    {
      // first check for parameter type, special case for TV encoded short parameter
      SignedShort parameterType;
      if (binaryMessage.get(offset))
      {
        parameterType = new SignedShort(binaryMessage.subList(offset + 1, 7));
      }
      else
      {
        parameterType =
          new SignedShort(binaryMessage.subList(offset + 6, 10));
        parLength =
          (new UnsignedShort(binaryMessage.subList(offset + 16, UnsignedShort.length()))).intValue() * 8;
      }
    
      if (Custom.TYPENUM.equals(parameterType))
      {
        UnsignedInteger testVendorId      = 
            new UnsignedInteger(binaryMessage.subList(
                          offset + 6 + 10 + UnsignedShort.length(), 
                          UnsignedInteger.length()));
        UnsignedInteger testParameterSubtype = 
            new UnsignedInteger(binaryMessage.subList( 
                          offset + 6 + 10 + UnsignedShort.length() + UnsignedInteger.length(), 
                          UnsignedInteger.length()));
        // Order matters here: an event configuration placed before the hysteresis would be taken
        // by this check, and the hysteresis after it would land in customList as a generic Custom.
        if (testVendorId.equals(DordavoAntennaEventConfiguration.VENDOR_IDENTIFIER) &&
            testParameterSubtype.equals(DordavoAntennaEventConfiguration.PARAMETER_SUBTYPE) &&
            parLength > 0 && offset + parLength <= binaryMessage.length())
        {
          dordavoAntennaEventConfiguration =
            new DordavoAntennaEventConfiguration(binaryMessage.subList(offset, parLength));
          offset += parLength;
        }
      }
    }

    
    // parse customList
    customList = new LinkedList<Custom>();
    // Remaining Custom TLVs are collected generically; a zero or oversized length, or any
    // non-Custom type, stops the loop and leaves the rest undecoded.
    while (offset < binaryMessage.length())
    {
      Custom custom;

      // first check for parameter type
      SignedShort parameterType =
        new SignedShort(binaryMessage.subList(offset + 6, 10));
      parLength =
        (new UnsignedShort(binaryMessage.subList(offset + 16, 16))).intValue() 
          * 8;

      if (parLength <= 0 || offset + parLength > binaryMessage.length())
      {
        LOGGER.error("parameter length " + parLength + " at offset " + offset +
                " does not fit the message length " + binaryMessage.length());
        break;
      }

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
