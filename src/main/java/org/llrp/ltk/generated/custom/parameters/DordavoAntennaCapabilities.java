/*
 * Holds a vendor-defined Custom parameter whose body is a run of antenna polarization capability
 * parameters followed by a run of nested Custom parameters, and converts it between the LLRP bit
 * form and XML. Binary encoding writes the vendor identifier, the subtype, each capability and
 * each nested Custom in that order, and decodeBinarySpecific reads them back in the same order, so
 * the two methods must change together. Both lists start empty and are replaced by fresh lists on
 * every decode. encodeXML emits the same children as elements in one namespace but leaves out the
 * identifier fields.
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
 * Dordavo custom parameter AntennaCapabilities: a list of antenna polarization
 * capabilities followed by optional custom parameters.
 */
public class DordavoAntennaCapabilities extends Custom
{
  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE =
    new UnsignedInteger(0x061B);
  // Dordavo vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER =
    new UnsignedInteger(0x651A);

  private static final Logger LOGGER =
    Logger.getLogger(DordavoAntennaCapabilities.class);

  // polarization capabilities [*]
  private List<DordavoAntennaPolarizationCapability> dordavoAntennaPolarizationCapabilityList = new LinkedList<DordavoAntennaPolarizationCapability>();
  
  // custom parameters [*]
  private List<Custom>                              customList = new LinkedList<Custom>();

  /**
   * Creates an empty parameter with vendor identifier and subtype set.
   */
  public DordavoAntennaCapabilities()

  {
    super();

    // The fixed identifiers are set here so that an instance built from scratch encodes under the
    // expected vendor and subtype; decoded instances take them from the bits instead.
    this.vendorIdentifier = VENDOR_IDENTIFIER;
    this.parameterSubtype = PARAMETER_SUBTYPE;
  }

  /**
   * construct new über class from binary decoded parent
   */
  public DordavoAntennaCapabilities(Custom custom)
  {
    super();
    // Re-encodes the generic Custom to bits and decodes them again as this type, so the
    // identifiers and both lists come from that data rather than from the constants.
    this.decodeBinary(custom.encodeBinary());
  }

  @Override
  public LLRPBitList encodeBinarySpecific()
  {
    // Bits are appended in the exact order that decodeBinarySpecific reads them: vendor
    // identifier, subtype, every polarization capability, then every nested Custom.
    LLRPBitList result = new LLRPBitList();
    Iterator<DordavoAntennaPolarizationCapability> dordavoAntennaPolarizationCapabilityIterator;
    Iterator<Custom> customIterator;

    if (this.vendorIdentifier == null)
      LOGGER
        .warn(" vendorIdentifier not set");
    result.append(vendorIdentifier.encodeBinary());

    if (this.parameterSubtype == null)
      LOGGER
        .warn(" parameterSubtype not set");
    result.append(parameterSubtype.encodeBinary());

    // A null list is only logged and adds no bits, the same result as an empty list.
    if (this.dordavoAntennaPolarizationCapabilityList == null)
      LOGGER
      .info(" dordavoAntennaPolarizationCapabilityList not set");
    else
    {
      dordavoAntennaPolarizationCapabilityIterator = dordavoAntennaPolarizationCapabilityList.iterator();
      while (dordavoAntennaPolarizationCapabilityIterator.hasNext())
        result.append( dordavoAntennaPolarizationCapabilityIterator.next().encodeBinary());
    }
    
    if ( customList == null )
      LOGGER.info(" customList not set");
    else
    {
      customIterator = customList.iterator();
      while ( customIterator.hasNext() )
        result.append( customIterator.next().encodeBinary());
    }
    return result;
  }

  @Override
  public Content encodeXML(String name, Namespace version)
  {
    Namespace   ns      = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    // Children are created in the same namespace as this element, and the vendor identifier and
    // subtype are not written to XML.
    Element     element = new Element(name, ns);

    Iterator<DordavoAntennaPolarizationCapability> dordavoAntennaPolarizationCapabilityIterator;
    Iterator<Custom>   customIterator;

    if ( this.dordavoAntennaPolarizationCapabilityList == null)
      LOGGER
      .info("dordavoAntennaPolarizationCapabilityList not set");
    else
    {
      dordavoAntennaPolarizationCapabilityIterator = dordavoAntennaPolarizationCapabilityList.iterator();
      while (dordavoAntennaPolarizationCapabilityIterator.hasNext())
      {
        DordavoAntennaPolarizationCapability dordavoAntennaPolarizationCapability =
          dordavoAntennaPolarizationCapabilityIterator.next();
          
          // The element name is the class name with its package prefix removed, e.g.
          // "DordavoAntennaPolarizationCapability".
          element.addContent(dordavoAntennaPolarizationCapability.encodeXML(
          dordavoAntennaPolarizationCapability.getClass().getName().replaceAll(
            dordavoAntennaPolarizationCapability.getClass().getPackage().getName() + ".", ""), ns));
      }
    }

   
    if ( customList == null )
      LOGGER
            .info("customList not set");
    else
    {
      customIterator = customList.iterator();
      while ( customIterator.hasNext() )
      {
        Custom custom = customIterator.next();
        // Each nested Custom is named after its runtime class without the package, so a subclass
        // instance appears under its own class name.
        element.addContent(custom.encodeXML(custom.getClass()
          .getName().replaceAll(
          custom.getClass().getPackage().getName() + ".", ""), ns));
      }
    }
    return element;
  }

