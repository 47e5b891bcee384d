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

/**
 * Dordavo custom parameter carrying a single 16-bit transmit power; a is its subtype and b the
 * vendor identifier checked when decoding.
 */
public class DordavoTransmitPower extends Custom{
  public static final UnsignedInteger a = new UnsignedInteger(1561);
  public static final UnsignedInteger b = new UnsignedInteger(25882);
  
  /**
   * Used to construct logging statements.
   */
  private static final Logger d = Logger.getLogger(DordavoTransmitPower.class);
  
  protected UnsignedShort c;
  private List<Custom> e = new LinkedList<Custom>();

  public DordavoTransmitPower() {
    j = b;
    k = a;
  }
  
  public DordavoTransmitPower(LLRPBitList bitList) {
    // Decoding goes through b, which in turn reaches a(LLRPBitList) to fill the fields from the
    // bits.
    b(bitList);
  }

  @Override
  public LLRPBitList a() {
    LLRPBitList result = new LLRPBitList();
    
    if (this.j == null) {
        d.warn(" vendorIdentifier not set");
      }
      // The null checks above only log, so a missing vendor identifier, subtype or power still
      // ends in a NullPointerException on the dereference.
      result.a(this.j.d());

      if (this.k == null) {
        d.warn(" parameterSubtype not set");
      }
      result.a(this.k.d());

    if (this.c == null) {
      d.warn(" transmitPower not set");
    }
    // Field order is fixed: vendor id (32 bits), subtype (32), power (16), then any nested custom
    // parameters in list order.
    result.a(this.c.b());
    if (this.e == null) {
      d.info(" customList not set");
    }
    else {
      for (Custom aCustomParameter : this.e) {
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
      d.warn(" transmitPower not set");
      // The XML form refuses to build without a power value, unlike the binary form, which only
      // logs first.
      throw new MissingParameterException(" transmitPower not set");
    }
    element.addContent(this.c.a("TransmitPower",customNs));
    if (this.e == null) {
      d.info("customList not set");
    }
    else {
      for (Custom aCustomParameter : this.e) {
        // Each nested element is named by its class name with the package prefix removed.
        element.addContent(aCustomParameter.a(aCustomParameter.getClass().getName().replaceAll(aCustomParameter.getClass().getPackage().getName() + ".",""), customNs));
      }
    }

    return element;
  }

  @Override
  protected void a(LLRPBitList bits) {
    int offset = 0;
    int length;
    
    this.j = new UnsignedInteger(bits.a(offset, UnsignedInteger.b()));
        offset += UnsignedInteger.b();

        this.k = new UnsignedInteger(bits.a(offset, UnsignedInteger.b()));
        offset += UnsignedInteger.b();

        // A vendor or subtype mismatch is only logged; decoding carries on with the values read.
        if(!j.equals(DordavoTransmitPower.b)){
            d.error("custom vendor identifier -"+ j +"- does not match -"
                    + DordavoTransmitPower.b + "-.");
        }
        if (!k.equals(DordavoTransmitPower.a)) {
            d.error("custom subtype " + k + " identifier does not match "
                    + DordavoTransmitPower.a + ".");
        }

    this.c = new UnsignedShort(bits.a(offset, UnsignedShort.c()));
    offset += UnsignedShort.c();

    
    this.e = new LinkedList<Custom>();

    // After the fixed fields, only TLV custom parameters are accepted; the first other type, or a
    // zero length, stops parsing and the rest is dropped.
    while (offset < bits.a()) {
      // read type and length of the next TLV parameter
      SignedShort customType = new SignedShort(bits.a(offset+6, 10));
      UnsignedShort customLength = new UnsignedShort(bits.a(offset+16, 16));
      length = (customLength.d()*8);
      if (customType.equals(Custom.i) && length > 0) {
        Custom sp = new Custom(bits.a(offset, length));
        this.e.add(sp);
        offset += length;
      }
      else {
        d.warn(" unexpected parameter in customList, remaining data ignored");
        break;
      }
    }
  }

  public void a(UnsignedShort c) {
    this.c = c;
  }

  public UnsignedShort c() {
    return this.c;
  }

@Override
public String b() {
	return "$parameter.Name";
}

}
