// Stand-in for the ATID handheld library's logger (com.ellevio.lib.diagnostics.ATLog): formats and
// writes to the Android log. a/b/c are the short forms of debug/info/error.
package com.ellevio.lib.diagnostics;

import android.util.Log;

import java.util.Locale;

public class ATLog {
    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void exception(String tag, Exception e, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), e);
    }

    public static void errorWithCause(String tag, Exception e, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), e);
    }

    public static void a(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void b(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    public static void c(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void c(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
