// Stand-in for the reader vendor's LLRP extension parameter DordavoGPSCoordinates (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4025 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedInteger;
import org.llrp.ltk.types.UnsignedInteger;

public class DordavoGPSCoordinates extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4025);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected SignedInteger latitude;
    protected SignedInteger longitude;

    public DordavoGPSCoordinates() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoGPSCoordinates(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoGPSCoordinates(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public SignedInteger getLatitude() {
        return latitude;
    }

    public SignedInteger getLongitude() {
        return longitude;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(latitude.encodeBinary());
        bits.append(longitude.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        latitude = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
        longitude = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
    }
}
