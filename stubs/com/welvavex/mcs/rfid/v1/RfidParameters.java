// Stand-in for the Juno T41 RFID SDK (com.welvavex.mcs.rfid.v1): module settings.
package com.welvavex.mcs.rfid.v1;

public class RfidParameters {
    private int readPower;

    RfidParameters(int readPower) {
        this.readPower = readPower;
    }

    public int getReadPower() {
        return readPower;
    }

    public void setReadPower(int readPower) {
        this.readPower = readPower;
    }
}
