package com.garrobex.sionfclib;

/**
 * Builds the commands used to set up a secure session with the reader.
 *
 */
public class SecureSessionCommands {
	/**
	 * 
	 * Builds a command from a key id byte  and payload. 
	 * 
	 * @param keyid
	 * @param main
	 * @return byte[] generated command
	 */
	public static final byte[] buildKeyedCommand(byte keyid, byte[] main) {
		// The 12 header bytes are fixed; byte 11 gives a length of 8 for main, but main's real
		// length is not checked.
		byte command[] = new byte[12+main.length];
		command[0] = (byte)0xA1;
		command[1] = (byte)0x12;
		command[2] = (byte)0xA0;
		command[3] = (byte)0x10;
		command[4] = (byte)0x80;
		command[5] = (byte)0x01;
		command[6] = (byte)0x00;
		command[7] = (byte)0x81;
		command[8] = (byte)0x01;
		command[9] = keyid;
		command[10] = (byte)0x82;
		command[11] = (byte)0x08;
		System.arraycopy(main, 0, command, 12, main.length);
		return wrapApdu(command);
	}

	/**
	 * Builds a command from two 16 byte parts.
	 * 
	 * @param par1 first part, placed at offset 6
	 * @param par2 second part, placed at offset 24
	 * @return byte[] generated command
	 */
	public static final byte[] buildTwoPartCommand(byte[] par1, byte par2[]) {
		// The 40-byte size assumes two 16-byte parts: 6 + 16 + 2 + 16. A longer par1 overwrites
		// par2's region or throws, and a longer par2 throws.
		byte command[] = new byte[40];
		command[0] = (byte)0xA1;
		command[1] = (byte)0x26;
		command[2] = (byte)0xA1;
		command[3] = (byte)0x24;
		command[4] = (byte)0x80;
		command[5] = (byte)0x10;	
		System.arraycopy(par1, 0, command, 6, par1.length);
		// These tag bytes are placed after par1, so they land at 22 and 23 only when par1 is 16
		// bytes long.
		command[par1.length + 6] = (byte)0x81;
		command[par1.length + 7] = (byte)0x10;
		System.arraycopy(par2, 0, command, 24, par2.length);
		return wrapApdu(command);
	}

	/**
	 * Wraps data in the reader's APDU frame.
	 * 
	 * @param send data to wrap
	 * @return byte[] wrapped command
	 */
	public final static byte[] wrapApdu(byte[] send) {
		// The frame is the 4 header bytes, one length byte, the data, then a trailing 0. For
		// example, 40 bytes of data give a 46-byte frame.
		byte command[] = new byte[6 + send.length];
		byte header[] = { (byte) 0xFF, (byte) 0x70, 0x07, 0x6B };
		System.arraycopy(header, 0, command, 0, header.length);
		// The length is kept to one byte, so data of 256 bytes or more gets a wrong length byte
		// with no error.
		command[4] = (byte)(0xFF & send.length);
		System.arraycopy(send, 0, command, 5, send.length);
		command[send.length + 5] = 0x00;
		return command;
	}
	/** 
	 * Alias for wrapApdu
	 * @param command 
	 * @return byte[] command
	 */
	public final static byte[] wrapApduAlias(byte[] command) {
		return wrapApdu(command);
	}
	/**
	 * Alias for wrapApdu();
	 * @param command
	 * @return byte[] command
	 */
	public static byte[] wrapApduDefault(byte[] command) {
		return wrapApdu(command);
	}
}
