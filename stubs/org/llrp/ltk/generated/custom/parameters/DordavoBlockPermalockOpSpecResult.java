// Stand-in for the reader vendor's LLRP extension parameter DordavoBlockPermalockOpSpecResult (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4009 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.DordavoBlockPermalockResultType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoBlockPermalockOpSpecResult extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4009);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoBlockPermalockResultType result;
    protected UnsignedShort opSpecID;

    public DordavoBlockPermalockOpSpecResult() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoBlockPermalockOpSpecResult(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoBlockPermalockOpSpecResult(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public DordavoBlockPermalockResultType getResult() {
        return result;
    }

    public UnsignedShort getOpSpecID() {
        return opSpecID;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(result.encodeBinary());
        bits.append(opSpecID.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        result = new DordavoBlockPermalockResultType(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        opSpecID = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
    }
}