  @Override
  protected void decodeBinarySpecific(LLRPBitList list)
  {
    // offset counts bits into list, which begins directly with the vendor identifier; parLength is
    // the size in bits of the parameter currently being examined.
    int offset    = 0;
    int parLength = 0;
    DordavoAntennaPolarizationCapability dordavoAntennaPolarizationCapability;

    /**
     * Parse fixed fields
     */
    vendorIdentifier =
      new UnsignedInteger(list.subList(offset, UnsignedInteger.length()));
    offset    += UnsignedInteger.length();
    parameterSubtype = new UnsignedInteger(list.subList(offset, UnsignedInteger.length()));
    offset    += UnsignedInteger.length();
    // A wrong vendor identifier or subtype is logged as an error, but decoding continues with this
    // class's layout.
    if (!vendorIdentifier       .equals(VENDOR_IDENTIFIER))
      LOGGER.error("custom vendor identifier -" + 
                    vendorIdentifier + "- does not match -"    + 
                    VENDOR_IDENTIFIER + "-.");
    if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
      LOGGER.error("custom subtype " + 
                    parameterSubtype + " identifier does not match " + 
                    PARAMETER_SUBTYPE + ".");

    /**
     * now parse the body using dedicated classes parse [*]dordavoAntennaPolarizationCapabilityList
     */
    dordavoAntennaPolarizationCapabilityList = new LinkedList<DordavoAntennaPolarizationCapability>();

    // Consumes consecutive polarization capability parameters; each starts with a TLV header of 6
    // reserved bits, a 10-bit type at offset+6 and a 16-bit length at offset+16.
    while (offset < list.length())
    {
      // first check for parameter type
      SignedShort parameterType =
        new SignedShort(list.subList(offset + 6, 10));
      // The length field counts bytes and includes the header, so a value of 12 becomes 96 bits,
      // which is exactly how far offset moves past that parameter.
      parLength =
        (new UnsignedShort(list.subList(offset + 16,
          16))).intValue() * 8;

      // A zero length would never advance offset, and an oversized one would read past the end, so
      // either stops this loop; the Custom loop below then meets the same header and stops too.
      if (parLength <= 0 || offset + parLength > list.length())
      {
        LOGGER.error("parameter length " + parLength + " at offset " + offset +
                " does not fit the message length " + list.length());
        break;
      }

      // The first parameter of any other type ends the capability run and leaves that position for
      // the Custom loop.
      if (parameterType.equals(DordavoAntennaPolarizationCapability.TYPENUM))
      {
        dordavoAntennaPolarizationCapability =
          new DordavoAntennaPolarizationCapability(list.subList(offset, parLength));
        dordavoAntennaPolarizationCapabilityList.add (dordavoAntennaPolarizationCapability);
        offset += parLength;
      }
      else
        break;
    }
 
    
    // parse customList
    customList = new LinkedList<Custom>();
    // The same header walk collects the trailing Custom parameters; the first non-Custom type
    // stops decoding, and the bits from there on are not kept.
    while (offset < list.length())
    {
      Custom custom;

      // first check for parameter type
      SignedShort parameterType =
        new SignedShort(list.subList(offset + 6, 10));
      parLength =
        (new UnsignedShort(list.subList(offset + 16,
          16))).intValue() * 8;

      if (parLength <= 0 || offset + parLength > list.length())
      {
        LOGGER.error("parameter length " + parLength + " at offset " + offset +
                " does not fit the message length " + list.length());
        break;
      }

      if (parameterType.equals(Custom.TYPENUM))
      {
        custom =
          new Custom(list.subList(offset, parLength));
        customList.add(custom);
        offset += parLength;
      }
      else
        break;
    }
  }
  
  @Override
  public String getName() 
  {
    return "DordavoAntennaCapabilities";
  }
}
