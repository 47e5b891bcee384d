// Stand-in for the reader vendor's LLRP extension parameter DordavoLocationConfig (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4028 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoLocationConfig extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4028);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedShort c = new UnsignedShort(0);
    protected UnsignedShort d = new UnsignedShort(0);
    protected UnsignedShort e = new UnsignedShort(0);
    protected DordavoDisabledAntennas f;
    protected DordavoLocationAlgorithmControl g;

    public DordavoLocationConfig() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoLocationConfig(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoLocationConfig(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void a(UnsignedShort c) {
        this.c = c;
    }

    public void b(UnsignedShort d) {
        this.d = d;
    }

    public void c(UnsignedShort e) {
        this.e = e;
    }

    public void a(DordavoDisabledAntennas f) {
        this.f = f;
    }

    public void a(DordavoLocationAlgorithmControl g) {
        this.g = g;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(c.encodeBinary());
        bits.append(d.encodeBinary());
        bits.append(e.encodeBinary());
        if (f != null) {
            bits.append(f.encodeBinary());
        }
        if (g != null) {
            bits.append(g.encodeBinary());
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        c = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        d = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        e = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        // nested parameters follow, each a whole TLV
        while (offset < bits.length()) {
            int length = new UnsignedShort(bits.subList(offset + 16, 16)).intValue() * 8;
            LLRPBitList p = bits.subList(offset, length);
            if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoDisabledAntennas.PARAMETER_SUBTYPE)) {
                f = new DordavoDisabledAntennas(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoLocationAlgorithmControl.PARAMETER_SUBTYPE)) {
                g = new DordavoLocationAlgorithmControl(p);
            }
            offset += length;
        }
    }
}
