// Stand-in for the Octane SDK's QtSetConfigResultStatus: the result of a QT set-config operation, by the reader's result code
// (the codes are taken as those of the QT get-config result).
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum QtSetConfigResultStatus {
    Success(0),
    NonspecificTagError(1),
    NoResponseFromTag(2),
    NonspecificReaderError(3),
    IncorrectPasswordError(4);

    private static Map<Integer, QtSetConfigResultStatus> codeLookup = new HashMap<Integer, QtSetConfigResultStatus>();

    static {
        for (QtSetConfigResultStatus s : QtSetConfigResultStatus.values()) {
            codeLookup.put(s.code, s);
        }
    }

    private final int code;

    QtSetConfigResultStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null when no constant has the code. */
    public static QtSetConfigResultStatus fromCode(int code) {
        return codeLookup.get(code);
    }
}
