/*
 * Drives a barcode scanner by sending byte command strings from a table indexed by command code,
 * and matches each reply, which ends at an ACK or NAK byte, to the command last sent. Commands are
 * either sent at once with sendCommand or queued with putCommand; processCommandResponse handles a
 * reply, then sends the next queued command or calls finishMode. startConfig builds the setup
 * sequence, and a java.util.Timer polls battery level from its own thread. Bytes that are not a
 * command reply fall through to parsePacket and are posted as scan data. The fields m_iMode,
 * m_iLastCmdSent and m_strSavedData, kept by the base class, carry state between these steps.
 */
package com.garrobex.scanners;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

public class ScanfobScanner extends Scanner {
	/**
	 * Each command code is both an index into CMD_DATA and the value held in m_iLastCmdSent, so a
	 * code must match the position of its bytes in that table, and the switch in
	 * processCommandResponse dispatches on the same values.
	 */
	protected static final byte CMD_READ_SCANNER_SN		= 0x01;
	private static final byte CMD_BEAM					= 0x02;
	protected static final byte CMD_SET_PREFIX_STX		= 0x03;
	private static final byte CMD_SET_SUFFIX_CR			= 0x04;
	protected static final byte CMD_SET_STX_CR			= 0x05;
	protected static final byte CMD_SET_STX_ETX			= 0x06;
	protected static final byte CMD_BEEP_ON				= 0x07;
	protected static final byte CMD_BEEP_OFF			= 0x08;
	protected static final byte CMD_CLEAR_POSTAMBLE		= 0x09;
	protected static final byte CMD_GET_BATT			= 0x0A;
	protected static final byte CMD_GET_FW				= 0x0B;
	protected static final byte CMD_SET_STX_LF			= 0x0C;
	protected static final byte CMD_SET_BT_TIMEOUT		= 0x0D;
	protected static final byte CMD_WC					= 0x0E;
	protected static final byte CMD_SETTIME				= 0x0F;
	protected static final byte CMD_ENABLEBATCH2005		= 0x10;
	protected static final byte CMD_ENABLEWEDGE2005		= 0x11;
	protected static final byte CMD_BATCH_GET_SCANS		= 0x12;
	protected static final byte CMD_BATCH_CLEAR_SCANS	= 0x13;
	protected static final byte CMD_BATCH_GET_SCAN_CNT	= 0x14;
	protected static final byte CMD_CONSTANT_SCAN_ON	= 0x15;
	protected static final byte CMD_CONSTANT_SCAN_OFF	= 0x16;
	protected static final byte CMD_SAVE				= 0x17;

