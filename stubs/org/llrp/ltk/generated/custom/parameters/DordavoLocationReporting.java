// Stand-in for the reader vendor's LLRP extension parameter DordavoLocationReporting (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4030 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;

public class DordavoLocationReporting extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4030);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected Bit c;
    protected Bit d;
    protected Bit e;
    protected Bit f;

    public DordavoLocationReporting() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoLocationReporting(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoLocationReporting(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void a(Bit c) {
        this.c = c;
    }

    public void b(Bit d) {
        this.d = d;
    }

    public void c(Bit e) {
        this.e = e;
    }

    public void d(Bit f) {
        this.f = f;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(c.encodeBinary());
        bits.append(d.encodeBinary());
        bits.append(e.encodeBinary());
        bits.append(f.encodeBinary());
        while (bits.length() % 8 != 0) {
            bits.add(false);
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        c = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
        d = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
        e = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
        f = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
    }
}
