/*
 * Holds a hash computation's working data: four int state words, a 64-entry buffer and a counter.
 * The second constructor copies all three into new arrays.
 */
package com.garrobex.utils;

public class MD5State {
	short[] buffer = new short[64];
	int[] state;
	long count;

	/**
	 * Only the first four entries of InitState are copied, so it needs at least four elements.
	 */
	public MD5State(int[] InitState) {
		count = 0;
		state = new int[4];

		state[0] = InitState[0];
		state[1] = InitState[1];
		state[2] = InitState[2];
		state[3] = InitState[3];
	}

	public MD5State(MD5State from) {
		this(from.state);

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = from.buffer[i];

		for (int i = 0; i < state.length; i++)
			state[i] = from.state[i];

		count = from.count;
	}
}
