/*
 * Configures one scanner variant: the constructor sets its type code and packet byte positions,
 * and startConfig rebuilds the command list before sending command 14.
 */
package com.garrobex.scanners;

public class Scanfob4000iScanner extends ScanfobScanner {

    Scanfob4000iScanner(String scannerName, String scannerAddress, ScannerCallbacks scannerCallbacks, int eventMask) {
        super(scannerName, scannerAddress, scannerCallbacks, eventMask);
        m_iScannerType = 26;
        m_iStartByte = 2;
        m_iActionByte = 3;
        ScannerHandler.gLogger.putt("Scanfob4000i scanner object created\n");
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("Scanfob4000iScanner.startConfig\n");
        m_iMode = 3;
        m_lstCommands.clear();
        putCommand(6);
        putCommand(9);
        putCommand(11);
        // Command 13 is included only when m_iBtTimeout is zero or more.
        if (m_iBtTimeout >= 0) putCommand(13);
        putCommand(23);
        sendCommand(14);
    }
}
