/*
 * Finds fixed 38-byte frames in a received byte buffer, checks two checksums and turns three
 * fields of the frame into comma-separated decimal text. parsePacket locates the five-byte start
 * marker and waits until 38 bytes follow from it. It then hands exactly those bytes to parseData
 * and keeps any bytes after the frame in m_strSavedData. When a checksum fails, parseData only
 * logs, leaving m_strTrueData and m_baTrueData as they were; otherwise it overwrites both with the
 * new text.
 */
package com.garrobex.scanners;

import java.math.BigInteger;
import org.apache.http.util.ByteArrayBuffer;

//-----------------------------------------------------------------------
// WaveTrendScanner.java - It is a class for working with the WaveTrend scanner
//
public class WaveTrendScanner extends Scanner {
    /**
     * Frame size in bytes, counted from the first marker byte; parseData reads indexes up to 37,
     * so an array shorter than this cannot be checked.
     */
    static final int PACKET_LENGTH = 38;
    private static final byte[] PROTOCOL_BEGIN = {85, 32, 80, 1, 2}; // just begin of packet
    /**
     * Set from PROTOCOL_BEGIN on each constructor call so parsePacket can search the buffer with
     * String.indexOf.
     */
    private static String STR_PROTOCOL_BEGIN;

    String m_strResponse = "";

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // WaveTrendScanner constructor
    //
    WaveTrendScanner (String strConnectionType, String strMacAddr, ScannerCallbacks scannerCallbacks, int iLogLevel)
    {
        super(strConnectionType, strMacAddr, scannerCallbacks, iLogLevel);

        m_iScannerType = 9;
        m_iStartByte = 0;
        m_iActionByte= 13;

        ScannerHandler.gLogger.putt("WaveTrend scanner object created\n");

        STR_PROTOCOL_BEGIN = new String(PROTOCOL_BEGIN);
    }


    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // startConfig
    // called after stopScan
    //
    public void startConfig () {
        ScannerHandler.gLogger.putt("WaveTrendScanner.startConfig\n");

        super.startConfig();

        finishMode();
    }


    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // parsePacket
    //
    protected boolean parsePacket(ByteArrayBuffer packetBBuf) {
        ScannerHandler.gLogger.putt("WaveTrendScanner.parsePacket\n");
        String packetStr = new String(packetBBuf.toByteArray());
        ScannerHandler.gLogger.putt("packet: (%d-%d)\n", packetStr.length(), packetBBuf.length());
        ScannerHandler.gLogger.putHex(packetBBuf.toByteArray());
        int pos = packetStr.indexOf(STR_PROTOCOL_BEGIN);
        // wait for complete packet
        if ( packetBBuf.length() < PACKET_LENGTH && pos== -1 ) {
            ScannerHandler.gLogger.putt("packet is not full\n");
            return false;
        }
        // packet begin not found
        if (pos == -1) {
            packetBBuf.clear();
            ScannerHandler.gLogger.putt("packet begin not found\n");
            return false;
        }
        ScannerHandler.gLogger.putt("packet begin found at %d\n", pos);
        // full data packet is not received yet
        int end = pos + PACKET_LENGTH;
        if (end > packetBBuf.length()) {
            ScannerHandler.gLogger.putt("packet is not full\n");
            return false;
        }

        ScannerHandler.gLogger.putt("packet end %d\n", end);
        // end has already been checked not to exceed the buffer length, so both branches copy
        // exactly PACKET_LENGTH bytes.
        byte []packet = (end >= packetBBuf.length()) ?
                            subarray(packetBBuf, pos, packetBBuf.length()-pos) :
                            subarray(packetBBuf, pos, end - pos);
        parseData(packet);

        // saving bytes after packet
        m_strSavedData.clear();
        if (packetBBuf.length() > end) { // something left?
            byte[] left = subarray(packetBBuf, end, packetBBuf.length() - end);
            m_strSavedData.append(left, 0, left.length);
        }
        ScannerHandler.gLogger.putt("new saved packet length %d\n", m_strSavedData.length());

        return true;
    }
    private byte[] subarray(ByteArrayBuffer ba, int start, int length) {
        // Throws ArrayIndexOutOfBoundsException if start plus length passes the end of the buffer;
        // the callers above stay inside the range they have checked.
        byte []result = new byte[length];
        byte[] baArray = ba.toByteArray();
        for(int i=0; i<length; i++) {
            result[i] = baArray[i+start];
        }
        return result;
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // parseData.
    //
    public void parseData(byte[] packetb) {
        ScannerHandler.gLogger.putt("parseData\n");
        ScannerHandler.gLogger.putHex(packetb);
        // Checksum1 covers bytes 8, 9 and 13 to 25 and must equal byte 28; checksum2 covers bytes
        // 1 to 36 and must equal byte 37, so the array needs at least 38 bytes.
        byte checksum1 = (byte)CalcChecksum1(packetb, 26);
        if(checksum1 != packetb[28]) {
            ScannerHandler.gLogger.putt("Checksum1 is wrong: %d must be %d\n", checksum1, packetb[28]);
            return;
        }
        byte checksum2 = (byte)CalcChecksum2(packetb, packetb.length-1);
        if(checksum2 != packetb[37]) {
            ScannerHandler.gLogger.putt("Checksum2 is wrong: %d must be %d\n", checksum2, packetb[37]);
            return;
        }

        ScannerHandler.gLogger.putt("Detected TagID: <%02X><%02X><%02X><%02X>\n", packetb[21],packetb[22], packetb[23], packetb[24]);
        ScannerHandler.gLogger.putt("Detected CSC: <%02X><%02X><%02X>\n", packetb[18], packetb[19], packetb[20]);
        ScannerHandler.gLogger.putt("Detected TAC: <%02X><%02X><%02X><%02X>\n", packetb[14], packetb[15], packetb[16], packetb[17]);
        byte []TAC = new byte[4];
        byte []TAGID = new byte[4];
        byte []CSC = new byte[3];

        System.arraycopy(packetb,14,TAC,0,4);
        System.arraycopy(packetb,21,TAGID,0,4);
        System.arraycopy(packetb,18,CSC,0,3);

        // BigInteger reads the bytes as unsigned big-endian, so every field gives a non-negative
        // number.
        BigInteger TACtoBI = new BigInteger(1, TAC);
        BigInteger TAGIDtoBI = new BigInteger(1, TAGID);
        BigInteger CSCtoBI = new BigInteger(1, CSC);
        String TAC2S = TACtoBI.toString();
        String TAGID2S = TAGIDtoBI.toString();
        String CSC2S = CSCtoBI.toString();

        // Fields are ordered tag id, CSC, TAC; for example tag bytes 00 00 01 02, CSC bytes 00 00
        // 0A and TAC bytes 00 00 00 07 give "258,10,7".
        m_strTrueData = new String(TAGID2S+","+CSC2S+","+TAC2S);
        m_baTrueData.clear();
        // The text holds only digits and commas, so its char length equals its byte length.
        m_baTrueData.append(m_strTrueData.getBytes(),0,m_strTrueData.length());
        ScannerHandler.gLogger.putt("result value: %s\n", m_strTrueData);
    }
    /**
     * Sums signed bytes, and Java's remainder keeps the sign, so chk may go negative; it stays
     * congruent to the sum modulo 256, so the caller's byte cast yields the same low eight bits an
     * unsigned sum would.
     */
    short CalcChecksum1(byte[] pb, int nbytes) {
        short chk = (short)(((short)pb[8] + (short)pb[9]) % 256);
        for (int i = 13; i < nbytes; i++) {
            chk = (short)((chk + pb[i]) % 256);
        }

        return chk;
    }
    /**
     * XOR of the bytes from index 1 up to nbytes-1, leaving out byte 0; sign extension only
     * affects the upper bits, and the caller's byte cast keeps just the low eight.
     */
    short CalcChecksum2(byte[] pb, int nbytes) {
        short chk2 = 0;
        for (int i = 1; i < nbytes; i++) {
            chk2 ^= pb[i];
        }
        return chk2;
    }
}
