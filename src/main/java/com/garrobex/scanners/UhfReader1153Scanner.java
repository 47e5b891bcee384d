package com.garrobex.scanners;

/**
 * idChamp-1153 UHF reader: speaks the same ASCII command set as the 1128.
 */
public class UhfReader1153Scanner extends UhfReader1128Scanner {

    UhfReader1153Scanner(String strAddress, String strName, ScannerCallbacks hOwner, int iScannerId) {
        super(strAddress, strName, hOwner, iScannerId);
        // Assigned after the super call, so it replaces the 1128 type.
        m_iScannerType = 18;
        ScannerHandler.gLogger.putt("UHF1153 scanner object created\n");
    }
}
