// Stand-in for the Octane SDK's MarginReadResult: the result of a margin read operation, kept as the code the reader
// sends (the SDK's names for the codes are not known here).
package com.dordavo.octane;

public class MarginReadResult {
    private final int code;

    private MarginReadResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static MarginReadResult fromCode(int code) {
        return new MarginReadResult(code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MarginReadResult && ((MarginReadResult) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
