package com.garrobex.scanners;

/**
 * Scanfob-CS3070 barcode scanner: the Scanfob protocol under its own scanner type.
 */
public class CS3070Scanner extends ScanfobScanner {

    CS3070Scanner(String scannerAddress, String scannerName, ScannerCallbacks scannerCallbacks, int mode) {
        super(scannerAddress, scannerName, scannerCallbacks, mode);
        // Assigned after the super call, so this type replaces any value the parent constructor
        // set.
        m_iScannerType = 25;
        ScannerHandler.gLogger.putt("CS3070 scanner object created\n");
    }
}
