/*
 * Runs a reader over a byte protocol: each command is sent as a frame, the reader's reply is
 * parsed, and queued follow-up commands are issued one by one. sendCommand takes a fixed row of
 * CMD_DATA, or a row extended with a block number, key, UID or data, and wraps it with
 * toInformationFrame. For every command, processCommandResponse first expects an ACK and then a
 * response frame; once that frame is handled it sends the next queued command or calls finishMode.
 * processStandardFrame acts on tag-detect replies by storing the UID and then posting it, starting
 * a write or starting a read, and acts on read, auth and write replies by moving m_iBlock and
 * queuing the next step. Read blocks build up in m_Payload, which is parsed first as an NDEF
 * message and, if that fails, read again as raw data.
 */
package com.garrobex.scanners;

import android.annotation.TargetApi;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;
import android.text.format.Time;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import org.apache.http.util.ByteArrayBuffer;

public class VWandScanner extends RfidScanner {
	/**
	 * These codes are also row indexes into CMD_DATA, so each value must match the position of its
	 * row.
	 */
	protected static final byte CMD_SET_NORMAL_MODE = 0x01;
	protected static final byte CMD_TAG_DETECT = 0x02;
	protected static final byte CMD_READ_MIFARE_16BYTES = 0x03;
	protected static final byte CMD_READ_CLASSIC_16BYTES = 0x04;
	protected static final byte CMD_AUTH_MIFARE_TAG = 0x05;
	protected static final byte CMD_WRITE_MIFARE_4BYTES = 0x06;

	/**
	 * Indexed by command code; row 0 is empty. Rows 1 and 2 are sent exactly as stored, while rows
	 * 3 to 6 are prefixes that the make* builders extend and then frame.
	 */
	private static final byte[][] CMD_DATA = { 
		{ //0x00
		},
		{ //0x01
				(byte) 0x55,
				(byte) 0x55,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0xFF,
				(byte) 0x03,
				(byte) 0xFD,
				(byte) 0xD4,
				(byte) 0x14,
				(byte) 0x01,
				(byte) 0x17
		}, 
		{ //0x02
				(byte) 0x00, //nop 
				(byte) 0x00, //nop 
				(byte) 0xFF, 
				(byte) 0x04, 
				(byte) 0xFC, 
				(byte) 0xD4, 
				(byte) 0x4A, 
				(byte) 0x01, 
				(byte) 0x00, 
				(byte) 0xe1, 
				(byte) 0x00
		}, 
		{ //0x03
				(byte) 0xD4, (byte) 0x40, (byte) 0x01,
				(byte) 0x30
		}, 
		{ //0x04
				(byte) 0xD4, (byte) 0x40, (byte) 0x01,
				(byte) 0x00,
				(byte) 0xB0, (byte)0x81
		}, 
		{ //0x05
				(byte) 0xD4, (byte) 0x40, (byte) 0x01,
				(byte) 0x60
		}, 
		{ //0x06
				(byte) 0xD4, (byte) 0x40, (byte) 0x01,
				(byte) 0xA2
		} 
	 
	};

