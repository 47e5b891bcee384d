/*
 * Parses an 8-byte command-begin payload: a MacCommand code from bytes 0–3 and an int value from
 * bytes 4–7, plus a flag taken from bit 0 of the flags byte. Any other payload length is logged
 * and rejected with IndexOutOfBoundsException, and conversion errors are logged and rethrown.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.Locale;

public class RfidPacketCommandBegin {

    private static final String logTag = RfidPacketCommandBegin.class.getSimpleName();

    private boolean flag;

    private MacCommand command;

    private int value;

    public RfidPacketCommandBegin(byte flags, byte[] payload) {
        if (payload.length != 8) {
            ATLog.error(logTag,
                    "ERROR. $RfidPacketCommandBegin() - Failed to invalid data length [%s]",
                    HexUtil.toHexString(payload));
            throw new IndexOutOfBoundsException();
        }

        // Only bit 0 counts, so flags 0x03 gives true and 0x02 gives false.
        boolean flag = (flags & 0x01) == 0x01;

        try {
            this.flag = flag;
            this.command = MacCommand.fromCode(BitConvert.toInt(payload, 0));
            this.value = BitConvert.toInt(payload, 4);
        } catch (Exception e) {
            ATLog.exception(logTag,
                    e,
                    "ERROR. $RfidPacketCommandBegin() - Failed to convert data [%s]",
                    HexUtil.toHexString(payload));
            // Rethrowing means no half-filled object reaches the caller when a conversion fails.
            throw e;
        }
    }

    public MacCommand getCommand() {
        return command;
    }

    @Override public String toString() {
        return String.format(Locale.US,
                "%s, %d",
                command,
                value);
    }

}
