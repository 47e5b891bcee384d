/*
 * Decodes an inventory payload of at least 12 bytes. The layout is a sequence int at 0, two packed
 * RSSI bytes at 4 and 5, shorts at 6 and 8, antenna and channel bytes at 10 and 11, and EPC hex
 * text starting at 12. Lengths under 12 are logged and rejected with IndexOutOfBoundsException.
 * The RSSI bytes go through decodeCoarse and decodeFine, which turn exponent/mantissa values into
 * dB.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.Locale;

public class RfidPacketInventory {

    private static final String logTag = RfidPacketInventory.class.getSimpleName();

    private int sequence;

    private double forwardRssi;

    private double backRssi;

    private short rssiSample;

    private short tagCount;

    private byte antennaId;

    private byte channel;

    private String epc;

    public RfidPacketInventory(byte flags,
                               byte[] payload) {
        if (payload.length < 12) {
            ATLog.error(logTag,
                    "ERROR. $RfidPacketInventory() - Failed to invalid data length [%s]",
                    HexUtil.toHexString(payload));
            throw new IndexOutOfBoundsException();
        }

        // Unlike the other packet parsers, this one logs an exception and does not rethrow it. Any
        // fields after the failing step keep their defaults, with epc left null.
        try {
            this.sequence = BitConvert.toInt(payload, 0);
            this.forwardRssi = decodeCoarse(payload[4]);
            this.backRssi = decodeFine(payload[5]);
            this.rssiSample = BitConvert.toShort(payload, 6);
            this.tagCount = BitConvert.toShort(payload, 8);
            this.antennaId = payload[10];
            this.channel = payload[11];
            // The EPC range starts at offset 12 with payload.length - 14 as its length argument,
            // which comes to -2 for a payload of exactly 12 bytes.
            this.epc = HexUtil.toHexStringRange(payload, 12, payload.length - 14);
        } catch (Exception e) {
            ATLog.exception(logTag,
                    e,
                    "ERROR. $RfidPacketInventory() - Failed to convert data [%s]",
                    HexUtil.toHexString(payload));
        }
    }

    public short getTagCount() {
        return tagCount;
    }

    public byte getAntennaId() {
        return antennaId;
    }

    public String getEpc() {
        return epc;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "%d, %.2f, %.2f, %d, %d, %d, %d, [%s]",
                sequence,
                forwardRssi,
                backRssi,
                rssiSample,
                tagCount,
                antennaId,
                channel,
                epc);
    }

    // Exponent in the upper 5 bits, mantissa in the lower 3 bits, converted to dB
    private double decodeCoarse(byte rssi) {
        // Value = 20·log10(2^e · (m+1) / 8). For 0x50, e = 10 and m = 0, giving 2^10/8 = 128 and
        // about 42.14 dB. The cast to byte happens before the & 0x1f mask, so a sign-extended
        // shift still yields 0..31.
        return Math.log10(Math.pow(2, (byte) (rssi >> 3) & 0x1f) * ((rssi & 7) + 1) / Math.pow(2, 3)) * 20;
    }

    // Exponent in the upper 4 bits, mantissa in the lower 4 bits, converted to dB
    private double decodeFine(byte rssi) {
        // Same formula with a 4-bit exponent and a 4-bit mantissa. For 0x50, e = 5 and m = 0,
        // giving 2^5/8 = 4 and about 12.04 dB.
        return Math.log10(Math.pow(2, (byte) (rssi >> 4) & 0xf) * ((rssi & 0xf) + 1) / Math.pow(2, 3)) * 20;
    }

}
