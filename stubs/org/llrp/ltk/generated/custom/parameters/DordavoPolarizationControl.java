// Stand-in for the reader vendor's LLRP extension parameter DordavoPolarizationControl (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4038 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;

public class DordavoPolarizationControl extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4038);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected Bit polarizationControlEnabled;

    public DordavoPolarizationControl() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoPolarizationControl(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoPolarizationControl(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setPolarizationControlEnabled(Bit polarizationControlEnabled) {
        this.polarizationControlEnabled = polarizationControlEnabled;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(polarizationControlEnabled.encodeBinary());
        while (bits.length() % 8 != 0) {
            bits.add(false);
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        polarizationControlEnabled = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
    }
}
