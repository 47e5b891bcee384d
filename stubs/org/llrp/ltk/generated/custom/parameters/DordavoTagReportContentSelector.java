// Stand-in for the reader vendor's LLRP extension parameter DordavoTagReportContentSelector (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4052 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoTagReportContentSelector extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4052);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoEnableSerializedTID c;
    protected DordavoEnableRFDopplerFrequency d;
    protected DordavoEnableRFPhaseAngle e;
    protected DordavoEnablePeakRSSI f;
    protected DordavoEnableGPSCoordinates g;
    protected DordavoEnableOptimizedRead h;

    public DordavoTagReportContentSelector() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoTagReportContentSelector(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoTagReportContentSelector(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void a(DordavoEnableSerializedTID c) {
        this.c = c;
    }

    public void a(DordavoEnableRFDopplerFrequency d) {
        this.d = d;
    }

    public void a(DordavoEnableRFPhaseAngle e) {
        this.e = e;
    }

    public void a(DordavoEnablePeakRSSI f) {
        this.f = f;
    }

    public void a(DordavoEnableGPSCoordinates g) {
        this.g = g;
    }

    public void a(DordavoEnableOptimizedRead h) {
        this.h = h;
    }

    public DordavoEnableSerializedTID c() {
        return c;
    }

    public DordavoEnableRFDopplerFrequency d() {
        return d;
    }

    public DordavoEnableRFPhaseAngle e() {
        return e;
    }

    public DordavoEnablePeakRSSI f() {
        return f;
    }

    public DordavoEnableGPSCoordinates g() {
        return g;
    }

    public DordavoEnableOptimizedRead h() {
        return h;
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
        if (f != null) {
            bits.append(f.encodeBinary());
        }
        if (g != null) {
            bits.append(g.encodeBinary());
        }
        if (h != null) {
            bits.append(h.encodeBinary());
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
            if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableSerializedTID.PARAMETER_SUBTYPE)) {
                c = new DordavoEnableSerializedTID(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableRFDopplerFrequency.PARAMETER_SUBTYPE)) {
                d = new DordavoEnableRFDopplerFrequency(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableRFPhaseAngle.PARAMETER_SUBTYPE)) {
                e = new DordavoEnableRFPhaseAngle(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnablePeakRSSI.PARAMETER_SUBTYPE)) {
                f = new DordavoEnablePeakRSSI(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableGPSCoordinates.PARAMETER_SUBTYPE)) {
                g = new DordavoEnableGPSCoordinates(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableOptimizedRead.PARAMETER_SUBTYPE)) {
                h = new DordavoEnableOptimizedRead(p);
            }
            offset += length;
        }
    }
}
