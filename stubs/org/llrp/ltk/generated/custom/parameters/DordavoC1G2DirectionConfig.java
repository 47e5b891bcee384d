// Stand-in for the reader vendor's LLRP extension parameter DordavoC1G2DirectionConfig (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4055 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import java.util.ArrayList;
import java.util.List;
import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionRFMode;
import org.llrp.ltk.generated.parameters.C1G2Filter;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoC1G2DirectionConfig extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4055);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoDirectionRFMode rFMode = new DordavoDirectionRFMode(0);
    protected DordavoTransmitPower dordavoTransmitPower;
    protected List<C1G2Filter> c1G2FilterList;

    public DordavoC1G2DirectionConfig() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoC1G2DirectionConfig(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoC1G2DirectionConfig(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setRFMode(DordavoDirectionRFMode rFMode) {
        this.rFMode = rFMode;
    }

    public void setDordavoTransmitPower(DordavoTransmitPower dordavoTransmitPower) {
        this.dordavoTransmitPower = dordavoTransmitPower;
    }

    public void setC1G2FilterList(List<C1G2Filter> c1G2FilterList) {
        this.c1G2FilterList = c1G2FilterList;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(rFMode.encodeBinary());
        if (dordavoTransmitPower != null) {
            bits.append(dordavoTransmitPower.encodeBinary());
        }
        if (c1G2FilterList != null) {
            for (C1G2Filter filter : c1G2FilterList) {
                bits.append(filter.encodeBinary());
            }
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        rFMode = new DordavoDirectionRFMode(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        // nested parameters follow, each a whole TLV
        while (offset < bits.length()) {
            int length = new UnsignedShort(bits.subList(offset + 16, 16)).intValue() * 8;
            LLRPBitList p = bits.subList(offset, length);
            if (new SignedShort(p.subList(6, 10)).equals(C1G2Filter.TYPENUM)) {
                if (c1G2FilterList == null) {
                    c1G2FilterList = new ArrayList<C1G2Filter>();
                }
                c1G2FilterList.add(new C1G2Filter(p));
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoTransmitPower.PARAMETER_SUBTYPE)) {
                dordavoTransmitPower = new DordavoTransmitPower(p);
            }
            offset += length;
        }
    }
}
