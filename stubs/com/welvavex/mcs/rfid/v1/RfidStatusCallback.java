// Stand-in for the Juno T41 RFID SDK (com.welvavex.mcs.rfid.v1): told when the RFID service is ready.
package com.welvavex.mcs.rfid.v1;

public abstract class RfidStatusCallback {
    public abstract void onAPIReady();
}
