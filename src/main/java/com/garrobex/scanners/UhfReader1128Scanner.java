/*
 * Drives a UHF RFID reader through a line-based text protocol. Commands are CRLF-terminated ASCII
 * strings passed to sendData, and replies come back as CRLF-terminated lines that start with a
 * short prefix from CMD_NAMES. startConfig queues the setup commands and sends the first one. Each
 * reply handled by processCommandResponse then sends the next queued command, and once the queue
 * is empty the setup-done message goes out a single time. When an EPC arrives and TID, UTIDU or
 * user data must also be posted, the EPC is stored and read commands aimed at that tag are queued.
 * The CS line stored as the last command decides which bank an RD reply belongs to, and mergeData
 * joins the stored fields in their posting formats.
 */
package com.garrobex.scanners;

import java.math.BigInteger;
import org.apache.http.util.ByteArrayBuffer;

public class UhfReader1128Scanner extends RfidScanner
{
	protected static final byte CMD_BARCODE_RFID = 10;
	protected static final byte CMD_RFID_BARCODE = 9;
	protected static final byte CMD_SET_SINGLE_PRESS = 1;
	protected static final byte CMD_SET_SWITCH_USER = 2;
	protected static final byte CMD_START_TRIGGER = 3;
	protected static final byte CMD_READ_USER_DATA = 4;
	protected static final byte CMD_READ_TID = 5;
	protected static final byte CMD_READ_UTIDU = 6;
	protected static final byte CMD_READ_FUL_TID = 7;
	protected static final byte CMD_INVENTORY_1TAG = 8;
	
	/**
	 * Indexed by the command constants above, so the order of entries must match them. Entries 0
	 * and 4 to 7 are empty because sendCommand never reads them: those commands build their text
	 * at send time. The array is static, so setPower changes it for every instance.
	 */
	private static final byte[][] CMD_DATA = {
			{},
			".sp -s .iv -x -ql all -qs s0\r\n".getBytes(),  
			".sa -s usr\r\n".getBytes(),
			".iv -qs s0\r\n".getBytes(),
			{}, //CMD_READ_USER_DATA; 
			{}, //CMD_READ_TID; 
			{}, //CMD_READ_UTIDU; 
			{}, //CMD_READ_FUL_TID; 
			".sp -s .iv -x -fs on\r\n".getBytes(),
			".sa -s inv -d bar\r\n".getBytes(),	
			".sa -s bar -d inv\r\n".getBytes()
	};

	private static final int CMD_CS = 0;
	private static final int CMD_EP = 1;
	private static final int CMD_BC = 2;
	private static final int CMD_DT = 3;
	private static final int CMD_DA = 4;
	private static final int CMD_PC = 5;
	private static final int CMD_CR = 6;
	private static final int CMD_OK = 7;
	private static final int CMD_ME = 8;
	private static final int CMD_ER = 9;
	private static final int CMD_SP = 10;
	private static final int CMD_RD = 11;	//Read response (user data or TID)
	
	/**
	 * Indexed by the response constants CMD_CS to CMD_RD, so positions must stay aligned with
	 * them. detectCommand takes the first prefix that matches, so entry order decides ties. "BC:",
	 * "OK:" and "ER:" carry no trailing space, so whatever follows them keeps its leading
	 * character.
	 */
	private static final String[] CMD_NAMES = {
		"CS: ", "EP: ", "BC:", "DT: ", "DA: ", "PC: ", "CR: ", "OK:", "ME: ", "ER:", "SP: ", "RD: "
	};

	String m_strResponse = "";
	/**
	 * Put into the start-trigger command as "s%d". With the value 0 that command contains "-qs
	 * s0".
	 */
	private int m_iSessionID = 0;
	private String m_strLatestUD = "";
	private String m_strLatestEPC = "";
	private String m_strLatestTid = "";
	private String m_strLatestUTidU = "";
	/**
	 * Holds the text of the most recent CS reply. The RD handling checks it for "-db usr" or "-db
	 * tid", and the EPC handling checks whether it starts with ".rd".
	 */
	private String m_strLastCmd = "";
	/**
	 * Empty until setPower runs, after which it holds " -o<n>". It is appended to every
	 * start-trigger command.
	 */
	private String m_strPowerOption = "";

