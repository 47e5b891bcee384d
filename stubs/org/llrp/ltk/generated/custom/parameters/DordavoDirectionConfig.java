// Stand-in for the reader vendor's LLRP extension parameter DordavoDirectionConfig (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4015 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionFieldOfView;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoDirectionConfig extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4015);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedShort tagAgeInterval = new UnsignedShort(0);
    protected UnsignedShort updateInterval = new UnsignedShort(0);
    protected DordavoDirectionFieldOfView fieldOfView = new DordavoDirectionFieldOfView(0);
    protected DordavoDirectionUserTagPopulationLimit dordavoDirectionUserTagPopulationLimit;

    public DordavoDirectionConfig() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoDirectionConfig(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoDirectionConfig(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setTagAgeInterval(UnsignedShort tagAgeInterval) {
        this.tagAgeInterval = tagAgeInterval;
    }

    public void setUpdateInterval(UnsignedShort updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setFieldOfView(DordavoDirectionFieldOfView fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public void setDordavoDirectionUserTagPopulationLimit(DordavoDirectionUserTagPopulationLimit dordavoDirectionUserTagPopulationLimit) {
        this.dordavoDirectionUserTagPopulationLimit = dordavoDirectionUserTagPopulationLimit;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(tagAgeInterval.encodeBinary());
        bits.append(updateInterval.encodeBinary());
        bits.append(fieldOfView.encodeBinary());
        if (dordavoDirectionUserTagPopulationLimit != null) {
            bits.append(dordavoDirectionUserTagPopulationLimit.encodeBinary());
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        tagAgeInterval = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        updateInterval = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        fieldOfView = new DordavoDirectionFieldOfView(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        // nested parameters follow, each a whole TLV
        while (offset < bits.length()) {
            int length = new UnsignedShort(bits.subList(offset + 16, 16)).intValue() * 8;
            LLRPBitList p = bits.subList(offset, length);
            if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoDirectionUserTagPopulationLimit.PARAMETER_SUBTYPE)) {
                dordavoDirectionUserTagPopulationLimit = new DordavoDirectionUserTagPopulationLimit(p);
            }
            offset += length;
        }
    }
}
