package com.garrobex.scanners;

/**
 * Scanfob reached as a classic Bluetooth device (type 21): the Scanfob protocol under its own type.
 */
public class ScanfobBLEScanner extends ScanfobScanner {

    ScanfobBLEScanner(String scannerAddress, String scannerName, ScannerCallbacks scannerCallbacks, int mode) {
        super(scannerAddress, scannerName, scannerCallbacks, mode);
        // Assigned after the super call, so this type replaces any value the parent constructor
        // set.
        m_iScannerType = 21;
        ScannerHandler.gLogger.putt("ScanfobBLE scanner object created\n");
    }
}
