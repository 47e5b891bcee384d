// Stand-in for the reader vendor's LLRP extension parameter DordavoDirectionReportData (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4017 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionReportType;
import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionTagPopulationStatus;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoDirectionReportData extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4017);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoDirectionReportType c;
    protected DordavoDirectionTagPopulationStatus d;
    protected UnsignedShort e;
    protected UnsignedLong_DATETIME f;
    protected UnsignedShort g;
    protected UnsignedLong_DATETIME h;

    public DordavoDirectionReportData() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoDirectionReportData(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoDirectionReportData(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public DordavoDirectionReportType c() {
        return c;
    }

    public DordavoDirectionTagPopulationStatus d() {
        return d;
    }

    public UnsignedShort e() {
        return e;
    }

    public UnsignedLong_DATETIME f() {
        return f;
    }

    public UnsignedShort g() {
        return g;
    }

    public UnsignedLong_DATETIME h() {
        return h;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(c.encodeBinary());
        bits.append(d.encodeBinary());
        bits.append(e.encodeBinary());
        bits.append(f.encodeBinary());
        bits.append(g.encodeBinary());
        bits.append(h.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        c = new DordavoDirectionReportType(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        d = new DordavoDirectionTagPopulationStatus(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        e = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        f = new UnsignedLong_DATETIME(bits.subList(offset, UnsignedLong_DATETIME.length()));
        offset += UnsignedLong_DATETIME.length();
        g = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        h = new UnsignedLong_DATETIME(bits.subList(offset, UnsignedLong_DATETIME.length()));
        offset += UnsignedLong_DATETIME.length();
    }
}
