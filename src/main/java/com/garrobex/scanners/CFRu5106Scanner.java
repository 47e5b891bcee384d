/*
 * Sets scanner type 103, so startConfig queues a power command before inventory; setPower clamps
 * the requested power before storing it in the shared CMD_SET_POWER row.
 */
package com.garrobex.scanners;

public class CFRu5106Scanner extends CFRu5103Scanner {

    CFRu5106Scanner(String name, String address, ScannerCallbacks c, int iConnType) {
        super(name, address, c, iConnType);
        ScannerHandler.gLogger.putt("CFRu5106Scanner.CFRu5106Scanner\n");
        m_iScannerType = 103;
    }

    @Override
    public void setPower(int iVal) {
        ScannerHandler.gLogger.putt("CFRu5106Scanner.setPower: %d\n", iVal);
        // Example: 45 becomes 30 (0x1E) and -3 becomes 0.
        int val = iVal;
        if (val < 0x00) {
            val = 0x00;
        } else if (val > 0x1E) {
            val = 0x1E;
        }
        CMD_DATA[CMD_SET_POWER][3] = (byte) val;
    }

}
