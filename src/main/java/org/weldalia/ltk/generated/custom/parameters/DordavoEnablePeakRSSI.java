package org.weldalia.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.custom.enumerations.DordavoPeakRSSIMode;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedShort;

/**
 * Dordavo Enable Peak RSSI 
 *  
 * 
 * Custom Parameter.
 *   
 */

public class DordavoEnablePeakRSSI extends Custom {

  // parameter subtype
  public static final UnsignedInteger a = new UnsignedInteger(53);

  // vendor identifier
  public static final UnsignedInteger b = new UnsignedInteger(25882);

  private static final Logger d = Logger.getLogger(DordavoEnablePeakRSSI.class);

  // peak RSSI mode
  protected DordavoPeakRSSIMode c;

  // nested custom parameters
  private List<Custom> e = new LinkedList<Custom>();

  /**
  * The default constructor. 
  */
  public DordavoEnablePeakRSSI() {
    super();
    // The vendor identifier and subtype are preset so a fresh instance encodes as this custom
    // parameter.
    j = b;
    k = a;
  }

  /**
  * Constructor that is used while decoding the binary encoding.
  * @param binaryEncoding binary encoding of this parameter.
  */
  public DordavoEnablePeakRSSI(org.weldalia.ltk.types.LLRPBitList binaryEncoding)  {
    b(binaryEncoding);
  }

  /**
  * Binary Encoder. It converts the LLRP Entity into a bit list. 
  *
  * @return LLRPBitList
  */
  @Override
  public org.weldalia.ltk.types.LLRPBitList a() {
    LLRPBitList result = new org.weldalia.ltk.types.LLRPBitList();

    if(this.j == null) {
      d.warn(" vendorIdentifier not set");
    }
    // A null vendor identifier or subtype is only logged, and the dereference then throws.
    result.a(j.d());
    if(this.k == null) {
      d.warn(" parameterSubtype not set");
    }
    result.a(k.d());
    // A null mode is only logged here, so the following line throws.
    if (this.c == null ) {
      d.warn(" peakRSSIMode not set" );
    }
    result.a(this.c.b());
    if(this.e == null ) {
      d.info(" customList not set");
    } else {
      for (Custom custom: e) {
        result.a(custom.i());
      }
    }    
    return result;
  }

  /**
  * Returns the elements for an XML representation of the Entity.
  *
  * @param name The name of the XML element to create.
  * @param ns Not used; the Dordavo namespace is used instead.
  * @return org.jdom.Content
  */
  @Override
  public Content a(String name, Namespace ns) {
    Namespace dordavoNamespace = org.jdom.Namespace.getNamespace("Dordavo","http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    Element result = new Element(name, dordavoNamespace);

    if(this.c == null ) {
      d.warn(" peakRSSIMode not set" );
      // XML output requires the mode, while binary encoding only warns.
      throw new MissingParameterException(" peakRSSIMode not set");
    }
    result.addContent(c.a("PeakRSSIMode",dordavoNamespace));

    if(this.e == null ) {
      d.info("customList not set");
    } else {
      for (Custom custom: e ) {
        // Nested element names are the class names with the package prefix removed.
        result.addContent(custom.a(custom.getClass().getName().replaceAll(custom.getClass().getPackage().getName() +".",""), dordavoNamespace));
      }
    }

    return result;
  }
  
  /**
  * Constructs the Entity from a bit list.
  *
  * @param binaryEncoding LLRPBitList
  */
  @Override
  protected void a(org.weldalia.ltk.types.LLRPBitList binaryEncoding) {
    int offset = 0;
    this.j = (org.weldalia.ltk.types.UnsignedInteger)new org.weldalia.ltk.types.UnsignedInteger(binaryEncoding.a(offset , org.weldalia.ltk.types.UnsignedInteger.b()));
    offset = offset + org.weldalia.ltk.types.UnsignedInteger.b();
    this.k = (org.weldalia.ltk.types.UnsignedInteger)new org.weldalia.ltk.types.UnsignedInteger(binaryEncoding.a(offset , org.weldalia.ltk.types.UnsignedInteger.b()));
    offset = offset + org.weldalia.ltk.types.UnsignedInteger.b();
  
    if(!this.j.equals(b)) {
      d.error("custom vendor identifier -"+this.j+ "- does not match -"+b+"-.");
    }
    if(!this.k.equals(a)) {
      d.error("custom subtype "+this.k+" identifier does not match "+a+".");
    }
    // The mode's bit width comes from the enumeration type, and the offset advances by the same
    // amount.
    this.c = new DordavoPeakRSSIMode(binaryEncoding.a(offset , org.weldalia.ltk.generated.custom.enumerations.DordavoPeakRSSIMode.a()));
    offset = offset + DordavoPeakRSSIMode.a();
    this.e = new LinkedList<Custom>();
    while (offset < binaryEncoding.a()) {
      // Each nested header holds a 10-bit type after 6 leading bits and a 16-bit length in bytes
      // at bit 16.
      SignedShort parameterType = new org.weldalia.ltk.types.SignedShort(binaryEncoding.a(offset + 6 , 10));
      int parameterLength = (new org.weldalia.ltk.types.UnsignedShort(binaryEncoding.a(offset + 16 , 16))).d() * 8;
      // A zero length ends parsing so the loop cannot stall at the same offset.
      if (parameterLength <= 0) {
        break;
      }
      // Only Custom parameters are taken; the first other type ends decoding.
      if (parameterType.equals(Custom.i)) {
        Custom nextCustomParameter = new Custom(binaryEncoding.a(offset , parameterLength));
        e.add(nextCustomParameter);
       
        offset = offset + parameterLength;
      } else {
        break;
      }
    }
  
  
  }

  /**
  * Setter for the peak RSSI mode.
  *
  * @param peakRSSIMode The mode to set.
  */
  public void a(final DordavoPeakRSSIMode peakRSSIMode) {
    this.c = peakRSSIMode;
  }

  /**
  * Getter for property Name
  *
  * @return     The Name of this object.
  */
  @Override
  public String b() {
    return "$parameter.Name";
  }
}
