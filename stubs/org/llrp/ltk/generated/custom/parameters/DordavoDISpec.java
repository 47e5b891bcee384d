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
    protected DordavoDirectionConfig dordavoDirectionConfig;
    protected DordavoC1G2DirectionConfig dordavoC1G2DirectionConfig;
    protected DordavoDirectionSectors dordavoDirectionSectors;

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

    public void setDordavoDirectionConfig(DordavoDirectionConfig dordavoDirectionConfig) {
        this.dordavoDirectionConfig = dordavoDirectionConfig;
    }

    public void setDordavoC1G2DirectionConfig(DordavoC1G2DirectionConfig dordavoC1G2DirectionConfig) {
        this.dordavoC1G2DirectionConfig = dordavoC1G2DirectionConfig;
    }

    public void setDordavoDirectionSectors(DordavoDirectionSectors dordavoDirectionSectors) {
        this.dordavoDirectionSectors = dordavoDirectionSectors;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        if (dordavoDirectionConfig != null) {
            bits.append(dordavoDirectionConfig.encodeBinary());
        }
        if (dordavoC1G2DirectionConfig != null) {
            bits.append(dordavoC1G2DirectionConfig.encodeBinary());
        }
        if (dordavoDirectionSectors != null) {
            bits.append(dordavoDirectionSectors.encodeBinary());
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
                dordavoDirectionConfig = new DordavoDirectionConfig(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoC1G2DirectionConfig.PARAMETER_SUBTYPE)) {
                dordavoC1G2DirectionConfig = new DordavoC1G2DirectionConfig(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoDirectionSectors.PARAMETER_SUBTYPE)) {
                dordavoDirectionSectors = new DordavoDirectionSectors(p);
            }
            offset += length;
        }
    }
}
