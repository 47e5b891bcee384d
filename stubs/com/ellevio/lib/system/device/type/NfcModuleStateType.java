// Stand-in for the ATID handheld library (com.ellevio.lib.system.device.type): NFC module state, stored by code
// in the device option file.
package com.ellevio.lib.system.device.type;

public enum NfcModuleStateType {
    None(0);

    private final int code;

    NfcModuleStateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static NfcModuleStateType fromCode(int code) {
        for (NfcModuleStateType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return None;
    }
}
