/*
 * Parses one reply frame out of received bytes and gets a card number from it. The constructor
 * does all the work: it skips to the first 0x53 start byte, reads the address, the little-endian
 * length, the control byte and the command byte, copies the payload and checks the trailing
 * checksum. Only a frame that passes the check is dispatched by processCommand. For a raw-data
 * reply, processRawData reads the bit count and the data bits, and processPACS turns them into
 * PACS, which getPACS returns; in every other case PACS stays 0.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class OEM200Frame {
    final byte SOM = 0x53;
    final int OSDP_ACK = 0x40;
    final int OSDP_RAW = 0x50;

    byte Addr;
    int Len;
    byte Ctrl;
    int reCmd;
    ByteArrayBuffer Data = new ByteArrayBuffer(0);

    boolean bFrameCorrect = false;
    int PACS;

    public OEM200Frame(ByteArrayBuffer bAllData) {
        ByteArrayBuffer bData = new ByteArrayBuffer(0);
        // Everything before the first SOM is dropped and idx becomes 0. Without an SOM, bData
        // stays empty and the length test below rejects the frame, so idx = -1 is never used as an
        // index.
        int idx = findInArray(SOM, bAllData.toByteArray(), 0);//Find SOM (START OF MESSAGE) 0x53
        if (idx >= 0) {
            bData.append(bAllData.toByteArray(), idx, bAllData.length() - idx);
            idx = 0;
        } else {
            idx = -1;
        }

        PACS = 0;
        bFrameCorrect = false;

        if (bData.length() > 6) {
            if (bData.byteAt(idx + 0) == SOM) {
                Addr = (byte)bData.byteAt(idx + 1);
                // The low byte is masked with 0xff so a low byte of 0x80 or above does not
                // sign-extend.
                Len = (bData.byteAt(idx + 2) & 0xff) | (((byte)bData.byteAt(idx + 3)) << 8) & 0xff00;
                Ctrl = (byte)bData.byteAt(idx + 4);
                ScannerHandler.gLogger.putt("OEM200Frame.frame has length: %d\n", Len);
                ScannerHandler.gLogger.putt("OEM200Frame.packet has length: %d\n", bData.length());

                // Len counts the whole frame from SOM to checksum: 6 header bytes, Len - 7 payload
                // bytes and 1 checksum byte. With Len = 12 the payload is bytes 6 to 10 and the
                // checksum is byte 11; any bytes past Len are ignored.
                if (Len >= 7 && Len <= bData.length()) {
                    reCmd = bData.byteAt(idx + 5) & 0xff;
                    if (Len > 8) {
                        Data.append(bData.toByteArray(), idx + 6, Len - 7);//Copy data from frame
                    }
                    ScannerHandler.gLogger.putt("OEM200Frame.Received frame for command %02X\n", reCmd);
                    ScannerHandler.gLogger.putt("OEM200Frame.Frame length %d\n", Len);

                    // The checksum covers the first Len - 1 bytes and must equal the last byte of
                    // the frame.
                    bFrameCorrect = (CalculateCheckSum8(bData.toByteArray(), Len - 1) == bData.byteAt(Len - 1));
                    ScannerHandler.gLogger.putt("OEM200Frame.Frame is correct: %B\n", bFrameCorrect);

                    if (bFrameCorrect) {
                        processCommand();
                    } else {
                        ScannerHandler.gLogger.putt("OEM200Frame.Frame is incorrect - ignore\n");
                    }
                } else {
                    ScannerHandler.gLogger.putt("OEM200Frame.Received frame has length %d but expected %d\n", bData.length(), Len);
                }
            } else {
                ScannerHandler.gLogger.putt("OEM200Frame.SOM not found\n");
            }
        } else {
            ScannerHandler.gLogger.putt("OEM200Frame.Frame is small - ignore\n");
        }
    }

    private static int findInArray(byte b, byte[] a, int start) {
        int idx = 0;
        for (idx = start; idx < a.length; idx++) {
            if (a[idx] == b) {
                break;

            }
        }
        if (idx >= a.length) {
            idx = -1;
        }
        return idx;
    }

    public boolean isFrameCorrect() {
        return bFrameCorrect;
    }

    public int getPACS() {
        return PACS;
    }

    /**
     * Only ACK (0x40) and raw-data (0x50) replies are acted on; any other command code is ignored.
     */
    void processCommand() {
        switch (reCmd) {
            case OSDP_ACK:
                processACK();
                break;

            case OSDP_RAW:
                processRawData();
                break;

            default:
                break;

        }
    }

    void processACK() {
        ScannerHandler.gLogger.putt("OEM200Frame.processACK\n");

    }

    /**
     * Payload layout: byte 0 is the reader number (logged 1-based), byte 1 the format code, bytes
     * 2-3 the bit count, and bytes 4 onward the data bits.
     */
    void processRawData() {
        ScannerHandler.gLogger.putt("OEM200Frame.processRawData\n");
        int iReaderNumber = Data.byteAt(0);
        int iFormatCode = Data.byteAt(1);

        int iBitLen = Data.byteAt(2) & (Data.byteAt(3) << 8) + 0xFF;

        ScannerHandler.gLogger.putt("reader number: %d\n", iReaderNumber + 1);
        ScannerHandler.gLogger.putt("format code: %d\n", iFormatCode);
        ScannerHandler.gLogger.putt("Databits has length: %d\n", iBitLen);

        ByteArrayBuffer bDataBits = new ByteArrayBuffer(0);
        bDataBits.append(Data.toByteArray(), 4, Data.length() - 4);//Copy data from frame

        ScannerHandler.gLogger.putt("Databits: ");
        ScannerHandler.gLogger.putHex(bDataBits.toByteArray());

        PACS = processPACS(iBitLen, bDataBits);
    }

    /**
     * Reads the data bits big-endian and gets the card number by bit count. For 26 bits it takes
     * four bytes, shifts 7 and keeps 16 bits, so 00 02 69 00 gives 0x26900 >> 7 = 1234. For 36
     * bits it takes five bytes, shifts 13 and keeps 20. For 40 bits it shifts 1 and keeps 24. Any
     * other count returns 0.
     */
    int processPACS(int iBitLen, ByteArrayBuffer bDataBits) {
        ScannerHandler.gLogger.putt("OEM200Frame.processPACS\n");
        int res = 0;
        switch (iBitLen) {
            case 26: // 26-bit
                res = (((((bDataBits.byteAt(0) & 0xff) << 24) | ((bDataBits.byteAt(1) & 0xff) << 16) | ((bDataBits.byteAt(2) & 0xff) << 8) | (bDataBits.byteAt(3) & 0xff)) >> 7) & 0xffff);
                break;

            case 36: // 36-bit
                res = (int)(((((long)(bDataBits.byteAt(0) & 0xff)) << 32) | (((long)(bDataBits.byteAt(1) & 0xff)) << 24) | (long)((bDataBits.byteAt(2) & 0xff) << 16) | (long)((bDataBits.byteAt(3) & 0xff) << 8) | (long)(bDataBits.byteAt(4) & 0xff)) >> 13 & 0xfffff);
                break;
            case 40: // 40-bit
                res = (int)((RS4Scanner.bytesToLong(bDataBits.toByteArray()) >> 1) & 0xffffff);

                break;
        }

        return res;
    }

    /**
     * Adds the first startIdx bytes as signed values; only the low 8 bits of the sum matter,
     * because the result is cast to a byte.
     */
    byte CalculateSum8(byte buff[], int startIdx) {
        short sum = 0;

        for (int i = 0; i < startIdx; i++) {
            sum += buff[i];
        }
        return (byte)sum;
    }

    /**
     * Returns the value that brings the byte sum to 0 modulo 256. A sum of 0xF5 (-11 as a byte)
     * gives 256 + 11 = 267, which truncates to 0x0B, and 0xF5 + 0x0B = 0x100.
     */
    int CalculateCheckSum8(byte buff[], int startIdx) {
        return ((byte)(256 - (int)CalculateSum8(buff, startIdx)));
    }
}
