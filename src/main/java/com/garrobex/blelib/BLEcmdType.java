package com.garrobex.blelib;

/** Kinds of queued BLE commands. */
public enum BLEcmdType {
    /**
     * Each queued command has one of these types, and the queue runs commands one at a time.
     */
    CONNECT, DISCONNECT, NOTIFY, READ, WRITE_STRING, WRITE_BYTES
}
