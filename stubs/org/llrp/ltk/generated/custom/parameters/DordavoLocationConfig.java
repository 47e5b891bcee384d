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
    protected UnsignedShort computeWindow = new UnsignedShort(0);
    protected UnsignedShort tagAgeInterval = new UnsignedShort(0);
    protected UnsignedShort updateInterval = new UnsignedShort(0);
    protected DordavoDisabledAntennas dordavoDisabledAntennas;
    protected DordavoLocationAlgorithmControl dordavoLocationAlgorithmControl;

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

    public void setComputeWindow(UnsignedShort computeWindow) {
        this.computeWindow = computeWindow;
    }

    public void setTagAgeInterval(UnsignedShort tagAgeInterval) {
        this.tagAgeInterval = tagAgeInterval;
    }

    public void setUpdateInterval(UnsignedShort updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setDordavoDisabledAntennas(DordavoDisabledAntennas dordavoDisabledAntennas) {
        this.dordavoDisabledAntennas = dordavoDisabledAntennas;
    }

    public void setDordavoLocationAlgorithmControl(DordavoLocationAlgorithmControl dordavoLocationAlgorithmControl) {
        this.dordavoLocationAlgorithmControl = dordavoLocationAlgorithmControl;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(computeWindow.encodeBinary());
        bits.append(tagAgeInterval.encodeBinary());
        bits.append(updateInterval.encodeBinary());
        if (dordavoDisabledAntennas != null) {
            bits.append(dordavoDisabledAntennas.encodeBinary());
        }
        if (dordavoLocationAlgorithmControl != null) {
            bits.append(dordavoLocationAlgorithmControl.encodeBinary());
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        computeWindow = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        tagAgeInterval = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        updateInterval = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        // nested parameters follow, each a whole TLV
        while (offset < bits.length()) {
            int length = new UnsignedShort(bits.subList(offset + 16, 16)).intValue() * 8;
            LLRPBitList p = bits.subList(offset, length);
            if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoDisabledAntennas.PARAMETER_SUBTYPE)) {
                dordavoDisabledAntennas = new DordavoDisabledAntennas(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoLocationAlgorithmControl.PARAMETER_SUBTYPE)) {
                dordavoLocationAlgorithmControl = new DordavoLocationAlgorithmControl(p);
            }
            offset += length;
        }
    }
}
