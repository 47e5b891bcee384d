package org.weldalia.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.weldalia.ltk.exceptions.MissingParameterException;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedShort;
import org.weldalia.ltk.types.UnsignedShortArray;

/**
 * Dordavo Disabled Antennas 
 *  
 * 
 * Custom Parameter.
 *   
 */

public class DordavoDisabledAntennas extends Custom {

  // parameter subtype
  public static final UnsignedInteger a = new UnsignedInteger(1565);

  // vendor identifier
  public static final UnsignedInteger b = new UnsignedInteger(25882);

  private static final Logger d = Logger.getLogger(DordavoDisabledAntennas.class);

  // antenna IDs
  protected UnsignedShortArray c;

  // nested custom parameters
  private List<Custom> e = new LinkedList<Custom>();

  /**
  * The default constructor. 
  */
  public DordavoDisabledAntennas() {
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
  public DordavoDisabledAntennas(org.weldalia.ltk.types.LLRPBitList binaryEncoding)  {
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
    if (this.c == null ) {
      d.warn(" antennaIDs not set" );
    }
    // The array's encoding is expected to carry its own element count ahead of the IDs, which the
    // decoder relies on.
    result.a(this.c.a());
    // Nested custom parameters are appended after the antenna IDs, in list order.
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
      d.warn(" antennaIDs not set" );
      throw new MissingParameterException(" antennaIDs not set");
    }
    result.addContent(c.a("AntennaIDs",dordavoNamespace));

    if(this.e == null ) {
      d.info("customList not set");
    } else {
      for (Custom custom: e ) {
        // Each nested element is named after its class's simple name, obtained by removing the
        // package prefix.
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

    // the array is read together with its leading element count
    org.weldalia.ltk.types.UnsignedShort antennaIDs_count = new org.weldalia.ltk.types.UnsignedShort(binaryEncoding.a(offset , org.weldalia.ltk.types.UnsignedShort.c())); 
    // The bit count covers the 16-bit count plus each element; for 3 IDs of 16 bits each that is
    // 16 + 48 = 64 bits.
    int bitCount = org.weldalia.ltk.types.UnsignedShortArray.b() * antennaIDs_count.d() + org.weldalia.ltk.types.UnsignedShort.c();
    this.c = new org.weldalia.ltk.types.UnsignedShortArray(binaryEncoding.a(offset , bitCount));
    offset = offset + bitCount;
    // The offset is rounded up to the next byte boundary; for instance 20 bits would add 4 padding
    // bits.
    int bitNumber = bitCount % 8;
    if (bitNumber > 0) {
      offset = offset + (8 - bitNumber);
    }
    this.e = new LinkedList<Custom>();
    while (offset < binaryEncoding.a()) {
      // The parameter type sits in the 10 bits after the first 6 bits of each nested header.
      SignedShort parameterType = new org.weldalia.ltk.types.SignedShort(binaryEncoding.a(offset + 6 , 10));
      // The length field is in bytes and is converted to bits; a zero length stops the loop so it
      // cannot spin forever.
      int parameterLength = (new org.weldalia.ltk.types.UnsignedShort(binaryEncoding.a(offset + 16 , 16))).d() * 8;
      if (parameterLength <= 0) {
        break;
      }
      // Parsing stops at the first nested parameter that is not a Custom; anything after it is
      // left unread.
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
  * Setter for the antenna IDs.
  *
  * @param antennaIDs The antenna IDs to set.
  */
  public void a(final UnsignedShortArray antennaIDs) {
    this.c = antennaIDs;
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