	UhfReader1128Scanner(String strName, String strAddress, ScannerCallbacks hOwner, int iScannerId)
	{
		super(strName, strAddress, hOwner, iScannerId);
		m_iScannerType = 17;
		m_iActionByte = 13;
		
		ScannerHandler.gLogger.putt("UHF1128 scanner object created\n");
	}

	@Override
	protected void sendCommand(int command)
	{
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.sendCommand1\n");
		super.sendCommand(command);
		
		if (command == CMD_START_TRIGGER) {
			sendData(String.format(".iv -x -ql all -qs s%d%s\r\n", m_iSessionID, m_strPowerOption).getBytes());
		} else if (command == CMD_READ_USER_DATA) {
			sendData(makeReadUserDataCommand(0, 64, m_strLatestEPC));
		} else if (command == CMD_READ_TID) {
			sendData(makeReadTidCommand(0, 4, m_strLatestEPC));
		} else if (command == CMD_READ_UTIDU) {
			sendData(makeReadUTidUCommand(2, 8, m_strLatestEPC));
		} else if (command == CMD_READ_FUL_TID) {
			sendData(makeReadUTidUCommand(0, 12, m_strLatestEPC));
		} else {
			sendData(CMD_DATA[command]);
		}
	}

	
	// Start configuration task....
	@Override
	public  void startConfig() {
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.startConfig [ConstantRead:%B]\n", m_bConstantRead);
		super.startConfig();

		// Setting mode 2 makes parsePacket return false at once, so replies during setup and reads
		// are handled only by processCommandResponse.
		m_iMode = 2;

		// These two putCommand calls only queue commands. The switch command sent directly below
		// is the one that starts the exchange, and each reply to it pulls the next queued command.
		if (m_bConstantRead)
			putCommand(CMD_START_TRIGGER);
		else
			putCommand(CMD_SET_SINGLE_PRESS);

		if (!scan_params.batch_mode) {
			putCommand(CMD_RFID_BARCODE);		//this depends on barcode device
		} else {
			putCommand(CMD_BARCODE_RFID);		//this depends on barcode device
		}

		sendCommand(CMD_SET_SWITCH_USER);

	} // End of Start configuration task....

	
	//Works on current connected device
	@Override
	protected boolean processCommandResponse(ByteArrayBuffer byAB) {
		// Only one CRLF-terminated line is taken from the saved bytes per call. Any further
		// complete lines stay in m_strSavedData for later calls.
		boolean bResponseProcessed = super.processCommandResponse(byAB);

		ScannerHandler.gLogger.putt("UhfReader1128Scanner.processCommandResponse\n");
		
		if (processStandardResponse()) {
			int iCmd = detectCommand(m_strResponse);
			if (iCmd >= 0) {
				ScannerHandler.gLogger.putt("detected command prefix %s\n", CMD_NAMES[iCmd]);
				// replace() removes every occurrence of the prefix, not just the leading one.
				// m_strTrueData is set only when a prefix matched; in the default case it is
				// cleared.
				m_strResponse = m_strResponse.replace(CMD_NAMES[iCmd], "");
				m_strTrueData = m_strResponse;
				bResponseProcessed = true;
			}
			switch (iCmd)	{
			case CMD_CS:
				ScannerHandler.gLogger.putt("detected command %s\n", m_strTrueData);
				// This stored line is what the RD case and the EPC case later inspect to tell
				// which command produced a reply.
				m_strLastCmd = m_strTrueData;
				m_strTrueData = "";
				stopResponseTimer();
				break;
			case CMD_EP:
				ScannerHandler.gLogger.putt("detected EPC in command response %s, newPACS it\n", m_strTrueData);
				ScannerHandler.gLogger.putt("last command: %s\n", m_strLastCmd);
				
				// With no extra fields to post, the EPC is formatted and posted directly.
				// Otherwise it is ignored if read commands are already queued or a read is in
				// progress. Failing both, the EPC becomes the target for new reads. The full-TID
				// read serves both TID and UTIDU, because the RD handling splits its reply.
				if (!m_bUserDataPost && !m_bTidPost && !m_bUTidUPost) {
					m_strTrueData = formatEPC_TID_CSNData(m_strTrueData, m_strEpcPostingFormat, scan_params.byteOrderPost);
					postData(m_strTrueData);
				} else if ((m_lstCommands.indexOf((byte) CMD_READ_TID) >= 0) || (m_lstCommands.indexOf((byte) CMD_READ_UTIDU) >= 0) || (m_lstCommands.indexOf((byte) CMD_READ_FUL_TID) >= 0) || (m_lstCommands.indexOf((byte)CMD_READ_USER_DATA) >= 0)) {
					ScannerHandler.gLogger.putt("we already added commands to read ud/tid/utidu, skip EPC\n");
				} else {
					if (m_strLastCmd.startsWith(".rd") ) {
						ScannerHandler.gLogger.putt("we are in read user data mode already\n");
					} else {
						m_strLatestEPC = m_strTrueData;
						ScannerHandler.gLogger.putt("detected EPC %s, try to read user data or tid\n", m_strLatestEPC);
						m_iMode = 2;
						if (m_bTidPost || m_bUTidUPost) putCommand(CMD_READ_FUL_TID);
						if (m_bUserDataPost) putCommand(CMD_READ_USER_DATA);
					}
				}
				
				break;
				
			case CMD_BC:
				postData(m_strTrueData);
				break;
				
			case CMD_DT:
				break;
				
			case CMD_DA:
				break;

			case CMD_PC:
				break;
				
			case CMD_CR:
				break;
				
			case CMD_OK:
				ScannerHandler.gLogger.putt("OK detected\n");
				// Under constant read, both OK and ER after a start trigger queue that trigger
				// again. The queue step at the end then sends it, which keeps the inventory
				// repeating.
				if (m_iLastCmdSent == CMD_START_TRIGGER && m_bConstantRead) {
					putCommand(CMD_START_TRIGGER);
					ScannerHandler.gLogger.putt("send inventory command again\n");
				}
				break;
				
			case CMD_ME:
				m_strTrueData = "";
				break;
				
			case CMD_ER:
				ScannerHandler.gLogger.putt("error detected: %s\n", m_strTrueData);
				m_strTrueData = "";
				if (m_iLastCmdSent == CMD_START_TRIGGER && m_bConstantRead) {
					putCommand(CMD_START_TRIGGER);
					ScannerHandler.gLogger.putt("send inventory command again\n");
				}
				break;
				
			case CMD_SP:
				m_strTrueData = "";
				break;
				
			case CMD_RD:
				
				if (m_strLastCmd.contains("-db usr")) {
					ScannerHandler.gLogger.putt("response for read user data received\n");
					m_strLatestUD = m_strTrueData;
					m_strTrueData = mergeData(m_strLatestUD);
					postData(m_strTrueData);
				}
				
				if (m_strLastCmd.contains("-db tid")) {
					ScannerHandler.gLogger.putt("response for read TID received\n");
					// The first 8 hex characters become the TID and the rest become the UTIDU. A
					// reply shorter than 8 characters would make substring throw. When user data
					// is also wanted, nothing is posted here; the later user-data reply posts the
					// merged result.
					m_strLatestTid = m_strTrueData.substring(0, 8);
					m_strLatestUTidU = m_strTrueData.substring(8);
					if (!m_bUserDataPost) {
						m_strTrueData = mergeData(m_strLatestTid);
						postData(m_strTrueData);
					}
				}
				
				break;
				
			default:
				ScannerHandler.gLogger.putt("command not detected\n");
				m_strTrueData = "";
				break;					
			}
			
			//check if more data in list to send
			if (bResponseProcessed) {
				int iCmd2 = getNextCommand();
				if (iCmd2 > -1) {
					sendCommand(iCmd2);
				} else if (m_iMode == 2 && bConfigured == false) {
					bConfigured = true;
					ScannerHandler.gLogger.putt("UhfReader1128Scanner.setup done\n");
					SendMessage(Constants.MSG_SCANNER_SETUP_DONE, -1, null);	//Let scannerhandler know		            	 
				}
			}
		}
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.processCommandResponse [END]\n");
		return bResponseProcessed;
	}

	
	/**
	 * Returns false and leaves the buffer untouched when no full line has arrived yet. Otherwise
	 * it sets m_strResponse to the line without its CRLF.
	 */
	boolean processStandardResponse() {
		String strBuf;
		int iDelIdx;
		
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.processStandardResponse\n");
		byte[] abSaved = m_strSavedData.toByteArray();
		strBuf = new String(abSaved);
		int iPos = strBuf.indexOf("\r\n"); // carriage return, line feed
		
		boolean bResponseFound = false;
		if (iPos < 0)
			return bResponseFound;

		// Catch packet here
		bResponseFound = true;
		m_strResponse = strBuf.substring(0, iPos);

		// Remove packet here
		iDelIdx = iPos + 2;
		String strRemainder = strBuf.substring(iDelIdx);
		int iByteIdx = 0;
		while (abSaved[iByteIdx] != '\r' || abSaved[iByteIdx + 1] != '\n') ++iByteIdx;
		m_strSavedData.clear();
		m_strSavedData.append(abSaved, iByteIdx + 2, abSaved.length - iByteIdx - 2);

		ScannerHandler.gLogger.putt("%s\n", strRemainder);

		// return true if a packet was found & extracted
		return bResponseFound; 
	} //ends standard response
	

