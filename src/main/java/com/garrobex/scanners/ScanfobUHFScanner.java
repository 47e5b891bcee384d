/*
 * Drives an RFID reader over a line-based text protocol: frames built in code start with "$:" and
 * two hex length digits and end with CR LF, and the outgoing frames sit in the static CMD_DATA
 * table, indexed by command id, where they are patched in place or rebuilt before sending. Entry
 * points such as startConfig, writeEPC, writeUserData, lockTag and readUserData clear or fill the
 * inherited command queue, send one frame at once and leave the rest to processCommandResponse.
 * That method parses the reply for m_iLastCmdSent, records m_iResponseCode, then sends the next
 * queued id or calls finishMode. Reply bytes gather in m_strSavedData, and processStandardResponse
 * consumes one CR LF terminated line while keeping any tail for the next reply. Tag reads arrive
 * through parsePacket, which extracts the EPC and then either posts the text built by formatData
 * or chains a write, lock, TID read or user-data read, depending on pending flags and posting
 * options.
 */
package com.garrobex.scanners;

import java.nio.charset.Charset;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Specialises RfidScanner by overriding its command sending, reply handling, packet parsing and
 * settings hooks for this reader's frame format.
 */
public class ScanfobUHFScanner extends RfidScanner {

	/**
	 * Each id doubles as the row index into CMD_DATA and as the value compared against
	 * m_iLastCmdSent when a reply is dispatched.
	 */
	protected static final byte CMD_SET_CONSTANT_READ 				 = 1;
	protected static final byte CMD_SET_SINGLE_READ 				 = 2;
	protected static final byte CMD_GET_MODE 						 = 3;
	protected static final byte CMD_START_TRIGGER_15693HF 			 = 4;
	protected static final byte CMD_START_TRIGGER_14443HF 			 = 5;
	protected static final byte CMD_START_TRIGGER_UHF 				 = 6;
	protected static final byte CMD_SET_ISO14443 					 = 7;
	protected static final byte CMD_SET_ISO15693 					 = 8;
	protected static final byte CMD_READ_DATA 						 = 9;
	protected static final byte CMD_READ_TID 						 = 10;
	protected static final byte CMD_SET_POWER 						 = 11;
	protected static final byte CMD_SET_AUTOOFF 					 = 12;
	protected static final byte CMD_WRITE_ID 						 = 13;
	protected static final byte CMD_WRITE_USER_DATA 				 = 14;
	protected static final byte CMD_SET_SINGLE_READ_EPC 			 = 15;
	protected static final byte CMD_LOCK_TAG 						 = 16;
	protected static final byte CMD_READ_USER_DATA 					 = 17;
	protected static final byte CMD_SET_TOGGLE_IOS_KEYBOARD 		 = 18;
	protected static final byte CMD_SET_PROTOCOL_FLAG_SEL_MORE_4K 	 = 19;
	protected static final byte CMD_SET_PROTOCOL_FLAG_SEL_LESS_4K 	 = 20;

	/**
	 * Row n holds the frame for command id n, and row 0 is only a placeholder. Because the table
	 * is static, every byte patch made by setters and mode switches is seen by every instance.
	 * Rows 9 and 10 are replaced whole by the make*Command builders. sendCommand never sends rows
	 * 13, 14 and 16 as stored, because it builds those frames from fields at send time.
	 */
	protected static byte[][] CMD_DATA = new byte[][]{
			// unused
			new byte[] {},

			// Set Constant Read
			new byte[]{ 0x24, 0x3A, 0x31, 0x32, 0x30, 0x30, 0x30, 0x45, 0x30, 0x31, 0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x34, 0x30, 0x35, 0x0D, 0x0A },

			// Set Single Read
			new byte[]{ 0x24, 0x3A, 0x31, 0x32, 0x30, 0x30, 0x30, 0x45, 0x30, 0x32, 0x30, 0x30, 0x30, 0x32, 0x30, 0x30, 0x30, 0x34, 0x30, 0x35, 0x0D, 0x0A },

			// Get Mode
			new byte[]{ 0x24, 0x3A, 0x30, 0x36, 0x30, 0x30, 0x30, 0x45, 0x0D, 0x0A },

			// Start Trigger ISO 15693 HF
			new byte[]{ 0x24, 0x3A, 0x30, 0x38, 0x30, 0x30, 0x32, 0x31, 0x30, 0x35, 0x0D, 0x0A },

			// Start Trigger ISO 14443 HF
			new byte[]{ 0x24, 0x3A, 0x30, 0x38, 0x30, 0x30, 0x33, 0x31, 0x30, 0x38, 0x0D, 0x0A },

			// Start Trigger UHF
			new byte[]{ 0x24, 0x3A, 0x30, 0x38, 0x30, 0x30, 0x31, 0x31, 0x30, 0x35, 0x0D, 0x0A },

			// Set ISO 14443
			new byte[]{ 0x24, 0x3A, 0x30, 0x38, 0x30, 0x30, 0x30, 0x46, 0x30, 0x32, 0x0D, 0x0A },

			// Set ISO 15693
			new byte[]{ 0x24, 0x3A, 0x30, 0x38, 0x30, 0x30, 0x30, 0x46, 0x30, 0x31, 0x0D, 0x0A },

			// Read Data (built at runtime)
			new byte[] { 0x24, 0x3A },

			// Read TID (built at runtime)
			new byte[] { 0x24, 0x3A },

			// Set Power
			new byte[] {
					0x24, 0x3A, 0x30, 0x41, 0x30, 0x30, 0x31, 0x46,
					0x30, 0x31, 0x30, 0x30,
					0x0D, 0x0A  },

			// Set Auto Off Time
			new byte[] {
					0x24, 0x3A, 0x30, 0x41, 0x30, 0x30, 0x30, 0x44,
					0x46, 0x44, 0x31, 0x46,
					0x0D, 0x0A  },

			// Write ID (built at runtime)
			new byte[] {
					0x24, 0x3A, 0x32, 0x34, 0x30, 0x30, 0x31, 0x32,
					0x30, 0x35   },

			// Write User Data (built at runtime)
			new byte[] {},

			// Set Single Read EPC
			new byte[] {0x24, 0x3A, 0x31, 0x32, 0x30, 0x30, 0x30, 0x45, 0x30, 0x32, 0x30, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x34, 0x30, 0x34, 0x0D, 0x0A},

			// Lock Tag (built at runtime)
			new byte[] {}};

	/**
	 * Last complete reply line isolated by processStandardResponse or processWriteIdCommand, later
	 * reused to hold formatted output.
	 */
	String m_strResponse = "";
	String m_strLatestEPC = "";
	/**
	 * Tag text as read, including the leading PC characters when the reader outputs PC+EPC;
	 * user-data reads address the tag with this value.
	 */
	String m_strLatestPC_EPC = "";
	/**
	 * Accumulates user-data chunks across CMD_READ_DATA replies; it is cleared once the final
	 * chunk is posted.
	 */
	String m_strLatestUD = "";
	String m_strLatestTID = "";
	ByteArrayBuffer m_baData = null;
	private int m_iCurrentMode = 0;
	protected int m_ReaderMode = 8;
	/**
	 * Reset to 0 on every sendCommand and then set from the two hex characters at positions 6 and
	 * 7 of the parsed reply line.
	 */
	protected int m_iResponseCode = 0;
	protected int m_iDataOffset = 0;

