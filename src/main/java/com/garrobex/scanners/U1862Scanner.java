package com.garrobex.scanners;

/**
 * idChamp-1862 UHF reader: uses the ScanfobUHF frames for trigger, read mode and tag writes.
 */
public class U1862Scanner extends ScanfobUHFScanner {

    U1862Scanner(String sAddress, String sName, ScannerCallbacks pLnr, int rt) {
        super(sAddress, sName, pLnr, rt);
        m_iScannerType = 22;
        ScannerHandler.gLogger.putt("U1862 scanner object created\n");
    }

    public void readTag() {
        ScannerHandler.gLogger.putt("U1862Scanner.readTag\n");
        // Starts one read through the UHF start-trigger frame.
        sendStartTriggerUHF();
    }

    public void setCMode(boolean bConstant) {
        // Keeps the current beep setting and changes only constant reading.
        setConstantRead(bConstant, m_bBeep, true);
    }
}
