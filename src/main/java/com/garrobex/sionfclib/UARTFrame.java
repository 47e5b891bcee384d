/*
 * Builds and reads 7Eh-delimited UART frames. encode puts the address byte before the serialised
 * command and appends a 16-bit FCS from computeCrc, high byte first. It then adds the flags and
 * escapes everything between them. On input, readFrame has extractPacket cut the first
 * flag-to-flag packet out of the caller's receive buffer, leaving only the bytes after the closing
 * flag. parse then unescapes the packet, checks the FCS and fills address, fcs and command from
 * fixed offsets. Callers append received bytes to the buffer and call readFrame again after each
 * null.
 */
package com.garrobex.sionfclib;

import org.apache.http.util.ByteArrayBuffer;

/**
 * UART frame: a packet delimited by 7Eh bytes that carries an address, a PC/SC command and an FCS.
 * 7Dh and 7Eh bytes inside the frame are escaped as 7Dh 5Dh and 7Dh 5Eh respectively.
 */
class UARTFrame {
	public PCSCCommand command = new PCSCCommand();
	
	/**
	 * Frame address
	 **/
	byte address;
	
	/**
	 * FCS - the cyclical redundancy check (ISO 3309 / HDLC) of the received frame
	 */
	public short fcs;

	public UARTFrame() {

	}
	/**
	 * Each int is narrowed to its low 8 bits, so 0x1A3 becomes A3.
	 */
	public UARTFrame(int address, int cla, int ins, int p1, int p2, byte[] data) {
		this.address = (byte) address;
		this.command.cla = (byte) cla;
		this.command.ins = (byte) ins;
		this.command.p1 = (byte) p1;
		this.command.p2 = (byte) p2;
		this.command.setData(data);
	}

	/**
	 * Encodes frame to byte array
	 * 
	 * @return
	 */
	public byte[] encode() {
		if (this.command == null)
			return null;

		byte[] bytes = command.toBytes();

		// Layout before escaping is flag, address, n command bytes, two FCS bytes and flag, so 5 +
		// n bytes.
		byte[] packet = new byte[5 + bytes.length];

		// unescaped
		packet[0] = 0x7E;
		packet[1] = address;
		System.arraycopy(bytes, 0, packet, 2, bytes.length);

		// The FCS covers only the address and command bytes (offset 1, n + 1 bytes), never the
		// flags.
		short fcs = computeCrc(packet, 1, bytes.length + 1);
		packet[bytes.length + 2] = (byte) ((fcs >> 8) & 0xFF);
		packet[bytes.length + 3] = (byte) (fcs & 0xFF);
		packet[bytes.length + 4] = 0x7E;

		// Escaping runs last, so the FCS is computed over unescaped bytes, and its own bytes are
		// escaped if they equal 7Dh or 7Eh.
		return escape(packet);
	}

	/**
	 * Escapes 7Dh and 7Eh bytes contained in byte array except first and last byte (0x7E)
	 * 
	 * @param in
	 * @return
	 */
	protected byte[] escape(byte[] in) {
		ByteArrayBuffer out = new ByteArrayBuffer(0);
		out.append(in[0]);
		// Only interior bytes are checked, so both flags stay literal. Each escaped byte adds one
		// byte: 7E 01 7D 7E becomes 7E 01 7D 5D 7E.
		for (int i = 1; i < in.length - 1; i++) {
			if (in[i] == 0x7D) {
				out.append(0x7D);
				out.append(0x5D);
				BasicChip.logger.putt("updated 0x7D\n");
			} else if (in[i] == 0x7E) {
				out.append(0x7D);
				out.append(0x5E);
				BasicChip.logger.putt("updated 0x7E\n");
			} else {
				out.append(in[i]);
			}
		}
		out.append(in[in.length-1]);
		return out.toByteArray();
	}

	/**
	 * Unescape 0x7D5E -> 0x7E and 0x7D5D -> 0x7D except first and last byte
	 * @param in
	 * @return
	 */
	protected byte[] unescape(byte[] in) {
		ByteArrayBuffer out = new ByteArrayBuffer(0);
		out.append(in[0]);
		for (int i = 1; i < in.length - 1; i++) {
			// Both branches consume the following byte through i++, and a 7Dh followed by anything
			// else is copied unchanged. The loop stops before the last index, so in[i + 1] stays
			// in bounds.
			if (in[i] == 0x7D && in[i + 1] == 0x5E) {
				i++;
				BasicChip.logger.putt("updated 7D 5E\n");
				out.append(0x7E);
			} else if (in[i] == 0x7D && in[i + 1] == 0x5D) {
				i++;
				BasicChip.logger.putt("updated 7D 5D\n");
				out.append(0x7D);
			} else {
				out.append(in[i]);
			}
		}
		out.append(in[in.length-1]);
		return out.toByteArray();
	}

