// Stand-in for the ATID handheld library's hex helpers (com.ellevio.lib.util.HexUtil).
package com.ellevio.lib.util;

public class HexUtil {
    // spaced hex for logs
    public static String toHexString(byte[] b) {
        return b == null ? "" : toHexString(b, 0, b.length);
    }

    public static String toHexString(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }

    // plain hex of length bytes from offset
    public static String toHexStringRange(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }
}
