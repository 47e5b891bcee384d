/*
 * Variant of ScanfobQIDScanner that only sets scanner type 38 and an interval time of 400,
 * inheriting everything else.
 */
package com.garrobex.scanners;

import static com.garrobex.scanners.ScannerHandler.gLogger;

public class EUBScanner extends ScanfobQIDScanner {

    EUBScanner(String strMAC, String strName, ScannerCallbacks cb, int iid) {
        super(strMAC, strName, cb, iid);
        m_iScannerType = 38;
        iIntervalTime = 400;
        gLogger.putt("EUB scanner object created\n");
    }
}
