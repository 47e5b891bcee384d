// Stand-in for the Octane SDK's HubFaultStatus: the fault status of an antenna hub, kept as the code the reader
// sends (the SDK's names for the codes are not known here).
package com.dordavo.octane;

public class HubFaultStatus {
    private final int code;

    private HubFaultStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static HubFaultStatus fromCode(int code) {
        return new HubFaultStatus(code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HubFaultStatus && ((HubFaultStatus) o).code == code;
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