	public static short computeCrc(byte[] data, int offset, int length) {
		// Reflected CRC-16 with polynomial 0x1021 bit-reversed to 0x8408, initial value FFFFh and
		// a final inversion, fed one bit at a time from each byte's least significant bit.
		int crcReg = 0xFFFF;
		for (int currByteCtr = offset; currByteCtr < length + offset; currByteCtr++) {
			int currByte = data[currByteCtr];
			currByte &= 0xff;
			int maskCounter = 0x01;
			do {
				// we exclusive OR the LSB of the calculated crc with the LSb of
				// the
				// current byte
				int intCheckMSb = crcReg % 2;
				int intCheckMySb = currByte % 2;
				if (intCheckMSb == intCheckMySb) {
					crcReg >>= 1;
					currByte >>= 1;
				} else {
					crcReg >>= 1;
					crcReg = crcReg ^ 0X8408; // 1000 0100 0000 1000
					currByte >>= 1;
				}
				maskCounter++;
			} while (maskCounter <= 8);
		}
		crcReg ^= 0xFFFF;
		// Narrowing to short keeps all 16 bits but can give a negative value, so callers mask with
		// 0xFFFF before comparing.
		return (short) crcReg;
	}

	public boolean parse(byte[] data) {
		byte[] recvdUart_packet = unescape(data);

		// The FCS sits just before the closing flag, high byte first. In a 10-byte unescaped
		// packet it is at indices 7 and 8, and the CRC covers indices 1 to 6, which is length - 4
		// bytes.
		int recvdFcs = ((recvdUart_packet[recvdUart_packet.length-3] & 0xFF) << 8) | (recvdUart_packet[recvdUart_packet.length-2] & 0xFF);
		int calcFcs = computeCrc(recvdUart_packet, 1, recvdUart_packet.length - 4) & 0xFFFF;

		BasicChip.logger.putt("parseUartPacket\n");
		BasicChip.logger.putt("calcFCS: %04X\n", calcFcs);
		BasicChip.logger.putt("FCS: %04X\n", recvdFcs);

		// Compare received FCS with expected FCS
		if (calcFcs != (recvdFcs)) {
			BasicChip.logger.putt("FCS is wrong, stop processing packet\n");
			return false;
		}

		this.address = (byte) (recvdUart_packet[1] & 0xFF);
		this.fcs = (short) recvdFcs;

		processStandardResponse(recvdUart_packet);
		
		return true;
	}

	/**
	 * Unescaped layout is [1] address, [2] cla, [3..6] data length little-endian, [7] ins, [8] p1,
	 * [9] p2 and [10..11] le little-endian, with data from [12] and then FCS and flag.
	 */
	void processStandardResponse(byte[] recvdUart_frame) {
		BasicChip.logger.putt("processStandardUARTResponse\n");
		command.cla = (byte)(recvdUart_frame[2] & 0xFF);

		// A frame under 12 bytes has no full header, so the whole frame, flags and FCS included,
		// becomes command.data and only cla is set.
		if (recvdUart_frame.length < 12) {
			command.data = recvdUart_frame.clone();
			return;
		}

		int length = ((recvdUart_frame[6] & 0xFF) << 24) | ((recvdUart_frame[5] & 0xff) << 16) | ((recvdUart_frame[4] & 0xff) << 8)
				| (recvdUart_frame[3] & 0xff);
		// A length whose top byte has its high bit set reads as negative. Either kind of
		// out-of-range length returns with only cla set.
		if (length < 0 || length > recvdUart_frame.length - 12) {
			BasicChip.logger.putt("data length %d does not fit into frame of %d bytes\n", length, recvdUart_frame.length);
			return;
		}
		command.setDataLength(length);
		command.ins = recvdUart_frame[7];
		command.p1 = recvdUart_frame[8];
		command.p2 = recvdUart_frame[9];
		command.le = (short)(((recvdUart_frame[11] & 0xff) << 8) | (recvdUart_frame[10] & 0xff));

		// get all instructions
		if (command.getDataLength() > 0) {
			BasicChip.logger.putt("instructions detected, length = %d\n", command.getDataLength());
			byte[] newData = new byte[command.getDataLength()];
			// With 05 00 00 00 at [3..6], five data bytes are copied from index 12.
			System.arraycopy(recvdUart_frame, 12, newData, 0, command.getDataLength());
			command.setData(newData);
			BasicChip.logger.putHex(newData);
		}

		BasicChip.logger.putt("processStandardUARTResponse - OK\n");
	}