	// Key A of MIFARE Tag
	private static final byte[] MIFARE_KEY_A = new byte[] { (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

	/**
	 * Set once the ACK for the last sent command has been received
	 */
	private static boolean m_bRecAck = false;
	/**
	 * Written by getTVLSize as the index just after the TLV length field, where
	 * processAsNdefPacket starts copying payload. Because the field is static, all instances share
	 * it.
	 */
	private static int m_iTlvSizePosition = 0;
	/**
	 * UID copied from the last tag-detect reply. The auth builder appends it to the frame; the
	 * read builders only log it.
	 */
	byte[] m_baUID = null;
	/**
	 * Bytes still to be written, stored as a String; each successful write reply removes the first
	 * four characters.
	 */
	private String m_strUserData;
	/**
	 * Block being read or written. A read starts at 3, moves to 4, and then advances by 4 for each
	 * read, while writing advances it by 1.
	 */
	private int m_iBlock = 3;
	/**
	 * Length taken from the TLV found in the first read at block 4; it tells processAsNdefPacket
	 * when the payload is complete.
	 */
	private int m_iTlvSize = 0;
	/**
	 * First block to write, set by writeUserData and copied into m_iBlock when the next tag is
	 * detected.
	 */
	private int m_iDataOffset = 0;
	private int lastWrittenBlock = 0;

	/**
	 * Hex form of m_baUID; it is cleared when a read finishes so that the next read starts fresh.
	 */
	private String m_strLatestUID = "";
	/**
	 * Time in milliseconds of the last stopUserDataReading call; it is only used to log how long
	 * ago that was.
	 */
	private long m_lLastUDTime = 0;
	/**
	 * Collects block data across several read replies; it is recreated when a read starts and
	 * cleared when the reader falls back to raw mode.
	 */
	private ByteArrayBuffer m_Payload = null;
	/**
	 * Set to true on every tag detect, and set to false once NDEF parsing fails, after which
	 * blocks go through processAsDefaultPacket.
	 */
	private boolean m_bNdefPacketProcessing = true;

	/**
	 * Set by writeUserData and consumed by the next tag-detect reply, which then starts the write
	 * sequence.
	 */
	protected boolean m_bWriteUserData = false;
	
	/**
	 * Result of getCardType. Type 2 reads or writes blocks directly and type 1 authenticates
	 * before reading; for any other type no read or write is queued.
	 */
	private int m_iTagType = 0;
	
	VWandScanner(String sCode, String dName, ScannerCallbacks callback,
			int defScannerType) {
		super(sCode, dName, callback, defScannerType);
		ScannerHandler.gLogger.putt("VWand scanner object created\n");
		m_iScannerType = 19;
	}

	/**
	 *  Start configuration 
	 */
	@Override
	public void startConfig() {
		// Tag detection is queued first and the mode command is sent at once, so polling only
		// begins after the mode reply has been handled.
		super.startConfig();
		putCommand(CMD_TAG_DETECT);
		sendCommand(CMD_SET_NORMAL_MODE);
	}

	/**
	 * The write does not start here; it starts on the next tag-detect reply, which sees
	 * m_bWriteUserData and queues the first 4-byte write at block address.
	 */
	public void writeUserData(String dataToWrite, int address) {
		m_iDataOffset = address;
		m_strUserData = RfidScanner.hexToAscii(dataToWrite);

		ScannerHandler.gLogger.putt("VWandScanner.writeUserData: %s\n",
				m_strUserData);

		m_bWriteUserData = true;
		// Placed after sendCommand on purpose. That call re-queues tag detection, and clearing the
		// queue here removes it again.
		lastWrittenBlock = 0;

		sendCommand(CMD_TAG_DETECT);

		m_lstCommands.clear();
	}

	/**
	 * Send command to scanner
	 */
	@Override
	protected void sendCommand(int command) {
		ScannerHandler.gLogger.putt("VWandScanner.sendCommand: %d\n", command);
		super.sendCommand(command);

		// Default frame for commands 1 and 2; the other cases below replace it with a frame built
		// from the current m_iBlock, m_baUID or m_strUserData.
		byte[] cmd = CMD_DATA[command];

		// Each new command must be answered by a fresh ACK before its response frame is accepted.
		m_bRecAck = false;
		
		switch (command) {
		case CMD_TAG_DETECT:
			// Tag detection re-queues itself, so polling repeats until a reply handler clears the
			// queue, as the write and read paths do.
			putCommand(CMD_TAG_DETECT);
			break;
		case CMD_READ_MIFARE_16BYTES: {
			cmd = makeMifareReadBlockCmd(m_iBlock, m_baUID);
		} break;
			case CMD_READ_CLASSIC_16BYTES:{
				cmd = makeMifareClassicReadBlockCmd(m_iBlock, m_baUID);
		} break;
		case CMD_AUTH_MIFARE_TAG: {
			cmd = makeMifareAuthSectorCmd(m_iBlock, MIFARE_KEY_A, m_baUID);
		} break;

		case CMD_WRITE_MIFARE_4BYTES: {
			// ISO-8859-1 turns each character into exactly one byte, and the builder keeps only
			// the first four, so one write covers one block.
			cmd = makeMifareWrite4BytesCmd(m_iBlock, m_strUserData.getBytes(Charset.forName("ISO-8859-1")));
		} break;
		}

		sendData(cmd);
	}

	@Override
	protected boolean processCommandResponse(ByteArrayBuffer data) {
		boolean superResult = super.processCommandResponse(data);
		ScannerHandler.gLogger.putt("vWand.processCommandResponse\n");

		boolean result = true;
		switch (m_iLastCmdSent) {
		case CMD_SET_NORMAL_MODE:
		case CMD_TAG_DETECT:
		case CMD_READ_MIFARE_16BYTES:
			case CMD_READ_CLASSIC_16BYTES:
		case CMD_AUTH_MIFARE_TAG:
		case CMD_WRITE_MIFARE_4BYTES:
			if (!m_bRecAck) {
				if (processAck()) {
					m_bRecAck = true;
					// Returning with m_bRecAck set means the check below does not send the next
					// command; the response frame for this command is still to come.
					break;
				} else {
					result = superResult;
				}
			} else {
				if (processStandardFrame()) {
					m_bRecAck = false;
				} else {
					result = superResult;
				}
			}
			break;
			default:
				result = superResult;
				break;
		}

		// The next command is sent only after a full response has been handled. When the queue is
		// empty (-1), finishMode ends the session.
		if (result && !m_bRecAck) {
			int cmd = getNextCommand();
			if (cmd > -1) {
				sendCommand(cmd);
			} else {
				finishMode();
			}
		}

		return result;
	}

	/**
	 * Both branches check that the first six saved bytes match the fixed ACK pattern; on a match
	 * they drop those six bytes. Any bytes after them are kept, so a response frame received
	 * together with the ACK stays available to processStandardFrame. For example, 16 saved bytes
	 * leave 10.
	 */
	boolean processAck() {
		ScannerHandler.gLogger.putt("processACK:");
		ScannerHandler.gLogger.putHex(m_strSavedData.toByteArray());
		boolean result = false;
		if (m_strSavedData.byteAt(0) == 0xFF) {
			byte[] expected = new byte[] { (byte) 0x00, (byte) 0x00,
					(byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00 };
			boolean isAckOk = true;
			for (int i = 0; i < expected.length; i++) {
				if (m_strSavedData.byteAt(i) != expected[i]) {
					ScannerHandler.gLogger.putt(
							"byte %d is wrong %d != %d\n", i,
							m_strSavedData.byteAt(i), expected[i]);
					isAckOk = false;
				}
			}

			if (!isAckOk) {
				ScannerHandler.gLogger.putt("Wrong ACK:");
				ScannerHandler.gLogger.putHex(m_strSavedData.toByteArray());
			} else {
				ScannerHandler.gLogger.putt("ACK detected\n");

				byte[] tmp = new byte[m_strSavedData.length()
						- expected.length];
				System.arraycopy(m_strSavedData.toByteArray(), expected.length,
						tmp, 0, m_strSavedData.length() - expected.length);

				m_strSavedData.clear();

				m_strSavedData.append(tmp, 0, tmp.length);

				result = true;
			}

		} else {
			byte[] expected = new byte[] { (byte) 0x00, (byte) 0x00,
					(byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00 };
			boolean isAckOk = true;
			// This branch checks the length first, so a short buffer counts as no ACK instead of
			// being indexed past its end.
			if (m_strSavedData.length() < expected.length) {
				isAckOk = false;
			} else {
				for (int i = 0; i < expected.length; i++) {
					if (m_strSavedData.byteAt(i) != expected[i]) {
						ScannerHandler.gLogger.putt(
								"byte %d is wrong %d != %d\n", i,
								m_strSavedData.byteAt(i), expected[i]);
						isAckOk = false;
					}
				}
			}
			
			if (!isAckOk) {
				ScannerHandler.gLogger.putt("Wrong ACK:");
				ScannerHandler.gLogger.putHex(m_strSavedData.toByteArray());
			} else {
				ScannerHandler.gLogger.putt("ACK detected\n");

				byte[] tmp = new byte[m_strSavedData.length()
						- expected.length];
				System.arraycopy(m_strSavedData.toByteArray(), expected.length,
						tmp, 0, m_strSavedData.length() - expected.length);

				m_strSavedData.clear();

				m_strSavedData.append(tmp, 0, tmp.length);

				result = true;
			}
		}

		return result;
	}

	boolean processStandardFrame() {
		ScannerHandler.gLogger.putt("processStandardFrame:");
		ScannerHandler.gLogger.putHex(m_strSavedData.toByteArray());

		String str = new String(m_strSavedData.toByteArray());

		boolean result = true;

		// Fewer than 8 bytes cannot hold a frame header, so the method returns false and waits for
		// more data.
		if (m_strSavedData.length() >= 8) {
			int startByte = m_strSavedData.byteAt(0);

			// Check data length
			int dLen = 0;
			int byte4 = m_strSavedData.byteAt(3);
			// In the extended branch the frame is only logged, and the method falls through to
			// return false, leaving m_strSavedData untouched.
			if (byte4 == 0xFF) {
				ScannerHandler.gLogger.putt("extended frame detected\n");
				// Frame length is 2 bytes
				dLen = m_strSavedData.byteAt(5);
				dLen = dLen << 8;
				dLen = dLen | m_strSavedData.byteAt(6);

				ScannerHandler.gLogger.putt("length %d\n", dLen);

				if (m_strSavedData.length() >= 10 + dLen) {
					ScannerHandler.gLogger.putt("full extended frame detected\n");
				}
			} else {
				ScannerHandler.gLogger.putt("normal frame detected\n");

				// Frame length is only 1 byte
				dLen = byte4;
				ScannerHandler.gLogger.putt("length %d\n", dLen);
				// A normal frame is complete when it holds 5 header bytes, dLen data bytes and 2
				// trailing bytes. For example, dLen 4 needs at least 11 bytes. The data starts at
				// index 5, and its second byte is the response code checked by the switch.
				if (m_strSavedData.length() >= 7 + dLen) {
					ScannerHandler.gLogger.putt("full normal frame detected\n");
					
					// Get data from frame
					ByteArrayBuffer dataIn = new ByteArrayBuffer(2);
					dataIn.append(m_strSavedData.toByteArray(), 5, dLen);
					int command = (byte) dataIn.byteAt(1);
					ScannerHandler.gLogger.putt(
							"response for command %02X received\n",
							dataIn.byteAt(1));
					
					switch (command) {
					case (byte) 0x4B: {
						/**
						 * Poll for a tag
						 */
						ScannerHandler.gLogger.putt(
								"have response for tag detect command\n");
						// A reply longer than the two header bytes means a tag was found. The UID
						// length sits at buffer index 12 and the UID bytes start at 13; for
						// example, a UID length of 4 needs at least 17 bytes.
						if (dLen - 2 > 0) {
							int uidLen = m_strSavedData.length() > 12 ? m_strSavedData.byteAt(12) : -1;
							if (uidLen < 0 || 13 + uidLen > m_strSavedData.length()) {
								ScannerHandler.gLogger.putt("invalid UID length\n");
								break;
							}
							byte[] ATQA = new byte[2];
							ATQA[0] = (byte) (m_strSavedData.byteAt(9) & 0xFF);
							ATQA[1] = (byte) (m_strSavedData.byteAt(10) & 0xFF);
							byte SAK = (byte) (m_strSavedData.byteAt(11) & 0xFF);
							m_baUID = new byte[uidLen];
							m_bNdefPacketProcessing = true;
							
							System.arraycopy(m_strSavedData.toByteArray(), 13,
									m_baUID, 0, uidLen);
							
							m_strLatestUID = RfidScanner.binToHex(m_baUID);
							m_iTagType = getCardType(ATQA, SAK, null, m_baUID);
							
							ScannerHandler.gLogger.putt("UID (%d):", uidLen);
							ScannerHandler.gLogger.putHex(m_baUID);
							ScannerHandler.gLogger.putt(
									"tag type detected: %d\n", m_iTagType);
							
							// The write starts at the requested block after the queue is cleared.
							// Only type 2 queues a write, so for other types the queue stays empty
							// and processCommandResponse calls finishMode.
							if (m_bWriteUserData) {
								ScannerHandler.gLogger.putt(
										"Write user data is enabled\n");								
								showProgress(false, null);
								showProgress(true, "Writing user data...");								
								m_bWriteUserData = false;								
								m_strTrueData = "";
								m_iBlock = m_iDataOffset;
								m_lstCommands.clear();
								if (m_iTagType == 2) {
									putCommand(CMD_WRITE_MIFARE_4BYTES);
								}
							} else if (!m_bUserDataPost && !m_bTidPost) {
								postData(m_strLatestUID, m_strEpcPostingFormat);
							} else {
								// A read always starts at block 3. Type 1 authenticates first, and
								// the auth reply then queues the read.
								if(m_bUserDataPost) {
									sendBcReadUserDataStart();
									showProgress(true, "Reading user data...");									
									ScannerHandler.gLogger.putt(
											"try to read user's data\n");
									m_Payload = new ByteArrayBuffer(1);
									m_strTrueData = "";
									m_iBlock = 3;
									m_lstCommands.clear();
									if (m_iTagType == 2) {
										putCommand(CMD_READ_MIFARE_16BYTES);
									} else if (m_iTagType == 1) {
										putCommand(CMD_AUTH_MIFARE_TAG);
									} else {
										showProgress(false, null);
									}
								}
							}
						}
					} break;
					case (byte) 0x41: {
						// Status is the third data byte and block data starts at data index 3. For
						// example, dLen 19 gives 16 bytes of block data.
						byte statusByte = (byte) dataIn.byteAt(2);

						// Check if it response for read command or not
						if (m_iLastCmdSent == CMD_READ_MIFARE_16BYTES) {
							ByteArrayBuffer block = new ByteArrayBuffer(1);
							block.append(dataIn.toByteArray(), 3, dLen - 3);
							ScannerHandler.gLogger.putt(
									"have response for read user block command\n");
							ScannerHandler.gLogger.putt("Status: %02X\n", statusByte);
							if (statusByte == (byte) 0x00) { // Read operation OK
								if (m_bNdefPacketProcessing) {
									// If NDEF parsing fails, reading restarts from block 4 with an
									// empty payload, and the later blocks are handled as raw data.
									if (!processAsNdefPacket(block)) {
										m_bNdefPacketProcessing = false;
										m_iBlock = 4;
										m_Payload.clear();
										m_lstCommands.clear();
										if (m_iTagType == 2) {
											putCommand(CMD_READ_MIFARE_16BYTES);
										} else if (m_iTagType == 1) {
											putCommand(CMD_AUTH_MIFARE_TAG);
										}
									}
								} else {
									processAsDefaultPacket(block);
								}
							} else {
								ScannerHandler.gLogger.putt("status is not OK\n");
								showProgress(false, null);
								sendBcReadUserDataStop(false, null);
								Time now = new Time();
								now.setToNow();
								long sec = (now.toMillis(false) - m_lLastUDTime);
								sec = sec / 1000;
								ScannerHandler.gLogger.putt(
										"last UD read was %d sec ago:\n", sec);
								stopUserDataReading();
								if (statusByte == (byte) 0x13) {
									if (m_bEpcPost) {
										m_strTrueData = 
											RfidScanner.formatEPC_TID_CSNData(m_strLatestUID, 
													m_strEpcPostingFormat, scan_params.byteOrderPost) + ",";
									}
									if (!m_bNdefPacketProcessing && m_Payload.length() > 0) {
										// Posting format index 1 posts the raw bytes as hex; every
										// other format goes through formatUserData.
										if(m_strUserDataPostingFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[1])) {
											m_strTrueData += binToHex(m_Payload.toByteArray());
										} else {
											String strPostData = new String(m_Payload.toByteArray());
											m_strTrueData += formatUserData(strPostData, m_strUserDataPostingFormat);
										}
									}

									if (m_strTrueData.length() > 0) {
										postData(m_strTrueData);
										showProgress(false, null);
										sendBcReadUserDataStop(true, m_strTrueData);
									}
								}
								m_strLatestUID = "";
							}
						}

						// Any auth reply leads to a read of the current m_iBlock. m_Payload is
						// reused if it already exists, so blocks read before this auth step are
						// kept.
						if (m_iLastCmdSent == CMD_AUTH_MIFARE_TAG) {
							ScannerHandler.gLogger.putt(
									"have response for authenticate block command\n");							
							sendBcReadUserDataStart();
							showProgress(true, "Reading user data...");
							ScannerHandler.gLogger.putt(
									"try to read user's data\n");
							if (m_Payload == null) {
								m_Payload = new ByteArrayBuffer(1);
							}
							m_strTrueData = "";
							m_lstCommands.clear();
							putCommand(CMD_READ_MIFARE_16BYTES);
						}
						
						if (m_iLastCmdSent == CMD_READ_CLASSIC_16BYTES) {							
							ScannerHandler.gLogger.putt(
									"have response for read user Classic block command\n");
							ScannerHandler.gLogger.putt(
									"Status: %02X\n", statusByte);
						}
						
						if (m_iLastCmdSent == CMD_WRITE_MIFARE_4BYTES) {
							ScannerHandler.gLogger.putt(
									"have response for write 4 bytes mifare command\n");
							ScannerHandler.gLogger.putt("Status: %02X\n", statusByte);
							if (statusByte == (byte) 0x00) { //write operation OK
								// Four characters are consumed per successful write; for example,
								// "ABCDEFGH" becomes "EFGH" and then "". Incrementing m_iBlock
								// after putCommand still works, because sendCommand reads m_iBlock
								// only when the queued command is actually sent.
								if (m_strUserData.length() > 3) {
									m_strUserData = m_strUserData.substring(4);
								} else {
									m_strUserData = "";
								}

								if (m_strUserData.length() > 0) {
									putCommand(CMD_WRITE_MIFARE_4BYTES);
									m_iBlock++;
								} else {
									showProgress(false, null);
									showToast("User data written OK.");
								}
							} else {
								showProgress(false, null);
								showToast(String.format("Could not write User data block\nError code: %d",
										statusByte));								
							}
						}
					}
						break;

					// An unknown response code ends any user-data read in progress and hides the
					// progress display.
					default:
						ScannerHandler.gLogger.putt("undefined command\n");
						showProgress(false, null);
						sendBcReadUserDataStop(false, null);
						break;
					}

					// The frame has been consumed, so it is cleared to keep it from being parsed
					// again along with the next reply.
					m_strSavedData.clear();
					return result;
				}
			}
		}

		// An incomplete frame returns false and keeps m_strSavedData, so later bytes are appended
		// to it.
		return false;
	}
	
	/**
	 * Resets m_iBlock to 4 and replaces everything queued with a single tag detect, which returns
	 * the reader to polling.
	 */
	protected void stopUserDataReading() {
		ScannerHandler.gLogger.putt("stopUserDataReading\n");		
		showProgress(false, null);
		Time now = new Time();
		now.setToNow();
		m_lLastUDTime = now.toMillis(false);
		m_iBlock = 4;
		m_lstCommands.clear();
		putCommand(CMD_TAG_DETECT);
	}

	/**
	 * Chooses its step from m_iBlock. After the block 3 read, m_iBlock only moves to 4 and another
	 * read is queued. At block 4 the TLV is located and the first chunk of payload is copied.
	 * Above 4, bytes are appended until m_iTlvSize is reached. Example: block 4 data starting 03
	 * 0A gives size 10 at position 2, so min(10, 16 - 2) = 10 bytes are copied, the payload is
	 * complete, and processNdef runs.
	 */
	protected boolean processAsNdefPacket(ByteArrayBuffer block) {
		ScannerHandler.gLogger.putt("processAsNdefPacket\n");
		boolean result = true;

		if (m_iBlock == 4) { // try to get TLV after block 4
			m_iTlvSize = getTVLSize(block.toByteArray());
			ScannerHandler.gLogger.putt(
					"TLV size: %d at position: %d\n",
					m_iTlvSize, m_iTlvSizePosition - 1);
			if (m_iTlvSize > 0 && m_iTlvSizePosition <= block.length()) {
				// add new data to payload
				m_Payload.append(block.toByteArray(), m_iTlvSizePosition,
						Math.min(m_iTlvSize, block.length() - m_iTlvSizePosition));
			}
			m_iBlock = 8;
		} else if (m_iBlock > 4) {			
			// Once fewer than 16 bytes remain, only that many are taken. For example, size 30 with
			// 14 bytes already read takes the full 16, which completes the payload exactly.
			if((m_iTlvSize - (m_Payload.length())) < 16) {
				m_Payload.append(block.toByteArray(), 0, 
						Math.max(0, Math.min(m_iTlvSize - (m_Payload.length()), block.length())));
			} else {
				m_Payload.append(block.toByteArray(), 0, block.length());
			}			
			
			m_iBlock += 4;
		}

		if (m_iBlock < 4) {
			m_iBlock++;
		}
		ScannerHandler.gLogger.putt(
				"Received Payload length: %d\n",
				m_Payload.length());
		// Reading goes on while the TLV payload is short, or while m_iBlock is still below 5 after
		// the first step from block 3. Otherwise the gathered payload is parsed.
		if (((m_iTlvSize > 0) && 
				((m_Payload.length() < m_iTlvSize) || (m_Payload.length() == 0)))
				|| (m_iBlock < 5)) {
			// read next blocks
			m_lstCommands.clear();
			if (m_iTagType == 2) {
				putCommand(CMD_READ_MIFARE_16BYTES);
			} else if (m_iTagType == 1) {
				putCommand(CMD_AUTH_MIFARE_TAG);
			}
		} else {
			ScannerHandler.gLogger.putt("full payload received\n");
			result = processNdef();
			
			// When parsing fails, the method returns false, and processStandardFrame switches to
			// raw reading.
			if (result) { // go back to tag detection after successful parsing
				stopUserDataReading();
				m_strLatestUID = "";
			}
		}
		return result;
	}

	/**
	 * Appends at most 16 bytes per block and keeps queuing reads 4 blocks further on. Raw reading
	 * stops only when a read reply carries a non-OK status.
	 */
	protected boolean processAsDefaultPacket(ByteArrayBuffer block) {
		ScannerHandler.gLogger.putt("processAsDefaultPacket\n");
		m_Payload.append(block.toByteArray(), 0, Math.min(16, block.length()));
		m_iBlock += 4; 
		m_lstCommands.clear();
		if (m_iTagType == 2) {
			putCommand(CMD_READ_MIFARE_16BYTES);			
		} else if (m_iTagType == 1) {
			putCommand(CMD_AUTH_MIFARE_TAG);			
		}
		return true;
	}

	protected void postData(String rawUID, String formatUID) {		
		postData(RfidScanner.formatEPC_TID_CSNData(rawUID, formatUID, scan_params.byteOrderPost));
	}

	/**
	 * Walks TLVs as a type byte, a length byte, then the value. NULL TLVs (0x00) are single bytes,
	 * other types are skipped by their length, and the walk stops at the first type 0x03. For
	 * example, 00 03 0A gives size 10 with position 3. A length byte of 0xFF means the next two
	 * bytes hold the size; for example, 03 FF 01 02 gives 258 with position 4. If no 0x03 is
	 * found, the size is 0.
	 */
	public static int getTVLSize(byte[] data) {
		int position = 0;
		int size = 0;
		while (position < data.length) {
			byte t = 0;
			t = data[position++];

			if (position >= data.length) {
				break;
			}

			if (t == (byte) 0x03) {
				int readCount = data[position];

				if (readCount == (byte) 0xFF) {
					int multipleBytes = 2;
					try {
						size = getIntegerValue(data, multipleBytes,
								position + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					position += (multipleBytes + 1);
				} else {
					size = readCount & 0x00FF;
					position++;
				}
				break;
			}

			// A NULL TLV is a single byte with no length.
			if (t == (byte) 0x00) {
				continue;
			}

			int ll = data[position] & 0x00FF;
			position += ll + 1;

		}
		
		m_iTlvSizePosition = position;
		
		return size;
	}

	/**
	 * Reads byteCount bytes as a big-endian number by formatting them as hex and parsing that
	 * text; for example, 01 02 gives "0102", which is 258. The result is masked to 16 bits, and an
	 * Exception is thrown if the range goes past the end of src.
	 */
	public static int getIntegerValue(byte[] src, int byteCount, int start)
			throws Exception {
		int result = 0;

		byte[] bytes = new byte[byteCount];
		if (byteCount + start > src.length) {
			throw new Exception("Excess of bytes to read");
		}
		System.arraycopy(src, start, bytes, 0, byteCount);
		result = Integer.parseInt(new String(getHexValue(bytes)), 16);

		result = 0x0000FFFF & result;

		return result;
	}

	/**
	 * Gives two uppercase hex characters per byte, high nibble first; for example, 0xA5 gives
	 * "A5". Masking with 0xFF keeps negative bytes from sign-extending.
	 */
	public static char[] getHexValue(byte[] data) {
		final char[] hexArr = "0123456789ABCDEF".toCharArray();
		char[] hexValue = new char[2 * data.length];

		for (int i = 0; i < data.length; i++) {
			int n = 0x000000FF & data[i];
			hexValue[2 * i + 1] = hexArr[n & 0x0F];
			n = n >> 4;
			hexValue[2 * i] = hexArr[n & 0x0F];

		}
		return hexValue;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean processNdef() {
		ScannerHandler.gLogger.putt("processNdef\n");
		ScannerHandler.gLogger.putHex(m_Payload.toByteArray());
		try {
			NdefRecord[] records = new NdefMessage(m_Payload.toByteArray())
					.getRecords();

			if (records != null) {
				ScannerHandler.gLogger.putt(
						"detected Ndef records: %d\n", records.length);
				String strPostData = getRecordData(records);				
				ScannerHandler.gLogger.putt(
						"uri: %s\n", strPostData);
				if(m_bEpcPost) {
					m_strTrueData = RfidScanner.formatEPC_TID_CSNData(m_strLatestUID, m_strEpcPostingFormat, scan_params.byteOrderPost) + ",";
				}
				if(!m_strUserDataPostingFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[2])) {
					m_strTrueData += formatUserData(strPostData, m_strUserDataPostingFormat);
				} else {
					m_strTrueData += strPostData;
				}
				postData(m_strTrueData);
				showProgress(false, null);
				sendBcReadUserDataStop(true, m_strTrueData);
			} else {
				ScannerHandler.gLogger.putt("Ndef records not detected\n");				
				showProgress(false, null);
				sendBcReadUserDataStop(false, null);
			}

			return true;

		} catch (FormatException e) {
			ScannerHandler.gLogger.putt(
					"unable to parse NDEF message: %s\n",
					e.toString());			
			ScannerHandler.gLogger.putt("No NDEF messages\n");
			e.printStackTrace();
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	String getRecordData(NdefRecord[] records) {
		if ((records == null) || (records.length < 1)) {
			return null;
		}
		ScannerHandler.gLogger.putt("try to get record data\n");
		String strPostData = "";
		for (NdefRecord rec : records) {
			ScannerHandler.gLogger.putt("TNF = %d\n", rec.getTnf());
			/* TNF_WELL_KNOWN */
			if (rec.getTnf() == NdefRecord.TNF_WELL_KNOWN) {
				if (Arrays.equals(rec.getType(), NdefRecord.RTD_TEXT)) {
					// skip the Text Record header and keep only the text payload
					strPostData += getText(rec.getPayload()) + "\n";
				} else if (Arrays.equals(rec.getType(), NdefRecord.RTD_URI)) {
					strPostData += getURI(rec.getPayload()) + "\n";
				} else {
					String strData = new String(rec.getType());
					strPostData += "DATA type: " + strData + "\n";
					ScannerHandler.gLogger.putt(
							"Found KNOWN DATA: %s, length: %d\n",
							strData, rec.getPayload().length);
				}
			} else
			/* TNF_ABSOLUTE_URI */
			if (rec.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
				strPostData += getAbsoluteURI(rec.getPayload()) + "\n";

			} else
			/* TNF_EXTERNAL_TYPE */
			if (rec.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {
				// bcard.net:bcard external type, payload - BCARD object
				try {					
					if (new String(rec.getType(), "UTF-8").equalsIgnoreCase("bcard.net:bcard")) {	
						byte[] data = rec.getPayload();
						ScannerHandler.gLogger.putt(
								"Found BCARD DATA length: %d\n",
								data.length);
						strPostData += Base64.encodeToString(data,
								Base64.NO_WRAP);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				strPostData += "UNKNOWN DATA\n";
			}

		}
		return strPostData;
	}

	private String getText(byte[] payload) {
		if (payload == null)
			return null;

		try {
			// Bit 7 of the status byte (octal 0200) selects UTF-16 over UTF-8, and its low six
			// bits (octal 077) give the language code length to skip. For example, 02 'e' 'n' 'H'
			// 'i' decodes to "Hi".
			String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8"
					: "UTF-16";
			int languageCodeLength = payload[0] & 0077;

			return new String(payload, languageCodeLength + 1, payload.length
					- languageCodeLength - 1, textEncoding);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String getURI(byte[] payload) {
		// The first byte is an identifier code that expands to a prefix, and the remaining bytes
		// are UTF-8. For example, 05 followed by "123" gives "tel:123".
		byte prefix = payload[0];
		String prefixStr = convertUriPrefix(prefix);
		String uri = prefixStr
				+ new String(payload, 1, payload.length - 1, Charset.forName("UTF-8"));

		return uri;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String getAbsoluteURI(byte[] payload) {		
		// Unlike getURI, there is no identifier code here, so the whole payload is decoded as is.
		String uri = new String(payload, Charset.forName("UTF-8"));
		
		return uri;
	}
	
	private String convertUriPrefix(byte prefix) {
		// Codes 0 through 35 each map to a fixed prefix, and any other code returns null.
		if (prefix == 0) return "";
		else if (prefix == 1) return "http://www.";
		else if (prefix == 2) return "https://www.";
		else if (prefix == 3) return "http://";
		else if (prefix == 4) return "https://";
		else if (prefix == 5) return "tel:";
		else if (prefix == 6) return "mailto:";
		else if (prefix == 7) return "ftp://anonymous:anonymous@";
		else if (prefix == 8) return "ftp://ftp.";
		else if (prefix == 9) return "ftps://";
		else if (prefix == 10) return "sftp://";
		else if (prefix == 11) return "smb://";
		else if (prefix == 12) return "nfs://";
		else if (prefix == 13) return "ftp://";
		else if (prefix == 14) return "dav://";
		else if (prefix == 15) return "news:";
		else if (prefix == 16) return "telnet://";
		else if (prefix == 17) return "imap:";
		else if (prefix == 18) return "rtsp://";
		else if (prefix == 19) return "urn:";
		else if (prefix == 20) return "pop:";
		else if (prefix == 21) return "sip:";
		else if (prefix == 22) return "sips:";
		else if (prefix == 23) return "tftp:";
		else if (prefix == 24) return "btspp://";
		else if (prefix == 25) return "btl2cap://";
		else if (prefix == 26) return "btgoep://";
		else if (prefix == 27) return "tcpobex://";
		else if (prefix == 28) return "irdaobex://";
		else if (prefix == 29) return "file://";
		else if (prefix == 30) return "urn:epc:id:";
		else if (prefix == 31) return "urn:epc:tag:";
		else if (prefix == 32) return "urn:epc:pat:";
		else if (prefix == 33) return "urn:epc:raw:";
		else if (prefix == 34) return "urn:epc:";
		else if (prefix == 35) return "urn:nfc:";
		return null;
	}
	
	/**
	 * Frames data as 00 FF LEN LCS, then the data, then DCS. LCS makes LEN + LCS end in a zero low
	 * byte, and DCS does the same for the data sum; signed bytes in the sum do not change the low
	 * byte. Example: data 01 02 gives 00 FF 02 FE 01 02 FD.
	 */
	public static byte[] toInformationFrame(byte[] data) {
		int LEN = data.length;
		int LCS = 256 - LEN;
		int sum = 0;

		for (int i = 0; i < LEN; i++)
			sum = sum + data[i];

		byte[] header = new byte[] { (byte) 0x00, (byte) 0xFF, (byte) LEN, (byte) LCS };
		byte[] dcs = new byte[] { (byte) (256 - sum) };

		byte[] result = new byte[header.length + data.length + dcs.length];

		System.arraycopy(header, 0, result, 0, header.length);
		System.arraycopy(data, 0, result, header.length, data.length);
		System.arraycopy(dcs, 0, result, header.length + data.length,
				dcs.length);

		return result;
	}

	/**
	 * Counts a set-mode reply as handled only when processStandardFrame consumed a complete frame.
	 */
	boolean processSetModeCommand() {
		boolean result = false;
		if (processStandardFrame())
			result = true;
		return result;
	}

	/**
	 * The block number is formatted as two hex digits (4 gives "04") and passed through asciiToHex
	 * before it is appended after the table prefix; csn is only logged.
	 */
	protected byte[] makeMifareReadBlockCmd(int block, byte[] csn) {
		ByteArrayBuffer cmd = new ByteArrayBuffer(1);
		ScannerHandler.gLogger.putt(
				"makeMifareReadBlockCmd for block: %d\n", block);
		ScannerHandler.gLogger.putHex(csn);
		cmd.append(CMD_DATA[CMD_READ_MIFARE_16BYTES], 0,
				CMD_DATA[CMD_READ_MIFARE_16BYTES].length);
		byte[] blockNum = RfidScanner.asciiToHex(
				String.format("%02x", block));
		cmd.append(blockNum, 0, blockNum.length);
		return toInformationFrame(cmd.toByteArray());
	}

	/**
	 * Unlike the plain read, two hex values are formatted here, the block and then 0x10; for
	 * example, block 4 gives "0410".
	 */
	protected byte[] makeMifareClassicReadBlockCmd(int block, byte[] csn) {
		ByteArrayBuffer cmd = new ByteArrayBuffer(1);
		ScannerHandler.gLogger.putt(
				"makeMifareClassicReadBlockCmd for block: %d\n", block);
		ScannerHandler.gLogger.putHex(csn);
		cmd.append(CMD_DATA[CMD_READ_CLASSIC_16BYTES], 0,
				CMD_DATA[CMD_READ_CLASSIC_16BYTES].length);
		byte[] blockNum = RfidScanner.asciiToHex(
				String.format("%02X%02X", block, 0x10));
		cmd.append(blockNum, 0, blockNum.length);
		return toInformationFrame(cmd.toByteArray());
	}	

	/**
	 * The frame is built as the table prefix, then the block number, then the six key bytes, then
	 * the full UID from the last tag detect, so a tag must have been detected before this is sent.
	 */
	protected byte[] makeMifareAuthSectorCmd(int absBlock, byte[] key,
			byte[] csn) {
		ByteArrayBuffer cmd = new ByteArrayBuffer(1);		
		ScannerHandler.gLogger.putt(
				"makeMifareAuthSectorCmd for block: %d\n", absBlock);
		ScannerHandler.gLogger.putHex(csn);
		
		cmd.append(CMD_DATA[CMD_AUTH_MIFARE_TAG], 0,
				CMD_DATA[CMD_AUTH_MIFARE_TAG].length);
		byte[] blockNum = RfidScanner.asciiToHex(String.format("%02x", absBlock));
		cmd.append(blockNum, 0, blockNum.length);
		cmd.append(key, 0, key.length);
		cmd.append(csn, 0, csn.length);
		return toInformationFrame(cmd.toByteArray());
	}

	/**
	 * At most four data bytes are appended after the block number; shorter data produces a shorter
	 * frame rather than padding.
	 */
	protected byte[] makeMifareWrite4BytesCmd(int absBlock, byte[] data) {	
		ByteArrayBuffer cmd = new ByteArrayBuffer(1);		
		ScannerHandler.gLogger.putt(
				"makeMifareWrite4BytesCmd for block: %d\n", absBlock);
		ScannerHandler.gLogger.putHex(data);
		
		cmd.append(CMD_DATA[CMD_WRITE_MIFARE_4BYTES], 0,
				CMD_DATA[CMD_WRITE_MIFARE_4BYTES].length);
		byte[] blockNum = RfidScanner.asciiToHex(String.format("%02x", absBlock));
		cmd.append(blockNum, 0, blockNum.length);
		cmd.append(data, 0, data.length <= 4 ? data.length : 4);
		
		return toInformationFrame(cmd.toByteArray());
	}	
}
