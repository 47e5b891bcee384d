package com.garrobex.sionfclib;

/** Table-free CRC over a byte array. */
public class CRC {

    public enum Parameters {
        /** CRC-16 of ISO/IEC 14443-3 type A (CRC_A): reflected poly 0x1021, init 0x6363, no final xor. */
        CRC16(0x8408, 0x6363, 0x0000);

        final int reflectedPoly;
        final int init;
        final int finalXor;

        Parameters(int reflectedPoly, int init, int finalXor) {
            this.reflectedPoly = reflectedPoly;
            this.init = init;
            this.finalXor = finalXor;
        }
    }

    public static long compute(Parameters p, byte[] data) {
        int crc = p.init;
        for (byte b : data) {
            // Reflected form: each byte enters at the low end and bits shift out to the right.
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 1) != 0) ? (crc >>> 1) ^ p.reflectedPoly : crc >>> 1;
            }
        }
        // The value always fits in 16 bits and is returned as a long; finalXor 0 leaves it
        // unchanged.
        return (crc ^ p.finalXor) & 0xFFFF;
    }
}
