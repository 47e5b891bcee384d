// Stand-in for the Juno T41 RFID SDK (com.welvavex.mcs.rfid.v1.aei): a railcar AEI tag.
package com.welvavex.mcs.rfid.v1.aei;

import java.math.BigInteger;

public class Railcar extends AeiTag {
    Railcar(BigInteger bits, int length) {
        super(bits, length);
    }

    public int getCarNumber() {
        return field(24, 20);
    }
}
