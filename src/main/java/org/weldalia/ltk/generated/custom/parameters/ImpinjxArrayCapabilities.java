package org.weldalia.ltk.generated.custom.parameters;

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
 * Dordavo capabilities parameter: a 32-bit sector count, four flag bits, four reserved bits, an
 * optional ImpinjxArrayDirectionCapabilities, then nested custom parameters.
 */
public class ImpinjxArrayCapabilities extends Custom{
  public static final UnsignedInteger a = new UnsignedInteger(1521);
  public static final UnsignedInteger b = new UnsignedInteger(25882);
  
  /**
   * Used to construct logging statements.
   */
  private static final Logger h = Logger.getLogger(ImpinjxArrayCapabilities.class);
  
  protected UnsignedInteger c;
protected Bit d;  
protected Bit e;
protected Bit f;  
protected Bit g;
  /**
   * Holds the 4 reserved bits that pad the four flags out to a full byte; they are written as is
   * and skipped on decoding.
   */
  private BitList m = new BitList(4);  

  private ImpinjxArrayDirectionCapabilities n;
  private List<Custom> o = new LinkedList<Custom>();

  public ImpinjxArrayCapabilities() {
    j = b;
    k = a;
  }
  
  public ImpinjxArrayCapabilities(Custom customParam){
    b(customParam.i());
  }
  
  @Override
  public LLRPBitList a() {
    LLRPBitList result = new LLRPBitList();
    
    if (this.j == null) {
        h.warn(" vendorIdentifier not set");
      }
      result.a(this.j.d());

      if (this.k == null) {
        h.warn(" parameterSubtype not set");
      }
      result.a(this.k.d());

    if (this.c == null) {
      h.warn(" maxNumSectors not set");
    }
    // The null checks only log, so a missing field still throws a NullPointerException when its
    // bits are taken.
    result.a(this.c.d());
    if (this.d == null) {
      h.warn(" supportsLISpecs not set");
    }
    result.a(this.d.g());
    if (this.e == null) {
      h.warn(" supportsTISpecs not set");
    }
    result.a(this.e.g());
    if (this.f == null) {
      h.warn(" supportsTSISpecs not set");
    }
    result.a(this.f.g());
    if (this.g == null) {
      h.warn(" supportsDISpecs not set");
    }
    result.a(this.g.g());
    // Reserved bits are written right after the four flags, keeping the following parameters byte
    // aligned.
    result.a(this.m.a());
    // Only a present direction capabilities parameter is written, and it goes before the custom
    // list; the log message here runs when it is present, not absent.
    if (this.n != null) {
      h.info(" impinjxArrayDirectionCapabilities not set");
      LLRPBitList arrayDirectionCapabilitiesBits = this.n.i();
      result.a(arrayDirectionCapabilitiesBits);
    }
    if (this.o == null) {
      h.info(" customList not set");
    }
    else {
      for (Custom aCustomParameter : this.o) {
        LLRPBitList customBits = aCustomParameter.i();
        result.a(customBits);
      }
    }
    return result;
  }

  @Override
  public Content a(String name, Namespace ns) {
    Namespace customNs = Namespace.getNamespace("Dordavo", "http://developer.dordavo.com/ltk/schema/encoding/xml/1.28");
    Element element = new Element(name, customNs);

    if (this.c == null) {
      h.warn(" maxNumSectors not set");
      throw new MissingParameterException(" maxNumSectors not set");
    }
    element.addContent(this.c.a("MaxNumSectors",customNs));
    if (this.d == null) {
      h.warn(" supportsLISpecs not set");
      throw new MissingParameterException(" supportsLISpecs not set");
    }
    element.addContent(this.d.a("SupportsLISpecs",customNs));
    if (this.e == null) {
      h.warn(" supportsTISpecs not set");
      throw new MissingParameterException(" supportsTISpecs not set");
    }
    element.addContent(this.e.a("SupportsTISpecs",customNs));
    if (this.f == null) {
      h.warn(" supportsTSISpecs not set");
      throw new MissingParameterException(" supportsTSISpecs not set");
    }
    element.addContent(this.f.a("SupportsTSISpecs",customNs));
    if (this.g == null) {
      h.warn(" supportsDISpecs not set");
      throw new MissingParameterException(" supportsDISpecs not set");
    }
    element.addContent(this.g.a("SupportsDISpecs",customNs));
    if (this.n == null) {
      h.info("impinjxArrayDirectionCapabilities not set");
    }
    else {
        // The direction capabilities element is named by its simple class name.
        element.addContent(this.n.a(this.n.getClass().getSimpleName(),customNs));
        
    }
    if (this.o == null) {
      h.info("customList not set");
    }
    else {
      for (Custom aCustomParameter : this.o) {
        element.addContent(aCustomParameter.a(aCustomParameter.getClass().getName().replaceAll(aCustomParameter.getClass().getPackage().getName() + ".",""), customNs));
      }
    }

    return element;
  }

