// Stand-in for the Octane SDK's GpoMode: how a GPO port is driven; the code is the reader's
// advanced GPO mode (0, normal, needs no advanced GPO setting).
package com.dordavo.octane;

public enum GpoMode {
    Normal(0);

    private final int code;

    GpoMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