	/**
	 * Helper method for building byte array ready for sending to UART
	 * 
	 * @param adr
	 * @param cla
	 * @param ins
	 * @param p1
	 * @param p2
	 * @param data
	 * @return
	 */
	public static final byte[] buildPacket(int adr, int cla, int ins, int p1, int p2, byte[] data) {
		UARTFrame uartFrame = new UARTFrame(adr, cla, ins, p1, p2, data);
		
		return uartFrame.encode();
	}

	private static int indexOfByte(byte b, byte[] bytes, int from) {
		int foundPosition = -1;
		for (int i = from; i < bytes.length; i++) {
			if (bytes[i] == (b)) {
				foundPosition = i;
				break;
			}
		}
		return foundPosition;
	}

	private static byte[] extractPacket(ByteArrayBuffer receivedBuffer) {
		BasicChip.logger.putt("createUARTPacket: %d\n", receivedBuffer.length());

		BasicChip.logger.putHex(receivedBuffer.toByteArray());

		// Bytes before the first flag are never copied into a packet and are dropped when the
		// buffer is rewritten.
		int startByteIndex = indexOfByte((byte) 0x7e, receivedBuffer.toByteArray(), 0);
		if (startByteIndex == -1)
			return null;

		BasicChip.logger.putt("start UART packet received at %d\n", startByteIndex);

		int endByteIndex = indexOfByte((byte) 0x7e, receivedBuffer.toByteArray(), startByteIndex + 1);
		if (endByteIndex == -1)
			return null;

		BasicChip.logger.putt("end UART packet received at %d\n", endByteIndex);
		byte[] rest = null;
		// The closing flag is consumed with the packet, so a following frame needs its own opening
		// flag.
		if (endByteIndex < receivedBuffer.length() - 1) {
			rest = new byte[receivedBuffer.length() - endByteIndex - 1];
			System.arraycopy(receivedBuffer.toByteArray(), endByteIndex + 1, rest, 0, receivedBuffer.length() - endByteIndex - 1);
			BasicChip.logger.putt("rest of UART packet for next iteration (%d)\n", rest.length);
		}

		byte[] UARTPacket = null;

		// Two adjacent flags enclose nothing and are discarded, so the caller gets null even
		// though the buffer advanced.
		if ((endByteIndex - startByteIndex) > 1) {
			// correct packet
			BasicChip.logger.putt("seems correct UART packet received: %d\n", (endByteIndex - startByteIndex) + 1);
			UARTPacket = new byte[(endByteIndex - startByteIndex) + 1];
			for (int i = startByteIndex; i < endByteIndex + 1; i++) {
				UARTPacket[i - startByteIndex] = (byte) (receivedBuffer.byteAt(i));
			}
			BasicChip.logger.putHex(UARTPacket);
		} else {
			BasicChip.logger.putt("rest of previous UART packet found. skip it\n");
		}

		receivedBuffer.clear();

		if (rest != null) {
			receivedBuffer.append(rest, 0, rest.length);
		}
		return UARTPacket;
	}

	public static UARTFrame readFrame(ByteArrayBuffer receivedBuffer) {
		BasicChip.logger.putt("UARTFrame.getUartFrame\n");

		UARTFrame UARTFrame = null;

		byte[] UARTPacket = extractPacket(receivedBuffer);

		if (UARTPacket != null) {
			BasicChip.logger.putt("UART packet detected!\n");

			// parse it
			UARTFrame = new UARTFrame();
			// A failed FCS check returns null after the packet has already been removed from the
			// buffer.
			if (UARTFrame.parse(UARTPacket)) {
				BasicChip.logger.putt("UART packet OK!\n");
			} else {
				return null;
			}
		}

		return UARTFrame;
	}
}
