// Stand-in for the ATID handheld library (com.ellevio.lib.system.device.type): GPS module state, stored by code
// in the device option file.
package com.ellevio.lib.system.device.type;

public enum GpsModuleStateType {
    None(0);

    private final int code;

    GpsModuleStateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static GpsModuleStateType fromCode(int code) {
        for (GpsModuleStateType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return None;
    }
}