	/**
	 * Entry 0 is a placeholder so that code 0x01 lands on index 1. The CMD_SETTIME entry is empty
	 * and the CMD_SET_BT_TIMEOUT entry is not read, because sendCommand builds both of those at
	 * send time.
	 */
	private static final byte[][] CMD_DATA = new byte[][] {
		new byte[] {},									/* dummy */
		new byte[] {0x1B, 0x4D, 0x0D},					/* CMD_READ_SCANNER_SN */
		new byte[] {0x1B, 0x54, 0x52, 0x49, 0x47, 0x0D},/* CMD_BEAM */
		new byte[] {0x1B, 0x52, 0x59, 0x31, 0x42, 0x0D},/* CMD_SET_PREFIX_STX */
		new byte[] {0x1B, 0x52, 0x5A, 0x31, 0x4D, 0x0D},/* CMD_SET_SUFFIX_CR */
		new byte[] {0x1B, 0x52, 0x59, 0x31, 0x42, 0x52, 0x5A, 0x31, 0x4D, 0x0D},/* CMD_SET_STX_CR */
		new byte[] {0x1B, 0x52, 0x59, 0x31, 0x42, 0x52, 0x5A, 0x31, 0x43, 0x0D},/* CMD_SET_STX_ETX */
		new byte[] {0x1B, 0x57, 0x38, 0x0D},			/* CMD_BEEP_ON */
		new byte[] {0x1B, 0x57, 0x30, 0x0D},			/* CMD_BEEP_OFF */
		new byte[] {0x1B, 0x50, 0x53, 0x0D},			/* CMD_CLEAR_POSTAMBLE */
		new byte[] {0x1B, 0x5D, 0x42, 0x41, 0x54, 0x54, 0x0D},		/* CMD_GET_BATT */
		new byte[] {0x1B, 0x5A, 0x31, 0x0D},			/* CMD_GET_FW */
		new byte[] {0x1B, 0x52, 0x59, 0x31, 0x42, 0x52, 0x5A, 0x31, 0x4A, 0x0D},/* CMD_SET_STX_LF */
		new byte[] {0x1B, 0x41, 0x44, 0x30, 0x33, 0x0D, },		/* CMD_SET_BT_TIMEOUT */
		new byte[] {0x1B, 0x57, 0x43, 0x0D},			/* CMD_WC */
		new byte[] {},									/* CMD_SETTIME */
		new byte[] {0x1B, 0x5D, 0x44, 0x54, 0x4D, 0x45, 0x2B, 0x50, 0x0D, },			/* CMD_ENABLEBATCH2005 */
		new byte[] {0x1B, 0x5D, 0x44, 0x54, 0x4D, 0x44, 0x0D, },/* CMD_ENABLEWEDGE2005 */
		new byte[] {0x1B, 0x2B, 0x2D, 0x4D, 0x44, 0x4C, 0x44, 0x2D, 0x2B, 0x0D},	/* CMD_BATCH_GET_SCANS */
		new byte[] {0x1B, 0x2B, 0x2D, 0x4D, 0x43, 0x4C, 0x52, 0x2D, 0x2B, 0x0D},	/* CMD_BATCH_CLEAR_SCANS */
		new byte[] {0x1B, 0x4E, 0x0D},					/* CMD_BATCH_GET_SCAN_CNT */
		new byte[] {0x1B, 0x54, 0x52, 0x49, 0x47, 0x4F, 0x4E, 0x0D},	/* CMD_CONSTANT_SCAN_ON */
		new byte[] {0x1B, 0x54, 0x52, 0x49, 0x47, 0x4F, 0x46, 0x46, 0x0D},/* CMD_CONSTANT_SCAN_OFF */
		new byte[] {0x1B, 0x5A, 0x32, 0x0D, },			/* CMD_SAVE */
	};

	/**
	 * Value parsed by setBtTimeout and sent with CMD_SET_BT_TIMEOUT; it becomes -1 for "select"
	 * and 0 for "never".
	 */
	int 			m_iBtTimeout;
	/**
	 * Text before the ACK or NAK byte of the latest reply, set by processStandardResponse and read
	 * by the response handlers.
	 */
	String			m_strResponse;
	/**
	 * Local time text formatted in sendCommand when CMD_SETTIME goes out, and reused in the toast
	 * shown by setCurrentTimeResult.
	 */
	String          m_strSetTimeValue;

	/**
	 * The polling task and its timer are created and cleared together; setShowBatt treats a
	 * non-null task as polling already running.
	 */
	TimerTask taskGetBattLvl = null;
	Timer timerGetBattLvl = null;

	/**
	 * Set by setBatchMode and read by startConfig, which picks the batch or the wedge command
	 * sequence from them.
	 */
	boolean	bBATCH_MODE;
	boolean	bAUTOCLEAR_BATCH;
	boolean	bSETUP_TIME;

	/**
	 * Compared with a lone received byte in parsePacket, where the (byte) cast is needed because
	 * Java bytes are signed and 166 is above 127, so the int value alone could never equal a byte.
	 */
	private static int FBTA_BYTE = 166;

	ScanfobScanner(String strDeviceAddr, String strBleName, ScannerCallbacks callbacks, int pairMethod)
	{
		super(strDeviceAddr, strBleName, callbacks, pairMethod);
		m_iBtTimeout = 3;
		m_strResponse = "";
		m_strSetTimeValue = "";

		m_iScannerType = 3;
		// STX 0x02
		m_iStartByte = 2;
		m_iActionByte = 0x0A;

		bBATCH_MODE = false;
		bAUTOCLEAR_BATCH = false;
		bSETUP_TIME = false;

		ScannerHandler.gLogger.putt("Scanfob scanner object created\n");
	}

	public void setConstantRead(boolean on)
	{
		ScannerHandler.gLogger.putt("ScanfobScanner.setConstantRead: %B\n", on);
		// The mode is set to 3 before sending, as issueBeam also does when it starts a command
		// from mode 0.
		m_iMode = 3;
		if (on)
			sendCommand(CMD_CONSTANT_SCAN_ON);
		else
			sendCommand(CMD_CONSTANT_SCAN_OFF);
	}

