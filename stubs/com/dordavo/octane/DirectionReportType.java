// Stand-in for the Octane SDK's DirectionReportType: the kind of direction report, by the code the reader sends.
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum DirectionReportType {
    Entry(0),
    Update(1),
    Exit(2);

    private static Map<Integer, DirectionReportType> codeLookup = new HashMap<Integer, DirectionReportType>();

    static {
        for (DirectionReportType s : DirectionReportType.values()) {
            codeLookup.put(s.code, s);
        }
    }

    private final int code;

    DirectionReportType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null when no constant has the code. */
    public static DirectionReportType fromCode(int code) {
        return codeLookup.get(code);
    }
}
