/*
 * Reads fixed 20-byte frames whose last byte is the low eight bits of the sum of the first 19, and
 * turns switch-status frames into a list of pressed switch numbers. parsePacket waits until 20
 * bytes are present and stores a frame that passes the check in m_baTrueData and m_strTrueData.
 * When that frame's first byte is 0x02 it also calls updateSwitchStates. Whether or not the check
 * passes, the first 20 bytes are consumed, and only the bytes after them are saved in
 * m_strSavedData. sendGetStateCommand sends the prebuilt request at CMD_DATA[1].
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

//--------------------------------------------------------------------------------------------------
// iRuntScanner class - It is a class for working with the iRunt scanner
//
public class iRuntScanner extends Scanner {
    /**
     * Entry 1 sums to 1 over its first 19 bytes and ends with 1, so it passes the same check that
     * calcCRC computes.
     */
    private static final byte[][] CMD_DATA = {
        {},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}
    };

    private static final byte CMD_GET_STATE = 1;


    String m_strResponse = "";
    /**
     * Labels for switch bytes 1 to 18 of a status frame; SWITCH_NUM must not exceed this array's
     * length or the 19 data bytes of a frame.
     */
    protected String[] m_aiSwitchIndex = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18"};
    protected String m_strLastSwitches = "";
    protected int SWITCH_NUM = 18;

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // iRunt constructor
    //
    iRuntScanner (String strConnectionType, String strMacAddr, ScannerCallbacks scannerCallbacks, int iLogLevel)
     {
        super(strConnectionType, strMacAddr, scannerCallbacks, iLogLevel);

        m_iScannerType = 13;
        m_iStartByte = 0;
        m_iActionByte= 0;
        m_iMode = 0;

        ScannerHandler.gLogger.putt("iRunt scanner object created\n");
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // startConfig
    // called after stopScan
    //
    public void startConfig () {
        ScannerHandler.gLogger.putt("iRuntScanner.startConfig\n");

        super.startConfig();
        finishMode();
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // parsePacket
    //
    protected boolean parsePacket(ByteArrayBuffer packetBBuf) {
        ScannerHandler.gLogger.putt("iRuntScanner.parsePacket\n");
        boolean res = false;

        //----------- parse state packet -----------------------------
        int legacy_packet_size = 20;
        // A shorter buffer returns false without touching the saved or parsed data.
        if( packetBBuf.length() >= legacy_packet_size) {
            byte[] pack = packetBBuf.toByteArray().clone();
            int calc_crc = 0;
            // Bytes are added as signed values, but masking afterwards still gives the sum modulo
            // 256; example: 19 bytes summing to 0x1A3 give 0xA3.
            for (int i = 0; i< legacy_packet_size-1; i++) {
                calc_crc += pack[i];
            }
            calc_crc = calc_crc&0xFF;
            int rece_crc = pack[legacy_packet_size-1]&0xFF;
            ScannerHandler.gLogger.putt("calc CRC: %X\n", calc_crc);
            ScannerHandler.gLogger.putt("rece CRC: %X\n", rece_crc);

            if(calc_crc == rece_crc) {    // it is iRunt response
                ScannerHandler.gLogger.putt("CRC is correct\n");
                res = true;
                m_baTrueData.clear();
                m_strTrueData = new String(pack);
                m_baTrueData.append(pack,0,legacy_packet_size);
                if(pack[0] == (byte)0x02) { // switch status response
                    ScannerHandler.gLogger.putt("have switch status response\n");
                    updateSwitchStates(pack);
                }
            } else { // it is not iRunt response
                ScannerHandler.gLogger.putt("CRC is WRONG!!!(%X:%X)\n", calc_crc, rece_crc);
            }

            // save leavings
            m_strSavedData.clear();
            // The bytes past 20 are saved even when the check fails, so a failing frame is dropped
            // as a whole.
            if(pack.length > legacy_packet_size) {
                byte[] left = new byte[pack.length - legacy_packet_size];
                System.arraycopy(pack, legacy_packet_size, left, 0, pack.length - legacy_packet_size);
                m_strSavedData.append(left, 0, pack.length - legacy_packet_size);
            }
        }
        return res;
    }
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //  updateSwitchStates
    //
    protected void updateSwitchStates(byte[] pack) {
        m_strLastSwitches = "";
        // Example: byte 1 = 0x01, byte 5 = 0x03 and every other byte even give "1+5".
        for (int i=1; i<=SWITCH_NUM; i++) {
            if(isPressed(pack[i]))
                m_strLastSwitches += m_aiSwitchIndex[i-1]+"+";
        }
        // The last '+' is trimmed and the list is pushed as "switch" only when at least one switch
        // is pressed; otherwise m_strLastSwitches stays empty and nothing is pushed.
        if(m_strLastSwitches.length() > 0) {
            m_strLastSwitches = m_strLastSwitches.substring(0, m_strLastSwitches.length()-1); // cut last '+'
            // save state to global variables
            MgapPushVariable("switch", m_strLastSwitches);
            ScannerHandler.gLogger.putt("detected switches: %s\n", m_strLastSwitches);
        } else {
            ScannerHandler.gLogger.putt("no switches detected\n");
        }
    }
    protected boolean isPressed(byte b) {
        // Only bit 0 counts; the other bits of the byte are ignored.
        return (b&0x01) == 1;
    }
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // calculates CRC over all bytes except the last one
    //
    protected byte calcCRC(byte[] data) {
        // Same sum as parsePacket checks, applied to an array of any length; the last byte is left
        // out so it can hold the result.
        int crc = 0;
        for(int i=0; i<data.length-1; i++)
            crc += data[i];
        return (byte)(crc&0xFF);
    }
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // sendGetStateCommand
    //
    protected void sendGetStateCommand () {
        // The base sendCommand gets the command number before the bytes are sent.
        super.sendCommand(CMD_GET_STATE);
        sendData(CMD_DATA[CMD_GET_STATE]);
    }
}