	@Override
	public void startConfig()
	{
		ScannerHandler.gLogger.putt("ScanfobScanner.startConfig\n");
		super.startConfig();

		// Polling stops before the setup sequence is queued; processGetFwResponse starts it again
		// only for recognized firmware with show_batt set.
		stopGetBattLvlTimer();
		// Queued commands go out one at a time: each reply handled in processCommandResponse leads
		// to the next one through getNextCommand.
		putCommand(CMD_READ_SCANNER_SN);
		putCommand(scan_params.bBeep? CMD_BEEP_ON: CMD_BEEP_OFF);
		putCommand(CMD_GET_FW);

		if (bBATCH_MODE) {
			putCommand(CMD_ENABLEBATCH2005);
			putCommand(CMD_BATCH_GET_SCAN_CNT);
			putCommand(CMD_BATCH_GET_SCANS);

			if (bAUTOCLEAR_BATCH)
				putCommand(CMD_BATCH_CLEAR_SCANS);
		}
		else
			putCommand(CMD_ENABLEWEDGE2005);

		// Only this last command is sent immediately, and its reply starts draining the queue
		// built above.
		sendCommand(CMD_SET_STX_LF);
	}

	/**
	 * Only stores the flags; they take effect at the next startConfig.
	 */
	public void setBatchMode(boolean bBatchMode, boolean bAutoclear, boolean bSetupTime) {
		ScannerHandler.gLogger.putt("ScanfobScanner.setBatchMode:%B autoclear:%B SetupTime\n", bBatchMode, bAutoclear, bSetupTime);
		bBATCH_MODE = bBatchMode;
		bAUTOCLEAR_BATCH = bAutoclear;
		bSETUP_TIME = bSetupTime;
	}
	
	@Override
	public void setCurrentTime() {
		ScannerHandler.gLogger.putt("ScanfobScanner.setCurrentTime\n");
		super.setCurrentTime();
		// The reply is matched in processCommandResponse, which reports success or failure through
		// setCurrentTimeResult.
		sendCommand(CMD_SETTIME);
	}

	@Override
	protected void setCurrentTimeResult(boolean bResult)
	{
		super.setCurrentTimeResult(bResult);
		showToast(bResult ? "Scanfob\u00AE 2002 clock set to " + m_strSetTimeValue: "Unable to set current time");
	}

	public void issueBeam()
	{
		// With m_iMode at 0 the beam is sent at once and the mode becomes 3; in any other mode it
		// is queued behind pending commands.
		if (m_iMode == 0) {
			m_iMode = 3;
			sendCommand(CMD_BEAM);
		}
		else {
			putCommand(CMD_BEAM);
		}
	}

	@Override
	protected boolean processCommandResponse(ByteArrayBuffer strSavedData) {
		// Starts from the base class result, so for the cases below that set bProcessed only on
		// success, a failed parse keeps whatever the base returned.
		boolean bProcessed = super.processCommandResponse(strSavedData);

		ScannerHandler.gLogger.putt("ScanfobScanner.processCommandResponse. m_iLastCmdSent:%d\n", m_iLastCmdSent);

		switch (m_iLastCmdSent) {
			case CMD_BEAM:
			case CMD_SET_PREFIX_STX:
			case CMD_SET_SUFFIX_CR:
			case CMD_SET_STX_CR:
			case CMD_SET_STX_ETX:
			case CMD_BEEP_ON:
			case CMD_BEEP_OFF:
			case CMD_CLEAR_POSTAMBLE:
			case CMD_SET_STX_LF:
			case CMD_SET_BT_TIMEOUT:
			case CMD_WC:
			case CMD_ENABLEBATCH2005:
			case CMD_ENABLEWEDGE2005:
			case CMD_BATCH_CLEAR_SCANS:
			case CMD_CONSTANT_SCAN_ON:
			case CMD_CONSTANT_SCAN_OFF:
			case CMD_SAVE:
				// Replies to these commands are judged only by the presence of an ACK or NAK byte.
				bProcessed = processStandardResponse();
				ScannerHandler.gLogger.putt("response: %s\n", m_strResponse);
				break;
			case CMD_READ_SCANNER_SN:
				if (processReadScannerSNResponse())
					bProcessed = true;
				break;
			case CMD_GET_FW:
				if (processGetFwResponse())
					bProcessed = true;
				break;
			case CMD_SETTIME:
				if (processStandardResponse()) {
					// The assignment inside the call both marks the reply processed and passes
					// true.
					setCurrentTimeResult(bProcessed = true);
				}
				else
					setCurrentTimeResult(false);

				break;
			case CMD_BATCH_GET_SCAN_CNT:
				bProcessed = ProcessGetScansCnt();
				break;
			case CMD_BATCH_GET_SCANS:
				bProcessed = ProcessGetScansAnswer();
				break;
			// A result of 1 means the reply is incomplete, which leaves bProcessed at the base
			// value so that more bytes can arrive.
			case CMD_GET_BATT:
				int iRet = processGetBattResponse();
				if (iRet == 0)
					bProcessed = true;
				else if (iRet == 2)
					bProcessed = true; // no need to retry in case of incorrect response

				break;
		}

		// Once a reply is consumed, the last command is cleared, and then the next queued command
		// is sent or, when getNextCommand returns a negative value, finishMode ends the sequence.
		if (bProcessed) {
			int iPrevCmd = m_iLastCmdSent;

			m_iLastCmdSent = 0;
			int iCmd = getNextCommand();
			if (iCmd > -1)
				sendCommand(iCmd); // go to next command
			else
				finishMode();

		} else {
		    // Unmatched bytes are tried as scan data except while a firmware reply is pending, and
		    // the method returns false even when data was posted.
		    if (m_iLastCmdSent != CMD_GET_FW && parsePacket()) {
                postData(m_strTrueData);
                return false;
            }
        }

		return bProcessed;
	}

