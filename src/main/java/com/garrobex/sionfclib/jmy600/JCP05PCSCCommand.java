/*
 * Serialises as a big-endian two-byte total length (4 plus data), classByte, instruction, then
 * data; two data bytes give 00 06 cls ins d0 d1.
 */
package com.garrobex.sionfclib.jmy600;

class JCP05PCSCCommand extends JCPPCSCCommand {
	public byte classByte;

	public byte[] toBytes() {
		length = 4;
		if (data != null)
			length += data.length;

		byte[] bytes = new byte[length];

		bytes[0] = (byte) ((length >> 8) & 0xff);
		bytes[1] = (byte) (length & 0xff);
		bytes[2] = classByte;
		bytes[3] = instruction;

		if (length > 4)
			System.arraycopy(data, 0, bytes, 4, data.length);

		return bytes;

	}
}
