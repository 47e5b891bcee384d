// Stand-in for the reader vendor's LLRP extension parameter DordavoGPIDebounceConfiguration (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4024 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoGPIDebounceConfiguration extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4024);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedShort gPIPortNum;
    protected UnsignedInteger gPIDebounceTimerMSec;

    public DordavoGPIDebounceConfiguration() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoGPIDebounceConfiguration(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoGPIDebounceConfiguration(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setGPIPortNum(UnsignedShort gPIPortNum) {
        this.gPIPortNum = gPIPortNum;
    }

    public void setGPIDebounceTimerMSec(UnsignedInteger gPIDebounceTimerMSec) {
        this.gPIDebounceTimerMSec = gPIDebounceTimerMSec;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(gPIPortNum.encodeBinary());
        bits.append(gPIDebounceTimerMSec.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        gPIPortNum = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        gPIDebounceTimerMSec = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();
    }
}
