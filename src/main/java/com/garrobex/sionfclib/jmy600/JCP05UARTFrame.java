/*
 * Frames JCP05 traffic as command bytes followed by an XOR checksum of them. The command bytes are
 * a big-endian two-byte total length, class byte, instruction and data. buildPacket and encode
 * produce outgoing frames. readFrame has extractPacket take one length-prefixed packet from the
 * front of the caller's receive buffer, leaving any surplus there. parse then checks checksum and
 * minimum size, and processResponse fills the command. A null from readFrame means there is no
 * complete or valid packet yet.
 */
package com.garrobex.sionfclib.jmy600;

import android.util.Log;

import com.garrobex.sionfclib.BasicChip;

import org.apache.http.util.ByteArrayBuffer;

class JCP05UARTFrame {
	public JCP05PCSCCommand command = new JCP05PCSCCommand();

	public JCP05UARTFrame() {

	}

	/**
	 * ins and cls keep their low 8 bits. A null data leaves command.data null, since setData only
	 * copies non-null arrays.
	 */
	public JCP05UARTFrame(int ins, int cls, byte[] data) {
		this.command.instruction = (byte) ins;
		this.command.classByte = (byte) cls;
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

		byte[] commandBytes = command.toBytes();

		byte[] packet = new byte[commandBytes.length + 1];

		System.arraycopy(commandBytes, 0, packet, 0, commandBytes.length);
		int i = commandBytes.length;
		packet[i] = checksum(commandBytes);

		return packet;
	}

	/**
	 * XOR of all bytes, so the bytes of a valid frame XOR to 00 once its checksum is included.
	 */
	public static final byte checksum(byte[] bytes) {
		byte sum = 0;
		for (byte i : bytes)
			sum ^= (i & 0xff);
		return sum;
	}

	/**
	 * Big-endian, so 01 02 gives 258.
	 */
	public static int makeLength(byte bytes1, byte bytes2) {
		return (bytes1 & 0xff) << 8 | (bytes2 & 0xff);
	}

	public boolean parse(byte[] data) {
		// Check sum parsing
		byte[] dataForCheck = new byte[data.length - 1];
		System.arraycopy(data, 0, dataForCheck, 0, data.length - 1);

		int calcChecksum = checksum(dataForCheck) & 0xff;
		Log.d("NF2", "parseUartPacket");
		BasicChip.logger.putt("parseUartPacket\n");

		int receivedCHEck = data[data.length - 1] & 0xFF;
		BasicChip.logger.putt("calcChecksum: %02X\n", calcChecksum);

		// Compare received checksum with calculated checksum
		if (calcChecksum != receivedCHEck) {
			BasicChip.logger.putt("calcChecksum and received CHEck is wrong, stop processing packet\n");
			Log.d("NF2", "calcChecksum and received CHEck is wrong, stop processing packet!");
			return false;
		}

		// A zero length field makes extractPacket return only the leading 00 byte. Its empty
		// checksum is also 00, so it is rejected here and has already left the buffer.
		if (data.length == 1 && receivedCHEck == 0) {
			BasicChip.logger.putt("received CHEck is 00 stop!\n");
			Log.d("NF2", " received CHEck is 00 stop!");
			return false;
		}

		// Shorter packets are rejected before processResponse reads indices 0 to 3.
		if (data.length < 4) {
			return false;
		}

		processResponse(data);

		return true;
	}

	void processResponse(byte[] responseFrame) {
		BasicChip.logger.putt("processStandardUARTResponse\n");
		Log.d("NF2", "processStandardUARTResponse");
		// The length counts the four header bytes, so data is length - 4 bytes from index 4. For
		// example, 00 06 cls ins d0 d1 chk gives two data bytes.
		command.setLength(makeLength(responseFrame[0], responseFrame[1]));
		command.classByte = responseFrame[2];
		command.instruction = (byte) (responseFrame[3] & 0xFF);

		// get all instructions
		if (command.getLength() > 4) {
			BasicChip.logger.putt("instructions detected, length = %d\n", command.getLength() - 4);
			Log.d("NF2", "instructions detected, length = " + (command.getLength() - 4)) ;
			command.data = new byte[command.getLength() - 4];
			System.arraycopy(responseFrame, 4, command.data, 0, command.getLength() - 4);
			BasicChip.logger.putHex(command.data);
		}

		BasicChip.logger.putt("processStandardUARTResponse - OK\n");
		Log.d("NF2", "processStandardUARTResponse - OK") ;
	}

