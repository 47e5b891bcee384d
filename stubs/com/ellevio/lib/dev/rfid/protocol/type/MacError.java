// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.protocol.type): MAC error code of
// a command end packet.
package com.ellevio.lib.dev.rfid.protocol.type;

public class MacError {
    private final int code;

    private MacError(int code) {
        this.code = code;
    }

    public static MacError fromCode(int code) {
        return new MacError(code);
    }

    @Override
    public String toString() {
        return code == 0 ? "Success" : String.format("MacError(0x%04X)", code);
    }
}
