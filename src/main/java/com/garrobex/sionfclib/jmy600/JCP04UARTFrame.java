/*
 * Frames JCP04 traffic as command bytes followed by an XOR checksum of them. The first command
 * byte is a total length that counts itself and the instruction. On input, readFrame has
 * extractPacket take one length-prefixed packet from the front of the caller's receive buffer,
 * leaving any surplus there. parse then checks the checksum, and processResponse fills the
 * command's length, instruction and data. A null from readFrame means there is no complete or
 * valid packet yet.
 */
package com.garrobex.sionfclib.jmy600;

import android.util.Log;

import com.garrobex.sionfclib.BasicChip;

import org.apache.http.util.ByteArrayBuffer;

class JCP04UARTFrame {
	public JCP04PCSCCommand command = new JCP04PCSCCommand();

	public JCP04UARTFrame() {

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
		// The checksum byte is not counted in the length byte.
		packet[i] = checksum(commandBytes);

		return packet;
	}

	/**
	 * XOR of all bytes: 03 10 22 gives 31, and an empty array gives 00.
	 */
	public static final byte checksum(byte[] bytes) {
		byte sum = 0;
		for (byte i : bytes)
			sum ^= (i & 0xff);
		return sum;
	}

	public boolean parse(byte[] data) {
		// Check sum parsing
		byte[] dataForCheck = new byte[data.length - 1];
		System.arraycopy(data, 0, dataForCheck, 0, data.length - 1);

		int calcChecksum = checksum(dataForCheck) & 0xff;
		Log.d("NF2", "parseUartPacket" );
		BasicChip.logger.putt("parseUartPacket\n");

		int receivedCHEck = data[data.length - 1] & 0xFF;
		BasicChip.logger.putt("calcChecksum: %02X\n", calcChecksum);

		// Compare received checksum with calculated checksum
		if (calcChecksum != receivedCHEck) {
			BasicChip.logger.putt("calcChecksum and received CHEck is wrong, stop processing packet\n");
			Log.d("NF2", "calcChecksum and received CHEck is wrong, stop processing packet!");
			return false;
		}

		// A lone 00 byte passes the checksum test because the XOR of nothing is 00, so it is
		// rejected here.
		if (data.length == 1 && receivedCHEck == 0) {
			BasicChip.logger.putt("received CHEck is 00 stop!\n");
			Log.d("NF2", " received CHEck is 00 stop!");
			return false;
		}

		processResponse(data);

		return true;
	}

	void processResponse(byte[] responseFrame) {
		BasicChip.logger.putt("processStandardUARTResponse\n");
		Log.d("NF2", "processStandardUARTResponse");
		// Data is the length byte minus 2 (length and instruction), copied from index 2. With a
		// length of 2, command.data is not set.
		command.setLength(responseFrame[0] & 0xFF);
		command.instruction = (byte) (responseFrame[1] & 0xFF);

		// get all instructions
		if (command.getLength() > 2) {
			BasicChip.logger.putt("instructions detected, length = %d\n", command.getLength() - 2);
			Log.d("NF2", "instructions detected, length = " + (command.getLength() - 2)) ;
			command.data = new byte[command.getLength() - 2];
			System.arraycopy(responseFrame, 2, command.data, 0, command.getLength() - 2);
			BasicChip.logger.putHex(command.data);
		}

		BasicChip.logger.putt("processStandardUARTResponse - OK\n");
		Log.d("NF2", "processStandardUARTResponse - OK") ;
	}

	private static byte[] extractPacket(ByteArrayBuffer receivedBuffer) {
		BasicChip.logger.putt("createUARTPacket: %d\n", receivedBuffer.length());
		Log.d("NF2", "createUARTPacket");

		BasicChip.logger.putt(JCP05Chip.bytesToHex(receivedBuffer.toByteArray()));

		byte[] allBuffer = receivedBuffer.toByteArray();

		// At least three bytes must be buffered before the length byte is trusted.
		if (allBuffer.length < 3)
			return null;

		int responseLengthShouldBe = allBuffer[0] & 0xFF;

		if ((responseLengthShouldBe > 0xFC) || (responseLengthShouldBe == 0)) {
			// too big or zero length, just skip it. A too-big first byte is dropped so the stream
			// can resync; a zero byte may start a JCP05 frame still arriving, so it is kept.
			if (responseLengthShouldBe > 0xFC) {
				receivedBuffer.clear();
				receivedBuffer.append(allBuffer, 1, allBuffer.length - 1);
			}
			return null;
		}

		// A packet is the length byte's value plus one checksum byte. For example, 03 10 22 31 05
		// yields 03 10 22 31 and keeps 05 in the buffer.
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

	public static JCP04UARTFrame readFrame(ByteArrayBuffer receivedBuffer) {
		BasicChip.logger.putt("UARTFrame.getUartFrame\n");
		Log.d("NF2", "getUartFrame");

		JCP04UARTFrame UARTFrame = null;

		byte[] UARTPacket = extractPacket(receivedBuffer);

		if (UARTPacket != null) {
			Log.d("NF2", "UART packet detected!");
			BasicChip.logger.putt("UART packet detected!\n");
			// parse it
			UARTFrame = new JCP04UARTFrame();
			// A checksum failure returns null after the packet has already been removed from the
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
