// Stand-in for the reader vendor's LLRP extension parameter DordavoDirectionSectors (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4019 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShortArray;

public class DordavoDirectionSectors extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4019);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UnsignedShortArray enabledSectorIDs = new UnsignedShortArray();

    public DordavoDirectionSectors() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoDirectionSectors(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoDirectionSectors(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setEnabledSectorIDs(UnsignedShortArray enabledSectorIDs) {
        this.enabledSectorIDs = enabledSectorIDs;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(enabledSectorIDs.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        enabledSectorIDs = new UnsignedShortArray(bits.subList(offset, bits.length() - offset));
        offset += enabledSectorIDs.encodeBinary().length();
    }
}
