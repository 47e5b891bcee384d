// Stand-in for the ATID handheld library (com.ellevio.lib.dev.barcode.opticon.type): Opticon code id,
// a(byte) looks one up by the engine's code byte.
package com.ellevio.lib.dev.barcode.opticon.type;

public class OpticonBarcodeType {
    private final byte code;

    private OpticonBarcodeType(byte code) {
        this.code = code;
    }

    public static OpticonBarcodeType a(byte code) {
        return new OpticonBarcodeType(code);
    }

    @Override
    public String toString() {
        return String.format("0x%02X", code);
    }
}
