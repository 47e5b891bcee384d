/*
 * Wraps a raw NDEF message in a TLV block: type byte 0x03, a one- or three-byte length, the
 * message itself, then the terminator byte 0xFE followed by a 0x00 byte.
 */
package com.garrobex.scanners.utils;

import com.garrobex.scanners.ScannerHandler;

public class NDEFMessageTLVCreator {

    public static byte[] createNDEFMessageWithTLVStructure(byte[] message) {
        ScannerHandler.gLogger.putt("NDEFMessageTLVCreator createNDEFMessageWithTLVStructure START\n");

        // Lengths below 255 fit one byte; 300 bytes gives FF 01 2C, with the two big-endian bytes
        // after the FF marker, and lengths above 65535 keep only their low 16 bits.
        byte[] lenBytes = new byte[message.length < 0xFF ? 1 : 3];

        if (message.length < 0xFF) {
            lenBytes[0] = (byte) message.length;
        } else {
            //If NDEF Message length >= 255 first length byte must be FF (0xFF) then get 2 bytes for length of the message
            lenBytes[0] = (byte) 0xFF;
            lenBytes[1] = (byte) ((message.length >> 8) & 0xFF);
            lenBytes[2] = (byte) (message.length & 0xFF);
        }

        // The size is the type byte, the length bytes, the message and two trailing bytes, so a
        // 10-byte message yields a 14-byte packet.
        byte[] packet = new byte[1 + lenBytes.length + message.length + 2];
        packet[0] = 3; // For NDEF TLV type

        System.arraycopy(lenBytes, 0, packet, 1, lenBytes.length);
        int index = 1 + lenBytes.length;
        System.arraycopy(message, 0, packet, index, message.length);
        packet[index + message.length] = (byte) 0xFE;
        packet[index + message.length + 1] = 0;

        ScannerHandler.gLogger.putt("NDEFMessageTLVCreator createNDEFMessageWithTLVStructure END\n");
        return packet;
    }
}