  @Override
  protected void a(LLRPBitList bits) {
    int offset = 0;
    SignedShort customType;
    int length;
    
    this.j = new UnsignedInteger(bits.a(offset, UnsignedInteger.b()));
        offset += UnsignedInteger.b();

        this.k = new UnsignedInteger(bits.a(offset, UnsignedInteger.b()));
        offset += UnsignedInteger.b();

        if(!j.equals(ImpinjxArrayCapabilities.b)){
            h.error("custom vendor identifier -"+ j +"- does not match -"
                    + ImpinjxArrayCapabilities.b + "-.");
        }
        if (!k.equals(ImpinjxArrayCapabilities.a)) {
            h.error("custom subtype " + k + " identifier does not match "
                    + ImpinjxArrayCapabilities.a + ".");
        }

    this.c = new UnsignedInteger(bits.a(offset, UnsignedInteger.b()));
    offset += UnsignedInteger.b();
    
    this.d = new Bit(bits.a(offset, Bit.b()));
    offset += Bit.b();
    this.e = new Bit(bits.a(offset, Bit.b()));
    offset += Bit.b();
    this.f = new Bit(bits.a(offset, Bit.b()));
    offset += Bit.b();
    this.g = new Bit(bits.a(offset, Bit.b()));
    offset += Bit.b();
    
    // Skips the 4 reserved bits without reading them, so whatever values they hold are lost.
    offset += this.m.b();

    // At most one optional parameter is looked at before the custom list, and only when bits
    // remain.
    if (offset < bits.a()) {
      // A set first bit marks a TV parameter, whose type takes 7 bits and which has no length
      // field.
      if (bits.b(offset)) {
        // Parameter is of type TV
        customType = new SignedShort(bits.a(offset+1, 7));
        length = 0;
      }
      else {
        // Parameter is of type TLV
        customType = new SignedShort(bits.a(offset+6, 10));
        UnsignedShort customLength = new UnsignedShort(bits.a(offset+6+10, UnsignedShort.c()));
        length = (customLength.d()*8);
      }

      // The vendor id sits after the 32-bit header and the subtype after that; this assumes TLV
      // layout even though a TV type was recognised.
      if (Custom.i.equals(customType)) {
        int tempOffset = offset+6+10;
        UnsignedInteger tempVenID = new UnsignedInteger(bits.a(tempOffset+UnsignedShort.c(), UnsignedInteger.b()));
        tempOffset = tempOffset+UnsignedShort.c()+UnsignedInteger.b();
        UnsignedInteger tempSubID = new UnsignedInteger(bits.a(tempOffset, UnsignedInteger.b()));
        // Only a match on both vendor id and subtype is taken as direction capabilities; any other
        // custom parameter is left for the list loop below.
        if(tempVenID.equals(ImpinjxArrayDirectionCapabilities.b)&&(tempSubID.equals(ImpinjxArrayDirectionCapabilities.a))) {
                this.n = new ImpinjxArrayDirectionCapabilities(bits.a(offset, length));
                offset += length;
                }
      }
    }
    
    this.o = new LinkedList<Custom>();

    // The list takes only TLV custom parameters with a non-zero byte length; the first other
    // parameter stops parsing and the rest is ignored.
    while (offset < bits.a()) {
      // read type and length of the next TLV parameter
      customType = new SignedShort(bits.a(offset+6, 10));
      // Length is in bytes at bits 16-31; a value of 20 gives 160 bits.
      UnsignedShort customLength = new UnsignedShort(bits.a(offset+16, 16));
      length = (customLength.d()*8);
      if (customType.equals(Custom.i) && length > 0) {
        Custom sp = new Custom(bits.a(offset, length));
        this.o.add(sp);
        offset += length;
      }
      else {
        h.warn(" unexpected parameter in customList, remaining data ignored");
        break;
      }
    }
  }

@Override
public String b() {
	return "$parameter.Name";
}

}