	/**
	 * Returns 0 when a percentage was read, 1 when no ACK or NAK has arrived yet or the reply was
	 * empty, and 2 when the text is not a short percentage. For example, "85%\r" becomes "85%",
	 * sets m_strBattLvl to "85" and reports 85; "120%" is clamped to 100.
	 */
	int processGetBattResponse()
	{
		ScannerHandler.gLogger.putt("ScanfobScanner.processGetBattResponse\n");
		boolean bRes = processStandardResponse();
		// 0 - OK, 1 - no response yet, 2 - incorrect response
		int iRet = bRes ? 0 : 1;
		if (bRes && m_strResponse.length() > 0) {
			int percentage = 0;
			m_strResponse = m_strResponse.replace("\r", "");
			if (m_strResponse.length() <= 4 && m_strResponse.endsWith("%")) { // avoid incorrect data shown
				m_strBattLvl = m_strResponse.replace("%", "");
				try {
					percentage = Integer.parseInt(m_strBattLvl);
				} catch (NumberFormatException e) {
					// Non-numeric text such as "ab%" reports 0, but m_strBattLvl keeps the
					// stripped text "ab".
					percentage = 0;
				}

				if (percentage > 100) {
					percentage = 100;
					m_strBattLvl = String.valueOf(percentage);
				}

				MgapPushVariable("batt_level", m_strBattLvl + "%");

				ScannerHandler.gLogger.putt("Response is OK, batt level: %s\n", m_strBattLvl);
				sendString(125, percentage, m_strBattLvl + "%");
			}
			else {
				ScannerHandler.gLogger.putt("ScanfobScanner.processGetBattResponse. No percent: %s\n", m_strResponse);
				iRet = 2;
			}
		}
		else
			iRet = 1;

		ScannerHandler.gLogger.putt("ScanfobScanner.processGetBattResponse. Res: %d\n", iRet);
		return iRet;
	}

	boolean processReadScannerSNResponse()	{
		ScannerHandler.gLogger.putt("ScanfobScanner.processReadScannerSNResponse\n");
		boolean bRes = processStandardResponse();
		if (bRes) {
			// The serial number is the whole text before the ACK or NAK, and it is also passed to
			// sendString with code 109.
			m_strScannerSN = m_strResponse;
			sendString(109, -1, m_strScannerSN);
			ScannerHandler.gLogger.putt("Response is OK, scanner SN: %s\n", m_strScannerSN);
		}
		return bRes;
	}

	boolean processGetFwResponse() {
		ScannerHandler.gLogger.putt("ScanfobScanner.processGetFwResponse\n");
		boolean bRes = processStandardResponse();
		if (bRes) {
            String m_strFW = m_strResponse;

            ScannerHandler.gLogger.putt("Response is OK, FW: %s\n", m_strFW);
            // Any of these three markers in the firmware text starts battery polling when
            // show_batt is set, with the first query after 2 seconds and then one every 120
            // seconds.
            if (m_strFW.contains("RFLS") || m_strFW.contains("RFNS") || m_strFW.contains("_SIO_")) {
                ScannerHandler.gLogger.putt("scanfob 2005 detected\n");
                if (scan_params.show_batt)
                    startGetBattLvlTimer(2000, 120 * 1000);
            }
		}
		return bRes;
	}

