// Stand-in for the ATID handheld library's byte helpers (com.ellevio.lib.util.BitConvert):
// little-endian values in byte arrays, as the reader module's packets carry them.
package com.ellevio.lib.util;

public class BitConvert {
    public static int toInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }

    public static short toShort(byte[] b, int offset) {
        return (short) ((b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8);
    }

    public static int getInt(byte[] b, int offset) {
        return toInt(b, offset);
    }

    public static short getShort(byte[] b, int offset) {
        return toShort(b, offset);
    }

    public static void putShort(short value, byte[] b, int offset) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    public static void putInt(int value, byte[] b, int offset) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public static void writeInt(int value, byte[] b, int offset) {
        putInt(value, b, offset);
    }
}
