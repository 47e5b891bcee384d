/*
 * Sets scanner type 105, so startConfig queues a power command before inventory; setPower clamps
 * power to 0..30 in the shared CMD_SET_POWER row.
 */
package com.garrobex.scanners;

public class CFRu5109Scanner extends CFRu5103Scanner {

    CFRu5109Scanner(String name, String address, ScannerCallbacks c, int iConnType) {
        super(name, address, c, iConnType);
        ScannerHandler.gLogger.putt("CFRu5109Scanner.CFRu5109Scanner\n");
        m_iScannerType = 105;
    }

    @Override
    public void setPower(int iVal) {
        ScannerHandler.gLogger.putt("CFRu5109Scanner.setPower: %d\n", iVal);
        // The static row is changed for every instance.
        int val = iVal;
        if (val < 0x00) {
            val = 0x00;
        } else if (val > 0x1E) {
            val = 0x1E;
        }
        CMD_DATA[CMD_SET_POWER][3] = (byte) val;
    }

}
