// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.type): reader connection state;
// a() gives its numeric code.
package com.ellevio.lib.dev.rfid.type;

public enum ConnectionState {
    Disconnected(0), Connecting(1), Connected(2);

    private final int code;

    ConnectionState(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
