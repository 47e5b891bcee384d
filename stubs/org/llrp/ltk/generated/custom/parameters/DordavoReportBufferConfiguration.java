// Stand-in for the reader vendor's LLRP extension parameter DordavoReportBufferConfiguration (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4045 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;

public class DordavoReportBufferConfiguration extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4045);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

    public DordavoReportBufferConfiguration() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoReportBufferConfiguration(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoReportBufferConfiguration(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }
}
