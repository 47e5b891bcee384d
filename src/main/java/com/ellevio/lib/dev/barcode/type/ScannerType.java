/*
 * Lists scanner kinds, each with a numeric code and a model string; toString returns the model
 * rather than the constant name.
 */
package com.ellevio.lib.dev.barcode.type;

public enum ScannerType {
    None(0, "None"),
    Scanner1D(1, "SE955"),
    Scanner2D(2, "IT5X80"),
    Scanner2D_SE4710(3, "SE4710");

    private int code;
    private String model;

    private ScannerType(int code, String model) {
        this.code = code;
        this.model = model;
    }

    @Override
    public String toString() {
        return this.model;
    }
}
