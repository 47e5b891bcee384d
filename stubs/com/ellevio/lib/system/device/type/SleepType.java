// Stand-in for the ATID handheld library (com.ellevio.lib.system.device.type): sleep mode, stored by code
// in the device option file.
package com.ellevio.lib.system.device.type;

public enum SleepType {
    None(0);

    private final int code;

    SleepType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SleepType fromCode(int code) {
        for (SleepType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return None;
    }
}
