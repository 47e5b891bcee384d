/*
 * Extracts the NDEF message bytes from a tag memory dump laid out as TLV entries. The public
 * method first drops everything before the index found by foundStartByteIndex, then walks
 * type-length-value entries. It copies the value of each 0x03 entry and stops at an 0xFE entry or
 * when fewer than three bytes remain. A truncated length or value makes it return null, and so
 * does a dump with no 0x03 entry.
 */
package com.garrobex.scanners.utils;

import com.garrobex.scanners.ScannerHandler;

public class NDEFMessageTVLParser {

    public static byte[] getNDEFMessageFromTLVStructure(byte[] data) {
        ScannerHandler.gLogger.putt("NDEFMessageTVLParser getNDEFMessageFromTLVStructure START\n");

        byte[] arr = data;

        int startByteIndex = foundStartByteIndex(arr);
        // When no start byte is found, the whole array is parsed from offset 0.
        if (startByteIndex != -1) {
            byte[] newArr = new byte[arr.length - startByteIndex];
            System.arraycopy(arr, startByteIndex, newArr, 0, arr.length - startByteIndex);
            arr = newArr;
        }

        byte[] ndefMessageWithTLV = arr;
        byte[] ndef = null;
        if (ndefMessageWithTLV != null) {
            ScannerHandler.gLogger.putt("NDEFMessageTVLParser getNDEFMessageFromTLVStructure START ndefMessageWithTLV \n");
            byte[] input = ndefMessageWithTLV.clone();
            int nOffset = 0;
            // At least three bytes must remain to read a type and a length; for 03 05 D1 01 01 54
            // 00 FE 00 the five bytes after 03 05 are copied, and the loop then ends at offset 7
            // because 7 is not below 9 - 2.
            while (nOffset < input.length - 2) {
                byte recordType = input[nOffset++];
                int len = input[nOffset++] & 0xFF;
                // A length byte of 0xFF means the real length follows as two big-endian bytes, so
                // FF 01 2C gives 300.
                if (len == 0xFF) {
                    ScannerHandler.gLogger.putt("NDEFMessageTVLParser getNDEFMessageFromTLVStructure len == 255\n");
                    if ((nOffset + 2) > input.length) {
                        ScannerHandler.gLogger.putt("NDEF data not full. need %d bytes but have only %d\n", nOffset + 2, input.length);
                        return null;
                    }
                    len = ((input[nOffset++] & 0xFF) << 8) | (input[nOffset++] & 0xFF);
                }

                // A later 0x03 entry replaces the value copied from an earlier one, so the last
                // one read is returned.
                if (recordType == 3) {
                    ScannerHandler.gLogger.putt("NDEFMessageTVLParser getNDEFMessageFromTLVStructure found [03] byte!\n");
                    if ((nOffset + len) > input.length) {
                        ScannerHandler.gLogger.putt("NDEF data not full. need %d bytes but have only %d\n", nOffset + len, input.length);
                        return null;
                    } else {
                        ScannerHandler.gLogger.putt("Full NDEF received\n");
                        ndef = new byte[len];
                        System.arraycopy(input, nOffset, ndef, 0, len);
                    }

                } else if (recordType == (byte) 0xFE) {
                    ScannerHandler.gLogger.putt("NDEFMessageTVLParser getNDEFMessageFromTLVStructure found [FE] byte!\n");
                    break;
                }
                // Each entry that is not a terminator, 0x03 ones included, is skipped by its
                // length to reach the next type byte.
                nOffset += len;
            }
            ScannerHandler.gLogger.putt("NDEFMessageTVLParser getNDEFMessageFromTLVStructure END\n");
            return ndef;
        }
        return null;
    }

    /**
     * Finds a 0x03 byte and returns the index of the first one seen, skipping a lock or memory
     * control TLV (01 03 xx xx xx, 02 03 xx xx xx) whose length byte is 0x03; returns -1 when none
     * occurs.
     */
    static int foundStartByteIndex(byte[] arr) {
        int startByteNumber = 3;
        int ndefHeaderLengthNumber = 8;
        int startByteIndex = -1;

        for (int i = 0; i < arr.length; i++) {
            byte b = arr[i];
            // The i += 4 together with the loop increment passes all five bytes of such a control
            // TLV; for 01 03 A0 10 44 03 the scan resumes at index 5 and returns 5.
            if ((b == 1 || b == 2) && i + 1 < arr.length && arr[i + 1] == startByteNumber) {
                i += 4;
                continue;
            }
            if (b == startByteNumber) {
                ScannerHandler.gLogger.putt("NDEFMessageTVLParser foundStartByteIndex %d\n", i);
                startByteIndex = i;
                break;
            }
            // Once a start is found, the scan ends at once, so a later 0x03 cannot move it.
            if (startByteIndex != -1 && i > (ndefHeaderLengthNumber - 2)) {
                break;
            }
        }
        return startByteIndex;
    }
}
