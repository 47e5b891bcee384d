/*
 * Lists four contactless protocols, each holding a one-byte code from 0 to 3.
 */
package com.garrobex.sionfclib.jmy600;

public enum ContactlessProtocol {
	ISO14443A(0),
	ISO14443B(1),
	ISO15693(2),
	I_CODE_1(3);

	private final byte code;
	
	ContactlessProtocol(int code) {
		this.code = (byte)code;
	}
}
