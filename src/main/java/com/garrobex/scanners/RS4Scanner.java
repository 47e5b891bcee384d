/*
 * Drives a contactless tag reader over a serial link by delegating protocol work to a
 * Sio_CK51x7Chip, which gets this object as its BasicChipInterface so the callbacks below
 * (jobDone, messageCardDiscovered, newCSN, newPACS and others) carry its results back. Outgoing
 * commands leave through sendData, and incoming bytes are handed to the chip's wrapCommand from
 * parsePacket and processCommandResponse. When a card is discovered, the object picks exactly one
 * action from pending writes, a lock request and the posting settings, and jobDone then turns the
 * job's result code into user messages, posted data or app messages. Setup started by startConfig
 * is watched by a 5 second config timer that disconnects if job 101 never completes.
 */
package com.garrobex.scanners;

import static com.garrobex.scanners.ScannerHandler.gLogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garrobex.sionfclib.BasicChipInterface;
import com.garrobex.sionfclib.BasicTag;
import com.garrobex.sionfclib.Sio_CK51x7Chip;
import com.garrobex.sioutils.RS4ContactlessConfig;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

/**
 * support for Credentia/RS4 LE Tag readers
 */

public class RS4Scanner extends RfidScanner implements BasicChipInterface {
	// debug settings
	private static final boolean D = true;
	/**
	 * Byte searched for in PACS responses; the byte after it is read as a length and the byte
	 * after that as a bit shift by the parsers below.
	 */
	public static final byte UNIVERSAL_BIT_STRING_TAG = (byte) 0x03;
	// flag for reading PACS via keyboard wedge
	private static boolean READ_PACS_WITH_KEYBWEDGE = true;
	// define number of days to demo keyboardWedge option
	private static final int DEMO_DAYS = 3;
	private static final String MARKER_CSN = "iClass CSN:";
	/**
	 * Lookup table for bytesToHex, indexed by a 4-bit value from 0 to 15.
	 */
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	boolean m_bDoChipReset = false;
	/**
	 * Latest card serial number from newCSN and latest decoded PACS string from parsePACSData;
	 * jobDone posts whichever one the finished job produced.
	 */
	private String m_strLatestCSN, m_strLatestPACS;
	/**
	 * Shared by both kinds of pending write, so the address given last applies to whichever write
	 * runs.
	 */
	private int m_iWriteAddr;
	/**
	 * Pending NDEF bytes to write on the next discovered card; null means nothing is pending.
	 */
	private byte[] m_byteNDEFMessageToWriteOnTag;
	/**
	 * Pending text to write on the next discovered card; an empty string means nothing is pending,
	 * and it is never null because .length() is called on it directly.
	 */
	private String m_strUserDataToWriteOnTag;

	private Sio_CK51x7Chip m_chip;

	/**
	 * Last bytes passed to sendData, kept only so the no-response message can show them in hex.
	 */
	byte[] lastSentCmd;
	/**
	 * Set by lockTag and cleared only when the card is removed, so every card discovered in
	 * between gets the lock command instead of any read or write.
	 */
	boolean isDoTagLock = false;
	String TAG = "RS4";

	Context mContext;

	/**
	 * constructor
	 * @param devName
	 * @param devAddr
	 * @param callbacks
	 */
	public RS4Scanner(String devName, String devAddr, ScannerCallbacks callbacks, int connection_type, Context context) {
		super(devName, devAddr, callbacks, connection_type);
		gLogger.putt("idChamp RS4-LE scanner object created\n");
		mContext = context;

		m_iScannerType = 23;
		m_iActionByte = 0x0A;
		m_iStartByte = 0x00;

		// Passing this lets the chip call back into the interface methods implemented in this
		// class.
		m_chip = new Sio_CK51x7Chip(this);
		m_chip.setLogger(gLogger);

		gLogger.putt("idChamp RS4-LE scanner object created END\n");

		// Must be non-null before the first card arrives, since messageCardDiscovered calls
		// length() on it.
		m_strUserDataToWriteOnTag = "";
	}

	/**
	 * load preferences
	 */
	protected void readPreferences() {
		// Enables or disables the keyboard-wedge PACS path based on days elapsed since the first
		// recorded run; the static flag it sets is shared by every instance.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

		// A stored 0 (the default when the key is missing) marks the first run, so the current
		// time is saved and the flag keeps its current value.
		long firstLaunchTime = sp.getLong("first_demo_launch", 0);
		if (firstLaunchTime == 0) {
			// app first launch
			java.sql.Date firstLaunch = new java.sql.Date(System.currentTimeMillis());
			sp.edit().putLong("first_demo_launch", firstLaunch.getTime()).apply();
		} else {
			// later launch
			java.sql.Date firstLaunch = new java.sql.Date(firstLaunchTime);
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			long diff = today.getTime() - firstLaunch.getTime();
			// Integer division by the milliseconds in one day truncates, so 3 days and 23 hours
			// count as 3.
			long daysBetween = diff / 86400000;

			DateFormat df = android.text.format.DateFormat.getDateFormat(mContext); // use System defined format
			gLogger.putt("first launch: %s\n", df.format(firstLaunch));
			gLogger.putt("current day: %s\n", df.format(today));
			gLogger.putt("elapsed days: %d\n", daysBetween);

			// With DEMO_DAYS = 3, an elapsed count of 3 keeps the keyboard wedge path on and 4
			// turns it off.
			if (daysBetween > DEMO_DAYS)
				READ_PACS_WITH_KEYBWEDGE = false; // disable 'Use keyboard wedge'
			else
				READ_PACS_WITH_KEYBWEDGE = true;
		}
	}

