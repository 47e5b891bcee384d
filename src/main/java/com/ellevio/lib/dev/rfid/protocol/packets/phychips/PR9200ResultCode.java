/*
 * Lists reader result codes with byte values and descriptions. Declaration order is not numeric
 * (16 comes before 11), so ordinal() differs from the code.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.phychips;

public enum PR9200ResultCode {
    Success(0, "Success"),
    FailReadMemory(9, "Failure to read the tag memory"),
    FailWriteData(16, "Failure to write data"),
    FailMultipleMode(11, "'Read Type C Tag ID Multiple' in Operation"),
    FailNotMultipleMode(13, "Not in mode 'Read Type C Type ID Multiple'"),
    InvalidParam(14, "Invalid parameter"),
    FailKill(18, "Failure to kill a tag"),
    FailLock(19, "Failure to lock a tag"),
    FailRead(21, "Failure to read a tag"),
    NotSupport(24, "Not suppored command"),

    /**
     * 0xFE and 0xFF exceed a signed byte, so Timeout is stored as -2 and CRCError as -1.
     */
    Timeout(0xFE, "Timeout"),
    CRCError(0xFF, "CRC Error"),
    ;

    private byte code;

    private String description;

    private PR9200ResultCode(int code, String description) {
        this.code = (byte) (code);
        this.description = description;
    }

    /**
     * Returns the constant name, such as InvalidParam, not the description.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
