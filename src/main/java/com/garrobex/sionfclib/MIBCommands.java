/*
 * Supplies fixed command frames for the reader as byte arrays, plus two builders that fill in a
 * bit-rate code. Every method allocates a new array on each call, so a caller can patch the
 * returned frame in place without changing later results. Many frames come in related groups of
 * three. Two of each group are 21 bytes long and differ only at index 19, which is 255 in one and
 * 0 in the other. The third is 20 bytes long.
 */
package com.garrobex.sionfclib;

/**
 * Raw MIFARE reader command frames.
 * 
 * @hide
 *
 */

class MIBCommands {
	/**
	 * Returns a 16-byte frame; getSetupCommandB returns an 18-byte one. The two are separate
	 * frames, and neither method calls the other.
	 */
	public final static byte[] getSetupCommandA() {
		return new byte[]{(byte)255,(byte)104,0,0,10,0,0,0,13,3,1,1,0,5,0,0};
	}
	
	public final static byte[] getSetupCommandB() {
		return new byte[]{(byte)255,(byte)104,0,0,12,0,0,0,13,5,3,2,1,3,0,5,0,0};
	}
	
	/**
	 * The radio on and radio off frames are six bytes each and differ only in their last byte.
	 */
	public final static byte[] getRadioOnCommand() {
		return new byte[]{(byte)255,(byte)104,0,1,1,8};
	}
	
	public final static byte[] getRadioOffCommand() {
		return new byte[]{(byte)255,(byte)104,0,1,1,1};
	}
	
	/**
	 * The key A frame differs from getAuthKeyBCommand at index 15, and in the value at index 14.
	 */
	public final static byte[] getAuthKeyACommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,8,3,0,1,1,(byte)255,0};
	}
	
	public final static byte[] getAuthKeyBCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,11,1,0,1,1,(byte)255,0};
	}
	/**
	 * Identical to getAuthKeyBCommand except that index 19 is 0 instead of 255.
	 */
	public final static byte[] getAuthKeyCommandG() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,11,1,0,1,1,0,0};
	}
	
	public final static byte[] getReadBlockCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,11,1,0,5,0,0};
	}
	
	public final static byte[] getWriteBlockCommandI() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,3,1,0,1,1,(byte)255,0};
	}
	
	public final static byte[] getWriteBlockCommandJ() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,3,1,0,1,1,0,0};
	}
	
	public final static byte[] getWriteBlockCommandK() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,3,1,0,5,0,0};
	}
	public final static byte[] getIncrementCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,4,1,0,1,1,(byte)255,0};
	}
	
	public final static byte[] getDecrementCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,4,1,0,1,1,0,0};
	}
	
	public final static byte[] getTransferCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,4,1,0,5,0,0};
	}
	
	public final static byte[] getRestoreCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,6,1,0,1,1,(byte)255,0};
	}

	public final static byte[] getValueReadCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,6,1,0,1,1,0,0};
	}
	
	public final static byte[] getValueWriteCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,6,1,0,5,0,0};
	}
	public final static byte[] getStoreCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,7,1,0,1,1,(byte)255,0};
	}
	public final static byte[] getLoadCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,7,1,0,1,1,0,0};
	}
	/**
	 * Shares the 20-byte layout of getTransferCommand and the other third members, differing in
	 * the values at indexes 14 and 15.
	 */
	public final static byte[] getHaltCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,7,1,0,5,0,0};
	}
	public final static byte[] getAntennaOnCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,7,4,0,1,1,(byte)255,0};
	}
	public final static byte[] getAntennaStatusCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,7,4,0,1,1,0,0};
	}
	public final static byte[] getAntennaOffCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,7,4,0,5,0,0};
	}
	public final static byte[] getUidCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,5,1,0,1,1,(byte)255,0};
	}
	public final static byte[] getUidCommandY() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,5,1,0,1,1,0,0};
	}
	public final static byte[] getUidCommandZ() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,5,1,0,5,0,0};
	}
	public final static byte[] getSelectCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,10,1,0,1,1,(byte)255,0};
	}
	public final static byte[] getSelectCommandB() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,10,1,0,1,1,0,0};
	}
	public final static byte[] getSelectCommandC() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,10,1,0,5,0,0};
	}
	
	/**
	 * The anticollision group repeats the same pattern as the other groups, with its own values at
	 * indexes 14 and 15.
	 */
	public final static byte[] getAnticollisionCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,3,10,0,1,1,(byte)255,0};
	}
	public final static byte[] getAnticollisionCommandE() {
		return new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,3,10,0,1,1,0,0};
	}
	public final static byte[] getAnticollisionCommandF() {
		return new byte[]{(byte)255,(byte)104,0,0,14,0,0,0,13,7,2,2,3,1,3,10,0,5,0,0};
	}
	
	/**
	 * Maps 106, 212, 424 or 848 to 0, 1, 2 or 3. For example, 424 gives rate 2. Any other value
	 * matches no case and leaves rate at 0, so 300 produces the same frame as 106.
	 */
	public static final byte[] getBitRateCommand(int bitRate) {
		byte[] command = new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,3,2,0,2,1,0,0};
		int rate = 0;

		switch (bitRate) {
		  case 106:
			  rate = 0;
			  break;
		  case 212:
			  rate = 1;
			  break;
		  case 424:
			  rate = 2;
			  break;
		  case 848:
			  rate = 3;
			  break;
		}
		// Index 19 holds 0 in the template, and here it is overwritten with the rate code.
		command[19] = (byte) rate;
		return command;
	}

	/**
	 * Uses the same rate mapping as getBitRateCommand. Its template differs from that one only at
	 * index 15, which is 3 instead of 2.
	 */
	public static final byte[] getBitRateRxCommand(int bitRate) {
		byte[] command = new byte[]{(byte)255,(byte)104,0,0,15,2,0,0,13,7,2,2,3,1,3,3,0,2,1,0,0};
		int rate = 0;

		switch (bitRate) {
		  case 106:
			  rate = 0;
			  break;
		  case 212:
			  rate = 1;
			  break;
		  case 424:
			  rate = 2;
			  break;
		  case 848:
			  rate = 3;
			  break;
		}
		// As in getBitRateCommand, only index 19 changes, so an unmatched bitRate leaves the frame
		// exactly as its template.
		command[19] = (byte) rate;
		return command;
	}
	/**
	 * Returns a fresh 20-byte frame, unlike the 21-byte frames above.
	 */
	public final static byte[] getReaderInfoCommand() {
		return new byte[]{(byte)255,(byte)104,0,0,14,2,0,0,13,4,4,10,2,0,4,3,1,0,1,0};
	}

}
