/*
 * Parses an 8-byte command-end payload into a command id from bytes 0–3 and an error code from
 * bytes 4–7, both read by BitConvert.toInt. Any other length is logged and rejected with
 * IndexOutOfBoundsException, and a conversion error is logged and rethrown.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.dev.rfid.protocol.type.MacError;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.Locale;

public class RfidPacketCommandEnd {

    private static final String logTag = RfidPacketCommandEnd.class.getSimpleName();

    private int commandId;

    private int errorCode;

    public RfidPacketCommandEnd(byte[] payload) {
        if (payload.length != 8) {
            ATLog.error(logTag,
                    "ERROR. $RfidPacketCommandEnd() - Failed to invalid data length [%s]",
                    HexUtil.toHexString(payload));
            throw new IndexOutOfBoundsException();
        }

        try {
            this.commandId = BitConvert.toInt(payload, 0);
            this.errorCode = BitConvert.toInt(payload, 4);
        } catch (Exception e) {
            ATLog.exception(logTag,
                    e,
                    "ERROR. $RfidPacketCommandEnd() - Failed to convert data [%s]",
                    HexUtil.toHexString(payload));
            throw e;
        }
    }

    /**
     * The error code is stored as a raw int and is mapped through MacError.fromCode only when
     * printing. Unlike RfidPacketCommandBegin, the command id is printed as a number rather than
     * as an enum.
     */
    @Override public String toString() {
        return String.format(Locale.US,
                "%d, %s",
                commandId,
                MacError.fromCode(errorCode));
    }

}