	protected void updatePreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Parse bluetooth packet
	 */
	@Override
	protected boolean parsePacket(final ByteArrayBuffer pkt) {
		boolean result = false;
		gLogger.putt("RS4Scanner.parsePacket\n");
		// Any incoming packet counts as a response, so the no-response timer started by sendData
		// is stopped first.
		stopResponseTimer(); // cancel noResponse timer to be sure ...
		// The chip's wrapCommand result replaces the packet contents in place; a null result
		// leaves the packet untouched.
		byte[] newbuffer = m_chip.wrapCommand(pkt.toByteArray());
		if (newbuffer != null) {
			pkt.clear();
			pkt.append(newbuffer, 0, newbuffer.length);
		}

		// Result is never reassigned, so this always returns false.
		return result;
	}

	/**
	 * send command to setup the scanner 
	 */
	public void startConfig() {
		super.startConfig();
		gLogger.putt("RS4Scanner.startConfig\n");
		// Restarting the config timer gives the chip 5000 ms to report job 101; otherwise
		// configNotFinished runs.
		stopRS4ConfigTimer();
		startRS4ConfigTimer(5000);
		m_iCmdRetry = 3;
		m_chip.startSetup();
	}

	/**
	 * send pass-through commands to the scanner
	 */
	protected void sendCommand(int cmd) {
		gLogger.putt("RS4Scanner.sendCommand: %d\n", cmd);
		super.sendCommand(cmd);
		// super.sendData bypasses this class's override, so pass-through commands neither set
		// lastSentCmd nor start the response timer.
		super.sendData(m_chip.buildCommand(cmd));
	}

	protected boolean processCommandResponse(ByteArrayBuffer buf) {
		gLogger.putt("RS4Scanner.processCommandResponse\n");
		// The base class gets the first chance; only buffers it rejects are passed to the chip.
		boolean ret = super.processCommandResponse(buf);
		if (!ret) {
			byte[] newbuffer = m_chip.wrapCommand(buf.toByteArray());
			// Unlike parsePacket, the buffer is cleared before the null check, so a null result
			// leaves it empty, and the response is reported handled either way.
			buf.clear();
			if (newbuffer != null) {
				buf.append(newbuffer, 0, newbuffer.length);
			}
	
			ret = true;
		}
		return ret;
	}

	public void writeUserData(String fmt, String userData, int wrAddr) {
		// The text is only stored here; the write happens on the next card discovery. A null
		// userData throws at the length() call.
		gLogger.putt("writeUserData: %s (%d)\n", userData, userData.length());
		m_strUserDataToWriteOnTag = userData;
		m_iWriteAddr = wrAddr;
	}

	@Override
	public void writeNDEFMessage(String msgType, byte[] byteNDEF, int wrAddr) {
		gLogger.putt("writeNDEFMessage: %s (%d)\n", Arrays.toString(byteNDEF), byteNDEF.length);
		// Cloned so later changes to the caller's array do not alter the pending write.
		m_byteNDEFMessageToWriteOnTag = byteNDEF.clone();
		m_iWriteAddr = wrAddr;
	}

	@Override
	public void sendData(byte[] data) {
		lastSentCmd = data;
		// The response timer is armed before sending so a quick reply cannot arrive before the
		// timer exists.
		startResponseTimer(3000, 1000000);
		super.sendData(data);
	}

	@Override
	protected void noResponse() {
		// A non-null config task means setup is still in progress; its own timeout handles that
		// case, so the message and restart are skipped.
		if (taskRS4ConfigTimeout == null) {
			if (lastSentCmd != null)
				showMessage("No response from RS4 on cmd:\n[" + bytesToHex(lastSentCmd) + "]\nInsure the RS4 has sufficient charge if battery powered.");
			else
				showMessage("No response from RS4 on cmd\n\nInsure the RS4 has sufficient charge if battery powered.");
			// Every missed reply outside setup restarts the full setup sequence.
			startConfig();
		}
	}

