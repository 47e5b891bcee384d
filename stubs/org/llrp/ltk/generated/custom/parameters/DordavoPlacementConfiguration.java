// Stand-in for the reader vendor's LLRP extension parameter DordavoPlacementConfiguration (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4037 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedInteger;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoPlacementConfiguration extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4037);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedShort heightCm;
    protected SignedInteger facilityXLocationCm;
    protected SignedInteger facilityYLocationCm;
    protected SignedShort orientationDegrees;

    public DordavoPlacementConfiguration() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoPlacementConfiguration(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoPlacementConfiguration(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setHeightCm(UnsignedShort heightCm) {
        this.heightCm = heightCm;
    }

    public void setFacilityXLocationCm(SignedInteger facilityXLocationCm) {
        this.facilityXLocationCm = facilityXLocationCm;
    }

    public void setFacilityYLocationCm(SignedInteger facilityYLocationCm) {
        this.facilityYLocationCm = facilityYLocationCm;
    }

    public void setOrientationDegrees(SignedShort orientationDegrees) {
        this.orientationDegrees = orientationDegrees;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(heightCm.encodeBinary());
        bits.append(facilityXLocationCm.encodeBinary());
        bits.append(facilityYLocationCm.encodeBinary());
        bits.append(orientationDegrees.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        heightCm = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        facilityXLocationCm = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
        facilityYLocationCm = new SignedInteger(bits.subList(offset, SignedInteger.length()));
        offset += SignedInteger.length();
        orientationDegrees = new SignedShort(bits.subList(offset, SignedShort.length()));
        offset += SignedShort.length();
    }
}
