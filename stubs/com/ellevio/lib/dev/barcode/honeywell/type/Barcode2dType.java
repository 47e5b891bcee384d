// Stand-in for the ATID handheld library (com.ellevio.lib.dev.barcode.honeywell.type): 2D engine code
// id, a(char) looks one up by the engine's code id character.
package com.ellevio.lib.dev.barcode.honeywell.type;

public class Barcode2dType {
    private final char id;

    private Barcode2dType(char id) {
        this.id = id;
    }

    public static Barcode2dType a(char id) {
        return new Barcode2dType(id);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
