// Stand-in for the Octane SDK's ReadResultStatus: the result of a tag read operation, by the LLRP C1G2 read result code.
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum ReadResultStatus {
    Success(0),
    NonspecificTagError(1),
    NoResponseFromTag(2),
    NonspecificReaderError(3);

    private static Map<Integer, ReadResultStatus> codeLookup = new HashMap<Integer, ReadResultStatus>();

    static {
        for (ReadResultStatus s : ReadResultStatus.values()) {
            codeLookup.put(s.code, s);
        }
    }

    private final int code;

    ReadResultStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null when no constant has the code. */
    public static ReadResultStatus fromCode(int code) {
        return codeLookup.get(code);
    }
}
