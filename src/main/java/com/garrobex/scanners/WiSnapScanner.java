/*
 * Treats every non-empty received buffer as one complete reading and strips a greeting text from
 * it. parsePacket copies the bytes after FIRST_PACKET_TAIL, or the whole buffer, into
 * m_baTrueData. It builds m_strTrueData with FIRST_PACKET and the tail removed, then clears
 * m_strSavedData so nothing carries over to the next call.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

//--------------------------------------------------------------------------------------------------
// WiSnapScanner.java - It is a class for working with the WiSnap scanner.
//
public class WiSnapScanner extends Scanner {

    /**
     * Holds a single empty command, so sendCommand accepts only index 0 and then sends no bytes.
     */
    private static final byte[][] CMD_DATA = {
         {}
    };
    private static String FIRST_PACKET = "*HELLO*"; // first packet that wisnap is sent in first place after connection
    /**
     * Used for the byte stripping in parsePacket; setFilter changes only FIRST_PACKET, not this
     * tail.
     */
    private static String FIRST_PACKET_TAIL = "LLO*"; // tail of the first packet

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // WiSnapScanner constructor
    //
    WiSnapScanner (String strConnectionType, String strMacAddr, ScannerCallbacks scannerCallbacks, int iLogLevel)
    {
        super(strConnectionType, strMacAddr, scannerCallbacks, iLogLevel);

        m_iScannerType = 100;
        m_iStartByte = 0;
        m_iActionByte= 13;

        ScannerHandler.gLogger.putt("WiSnap scanner object created\n");
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // startConfig
    // called after stopScan
    //
    public void startConfig () {
        ScannerHandler.gLogger.putt("WiSnapScanner.startConfig\n");
        super.startConfig();
        finishMode();
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // sendCommand
    //
    protected void sendCommand( int iCmdNum) {
        ScannerHandler.gLogger.putt("WiSnapScanner.sendCommand\n");
        super.sendCommand(iCmdNum);
        sendData(CMD_DATA[iCmdNum]);
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // parsePacket
    //
    protected boolean parsePacket(ByteArrayBuffer packetBBuf) {
        int pos;
        boolean res = false;
        ScannerHandler.gLogger.putt("WiSnapScanner.parsePacket\n");
        if( packetBBuf.length() > 0 ) {
            res = true;
            ScannerHandler.gLogger.putt("wisnap packet: %d\n", packetBBuf.length());
            ScannerHandler.gLogger.putHex(packetBBuf.toByteArray());
            m_strTrueData = new String(packetBBuf.toByteArray());
            pos = m_strTrueData.indexOf(FIRST_PACKET_TAIL);
            int packetStart = 0;
            int packetSize = packetBBuf.length();
            m_baTrueData.clear();
            // Example: "*HELLO*ABC" has the tail at 3, so bytes 7 to 9, "ABC", are kept; a tail at
            // index 0 fails this test, so the bytes stay whole while the string below still loses
            // the tail.
            if( pos > 0 ) {
                packetStart = pos + FIRST_PACKET_TAIL.length();
                packetSize = packetBBuf.length() - pos - FIRST_PACKET_TAIL.length();
            }
            m_baTrueData.append(packetBBuf.toByteArray(), packetStart, packetSize);
            ScannerHandler.gLogger.putt("wisnap parsed packet:\n");
            ScannerHandler.gLogger.putHex(m_baTrueData.toByteArray());
            // replace removes every occurrence, not only a leading one.
            if( m_strTrueData.contains(FIRST_PACKET)) { // first packet
                m_strTrueData = m_strTrueData.replace(FIRST_PACKET, "");
            }
            if( m_strTrueData.contains(FIRST_PACKET_TAIL)) { // first packet
                m_strTrueData = m_strTrueData.replace(FIRST_PACKET_TAIL, "");
            }
            m_strSavedData.clear();
        }
        return res;
    }
    public static void setFilter(String beg)
    { FIRST_PACKET = beg; }
}
