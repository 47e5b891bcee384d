// Stand-in for the ATID handheld library's dump helper (com.ellevio.lib.util.HexDump).
package com.ellevio.lib.util;

public class HexDump {
    public static String a(byte[] b, int offset, int length) {
        return HexUtil.toHexString(b, offset, length);
    }
}
