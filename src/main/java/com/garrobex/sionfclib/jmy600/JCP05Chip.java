package com.garrobex.sionfclib.jmy600;

import android.util.Log;

import com.garrobex.sionfclib.BasicChip;
import com.garrobex.sionfclib.BasicChipInterface;
import com.garrobex.sionfclib.BasicTag;
import com.garrobex.sionfclib.BasicTagInterface;
import com.garrobex.sionfclib.Job;
import com.garrobex.sionfclib.TagMifare1k;
import com.garrobex.sionfclib.TagMifare4k;

import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

public class JCP05Chip extends BasicChip implements BasicTagInterface {

	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	static public String bytesToHex(byte[] bytes) {
		// Output is uppercase with no separators. For example, {0x0A, 0xFF} gives "0AFF".
		char[] chars = new char[bytes.length * 2]; // each byte two hex digits
		for (int i = 0; i < bytes.length; i++) {
			int x = bytes[i] & 0xff;
			chars[i * 2] = HEX_CHARS[x >>> 4];
			chars[i * 2 + 1] =  HEX_CHARS[x & 0x0f];
		}
		return new String(chars);
	}

	private byte[] lastCsn;
	protected boolean useKeyA = true;
	protected int blockIndex = 0;
	protected int blockCount = 0;

	private boolean enabled;

	private JCP05Mode mode;

	byte authMode = 1;

	byte[] zeroBlock = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public JCP05Chip(BasicChipInterface aThis) {
		super(aThis);
		logger.putt("CK51x7Chip chip object created\n");
	}

	/**
	 * Flags 1 to 5 map to bits 0 to 4. For example, mode(true,true,true,false,false) encodes to
	 * 0x07.
	 */
	byte encodeMode(JCP05Mode aMode) {
		byte l = 0;
		if (aMode.isFlag1()) {
			l |= 1;
		}
		if (aMode.isFlag2()) {
			l |= 2;
		}
		if (aMode.isFlag3()) {
			l |= 4;
		}
		if (aMode.isFlag4()) {
			l |= 8;
		}
		if (aMode.isFlag5()) {
			l |= 16;
		}
		return l;
	}

