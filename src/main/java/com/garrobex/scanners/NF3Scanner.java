package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class NF3Scanner extends Scanner {
	public static final int CMD_POLL= 1;

	/**
	 * Indexed by command number. Index 0 is an empty placeholder, so CMD_POLL = 1 maps to the poll
	 * frame.
	 */
	private static final byte[][] CMD_DATA = {
		new byte[]{},
		new byte[]{0x53,0x00,0x07, 0x00,0x00, 0x60,0x46} // POLL
	};

	OEM200Frame frame;

	NF3Scanner(String name, String addr, ScannerCallbacks cbs,int containerActivity
	) {
		super(name, addr, cbs,containerActivity);
		m_iScannerType= 36;
		ScannerHandler.gLogger.putt("NF3Scanner scanner object created\n");
	}

	/**
	 * Finishes mode and sends the poll command (01)
	 */
	@Override public void startConfig()
	{
		ScannerHandler.gLogger.putt("NF3Scanner.startConfig\n");
		super.startConfig();
		// Queued commands are dropped so that only the poll chain runs after config.
		m_lstCommands.clear();
		finishMode();
		sendCommand(CMD_POLL);
	}

	/**
	 * Sends command by data-index from CMD_DATA
	 *
	 * @param cmd Command Number from Commands Strings
	 */
	@Override protected void sendCommand(int cmd)
	{
		ScannerHandler.gLogger.putt("NF3Scanner.sendCommand: %d\n",cmd);
		m_iLastCmdSent= cmd;
		// Only the poll goes through the override that arms the response timer and resets retries.
		// Other commands are sent without a timer.
		switch (cmd) {
		case CMD_POLL:
			 // start POLL.
			// example: 0x53,0x00,0x07, 0x00,0x00, 0x60,0x46
			sendData(CMD_DATA[cmd]);
			break;
		default:
			// any other command for later.
			super.sendData(CMD_DATA[cmd]);
		}
	}

	/**
	 * Resets the retry counter and starts the response timer before sending data.
	 *
	 * @param buff - data to send
	 */
	@Override
	public void sendData(byte[] buff)
	{
		m_iCmdRetry = 3;
		// Each send resets retries to 3 and restarts the response timer.
		startResponseTimer(1000, 1000);
		super.sendData(buff);
	}

	/**
	 * Incoming data from device. See {@link #checkForAnswer}
	 * @param rcv - received data
	 * @return true if command was recognized
	 */
	@Override
	protected boolean processCommandResponse(ByteArrayBuffer rcv){
		ScannerHandler.gLogger.putt("NF3Scanner.processCommandResponse\n");
		return checkForAnswer(rcv);}

	/**
	 * See {@link #checkForAnswer}.
	 * @param rcv - received data
	 * @return true if command was recognized
	 */
	@Override
	protected boolean parsePacket(ByteArrayBuffer rcv){
		ScannerHandler.gLogger.putt("NF3Scanner.parsePacket\n");
		return checkForAnswer(rcv);}

	/**
	 * Check for answer according to scanner's initialization mode.
	 * If command was recognized, then send next command.
	 *
	 * @param rcv - data to parse
	 * @return true if command was recognized
	 */
	boolean checkForAnswer(ByteArrayBuffer rcv){
		ScannerHandler.gLogger.putt("NF3Scanner.CheckForAnswer\n");
		if(rcv==null) {
			ScannerHandler.gLogger.putt("NF3Scanner.CheckForAnswer: data is 'null'. break.\n");
			return false;
		}
		ScannerHandler.gLogger.putt("rest of data:\n");
		ScannerHandler.gLogger.putHex(rcv.buffer());
		boolean result= false;
		ScannerHandler.gLogger.putt("NF3Scanner.CheckForAnswer. m_iLastCmdSent=%d\n",m_iLastCmdSent);
		ScannerHandler.gLogger.putt("NF3Scanner.CheckForAnswer.Command list size : %d\n", m_lstCommands.size());
		// Lone one- or two-byte zero packets are discarded along with any saved partial data, so
		// they cannot corrupt the next frame.
		if(rcv.length()==1 && rcv.byteAt(0)==0x00){
			ScannerHandler.gLogger.putt("NF3Scanner.CheckForAnswer.clear 1 zero\n");
			rcv.clear();
			m_strSavedData.clear();
		}
		else if(rcv.length()==2 && rcv.byteAt(0)==0x00 && rcv.byteAt(1)==0x00){
			ScannerHandler.gLogger.putt("NF3Scanner.CheckForAnswer.clear 2 zeros\n");
			rcv.clear();
			m_strSavedData.clear();
		}
		// A valid frame after a poll queues another poll, which keeps polling continuously.
		if((m_iLastCmdSent==CMD_POLL) &&
			processStandardFrame(rcv)){
			result=true;
			m_strSavedData.clear();
			m_lstCommands.clear();
			putCommand(CMD_POLL);
		}
		// firing next command in the list (it should be on the top)
		if(result)
		{
			int cmd= getNextCommand();
			if(cmd>-1)sendCommand(cmd);
		}
		return result;
	}

	private boolean processStandardFrame(ByteArrayBuffer rcv) {
		ScannerHandler.gLogger.putt("NF3Scanner.processStandardFrame:\n");
		// Fewer than 5 bytes cannot form a frame. The data is left in place, possibly for a later,
		// longer buffer.
		if(rcv==null || rcv.length()<5 ) {
			ScannerHandler.gLogger.putt("NF3Scanner.processStandardFrame m_strSavedData.length()<5\n");
			return false;}
		ScannerHandler.gLogger.putHex(rcv.toByteArray());
		frame= new OEM200Frame(rcv);
		if(frame==null || !frame.isFrameCorrect()) {
			ScannerHandler.gLogger.putt("NF3Scanner.processStandardFrame frame not correct\n");
			return false;}

		ScannerHandler.gLogger.putt("NF3Scanner.processStandardFrame frame correct!!!\n");
		int pacs= frame.getPACS();
		// A PACS of 0 means no credential. The frame still counts as valid, so polling goes on
		// without posting.
		if(pacs!=0){
			m_baTrueData.clear();
			m_strSavedData.clear();
			m_strTrueData="";
			// The value is posted as a decimal string, for example a PACS of 4660 posts "4660".
			String data= String.format("%d", pacs);
			ScannerHandler.gLogger.putt("NF3Scanner.detected PACS: %d\n",pacs);
			postData(data);
		}
		ScannerHandler.gLogger.putt("NF3Scanner.processStandardFrame frame correct payload NOT null!!!\n");
		return true;
	}
}
