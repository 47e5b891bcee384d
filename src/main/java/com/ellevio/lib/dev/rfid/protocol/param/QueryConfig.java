/*
 * Extracts bit 4 and the two-bit fields at bits 5-6 and 7-8 of a query word, ignoring bits 0-3.
 */
package com.ellevio.lib.dev.rfid.protocol.param;

/**
 * @encguide Query Configuration
 */
public class QueryConfig {
    private int bit4Value;
    private int bits5To6Value;
    private int bits7To8Value;

    public QueryConfig() {
        // 0x00C0 unpacks to bit4Value 0, bits5To6Value 2 and bits7To8Value 1.
        unpack(0x00c0);
    }

    public void unpack(int value) {
        bit4Value = (value >> 4) & 0x01;
        bits5To6Value = (value >> 5) & 0x03;
        bits7To8Value = (value >> 7) & 0x03;
    }
}
