// Stand-in for the Octane SDK's LockResultStatus: the result of a tag lock operation, by the LLRP C1G2 lock result code.
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum LockResultStatus {
    Success(0),
    InsufficientPower(1),
    NonspecificTagError(2),
    NoResponseFromTag(3),
    NonspecificReaderError(4);

    private static Map<Integer, LockResultStatus> codeLookup = new HashMap<Integer, LockResultStatus>();

    static {
        for (LockResultStatus s : LockResultStatus.values()) {
            codeLookup.put(s.code, s);
        }
    }

    private final int code;

    LockResultStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null when no constant has the code. */
    public static LockResultStatus fromCode(int code) {
        return codeLookup.get(code);
    }
}
