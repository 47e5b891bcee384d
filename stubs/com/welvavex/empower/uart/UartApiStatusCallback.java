// Stand-in for the EM UART API (com.welvavex.empower.uart): told when the UART service is bound or lost.
package com.welvavex.empower.uart;

public interface UartApiStatusCallback {
    void onUartApiConnected(UartManager manager);

    void onUartApiDisconnected();
}