	/**
	 * Helper method for building byte array ready for sending to UART
	 * 
	 * @param instruction
	 * @param classByte
	 * @param data
	 * @return
	 */
	public static final byte[] buildPacket(int instruction, int classByte, byte[] data) {
		JCP05UARTFrame uartFrame = new JCP05UARTFrame(instruction, classByte, data);
		return uartFrame.encode();
	}

	private static byte[] extractPacket(ByteArrayBuffer receivedBuffer) {
		BasicChip.logger.putt("createUARTPacket: %d\n", receivedBuffer.length());
		Log.d("NF2", "createUARTPacket");

		BasicChip.logger.putt(JCP05Chip.bytesToHex(receivedBuffer.toByteArray()));

		byte[] allBuffer = receivedBuffer.toByteArray();

		// Five bytes is the smallest frame: four header bytes plus the checksum.
		if (allBuffer.length < 5)
			return null;

		int responseLengthShouldBe = JCP05UARTFrame.makeLength(allBuffer[0], allBuffer[1]);

		// An oversized length returns null and leaves the buffer unchanged.
		if ((responseLengthShouldBe > 0x01FE)) {
			// too big length, just skip it
			return null;
		}

		// Waits until length + 1 bytes (frame plus checksum) are buffered, so 00 04 cls ins chk
		// needs 5.
		if (allBuffer.length < responseLengthShouldBe + 1)
			return null;

		BasicChip.logger.putt("UART packet received. Length =%d\n", allBuffer.length);
		Log.d("NF2", "UART packet responseLengthShouldBe =" + responseLengthShouldBe) ;

		byte[] rest = null;
		if (allBuffer.length > responseLengthShouldBe + 1) {
			rest = new byte[allBuffer.length - (responseLengthShouldBe + 1)];
			System.arraycopy(allBuffer, responseLengthShouldBe + 1, rest, 0, allBuffer.length - (responseLengthShouldBe + 1));
			BasicChip.logger.putt("rest of UART packet for next iteration (%d)\n", rest.length);
			Log.d("NF2", "est of UART packet for next iteration =" + rest.length) ;

		}

		byte[] UARTPacket = null;

		// correct packet
		UARTPacket = new byte[responseLengthShouldBe + 1];
		System.arraycopy(allBuffer, 0, UARTPacket, 0, responseLengthShouldBe + 1);
		BasicChip.logger.putHex(UARTPacket);

		receivedBuffer.clear();

		if (rest != null) {
			receivedBuffer.append(rest, 0, rest.length);
		}
		return UARTPacket;
	}

	public static JCP05UARTFrame readFrame(ByteArrayBuffer receivedBuffer) {
		BasicChip.logger.putt("UARTFrame.getUartFrame\n");
		Log.d("NF2", "getUartFrame");

		JCP05UARTFrame UARTFrame = null;

		byte[] UARTPacket = extractPacket(receivedBuffer);

		if (UARTPacket != null) {
			Log.d("NF2", "UART packet detected!");
			BasicChip.logger.putt("UART packet detected!\n");
			// parse it
			UARTFrame = new JCP05UARTFrame();
			// A failed parse returns null after the packet has already been removed from the
			// buffer.
			if (UARTFrame.parse(UARTPacket)) {
				Log.d("NF2", "UART packet detected!");
				BasicChip.logger.putt("UART packet OK!\n");
			} else {
				return null;
			}
		}
		return UARTFrame;
	}
}
