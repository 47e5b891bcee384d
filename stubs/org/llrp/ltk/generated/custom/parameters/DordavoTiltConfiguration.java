// Stand-in for the reader vendor's LLRP extension parameter DordavoTiltConfiguration (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4053 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedInteger;
import org.llrp.ltk.types.UnsignedInteger;

public class DordavoTiltConfiguration extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4053);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected SignedInteger xAxis;
    protected SignedInteger yAxis;

    public DordavoTiltConfiguration() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoTiltConfiguration(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoTiltConfiguration(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public SignedInteger getXAxis() {
        return xAxis;
    }

    public SignedInteger getYAxis() {
        return yAxis;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(xAxis.encodeBinary());
        bits.append(yAxis.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        xAxis = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
        yAxis = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
    }
}
