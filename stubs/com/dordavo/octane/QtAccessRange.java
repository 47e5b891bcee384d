// Stand-in for the Octane SDK's QtAccessRange: the QT access range of a tag, kept as the code the reader
// sends (the SDK's names for the codes are not known here).
package com.dordavo.octane;

public class QtAccessRange {
    private final int code;

    private QtAccessRange(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static QtAccessRange fromCode(int code) {
        return new QtAccessRange(code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QtAccessRange && ((QtAccessRange) o).code == code;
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
