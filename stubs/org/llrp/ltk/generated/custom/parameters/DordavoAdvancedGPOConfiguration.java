// Stand-in for the reader vendor's LLRP extension parameter DordavoAdvancedGPOConfiguration (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4002 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.DordavoAdvancedGPOMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoAdvancedGPOConfiguration extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4002);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedShort gPOPortNum;
    protected DordavoAdvancedGPOMode gPOMode;
    protected UnsignedInteger gPOPulseDurationMSec;

    public DordavoAdvancedGPOConfiguration() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoAdvancedGPOConfiguration(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoAdvancedGPOConfiguration(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setGPOPortNum(UnsignedShort gPOPortNum) {
        this.gPOPortNum = gPOPortNum;
    }

    public void setGPOMode(DordavoAdvancedGPOMode gPOMode) {
        this.gPOMode = gPOMode;
    }

    public void setGPOPulseDurationMSec(UnsignedInteger gPOPulseDurationMSec) {
        this.gPOPulseDurationMSec = gPOPulseDurationMSec;
    }

    public DordavoAdvancedGPOMode getGPOMode() {
        return gPOMode;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(gPOPortNum.encodeBinary());
        bits.append(gPOMode.encodeBinary());
        bits.append(gPOPulseDurationMSec.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        gPOPortNum = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        gPOMode = new DordavoAdvancedGPOMode(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        gPOPulseDurationMSec = new UnsignedInteger(bits.subList(offset, UnsignedInteger.length()));
        offset += UnsignedInteger.length();
    }
}
