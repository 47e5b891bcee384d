package com.garrobex.sionfclib;

import java.util.Arrays;

/**
 * Convenience class for generating the commands to access an NTAG21x tag. 
 *
 */

public class NTAGCommands {
	
	/**
	 * Get a command to read a page from an NTAG21x tag.
	 * 
	 * @param page number
	 * @return byte[] command for the given page
	 */
	public static byte[] getReadPageCommand(int page) {
		byte command[] = new byte[]{0x30,0,0,0};
		// Only the low 8 bits of page are used, so page 256 reads page 0.
		command[1] = (byte)(0xFF & page);
		
		// The CRC covers only the opcode and page bytes; its low byte goes at index 2 and its high
		// byte at index 3.
		long crc = CRC.compute(CRC.Parameters.CRC16, Arrays.copyOfRange(command, 0, 2));

		//Little Endian byte order.
		command[3] = (byte)(0xFF & crc >> 8);
		command[2] = (byte)(0xFF & crc);
		
		return command;
	}
}
