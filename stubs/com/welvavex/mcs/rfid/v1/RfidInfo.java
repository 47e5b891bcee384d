// Stand-in for the Juno T41 RFID SDK (com.welvavex.mcs.rfid.v1): module limits.
package com.welvavex.mcs.rfid.v1;

public class RfidInfo {
    private final int powerMin;
    private final int powerMax;

    RfidInfo(int powerMin, int powerMax) {
        this.powerMin = powerMin;
        this.powerMax = powerMax;
    }

    public int getPowerMin() {
        return powerMin;
    }

    public int getPowerMax() {
        return powerMax;
    }
}
