package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

import java.nio.charset.Charset;

/**
 * Scanner whose packets are found by the marker F3 00 00. The length byte comes just before the
 * marker, and each packet ends with CR LF.
 */
public class CHS7Scanner extends Scanner {

    CHS7Scanner(String name, String address, ScannerCallbacks c, int iConnType) {
        super(name, address, c, iConnType);
        m_iScannerType = 15;
        m_iStartByte = 0;
        m_iActionByte = 13;
        ScannerHandler.gLogger.putt("CHS7 scanner object created\n");
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("CHS7Scanner.startConfig\n");
        super.startConfig();
        finishMode();
    }

    @Override
    protected boolean processCommandResponse(ByteArrayBuffer persist_baTempData) {
        boolean bRet = super.processCommandResponse(persist_baTempData);
        ScannerHandler.gLogger.putt("CHS7Scanner.processCommandResponse\n");
        return bRet;
    }

    String m_strResponse = "";

    @Override
    protected boolean parsePacket(ByteArrayBuffer bb) {
        // Bytes are mapped to a String with ISO-8859-1, so indexOf and getBytes match byte
        // offsets, as that charset maps one byte to one char.
        Charset latin1 = Charset.forName("ISO-8859-1");
        byte[] startBytes = {(byte) 0xF3, (byte) 0x00, (byte) 0x00};
        String subStr = new String(startBytes, latin1);
        String strFull = new String(bb.toByteArray(), latin1);
        int iPos = strFull.indexOf(subStr);
        // The check is iPos > 0, not >= 0, because the length byte must come before the marker. A
        // marker at index 0 is never accepted.
        if (iPos > 0) {
            --iPos;// one byte left to WHERE START

            int iPacketLen = bb.byteAt(iPos) & 0xFF;
            ScannerHandler.gLogger.putt("CHS7 packet length: %d\n", iPacketLen);
            // The packet is complete only once iPacketLen bytes from the length byte plus CR LF
            // have arrived.
            if (iPacketLen >= 5 && bb.length() >= (iPos + iPacketLen + 2/* 2 bytes CR+LF at the end of packet*/)) {
                // The data starts 5 bytes after the length byte. Example: iPacketLen 12 gives 7
                // data bytes.
                byte[] trueData = new byte[iPacketLen - 5/*without the header*/];
                strFull.getBytes(iPos + 5/*skip the 5 header bytes*/, iPos + 5/*skip the 5 header bytes*/ + iPacketLen - 5/* true bytes total length*/, trueData, 0);
                m_strTrueData = new String(trueData);

                m_baTrueData.clear();
                m_baTrueData.append(trueData, 0, trueData.length);

                m_strSavedData.clear();
                // Bytes after the CR LF are kept for the next packet. Any bytes before the length
                // byte are dropped.
                if (strFull.length() > iPos + iPacketLen + 2/*byte for CR+LF - \r=0x0d \n=0x0a*/) {
                    String strNewElho = strFull.substring(iPos + iPacketLen + 2/*byte for CR LF*/);
                    m_strSavedData.append(strNewElho.getBytes(latin1), 0, strNewElho.length());
                }
                return true;
            }
        }
        return false;
    }

}
