// Stand-in for the Octane SDK's QtGetConfigResultStatus: the result of a QT get-config operation, by the reader's result code.
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum QtGetConfigResultStatus {
    Success(0),
    NonspecificTagError(1),
    NoResponseFromTag(2),
    NonspecificReaderError(3),
    IncorrectPasswordError(4);

    private static Map<Integer, QtGetConfigResultStatus> codeLookup = new HashMap<Integer, QtGetConfigResultStatus>();

    static {
        for (QtGetConfigResultStatus s : QtGetConfigResultStatus.values()) {
            codeLookup.put(s.code, s);
        }
    }

    private final int code;

    QtGetConfigResultStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null when no constant has the code. */
    public static QtGetConfigResultStatus fromCode(int code) {
        return codeLookup.get(code);
    }
}
