// Stand-in for the Octane SDK's QtDataProfile: the QT data profile of a tag, kept as the code the reader
// sends (the SDK's names for the codes are not known here).
package com.dordavo.octane;

public class QtDataProfile {
    private final int code;

    private QtDataProfile(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static QtDataProfile fromCode(int code) {
        return new QtDataProfile(code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QtDataProfile && ((QtDataProfile) o).code == code;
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
