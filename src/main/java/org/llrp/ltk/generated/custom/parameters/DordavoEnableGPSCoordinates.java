package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.DordavoGPSCoordinatesMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo Enable GPS Coordinates 
 * 
 * Custom Parameter.
 *   
 */

public class DordavoEnableGPSCoordinates extends Custom {

  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(54);

  // vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

  private static final Logger LOGGER = Logger.getLogger(DordavoEnableGPSCoordinates.class);

  // GPS coordinates mode
  protected DordavoGPSCoordinatesMode gPSCoordinatesMode;

  // nested custom parameters
  private List<Custom> customList = new LinkedList<Custom>();

  /**
  * The default constructor. 
  */
  public DordavoEnableGPSCoordinates() {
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
  public DordavoEnableGPSCoordinates(org.llrp.ltk.types.LLRPBitList binaryEncoding)  {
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
    // A null mode is only logged here, so the following line throws.
    if (this.gPSCoordinatesMode == null ) {
      LOGGER.warn(" gPSCoordinatesMode not set" );
    }
    result.append(this.gPSCoordinatesMode.encodeBinary());
    if(this.customList == null ) {
      LOGGER.info(" customList not set");
    } else {
      // Nested custom parameters follow the mode, in list order.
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

    if(this.gPSCoordinatesMode == null ) {
      LOGGER.warn(" gPSCoordinatesMode not set" );
      // XML output requires the mode, while binary encoding only warns.
      throw new MissingParameterException(" gPSCoordinatesMode not set");
    }
    result.addContent(gPSCoordinatesMode.encodeXML("GPSCoordinatesMode",dordavoNamespace));

    if(this.customList == null ) {
      LOGGER.info("customList not set");
    } else {
      for (Custom custom: customList ) {
        // Nested element names are the class names with the package prefix removed.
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
    // The mode's bit width comes from the enumeration type itself, and the offset advances by that
    // same width.
    this.gPSCoordinatesMode = new DordavoGPSCoordinatesMode(binaryEncoding.subList(offset , org.llrp.ltk.generated.custom.enumerations.DordavoGPSCoordinatesMode.length()));
    offset = offset + DordavoGPSCoordinatesMode.length();
    this.customList = new LinkedList<Custom>();
    while (offset < binaryEncoding.length()) {
      // Each nested header holds a 10-bit type after 6 leading bits and a 16-bit length in bytes
      // at bit 16.
      SignedShort parameterType = new org.llrp.ltk.types.SignedShort(binaryEncoding.subList(offset + 6 , 10));
      int parameterLength = (new org.llrp.ltk.types.UnsignedShort(binaryEncoding.subList(offset + 16 , 16))).intValue() * 8;
      // A zero length ends parsing so the loop cannot stall at the same offset.
      if (parameterLength <= 0) {
        break;
      }
      // The first non-Custom parameter ends the loop; any remaining bits are ignored.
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
  * Setter for the GPS coordinates mode.
  *
  * @param gpsCoordinatesMode The mode to set.
  */
  public void setGPSCoordinatesMode(final DordavoGPSCoordinatesMode gpsCoordinatesMode) {
    this.gPSCoordinatesMode = gpsCoordinatesMode;
  }

  /**
  * Getter for property Name
  *
  * @return     The Name of this object.
  */
  @Override
  public String getName() {
    return "DordavoEnableGPSCoordinates";
  }
}