	public byte[] getCommandData(int command) {
		logger.putt("getCommandData: %d\n", command);
		byte[] result = null;
		byte[] source;
		switch (command) {

		case 16:
			source = null;
			result = JCP05UARTFrame.buildPacket(16, 0, source);
			break;

		case 50:
			source = null;
			result = JCP05UARTFrame.buildPacket(50, 0, source);
			break;

		case 17:
			// One byte of flag bits built by encodeMode. mode must be set before command 17 is
			// built.
			source = new byte[] { encodeMode(mode) };
			result = JCP05UARTFrame.buildPacket(17, 0, source);
			break;

		case -104:
			source = TagDESFireJMY600.selectPrefix;
			result = JCP05UARTFrame.buildPacket(-104, 0, source);
			break;

		case 45:
			source = buildSectorData(currentKeySlot, getKey(currentKeySlot));
			result = JCP05UARTFrame.buildPacket(45, 0, source);
			break;

		case 5:
			// sends the buzzer command (20)
			result = JCP05UARTFrame.buildPacket(20, 0, new byte[] { 0x02 });
			break;

		case 30:
			source = new byte[] { 0x08 };
			result = JCP05UARTFrame.buildPacket(30, 0, source);
			break;

		case -92:
			source = TagDESFireJMY600.buildFileCommand(blockIndex);
			result = JCP05UARTFrame.buildPacket(-92, 0, source);
			break;

		case 32:
			source = new byte[] { 0 };
			result = JCP05UARTFrame.buildPacket(32, 0, source);
			break;

		case 33:
			source = buildKeyAFrame(tag, useKeyA, currentKeySlot);
			result = JCP05UARTFrame.buildPacket(33, 0, source);
			break;

		case 34:
			byte[] b = buildTagData(tag);
			source = buildAuthBlock(tag, useKeyA, currentKeySlot, b);
			result = JCP05UARTFrame.buildPacket(34, 0, source);
			break;

		case 92:
			result = JCP05UARTFrame.buildPacket(92, 0, null);
			break;

		case 84:
			source = buildBlockHeader(tag);
			result = JCP05UARTFrame.buildPacket(84, 0, source);
			break;

		case 85:
			source = buildTagData(tag);
			source = buildBlockWithValue(tag, source);
			result = JCP05UARTFrame.buildPacket(85, 0, source);
			break;

		case 65:
			source = new byte[] { (byte) blockIndex };
			result = JCP05UARTFrame.buildPacket(65, 0, source);
			break;

		case 66:
			source = buildTagData(tag);
			source = buildValueBlock(tag, source);
			result = JCP05UARTFrame.buildPacket(66, 0, source);
			break;

		case 95:
			// addressed by the last received 15693 CSN
			if (lastCsn != null) {
				result = JCP05UARTFrame.buildPacket(95, 0, lastCsn);
			}
			break;

		case -112:
			result = JCP05UARTFrame.buildPacket(-112, 0,
					new byte[] { authMode, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			break;

		case -128:
			source = null;
			result = JCP05UARTFrame.buildPacket(-128, 0, source);
			break;

		default:
			logger.putt("CK51x7Chip.getCommandData command not found\n");
			break;
		}

		return result;
	}

	private byte[] buildTagData(BasicTag aTag) {
		return aTag.prepareWriteData(nextChunk());
	}

	/**
	 * Layout is block number, then 4 data bytes. The chunk must hold at least 4 bytes.
	 */
	private byte[] buildValueBlock(BasicTag aTag, byte[] aChunk) {
		byte[] result = new byte[5];
		result[0] = (byte) blockIndex;
		System.arraycopy(aChunk, 0, result, 1, 4);
		return result;
	}
	
	private byte[] buildBlockHeader(BasicTag aTag) {
		byte[] result = new byte[2];
		result[0] = (byte) blockIndex;
		result[1] = (byte) 0x01;
		return result;
	}

	/**
	 * Layout is block number, a 0x01 byte, then 4 data bytes. The chunk must hold at least 4
	 * bytes.
	 */
	private byte[] buildBlockWithValue(BasicTag aTag, byte[] aChunk) {
		byte[] result = new byte[6];
		result[0] = (byte) blockIndex;
		result[1] = (byte) 0x01;
		System.arraycopy(aChunk, 0, result, 2, 4);
		return result;
	}

	private byte[] buildKeyAFrame(BasicTag aTag, boolean use_A, int keyNum) {

		// Layout is flags, block number, then the 6-byte BasicTag.keyA.
		byte[] result = new byte[8];
		byte blockFlags = encodeBlockFlags(use_A, false, keyNum);
		result[0] = blockFlags;
		result[1] = (byte) blockIndex;
		System.arraycopy(BasicTag.keyA, 0, result, 2, 6);
		return result;
	}

	private byte[] buildAuthBlock(BasicTag aTag, boolean use_A, int keyNum, byte[] aChunk) {
		// Layout is flags, block number, a fixed 6-byte 0xFF key, then 16 data bytes. The chunk
		// must hold at least 16 bytes.
		byte[] result = new byte[24];
		byte[] sectorKey = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

		byte blockFlags = encodeBlockFlags(use_A, false, keyNum);
		result[0] = blockFlags;
		result[1] = (byte) blockIndex;
		System.arraycopy(sectorKey, 0, result, 2, 6);
		System.arraycopy(aChunk, 0, result, 8, 16);
		return result;
	}

	private byte[] buildSectorData(int sectorNum, byte[] sectorKey) {
		// Layout is the slot byte followed by the 6-byte key.
		byte[] result = new byte[7];
		result[0] = (byte) sectorNum;
		System.arraycopy(sectorKey, 0, result, 1, 6);
		return result;
	}

	@Override
	public byte[] wrapCommand(byte[] newData) {
		logger.putt("CK51x7Chip.newData\n");
		logger.putHex(newData);

		ByteArrayBuffer buf = new ByteArrayBuffer(0);

		buf.append(newData, 0, newData.length);

		// A JCP05 frame is tried first, then a JCP04 frame. The buffer is returned whole either
		// way.
		JCP05UARTFrame frame = JCP05UARTFrame.readFrame(buf);

		if (frame != null) {
			logger.putt("CK51x7Chip. JCP05 frame OK\n");
			Log.d("RECEIVED/SEND"," < "+bytesToHex(newData));
			Log.d("NF2", "NF2Scanner.received  = " + bytesToHex(frame.encode()));
			handleCommand(frame.command);
		} else {
			JCP04UARTFrame frame1 = JCP04UARTFrame.readFrame(buf);
			if (frame1 != null) {
				logger.putt("CK51x7Chip. JCP04 frame OK\n");
				Log.d("RECEIVED/SEND"," < "+bytesToHex(newData));
				Log.d("NF2", "NF2Scanner.received  = " + bytesToHex(frame1.encode()));
				handleCommand(frame1.command);
			}

		}
		return buf.toByteArray();
	}

	@Override
	protected void handleResult(int aTaskCode) {
		logger.putt("sendCommand %d\n", aTaskCode);
		byte[] outC = getCommandData(aTaskCode);

		Log.d("RECEIVED/SEND"," > "+bytesToHex(outC));

		try {
			// The 200 ms pause before each send gives the reader time between commands. An
			// interrupt only skips the wait.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
			logger.putt("InterruptedException %s\n", e.getMessage());
		}

		chipListener.sendData(outC);

	}

	void handleCommand(JCPPCSCCommand aCommand) {
		switch (aCommand.instruction) {

		case -17:
			logger.putt("type CMD_DATA_READ_PROD_INFO_FAILED detected\n");
			finishJob(0);
			resetToReady();

			break;

		case 16:
			logger.putt("type CMD_DATA_READ_PROD_INFO detected\n");
			String productData = parseProductInfo(aCommand.data);
			if (productData != null) {
				chipListener.showMessage(productData);
			}
			if (!processNext()) {
				finishJob(1);
				resetToReady();
			}

			break;

		case 17:
			logger.putt("type CMD_DATA_WORKING_MODE_VALUE detected\n");
			// The reply to mode-set command 17 advances the task. When the task is empty, the next
			// job task starts, or the job finishes with success if none is left.
			int code = task.dequeue();
			if (code >= 0) {
				handleResult(code);
			} else {
				logger.putt("CMD_DATA_WORKING_MODE_VALUE done\n");
				if (job.isJobActive()) {
					code = job.dequeue();
					if (code >= 0) {
						task.end();
						setBlockCount(code);
					} else {
						finishJob(1);
					}
				} else {
					task.end();
				}
			}
			break;

		case -18:
			logger.putt("type CMD_DATA_WORKING_MODE_VALUE detected\n");
			finishJob(0);
			resetToReady();
			break;

		case 19:
			logger.putt("type CMD_DATA_SET_LED\n");
			break;

		case -20:
			logger.putt("type CMD_DATA_SET_LED_FAILED\n");
			break;

		case 20:
			logger.putt("type CMD_DATA_SET_BUZZER\n");
			break;

		case -21:
			logger.putt("type CMD_DATA_SET_BUZZER_FAILED\n");
			break;

		case 30:
			logger.putt("type CMD_DATA_SET_AUTOMATIC_DETECT_AND_OUTPUT_SNR\n");

			if (!processNext()) {
				finishJob(1);
				resetToReady();
			}
			break;

		case -31:
			logger.putt("type CMD_DATA_SET_AUTOMATIC_DETECT_AND_OUTPUT_SNR failed\n");
			finishJob(0);
			resetToReady();
			break;

		case -33:
			/*
			 * retry detect
			 */
			logger.putt("type CMD_DATA_14443_REQUEST_FAILED (no card in view)\n");
			Log.d("NF2", "type CMD_DATA_14443_REQUEST_FAILED (no card in view)");
			finishJob(0);
			resetToReady();
			break;

		case 32:
			logger.putt("type CMD_DATA_14443_REQUEST\n");

			Log.d("NF2","type CMD_DATA_14443_REQUEST");

			// A card seen while a job is active is treated as a step in the job, not as a new
			// discovery.
			if (job != null && job.isJobActive()) {
				logger.putt("type CMD_DATA_14443_REQUEST job active %b\n", job.isJobActive());

				if (!processNext()) {
					finishJob(1);
					resetToReady();
				}
				break;
			}

			chipListener.messageCardArrived();

			byte[] csn = extractCsn14443(aCommand.data);

			byte[] atqa = extractAtqa(aCommand.data);

			// When the ATQA is unknown or cannot be extracted, a plain BasicTag still carries the
			// CSN, so discovery is always reported.
			if (atqa != null) {
				tag = createTagFromType(atqa);
				if (tag != null) {
					if (csn != null) {
						tag.setDataString(csn);
					}
					chipListener.messageCardDiscovered(tag);
				} else {
					tag = new BasicTag(this);
					if (csn != null) {
						tag.setDataString(csn);
					}
					chipListener.messageCardDiscovered(tag);
				}
			} else {

				tag = new BasicTag(this);
				if (csn != null) {
					tag.setDataString(csn);
				}
				chipListener.messageCardDiscovered(tag);
			}

			break;

		case 45:
			logger.putt("type CMD_DATA_DOWNLOAD_MIFARE_KEY_INTO_MODULE\n");
			// Loads the default keys into the module one by one, sending command 45 again until
			// none are left. The job then continues.
			byte[] item = popDefaultKey();
			if (item != null) {
				/*
				 * load next key
				 */
				logger.putt("load next key\n");
				// The module slot is the key's index in BasicTag.keyTable. This relies on
				// popDefaultKey returning the same array instance that is held in the table.
				loadKey(Arrays.asList(BasicTag.keyTable).indexOf(item), item, false);
				handleResult(45);
			} else {
				logger.putt("no key to load\n");
				resetDefaultKeys();
				if (!processNext()) {

					finishJob(1);
					resetToReady();
				}
			}
			break;

		case -46:
			logger.putt("type CMD_DATA_DOWNLOAD_MIFARE_KEY_INTO_MODULE_FAILED failed\n");
			finishJob(0);
			resetDefaultKeys();
			break;

		case 33:
			logger.putt("type CMD_DATA_MIFARE_BLOCK_READ\n");
			// After each successful block read, key A is tried first again for the next block.
			useKeyA = true;
			tag.appendReceivedData(blockIndex, aCommand.data);
			logger.putt("data block %d received\n", blockIndex);
			logger.putHex(aCommand.data);
			blockIndex = tag.getNextUserMemoryBlock(blockIndex);
			logger.putt("next block %d\n", blockIndex);
			if (blockIndex < 0) {
				onReadComplete();
			} else {
				resetDefaultKeys();

				task.enqueue(33);
				handleResult(task.dequeue());

			}

			break;

		case -34:
			logger.putt("type CMD_DATA_MIFARE_BLOCK_READ_FAILED failed\n");
			// Only Mifare Classic types (offset 1 or 2) retry with other keys. The rest fail the
			// job.
			if ((tag.getBlockOffset() == 1) || (tag.getBlockOffset() == 2)) {
				retryAuthentication();

			} else {
				finishJob(0);
				resetToReady();
			}

			break;

		case 34:
			logger.putt("type CMD_DATA_MIFARE_BLOCK_WRITE\n");
			/*
			 * write next part of data, if present
			 */
			if (hasMoreData()) {
				blockIndex = tag.getNextBlock(blockIndex);
				logger.putt("next block to write %d\n", blockIndex);
				if (blockIndex < 0) {
					onWriteComplete();
				} else {
					task.enqueue(34);
					handleResult(task.dequeue());
				}
			} else {
				onWriteComplete();
			}
			break;

		case -35:
			logger.putt("type CMD_DATA_MIFARE_BLOCK_WRITE_FAILED failed\n");
			if ((tag.getBlockOffset() == 1) || (tag.getBlockOffset() == 2)) {
				retryAuthentication();
			} else {
				finishJob(0);
				resetToReady();
			}
			break;

		case 42:
			logger.putt("type CMD_DATA_MIFARE_MULTI_BLOCK_READ\n");
			tag.appendReceivedData(blockIndex, aCommand.data);
			logger.putt("data block %d received\n", blockIndex);
			logger.putHex(aCommand.data);
			blockIndex = tag.getNextUserMemoryBlock(blockIndex);
			logger.putt("next block %d\n", blockIndex);
			if (blockIndex < 0) {
				onReadComplete();
			} else {
				handleResult(task.dequeue());
			}

			break;
			
		case -43:
			logger.putt("type CMD_DATA_MIFARE_MULTI_BLOCK_READ_FAILED faled\n");
			// Task 9 reads info blocks, so its failure is reported through jobDone(0), which
			// finishes with result 4.
			if (task.getTaskId() == 9) {
				jobDone(0);
			} else {
				finishJob(0);
				resetToReady();
			}			
			break;

		case 43:
			logger.putt("type CMD_DATA_MIFARE_MULTI_BLOCK_WRITE\n");
			/*
			 * write next part of data, if present
			 */
			if (hasMoreData()) {
				blockIndex = tag.getNextBlock(blockIndex);
				logger.putt("next block to write %d\n", blockIndex);
				if (blockIndex < 0) {
					onWriteComplete();
				} else {
					task.enqueue(43);
					handleResult(task.dequeue());
				}
			} else {
				logger.putt("All user data was written successfully\n");
				onWriteComplete();
			}
			break;

		case -44:
			logger.putt("type CMD_DATA_MIFARE_MULTI_BLOCK_WRITE_FAILED faled\n");
			finishJob(0);
			resetToReady();
			break;

		case 65:
			logger.putt("type CMD_DATA_MIFARE_ULTRALIGHT_BLOCK_READ\n");
			tag.appendReceivedData(blockIndex, aCommand.data);
			logger.putt("data block %d received +3 block\n", blockIndex);
			logger.putHex(aCommand.data);
			blockIndex = tag.getNextUserMemoryBlock(blockIndex);
			logger.putt("next block %d\n", blockIndex);
			if (blockIndex < 0) {
				onReadComplete();
			} else {

				task.enqueue(65);
				handleResult(task.dequeue());
			}

			break;

		case -66:
			logger.putt("type CMD_DATA_MIFARE_ULTRALIGHT_BLOCK_READ_FAILED failed\n");

			if (task.getTaskId() == 9) {
				jobDone(0);
			} else {
				finishJob(0);
				resetToReady();
			}

			break;

		case 66:
			logger.putt("type CMD_DATA_MIFARE_ULTRALIGHT_BLOCK_WRITE\n");

			if (hasMoreData()) {
				blockIndex = tag.getNextBlock(blockIndex);

				logger.putt("next block to write %d\n", blockIndex);
				if (blockIndex < 0) {
					onWriteComplete();
				} else {
					task.enqueue(66);
					handleResult(task.dequeue());
				}
			} else {
				onWriteComplete();
			}

			break;

		case -67:
			logger.putt("type CMD_DATA_MIFARE_ULTRALIGHT_BLOCK_WRITE_FAILED failed\n");
			finishJob(0);
			resetToReady();
			break;

		case 92:
			logger.putt("type CMD_DATA_15693_INVENTORY detected\n");
			Log.d("NF2", "type CMD_DATA_15693_INVENTORY detected");
			if (job != null && job.isJobActive()) {
				Log.d("RECEIVED/SEND","extractCSN 15693 job active");
				logger.putt("type CMD_DATA_15693_INVENTORY job active %b\n", job.isJobActive());

				if (!processNext()) {
					finishJob(1);
					resetToReady();
				}
				break;
			}
            // A new Tag15693 replaces the current tag even when the CSN is suppressed and null is
            // returned.
            tag = new Tag15693(this);
            byte[] csn15693 = extractCsn15693(aCommand.data);
            if (csn15693 != null) {
                chipListener.messageCardArrived();
                tag.setDataString(csn15693);
                chipListener.messageCardDiscovered(tag);
            }
			break;

		case -93:
			logger.putt("type CMD_DATA_15693_INVENTORY_FAILED detected\n");
			Log.d("NF2","type CMD_DATA_15693_INVENTORY_FAILED detected");

			finishJob(0);
			resetToReady();

			break;
			
		case -95:
			logger.putt("type CMD_DATA_15693_GET_SYSTEM_INFORMATION_FAILED faled\n");		
			break;
			
		case 94:
			logger.putt("type CMD_DATA_15693_GET_SYSTEM_INFORMATION\n");
			break;

		case 84:
			logger.putt("type CMD_DATA_15693_READ_BLOCKS_OR_CMD_DATA_DESFIRE_READ_RECORD_FAILED\n");
			
			// Instruction 84 is shared. For 15693 tags (offset 4) it is a block read, for DESFire
			// (offset 7) a failure, and other types end with result 6.
			if (tag.getBlockOffset() == 4) {
				logger.putt("type CMD_DATA_15693_READ_BLOCKS\n");
			    tag.appendReceivedData(blockIndex, aCommand.data);
				logger.putt("data block %d received\n", blockIndex);
				logger.putHex(aCommand.data);
				blockIndex = tag.getNextUserMemoryBlock(blockIndex);
				logger.putt("next block %d\n", blockIndex);
				if (blockIndex < 0) {
					onReadComplete();
				} else {
					task.enqueue(84);
					handleResult(task.dequeue());
				}
			} else if (tag.getBlockOffset() == 7) {
				logger.putt("type CMD_DATA_DESFIRE_READ_RECORD_FAILED failed\n");
				finishJob(0);
				resetToReady();
			} else {
                finishJob(6);
                resetToReady();
			}
			
			break;

		// -85 is the reverse of 84: a 15693 read failure, or a DESFire record read. Status byte 0
		// means success, and the data follows it.
		case -85:
			logger.putt("type CMD_DATA_15693_READ_BLOCKS_FAILED_OR_CMD_DATA_DESFIRE_READ_RECORD\n");

			 if (tag.getBlockOffset() == 4) {
				 logger.putt("type CMD_DATA_15693_READ_BLOCKS_FAILED\n");
					if (task.getTaskId() == 9) {
						jobDone(0);
					} else {
						finishJob(0);
						resetToReady();
					}			 			 
			 } else if (tag.getBlockOffset() == 7) {
					logger.putt("type CMD_DATA_DESFIRE_READ_RECORD\n");
		            if (aCommand.data != null && aCommand.data.length > 0) {
		                if (aCommand.data[0] == 0) {
		                    logger.putt("DESFire FID requested with success\n");
		                    tag.appendReceivedData(0, Arrays.copyOfRange(aCommand.data, 1, aCommand.data.length)); 
		                    onReadComplete();
		                } else {
		                    chipListener.showMessage(DESFireStateCode.describe(aCommand.data[0]));
		                    finishJob(0);
		                    resetToReady();
		                }
		            } else {

		                finishJob(0);
		                resetToReady();
		            }			 	
			 } else {
	                finishJob(6);
	                resetToReady();
			 }
				 
			break;

		case 85:
			logger.putt("type CMD_DATA_15693_WRITE_BLOCK\n");
			if (hasMoreData()) {
				blockIndex = tag.getNextBlock(blockIndex);
				logger.putt("next block to write %d\n", blockIndex);
				if (blockIndex < 0) {
					onWriteComplete();
				} else {
					task.enqueue(85);
					handleResult(task.dequeue());
				}
			} else {
				onWriteComplete();
			}

			break;

		case -86:
			logger.putt("type CMD_DATA_15693_WRITE_BLOCK failed\n");
			finishJob(0);
			resetToReady();
			break;

		case 95:
			logger.putt("type CMD_DATA_15693_RESET_TO_READY\n");

			if (!processNext()) {
				finishJob(1);
				resetToReady();
			}
			break;

		case -96:
			logger.putt("type CMD_DATA_15693_RESET_TO_READY_FAILED failed\n");
			finishJob(0);
			resetToReady();
			break;

		case -104:
			logger.putt("type CMD_DATA_DESFIRE_SELECT_APP\n");

            if (aCommand.data != null && aCommand.data.length > 0) {
                // Only a one-byte reply of status 0 counts as success. Any other first byte is
                // shown to the user as a DESFire state.
                if (Arrays.equals(aCommand.data, new byte[]{0})) {
                    logger.putt("DESFire application ID requested with success\n");
                    if (!processNext()) {
                        finishJob(1);
                        resetToReady();
                    }
                } else {
                    chipListener.showMessage(DESFireStateCode.describe(aCommand.data[0]));
                    finishJob(0);
                    resetToReady();
                }
            } else {

                finishJob(0);
                resetToReady();

            }

			break;

		case 103:
			logger.putt("type CMD_DATA_DESFIRE_SELECT_APP_FAILED failed\n");
			finishJob(0);
			resetToReady();
			break;

		case -112:
			logger.putt("type CMD_DATA_DESFIRE_AUTH\n");

            if (aCommand.data != null && aCommand.data.length > 0) {
                if (aCommand.data[0] == 0) {
                    logger.putt("DESFire application AUTH requested with success\n");
                    if (!processNext()) {
                        finishJob(1);
                        resetToReady();
                    }
                } else {
                    chipListener.showMessage(DESFireStateCode.describe(aCommand.data[0]));
                    finishJob(0);
                    resetToReady();
                }
            } else {

                finishJob(0);
                resetToReady();

            }

			break;

		case 111:
			logger.putt("type CMD_DATA_DESFIRE_AUTH_FAILED failed\n");
			finishJob(0);
			resetToReady();
			break;

		case -92:
			logger.putt("type CMD_DATA_DESFIRE_READ_DATA\n");

            if (aCommand.data != null && aCommand.data.length > 0) {
                if (aCommand.data[0] == 0) {
                    /*
                     * next block of APP data, status code 0 means success
                     * and the real data always starts from the 1st byte.
                     */
                    tag.appendReceivedData(blockIndex, Arrays.copyOfRange(aCommand.data, 1, aCommand.data.length)); 
                    logger.putt("data data from byte %d\n", blockIndex);
                    logger.putHex(aCommand.data);
                    blockIndex = tag.getNextUserMemoryBlock(blockIndex);
                    logger.putt("next block %d\n", blockIndex);
                    if (blockIndex < 0) {
                        onReadComplete();
                    } else { 

                        task.enqueue(-92);
                        handleResult(task.dequeue());

                    }                    
                } else {
                    chipListener.showMessage(DESFireStateCode.describe(aCommand.data[0]));
                    finishJob(0);
                    resetToReady();
                }
            } else {

                finishJob(0);
                resetToReady();

            }

			break;

		case 91:
			logger.putt("type CMD_DATA_DESFIRE_READ_DATA_FAILED failed\n");
			finishJob(0);
			resetToReady();
			break;

		case 50:
			logger.putt("type CMD_DATA_REQUEST_EMV_PBOC\n");

			if (!processNext()) {
				finishJob(1);
				resetToReady();
			}
			break;

		case -51:
			logger.putt("type CMD_DATA_REQUEST_EMV_PBOC failed\n");
			finishJob(0);
			resetToReady();
			break;

		case -113:
			logger.putt("type CMD_DATA_CONTACTLESS_PROTOCOL faled\n");
			// This failure does not re-arm detection, unlike the others.
			finishJob(0);
			break;

		default:
			logger.putt("undefined command type received: %02X!\n", aCommand.instruction);
			break;
		}
	}

	private void retryAuthentication() {
		// Key A tries each remaining default key. When those run out, it switches to key B and
		// restarts the key list. Each retry re-requests the card (32) before the block command
		// runs again.
		if (useKeyA) {
			logger.putt("failed to authenticate block with KEY A, try different key for A\n");
			byte[] key = popDefaultKey();

			if (key != null) {
				logger.putt("failed to authenticate block, try different key for KEY A\n");
				currentKeySlot = Arrays.asList(BasicTag.keyTable).indexOf(key);
				logger.putt("failed to authenticate block, try different key for KEY A keyNum =%d\n", currentKeySlot);
			} else {
				logger.putt("failed to authenticate block with KEY A, no default key for A TRY for B\n");
				useKeyA = false;
				resetDefaultKeys();
				byte[] keyB = popDefaultKey();
				// If the list is empty even after a reset, indexOf(null) gives -1 and the slot
				// becomes -1.
				currentKeySlot = Arrays.asList(BasicTag.keyTable).indexOf(keyB);
				logger.putt("failed to authenticate block with KEY A, no default key for A TRY for B keyNum =%d \n", currentKeySlot);
			}

			/*
			 * If an error occurred - try default keys
			 * 
			 */

			task.enqueue(32);
			// Task 4 is a write, so the write block command (34) is retried. Any other task
			// retries the read (33).
			if (task.getTaskId() == 4) {
				task.enqueue(34);
			} else {
				task.enqueue(33);
			}

			handleResult(task.dequeue());
		} else if (!useKeyA) {
			logger.putt("failed to authenticate block with KEY B, try different key for B\n");
			byte[] key = popDefaultKey();

			if (key != null) {
				logger.putt("failed to authenticate block, try different key for KEY B\n");
				currentKeySlot = Arrays.asList(BasicTag.keyTable).indexOf(key);
				logger.putt("failed to authenticate block, try different key for KEY B keyNum =%d \n", currentKeySlot);
				task.enqueue(32);
				if (task.getTaskId() == 4) {
					task.enqueue(34);
				} else {
					task.enqueue(33);
				}

				handleResult(task.dequeue());
			} else {

				logger.putt("failed to authenticate block with both keys\n");

				// Once both keys are exhausted, key A is restored so the next operation starts
				// from key A.
				useKeyA = true;
				if (task.getTaskId() == 9) {
					jobDone(0);
				} else {
					finishJob(0);
					resetToReady();
				}
			}
		}

	}

	private void onReadComplete() {
		logger.putt("Data was read successfully\n");
		if (task.getTaskId() == 9) {
			jobDone(1);
		} else if (job.isJobActive() && (job.getJobId() == 131)) {
			// immediate verification
			if (BasicTag.isDataWritten(tag.getReadData(), tag.getBufferBytes())) {
				finishJob(1);
				resetToReady();
			} else {
				finishJob(0);
				resetToReady();

			}
		} else {
			if (!processNext()) {
				finishJob(1);
				resetToReady();
			}
		}
	}

	private void onWriteComplete() {
		logger.putt("All data was write successfully , job id= %d\n", job.getJobId());
		// After the write, the remaining task commands run first, then the next job task. Job 131
		// switches the tag to NDEF read parameters before its read-back.
		int code = task.dequeue();
		if (code >= 0) {
			handleResult(code);
		} else {
			code = job.dequeue();
			if (code >= 0) {
				if (job.getJobId() == 131) {
					tag.applyNdefReadParameters();
				}
				task.end();
				setBlockCount(code);
			} else {
				finishJob(1);
				resetToReady();
			}
		}
	}

	byte[] extractCsn14443(byte[] aResponse) {
		byte[] result = null;
		logger.putt("type extractCSN\n");
		Log.d("NF2","extractCSN 14443" );
		// Accepts 7 to 13 bytes. The last three bytes are not CSN. For example, an 11-byte
		// response gives an 8-byte CSN.
		if ((aResponse.length < 7) || (aResponse.length > 13)) {
			logger.putt("type extractCSN data length is wrong\n");
			Log.d("NF2","extractCSN 14443 length not correct" );
		} else {
			logger.putt("type data correct\n");
			result = new byte[aResponse.length - 3];
			System.arraycopy(aResponse, 0, result, 0, result.length);
			Log.d("NF2","extractCSN type data correct = "+bytesToHex(result));
		}
		return result;
	}

	byte[] extractAtqa(byte[] aResponse) {
		byte[] result = null;
		logger.putt("type extractATQA\n");
		Log.d("NF2","extractATQA 14443" );
		if ((aResponse.length < 7) || (aResponse.length > 13)) {
			logger.putt("type extractATQA data length is wrong\n");
			Log.d("NF2","extractATQA 14443 length not correct" );
		} else {
			logger.putt("extractATQA type data correct\n");
			result = new byte[2];
			// The ATQA is the first two of the last three bytes. For example, an 11-byte response
			// gives bytes 8 and 9.
			System.arraycopy(aResponse, aResponse.length - 3, result, 0, 2);
			Log.d("NF2","extractATQA type data correct = "+bytesToHex(result));
		}
		return result;
	}

	BasicTag createTagFromType(byte[] atqa) {
		BasicTag result = null;
		// Tags are matched on the 2 bytes from extractAtqa, checked in this order. Unmatched
		// values return null.
		if (Arrays.equals(atqa, Tag14443A.ATQA_UID4))
			result = new TagMifare1k(this);
		else if (Arrays.equals(atqa, Tag14443A.ATQA_UID7))
			result = new TagMifare4k(this);
		else if (Arrays.equals(atqa, Tag14443A.SAK_UID4))
			result = new TagUltralightJMY600(this);
		else if (Arrays.equals(atqa, Tag14443A.SAK_UID7))
			result = new TagDESFireJMY600(this);
		return result;
	}

	/**
	 * The flag is static, so it is shared by every instance of this chip class.
	 */
	static private boolean tagRemovePending;

	private void setTagRemovePending() {
		tagRemovePending = true;
	}

	byte[] extractCsn15693(byte[] aResponse) {
		byte[] result = null;
		Log.d("RECEIVED/SEND","extractCSN 15693" );

		Log.d("NF2","extractCSN 15693" );
		// Only a 9-byte response is accepted. The first byte is dropped and the 8 bytes that
		// follow are taken as the CSN. Any other length yields null, so no tag is reported.
		if (aResponse.length != 9) {
			logger.putt("type extractCSN data length is wrong\n");
			Log.d("NF2","extractCSN 15693 length not correct" );
		} else {
			logger.putt("type data correct\n");
			Log.d("NF2","extractCSN 15693 data correct" );

			result = new byte[aResponse.length - 1];
			System.arraycopy(aResponse, 1, result, 0, result.length);
			// If the same CSN is seen again while a remove is pending, null is returned once and
			// the pending flag is cleared. The caller then does not rediscover the card that was
			// just handled.
			if (Arrays.equals(lastCsn, result)) {
				if (tagRemovePending) {
					Log.d("RECEIVED/SEND","Please remove tag from reader" );
					logger.putt("extract15693CSN Please remove tag from reader\n");
					tagRemovePending = false;
					return null;
				}
			}
			// lastCsn keeps the byte order as received, because it addresses the reset-to-ready
			// command (95). Only the returned copy is reversed for display.
			lastCsn = result;

            result = BasicTag.reverseByteOrder(result);
            Log.d("RECEIVED/SEND","extractCSN 15693 data correct ="+bytesToHex(lastCsn));
			Log.d("NF2","extractCSN 15693 data correct = "+bytesToHex(result));
		}
		return result;
	}

	String parseProductInfo(byte[] aData) {
		String result = null;
		// The response must be exactly 30 bytes. Bytes 0-7 are the name, 8-11 the firmware, 12-19
		// the date, and 20-29 single-byte settings. Any other length returns null and no message
		// is shown.
		if (aData.length == 30) {
			byte[] productName = new byte[8];
			System.arraycopy(aData, 0, productName, 0, productName.length);
			byte[] firmware = new byte[4];
			System.arraycopy(aData, 8, firmware, 0, firmware.length);
			byte[] firmwareDate = new byte[8];
			System.arraycopy(aData, 12, firmwareDate, 0, firmwareDate.length);

			byte baudrate = (byte) (aData[20] & 0xFF);
			byte multyDeviceCommunicationAddress = (byte) (aData[21] & 0xFF);
			byte iic_address = (byte) (aData[22] & 0xFF);
			byte multiCard = (byte) (aData[23] & 0xFF);
			byte iso1569automaticAFI = (byte) (aData[24] & 0xFF);
			byte iso15693automaticAFIStatus = (byte) (aData[25] & 0xFF);
			byte automaticDetectingInterval = (byte) (aData[26] & 0xFF);
			byte automaticDetectingStatus = (byte) (aData[27] & 0xFF);
			byte automaticOutputSNR = (byte) (aData[28] & 0xFF);
			byte RFOutputPower = (byte) (aData[29] & 0xFF);

			logger.putt("parseProductData productName = %s, firmware = %s, firmwareDate = %s\n", new String(productName),
					new String(firmware), new String(firmwareDate));
			logger.putt("parseProductData baudrate =%s\n", String.format("%02x", baudrate));
			logger.putt("parseProductData multyDeviceCommunicationAddress =%s\n",
					String.format("%02x", multyDeviceCommunicationAddress));
			logger.putt("parseProductData I2CAddress =%s\n", String.format("%02x", iic_address));
			logger.putt("parseProductData multiCard =%s\n", String.format("%02x", multiCard));
			logger.putt("parseProductData ISO1569AutomaticAFI =%s\n", String.format("%02x", iso1569automaticAFI));
			logger.putt("parseProductData ISO15693AutomaticAFIStatus =%s\n",
					String.format("%02x", iso15693automaticAFIStatus));
			logger.putt("parseProductData automaticDetectingInterval =%s\n",
					String.format("%02x", automaticDetectingInterval));
			logger.putt("parseProductData automaticDetectingStatus =%s\n", String.format("%02x", automaticDetectingStatus));
			logger.putt("parseProductData automaticOutputSNR =%s\n", String.format("%02x", automaticOutputSNR));
			logger.putt("parseProductData RFOutputPower =%s\n", String.format("%02x", RFOutputPower));

			result = "Product name: " + new String(productName) + "\n" + "Firmware: " + new String(firmware) + "\n"
					+ "Firmware date: " + new String(firmwareDate);

		} else {
			logger.putt("parseProductData wrong product data length\n");
		}
		return result;
	}

	@Override
	public void setBlockCount(int aTaskCode) {
		logger.putt("CK51x7Chip startTask: %d\n", aTaskCode);
		// Only one task runs at a time. A new task request is dropped and only logged while the
		// current task is active.
		if (task == null) {
			task = new JCP05Task(this, aTaskCode);
		} else {
			if (task.isTaskActive()) {
				logger.putt("unable to start new task, because there is another task in process: %d\n", task.getTaskId());
				return;
			}
			task = new JCP05Task(this, aTaskCode);
		}

		switch (aTaskCode) {

		case 1:
			// load the next default key into the module
			byte[] key = popDefaultKey();
			if (key != null) {
				logger.putt("load key\n");
				loadKey(Arrays.asList(BasicTag.keyTable).indexOf(key), key, false);
				handleResult(45);
			}
			break;

		case 4:
			// The write buffer is cloned so that chunking, which advances position, does not
			// change the tag's own buffer.
			position = 0;
			data = tag.getWriteBuffer().clone();
			blockIndex = tag.getWriteLength();
			blockCount = 0;
			startWriteTag(tag);
			break;

		case 3:
		case 9:
			startReadUserData(tag);
			break;

		case 28:
			task.enqueue(34);
			break;

		case 25:
			task.enqueue(85);
			break;

		case 26:
			task.enqueue(16);

			break;

		case 31:
			if (tag.getBlockOffset() == 4) {
				task.enqueue(92);
			} else if ((tag.getBlockOffset() == 1) || (tag.getBlockOffset() == 3) || (tag.getBlockOffset() == 10) || (tag.getBlockOffset() == 8)) {
				task.enqueue(32);
			} else if (tag.getBlockOffset() == 7) {
				task.enqueue(50);
			} else {
				chipListener.showMessage("Tag type not supported");
			}
			break;
			
		case 32:	
			// 15693
			if (job != null) {
				if ((job.getJobId() == 103) || 
					(job.getJobId() == 102) ||
					(job.getJobId() == 130) ||
					(job.getJobId() == 129))
				{
					if (tag != null)
						if (tag.getBlockOffset() == 4)
						{
							Log.d("RECEIVED/SEND", " not detect card again");
							setTagRemovePending();
						}
					
				}
			}
			
			// Task 32 sets the detect mode (flags 1-3) through command 17. That reply then drains
			// the task and moves on to the job's next task.
			mode = new JCP05Mode(true, true, true, false, false);
			task.enqueue(17);
			break;

		case 34:
			// Reset-to-ready is addressed by CSN, so the task is left empty when no 15693 CSN has
			// been received yet.
			if (lastCsn != null) {
				task.enqueue(95);
			} else {
				logger.putt("TASK_SET_STATE_QUIET lastReceived15693CSN NULL !!!\n");
			}
			break;

		case 35:
			task.enqueue(92);
			break;

		case 36:
			task.enqueue(30);
			break;

		case 37:
			task.enqueue(-128);
			break;

		case 38:
			task.enqueue(-104);
			break;

		case 39:
			task.enqueue(-85);
			break;

		case 40:
			task.enqueue(-112);
			break;

		case 41:
			task.enqueue(-92);
			// DESFire file reads start from block 0, independent of any earlier read position.
			blockIndex = 0;
			break;

		case 42:
			mode = new JCP05Mode(false, false, false, false, false);
			task.enqueue(17);
			break;

		case 43:
			mode = new JCP05Mode(true, false, false, false, false);
			task.enqueue(17);
			break;
			
		default:
			break;
		}

		logger.putt("startTask:\n");
		task.start();
		// A task that enqueued nothing dequeues -1 and is ended at once. Otherwise its first
		// command is sent, and each reply in handleCommand drives the next step.
		int code = task.dequeue();
		if (code == -1) {
			task.end();
		} else {
			handleResult(code);
		}
	}

	@Override
	public void sendCommand(int aJobCode) {
		logger.putt("JCP05Chip startJob: %d\n", aJobCode);
		// Only one job runs at a time. A request made while a job is active is dropped and only
		// logged.
		if (job == null) {
			job = new Job(aJobCode);
		} else {
			if (job.isJobActive()) {
				logger.putt("unable to start new task, because there is another task in process: %d\n", job.getJobId());
				return;
			}
			job = new Job(aJobCode);
		}
		switch (aJobCode) {

		case 101:
			job.enqueue(1);
			job.enqueue(32);
			break;

		case 102:
		case 103:
			// Each branch queues the job's tasks in the order they run. Block offset 1, 3, 8 or 10
			// is a 14443 path, 4 is 15693 and 7 is DESFire. Task 32 last re-arms detection.
			if ((tag.getBlockOffset() == 1) || (tag.getBlockOffset() == 8)  || (tag.getBlockOffset() == 3) || (tag.getBlockOffset() == 10)) {				
				job.enqueue(43);
				job.enqueue(31);
				job.enqueue(9);
				job.enqueue(3);
				job.enqueue(32);
			} else if (tag.getBlockOffset() == 4) {
				job.enqueue(42);
				job.enqueue(31);
				job.enqueue(34);
				job.enqueue(3);
				job.enqueue(32);
			} else if (tag.getBlockOffset() == 7) {
				job.enqueue(43);
				job.enqueue(31);
				job.enqueue(38);
				job.enqueue(41);
				job.enqueue(32);
			} else {
				// Unsupported tag types end the job with result 6 and return before the job
				// starts, so detection is not re-armed here.
				finishJob(6);
				return;
			}
			break;

		case 129:
		case 130:
			if ((tag.getBlockOffset() == 1) || (tag.getBlockOffset() == 8)  || (tag.getBlockOffset() == 3) || (tag.getBlockOffset() == 10)) {				
				job.enqueue(43);
				job.enqueue(31);
				job.enqueue(9);
				job.enqueue(4);
				job.enqueue(32);
			} else if (tag.getBlockOffset() == 4) {
				job.enqueue(42);
				job.enqueue(31);
				job.enqueue(4);
				job.enqueue(32);
			} else {
				finishJob(6);
				return;
			}
			break;

		case 131:
			if ((tag.getBlockOffset() == 1) || (tag.getBlockOffset() == 8)  || (tag.getBlockOffset() == 3) || (tag.getBlockOffset() == 10)) {				
				job.enqueue(43);
				job.enqueue(31);
				job.enqueue(9);
				job.enqueue(4);
				job.enqueue(3);
				job.enqueue(32);
			} else if (tag.getBlockOffset() == 4) {
				job.enqueue(42);
				job.enqueue(31);
				job.enqueue(4);
				job.enqueue(3);
				job.enqueue(32);
			} else {
				finishJob(6);
				return;
			}
			break;

		default:
			break;
		}

		logger.putt("startJob:\n");
		job.startJob();
		int code = job.dequeue();

		// An empty job dequeues -1 and finishes with result 0.
		if (code != -1) {
			setBlockCount(code);
		} else {
			finishJob(0);
		}
	}

	/**
	 * Restores the default working mode and restarts detection through task 32. Nearly every
	 * terminal reply path calls this after finishJob.
	 */
	private void resetToReady() {
		this.mode = new JCP05Mode(true, true, true, false, false);
		setBlockCount(32);
	}

	private void startReadUserData(BasicTag aTag) {
		logger.putt("addCmdToStartReadUserData \n");

		blockIndex = aTag.getReadStartBlock();
		blockCount = 0;
		
		if (aTag.getBlockOffset() == 4) {
		    task.enqueue(84);
		} else if (aTag.getBlockOffset() == 1) {
			resetDefaultKeys();
			byte[] item = popDefaultKey();
			if (item != null) {
				currentKeySlot = Arrays.asList(BasicTag.keyTable).indexOf(item);
			}

			task.enqueue(33);
		} else if ((aTag.getBlockOffset() == 3) || (aTag.getBlockOffset() == 8)) {
			task.enqueue(65);
		} else {
			chipListener.showMessage("Read User Data not supported on this tag");
		}
	}

	private void startWriteTag(BasicTag aTag) {
		logger.putt("startWriteTag \n");
		blockIndex = aTag.getWriteLength();
		blockCount = 0;
		if (aTag.getBlockOffset() == 4) {
			task.enqueue(85);
		} else if (aTag.getBlockOffset() == 1) {
			resetDefaultKeys();
			byte[] item = popDefaultKey();
			if (item != null) {
				currentKeySlot = Arrays.asList(BasicTag.keyTable).indexOf(item);
			}
			task.enqueue(34);
		} else if ((aTag.getBlockOffset() == 3) || (aTag.getBlockOffset() == 8)) {
			task.enqueue(66);
		} else {
			chipListener.showMessage("Write User Data not supported on this tag");
		}
	}

	public void startDetection() {
		sendCommand(101);
	}

	private byte encodeBlockFlags(boolean useKeyA, boolean confirmWrite, int aKeyNum) {
		// Packs the key number above two flag bits: bit 0 is set for key B, bit 1 when
		// confirmWrite is false. Example: key slot 3, key A, no confirm gives 3<<2 | 0x02 = 0x0E.
		// A slot above 63 shifts out of the byte when cast.
		int l = aKeyNum << 2;// key number above the two flag bits
		if (!useKeyA)
			l |= 0x01;
		if (!confirmWrite)
			l |= 0x02;
		return (byte) l;
	}

	public void setEnabled(boolean aValue) {
		this.enabled = aValue;
	}

	private void jobDone(int aResult) {
		
		logger.putt("JCP05Chip jobDone\n");
		
		byte[] received;
		logger.putt("JCP05Chip  jobDone TASK_GET_TAG_INFO_DATA_BLOCKS\n");
		
		if (aResult == 0) {
			logger.putt("JCP05Chip  TASK_GET_TAG_INFO_DATA_BLOCKS\n");
			logger.putt("Task TASK_GET_TAG_INFO_DATA_BLOCKS done with result: %d\n", aResult);

			finishJob(4);
			resetToReady();
			
		} else {
			
			// On success, the info blocks just read are parsed to decide whether the tag is NDEF
			// ready.
			String sData = getTag().getBufferHex();
            if (sData != null) {
            	 logger.putt("JCP05Chip  TASK_GET_TAG_INFO_DATA_BLOCKS = %s\n", sData);
     			received = getTag().getBufferBytes();
             	getTag().parseTagDataInfoBlocks(received);
                      			
     			if (getTag().isNdefReady()) {         			
     				logger.putt("JCP05Chip  TASK_GET_TAG_INFO_DATA_BLOCKS\n");
     				int code = job.dequeue();
     				if (code >= 0) {
     					task.end();
                         if ((job.getJobId() == 103) || (job.getJobId() == 102)) {
                             tag.onReadParametersSet(); 
                         } else if ((job.getJobId() == 130) || (job.getJobId() == 129) || (job.getJobId() == 131)) {
                             tag.onInitialize();
                         }                      				
     					setBlockCount(code);
     				} else {
     					finishJob(1);
     					resetToReady();
     				} 
     			} else {
     				logger.putt("JCP05Chip  TASK_GET_TAG_INFO_DATA_BLOCKS we can't write so we check fo read \n");
                     int code = job.dequeue();
                     if (code >= 0) {
                         task.end();
                         // Write jobs stop with result -13 when the tag is not NDEF ready. Read
                         // jobs carry on.
                         if ((job.getJobId() == 129) || 
                        		 (job.getJobId() == 130) || 
                        		 (job.getJobId() == 131)) {                        	 
                              finishJob(-13); 
                              resetToReady();
                         } else {
                              if ((job.getJobId() == 103) || (job.getJobId() == 102)) {
                                   tag.onReadParametersSet(); 
                              } else if ((job.getJobId() == 130) || (job.getJobId() == 129)) {
                                   tag.onInitialize();
                              }
                              setBlockCount(code);
                         }                     
                     } else {
                         finishJob(1);
                         resetToReady();
                     } 
     			}
			}											
		}
	} 
}
