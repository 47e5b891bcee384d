/*
 * Holds a working state of four int words, a 64-slot short buffer and a long count; the copy
 * constructor clones all three so the copy can advance independently of its source.
 */
package com.garrobex.genuine.utils;

public class MD5State {
    public MD5State(int aState[]) {
        buffer = new short[64];
        count = 0;
        state = new int[4];
        count = 0;
        state[0] = aState[0];
        state[1] = aState[1];
        state[2] = aState[2];
        state[3] = aState[3];
    }

    public MD5State(MD5State from) {
        this(from.state);
        for(int i = 0; i < buffer.length; i++)
            buffer[i] = from.buffer[i];

        for(int i = 0; i < state.length; i++)
            state[i] = from.state[i];

        count = from.count;
    }

    short buffer[];
    long count;
    int state[];
}