	public static String bytesToHex(byte[] bytes) {
		// Each byte becomes two uppercase hex characters, high nibble first; {0x0A, 0xFF} gives
		// "0AFF".
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns negative bytes into 0..255 before they are used as indexes.
			int v = bytes[i] & 0xFF;
			hexChars[i * 2] = hexArray[v >>> 4];
			hexChars[i * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Also used as an in-setup flag by noResponse: non-null only between startRS4ConfigTimer and
	 * the next stopRS4ConfigTimer.
	 */
	TimerTask taskRS4ConfigTimeout = null;

	@Override
	public void jobDone(int job, int result) {
		gLogger.putt("RS4Scanner.jobDone: %d=%d\n", job, result);
		// Fetched once for all branches; the result 0 branches turn it into a message with
		// getStatusMessage.
		int status = m_chip.getLastStatus();

		// Job codes are tested by separate ifs, but because each checks one distinct value only
		// one block runs per call.
		if(job == 101) { // scanner setup
			// Setup is finished whatever the result, so the config timeout is cancelled before
			// reporting.
			finishMode();
			stopRS4ConfigTimer();
			if(result == 0) {
				Log.d(TAG, "RS4Scanner scanner setup failed");
				gLogger.putt("Task scanner setup done with result: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
			} else if(result == 1) {
				Log.d(TAG, "RS4Scanner Scanner setup done");
				showToastInStack("Scanner setup done");
			}
			else
				showToastInStack("RS4 scanner setup. Unknown result code: " + result);
		}
		if(job == 108) { // read tag ID
			showProgress(false, null);
			if(result == 1) {
				// After the serial number is read, NDEF-only mode or user data posting chains a
				// further read whose result arrives here as job 103 or 102.
				if(m_strUserDataPostingFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[4])) {
					// Post only NDEF message if 'Use only NDEF field' is checked.
					showProgress(true, "Reading NDEF Data...");
					gLogger.putt( "RS4Scanner.try to read only NDEF data %d\n" );
					m_chip.sendCommand103();
				} else if(m_bUserDataPost) {
					// Post UserData
					showProgress(true, "Reading user data...");
					gLogger.putt( "RS4Scanner.try to read UD size %d\n", m_iUserDataSize);
					m_chip.sendCommand102(m_iUserDataSize);
				} else if(result == 1) {
					// Post CSN
					//post newCSN
					if(!scan_params.RS4PACSCredentialFormat.contains(Constants.RS4_PACS_CREDETIAL_FORMAT[6]) &&
							!scan_params.RS4PACSCredentialFormat.contains(Constants.RS4_PACS_CREDETIAL_FORMAT[7])) {
						// Outside the two credential formats checked above, the serial number is
						// formatted by the base class with the chosen format and byte order.
						gLogger.putt("RS4Scanner.newCSN: %s\n", formatEPC_TID_CSNData(m_strLatestCSN, m_strEpcPostingFormat, scan_params.byteOrderPost));
						postData(formatEPC_TID_CSNData(m_strLatestCSN, m_strEpcPostingFormat, scan_params.byteOrderPost));
					} else {
						gLogger.putt("RS4Scanner.parsePACSData HID iClass CSN\n");
						// An empty result means the serial number had fewer than 14 hex
						// characters; the raw value is then posted unchanged after a warning.
						String mStrLatestPACS = parseHIDiClassCSN(m_strLatestCSN);
						if(mStrLatestPACS != null && mStrLatestPACS.length() != 0) {
							m_strLatestCSN = mStrLatestPACS;
							gLogger.putt("RS4Scanner.parsePACSData HID iClass CSN corporate %s\n", m_strLatestCSN);
						} else {
							showToastInStack("Can't parse HID iClass CSN format");
							gLogger.putt("RS4Scanner.parsePACSData Can't parse HID iClass CSN format\n");
						}
						gLogger.putt("RS4Scanner.HID iClass CSN: %s\n", m_strLatestCSN);
						postData(m_strLatestCSN);
					}
				}
			} else if(result == 0) {
				showToastInStack("Get card ID is failed");
				gLogger.putt("RS4Scanner.JOB_READ_TAG_ID card ID is failedn");
			} else if(result == 3) {
				showToastInStack("Get card ID is failed. Card was removed");
				gLogger.putt("RS4Scanner.JOB_READ_TAG_ID card ID is failed Card was removed");
			} else
				showToastInStack("RS4 read tag ID. Unknown result code: " + result);
		}
		// Every outcome except result 6 sends MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK, with arg 1
		// only on success.
		if(job == 131) { // write NDEF data with read check
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("Task JOB_WRITE_NDEF_DATA_WITH_READ_CHECK failed\n");
				showToastInStack("Write NDEF data with read check failed");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK, 0, null);
			} else if(result == -13) {
				showToastInStack("Can't write data on Tag. Tag is locked");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK, 0, null);
			} else if(result == 4) {
				showToastInStack("Can't write data on Tag. Unable to read tag info");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK, 0, null);
			} else if(result == 1) {
				showToastInStack("Data (NDEF) was written successfully with read check...");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK, 1, null);
			} else if(result == 6){
				showToastInStack("Sorry\nCan't write NDEF for this tag type");
			} else if(result == 3) {
				showToastInStack("Can't write data (tag was removed during write)");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK, 0, null);
			} else {
				showToastInStack("RS4 write NDEF failed. Unknown result code: " + result);
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK, 0, null);
			}
		}
		// Jobs 102 and 103 share handling; the branch on the posting format only changes the
		// message text.
		if(job == 102 || job == 103) { // read user data / NDEF only
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("JOB_READ_USER_DATA done with result: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
			} else if(result == 4) {
				showToastInStack("Can't read data (Unable to read tag info blocks)");
			} else if(result == 1) {
				// The chip's tag buffer holds the data just read, as a hex string.
				String ud = m_chip.getTag().getBufferHex();
				if(ud != null){
					if(m_strUserDataPostingFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[4])) {
						// Two hex characters per byte, so a 64-character buffer reports 32 bytes.
						showToastInStack("NDEF done (" + prepareUserDataSizeMsg(ud.length() / 2) + ")");
					} else {
						showToastInStack("User Data read done (" + prepareUserDataSizeMsg(ud.length() / 2) + ")");
					}
					gLogger.putt("RS4  2userdata = %s\n", ud);
					String fmtUsData = formatUserData(ud, m_strUserDataPostingFormat);

					// When serial number posting is also on (and not NDEF-only), the formatted
					// serial number is put in front, separated by a comma.
					if(m_bEpcPost && !m_strUserDataPostingFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[4])) {
						if(m_strLatestCSN != null) {
							fmtUsData = formatEPC_TID_CSNData(m_strLatestCSN, m_strEpcPostingFormat, scan_params.byteOrderPost) + "," + fmtUsData;
						}
					}

					if (fmtUsData != null && fmtUsData.length() > 0) {
						postData(fmtUsData);
					}
				}
			} else if(result == 6){
				showToastInStack("Sorry\nCan't read user data for this tag type");
			} else if(result == 3) {
				showToastInStack("Can't read data (tag was removed during read)");
			} else {
				showToastInStack("RS4 read user data. Unknown result code: " + result);
			}
		}
		// Same result codes as job 131, but results 4 and 6 send no response message.
		if(job == 129 || job == 130) { // write user data / NDEF data
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("JOB_WRITE_USER_DATA done with result: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP, 0, null);
			} else if(result == -13) {
				showToastInStack("Can't write data on Tag. Tag is locked");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP, 0, null);
			} else if(result == 1) {
				showToastInStack("Data was written successfully...");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP, 1, null);
			} else if(result == 4) {
				showToastInStack("Can't read user data (Unable to read tag info blocks)");
			} else if(result == 6){
				showToastInStack("Sorry\nCan't write user data for this tag type");
			} else if(result == 3) {
				showToastInStack("Can't write data to tag. Card was removed");
				gLogger.putt("RS4Scanner.JOB_WRITE_USER_DATA Can't write data to tag. Card was removed");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP, 0, null);
			} else
				showToastInStack("RS4 write user data. Unknown result code: " + result);
		}
		// Result 1 closes the dialog shown for result 2, so a retried read clears the earlier
		// prompt.
		if(job == 109) { // read PACS with secure channel
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("Task TASK_GET_PACS done with result 0 code: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
			} else if(result == 2) {
				gLogger.putt("Task TASK_GET_PACS done with result 2 code: %02X\n", status);
				showConformationDialog("Could not read PACS data, is BLE credential device screen unlocked?");
			} else if(result == 1) {
				gLogger.putt("Task TASK_GET_PACS done OK with result 1 code: %02X\n", status);
				sendCloseConformationDialog();
				if(m_strLatestPACS != null)
					postData(m_strLatestPACS);
			} else
				showToastInStack("RS4 read PACS with secure channel. Unknown result code: " + result);
		}
		// Low-frequency PACS read; handled like job 109 but with an extra result 6 for unsupported
		// tags.
		if(job == 106){ // read PACS from LF card
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("Task TASK_GET_PACS_LF done with result 0 code: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
			} else if(result == 2) {
				gLogger.putt("Task TASK_GET_PACS_LF done with result 2 code: %02X\n", status);
				showConformationDialog("Could not read PACS data on LF card");
			} else if(result == 6){
				showToastInStack("Sorry\nCan't read PACS for this tag type");
			} else if(result == 1) {
				gLogger.putt("Task TASK_GET_PACS_LF done OK with result 1 code: %02X\n", status);
				sendCloseConformationDialog();
				if(m_strLatestPACS != null)
					postData(m_strLatestPACS);
			} else
				showToastInStack("RS4 read PACS. Unknown result code: " + result);
		}
		if(job == 110){ // read PACS with keyboard wedge
			showProgress(false, null);
			// Only success is handled; any other result just hides the progress indicator.
			if(result == 1) { // no errors we shoud have PACS Data
				gLogger.putt("Task JOB_READ_PACS_WITH_KEYBOARD_WEDGE done OK with result 1 code: %02X\n", status);
				sendCloseConformationDialog();
				if(m_strLatestPACS != null)
					postData(m_strLatestPACS);
			}
		}
		if(job == 104) { // setup contactless config
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("TASK_SETUP_CONTACTLESS_CONFIG done with result 0 code: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
			} else if(result == 1) {
				gLogger.putt("Task TASK_GET_PACS done with result 1 code: %02X\n", status);
				showToastInStack("RS4 Credential Types Setup done");
			} else
				showToastInStack("RS4 setup contactless config. Unknown result code: " + result);
		}
		if(job == 105) { // read contactless config
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("TASK_READ_CONTACTLESS_CONFIG done with result 0 code: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
			} else if(result == 2) {
				gLogger.putt("TASK_READ_CONTACTLESS_CONFIG done with result 2 code: %02X\n", status);
				showToastInStack("RS4 Credential Types reading done with error");
			} else if(result == 1) {
				gLogger.putt("TASK_READ_CONTACTLESS_CONFIG done with result 1 code: %02X\n", status);
				showToastInStack("RS4 Credential Types reading done");
			} else
				showToastInStack("RS4 read contactless config. Unknown result code: " + result);
		}
		// Results 0 and 5 send MSG_LOCK_TAG_RESP with 0 and result 1 with 1; other codes only show
		// a message.
		if(job == 111) { // tag lock
			showProgress(false, null);
			if(result == 0) {
				gLogger.putt("TASK_DO_TAG_LOCK done with result 0 code: %02X\n", status);
				showToastInStack(Sio_CK51x7Chip.getStatusMessage(status));
				SendMessage(Constants.MSG_LOCK_TAG_RESP, 0, null);
			} else if(result == 5) {
				gLogger.putt("TASK_DO_TAG_LOCK done with result 2 code: %02X\n", status);
				showToastInStack("RS4 TAG lock done with error(Lock not supported)");
				SendMessage(Constants.MSG_LOCK_TAG_RESP, 0, null);
			} else if(result == 1) {
				gLogger.putt("TASK_DO_TAG_LOCK done with result 1 code: %02X\n", status);
				showToastInStack("RS4 TAG lock success");
				SendMessage(Constants.MSG_LOCK_TAG_RESP, 1, null);
			} else
				showToastInStack("RS4 Lock tag. Unknown result code: " + result);
		}
	}

	@Override
	public void messageCardArrived() {
		showToastInStack("Card inserted!");
		// Signals presence only; reading or writing starts later in messageCardDiscovered.
		sendTagPresentEvent();
	}

	@Override
	public void messageCardRemoved() {
		showToastInStack("Card Removed!");
		// Removing the card ends lock mode set by lockTag.
		isDoTagLock = false;
	}

	// setup reader config
	public void setupContactlesConfigSettings(RS4ContactlessConfig config){
		// Both calls only start chip jobs; results come back as jobDone 104 and 105, and the read
		// config also through contactlessConfigRead.
		m_chip.setupContactlessConfig(config);
	}

	//Read reader config
	public void startRS4ContactlessConfigReading(){
		m_chip.readContactlessConfig();
	}

	@Override
	public void messageCardDiscovered(BasicTag tag) {
		gLogger.putt("RS4Scanner.messageCardDiscovered\n");
		if(tag != null) {
			// getBlockOffset is used here as a card type code; values without a case, such as 8,
			// show no message.
			switch (tag.getBlockOffset()) {
				case 0: {
					showToastInStack("Undefined card type detected");
					break;
				}
				case 1: {
					showToastInStack("Mifare Classic 1K card detected.");
					break;
				}
				case 2: {
					showToastInStack("Mifare Classic 4K card detected.");
					break;
				}
				case 3: {
					showToastInStack("Mifare Ultralight card detected.");
					break;
				}
				case 4: {
					showToastInStack("15693 card detected.");
					break;
				}
				case 5: {
					showToastInStack("iClass H10301 card detected.");
					break;
				}
				case 6: {
					showToastInStack("LF/HID Prox card detected.");
					break;
				}
				case 7: {
					showToastInStack("NXP DESFire card detected.");
					break;
				}
				case 9: {
					showToastInStack("Seos card detected.");
					break;
				}
				case 10: {
					showToastInStack("Ultralight C card detected.");
					break;
				}
				case 11: {
					showToastInStack("MiFare Plus 2K \"S\"");
					break;
				}
			}
			// Priority order: lock, pending text write, pending NDEF write, a prompt for types 5
			// and 6 when user data is requested, NDEF-only read, user data read, PACS reads, then
			// serial number read.
			if(isDoTagLock){
				m_chip.sendCommand111();
			}else {
				// Shows a message instead of any action only when both posting options are off and
				// both kinds of write are pending.
				if (!m_bEpcPost && !m_bUserDataPost && m_byteNDEFMessageToWriteOnTag != null && m_strUserDataToWriteOnTag.length() > 0) {
					showToastInStack("CSN and UserData are set to OFF, so nothing posted");
				} else {
					if (m_strUserDataToWriteOnTag.length() > 0) {
						//writing user data on tag
						gLogger.putt("RS4Scanner.try to write user data to tag\n");
						m_chip.writeText(m_iWriteAddr, m_strUserDataToWriteOnTag);
						// Cleared right after issuing so the write happens once, on the first card
						// discovered.
						m_strUserDataToWriteOnTag = "";
					} else {
						if (m_byteNDEFMessageToWriteOnTag != null) {
							//writing NDEF data on tag
							gLogger.putt("RS4Scanner.try to write NDEF to tag\n");
							gLogger.put(m_byteNDEFMessageToWriteOnTag);
							gLogger.put("\n");
							// Write completion comes back through jobDone as job 129 or 130.
							m_chip.writeBlock(m_iWriteAddr, m_byteNDEFMessageToWriteOnTag);
							// Set to null so the next card is read, not written again.
							m_byteNDEFMessageToWriteOnTag = null;
						} else if (m_bUserDataPost && (tag.getBlockOffset() == 6 || tag.getBlockOffset() == 5)) {
							// Types 6 and 5 are the low-frequency and iClass H10301 codes from the
							// switch above.
							showConformationDialogToDisableUserDataPost("LF tags don't support reading User Data (NDEF).\nDo you want to disable User Data post option?");
						} else {
							// Read requests below only start chip jobs; jobDone handles the result
							// and posts the data.
							if (m_strUserDataPostingFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[4])) {
								// Post only NDEF message if 'Use only NDEF field' is checked.
								showProgress(true, "Reading NDEF data...");
								gLogger.putt( "RS4Scanner.try to read only NDEF data %d\n" );
								m_chip.sendCommand103();
							} else {
								if(m_bUserDataPost) {
									// Post UserData
									showProgress(true, "Reading user data...");
									gLogger.putt( "RS4Scanner.try to read UD size %d\n", m_iUserDataSize);
									m_chip.sendCommand102(m_iUserDataSize);
								} else {
									// With format index 7, type 6 reads PACS and type 5 reads the
									// serial number, which jobDone then decodes with
									// parseHIDiClassCSN.
									if ((tag.getBlockOffset() == 6 || tag.getBlockOffset() == 5) && scan_params.RS4PACSCredentialFormat.equals(Constants.RS4_PACS_CREDETIAL_FORMAT[7])) {
										if (tag.getBlockOffset() == 6) {
											gLogger.putt("RS4Scanner.PROX Reading PACS...\n");
											showProgress(true, "Reading PACS...");
											m_chip.sendCommand106();
										} else if (tag.getBlockOffset() == 5) {
											gLogger.putt("RS4Scanner.Reading CSN...\n");
											showProgress(true, "Reading CSN...");
											m_chip.sendCommand108();
										}
									} else if ((tag.getBlockOffset() == 9 || tag.getBlockOffset() == 5) && m_bEpcPost &&
											!scan_params.RS4PACSCredentialFormat.equals(Constants.RS4_PACS_CREDETIAL_FORMAT[0]) && !scan_params.RS4PACSCredentialFormat.equals(Constants.RS4_PACS_CREDETIAL_FORMAT[6])) {
										// The static flag set by readPreferences picks the
										// keyboard-wedge job 110 or the secure-channel job 109;
										// newPACS reads the same flag to decode the reply.
										if (READ_PACS_WITH_KEYBWEDGE) {
											gLogger.putt("RS4Scanner.reading PACS with keyboard wedge mode...\n");
											showProgress(true, "Reading PACS...");
											m_chip.sendCommand110();
										} else {
											gLogger.putt("RS4Scanner.Setting Secure Channel...\n");
											showProgress(true, "Setting Secure Channel...");
											m_chip.sendCommand109();
										}
									} else if (tag.getBlockOffset() == 6 && m_bEpcPost && !scan_params.RS4PACSCredentialFormat.equals(Constants.RS4_PACS_CREDETIAL_FORMAT[0])) {
										// For type 6 the alternative to the keyboard wedge is the
										// low-frequency PACS job 106 rather than the secure
										// channel.
										if (READ_PACS_WITH_KEYBWEDGE) {
											gLogger.putt("RS4Scanner.reading PACS with keyboard wedge mode...\n");
											showProgress(true, "Reading PACS...");
											m_chip.sendCommand110();
										} else {
											gLogger.putt("RS4Scanner.PROX Reading PACS...\n");
											showProgress(true, "Reading PACS...");
											m_chip.sendCommand106();
										}
									} else if (m_bEpcPost) {
										// Post CSN
										if (m_chip.isTagPresent()) {
											// Checked first because the card may leave between
											// discovery and this request; if it has, nothing is
											// read.
											gLogger.putt("RS4Scanner.Reading CSN...\n");
											showProgress(true, "Reading CSN...");
											m_chip.sendCommand108();
										} else {
											gLogger.putt("RS4Scanner.can't read CSN tag was removed\n");
										}
									}
								}
							}
						}
					}
				}
			}
			// Sent for every non-null tag, whatever action was chosen above.
			SendMessage(Constants.MSG_TAG_ARRIVED, -1, null);
		} else
			showToastInStack("Unable to get ATR of tag");
	}

	public void lockTag(String fmt){
		gLogger.putt("RS4Scanner.lockTag\n");
		// Only sets the flag; the lock command goes out when the next card is discovered.
		isDoTagLock = true;
	}

	@Override
	public void newCSN(String csn) {
		// Only stored; jobDone 108 decides whether and how it is posted.
		m_strLatestCSN = csn;
		gLogger.putt("RS4Scanner.newCSN: %s\n", m_strLatestCSN);
	}

	@Override
	public void showMessage(String s) {
		gLogger.putt("RS4Scanner.showMessage: %s\n", s);
		showToastInStack(s);
	}

	public void showConformationMessage(String s) {
		gLogger.putt("RS4Scanner.showConformationMessage: %s\n", s);
		showConformationDialog(s);
	}

	@Override
	public void contactlessConfigRead(RS4ContactlessConfig cLConfig) {
		// Forwards the config read by job 105 to the app as the message payload.
		SendMessage(Constants.MESSAGE_RS4_CONTACTLESS_CONFIG_READ_FROM, -1, cLConfig);
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void newPACS(byte[] pacs){
		// Replies from the keyboard-wedge job need reshaping into the tag-length-value form that
		// parsePACSData expects.
		if(READ_PACS_WITH_KEYBWEDGE)
			parsePACSData(parseGetPacsFromKeybWedgeResponse(pacs));
		else
			parsePACSData(pacs);
	}

	private byte[] parseGetPacsFromKeybWedgeResponse(byte[] pacs){
		// The response ends with two trailer bytes, or three when the third byte from the end is
		// 0x02.
		int lastZeroByte = 2;
		if (pacs.length >= 3 && pacs[pacs.length - 3] == 0x02)
			lastZeroByte = 3;
		// Drops the first byte; min and max keep from <= to, so short arrays give an empty copy
		// instead of an exception.
		int from = Math.min(1, pacs.length);
		// For a 10-byte reply whose byte 7 is 0x02, from = 1 and to = 7, keeping bytes 1 to 6.
		int to = Math.max(from, pacs.length - lastZeroByte);
		byte[] stripedAnswer = Arrays.copyOfRange(pacs, from, to);
		gLogger.putt("RS4Scanner.parseGetPacsFromKeybWedgeResponse\n");
		gLogger.putHex(stripedAnswer);
		String pacsInStr = binToHex(stripedAnswer);
		String asciiPacs = hexToAscii(pacsInStr);
		// Builds hex text for tag 03, a length of (hex characters / 2) + 1, a 00 byte, the data
		// and a closing 9000; 10 characters of data give length 06.
		String asciiPacsTLV = "03" +  String.format("%02X", (asciiPacs.length() / 2) + 1) +  "00" + asciiPacs + "9000";
		byte[] byteArrInAscii = asciiToHex(asciiPacsTLV);
		gLogger.putt("pacs in string: %s\n", pacsInStr);
		gLogger.putt("pacs as ASCII: %s\n", asciiPacsTLV);
		gLogger.putt("pacs as HEX\n");
		gLogger.putHex(byteArrInAscii);
		return byteArrInAscii;
	}

	private void parsePACSData(byte[] pacs){
		gLogger.putt("RS4Scanner.parsePACSData from LF format is %s\n", scan_params.RS4PACSCredentialFormat);
		gLogger.putHex(pacs);
		String mStrLatestPACS = "";
		// Without tag byte 0x03 the raw bytes are posted; with it, the configured credential
		// format picks the decoder.
		if(checkIfByteArrayContainsByte(pacs, UNIVERSAL_BIT_STRING_TAG)) {
			// Formats 1 and 2 are matched with equals, formats 3 and 7 with contains; if none
			// match the result stays empty.
			if(scan_params.RS4PACSCredentialFormat.equals(Constants.RS4_PACS_CREDETIAL_FORMAT[1])) {
				gLogger.putt("RS4Scanner.parsePACSData 35 bit corporate\n");
				// Parse 35-bit corporate
				long pacsParsed = parsePACSData(pacs, 0x01FFFFF, 0x01);
				if(pacsParsed == -1) {
					showToastInStack("Can't parse 35 Bit PACS Data format");
					gLogger.putt("RS4Scanner.parsePACSData Can't parse 35 Bit PACS Data format\n");
				}
				else {
					mStrLatestPACS = String.valueOf(pacsParsed);
					gLogger.putt("RS4Scanner.parsePACSData 35 bit corporate %s\n", mStrLatestPACS);
				}
			} else if(scan_params.RS4PACSCredentialFormat.equals(Constants.RS4_PACS_CREDETIAL_FORMAT[2])) {
				gLogger.putt("RS4Scanner.parsePACSData 48 bit corporate\n");
				long pacsParsed = parseCorporate48BitPACSData(pacs);
				if(pacsParsed == -1) {
					showToastInStack("Can't parse 48 Bit PACS Data format");
					gLogger.putt("RS4Scanner.parsePACSData Can't parse 48 Bit PACS Data format\n");
				}
				else {
					mStrLatestPACS = String.valueOf(pacsParsed);
					gLogger.putt("RS4Scanner.parsePACSData 48 bit corporate %s\n", mStrLatestPACS);
				}
			} else if(scan_params.RS4PACSCredentialFormat.contains(Constants.RS4_PACS_CREDETIAL_FORMAT[3])) {
				gLogger.putt("RS4Scanner.parsePACSData H10301 26-bit Card Number corporate\n");
				long pacsParsed = parseProxH10301_26bitPACSData(pacs);
				if(pacsParsed == -1) {
					showToastInStack("Can't parse H10301 26-bit Wiegand Card Number format");
					gLogger.putt("RS4Scanner.parsePACSData Can't parse H10301 26-bit Wiegand Card Number format\n");
				}
				else {
					mStrLatestPACS = String.valueOf(pacsParsed);
					gLogger.putt("RS4Scanner.parsePACSData H10301 26-bit Wiegand Card Number corporate %s\n", mStrLatestPACS);
				}
			} else if(scan_params.RS4PACSCredentialFormat.contains(Constants.RS4_PACS_CREDETIAL_FORMAT[7])) {
				gLogger.putt("RS4Scanner.parsePACSData HID 37-bit/40-bit/iClass CSN\n");
				long pacsParsed = parseHID_37or40bitPACSData(pacs);
				if(pacsParsed == -1) {
					showToastInStack("Can't parse HID 40-bit Card Number format");
					gLogger.putt("RS4Scanner.parsePACSData Can't parse HID 37-bit/40-bit/iClass CSN Number format\n");
				}
				else {
					mStrLatestPACS = String.valueOf(pacsParsed);
					gLogger.putt("RS4Scanner.parsePACSData HID 37-bit/40-bit/iClass CSN Number corporate %s\n", mStrLatestPACS);
				}
			}
		} else {
			showToastInStack("PACS Universal Bit String Tag not found\nPost raw PACS");
			// arrayToString with -1 produces the raw PACS text that is stored below.
			mStrLatestPACS = arrayToString(pacs, -1);
		}
		// An empty result leaves m_strLatestPACS as it was.
		if(mStrLatestPACS == null || mStrLatestPACS.equals("")) {
			showToastInStack("PACS data is empty");
			gLogger.putt("RS4Scanner.parsePACSData PACS data is empty\n");
		}
		else {
			gLogger.putt("RS4Scanner.parsePACSData OK %s\n", mStrLatestPACS);
			m_strLatestPACS = mStrLatestPACS;
		}
	}

	/**
	 * Linear scan; a null array is reported as not containing the byte.
	 */
	private boolean checkIfByteArrayContainsByte(byte[] arrayToSearch, byte ps) {
		if (arrayToSearch != null) {
			for (byte element : arrayToSearch) {
				if (element == ps) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first match, so a 0x03 earlier in the reply is taken as the tag; -1
	 * if absent or the array is null.
	 */
	public static int getBytePosition(byte[] arrayToSearch, byte ps) {
		if (arrayToSearch != null) {
			for (int i = 0; i < arrayToSearch.length; i++) {
				if (arrayToSearch[i] == ps) {
					return i;
				}
			}
		}
		return -1;
	}

	private static byte[] getBitStringData(byte[] pacs) {
		// Needs the tag plus at least two following bytes: length and the first data byte.
		int pos = getBytePosition(pacs, UNIVERSAL_BIT_STRING_TAG);
		if (pos < 0 || pos + 2 >= pacs.length)
			return null;
		// Bytes are signed, so lengths of 0x80 and above read as negative and are rejected.
		int pacsLength = pacs[pos + 1];
		if (pacsLength < 0)
			return null;
		// The copy starts at the shift byte, so it is part of the returned data; a length past the
		// end is padded with zeros by copyOfRange. For {03, 05, 02, AA, BB, CC, DD} this returns
		// {02, AA, BB, CC, DD}.
		return Arrays.copyOfRange(pacs, pos + 2, pacsLength + pos + 2);
	}

	private long parseCorporate48BitPACSData(byte[] pacs){
		// Shifts the bit string right by its first data byte, keeps the low 24 bits, then drops
		// one more bit.
		if(pacs.length > 3) {
			byte[] pacsData = getBitStringData(pacs);
			if (pacsData == null)
				return -1;
			int mPos = getBytePosition(pacs, UNIVERSAL_BIT_STRING_TAG);
			int offset = pacs[mPos + 2];
			// This layout matches an ASN.1 BIT STRING, whose first content byte counts the unused
			// trailing bits removed by the shift.
			return  (((bytesToLong(pacsData) >> offset) & 0x00FFFFFF) >> 1);
		} else {
			return -1;
		}
	}

	private String parseHIDiClassCSN(String pacs) {
		// Only the last 14 hex characters are converted with hexToBigDec; shorter input gives "".
		if(pacs.length() >= 14) {
			String str = String.copyValueOf(pacs.toCharArray(), pacs.length() - 14, 14);
			return hexToBigDec(str);
		}
		else
			return "";
	}

	// Parse Prox H10301 26 - bit Wiegand Card Number
	private long parseProxH10301_26bitPACSData(byte[] pacs) {
		// Like the 48-bit decoder but keeps 17 bits before the final one-bit shift.
		if(pacs.length > 3) {
			byte[] pacsData = getBitStringData(pacs);
			if (pacsData == null)
				return -1;
			int offset = pacs[getBytePosition(pacs, UNIVERSAL_BIT_STRING_TAG) + 2];
			return  (((bytesToLong(pacsData) >> offset) & 0x0001FFFF) >> 1);
		} else {
			return -1;
		}
	}

	private long parseHID_37or40bitPACSData(byte[] pacs){
		if(pacs.length > 3) {
			if (getBitStringData(pacs) == null)
				return -1;
			// A shift byte of exactly 3 selects the 37-bit path (mask 0x7FFFFF, then shift 5); any
			// other value uses the 40-bit decoder.
			if (pacs[getBytePosition(pacs, UNIVERSAL_BIT_STRING_TAG) + 2] == 0x03) //check if it 37 bit pacs
				return parsePACSData(pacs, 0x7FFFFF, 0x05);
			else {
				return parseHID_40bitPACSData(pacs);
			}
		}
		else
			return -1;
	}

	/**
	 * Keeps 24 bits after the shift, then drops the low 8, leaving 16 bits.
	 */
	private long parseHID_40bitPACSData(byte[] pacs){
		if(pacs.length > 3) {
			byte[] pacsData = getBitStringData(pacs);
			if (pacsData == null)
				return -1;
			int offset = pacs[getBytePosition(pacs, UNIVERSAL_BIT_STRING_TAG) + 2];
			return  (((bytesToLong(pacsData) >> offset) & 0x00FFFFFF) >> 8);
		} else {
			return -1;
		}
	}

	/**
	 * Generic decoder: (value >> shift byte) & mask, then >> rightShift. With data {00, 02, 46}
	 * the value is 0x246 = 582; mask 0x01FFFFF and rightShift 1 give 291.
	 */
	private long parsePACSData(byte[] pacs, long mask, int rightShift){
		if(pacs.length > 3) {
			byte[] pacsData = getBitStringData(pacs);
			if (pacsData == null)
				return -1;
			int offset = pacs[getBytePosition(pacs, UNIVERSAL_BIT_STRING_TAG) + 2];
			return  ((bytesToLong(pacsData) >> offset) & mask) >> rightShift;
		} else {
			return -1;
		}
	}

	public static long bytesToLong(byte[] bytes) {
		// Big-endian: each byte is appended below the previous ones, so {01, 02} gives 258; past 8
		// bytes the earliest bytes shift out of the long.
		long val = 0;
		for( int i=0; i<bytes.length; i++)
		{
			val <<= 8;
			// Masking keeps negative bytes from carrying sign bits into the total.
			val += bytes[i] & 0xFF;
		}
		return val;
	}

	public void setBleName(String s) {
		super.setBleName(s);
	}

	/**
	 * starts timer waiting for the scanner setup to finish
	 * @param period
	 */
	protected void startRS4ConfigTimer(int period){
		// Each call replaces any previous timer, so at most one config timeout is active at a
		// time.
		gLogger.putt("Scanner.startRS4ConfigTimer\n");

		stopRS4ConfigTimer();

		taskRS4ConfigTimeout = new TimerTask() {
			// The task runs on the Timer's background thread and stops its own timer first, so
			// noResponse no longer sees setup as in progress.
			public void run() { stopRS4ConfigTimer();
				configNotFinished();
			}
		};
		if(taskRS4ConfigTimeout != null)
		{
			timerRS4ConfigTimeout = new Timer();
			if(timerRS4ConfigTimeout != null) timerRS4ConfigTimeout.schedule(taskRS4ConfigTimeout, period);
			else gLogger.putt("Scanner.startResponseTimer. timerRenameTimeout = null\n");
		}
		else gLogger.putt("Scanner.startResponseTimer. taskAnswerTimeout = null\n");
	}

	/**
	 * A new Timer is created on each start and cancelled on stop, which also ends its thread.
	 */
	Timer timerRS4ConfigTimeout = null;
	protected void stopRS4ConfigTimer(){
		gLogger.putt("Scanner.stopResponseTimer\n");
		// Nulling the task is what marks setup as over for noResponse.
		if(taskRS4ConfigTimeout != null){taskRS4ConfigTimeout.cancel(); taskRS4ConfigTimeout = null;}
		if(timerRS4ConfigTimeout != null){timerRS4ConfigTimeout.cancel(); timerRS4ConfigTimeout = null;}
	}

	private void configNotFinished(){
		showConformationDialog("Something went wrong.\nRS4 scanner setup incomplete.\nInsure the RS4 has sufficient charge if battery powered.\nPower the RS4 off and on, and try to connect again.");
		// After the message, the device is disconnected, the mode is finished and the log is sent,
		// in that order.
		sendDisconnectFromDeviceMessage();
		finishMode();
		sendLog();
	}
}
