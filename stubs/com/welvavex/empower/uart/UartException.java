// Stand-in for the EM UART API (com.welvavex.empower.uart): API error.
package com.welvavex.empower.uart;

public class UartException extends Exception {
    public UartException(String message) {
        super(message);
    }

    public UartException(String message, Exception cause) {
        super(message, cause);
    }
}
