package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.DordavoOptimizedReadMode;
import org.llrp.ltk.generated.parameters.C1G2Read;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo Enable Optimized Read 
 *  
 * 
 * Custom Parameter.
 *   
 */

public class DordavoEnableOptimizedRead extends Custom {

  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(65);

  // vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

  private static final Logger LOGGER = Logger.getLogger(DordavoEnableOptimizedRead.class);

  // optimized read mode
  protected DordavoOptimizedReadMode optimizedReadMode;
  // nested C1G2Read parameters
  private List<C1G2Read> c1G2ReadList = new LinkedList<C1G2Read>();

  // nested custom parameters
  private List<Custom> customList = new LinkedList<Custom>();

  /**
  * The default constructor. 
  */
  public DordavoEnableOptimizedRead() {
    super();
    // The vendor identifier and subtype are preset so a fresh instance encodes as this custom
    // parameter.
    vendorIdentifier = VENDOR_IDENTIFIER;
    parameterSubtype = PARAMETER_SUBTYPE;
  }

  /**
  * Constructor that is used while decoding the binary encoding.
  * @param binaryEncoding binary encoding of this parameter.
  */
  public DordavoEnableOptimizedRead(org.llrp.ltk.types.LLRPBitList binaryEncoding)  {
    decodeBinary(binaryEncoding);
  }

