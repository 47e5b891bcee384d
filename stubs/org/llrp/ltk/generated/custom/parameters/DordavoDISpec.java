// Stand-in for the reader vendor's LLRP extension parameter DordavoDISpec (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4012 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoDISpec extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4012);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoDirectionConfig c;
    protected DordavoC1G2DirectionConfig d;
    protected DordavoDirectionSectors e;

    public DordavoDISpec() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoDISpec(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoDISpec(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void a(DordavoDirectionConfig c) {
        this.c = c;
    }

    public void a(DordavoC1G2DirectionConfig d) {
        this.d = d;
    }

    public void a(DordavoDirectionSectors e) {
        this.e = e;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        if (c != null) {
            bits.append(c.encodeBinary());
        }
        if (d != null) {
            bits.append(d.encodeBinary());
        }
        if (e != null) {
            bits.append(e.encodeBinary());
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        // nested parameters follow, each a whole TLV
        while (offset < bits.length()) {
            int length = new UnsignedShort(bits.subList(offset + 16, 16)).intValue() * 8;
            LLRPBitList p = bits.subList(offset, length);
            if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoDirectionConfig.PARAMETER_SUBTYPE)) {
                c = new DordavoDirectionConfig(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoC1G2DirectionConfig.PARAMETER_SUBTYPE)) {
                d = new DordavoC1G2DirectionConfig(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoDirectionSectors.PARAMETER_SUBTYPE)) {
                e = new DordavoDirectionSectors(p);
            }
            offset += length;
        }
    }
}
