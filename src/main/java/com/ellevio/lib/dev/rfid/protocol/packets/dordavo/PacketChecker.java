/*
 * Validates the first 8 bytes of a packet header and returns the payload length it declares. Byte
 * 0 must be 1 and bytes 6 and 7 must be 0. Byte 3 then picks a per-class table (0, 16, 32, 48 or
 * 64), and byte 2 picks an entry in that table. Bytes 4–5 are decoded as the length and checked
 * against that entry's inclusive range. A successful result is the non-negative length. A failure
 * returns a code from -1 to -6 and logs the header in hex.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

public class PacketChecker {

    private static final String logTag = PacketChecker.class.getSimpleName();

    // Allowed payload length ranges, keyed by packet class and then by packet type
    private SparseArray<SparseArray<PackLength>> packetTable;

    /**
     * Builds the lookup tables once per instance. A type key that is absent from a table, such as
     * command type 13, is rejected later as an invalid type rather than given a default range.
     */
    @SuppressLint("UseSparseArrays")
    public PacketChecker() {
        this.packetTable = new SparseArray<>();

        SparseArray<PackLength> commandTable = new SparseArray<>();
        commandTable.put(0, new PackLength(2, 2));
        commandTable.put(1, new PackLength(2, 2));
        commandTable.put(2, new PackLength(0, 0));
        commandTable.put(3, new PackLength(1, 1));
        commandTable.put(4, new PackLength(0, 1));
        commandTable.put(5, new PackLength(3, 67));
        commandTable.put(6, new PackLength(3, 67));
        commandTable.put(7, new PackLength(0, 0));
        commandTable.put(8, new PackLength(0, 0));
        commandTable.put(9, new PackLength(0, 0));
        commandTable.put(10, new PackLength(1, 1));
        commandTable.put(11, new PackLength(1, 1));
        commandTable.put(12, new PackLength(3, 3));
        commandTable.put(14, new PackLength(1, 1));
        packetTable.put(0, commandTable);

        SparseArray<PackLength> replyTable = new SparseArray<>();
        replyTable.put(4, new PackLength(2, 2));
        replyTable.put(5, new PackLength(7, 7));
        replyTable.put(6, new PackLength(1, 1));
        replyTable.put(8, new PackLength(6, 6));
        replyTable.put(9, new PackLength(5, 5));
        replyTable.put(10, new PackLength(2, 2));
        replyTable.put(11, new PackLength(3, 3));
        replyTable.put(12, new PackLength(4, 4));
        packetTable.put(16, replyTable);

        SparseArray<PackLength> eventTable = new SparseArray<>();
        eventTable.put(0, new PackLength(0, 64));
        packetTable.put(32, eventTable);

        SparseArray<PackLength> dataTable = new SparseArray<>();
        dataTable.put(0, new PackLength(0, 64));
        dataTable.put(1, new PackLength(0, 64));
        dataTable.put(2, new PackLength(0, 64));
        dataTable.put(3, new PackLength(0, 64));
        dataTable.put(4, new PackLength(0, 64));
        dataTable.put(5, new PackLength(1, 1));
        dataTable.put(6, new PackLength(1, 1));
        dataTable.put(7, new PackLength(2, 2));
        dataTable.put(8, new PackLength(6, 6));
        dataTable.put(9, new PackLength(5, 5));
        dataTable.put(10, new PackLength(19, 19));
        dataTable.put(11, new PackLength(2, 2));
        dataTable.put(12, new PackLength(2, 2));
        dataTable.put(14, new PackLength(8, 8));
        packetTable.put(48, dataTable);

        SparseArray<PackLength> extTable = new SparseArray<>();
        extTable.put(0, new PackLength(3, 67));
        packetTable.put(64, extTable);
    }

    /**
     * Worked case: the header {1, ?, 5, 0, len, len, 0, 0} selects class 0, type 5, with a range
     * of 3..67. A decoded length of 10 returns 10, while 70 returns -5. The checks run in a fixed
     * order, so the first failing check decides the code.
     */
    public short checkHeader2(byte[] header) {
        // Only indexes 0–7 are examined, so a longer array passes this check and any extra bytes
        // are ignored.
        if (header.length < 8) {
            ATLog.error(logTag,
                    "ERROR. checkHeader([%s]) - Failed to not enough header length",
                    HexUtil.toHexString(header));
            return -1;
        }

        if (header[0] == 1 && header[6] == 0 && header[7] == 0) {
            // The byte key is sign-extended to int, so a class byte of 0x80 or above becomes
            // negative, matches no table, and returns -2.
            SparseArray<PackLength> typeTable = packetTable.get(header[3]);
            if (typeTable == null) {
                ATLog.error(logTag, "ERROR. checkHeader([%s]); - Failed to invalid packet class",
                        HexUtil.toHexString(header));
                return -2;
            }

            PackLength range = typeTable.get(header[2]);
            if (range == null) {
                ATLog.error(logTag, "ERROR. checkHeader([%s]) - Failed to invalid packet type",
                        HexUtil.toHexString(header));
                return -3;
            }

            // The length comes from BitConvert.toShort over bytes 4–5. Any exception it throws is
            // logged and mapped to -4.
            short packetLength = 0;
            try {
                packetLength = BitConvert.toShort(header, 4);
            } catch (Exception e) {
                ATLog.exception(logTag, e, "ERROR. checkHeader([%s]) - Failed to convert packet length",
                        HexUtil.toHexString(header));
                return -4;
            }

            // Both bounds are inclusive. Every minimum in the tables is 0 or more, so a decoded
            // negative length always fails here with -5 and cannot be mistaken for a valid result.
            if (range.minLength > packetLength || range.maxLength < packetLength) {
                ATLog.error(logTag,
                        "ERROR. checkHeader([%s]) - Failed to invalid packet length",
                        HexUtil.toHexString(header));
                return -5;
            }

            return packetLength;
        } else {
            ATLog.error(logTag, "ERROR. checkHeader([%s]) - Failed to unknown header",
                    HexUtil.toHexString(header));
            return -6;
        }
    }

    /**
     * Inclusive length bounds narrowed to short. All table values are at most 67, so the casts
     * keep them exact.
     */
    private class PackLength {

        public final short minLength;

        public final short maxLength;

        public PackLength(int minLength, int maxLength) {
            this.minLength = (short) minLength;
            this.maxLength = (short) maxLength;
        }

    }

}
