/*
 * Checked exception that carries a ResultCode. No message is passed to Exception, so getMessage()
 * returns null, and toString() gives only the result code's text.
 */
package com.ellevio.lib.dev.rfid.exception;

import com.ellevio.lib.dev.rfid.type.ResultCode;

public class ATRfidReaderException extends Exception {

	private ResultCode resultCode;

	public ATRfidReaderException(ResultCode code) {

		resultCode = code;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	@Override
	public String toString() {

		return resultCode.toString();
	}
}
