package org.llrp.ltk.generated.custom.parameters;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Dordavo Direction User Tag Population Limit 
 *   
 */

public class DordavoDirectionUserTagPopulationLimit extends Custom {

  // parameter subtype
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1570);

  // vendor identifier
  public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

  private static final Logger LOGGER = Logger.getLogger(DordavoDirectionUserTagPopulationLimit.class);

  // user tag population limit
  protected UnsignedShort userTagPopulationLimit;

    /**
  * The default constructor. 
  */
  public DordavoDirectionUserTagPopulationLimit() {
    // The vendor identifier and subtype are preset here so a newly built instance encodes as this
    // custom parameter without further setup.
    super();
    vendorIdentifier = VENDOR_IDENTIFIER;
    parameterSubtype = PARAMETER_SUBTYPE;
  }

  /**
  * Constructor that is used while decoding the binary encoding.
  * @param binaryEncoding binary encoding of this parameter.
  */
  public DordavoDirectionUserTagPopulationLimit(LLRPBitList binaryEncoding)  {
    // Decoding runs through the inherited decodeBinary, which ends up in this class's decodeBinarySpecific(LLRPBitList) to fill
    // the fields.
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

    // A missing vendor identifier is only logged; the next line still dereferences it, so encoding
    // fails with a NullPointerException.
    if(this.vendorIdentifier == null) {
      LOGGER.warn(" vendorIdentifier not set");
    }
    result.append(vendorIdentifier.encodeBinary());
    if(this.parameterSubtype == null) {
      LOGGER.warn(" parameterSubtype not set");
    }
    result.append(parameterSubtype.encodeBinary());
    // Only a warning is logged here, unlike the XML path, and the dereference below then throws on
    // a null limit.
    if (this.userTagPopulationLimit == null ) {
      LOGGER.warn(" userTagPopulationLimit not set" );
    }
    // Fields are written in a fixed order: vendor identifier, subtype, then the limit, matching
    // the order the decoder reads them.
    result.append(this.userTagPopulationLimit.encodeBinary());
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
    // The namespace passed in is ignored; every element goes into the Dordavo namespace.
    Namespace dordavoNamespace = org.jdom.Namespace.getNamespace("Dordavo","http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    Element result = new Element(name, dordavoNamespace);

    if(this.userTagPopulationLimit == null ) {
      LOGGER.warn(" userTagPopulationLimit not set" );
      // XML output refuses to proceed without the limit, whereas binary encoding only warns first.
      throw new MissingParameterException(" userTagPopulationLimit not set");
    }
    result.addContent(userTagPopulationLimit.encodeXML("UserTagPopulationLimit",dordavoNamespace));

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
  
    // A mismatched vendor identifier or subtype is logged as an error but decoding carries on and
    // keeps the read values.
    if(!this.vendorIdentifier.equals(VENDOR_IDENTIFIER)) {
      LOGGER.error("custom vendor identifier -"+this.vendorIdentifier+ "- does not match -"+VENDOR_IDENTIFIER+"-.");
    }
    if(!this.parameterSubtype.equals(PARAMETER_SUBTYPE)) {
      LOGGER.error("custom subtype "+this.parameterSubtype+" identifier does not match "+PARAMETER_SUBTYPE+".");
    }
    // The limit follows the two 32-bit headers; nothing after it is read, so trailing bits are
    // ignored.
    this.userTagPopulationLimit = new org.llrp.ltk.types.UnsignedShort(binaryEncoding.subList(offset , org.llrp.ltk.types.UnsignedShort.length()));
    offset = offset + org.llrp.ltk.types.UnsignedShort.length();
  
  }

          /**
          * Setter for the user tag population limit.
          *
          * @param userTagPopulationLimit The value to set.
          */

          public void setUserTagPopulationLimit(final UnsignedShort userTagPopulationLimit) {
              this.userTagPopulationLimit = userTagPopulationLimit;
          }
          
          /**
          * Getter for property Name
          *
          * @return     The Name of this object.
          */

          @Override
          public String getName() {
              return "DordavoDirectionUserTagPopulationLimit";
          }
  
} // end of parameter DordavoDirectionUserTagPopulationLimit
