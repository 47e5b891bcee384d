// Stand-in for the Juno T41 RFID SDK (com.welvavex.mcs.rfid.v1): SDK error.
package com.welvavex.mcs.rfid.v1;

public class RfidException extends Exception {
    public RfidException(String message) {
        super(message);
    }
}
