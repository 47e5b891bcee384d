// Stand-in for the ATID handheld library's string helper (com.ellevio.lib.util.StringUtil):
// shows control characters of a text as <hex>.
package com.ellevio.lib.util;

public class StringUtil {
    public static String a(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c == 0x7F) {
                sb.append(String.format("<%02X>", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
