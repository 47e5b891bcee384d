package com.garrobex.blelib;

/** BLE device discovery. */
public interface LIBHandlerAPIscanner {
    void SetCallbacksScanner(LIBCallbacksScanner callbacks);
    void UnregisterCallbacksScanner(LIBCallbacksScanner callbacks);
    boolean startBLEScan();
    /**
     * The timeout is in seconds, and the scanner gets milliseconds.
     */
    boolean startBLEScan(long timeoutSeconds);
    boolean stopBLEScan();
    boolean isScanning();
}