	/* Works on current connected device
	 * false is always returned
	 */
	@Override
	protected boolean parsePacket(ByteArrayBuffer packet) {
		
		boolean bFound = false;
		
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.parsePacket, mode: %d\n", m_iMode);
		// Only mode 0 handles packets here. startConfig and EPC reads set mode 2, which skips this
		// path completely.
		if (m_iMode != 0) return false;
		
		bFound = super.parsePacket(packet);
		if (bFound) {
			int iCmd = detectCommand(m_strTrueData);
			if (iCmd >= 0) {
				ScannerHandler.gLogger.putt("detected command prefix %s\n", CMD_NAMES[iCmd]);
				m_strTrueData = m_strTrueData.replace(CMD_NAMES[iCmd], "");
			}
			
			switch (iCmd) {
			case CMD_CS:
				m_strTrueData = "";
				break;

			case CMD_EP:
				ScannerHandler.gLogger.putt("detected EPC in parse %s, newPACS it\n", m_strTrueData);
				
				break;
			case CMD_BC:
				postData(m_strTrueData);
				break;
				
			case CMD_DT:
				break;
				
			case CMD_DA:
				break;

			case CMD_PC:
				break;
				
			case CMD_CR:
				break;
				
			case CMD_OK:
				m_strTrueData = "";
				break;
				
			case CMD_ME:
				m_strTrueData = "";
				break;

			case CMD_ER:
				ScannerHandler.gLogger.putt("error detected: %s\n", m_strTrueData);
				m_strTrueData = "";
				break;

			case CMD_SP:
				m_strTrueData = "";
				break;
				
			case CMD_RD:
				//this case is for response from tag
				ScannerHandler.gLogger.putt("have user data response in parse\n");
				break;
				
			default:
				ScannerHandler.gLogger.putt("command not detected\n");
				m_strTrueData = "";
				break;
			}//end switch

			// Even a barcode that was just posted leaves this method reporting false.
			bFound = false;
		}

		return bFound;
	}

