// Stand-in for the ATID handheld library (com.ellevio.lib.system.device.type): UHF module, stored by code
// in the device option file.
package com.ellevio.lib.system.device.type;

public enum RfidModuleType {
    None(0), I900MA(1), ATX00S_1(2), AT9200P_1(3), AT6EM_1(4);

    private final int code;

    RfidModuleType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static RfidModuleType fromCode(int code) {
        for (RfidModuleType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return None;
    }
}
