// Stand-in for the reader vendor's LLRP extension parameter DordavoDetailedVersion (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4013 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UTF8String_UTF_8;
import org.llrp.ltk.types.UnsignedInteger;

public class DordavoDetailedVersion extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4013);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected UTF8String_UTF_8 softwareVersion;
    protected UTF8String_UTF_8 hardwareVersion;

    public DordavoDetailedVersion() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoDetailedVersion(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoDetailedVersion(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public UTF8String_UTF_8 getSoftwareVersion() {
        return softwareVersion;
    }

    public UTF8String_UTF_8 getHardwareVersion() {
        return hardwareVersion;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(softwareVersion.encodeBinary());
        bits.append(hardwareVersion.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        softwareVersion = new UTF8String_UTF_8(bits.subList(offset, bits.length() - offset));
        offset += softwareVersion.encodeBinary().length();
        hardwareVersion = new UTF8String_UTF_8(bits.subList(offset, bits.length() - offset));
        offset += hardwareVersion.encodeBinary().length();
    }
}
