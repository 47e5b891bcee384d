// Stand-in for the reader vendor's LLRP extension parameter DordavoC1G2LocationConfig (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4054 is this stand-in's own, used alike by the app and the stand-in reader.
package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.LLRPBitList;
import org.weldalia.ltk.types.UnsignedInteger;

public class DordavoC1G2LocationConfig extends Custom {
    // parameter subtype
    public static final UnsignedInteger a = new UnsignedInteger(4054);
    // vendor identifier
    public static final UnsignedInteger b = new UnsignedInteger(25882);

    public DordavoC1G2LocationConfig() {
        this.vendorIdentifier = b;
        this.parameterSubtype = a;
    }

    public DordavoC1G2LocationConfig(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoC1G2LocationConfig(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }
}
