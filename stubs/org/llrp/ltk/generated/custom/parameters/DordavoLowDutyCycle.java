// Stand-in for the reader vendor's LLRP extension parameter DordavoLowDutyCycle (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4032 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.DordavoLowDutyCycleMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoLowDutyCycle extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4032);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoLowDutyCycleMode lowDutyCycleMode;
    protected UnsignedShort emptyFieldTimeout;
    protected UnsignedShort fieldPingInterval;

    public DordavoLowDutyCycle() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoLowDutyCycle(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoLowDutyCycle(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setLowDutyCycleMode(DordavoLowDutyCycleMode lowDutyCycleMode) {
        this.lowDutyCycleMode = lowDutyCycleMode;
    }

    public void setEmptyFieldTimeout(UnsignedShort emptyFieldTimeout) {
        this.emptyFieldTimeout = emptyFieldTimeout;
    }

    public void setFieldPingInterval(UnsignedShort fieldPingInterval) {
        this.fieldPingInterval = fieldPingInterval;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(lowDutyCycleMode.encodeBinary());
        bits.append(emptyFieldTimeout.encodeBinary());
        bits.append(fieldPingInterval.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        lowDutyCycleMode = new DordavoLowDutyCycleMode(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        emptyFieldTimeout = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        fieldPingInterval = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
    }
}
