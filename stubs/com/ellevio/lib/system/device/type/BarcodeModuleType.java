// Stand-in for the ATID handheld library (com.ellevio.lib.system.device.type): barcode module, stored by code
// in the device option file.
package com.ellevio.lib.system.device.type;

public enum BarcodeModuleType {
    None(0);

    private final int code;

    BarcodeModuleType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static BarcodeModuleType fromCode(int code) {
        for (BarcodeModuleType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return None;
    }
}