  /**
  * Binary Encoder. It converts the LLRP Entity into a bit list. 
  *
  * @return LLRPBitList
  */
  @Override
  public org.llrp.ltk.types.LLRPBitList encodeBinarySpecific() {
    LLRPBitList result = new org.llrp.ltk.types.LLRPBitList();

    if(this.vendorIdentifier == null) {
      LOGGER.warn(" vendorIdentifier not set");
    }
    // A null vendor identifier or subtype is only logged, and the dereference then throws.
    result.append(vendorIdentifier.encodeBinary());
    if(this.parameterSubtype == null) {
      LOGGER.warn(" parameterSubtype not set");
    }
    result.append(parameterSubtype.encodeBinary());
    if (this.optimizedReadMode == null ) {
      LOGGER.warn(" optimizedReadMode not set" );
    }
    result.append(this.optimizedReadMode.encodeBinary());
    // The C1G2Read parameters must be written before the custom ones, because decoding reads them
    // in that order.
    if(this.c1G2ReadList == null ) {
      LOGGER.info(" c1G2ReadList not set");
    } else {
      for (C1G2Read c1g2Read: c1G2ReadList) {
        result.append(c1g2Read.encodeBinary());
      }
    }    
    if(this.customList == null ) {
      LOGGER.info(" customList not set");
    } else {
      for (Custom custom: customList) {
        result.append(custom.encodeBinary());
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
  public Content encodeXML(String name, Namespace ns) {
    Namespace dordavoNamespace = org.jdom.Namespace.getNamespace("Dordavo","http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    Element result = new Element(name, dordavoNamespace);

    if(this.optimizedReadMode == null ) {
      LOGGER.warn(" optimizedReadMode not set" );
      // XML output requires the mode, while binary encoding only warns.
      throw new MissingParameterException(" optimizedReadMode not set");
    }
    result.addContent(optimizedReadMode.encodeXML("OptimizedReadMode",dordavoNamespace));

    if(this.c1G2ReadList == null ) {
      LOGGER.info("c1G2ReadList not set");
    } else {
      for (C1G2Read c1g2Read: c1G2ReadList) {
        // The C1G2Read elements are also placed in the Dordavo namespace, named by their simple
        // class name.
        result.addContent(c1g2Read.encodeXML(c1g2Read.getClass().getName().replaceAll(c1g2Read.getClass().getPackage().getName() +".",""), dordavoNamespace));
      }
    }
    if(this.customList == null ) {
      LOGGER.info("customList not set");
    } else {
      for (Custom custom: customList ) {
        result.addContent(custom.encodeXML(custom.getClass().getName().replaceAll(custom.getClass().getPackage().getName() +".",""), dordavoNamespace));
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
  protected void decodeBinarySpecific(org.llrp.ltk.types.LLRPBitList binaryEncoding) {
    int offset = 0;
    this.vendorIdentifier = (org.llrp.ltk.types.UnsignedInteger)new org.llrp.ltk.types.UnsignedInteger(binaryEncoding.subList(offset , org.llrp.ltk.types.UnsignedInteger.length()));
    offset = offset + org.llrp.ltk.types.UnsignedInteger.length();
    this.parameterSubtype = (org.llrp.ltk.types.UnsignedInteger)new org.llrp.ltk.types.UnsignedInteger(binaryEncoding.subList(offset , org.llrp.ltk.types.UnsignedInteger.length()));
    offset = offset + org.llrp.ltk.types.UnsignedInteger.length();
  
    if(!this.vendorIdentifier.equals(VENDOR_IDENTIFIER)) {
      LOGGER.error("custom vendor identifier -"+this.vendorIdentifier+ "- does not match -"+VENDOR_IDENTIFIER+"-.");
    }
    if(!this.parameterSubtype.equals(PARAMETER_SUBTYPE)) {
      LOGGER.error("custom subtype "+this.parameterSubtype+" identifier does not match "+PARAMETER_SUBTYPE+".");
    }
    // The mode's bit width comes from the enumeration type, and the offset advances by the same
    // amount.
    this.optimizedReadMode = new DordavoOptimizedReadMode(binaryEncoding.subList(offset , org.llrp.ltk.generated.custom.enumerations.DordavoOptimizedReadMode.length()));
    offset = offset + DordavoOptimizedReadMode.length();
    this.c1G2ReadList = new LinkedList<C1G2Read>();

    // The first loop takes consecutive C1G2Read parameters; on the first other type it stops and
    // hands the offset to the custom loop.
    while (offset < binaryEncoding.length()) {
      SignedShort parameterType = new org.llrp.ltk.types.SignedShort(binaryEncoding.subList(offset + 6 , 10));
      // The length field is in bytes and is converted to bits; a zero length ends the loop.
      int parameterLength = (new org.llrp.ltk.types.UnsignedShort(binaryEncoding.subList(offset + 16 , 16))).intValue() * 8;
      if (parameterLength <= 0) {
        break;
      }
      if (parameterType.equals(C1G2Read.TYPENUM)) {
        C1G2Read nextC1G2Read = new C1G2Read(binaryEncoding.subList(offset , parameterLength));
        c1G2ReadList.add(nextC1G2Read);
        offset = offset + parameterLength;
       
      } else {
        break;
      }
    }
    this.customList = new LinkedList<Custom>();
    // A C1G2Read that appears after a custom parameter is not picked up, because this loop stops
    // at any non-Custom type.
    while (offset < binaryEncoding.length()) {
      SignedShort parameterType = new org.llrp.ltk.types.SignedShort(binaryEncoding.subList(offset + 6 , 10));
      int parameterLength = (new org.llrp.ltk.types.UnsignedShort(binaryEncoding.subList(offset + 16 , 16))).intValue() * 8;
      if (parameterLength <= 0) {
        break;
      }
      if (parameterType.equals(Custom.TYPENUM)) {
        Custom nextCustomParameter = new Custom(binaryEncoding.subList(offset , parameterLength));
        customList.add(nextCustomParameter);
       
        offset = offset + parameterLength;
      } else {
        break;
      }
    }
  
  
  }

  /**
  * Setter for the optimized read mode.
  *
  * @param optimizedReadMode The mode to set.
  */
  public void setOptimizedReadMode(final DordavoOptimizedReadMode optimizedReadMode) {
    this.optimizedReadMode = optimizedReadMode;
  }

  /**
  * Adds a C1G2Read parameter.
  *
  * @param c1g2Read The C1G2Read to add.
  */
  public void addToC1G2ReadList(final C1G2Read c1g2Read) {
    // The list is recreated if it is null, so adding always succeeds.
    if(c1G2ReadList == null) {
      c1G2ReadList = new LinkedList<C1G2Read>();
    }
    this.c1G2ReadList.add(c1g2Read);
  }

  /**
  * Getter for property Name
  *
  * @return     The Name of this object.
  */
  @Override
  public String getName() {
    return "DordavoEnableOptimizedRead";
  }
}
