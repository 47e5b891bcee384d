/*
 * Holds a static log level; isEnabled(n) returns true when that level is at least n.
 */
package com.ellevio.lib.dev.rfid;

public class GlobalData {

    private static int level = 0;

    public static boolean isEnabled(int level) {
        return GlobalData.level >= level;
    }

}