	/**
	 * Searches for the first ACK (6) and, only if there is none, for the first NAK (21); either
	 * one makes this return true. For a buffer of "SN1", ACK, "XY", the response becomes "SN1" and
	 * "XY" stays buffered for the next reply or packet.
	 */
	boolean processStandardResponse() {
		String strSavedData = new String(m_strSavedData.toByteArray());

		boolean bProcessed = false;
		int i = strSavedData.indexOf(6); // ACK
		if (i == -1)
			i = strSavedData.indexOf(21); // NAK

		if (i >= 0) {
			bProcessed = true;
			m_strResponse = strSavedData.substring(0, i);
			strSavedData = strSavedData.substring(i + 1);

			// in case of more data in m_strSavedData leave it
			m_strSavedData.clear();
			m_strSavedData.append(strSavedData.getBytes(),0, strSavedData.getBytes().length);
		}

		return bProcessed;
	}

	boolean ProcessGetScansCnt()
	{
		boolean bRes = processStandardResponse();
		boolean bProcessed = bRes;
		if (bRes && m_strResponse.length() > 0) {
			ScannerHandler.gLogger.putt("N: %s\n", m_strResponse);

			// A reply of exactly "0" clears the last command and calls setBarcodeMode at once; any
			// other count leaves the queued batch commands to run.
			if (m_strResponse.equals("0")) {
				m_iLastCmdSent = 0;
				setBarcodeMode();
			}

			bProcessed = true;
		}

		return bProcessed;
	}

	/**
	 * Returns true once an ACK or NAK ends the reply, leaving the text before it in m_strResponse.
	 */
	boolean ProcessGetScansAnswer() {
		boolean bProcessed = false;

		if (processStandardResponse()) {
			bProcessed = true;
		}
		return bProcessed;
	}

	@Override
	protected boolean parsePacket(ByteArrayBuffer baRead) {
		byte[] bData = baRead.toByteArray();

		ScannerHandler.gLogger.putt("first bytes\n");
		ScannerHandler.gLogger.putHex(bData);

		// While a battery query is outstanding, the packet is first tried as its reply: 0 consumes
		// it, 1 waits for more bytes, and 2 lets the bytes fall through to the checks below.
		if (m_iLastCmdSent == CMD_GET_BATT) {
			int iRet = processGetBattResponse();
			if (iRet == 0) {
				m_iLastCmdSent = 0;
				return true;
			}
			if (iRet == 1)
				return false;
		}

		// for SDK check whether first byte 0x06 only received in BARCODE MODE and discard it in this case.
		// Otherwise CMD_BATCH_GET_SCAN_CNT CMD_BATCH_GET_SCANS doesn't work with SDK
		if (1 == bData.length) {
			if (bData[0] == 6) {
				ScannerHandler.gLogger.putt("detected command response in BARCODE mode. remove\n");
				m_strSavedData.clear();
				return false;
			}
		}
		// This lone byte is dropped from the buffer and reported through sendString with code 134.
		if (1 == bData.length) {
			if (bData[0] == (byte) FBTA_BYTE) {
				m_strSavedData.clear();
				ScannerHandler.gLogger.putt("FBTA byte captured\n");
				sendString(134, 0, null);
				return false;
			}
		}

		return super.parsePacket(baRead);
	}

	public void setShowBatt()
	{
		ScannerHandler.gLogger.putt("setShowBatt: %s\n", scan_params.show_batt ? "yes" : "no");
		// Polling starts after 200 ms here, sooner than the 2 s used after a firmware reply, and
		// the null check on taskGetBattLvl keeps a second Timer from starting.
		if (!scan_params.show_batt && taskGetBattLvl != null) {
			stopGetBattLvlTimer();
		} else if (scan_params.show_batt && taskGetBattLvl == null) {
			startGetBattLvlTimer(200, 120 * 1000);
		}
	}

	@Override
	public void notifyConnection(int iState) {
		ScannerHandler.gLogger.putt("notifyconnection: %d\n", iState);
		// For connection states 4 and 0, polling stops; the base notifyConnection is not called.
		if (iState == 4 || iState == 0) {
			if (scan_params.show_batt && timerGetBattLvl != null)
				stopGetBattLvlTimer();
		}
	}

	public String getBattLvl() {
		return m_strBattLvl;
	}

