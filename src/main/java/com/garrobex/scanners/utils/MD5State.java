/*
 * Holds a running hash state of four int words, a 64-entry short buffer and a long byte count; one
 * constructor seeds the words from an array, the other copies a whole state.
 */
package com.garrobex.scanners.utils;

/**
 * Encapsulation of the MD5 hash state.
 */
public class MD5State {

    long count = 0;

    short[] buffer = new short[64];
    int[] state = new int[4];

    public MD5State(int[] bufferA) {
        state[0] = bufferA[0];
        state[1] = bufferA[1];
        state[2] = bufferA[2];
        state[3] = bufferA[3];
    }

    /**
     * Copies each element, so the new state owns its own arrays and later updates to either object
     * leave the other unchanged.
     */
    public MD5State(MD5State from) {
        this(from.state);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = from.buffer[i];
        }
        for (int i = 0; i < state.length; i++) {
            state[i] = from.state[i];
        }
        count = from.count;
    }
}