	protected byte[] makeReadUserDataCommand(int iPos, int iLen, String strEPC) {
		ScannerHandler.gLogger.putt("makeReadUserDataCommand for tag %s at pos %d with length %d\n", strEPC, iPos, iLen/2);
		
		// -sl gives the EPC length in bits: hex characters divided by 2 give bytes, times 8 gives
		// bits. A 24-character EPC is 12 bytes, 96 bits, written as 60. -dl receives half of iLen.
		String strCmd = String.format(".rd -x -db usr -do %04X -ql all -dl %02X -qs s3 -sb epc -sd %s -sl %02X -so 0020  -st s3\r\n", iPos, iLen/2, strEPC, (strEPC.length() / 2) * 8);
		ScannerHandler.gLogger.putt("read user data command: %s\n", strCmd);
		
		return strCmd.getBytes();
	} 
	
	protected byte[] makeReadTidCommand(int iPos, int iLen, String strEPC) {
		ScannerHandler.gLogger.putt("makeReadTidCommand for tag %s at pos %d with length %d\n", strEPC, iPos, iLen/2);
		
		String strCmd = String.format(".rd -x -db tid -do %04X -ql all -dl %02X -qs s3 -sb epc -sd %s -sl %02X -so 0020  -st s3\r\n", iPos, iLen/2, strEPC, (strEPC.length() / 2) * 8);
		ScannerHandler.gLogger.putt("read TID command: %s\n", strCmd);
		
		return strCmd.getBytes();
	}
	
