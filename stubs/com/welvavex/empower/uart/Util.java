// Stand-in for the EM UART API (com.welvavex.empower.uart): argument checks.
package com.welvavex.empower.uart;

class Util {
    static <T> T checkNotNull(T value) {
        return checkNotNull(value, "argument is null!");
    }

    static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
