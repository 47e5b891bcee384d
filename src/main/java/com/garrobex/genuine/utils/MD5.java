package com.garrobex.genuine.utils;

/**
 * MD5 (RFC 1321) over byte values held in shorts. The chaining state starts from the four words
 * given (the key) instead of the standard constants; the digest comes back as 16 values 0..255.
 */
public class MD5 {

    private static final int[] S = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] T = new int[64];

    static {
        for (int i = 0; i < 64; i++)
            T[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
    }

    private MD5State state;

    public MD5(int[] key) {
        a(key);
    }

    // starts over with the key as the chaining state
    public void a(int[] key) {
        state = new MD5State(key);
    }

    // adds the first len values of buf
    public void a(short[] buf, int len) {
        update(state, buf, len);
    }

    // pads a copy of the state and returns the digest; the running state is left as it is
    public short[] a() {
        MD5State fin = new MD5State(state);
        long bits = fin.count << 3;
        int index = (int) (fin.count & 0x3f);
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        short[] pad = new short[padLen + 8];
        pad[0] = 0x80;
        for (int i = 0; i < 8; i++)
            pad[padLen + i] = (short) ((bits >>> (8 * i)) & 0xff);
        update(fin, pad, pad.length);

        short[] digest = new short[16];
        for (int i = 0; i < 16; i++)
            digest[i] = (short) ((fin.state[i >> 2] >>> (8 * (i & 3))) & 0xff);
        return digest;
    }

    private static void update(MD5State st, short[] buf, int len) {
        for (int i = 0; i < len; i++) {
            int index = (int) (st.count & 0x3f);
            st.buffer[index] = (short) (buf[i] & 0xff);
            st.count++;
            if (index == 63)
                transform(st.state, st.buffer);
        }
    }

    private static void transform(int[] st, short[] block) {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++)
            x[i] = block[i * 4] | (block[i * 4 + 1] << 8) | (block[i * 4 + 2] << 16) | (block[i * 4 + 3] << 24);

        int a = st[0], b = st[1], c = st[2], d = st[3];
        for (int i = 0; i < 64; i++) {
            int f, g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            int tmp = d;
            d = c;
            c = b;
            b = b + Integer.rotateLeft(a + f + T[i] + x[g], S[(i >> 4) * 4 + (i & 3)]);
            a = tmp;
        }
        st[0] += a;
        st[1] += b;
        st[2] += c;
        st[3] += d;
    }
}
