// Stand-in for the barcode SDK's CommandException (com.zallalio.barcode): the error a reader
// request ends with, built from the reader's error number.
package com.zallalio.barcode;

public class CommandException extends RuntimeException {
	// the reader's error numbers are the ordinals
	public enum Error {
		SUCCESS,
		BCR_NOT_AVAILABLE,
		GENERIC_FAILURE,
	}

	private final Error e;

	public CommandException(Error e) {
		super(e.toString());
		this.e = e;
	}

	public static CommandException fromBCRErrno(int bcr_errno) {
		Error[] errors = Error.values();
		if (bcr_errno >= 0 && bcr_errno < errors.length) {
			return new CommandException(errors[bcr_errno]);
		}
		return new CommandException(Error.GENERIC_FAILURE);
	}

	public Error getCommandError() {
		return e;
	}
}
