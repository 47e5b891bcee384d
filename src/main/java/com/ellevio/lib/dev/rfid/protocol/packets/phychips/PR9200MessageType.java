/*
 * Names three message kinds, Command 0, Response 1 and Notification 2, each with a byte code and a
 * label that toString returns.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.phychips;

public enum PR9200MessageType {
    Command(0, "Command"),
    Response(1, "Response"),
    Notification(2, "Notification");

    private byte code;

    private String description;

    private PR9200MessageType(int code, String description) {
        this.code = (byte) (code);
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