	/*
	 * read user tid
	 * 
	 */
	protected byte[] makeReadUTidUCommand(int icPos, int iLen, String strEPC) {
		ScannerHandler.gLogger.putt("makeReadUTidUCommand for tag %s at pos %d with length %d\n", strEPC, icPos, iLen/2);
	
		// Same layout as the TID command. Only the offset and length passed by sendCommand differ.
		String strCmd = String.format(".rd -x -db tid -do %04X -ql all -dl %02X -qs s3 -sb epc -sd %s -sl %02X -so 0020  -st s3\r\n", icPos, iLen/2, strEPC, (strEPC.length() / 2) * 8);
		ScannerHandler.gLogger.putt("read UTIDU command: %s\n", strCmd);
		
		return strCmd.getBytes();
	}
	
	/**
	 * Returns the index of the first CMD_NAMES entry that starts the string, or -1 when none does.
	 */
	private int detectCommand(String strRspCmd) {
		int i, iCmd = -1;
		
		for (i = 0; i < CMD_NAMES.length; ++i) {
			if (strRspCmd.startsWith(CMD_NAMES[i])) {
				iCmd = i;
				break;
			}
		}
			
		return iCmd;
	}
	
	/* Send CMD_START_TRIGGER
	 * - reset possible other commands in the queue
	 * @return true is always returned
	 */
	public boolean sendStartTrigger() {
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.sendStartTrigger\n");
		// Clearing the queue first means no pending read is sent after the trigger's reply.
		m_lstCommands.clear();
		sendCommand(CMD_START_TRIGGER);
		return true;
	}
	
	@Override
	public void setPower(int iPower) {
		// Maps the caller's value onto 10 to 29 by adding 10 and clamping. For example, 5 gives
		// -o15, 25 gives 35 and is capped at 29, and -3 gives 7 and is raised to 10.
		int iConvertedPower = iPower + 10;
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.setPower: %d (local power = %d)\n", iPower, iConvertedPower);
		
		if (iConvertedPower > 29)
			iConvertedPower = 29;
		if (iConvertedPower < 10)
			iConvertedPower = 10;
		
		ScannerHandler.gLogger.putt("UhfReader1128Scanner.setPower: %d\n", iConvertedPower);
		
		String epCommand = String.format(".sp -s .iv -x -ql all -qs s3 -o%d\r\n", iConvertedPower);
		String dtCommand = String.format(".iv -x -ql all -qs s3 -o%d\r\n", iConvertedPower);
		m_strPowerOption = String.format(" -o%d", iConvertedPower);
		// CMD_EP and CMD_DT equal 1 and 3, so these writes replace the single-press and
		// start-trigger slots of the static table. sendCommand builds the start trigger itself,
		// from m_strPowerOption.
		CMD_DATA[CMD_EP] = epCommand.getBytes().clone();
		CMD_DATA[CMD_DT] = dtCommand.getBytes().clone();
	}
	
