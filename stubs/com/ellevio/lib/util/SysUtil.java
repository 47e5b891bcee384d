// Stand-in for the ATID handheld library's system helper (com.ellevio.lib.util.SysUtil).
package com.ellevio.lib.util;

public class SysUtil {
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void a(int ms) {
        sleep(ms);
    }
}