	/**
	 * Pending-operation flags checked by parsePacket: the next tag read triggers a user-data write
	 * or a lock instead of a plain post.
	 */
	protected boolean m_bWriteUserData = false, m_bWritTagPassword = false;
	/**
	 * Tag id used when building the user-data write and lock frames.
	 */
	protected String m_strTag = "";
	protected String m_strNewTagId = "";
	protected String m_strUserData = "";
	/**
	 * Lock payload copied verbatim after the tag id in makeLockTagCommand.
	 */
	protected String payload = "";

	protected boolean m_bBeep = true;
	protected boolean m_bWriteID = false;

	protected int m_iDataLength = 4;

	int lastReadBlock = 0;
	/**
	 * Remaining bank count that the CMD_READ_DATA reply handler checks to decide whether another
	 * chunk must be requested.
	 */
	int iOveralBankNumToRead = 0;

	ScanfobUHFScanner(String sName, String sMacAddress, ScannerCallbacks pLnr, int rt)
	{
		super(sName, sMacAddress, pLnr, rt);

		m_iScannerType = 6;
		m_iStartByte = 0x00;
		m_iActionByte = 13;
		m_iEpcOffset = 4;

		ScannerHandler.gLogger.putt("ScanfobUHF scanner object created\n");
	}

	@Override
	protected void sendCommand(int iCmdID)
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.sendCommand: %d\n", iCmdID);
		// Clearing the code here keeps an earlier reply's code out of this command's handling;
		// processWriteIdCommand, for one, leaves the value untouched when the code characters are
		// not hex.
		m_iResponseCode = 0;
		super.sendCommand(iCmdID);