	/**
	 * String format data according to user settings
	 * @param strData data as HEX string
	 * @param strEnc posting format
	 * @return formatted data
	 */
	protected String formatData1128(String strData, String strEnc) {
		// HEX/ASCII/DEC
		if (strEnc.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[1])) {
			//data is already in HEX, do nothing
			ScannerHandler.gLogger.putt("newPACS received HEX values\n");
			
		} else if (strEnc.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[2])) {
			ScannerHandler.gLogger.putt("try to convert ASCII\n");

			// Entries 1 to 4 of DATA_POSTING_FORMAT_LIST pick hex, ASCII, big decimal or bytewise
			// decimal. Any other value returns the input unchanged.
			String strOut = hexToAscii1128(strData);
			strData = new String(strOut);
				    			
		} else if (strEnc.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[3])) {
			ScannerHandler.gLogger.putt("try to convert HEX to DEC\n");
			
			String strOut = hexToBigDec1128(strData);
			// When the decimal conversion fails it returns nothing, and the hex text is kept.
			if (strOut.length() > 0) strData = new String(strOut);
	
		} else if (strEnc.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[4])) {
			ScannerHandler.gLogger.putt("try to convert ASCII to DEC BYTEWISE\n");
			
			String strOut = hexToDec1128(strData);
			strData = new String(strOut);
		}
		return strData;
	}//end formatData
	
	/**
	 * Only the field combinations listed below produce output. Any other combination, such as EPC
	 * with UTIDU and user data but no TID, returns an empty string.
	 */
	protected String mergeData(String strUD) {
		String strData = "";
		
		// join the selected fields with the delimiter
		if (m_bEpcPost && !m_bTidPost && !m_bUTidUPost && !m_bUserDataPost) {
			strData = formatData1128(m_strLatestEPC, m_strEpcPostingFormat);
		}
		else if (!m_bEpcPost && m_bTidPost && !m_bUTidUPost && !m_bUserDataPost) {
			strData = formatData1128(m_strLatestTid, m_strTidPostingFormat);
		}
		else if (!m_bEpcPost && !m_bTidPost && m_bUTidUPost && !m_bUserDataPost) {
			strData = formatData1128(m_strLatestUTidU, m_strUTidUPostingFormat);
		}
		else if (!m_bEpcPost && !m_bTidPost && !m_bUTidUPost && m_bUserDataPost) {
			strData = formatData1128(strUD, m_strUserDataPostingFormat);
		}
		else if (m_bEpcPost && m_bTidPost && !m_bUTidUPost && !m_bUserDataPost) {
			String sEPC = formatData1128(m_strLatestEPC, m_strEpcPostingFormat);
			String sTID = formatData1128(m_strLatestTid, m_strTidPostingFormat);
			strData = sEPC + m_strDelimiter + sTID;
		}
		else if (m_bEpcPost && !m_bTidPost && !m_bUTidUPost && m_bUserDataPost) {
			String sEPC = formatData1128(m_strLatestEPC, m_strEpcPostingFormat);
			String sUD = formatData1128(strUD, m_strUserDataPostingFormat);
			strData = sEPC + m_strDelimiter + sUD;
		}
		else if (!m_bEpcPost && m_bTidPost && !m_bUTidUPost && m_bUserDataPost) {
			String strTID = formatData1128(m_strLatestTid, m_strTidPostingFormat);
			String sUD = formatData1128(strUD, m_strUserDataPostingFormat);
			strData = strTID + m_strDelimiter + sUD;
		}
		else if (m_bEpcPost && !m_bTidPost && m_bUTidUPost && !m_bUserDataPost) {
			String sEPC = formatData1128(m_strLatestEPC, m_strEpcPostingFormat);
			String sUTIDU = formatData1128(m_strLatestUTidU, m_strUTidUPostingFormat);
			strData = sEPC + m_strDelimiter + sUTIDU;
		}
		else if (!m_bEpcPost && m_bTidPost && m_bUTidUPost && !m_bUserDataPost) {
			String sTID = formatData1128(m_strLatestTid, m_strTidPostingFormat);
			String sUTIDU = formatData1128(m_strLatestUTidU, m_strUTidUPostingFormat);
			strData = sTID + m_strDelimiter + sUTIDU;
		}
		else if (m_bEpcPost && m_bTidPost && m_bUTidUPost && !m_bUserDataPost) {
			String sEPC = formatData1128(m_strLatestEPC, m_strEpcPostingFormat);
			String sTID = formatData1128(m_strLatestTid, m_strTidPostingFormat);
			String sUTIDU = formatData1128(m_strLatestUTidU, m_strUTidUPostingFormat);
			strData = sEPC + m_strDelimiter + sTID + m_strDelimiter + sUTIDU;
		}
		else if (!m_bEpcPost && !m_bTidPost && m_bUTidUPost && m_bUserDataPost) {
			String sUTIDU = formatData1128(m_strLatestUTidU, m_strUTidUPostingFormat);
			String sUD = formatData1128(strUD, m_strUserDataPostingFormat);
			strData = sUTIDU + m_strDelimiter + sUD;
		}
		else if (m_bEpcPost && m_bTidPost && m_bUserDataPost) {
			//EPC/TID/UD is almost the same as EPC/TID/UTIDU/UD
			String sEPC = formatData1128(m_strLatestEPC, m_strEpcPostingFormat);
			ScannerHandler.gLogger.putt("EPC: %s\n", sEPC);
			String sTID = formatData1128(m_strLatestTid, m_strTidPostingFormat);
			ScannerHandler.gLogger.putt("TID: %s\n", sTID);
			strData = sEPC + m_strDelimiter + sTID;
			if (m_bUTidUPost) {
				String sUTIDU = formatData1128(m_strLatestUTidU, m_strUTidUPostingFormat);
				ScannerHandler.gLogger.putt("UTIDU: %s\n", sUTIDU);
				strData += m_strDelimiter + sUTIDU;
			}
			String sUD = formatData1128(strUD, m_strUserDataPostingFormat);
			ScannerHandler.gLogger.putt("UD: %s\n", sUD);
			strData += m_strDelimiter + sUD;
		}
		return strData;
	}//end mergeData
	
	private String hexToAscii1128(String hexStr) {
		//each character is encoded as two hex digits
		
		String strBlock = new String("");
		// Reads two hex digits at a time. "414243" gives "ABC". A trailing odd digit is dropped by
		// the loop bound, and a pair that fails to parse is logged and skipped. The result is
		// trimmed.
		if (hexStr == null || hexStr.length() <= 1) return strBlock;
		
		byte[] bhexStr = hexStr.getBytes(); 
		int iBeg = 0;
		
		// A leading byte of 127 is skipped before the pairs are read.
		if ((short)bhexStr[0] == 127) {
			iBeg = 1;
		}
		
		for (int idx = iBeg; idx < bhexStr.length - 1; ) {
			int iEnd = idx + 2;
			String str = hexStr.substring(idx, iEnd);
		    idx = iEnd;
		    int x = 0;
		    try {
		    	String myIntStr = "0x"+ str;
		    	x = Integer.decode(myIntStr).intValue();
		    	strBlock += String.format("%c", x);
		    } catch(NumberFormatException nfe) {
		    	ScannerHandler.gLogger.putt("can't convert block to int: %s from %s\n", str, hexStr);
		    }
		}
		return strBlock.trim();
	}

	private String hexToDec1128(String hexStr) {
		//each byte is encoded as two hex digits
		String strBlock = new String("");
		
		byte[] bhexStr = hexStr.getBytes();
		// Each byte is written in decimal with no separator, so "0A10" gives "1016". A pair that
		// fails to parse clears what was built so far, but later pairs are still added; "41ZZ42"
		// gives "66".
		for (int idx = 0; idx < bhexStr.length - 1; ) {
			int iEnd = idx + 2;
			String str = hexStr.substring(idx, iEnd);
		    idx = iEnd;
		    int x = 0;
		    try {
		    	String myIntStr = "0x"+ str;
		    	x = Integer.decode(myIntStr).intValue();
		    	strBlock += String.format("%d", x);
		    } catch(NumberFormatException nfe) {
		    	strBlock = "";
		    }
		}
		return strBlock;
	}
	
	private String hexToBigDec1128(String hexStr) {
		ScannerHandler.gLogger.putt("hexToBigDec: %s\n", hexStr);
		String res = "";
		try {
			// Reads the whole string as one base-16 number, so "1F4" gives "500". Input that
			// cannot be parsed gives an empty result, which formatData1128 treats as keeping the
			// hex.
			BigInteger x = new BigInteger(hexStr, 16);
			res = x.toString();
		} catch (NumberFormatException nfe) {
			ScannerHandler.gLogger.putt("can't convert HEX to DEC: %s\n", nfe.toString());
			res = "";
		}
		return res;
	}
	
}
