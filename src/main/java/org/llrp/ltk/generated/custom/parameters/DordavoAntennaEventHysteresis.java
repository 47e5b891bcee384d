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

  private static final Logger e =
    Logger.getLogger(DordavoAntennaEventHysteresis.class);

  // antennaEventConnected
  protected UnsignedLong c;
  // antennaEventDisconnected
  protected UnsignedLong d;

  // custom parameters [*]
  private List<Custom>                      f = new LinkedList<Custom>();

  /**
   * Creates an empty parameter with vendor identifier and subtype set.
   */
  public DordavoAntennaEventHysteresis()

  {
    // Leaves the inherited state as the base constructor sets it; vendor identifier and subtype
    // are filled in right after.
    super();

    this.vendorIdentifier = VENDOR_IDENTIFIER;
    this.parameterSubtype = PARAMETER_SUBTYPE;
  }

  /**
   * Constructor that takes a binary encoded bit list that
   * encodes all required fields
   */
  public DordavoAntennaEventHysteresis(LLRPBitList B)
  {
    super();
    // Decodes the given bits, which start at the vendor identifier.
    this.decodeBinary(B);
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
      e
        .warn(" vendorIdentifier not set");
    result.append(vendorIdentifier.encodeBinary());

    if (this.parameterSubtype == null)
      e
        .warn(" parameterSubtype not set");
    result.append(parameterSubtype.encodeBinary());

    // Only a warning; a null value makes the next line throw a NullPointerException.
    if (this.c == null)
    {
      e.warn(" antennaEventConnected not set");
    }
    // Connected is written before disconnected; the decoder reads them back in this fixed order.
    result.append(c.encodeBinary());
    
    if (this.d == null)
    {
      e.warn(" antennaEventDisconnected not set");
    }
    result.append(d.encodeBinary());
    
    if (this.f == null)
      e.info(" customList not set");
    else
    {  
      customIterator = 
        f.iterator();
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

    // XML output requires both values and throws on the first one that is missing.
    if ( c == null)
    {
      e.warn(" antennaEventConnected not set");
      throw new MissingParameterException(" antennaEventConnected not set");
    }
    else
      element.addContent(c.encodeXML("AntennaEventConnected", ns));
    if ( d == null)
    {
      e.warn(" antennaEventDisconnected not set");
      throw new MissingParameterException(" antennaEventDisconnected not set");
    }
    else
      element.addContent(d.encodeXML("AntennaEventDisconnected", ns));

    if ( f == null )
      e
            .info("customList not set");
    else
    {  
      customIterator = 
        f.iterator();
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
    int offset    = 0;
    int parLength = 0;
    
    /**
     * Parse fixed fields
     */
    vendorIdentifier =
      new UnsignedInteger(binaryMessage.subList(offset, UnsignedInteger.length()));
    // Offsets are in bits: the two 32-bit header fields take bits 0..63, and the values follow.
    offset    += UnsignedInteger.length();
    parameterSubtype     = new UnsignedInteger(binaryMessage.subList(offset, UnsignedInteger.length()));
    offset    += UnsignedInteger.length();
    if (!vendorIdentifier.equals(VENDOR_IDENTIFIER))
      e.error("custom vendor identifier -" + 
                    vendorIdentifier + "- does not match -"    + 
                    VENDOR_IDENTIFIER + "-.");
    if (!parameterSubtype.equals(PARAMETER_SUBTYPE))
      e.error("custom subtype " + 
                    parameterSubtype + " identifier does not match " + 
                    PARAMETER_SUBTYPE + ".");

    /**
     * now parse the body using dedicated classes 
     */
    this.c = 
            new UnsignedLong(binaryMessage.subList(offset, UnsignedLong.length()));
    offset += UnsignedLong.length();
    
    this.d = 
            new UnsignedLong(binaryMessage.subList(offset, UnsignedLong.length()));
    offset += UnsignedLong.length();
    
    // parse customList
    f = new LinkedList<Custom>();
    // Whatever is left after the two fixed values is read as Custom parameters.
    while (offset < binaryMessage.length())
    {
      Custom custom;

      // first check for parameter type
      SignedShort parameterType =
        new SignedShort(binaryMessage.subList(offset + 6, 10));
      parLength =
        (new UnsignedShort(binaryMessage.subList(offset + 16, 16))).intValue() 
          * 8;

      // Stops on a zero or overrunning length, which would otherwise loop forever or read past the
      // end.
      if (parLength <= 0 || offset + parLength > binaryMessage.length())
      {
        e.error("parameter length " + parLength + " at offset " + offset +
                " does not fit the message length " + binaryMessage.length());
        break;
      }

      if (parameterType.equals(Custom.TYPENUM))
      {
        custom =
          new Custom(binaryMessage.subList(offset, parLength));
        f.add(custom);
        offset += parLength;
      }
      else
        break;
    }
  }
}
