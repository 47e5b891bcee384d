// Stand-in for the reader vendor's LLRP extension parameter DordavoC1G2LocationConfig (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4054 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import java.util.ArrayList;
import java.util.List;
import org.llrp.ltk.generated.parameters.C1G2Filter;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.TwoBitField;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoC1G2LocationConfig extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4054);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedShort modeIndex = new UnsignedShort(0);
    protected TwoBitField session = new TwoBitField();
    protected DordavoTransmitPower dordavoTransmitPower;
    protected List<C1G2Filter> c1G2FilterList;

    public DordavoC1G2LocationConfig() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoC1G2LocationConfig(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoC1G2LocationConfig(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setModeIndex(UnsignedShort modeIndex) {
        this.modeIndex = modeIndex;
    }

    public void setSession(TwoBitField session) {
        this.session = session;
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
        bits.append(modeIndex.encodeBinary());
        bits.append(session.encodeBinary());
        while (bits.length() % 8 != 0) {
            bits.add(false);
        }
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
        modeIndex = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        session = new TwoBitField(bits.subList(offset, TwoBitField.length()));
        offset += TwoBitField.length();
        offset = (offset + 7) / 8 * 8;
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
