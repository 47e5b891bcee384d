/*
 * Serialises the command as a one-byte total length (2 plus data), then the instruction, then
 * data, so no data gives 02 ins.
 */
package com.garrobex.sionfclib.jmy600;

class JCP04PCSCCommand extends JCPPCSCCommand {
	public byte[] toBytes() {
		length = 2;
		if (data != null)
			length += data.length;

		byte[] bytes = new byte[length];

		// Endianness doesn't matter for one-byte jornum
		bytes[0] = (byte) (length & 0xff);
		bytes[1] = instruction;

		if (length > 2)
			System.arraycopy(data, 0, bytes, 2, data.length);

		return bytes;

	}
}
