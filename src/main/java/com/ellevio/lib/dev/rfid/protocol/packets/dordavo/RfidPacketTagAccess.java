/*
 * Decodes a tag-access payload of at least 12 bytes. The layout is a handle int at 0, an
 * AccessCommand from byte 4, a bank byte at 5, word offset and count shorts at 6 and 8, and the
 * data as hex text from offset 12; bytes 10 and 11 are not read. Short payloads are logged and
 * rejected with IndexOutOfBoundsException, and conversion errors are logged and rethrown.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.dev.rfid.protocol.type.AccessCommand;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.Locale;

public class RfidPacketTagAccess {

    private static final String logTag = RfidPacketTagAccess.class.getSimpleName();

    private int handle;

    private AccessCommand command;

    private int bank;

    private int wordOffset;

    private int wordCount;

    private String data;

    public RfidPacketTagAccess(byte flags, byte[] payload) {
        if (payload.length < 12) {
            ATLog.error(logTag,
                    "ERROR. $RfidPacketTagAccess() - Failed to invalid data length [%s]",
                    HexUtil.toHexString(payload));
            throw new IndexOutOfBoundsException();
        }

        try {
            this.handle = BitConvert.toInt(payload, 0);
            this.command = AccessCommand.fromCode(payload[4]);
            // The byte is sign-extended into the int, so a bank byte of 0x80 or above becomes
            // negative.
            this.bank = payload[5];
            this.wordOffset = BitConvert.toShort(payload, 6);
            this.wordCount = BitConvert.toShort(payload, 8);
            // Passes payload.length - 12 as the range length argument, which comes to 0 for a
            // payload of exactly 12 bytes.
            this.data = HexUtil.toHexStringRange(payload, 12, payload.length - 12);
        } catch (Exception e) {
            ATLog.exception(logTag,
                    e,
                    "ERROR. $RfidPacketTagAccess() - Failed to convert data [%s]",
                    HexUtil.toHexString(payload));
            throw e;
        }
    }

    public AccessCommand getCommand() {
        return command;
    }

    public int getBank() {
        return bank;
    }

    public int getWordOffset() {
        return wordOffset;
    }

    public int getWordCount() {
        return wordCount;
    }

    public String getData() {
        return data;
    }

    /**
     * Bank and word offset are printed in hex, padded to 2 and 4 digits. For example, bank 3 with
     * offset 2 prints "03, 0002".
     */
    @Override public String toString() {
        return String.format(Locale.US,
                "%s, %s, %02X, %04X, %d, [%s]",
                handle,
                command,
                bank,
                wordOffset,
                wordCount,
                data);
    }

}
