package org.llrp.ltk.generated.custom.parameters;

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
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * Dordavo Disabled Antennas 
 *  
 * 
 * Custom Parameter.
 *   
 */

public class DordavoDisabledAntennas extends Custom {

  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1565);

  // vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

  private static final Logger LOGGER = Logger.getLogger(DordavoDisabledAntennas.class);

  // antenna IDs
  protected UnsignedShortArray antennaIDs;

  // nested custom parameters
  private List<Custom> customList = new LinkedList<Custom>();

  /**
  * The default constructor. 
  */
  public DordavoDisabledAntennas() {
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
  public DordavoDisabledAntennas(org.llrp.ltk.types.LLRPBitList binaryEncoding)  {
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
    if (this.antennaIDs == null ) {
      LOGGER.warn(" antennaIDs not set" );
    }
    // The array's encoding is expected to carry its own element count ahead of the IDs, which the
    // decoder relies on.
    result.append(this.antennaIDs.encodeBinary());
    // Nested custom parameters are appended after the antenna IDs, in list order.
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

    if(this.antennaIDs == null ) {
      LOGGER.warn(" antennaIDs not set" );
      throw new MissingParameterException(" antennaIDs not set");
    }
    result.addContent(antennaIDs.encodeXML("AntennaIDs",dordavoNamespace));

    if(this.customList == null ) {
      LOGGER.info("customList not set");
    } else {
      for (Custom custom: customList ) {
        // Each nested element is named after its class's simple name, obtained by removing the
        // package prefix.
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

    // the array is read together with its leading element count
    org.llrp.ltk.types.UnsignedShort antennaIDs_count = new org.llrp.ltk.types.UnsignedShort(binaryEncoding.subList(offset , org.llrp.ltk.types.UnsignedShort.length())); 
    // The bit count covers the 16-bit count plus each element; for 3 IDs of 16 bits each that is
    // 16 + 48 = 64 bits.
    int bitCount = org.llrp.ltk.types.UnsignedShortArray.length() * antennaIDs_count.intValue() + org.llrp.ltk.types.UnsignedShort.length();
    this.antennaIDs = new org.llrp.ltk.types.UnsignedShortArray(binaryEncoding.subList(offset , bitCount));
    offset = offset + bitCount;
    // The offset is rounded up to the next byte boundary; for instance 20 bits would add 4 padding
    // bits.
    int bitNumber = bitCount % 8;
    if (bitNumber > 0) {
      offset = offset + (8 - bitNumber);
    }
    this.customList = new LinkedList<Custom>();
    while (offset < binaryEncoding.length()) {
      // The parameter type sits in the 10 bits after the first 6 bits of each nested header.
      SignedShort parameterType = new org.llrp.ltk.types.SignedShort(binaryEncoding.subList(offset + 6 , 10));
      // The length field is in bytes and is converted to bits; a zero length stops the loop so it
      // cannot spin forever.
      int parameterLength = (new org.llrp.ltk.types.UnsignedShort(binaryEncoding.subList(offset + 16 , 16))).intValue() * 8;
      if (parameterLength <= 0) {
        break;
      }
      // Parsing stops at the first nested parameter that is not a Custom; anything after it is
      // left unread.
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
  * Setter for the antenna IDs.
  *
  * @param antennaIDs The antenna IDs to set.
  */
  public void setAntennaIDs(final UnsignedShortArray antennaIDs) {
    this.antennaIDs = antennaIDs;
  }

  /**
  * Getter for property Name
  *
  * @return     The Name of this object.
  */
  @Override
  public String getName() {
    return "DordavoDisabledAntennas";
  }
}
