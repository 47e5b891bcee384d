/*
 * Holds a flags word, label, count, description, timestamp and a fixed array of 50 int values that
 * start at zero.
 */
package com.ellevio.lib.dev.rfid.protocol.param;

/**
 * @encguide Factory Parameters
 */
public class FactoryParam {
    private static final int MAX_LENGTH = 50;

    private short flags  = 0;
    private String label = "";
    private int count  = 0;
    private String description = "";
    private int[] values = new int[MAX_LENGTH];
    private long time;

    public FactoryParam() {
        clear();
        time = 0L;
    }

    /**
     * Zeroes only the values array, while flags, label, count, description and time keep their
     * contents.
     */
    public void clear() {
        for (int i = 0; i < MAX_LENGTH; i++) {
            values[i] = 0;
        }
    }
}