	public void setBtTimeout(String value) {
		ScannerHandler.gLogger.putt("setBtTimeout: %s\n", value);

		// An empty string leaves the value unchanged, and "5 min" becomes 5; any other non-numeric
		// text makes parseInt throw NumberFormatException.
		if (value.length() > 0) {
			if (value.equalsIgnoreCase("select"))
				m_iBtTimeout = -1;
			else if (value.equalsIgnoreCase("never"))
				m_iBtTimeout = 0;
			else {
				value = value.replace(" min", "");
				m_iBtTimeout = Integer.parseInt(value);
			}
		}
	}

	/**
	 * Each call creates a new Timer, and so a new thread, without cancelling an earlier one, so
	 * any running poll must be stopped first or the old Timer keeps firing. scheduleAtFixedRate
	 * runs sendGetBattLvl on that thread after iFirstTimeMs and then every iPeriod ms.
	 */
	protected void startGetBattLvlTimer(int iFirstTimeMs, int iPeriod) {
		ScannerHandler.gLogger.putt("startGetBattLvlTimer\n");

		taskGetBattLvl = new TimerTask() {
			@Override
			public void run() {
				sendGetBattLvl();
			}
		};

		timerGetBattLvl = new Timer();
		timerGetBattLvl.scheduleAtFixedRate(taskGetBattLvl, iFirstTimeMs, iPeriod);
	}

	protected void stopGetBattLvlTimer() {
		ScannerHandler.gLogger.putt("stopGetBattLvlTimer\n");

		// Does nothing when polling is not running, and it nulls both fields so setShowBatt can
		// start polling again.
		if (taskGetBattLvl != null) {taskGetBattLvl.cancel(); taskGetBattLvl = null;}
		if (timerGetBattLvl != null) {timerGetBattLvl.cancel(); timerGetBattLvl = null;}
	}

	/**
	 * Runs on the Timer thread: if m_iMode is already 1 the query is queued, otherwise the mode
	 * becomes 1 and the query is sent at once.
	 */
	protected void sendGetBattLvl() {
		ScannerHandler.gLogger.putt("sendGetBattLvl. Mode: %d\n", m_iMode);

		if (m_iMode != 1) {
			ScannerHandler.gLogger.putt("sendGetBattLvl\n");
			m_iMode = 1;
			sendCommand(CMD_GET_BATT);
		}
		else {
			putCommand(CMD_GET_BATT);
		}
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void sendCommand(int iCmd) {
		ScannerHandler.gLogger.putt("ScanfobScanner.sendCommand[%d]\n", iCmd);
		super.sendCommand(iCmd);
		// CMD_SETTIME has no table bytes and is sent in three writes: the prefix byte, then "SDT"
		// followed by the four-digit year and the two-digit month, day, hour, minute and second
		// with no separators, then the suffix byte, all taken from one Calendar reading.
		if (CMD_SETTIME == iCmd) {
			// setup current time
			Calendar calendar = Calendar.getInstance();
			m_strSetTimeValue = String.format("%tF %tT", calendar, calendar);

			byte[] prefix_bytes = {0x1B};
			byte[] suffix_bytes = {0x0D};

			String strSDT = String.format("SDT%tY%tm%td%tH%tM%tS", calendar, calendar, calendar, calendar, calendar, calendar);
			ScannerHandler.gLogger.putt("ScanfobScanner.CMD_SETTIME: %s (%s)\n", strSDT, m_strSetTimeValue);

			sendData(prefix_bytes);
			sendData(strSDT.getBytes());
			sendData(suffix_bytes);
		}
		else if (iCmd == CMD_SET_BT_TIMEOUT)
			sendData(String.format("\33AD%02d\r", m_iBtTimeout).getBytes());
		else
			sendData(CMD_DATA[iCmd]);
	}

	@Override
	protected void noResponse()
	{
		ScannerHandler.gLogger.putt("ScanfobScanner.noResponse\n");
		ScannerHandler.gLogger.putt("Last command sent: %d\n", m_iLastCmdSent);

		// A missing battery reply only clears the last command, because the timer will query again
		// later; other commands go to the base handling.
		if (m_iLastCmdSent != CMD_GET_BATT)
			super.noResponse();
		else
			m_iLastCmdSent = 0;
	}

	@Override
	public void releaseResource()
	{
		super.releaseResource();
		// Cancelling the Timer ends its thread, which would otherwise keep calling sendGetBattLvl
		// after release.
		stopGetBattLvlTimer();
	}
}
