/*
 * Asks the scanner for its serial number at startup and then reads CR-terminated replies from
 * m_strSavedData. startConfig sends command 1, the bytes "ID" plus CR. When processCommandResponse
 * sees that command answered, processReadScannerSNResponse takes out the serial, passes it on
 * through sendString and removes it from the saved data. After that the next queued command is
 * sent, or finishMode is called.
 */
package com.garrobex.scanners;

import java.util.regex.Pattern;
import org.apache.http.util.ByteArrayBuffer;

public class RestockScanner extends Scanner {
    private static final byte CMD_READ_SCANNER_SN = 0x01;

    /**
     * Indexed by command id; entry 1 is the serial-number request.
     */
    private static final byte[][] CMD_DATA = {
            new byte[]{},
            new byte[]{'I', 'D', 0x0D},
    };
    String m_strResponse = "";

    RestockScanner(String name, String address, ScannerCallbacks cb, int id) {
        super(name, address, cb, id);
        m_iScannerType = 2;
        m_iStartByte = 0;
        m_iActionByte = 0x0D;

        ScannerHandler.gLogger.putt("Restock scanner object created\n");
    }

    @Override
    protected void sendCommand(int iCmdId) {
        ScannerHandler.gLogger.putt("RestockScanner.sendCommand\n");
        // The base sendCommand runs first and then the command's bytes are sent; an id other than
        // 0 or 1 throws ArrayIndexOutOfBoundsException.
        super.sendCommand(iCmdId);
        sendData(CMD_DATA[iCmdId]);
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("RestockScanner.startConfig\n");
        super.startConfig();

        sendCommand(CMD_READ_SCANNER_SN);
    }

    @Override
    protected boolean processCommandResponse(ByteArrayBuffer packet) {
        boolean res = super.processCommandResponse(packet);
        ScannerHandler.gLogger.putt("RestockScanner.processCommandResponse\n");
        if (m_iLastCmdSent == CMD_READ_SCANNER_SN) {
            // Until a full serial line has arrived, nothing is sent here and finishMode is not
            // called.
            if (processReadScannerSNResponse()) {
                int iCmd = getNextCommand();
                if (iCmd > -1) {
                    sendCommand(iCmd);
                } else {
                    finishMode();
                }
            }
        }

        return res;
    }

    /**
     * Takes the text between the first "ID" and the CR that follows it: saved data of "xID123",
     * CR, "OK" yields serial "123" and leaves "xOK". Pattern.quote makes the serial match
     * literally when it is removed. If either marker is missing, false is returned and the saved
     * data is left as it was.
     */
    boolean processReadScannerSNResponse() {
        ScannerHandler.gLogger.putt("RestockScanner.processReadScannerSNResponse\n");
        boolean res = false;
        String str = new String(m_strSavedData.toByteArray());
        int iBegin = str.indexOf("ID");
        if (iBegin == -1) return res;
        iBegin += 2;
        int iEnd = str.indexOf("\r", iBegin);

        if (iEnd == -1) return res;

        m_strScannerSN = str.substring(iBegin, iEnd);
        str = str.replaceFirst(Pattern.quote("ID" + m_strScannerSN + "\r"), "");

        m_strSavedData.clear();
        m_strSavedData.append(str.getBytes(), 0, str.getBytes().length);
        res = true;

        ScannerHandler.gLogger.putt("Response is OK, scanner SN: %s\n", m_strScannerSN);
        sendString(109, -1, m_strScannerSN);

        return res;
    }

    /**
     * Moves the first CR-terminated line into m_strResponse and drops it from m_strSavedData: for
     * "OK\r\nNEXT" the response is "OK" and "NEXT" remains. Without a CR it returns false and
     * changes nothing.
     */
    boolean processStandardResponse() {
        boolean res = false;
        String str = new String(m_strSavedData.toByteArray());
        int iEnd = str.indexOf("\r");
        if (iEnd >= 0) {
            m_strResponse = str.substring(0, iEnd);
            // Skips CR plus one more byte, taken to be LF; if CR is the last character, only CR
            // is skipped.
            iEnd = Math.min(iEnd + 2, str.length());
            str = str.substring(iEnd);
            m_strSavedData.clear();
            m_strSavedData.append(str.getBytes(), 0, str.getBytes().length);
            res = true;
        }
        return res;
    }
}
