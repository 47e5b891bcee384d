package org.weldalia.ltk.generated.custom.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.Bit;
import org.weldalia.ltk.types.BitList;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedShort;

/**
 * Dordavo custom parameter AntennaEventConfiguration: the antenna attempt
 * notification flag, followed by optional custom parameters.
 */
public class DordavoAntennaEventConfiguration extends Custom
{
  // parameter subtype
  public static final UnsignedInteger a =
    new UnsignedInteger(0x0628);
  // Dordavo vendor identifier
  public static final UnsignedInteger b = new UnsignedInteger(0x651A);

  private static final Logger d =
    Logger.getLogger(DordavoAntennaEventConfiguration.class);

  // enableAntennaAttemptNotification flag
  protected Bit c;
  // reserved bits following the flag
  private BitList e = new BitList(7);

  // custom parameters [*]
  private List<Custom>                      f = new LinkedList<Custom>();

  /**
   * Creates an empty parameter with vendor identifier and subtype set.
   */
  public DordavoAntennaEventConfiguration()

  {
    // Leaves the inherited state as the base constructor sets it; vendor identifier and subtype
    // are filled in right after.
    super();

    this.j = b;
    this.k = a;
  }

  /**
   * Constructor that takes a binary encoded bit list that
   * encodes all required fields
   */
  public DordavoAntennaEventConfiguration(LLRPBitList B)
  {
    super();
    // Decodes the given bits, which start at the vendor identifier, not at the outer type and
    // length header.
    this.b(B);
  }

  @Override
  public String b() 
  {
    return "$parameter.Name";
  }

  @Override
  public LLRPBitList a()
  {
    LLRPBitList result = new LLRPBitList();
    Iterator<Custom> customIterator;

    if (this.j == null)
      d
        .warn(" vendorIdentifier not set");
    result.a(j.d());

    if (this.k == null)
      d
        .warn(" parameterSubtype not set");
    result.a(k.d());

    // Only a warning; a null flag makes the next line throw a NullPointerException.
    if (this.c == null)
    {
      d.warn(" enableAntennaAttemptNotification not set");
    }
    result.a(c.g());
    
    // Seven reserved bits pad the one-bit flag to a full byte, keeping the custom list aligned.
    result.a(e.a());
    if (this.f == null)
      d.info(" customList not set");
    else
    {  
      customIterator = 
        f.iterator();
      while (customIterator.hasNext())
        result.a(customIterator.next().i());
    }

    return result;
  }

  @Override
  public Content a(String name, Namespace version)
  {
    Namespace  ns   = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    Element     element = new Element(name, ns);
    Iterator<Custom> customIterator;

    // XML output requires the flag and throws instead of leaving out the element.
    if ( c == null)
    {
      d.warn(" enableAntennaAttemptNotification not set");
      throw new MissingParameterException(" enableAntennaAttemptNotification not set");
    }
    else
      element.addContent(c.a("EnableAntennaAttemptNotification", ns));

    if ( f == null )
      d
            .info("customList not set");
    else
    {  
      customIterator = 
        f.iterator();
      while ( customIterator.hasNext() )
      {
        Custom custom = customIterator.next();
          element.addContent(custom.a(custom.getClass()
              .getName().replaceAll(
              custom.getClass().getPackage().getName() + ".", ""), ns));
      }
    }

    return element;
  }

  @Override
  protected void a(LLRPBitList binaryMessage)
  {
    int offset    = 0;
    int parLength = 0;
    
    /**
     * Parse fixed fields
     */
    j =
      new UnsignedInteger(binaryMessage.a(offset, UnsignedInteger.b()));
    offset    += UnsignedInteger.b();
    k     = new UnsignedInteger(binaryMessage.a(offset, UnsignedInteger.b()));
    offset    += UnsignedInteger.b();
    // A mismatch is only logged, so parsing goes on.
    if (!j.equals(b))
      d.error("custom vendor identifier -" + 
                    j + "- does not match -"    + 
                    b + "-.");
    if (!k.equals(a))
      d.error("custom subtype " + 
                    k + " identifier does not match " + 
                    a + ".");

    /**
     * now parse the body using dedicated classes 
     */
    c = 
            new Bit(binaryMessage.a(offset, Bit.b()));
    offset += Bit.b();
    // Skips the 7 reserved bits without reading them; the 1-bit flag plus these make 8 bits.
    offset += e.b();
    
    // parse customList
    f = new LinkedList<Custom>();
    while (offset < binaryMessage.a())
    {
      Custom custom;

      // first check for parameter type
      SignedShort parameterType =
        new SignedShort(binaryMessage.a(offset + 6, 10));
      parLength =
        (new UnsignedShort(binaryMessage.a(offset + 16, 16))).d() 
          * 8;

      // Stops on a zero or overrunning length, which would otherwise loop forever or read past the
      // end.
      if (parLength <= 0 || offset + parLength > binaryMessage.a())
      {
        d.error("parameter length " + parLength + " at offset " + offset +
                " does not fit the message length " + binaryMessage.a());
        break;
      }

      if (parameterType.equals(Custom.i))
      {
        custom =
          new Custom(binaryMessage.a(offset, parLength));
        f.add(custom);
        offset += parLength;
      }
      else
        break;
    }
  }
}
