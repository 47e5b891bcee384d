// Stand-in for the Octane SDK's kind of location report, by the code the reader sends.
package com.dordavo.octane;

public enum LocationReportType {
    Entry,
    Update,
    Exit;

    public static LocationReportType fromCode(int code) {
        return values()[code];
    }
}
