// Stand-in for the Alien handheld RFID SDK (com.alien.rfid): result of a single read.
package com.alien.rfid;

public class RFIDResult {
    private final boolean success;
    private final Object data;

    RFIDResult(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
