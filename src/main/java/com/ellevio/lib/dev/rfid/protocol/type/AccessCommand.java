/*
 * Maps tag access operations to one-byte command codes, with Unknown serving both as code 0x00 and
 * as the lookup fallback.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public enum AccessCommand {
    Unknown(0x00),
    Read(0xC2),
    Write(0xC3),
    Kill(0xC4),
    Lock(0xC5),
    Access(0xC6),
    BlockWrite(0xC7),
    BlockErase(0xC8),
    QT(0xC9),
    ;

    private final byte code;

    private AccessCommand(int code) {
        this.code = (byte) code;
    }

    /**
     * The stored byte is sign-extended, so Read returns -62 rather than 0xC2 (194).
     */
    public int getCode() {
        return this.code;
    }

    static public AccessCommand fromCode(int code) {
        for (AccessCommand command : values()) {
            // codes are stored as signed bytes, so compare in the same width
            if (command.getCode() == (byte) code) {
                return command;
            }
        }

        // Reached for any code whose low byte matches no constant, for example 0xCA.
        return Unknown;
    }
}
