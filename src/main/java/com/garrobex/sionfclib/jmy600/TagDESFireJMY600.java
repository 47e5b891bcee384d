/*
 * Adapts BasicTag for this tag: the constructor fixes block geometry, buildFileCommand builds a
 * seven-byte command, and appendReceivedData gathers response bytes into the inherited buffer. An
 * NDEF read must have been requested, and the buffer must hold its two-byte length prefix plus
 * that many bytes. Then trailing zero bytes are trimmed, the message is rewrapped as an NDEF TLV
 * and the block number is reset. writeUserData only logs.
 */
package com.garrobex.sionfclib.jmy600;

import com.garrobex.sionfclib.BasicChip;
import com.garrobex.sionfclib.BasicTag;
import com.garrobex.sionfclib.BasicTagInterface;

import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

public class TagDESFireJMY600 extends BasicTag {

	public static final byte[] selectPrefix = { (byte) 0x01, (byte) 0x00, (byte) 0x00 };

	public static final byte[] trailerBytes = { (byte) 0x08, (byte) 0x00, (byte) 0x00 };

	TagDESFireJMY600(BasicTagInterface tagInterface) {
		super(tagInterface);

		this.blockOffset = 0x07;
		this.blockSize = 8;
		this.readStartBlock = 1;
		this.writeLength = 1;
	}

	@Override
	public int getNextUserMemoryBlock(int currentUserRecordResult) {
		// A negative block number is returned unchanged; otherwise the position advances by
		// blockSize (8).
		if (this.blockNumber < 0)
			return blockNumber;
		return currentUserRecordResult + blockSize;
	}

	/**
	 * Encodes value as three bytes, least significant byte first
	 */
	public static byte[] toThreeBytes(int value) {
		byte[] threeBytes = new byte[3];

		// Bits above 24 are dropped, and 300 (0x12C) gives 2C 01 00.
		threeBytes[0] = (byte) value;
		threeBytes[1] = (byte) (value >>> 8);
		threeBytes[2] = (byte) (value >>> 16);
		return threeBytes;
	}

	public static byte[] buildFileCommand(int length) {
		byte[] threeBytesLength = toThreeBytes(length);

		ByteArrayBuffer buffer = new ByteArrayBuffer(0);
		// Gives 02, three length bytes, then 08 00 00, so length 300 becomes 02 2C 01 00 08 00 00.
		buffer.append(0x02);
		buffer.append(threeBytesLength, 0, threeBytesLength.length);
		buffer.append(trailerBytes, 0, trailerBytes.length);
		return buffer.toByteArray();
	}

	@Override
	public void writeUserData(int currentUserRecordResult, String textForWrite) {
		BasicChip.logger.putt("TagDesfire.writeUserData\n");
		return;
	}

	@Override
	public void appendReceivedData(int currentUserRecordResult, byte[] temp_userLoadedData) {
		BasicChip.logger.putt("TagDESFireJMY600.appendUserData\n");

		temp_userLoadedData = temp_userLoadedData.clone();

		buffer.append(temp_userLoadedData, 0, temp_userLoadedData.length);

		// With tag type 0, bytes only accumulate and the NDEF wrap never runs.
		if (tagInterface.getTagType() != 0) {
			if (ndefReadRequested && isNdefDataFull(buffer.toByteArray())) {

				removeTrailingNulls();
				appendTlv();

				resetBlockNumber();
			}
		}

	}

	@Override
	public boolean isNdefDataFull(byte[] allDataFromMemory) {
		// Big-endian length prefix: 00 10 means 16 message bytes, so 18 buffered bytes are needed.
		int len = ((allDataFromMemory[0] & 0xFF) << 8) | (allDataFromMemory[1] & 0xFF);

		if (allDataFromMemory.length >= len + 2) {
			BasicChip.logger.putt("TagDESFireJMY600 isNDEFDataFull NDEF msg size OK %d\n", len);
			return true;
		}
		return false;
	}

	private void appendTlv() {
		BasicChip.logger.putt("TagDESFireJMY600.appendTVLStrucure\n");

		byte[] bytesFromMemory = buffer.toByteArray();

		// The test counts both prefix bytes, so messages of 253 bytes or more use the long form 03
		// FF hi lo message FE, keeping the prefix as the TLV length.
		if (bytesFromMemory.length >= 0xFF) {
			BasicChip.logger.putt("TagDESFireJMY600.appendTVLStrucure length >= 255\n");
			ByteArrayBuffer lengthBuffer = new ByteArrayBuffer(0);
			lengthBuffer.append(0x03);
			lengthBuffer.append(0xFF);
			lengthBuffer.append(bytesFromMemory, 0, bytesFromMemory.length);
			lengthBuffer.append(0xFE);
			this.buffer = lengthBuffer;
		} else {
			BasicChip.logger.putt("TagDESFireJMY600.appendTVLStrucure < 255\n");
			ByteArrayBuffer lengthBuffer = new ByteArrayBuffer(0);
			lengthBuffer.append(0x03);
			// The short form drops the high prefix byte and keeps the low one as the length, so 00
			// 05 m0..m4 becomes 03 05 m0..m4 FE.
			lengthBuffer.append(bytesFromMemory, 1, bytesFromMemory.length - 1);
			lengthBuffer.append(0xFE);
			this.buffer = lengthBuffer;
		}
		BasicChip.logger.putHex(buffer.toByteArray());
	}

	private void removeTrailingNulls() {
		BasicChip.logger.putt("TagDESFireJMY600.removeNullFromEnd\n");

		byte[] withNull = buffer.toByteArray();

		if (withNull[withNull.length - 1] == 0) {
			// NullPresentInEndOfBuffer
			int positionForSubArray = -1;
			for (int i = withNull.length - 1; i >= 0; i--) {

				// The first match from the end starts the trailing zero run, so 03 41 00 00 stops
				// at index 2 and leaves 03 41. An all-zero buffer stays unchanged.
				if (withNull[i] == 0) {
					if ((i - 1 >= 0) && (withNull[i - 1] != 0)) {
						BasicChip.logger.putt("TagDESFireJMY600.removeNullFromEnd not null value from the end\n");
						positionForSubArray = i;
						break;
					}
				}

			}

			if (positionForSubArray != -1) {
				byte[] result = Arrays.copyOfRange(withNull, 0, positionForSubArray);
				buffer = new ByteArrayBuffer(0);
				buffer.append(result, 0, result.length);
				BasicChip.logger.putHex(buffer.toByteArray());
			}
		}
	}

	@Override
	public int getInitialBlock() {
		return 4;
	}

	@Override
	public boolean isMultiBlock() {
		return false;
	}

}
