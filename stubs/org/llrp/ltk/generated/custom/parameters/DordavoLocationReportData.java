// Stand-in for the reader vendor's LLRP extension parameter DordavoLocationReportData (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4029 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedInteger;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoLocationReportData extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4029);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedLong_DATETIME lastSeenTimestampUTC;
    protected SignedInteger locXCentimeters;
    protected SignedInteger locYCentimeters;
    protected UnsignedByte type;
    protected DordavoLocationConfidence dordavoLocationConfidence;

    public DordavoLocationReportData() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoLocationReportData(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoLocationReportData(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public UnsignedLong_DATETIME getLastSeenTimestampUTC() {
        return lastSeenTimestampUTC;
    }

    public SignedInteger getLocXCentimeters() {
        return locXCentimeters;
    }

    public SignedInteger getLocYCentimeters() {
        return locYCentimeters;
    }

    public UnsignedByte getType() {
        return type;
    }

    public DordavoLocationConfidence getDordavoLocationConfidence() {
        return dordavoLocationConfidence;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(lastSeenTimestampUTC.encodeBinary());
        bits.append(locXCentimeters.encodeBinary());
        bits.append(locYCentimeters.encodeBinary());
        bits.append(type.encodeBinary());
        if (dordavoLocationConfidence != null) {
            bits.append(dordavoLocationConfidence.encodeBinary());
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        lastSeenTimestampUTC = new UnsignedLong_DATETIME(bits.subList(offset, UnsignedLong_DATETIME.length()));
        offset += UnsignedLong_DATETIME.length();
        locXCentimeters = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
        locYCentimeters = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
        type = new UnsignedByte(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        // nested parameters follow, each a whole TLV
        while (offset < bits.length()) {
            int length = new UnsignedShort(bits.subList(offset + 16, 16)).intValue() * 8;
            LLRPBitList p = bits.subList(offset, length);
            if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoLocationConfidence.PARAMETER_SUBTYPE)) {
                dordavoLocationConfidence = new DordavoLocationConfidence(p);
            }
            offset += length;
        }
    }
}
