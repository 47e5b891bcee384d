// Stand-in for the Octane SDK's KillResultStatus: the result of a tag kill operation, by the LLRP C1G2 kill result code.
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum KillResultStatus {
    Success(0),
    ZeroKillPasswordError(1),
    InsufficientPower(2),
    NonspecificTagError(3),
    NoResponseFromTag(4),
    NonspecificReaderError(5);

    private static Map<Integer, KillResultStatus> codeLookup = new HashMap<Integer, KillResultStatus>();

    static {
        for (KillResultStatus s : KillResultStatus.values()) {
            codeLookup.put(s.code, s);
        }
    }

    private final int code;

    KillResultStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null when no constant has the code. */
    public static KillResultStatus fromCode(int code) {
        return codeLookup.get(code);
    }
}
