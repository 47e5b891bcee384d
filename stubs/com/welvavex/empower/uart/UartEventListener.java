// Stand-in for the EM UART API (com.welvavex.empower.uart): events of an open UART device.
package com.welvavex.empower.uart;

public interface UartEventListener {
    void onBytesAvailable(int numBytes);

    void onLineStatusChanged(int newLineStatus);

    void onModemStatusChanged(int newModemStatus);
}
