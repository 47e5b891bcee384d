package com.garrobex.scanners;

/**
 * Scanfob 2002i ("Scanfob-!" names): the Scanfob protocol under its own scanner type.
 */
public class Scanfob2002iScanner extends ScanfobScanner {

    Scanfob2002iScanner(String scannerAddress, String scannerName, ScannerCallbacks scannerCallbacks, int mode) {
        super(scannerAddress, scannerName, scannerCallbacks, mode);
        // Assigned after the super call, so this type replaces any value the parent constructor
        // set.
        m_iScannerType = 27;
        ScannerHandler.gLogger.putt("Scanfob2002i scanner object created\n");
    }
}
