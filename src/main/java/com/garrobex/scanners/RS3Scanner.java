/*
 * Scanner type 34 that sends no configuration commands: startConfig calls finishMode right after
 * the base setup. Packet parsing and command replies are handled by the base Scanner, and this
 * class only adds logging.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class RS3Scanner extends Scanner {
    String sEndBlock = "RF Ideas>";

    RS3Scanner(String name, String address, ScannerCallbacks cb, int id) {
        super(name, address, cb, id);
        m_iScannerType = 34;

        ScannerHandler.gLogger.putt("RS3Scanner object created\n");
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("RS3Scanner.startConfig\n");
        super.startConfig();
        finishMode();
    }

    @Override
    protected boolean parsePacket(ByteArrayBuffer bPacket) {
        ScannerHandler.gLogger.putt("RS3Scanner.parsePacket\n");
        return super.parsePacket(bPacket);
    }

    @Override
    protected boolean processCommandResponse(ByteArrayBuffer bPacket) {
        // The base result is returned unchanged and logged together with m_iLastCmdSent.
        boolean res = super.processCommandResponse(bPacket);
        ScannerHandler.gLogger.putt("RS3Scanner.processCommandResponse[%B]: LastCmdSent=%d\n", res, m_iLastCmdSent);

        return res;
    }
}