		// The write-id, user-data and lock frames depend on per-call strings, so they are built at
		// send time; every other id sends its stored CMD_DATA row unchanged.
		switch (iCmdID)
		{
			case CMD_WRITE_ID:
				sendData(makeWriteIdCommand(m_strNewTagId));
				break;
			case CMD_WRITE_USER_DATA:
				sendData(makeWriteUserDataCommand(m_strTag, m_strUserData, m_iDataOffset));
				break;
			case CMD_LOCK_TAG:
				sendData(makeLockTagCommand(m_strTag, payload));
				break;
			default:
				sendData(CMD_DATA[iCmdID]);
				break;
		}
	}

	public void writeEPC(String sEPC)
	{
		// A write already queued makes this call a no-op, which prevents a second write from
		// stacking onto the queue.
		for (Integer pCmd : m_lstCommands) {
			if (pCmd == CMD_WRITE_ID) {
				ScannerHandler.gLogger.putt("writeId-return by reason of cmd present of m_lstCommands");
				return;
			}
		}

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.writeEPC (%s)\n", sEPC);

		m_iMode = 5;
		m_bWriteID = true;
		// Clears any queued commands so that only the write sequence follows.
		m_lstCommands.clear();

		m_strNewTagId = sEPC;
		// Ids are queued, not bytes: sendCommand reads CMD_DATA only when it is called, so a
		// queued frame carries whatever bytes its row holds at dequeue time.
		putCommand(CMD_WRITE_ID);
		CMD_DATA[CMD_SET_SINGLE_READ_EPC][12] = (byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ_EPC][13] = (byte)'1';
		putCommand(CMD_SET_SINGLE_READ_EPC);
		CMD_DATA[CMD_SET_SINGLE_READ_EPC][12] = (byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ_EPC][13] = (byte)'2';
		// The immediate send goes out with selector 02; the restore to 01 below leaves the row as
		// it should be when the queued CMD_SET_SINGLE_READ_EPC is sent later.
		sendCommand(CMD_SET_SINGLE_READ_EPC);
		CMD_DATA[CMD_SET_SINGLE_READ_EPC][12] = (byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ_EPC][13] = (byte)'1';
	}

	public void writeUserData(String sEPC, String sUData, int iDataOffset)
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.writeUserData: %s\n", sUData);

		m_strTag = sEPC;
		m_iDataOffset = iDataOffset;
		m_strUserData = sUData;
		m_bWriteUserData = true;
		m_iMode = 6;

		m_lstCommands.clear();

		// With a known tag the write goes out at once. With a null tag the reader is first
		// switched to PC+EPC single reads, and the next scanned tag reaches parsePacket, which
		// sees m_bWriteUserData and calls prepareWriteUserData.
		if (m_strTag != null) {
			sendCommand(CMD_WRITE_USER_DATA);
		} else {
			CMD_DATA[CMD_SET_SINGLE_READ][12] =(byte)'0';
			CMD_DATA[CMD_SET_SINGLE_READ][13] =(byte)'3';
			sendCommand(CMD_SET_SINGLE_READ);
		}
	}

	public void lockTag(String sEPC)
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.killTag payload: %s\n", sEPC);
		// The payload stays in a field until a tag is scanned; parsePacket then calls
		// prepareWriteTagPassword, which queues CMD_LOCK_TAG.
		payload = sEPC;
		m_bWritTagPassword = true;
		m_iMode = 7;

		m_lstCommands.clear();

		CMD_DATA[CMD_SET_SINGLE_READ][12] =(byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ][13] =(byte)'1';
		sendCommand(CMD_SET_SINGLE_READ);
	}

	protected byte[] makeWriteUserDataCommand(String tag, String userData, int iPtr)
	{
		// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the byte count matches
		// the string length.
		byte[] userDataBytes = userData.getBytes(Charset.forName("ISO-8859-1"));
		String data = RfidScanner.arrayToString(userDataBytes,userDataBytes.length);

		ScannerHandler.gLogger.putt("ScanfobUHF.makeWriteUserDataCommand: %s\n", data);

		// iLength counts every frame byte after the "$:" and the two length digits. For example, a
		// 24-character tag and an 8-character data string give 14+24+8 = 46, sent as "2E", in a
		// 50-byte frame.
		int iLength = 14 + tag.length() + data.length();
		// Groups of four data characters are counted, rounding up: 8 characters give (8-1)/4+1 =
		// 2, and 9 give 3.
		int iBankNum = (data.length() - 1) / 4 + 1; //2byte = 1 word
		int iPcLength = tag.length() * 2;
		ScannerHandler.gLogger.putt("ScanfobUHF makeWriteUserDataCommand: %s (%d)\n", data, data.length());
		ScannerHandler.gLogger.putt("ScanfobUHF bank num: %d\n", iBankNum);

		String strPC = String.format("%02X00", iPcLength);
		String strLeng = String.format("%02X", iLength);
		String strBankNum = String.format("%02X", iBankNum);
		String strPtr = String.format("%02X", iPtr);

		// Layout: 10 header bytes, the tag, 6 bytes of fixed field, pointer and count, the data,
		// then CR LF, which sums to 4 + iLength.
		byte[] ret = new byte[4 + iLength];

		ScannerHandler.gLogger.putt("ScanfobUHF PC: %s\n", strPC);
		ScannerHandler.gLogger.putt("ScanfobUHF frame length: %d\n", iLength);

		ret[0] = '$';
		ret[1] = ':';
		ret[2] = (byte)strLeng.charAt(0);
		ret[3] = (byte)strLeng.charAt(1);
		ret[4] = (byte)'0';
		ret[5] = (byte)'0';
		ret[6] = (byte)'1';
		ret[7] = (byte)'4';
		ret[8] = (byte)'1';
		ret[9] = (byte)'5';
		// Copies tag.length() bytes from the default-charset encoding, so the tag must be
		// single-byte text such as hex digits.
		System.arraycopy(tag.getBytes(), 0, ret, 10, tag.length());
		ret[tag.length() + 10] = (byte)'0';
		ret[tag.length() + 11] = (byte)'3';
		// Pointer and bank count are written as two hex digits each; values above 0xFF would
		// produce three digits, of which only the first two are copied.
		ret[tag.length() + 12] = (byte)strPtr.charAt(0);
		ret[tag.length() + 13] = (byte)strPtr.charAt(1);
		ret[tag.length() + 14] = (byte)strBankNum.charAt(0);
		ret[tag.length() + 15] = (byte)strBankNum.charAt(1);
		System.arraycopy(data.getBytes(), 0, ret, tag.length() + 16, data.length());
		// Every frame ends with CR LF, which is the terminator the reply parsers search for.
		ret[ret.length - 2] = 0x0D; //13
		ret[ret.length - 1] = 0x0A;

		return ret;
	}

	@Override
	public void startConfig()
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.startConfig\n");

		// The queued power and auto-off frames are sent one per reply through
		// processCommandResponse, and configuration is marked not done until then.
		bConfigured = false;
		m_iMode = 3;

		super.putCommand(CMD_SET_POWER);
		super.putCommand(CMD_SET_AUTOOFF);

		// process first command
		if (m_bConstantRead)
			sendConstantReadMode();
		else
			sendSingleReadMode();
	}

	@Override
	public void setScanningTime(int iTime)
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.setScanningTime: %d\n", iTime);

		// Two decimal digits are patched into characters 16 and 17 of the constant-read frame; 5
		// becomes "05". Only values from 0 to 99 fill the slot exactly.
		String strTime = String.format("%02d", iTime);   //convert INT to byte[]
		byte[] byteArray = strTime.getBytes();

		CMD_DATA[CMD_SET_CONSTANT_READ][16] = byteArray[0];
		CMD_DATA[CMD_SET_CONSTANT_READ][17] = byteArray[1];
	}

	@Override
	public void setIntervalTime(int iTime)
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.setIntervalTime: %d\n", iTime);

		String strTime = String.format("%02d", iTime);   //convert INT to byte[]
		byte[] byteArray = strTime.getBytes();

		// The interval uses characters 18 and 19 of the same frame, in the same two-digit decimal
		// form.
		CMD_DATA[CMD_SET_CONSTANT_READ][18] = byteArray[0];
		CMD_DATA[CMD_SET_CONSTANT_READ][19] = byteArray[1];
	}

	public void sendConstantReadMode()
	{
		m_iMode = 3;

		// Character 11 carries the beep flag, '0' when beeping is on and '1' when it is off,
		// matching setBeep.
		CMD_DATA[CMD_SET_CONSTANT_READ][11] = (byte)(m_bBeep ? '0' : '1');
		CMD_DATA[CMD_SET_CONSTANT_READ][12] = (byte)'0';
		CMD_DATA[CMD_SET_CONSTANT_READ][13] = (byte)'1';

		super.putCommand(CMD_SET_CONSTANT_READ);
		// The mode frame is only queued; it is sent after the CMD_GET_MODE reply is processed.
		sendCommand(CMD_GET_MODE);
	}

	public void sendSingleReadMode()
	{
		ScannerHandler.gLogger.putt("ScanfobUHF sendSingleReadMode\n");

		m_iMode = 3;

		CMD_DATA[CMD_SET_SINGLE_READ][11] = (byte)(m_bBeep ? '0' : '1');
		//by default read EPC
		if(m_bEpcPost && !m_bTidPost && !m_bUserDataPost){
			CMD_DATA[CMD_SET_SINGLE_READ][12] = (byte)'0';
			CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'1';
		}
		//otherwise read PC+EPC
		else {
			ScannerHandler.gLogger.putt("ScanfobUHF sendSingleReadMode enable PC+EPC\n");
			CMD_DATA[CMD_SET_SINGLE_READ][12] = (byte)'0';
			CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'3';
		}
		super.putCommand(CMD_SET_SINGLE_READ);
		sendCommand(CMD_GET_MODE);
	}

	public boolean sendStartTriggerUHF()
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.sendStartTriggerUHF\n");

		// a setup command is still waiting for its reply
		if (m_iMode != 0)
		{
			ScannerHandler.gLogger.putt("ScanfobUHF we are in the middle of setup process, interrupt\n");
			return false;
		}

		m_lstCommands.clear();
		// Sent through sendData, not sendCommand, so m_iResponseCode is not reset and the
		// superclass sendCommand is not called for this trigger.
		sendData(CMD_DATA[CMD_START_TRIGGER_UHF]);
		return true;
	}

	public boolean sendStartTriggerHF()
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.sendStartTriggerHF\n");

		// a setup command is still waiting for its reply
		if (m_iMode != 0)
		{
			ScannerHandler.gLogger.putt("ScanfobUHF we are in the middle of setup process, interrupt\n");
			return false;
		}
		m_lstCommands.clear();
		// m_ReaderMode 1 selects the ISO 15693 trigger; any other value, including the initial 8,
		// selects ISO 14443.
		int iCmdID = (m_ReaderMode == 1) ? CMD_START_TRIGGER_15693HF : CMD_START_TRIGGER_14443HF;
		sendCommand(iCmdID);

		return true;
	}

	@Override
	protected boolean processCommandResponse(ByteArrayBuffer pResponse)
	{
		boolean bRetValue = super.processCommandResponse(pResponse);

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.processCommandResponse: %d\n", m_iLastCmdSent);

		String strResponse = new String(pResponse.toByteArray());
		// A buffer with no "$:" is treated as tag data, not a command reply; it goes through
		// parsePacket and is posted if data remains in m_baTrueData.
		if(!strResponse.contains("$:")){
			ScannerHandler.gLogger.putt("ScanfobUHF received data packet instead of response for command. quit.\n");
			bRetValue = parsePacket(pResponse);
			if(bRetValue && m_baTrueData.length() > 0)
				postData(m_strTrueData);
			return bRetValue;
		}
		// Each handler consumes one reply line from m_strSavedData. A false result means the reply
		// is incomplete or unparsable, and the queue is not advanced.
		switch (m_iLastCmdSent)
		{
			case CMD_SET_CONSTANT_READ:	  // =0600
			case CMD_SET_SINGLE_READ:     // =0600
			case CMD_SET_SINGLE_READ_EPC: // =0600
				bRetValue = processSetModeCommand();
				break;
			case CMD_GET_MODE:
				bRetValue = processGetModeCommand();
				break;
			case CMD_START_TRIGGER_UHF: // =$:0800...
			case CMD_START_TRIGGER_14443HF:  // =$:0800...
			case CMD_START_TRIGGER_15693HF:  // =$:0800...
				bRetValue = processStartTriggerCommand();
				break;
			case CMD_SET_POWER:  // =0600
			case CMD_SET_AUTOOFF:  // =$:0600
				bRetValue = processStandardResponse("$:0600");
				break;
			case CMD_SET_ISO14443: // =$:0800...
			case CMD_SET_ISO15693: // =$:0800...
				bRetValue = processStandardResponse("$:08000");
				break;
			case CMD_READ_DATA:
				bRetValue = processReadUserDataCommand();
				if(bRetValue){
					// Chunks are appended in arrival order, so m_strLatestUD holds the
					// concatenation of all chunks read so far.
					m_strLatestUD += m_strTrueData;
					ScannerHandler.gLogger.putt("detected UD: %s\n", m_strLatestUD);
					// makeReadUserDataCommand sets iOveralBankNumToRead to zero whenever it builds
					// a frame, so this branch depends on the value in place at the moment the
					// reply is handled.
					if (iOveralBankNumToRead > 0){
						makeReadUserDataCommand(lastReadBlock, iOveralBankNumToRead, m_strLatestPC_EPC); //try to read next part of data
						putCommand(CMD_READ_DATA);
					}
					else {
						ScannerHandler.gLogger.putt("last part data received\n");
						// A read started by an explicit user-data request answers that request; a
						// read chained from a tag scan is posted like any other scan through
						// formatData.
						if (m_bUserDataReadCmd) {
							m_bUserDataReadCmd = false;
							//use the post format from setting
							String udFormat = m_strUserDataPostingFormat;
							//ASCII format is posted as HEX instead
							if (udFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[0])) {
								udFormat = Constants.USER_DATA_POSTING_FORMAT_LIST[2];
							}
							String strResult = RfidScanner.formatUserData(m_strLatestUD, udFormat);
							super.sendReadUserDataResponse(0, strResult);
						}
						else {
							m_strResponse = formatData();
							super.postData(m_strResponse);
						}

						m_strLatestUD = "";

						// setPCFormat and the constant-read frame are only queued; the
						// getNextCommand call at the end of this method sends them because
						// bRetValue is true.
						setPCFormat();
						// Do we need to init reader to constant mode again?
						if (m_bConstantRead) {
							ScannerHandler.gLogger.putt("constant read mode was disabled, need to enable again\n");
							putCommand(CMD_SET_CONSTANT_READ);
						}

						showProgress(false, null);
					}
				}

				// On a nonzero code the reader is still restored. bRetValue is forced true only
				// when constant read must be re-enabled, which lets the queue drain; otherwise the
				// queued single-read frame is left unsent by this reply.
				if (m_iResponseCode != 0){
					setPCFormat();
					if (m_bConstantRead) {
						ScannerHandler.gLogger.putt("constant read mode was disabled, need to enable again\n");
						putCommand(CMD_SET_CONSTANT_READ);
						bRetValue = true;
					}
					synchronized (ScanfobUHFScanner.this)
					{
						showToast(String.format("Failed to read tag User Data\nErrorCode[%d]:%s", m_iResponseCode, ParseResponseCode(m_iResponseCode)));
					}
					showProgress(false, null);
				}
				break;
			case CMD_READ_TID:
				bRetValue = processReadUserDataCommand();
				if(bRetValue){
					m_strLatestTID = m_strTrueData;
					ScannerHandler.gLogger.putt("detected TID: %s\n", m_strLatestTID);
					// When user data is also posted, the TID reply chains a user-data read:
					// m_iUserDataSize 8 gives (8-1)/2+1 = 4, and makeReadUserDataCommand turns
					// that into a count of 2.
					if (m_bUserDataPost) {
						m_iDataOffset = 0;
						m_iDataLength = m_iUserDataSize;
						int iBankNum = (m_iDataLength - 1) / 2 + 1;

						ScannerHandler.gLogger.putt("try to get user data\n");
						makeReadUserDataCommand(m_iDataOffset, iBankNum, m_strLatestPC_EPC);
						putCommand(CMD_READ_DATA);
					}
					else{
						// Without user data, the scan is complete: EPC and TID are posted, and
						// m_strLatestTID is cleared for the next tag.
						m_strResponse = formatData();
						m_strLatestTID = "";
						super.postData(m_strResponse);
						setPCFormat();
						// Do we need to init reader to constant mode again?
						if (m_bConstantRead) {
							ScannerHandler.gLogger.putt("constant read mode was disabled, need to enable again\n");
							putCommand(CMD_SET_CONSTANT_READ);
						}

						showProgress(false, null);
					}
				}
				if (m_iResponseCode != 0){

					setPCFormat();
					if (m_bConstantRead) {
						ScannerHandler.gLogger.putt("constant read mode was disabled, need to enable again\n");
						putCommand(CMD_SET_CONSTANT_READ);
						bRetValue = true;
					}

					synchronized (ScanfobUHFScanner.this)
					{
						showToast(String.format("Failed to read TID\nErrorCode[%d]:%s", m_iResponseCode, ParseResponseCode(m_iResponseCode)));
					}
					showProgress(false, null);
				}
				break;
			case CMD_WRITE_ID: // =$:0600
				bRetValue =  processWriteIdCommand();
				String strMsg = "";

				// The error suffix is built first, so each failure message carries the code and
				// its text whenever the code is nonzero.
				if (0 != m_iResponseCode) strMsg = String.format("\nErrorCode[%d]:%s", m_iResponseCode, ParseResponseCode(m_iResponseCode));

				if(bRetValue) {

					if ((0 == m_iResponseCode )) {
						strMsg = "TAG written OK";
						// Success needs both a parsed reply and code 0; the write result is
						// reported as 1 or 0 either way, and the tag id is cleared only on
						// success.
						super.sendWriteEPCResponse(1);
						SendMessage(Constants.MESSAGE_CLEAR_TAG_ID, -1, null);
					}
					else {
						strMsg = String.format("Could not write TAG%s", strMsg);
						super.sendWriteEPCResponse(0);
					}
				}
				else {
					strMsg = String.format("Could not write TAG%s", strMsg);
					super.sendWriteEPCResponse(0);
				}

				synchronized (ScanfobUHFScanner.this)
				{
					showToast(strMsg);
				}
				break;
			case CMD_WRITE_USER_DATA: // =$:0600
				strMsg = "";
				bRetValue = processStandardResponse("$:06");
				// Sets the single-read selector back to 01 (EPC) after the write sequence, which
				// had used 02 or 03.
				CMD_DATA[CMD_SET_SINGLE_READ][12] = (byte)'0';
				CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'1';

				// send response
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP, (bRetValue && (0 == m_iResponseCode)) ? 1 : 0, null);

				if (0 != m_iResponseCode) strMsg = String.format("\nErrorCode[%d]:%s", m_iResponseCode, ParseResponseCode(m_iResponseCode));
				if (bRetValue) {
					if (0 == m_iResponseCode)
						strMsg = "User Data written OK";
					else
						strMsg = "Could not write User Data" + strMsg;
				}
				else
					strMsg = "Could not write User Data" + strMsg;

				synchronized (ScanfobUHFScanner.this)
				{
					showToast(strMsg);
				}
				break;
			case CMD_LOCK_TAG: // =$:0600
				strMsg = "";
				bRetValue = processStandardResponse("$:06");
				// Sets the selector back to 01 after the lock sequence, as the user-data write
				// does.
				CMD_DATA[CMD_SET_SINGLE_READ][12] = (byte)'0';
				CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'1';

				// send response
				SendMessage(Constants.MSG_LOCK_TAG_RESP, (bRetValue && (0 == m_iResponseCode)) ? 1 : 0, null);

				if (0 != m_iResponseCode) strMsg = String.format("\nErrorCode[%d]:%s", m_iResponseCode, ParseResponseCode(m_iResponseCode));
				if (bRetValue) {
					if (0 == m_iResponseCode)  
						strMsg = "LOCK TAG OK";
					else
						strMsg = "Could not Lock TAG" + strMsg;
				}
				else
					strMsg = "Could not Lock TAG" + strMsg;

				synchronized (ScanfobUHFScanner.this)
				{
					showToast(strMsg);
				}

				break;
			default:
				break;
		}

		// After a parsed reply the next queued id is sent; when the queue is empty, finishMode
		// ends the current mode.
		if (bRetValue)
		{
			int command = getNextCommand(); // send the next queued command, if any
			if(command > -1) sendCommand(command);
			else finishMode();
		}
		else
		{
			ScannerHandler.gLogger.putt("ScanfobUHF command not detected\n");
		}
		return bRetValue;
	}

	public void readUserData(int iOfset, int iLength, String strEPC)
	{
		m_strTag = strEPC;
		m_iDataOffset = iOfset;
		// Bytes are turned into a rounded-up count of 2-byte units: a length of 10 gives
		// (10-1)/2+1 = 5.
		iOveralBankNumToRead = (iLength-1) / 2 + 1; //2byte = 1 bank
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.readUserData. Offset:%d Length:%d[%d]  Tag:%s \n", iOfset, iOveralBankNumToRead, iLength, strEPC);


		makeReadUserDataCommand(m_iDataOffset, iOveralBankNumToRead, m_strTag);

		// Clears leftover scan data so that the read reply is parsed from an empty buffer.
		m_baTrueData.clear();
		m_strSavedData.clear();
		m_strTrueData = "";

		m_iMode = 8;
		//set single read mode. please make sure to set it back to constant read at the end.
		CMD_DATA[CMD_SET_SINGLE_READ][12] =(byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ][13] =(byte)'2';

		// Sent immediately; the reply is handled by the CMD_READ_DATA case of
		// processCommandResponse.
		sendCommand(CMD_READ_DATA);
	}

	protected byte[] makeReadUserDataCommand(int iPtr, int iLength, String LatestEPC)
	{
		// The frame is 18 bytes plus the tag text, so the length field is 14 + tag length; a
		// 28-character PC+EPC gives 42, sent as "2A".
		int iPcLength = LatestEPC.length() + 14;
		// The count is divided by four, rounded up, then doubled: 5 gives (5-1)/4+1 = 2, then 4;
		// an input of 1 or 2 gives 2. The result is capped at 0xFF so it fits two hex digits.
		int iBankNum = (iLength - 1) / 4 + 1; //2byte = 1 word

		iBankNum *= 2; // the bank count may not exceed 0xFF
		if (iBankNum > 0xFF) iBankNum = 0xFF;

		ScannerHandler.gLogger.putt("ScanfobUHF makeReadUserDataCommand for tag %s at pos %d with length %d\n", LatestEPC, iPtr, iLength);

		String strLeng = String.format("%02X", iPcLength);
		String strBankNum = String.format("%02X", iBankNum);
		ScannerHandler.gLogger.putt("ScanfobUHF makeReadUserDataCommand strBankNum= %s\n", strBankNum);
		iOveralBankNumToRead=0;
		String strPtr = String.format("%02X", iPtr);

		byte[] ret = new byte[4 + iPcLength];

		ret[0] = '$';
		ret[1] = ':';
		ret[2] = (byte)strLeng.charAt(0);
		ret[3] = (byte)strLeng.charAt(1);
		ret[4] = (byte)'0';
		ret[5] = (byte)'0';
		ret[6] = (byte)'1';
		ret[7] = (byte)'3';
		ret[8] = (byte)'1';
		ret[9] = (byte)'5';
		System.arraycopy(LatestEPC.getBytes(), 0, ret, 10, LatestEPC.length());
		ret[LatestEPC.length() + 10] = (byte)'0';
		ret[LatestEPC.length() + 11] = (byte)'3';
		ret[LatestEPC.length() + 12] = (byte)strPtr.charAt(0);
		ret[LatestEPC.length() + 13] = (byte)strPtr.charAt(1);
		ret[LatestEPC.length() + 14] = (byte)strBankNum.charAt(0);
		ret[LatestEPC.length() + 15] = (byte)strBankNum.charAt(1);
		ret[ret.length - 2] = 0x0D;
		ret[ret.length - 1] = 0x0A;

		// Stores the built frame as row CMD_READ_DATA, so a later sendCommand or queued
		// CMD_READ_DATA sends exactly this frame.
		CMD_DATA[CMD_READ_DATA] = ret;

		return ret;
	}

	/**
	 * Maps a reply code to display text; any code not listed yields "Unknown error".
	 */
	private String ParseResponseCode(int responseCode){
		String msg = "";
		switch (responseCode){
			case 0x00:
				msg = "Successful operation";
				break;
			case 0x01:
				msg = "Location or memory bank not present";
				break;
			case 0x02:
				msg = "Locked memory bank";
				break;
			case 0x03:
				msg = "Inventory error";
				break;
			case 0x0C:
				msg = "Invalid parameter";
				break;
			case 0x0D:
				msg = "Timeout";
				break;
			case 0x0E:
				msg = "Command not implemented";
				break;
			case 0x0F:
				msg = "Command not valid or incorrect formatting";
				break;
			case 0x10:
				msg = "INVENTORY started by input1, successful operation";
				break;
			case 0x13:
				msg = "INVENTORY started by input1, error retuned";
				break;
			case 0x1D:
				msg = "INVENTORY started by input1, timeout returned";
				break;
			case 0x20:
				msg = "INVENTORY started by input2, successful operation";
				break;
			case 0x23:
				msg = "INVENTORY started by input2, error returned";
				break;
			case 0x2D:
				msg = "INVENTORY started by input2, timeout returned";
				break;
			default:
				msg = "Unknown error";
		}
		return msg;
	}


	private boolean processWriteIdCommand()
	{
		ScannerHandler.gLogger.putt("ScanfobUHF processWriteIdCommand\n");
		String sResponse = new String(m_strSavedData.toByteArray());

		// The CR LF is searched from the start of the whole buffer, not from the "$:06" token, so
		// a complete line must not be preceded by another CR LF.
		int iAtPos = sResponse.indexOf("$:06");
		int iEndPos = sResponse.indexOf("\r\n");

		ScannerHandler.gLogger.putt("'%s' L=%d iAtPos=%d, iEndPos=%d\n",
				sResponse, sResponse.length(), iAtPos, iEndPos);

		if ((iAtPos >= 0) && (iEndPos > 0) && (iEndPos >= iAtPos) && (iEndPos <= sResponse.length())) {
			ScannerHandler.gLogger.putt("ScanfobUHF response is OK\n");

			m_strResponse = sResponse.substring(iAtPos, iEndPos);
			// retrieve response code $:06xx0D0A
			String strCode = m_strResponse.substring(6, 8);

			ScannerHandler.gLogger.putt("ScanfobUHF response code: %s\n", strCode);

			try {
				m_iResponseCode = Integer.parseInt(strCode, 16);
			} catch (NumberFormatException eEx) {
				ScannerHandler.gLogger.putt("unable to convert HEX value %s: %s\n", strCode, eEx.toString());
			}

			// Bytes after the CR LF stay in m_strSavedData for the next reply handler, and the
			// consumed line is dropped.
			String sTail = (sResponse.length() > iEndPos + 1) ? sResponse.substring(iEndPos + 2) : "";
			m_strSavedData.clear();
			m_strSavedData.append(sTail.getBytes(), 0, sTail.getBytes().length);

			return true;
		}

		return false;
	}

	private boolean processGetModeCommand()
	{
		boolean bRetValue = processStandardResponse("$:");

		// The mode is the single character at index 9 and is taken only when the line is longer
		// than 10 characters; a non-numeric character leaves m_iCurrentMode unchanged.
		if (bRetValue && (m_strResponse.length() > 10))
		{
			String strMode = m_strResponse.substring(9, 10);

			try
			{
				m_iCurrentMode = Integer.decode(strMode);
			} catch (NumberFormatException eEx)
			{
				ScannerHandler.gLogger.putt("ScanfobUHF bad GetMode: %s\n", strMode);
			}
		}
		else
		{
			ScannerHandler.gLogger.putt("ScanfobUHF bad GetMode response\n");
		}
		return bRetValue;
	}

	private boolean processSetModeCommand()
	{
		return processStandardResponse("$:");
	}

	private boolean processStartTriggerCommand()
	{
		return processStandardResponse("$:0800");
	}

	private boolean processReadUserDataCommand()
	{
		ScannerHandler.gLogger.putt("ScanfobUHF processReadUserDataCommand\n");
		boolean bRetValue = processStandardResponse("$:");
		// A line containing "$:0800" is treated as a discovery packet and is never read as user
		// data.
		if(m_strResponse.contains("$:0800")){
			ScannerHandler.gLogger.putt("ScanfobUHF discovery packet detected. interrupt\n");
			return false;
		}
		if(bRetValue) {
			String strResponse = m_strResponse;
			ScannerHandler.gLogger.putt("ScanfobUHF user's data : %s\n", strResponse);
			int startPos = strResponse.indexOf("$:");
			int sizeEndPos = startPos + 4;
			int dataCodeEndPos = startPos + 6;

			// The size field is two 2-character pairs read in swapped order: "$:1200" gives "00" +
			// "12" = "0012", which is 18. The value is only logged.
			String sizeStr = strResponse.substring(sizeEndPos, dataCodeEndPos);
			sizeStr += strResponse.substring(startPos + 2, sizeEndPos);

			int iDataLength = Integer.parseInt(sizeStr, 16);
			ScannerHandler.gLogger.putt("ScanfobUHF user's data length: %d\n", iDataLength);

			int iCodePos = startPos + 8;
			// Characters 6 and 7 give the read status. On 00 the data is everything after position
			// 8 of the line; any other value fails the read.
			int iCode = Integer.parseInt(strResponse.substring(dataCodeEndPos, iCodePos), 16);
			ScannerHandler.gLogger.putt("ScanfobUHF data read code: %02X\n", iCode);
			if (iCode == 0x00) {
				ScannerHandler.gLogger.putt("ScanfobUHF data read success\n");
				m_strTrueData = strResponse.substring(iCodePos);
			}
			else {
				ScannerHandler.gLogger.putt("ScanfobUHF data read fail (%02X)\n", iCode);
				bRetValue = false;
			}
		}

		return bRetValue;
	}

	protected boolean processStandardResponse(String strToken)
	{
		ScannerHandler.gLogger.putt("ScanfobUHF processStandardResponse with prefix %s\n", strToken);

		boolean bRetValue = false;
		// ISO-8859-1 turns each buffered byte into one char, so string positions match byte
		// positions.
		String strData = new String(m_strSavedData.toByteArray(), Charset.forName("ISO-8859-1"));
		ScannerHandler.gLogger.putt("ScanfobUHF packet %s\n", strData);
		int iAtPos = strData.indexOf(strToken);
		// Garbage before the token is discarded, making the token position 0. If the token is
		// missing, iAtPos stays -1 and the method returns false.
		if(iAtPos > 0){
			strData = strData.substring(iAtPos);
			iAtPos = 0;
		}
		int iEndPos = strData.indexOf("\r\n");
		// If the line is not yet complete, the method returns without touching m_strSavedData, so
		// more bytes can be appended and parsing retried.
		if ((iAtPos < 0) ||
				(iEndPos <= iAtPos))
			return bRetValue;

		ScannerHandler.gLogger.putt("ScanfobUHF processStandardResponse - OK\n");

		m_strResponse = strData.substring(iAtPos, iEndPos);
		// retrieve response code $:06xx0D0A
		String strCode = m_strResponse.substring(6, 8);

		ScannerHandler.gLogger.putt("ScanfobUHF response code: %s\n", strCode);
		m_iResponseCode = Integer.parseInt(strCode, 16);

		// Only the bytes after the CR LF remain buffered, so several replies arriving together are
		// consumed one per call.
		String sTail = (strData.length() > iEndPos + 1) ? strData.substring(iEndPos + 2) : "";
		m_strSavedData.clear();
		m_strSavedData.append(sTail.getBytes(), 0, sTail.getBytes().length);

		bRetValue = true;

		return bRetValue;
	}

	public void setPacket(byte[] pPacket)
	{
		// Appends raw reply bytes, which the process* methods parse later.
		m_strSavedData.append(pPacket, 0, pPacket.length);
	}

	/**
	 * Joins the enabled fields in the order EPC, TID, user data, putting m_strDelimiter only
	 * between non-empty parts; with EPC off and TID and user data on, the result is TID,
	 * delimiter, user data. Each part is also pushed as a named variable.
	 */
	protected String formatData() {
		String strData = "";

		if(m_bEpcPost){
			strData = RfidScanner.formatEPC_TID_CSNData(m_strLatestEPC, m_strEpcPostingFormat, scan_params.byteOrderPost);

			MgapPushVariable("EPC", strData);
		}

		if(m_bTidPost){
			String strFormattedTid = RfidScanner.formatEPC_TID_CSNData(m_strLatestTID, m_strTidPostingFormat, scan_params.byteOrderPost);
			MgapPushVariable("TID", strFormattedTid);

			if(strData.length() > 0){
				strData += m_strDelimiter;
			}
			strData += strFormattedTid;
		}

		if(m_bUserDataPost){
			String strUd = RfidScanner.formatUserData(m_strLatestUD, m_strUserDataPostingFormat);
			MgapPushVariable("UserData", strUd);

			if(strData.length() > 0){
				strData += m_strDelimiter;
			}
			strData += strUd;
		}

		return strData;
	}

	@Override
	protected  boolean parsePacket(ByteArrayBuffer pBaData)
	{
		// Buffers shorter than three bytes are left for more data.
		if (pBaData.length() < 3)	// 3== minimum len
			return false;

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.parsePacket\n");

		byte[] pBuffer = pBaData.toByteArray();
		// strip a leading 0x7F byte
		if((short)pBuffer[0] == 0x7F){
			ScannerHandler.gLogger.putt("ScanfobUHF 0x7F found!\n");
			pBaData.clear();
			pBaData.append(pBuffer, 1, pBuffer.length-1);
		}

		// ignore incoming data while waiting for a command reply
		if (m_iLastCmdSent != 0)
		{
			ScannerHandler.gLogger.putt("We are in command process mode. interrupt new data\n");
			m_strTrueData = "";
			m_strSavedData.clear();
			return false;
		}

		// A copy is taken before super.parsePacket runs; its length is one of the conditions for
		// handling the result below.
		ByteArrayBuffer tmpBBA = new ByteArrayBuffer(pBaData.length());
		tmpBBA.append(pBaData.toByteArray(), 0, pBaData.length());

		boolean bParsed = super.parsePacket(pBaData);

		if(bParsed && (tmpBBA.length()>1 || m_strTrueData.length() > 0))
		{

			//condition to check for tag count packet
			if (m_strTrueData.contains("$:080000") && m_strTrueData.endsWith("\r\n")) {
				m_strTrueData = getEPCData(m_strTrueData);
			} else {
				ScannerHandler.gLogger.putt("no tag cnt info in packet\n");
			}

			m_strTrueData = m_strTrueData.replace("\r\n", "");
			m_strLatestPC_EPC = m_strTrueData;
			// When TID or user data is posted, the reader was switched to PC+EPC output, so the
			// first four characters are the PC and are skipped: "3000ABCD" gives EPC "ABCD".
			if(m_strLatestPC_EPC.length() > 4 && (m_bTidPost || m_bUserDataPost)) /* skip the PC */
				m_strLatestEPC = m_strLatestPC_EPC.substring(4);
			else
				m_strLatestEPC = m_strLatestPC_EPC;

			ScannerHandler.gLogger.putt("tid: %B, UD: %B, EPC: %B\n", m_bTidPost, m_bUserDataPost, m_bEpcPost );

			stopResponseTimer();

			// Priority order: pending user-data write, pending lock, TID read, then user-data
			// read. Each of these chains commands instead of posting, and returns false so nothing
			// is sent to the user yet.
			if(m_bWriteUserData){
				prepareWriteUserData();
				bParsed = false;
			} else if(m_bWritTagPassword){
				prepareWriteTagPassword();
				bParsed = false;
			}else if(m_bTidPost){		//if TID scan is enabled, perform the operation
				m_iMode = 8;
				// Mode 2 selects makeReadFullTIDCommand.
				prepareReadTID(2);
				showProgress(true, "Reading tag...");
				bParsed = false;				//if tag read operation is in progress, no data is dispatched back to user
			}else if(m_bUserDataPost){	//if user read operation is requested - perform the operation
				m_iMode = 8;
				prepareReadUD();
				showProgress(true, "Reading tag...");
				bParsed = false;			//if tag read operation is in progress, no data is dispatched back to user
			}else if(m_strTrueData.contains("$:") && (m_strTrueData.endsWith("\r\n"))){
				m_baTrueData.clear();
				m_strSavedData.clear();
				m_strTrueData = "";
			}else if(m_strTrueData.startsWith("$:06")){
				m_baTrueData.clear();
				m_strSavedData.clear();
				m_strTrueData = "";
			}else{

				if (m_strTrueData.startsWith("$:")) {
					// A frame that still carries its "$:" header loses its first 14 characters,
					// and the rest is taken as the EPC.
					m_strTrueData = m_strTrueData.substring(14);
					m_strLatestEPC = m_strTrueData;
				}

				//normal case of reading data with single scan mode like in rotate trigger.
				m_strTrueData = formatData();

				m_baTrueData.clear();
				postData(m_strTrueData);	//at end we post the complete tag data to user and clear the buffer

			}
			ScannerHandler.gLogger.putt("parsed packet: %s\n", m_strTrueData);
			ScannerHandler.gLogger.putt("rest packet: %s\n", new String(m_baTrueData.toByteArray()));

		}

		return bParsed;
	}

	protected  String getEPCData(String strData)
	{
		String strEPC = "";
		String[] arParts = strData.split("\r\n");
		// An empty string is returned unless the packet has at least two CR LF separated lines and
		// the last one starts with "$:080000".
		if(arParts == null || arParts.length <= 1 || !arParts[arParts.length - 1].startsWith("$:080000"))
			return strEPC;
		//$:080000001A
		strEPC = arParts[0].substring(10);
		strEPC = strEPC.replace("\r\n", "");
		ScannerHandler.gLogger.putt("detected EPC: %s\n", strEPC);
		return strEPC;
	}

	protected void makeReadFullTIDCommand(String sTID) {
		String strHeader = String.format("%02X", 0x06);
		// Strips the "$:" marker and CRs from the scanned tag text before it is embedded in the
		// frame.
		String sTagData = sTID.replace("$:", "").replace("\r", "");// Remove unnecessary characters from tag-data

		// The frame is 18 bytes plus the tag text, so the length field is 14 + tag length.
		int iCmdLen =  14 + sTagData.length();

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.makeReadFullTIDCommand: %s\n", sTagData);

		// Prepare command
		String strCmd = "$:" + String.format("%02X", iCmdLen)	// Command length
				+ "001308"							// Header
				+ sTagData
				+ "0200"							// Address + length
				+ strHeader							// Memory bank
				+ "\r\n";							// Terminator

		// The three TID builders differ only in their trailing fields: here "0200" then "06", in
		// makeReadTIDCommand "0200" then "02", and in makeReadUTIDUCommand "0202" then "04".
		CMD_DATA[CMD_READ_TID] = strCmd.getBytes();

	}

	protected void makeReadTIDCommand(String sTID) {
		String strHeader = String.format("%02X", 0x02);
		String sTagData = sTID.replace("$:", "").replace("\r", "");// Remove unnecessary characters from tag-data

		int iCmdLen =  14 + sTagData.length();

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.makeReadTIDCommand: %s\n", sTagData);

		// Prepare command
		String strCmd = "$:" + String.format("%02X", iCmdLen)	// Command length
				+ "001308"							// Header
				+ sTagData
				+ "0200"							// Address + length
				+ strHeader							// Memory bank
				+ "\r\n";							// Terminator

		CMD_DATA[CMD_READ_TID] = strCmd.getBytes();

	}

	protected void makeReadUTIDUCommand(String sTID) {
		String strHeader = String.format("%02X", 0x04);
		String sTagData = sTID.replace("$:", "").replace("\r", "");// Remove unnecessary characters from tag-data


		int iCmdLen =  14 + sTagData.length();

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.makeReadUTIDUCommand: %s\n", sTagData);

		// Prepare command
		String strCmd = "$:" + String.format("%02X", iCmdLen)	// Command length
				+ "001308"							// Header
				+ sTagData
				+ "0202"							// Address + length
				+ strHeader							// Memory bank
				+ "\r\n";							// Terminator

		CMD_DATA[CMD_READ_TID] = strCmd.getBytes();
	}

	@Override
	public void setPower(int m_iPower)
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.setPower: %d\n", m_iPower);

		// The power is written as 19 - power in two hex digits: power 9 gives 10, sent as "0A",
		// and power 0 gives "13".
		int iValue = 19 - m_iPower;

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.setPower converted power (19-power): %d\n", iValue);

		String result = String.format("%02X", iValue);
		CMD_DATA[CMD_SET_POWER][8] = (byte)result.charAt(0);
		CMD_DATA[CMD_SET_POWER][9] = (byte)result.charAt(1);
	}

	protected static byte[] makeWriteIdCommand(String strNewId)
	{
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.makeWriteIdCommand (%s)\n", strNewId);

		// A null id yields a null frame.
		if (strNewId == null)
			return null;

		byte[] tail = { '0', '0', '0', '0', 0x0D, 0x0A };
		byte[] head = { '0', '0', '1', '2', '0', 'A' };

		// Odd-length ids get a leading "0" so they form whole bytes.
		if (strNewId.length() % 2 == 1)
			strNewId = "0" + strNewId;

		int iFrameLen = 12 + strNewId.length();

		// align data word complete:
		ScannerHandler.gLogger.putt("tag length: %d\n", strNewId.length());
		// An odd byte count is padded with "00" to whole 2-byte words. "ABCDEF" is 3 bytes, so it
		// becomes "00ABCDEF" with frame length 12+6+2 = 20, sent as "14"; the 24-byte frame is 4
		// longer than its length field.
		if ((strNewId.length() / 2) % 2 == 1)
		{
			iFrameLen += 2;
			strNewId = "00" + strNewId;
		}
		ScannerHandler.gLogger.putt("frame (%d)\n", iFrameLen);

		String strLeng = String.format("%02X", iFrameLen);

		ByteArrayBuffer tmpBBA = new ByteArrayBuffer(0);
		tmpBBA.append('$');
		tmpBBA.append(':');
		tmpBBA.append(strLeng.getBytes(), 0, strLeng.length());
		tmpBBA.append(head, 0, head.length);
		tmpBBA.append(strNewId.getBytes(), 0, strNewId.length());
		tmpBBA.append(tail, 0, tail.length);

		return tmpBBA.toByteArray();
	}

	public void setConstantRead(boolean bConstant, boolean bBeep, boolean bWrite)
	{
		m_bBeep = bBeep;
		m_bConstantRead = bConstant;

		setBeep(m_bBeep);

		ScannerHandler.gLogger.putt("ScanfobUHFScanner.setConstantRead: %s, beep=%d\n", bConstant ? "true" : "false", m_bBeep ? 1 : 0);

		// When bWrite is false, only the flags and the beep bytes change; when it is true, the
		// queue is dropped and the mode frame is sent at once.
		if (bWrite)		// true == real operation
		{
			m_iMode = 3;
			m_lstCommands.clear();

			if(bConstant){
				sendCommand(CMD_SET_CONSTANT_READ);
			} else{
				sendCommand(CMD_SET_SINGLE_READ);
			}
		}
	}

	public void setBeep(boolean bBeep)
	{
		m_bBeep = bBeep;
		// Both mode frames carry the beep flag at character 11, so they are kept in step.
		CMD_DATA[CMD_SET_CONSTANT_READ][11] = (byte)(m_bBeep ? '0' : '1');
		CMD_DATA[CMD_SET_SINGLE_READ][11] = (byte)(m_bBeep ? '0' : '1');
		ScannerHandler.gLogger.putt("ScanfobUHFScanner.setBeep: %d\n", bBeep ? 1 : 0);
	}

	protected byte[] makeLockTagCommand(String sTag, String sPayload) {

		// The frame is 12 bytes plus tag and payload; a 24-character tag and 16-character payload
		// give 48, sent as "30", in a 52-byte frame.
		int iFrameLen = 8 + sTag.length() + sPayload.length();;

		ScannerHandler.gLogger.putt("ScanfobUHF makeKillTagCommand frame length: (%d) payload : %s\n", iFrameLen, sPayload);
		String strLeng = String.format("%02X", iFrameLen);

		byte[] ret = new byte[4 + iFrameLen];

		ScannerHandler.gLogger.putt("ScanfobUHF frame length: %d\n", iFrameLen);

		ret[0] = '$';
		ret[1] = ':';
		ret[2] = (byte)strLeng.charAt(0);
		ret[3] = (byte)strLeng.charAt(1);
		ret[4] = (byte)'0';
		ret[5] = (byte)'0';
		ret[6] = (byte)'1';
		ret[7] = (byte)'5';
		ret[8] = (byte)'0';
		ret[9] = (byte)'8';
		System.arraycopy(sTag.getBytes(), 0, ret, 10, sTag.length());
		System.arraycopy(sPayload.getBytes(), 0, ret, sTag.length() + 10, sPayload.length());
		ret[ret.length - 2] = 0x0D; //13
		ret[ret.length - 1] = 0x0A;

		return ret;
	}

	@Override
	public void writeNDEFMessage(String strNewEPC, byte[] bBuffer, int iDataLength)
	{
		// Reports failure at once so that callers waiting for a write result are not left pending.
		ScannerHandler.gLogger.putt("UHFScanner writeNDEFMessage: NOW NOT SUPPORTED\n");
		// not supported
		SendMessage(Constants.MSG_WRITE_USERDATA_RESP, 0, null);
	}

	void setAutoOffTime(int iSeconds)
	{
		// The full auto-off row is rebuilt with the seconds in four hex digits: 300 gives "012C".
		String strCmd ="$:0A000D";
		String hex = String.format("%04X", iSeconds);
		strCmd += hex;

		strCmd += "\r\n";	// Terminator;

		ScannerHandler.gLogger.putt("UHFScanner setAutoOffCommand[%d sec]: %s\n", iSeconds, strCmd);

		CMD_DATA[CMD_SET_AUTOOFF] = strCmd.getBytes();
	}

	void prepareWriteUserData() {

		ScannerHandler.gLogger.putt("have tag, try to write user data\n");

		m_iMode = 6;

		// Selector 02 is used for the single-read frame sent now, and the scanned text becomes the
		// write target.
		CMD_DATA[CMD_SET_SINGLE_READ][12] = (byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'2';

		m_strTag = m_strTrueData;
		// The write runs after the reply to the single-read frame sent below; a second single-read
		// frame is queued after the write.
		putCommand(CMD_WRITE_USER_DATA);
		putCommand(CMD_SET_SINGLE_READ);
		sendCommand(CMD_SET_SINGLE_READ);

		m_strTrueData = "";
		m_bWriteUserData = false;
	}

	void prepareWriteTagPassword() {

		ScannerHandler.gLogger.putt("have tag, try to write kill pass\n");
		// When a "$:" header is present, the first 10 characters are dropped to leave the tag id.
		if(m_strTrueData.contains("$:")){
			m_strTag = m_strTrueData.substring(10);
		}
		else
			m_strTag = m_strTrueData;

		m_iMode = 7;

		putCommand(CMD_LOCK_TAG);
		putCommand(CMD_SET_SINGLE_READ);
		sendCommand(CMD_SET_SINGLE_READ);

		m_strTrueData = "";
		m_strSavedData.clear();
		m_bWritTagPassword = false;
	}

	/**
	 * iReadMode 0, 1 and 2 pick the TID, UTIDU and full TID frames; any other value leaves row
	 * CMD_READ_TID unchanged.
	 */
	void prepareReadTID(int iReadMode) {

		ScannerHandler.gLogger.putt("Try to read TID/UTIDU data for EPC: %s\n", m_strTrueData);

		switch (iReadMode)
		{
			case 0:
				// make Read Tag-ID Command
				makeReadTIDCommand(m_strTrueData);
				break;
			case 1:
				// make Read UTIDU Command
				makeReadUTIDUCommand(m_strTrueData);
				break;
			case 2:
				makeReadFullTIDCommand(m_strTrueData);
				break;
		}

		// The tag text has already been copied into the frame, so buffers are cleared for the
		// upcoming replies.
		m_baTrueData.clear();
		m_strSavedData.clear();
		m_strTrueData = "";

		CMD_DATA[CMD_SET_SINGLE_READ][12] = (byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'2';

		m_iMode = 2;

		// The reader is switched to selector 02 first; the TID read is sent from the queue after
		// that reply arrives.
		putCommand(CMD_READ_TID);
		sendCommand(CMD_SET_SINGLE_READ);
	}

	void setPCFormat() {

		ScannerHandler.gLogger.putt("ScanfobUHF setPCFormat\n");
		// Only character 13 changes, to '3', selecting PC+EPC output; the frame is queued, not
		// sent.
		CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'3'; //switch single read back to PC+EPC output

		putCommand(CMD_SET_SINGLE_READ);
	}

	void prepareReadUD(){

		ScannerHandler.gLogger.putt("ScanfobUHF Try to read user's data for EPC: %s\n", m_strTrueData);

		m_iMode = 2;

		CMD_DATA[CMD_SET_SINGLE_READ][12] = (byte)'0';
		CMD_DATA[CMD_SET_SINGLE_READ][13] = (byte)'2';

		m_iDataOffset = 0;
		// The read length follows the user-data size setting; 8 gives (8-1)/2+1 = 4, which is
		// doubled to 2 units after division by four in makeReadUserDataCommand.
		m_iDataLength = m_iUserDataSize;
		int iNum = (m_iDataLength - 1) / 2 + 1; //2byte = 1 word
		ScannerHandler.gLogger.putt("ScanfobUHF Try to read user's data offset = %s, m_iDataLength =%d, LatestEPC =%s\n", m_iDataOffset,m_iDataLength, m_strLatestPC_EPC);

		// Addresses the tag by the text as read, including its PC characters.
		makeReadUserDataCommand(m_iDataOffset, iNum, m_strLatestPC_EPC);


		m_baTrueData.clear();
		m_strSavedData.clear();
		m_strTrueData = "";

		// The user-data read is queued behind the selector-02 single-read frame that is sent
		// immediately.
		putCommand(CMD_READ_DATA);
		sendCommand(CMD_SET_SINGLE_READ);

	}

}
