package com.garrobex.scanners;

import android.annotation.SuppressLint;
import android.content.Context;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Configures a BlueSnap bridge by sending a chain of text commands in command mode, one at a time,
 * each waiting for its reply.
 */
public class BlueSnapSetupScanner extends Scanner
{
	Context mContext;
	
	// commands sent to the BlueSnap bridge for initialization
	private static final byte CMD_COMMAND_MODE			= 1;	// enter command mode
	private static final byte CMD_SET_ADDR				= 2;	// set address of remote device
	private static final byte CMD_SET_MODE				= 3;	// set connection mode
	private static final byte CMD_SET_PIN				= 4;	// set PIN code
	private static final byte CMD_RESET					= 5;	// reboot the bridge
	private static final byte CMD_SET_AUTH				= 6;	// set authentication
	private static final byte CMD_ABORT				= 7;	// leave command mode

	/**
	 * Indexed directly by the CMD_ constants, so the order of rows must match their values; row 0
	 * is never sent. Only CMD_COMMAND_MODE, CMD_SET_MODE, CMD_RESET and CMD_ABORT are sent from
	 * this table, the other rows are built at send time.
	 */
	private static final byte[][] CMD_DATA =
			{
					new byte[0], 							// dummy to skip index 0
					{(byte) '$', (byte) '$', (byte) '$'}, 							// CMD_COMMAND_MODE
					{(byte) 'S', (byte) 'R', (byte) ','},							// CMD_SET_ADDR
					{(byte) 'S', (byte) 'M', (byte) ',', (byte) '3', 0x0d},			// CMD_SET_MODE
					{(byte) 'S', (byte) 'P', (byte) ','}, 							// CMD_SET_PIN
					{(byte) 'R', (byte) ',', (byte) '1', 0x0d},						// CMD_RESET
					{(byte) 'S', (byte) 'O', (byte) ','},							// CMD_SET_AUTH
					{(byte) '-', (byte) '-', (byte) '-'},							// CMD_ABORT
			};

	
	String m_strResponse = "";
	
	String m_strAddr = "";
	String m_strPin = "";
	boolean m_bAutoconnect = false;
	boolean m_bAuthen = false;

	BlueSnapSetupScanner(String deviceAddr, String deviceName, ScannerCallbacks scanner, int binary, Context mContext)
	{
		super(deviceAddr, deviceName, scanner, binary);
		this.mContext = mContext;
		// Action byte 13 is the carriage return that ends each bridge reply.
		m_iScannerType = 104;
		m_iStartByte = 0;
		m_iActionByte = 13;
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner scanner object created\n");
	}
	
	@Override
	public void startConfig()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.startConfig. RemoteAddr=%s \n", m_strAddr);
		super.startConfig();
		// Setup runs only when both an address and a PIN are present; otherwise the mode finishes
		// without touching the bridge.
		if((m_strAddr != null) && (m_strAddr.length() > 0) && (m_strPin != null) && (m_strPin.length() > 0))
		{
			// Commands are queued in the order they must run after command mode is entered;
			// CMD_RESET is queued last because the bridge reboots on it.
			putCommand(CMD_SET_ADDR);
			putCommand(CMD_SET_PIN);
			if(m_bAutoconnect)
				putCommand(CMD_SET_MODE);
			putCommand(CMD_SET_AUTH);
			putCommand(CMD_RESET);
			// Only command mode is sent now; each queued command is sent after the previous one
			// gets a reply.
			sendCommand(CMD_COMMAND_MODE);
		}
		else
			super.finishMode();
	}

	/**
	 * send data for a given Bluesnap command
	 * 
	 * @param iCmd the command to send
	 */
	@SuppressLint("DefaultLocale")
	@Override
	protected void sendCommand(int iCmd)
	{
		// Recorded before sending so processCommandResponse and noResponse can tell which reply is
		// expected.
		m_iLastCmdSent = iCmd;
		if(iCmd == CMD_SET_AUTH) {
			// Authentication flag is sent as a digit, for example true gives "SA,1\r".
			String strCmd = String.format("SA,%d\r", m_bAuthen?1:0);
			sendData(strCmd.getBytes(), 100);
		} else if(iCmd == CMD_SET_ADDR) {
			String strCmd = String.format("SR,%s\r",  m_strAddr);
			sendData(strCmd.getBytes(), 100);
		} else if(iCmd == CMD_SET_PIN) {
			String strCmd = String.format("SP,%s\r",  m_strPin);
			sendData(strCmd.getBytes(), 100);
		}
		else
			sendData(CMD_DATA[iCmd], 50);
		// Every command, including abort, arms the response timer; a missing reply ends up in
		// noResponse with m_iLastCmdSent still naming this command.
		startResponseTimer(5000, 5000);
	}
	
	/**
	 * process a response for the command previously sent to the bridge
	 * 
	 * @param bytes the received data
	 * @return true if a valid response received
	 */
	@Override
	protected boolean processCommandResponse(ByteArrayBuffer bytes)
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processCommandResponse\n");
		switch(m_iLastCmdSent)
		{
			case CMD_COMMAND_MODE:
				if(processCommandModeResponse())
				{
					stopResponseTimer();
					int iCmdSend = getNextCommand();
					if(iCmdSend > -1) sendCommand(iCmdSend);
					else finishMode();
					return true;
				}
				break;

			case CMD_SET_ADDR:
				if(processSetAddr())
				{
					stopResponseTimer();
					int iCmdSend = getNextCommand();
					if(iCmdSend > -1) {
						sendCommand(iCmdSend);
						// The disconnect and the setup-done message go out right after the reset
						// is sent, without waiting for the "Reboot" reply.
						if(iCmdSend == CMD_RESET) {
							synchronized (this) {
								sendDisconnectFromDeviceMessage();
								SendMessage(Constants.MESSAGE_TOAST, -1, "BlueSnap setup done, Bluetooth now disconnected.");
								ScannerHandler.gLogger.putt("BlueSnapSetupScanner.send BlueSnap setup done toast\n");
							}
						}
					}
					else finishMode();
					return true;
				}
				break;

			case CMD_SET_PIN:
				if(processSetPin())
				{
					stopResponseTimer();
					int iCmdSend = getNextCommand();
					if(iCmdSend > -1) {
						sendCommand(iCmdSend);
						if(iCmdSend == CMD_RESET) {
							synchronized (this) {
								sendDisconnectFromDeviceMessage();
								SendMessage(Constants.MESSAGE_TOAST, -1, "BlueSnap setup done, Bluetooth now disconnected.");
								ScannerHandler.gLogger.putt("BlueSnapSetupScanner.send BlueSnap setup done toast2\n");
							}
						}
					}
					else finishMode();
					return true;
				}
				break;

			case CMD_SET_MODE:
				if(processSetMode())
				{
					stopResponseTimer();
					int iCmdSend = getNextCommand();
					if(iCmdSend > -1) {
						sendCommand(iCmdSend);
						if(iCmdSend == CMD_RESET) {
							synchronized (this) {
								sendDisconnectFromDeviceMessage();
								SendMessage(Constants.MESSAGE_TOAST, -1, "BlueSnap setup done, Bluetooth now disconnected.");
								ScannerHandler.gLogger.putt("BlueSnapSetupScanner.send BlueSnap setup done toast4\n");
							}
						}
					}
					else finishMode();
					return true;
				}
				break;

			case CMD_SET_AUTH:
				if(processSetAuth())
				{
					stopResponseTimer();
					int iCmdSend = getNextCommand();
					if(iCmdSend > -1) {
						sendCommand(iCmdSend);
						if(iCmdSend == CMD_RESET) {
							synchronized (this) {
								sendDisconnectFromDeviceMessage();
								SendMessage(Constants.MESSAGE_TOAST, -1, "BlueSnap setup done, Bluetooth now disconnected.");
								ScannerHandler.gLogger.putt("BlueSnapSetupScanner.send BlueSnap setup done toast3\n");
							}
						}
					}
					else finishMode();
					return true;
				}
				break;

			case CMD_RESET:
				if(processReset())
				{
					stopResponseTimer();
					int iCmdSend = getNextCommand();
					if(iCmdSend > -1) sendCommand(iCmdSend);
					else finishMode();
					return true;
				}
				break;

			case CMD_ABORT:
				ScannerHandler.gLogger.putt("BlueSnapSetupScanner.Scanner.parse().CMD_ABORT\n");
				if(processAbort())
				{
					ScannerHandler.gLogger.putt("BlueSnapSetupScanner.Scanner.parse().CMD_ABORT2\n");
					stopResponseTimer();
					// Pending queued commands are dropped so nothing is sent after leaving command
					// mode.
					m_lstLastCmdSent.clear();
					finishMode();
					return true;
				}
				break;
		}
		// False leaves the unmatched data buffered and the response timer running, so a later read
		// or the timeout decides.
		return false;
	}

	/**
	 * called if the device does not respond on the last command sent
	 * 
	 * <pre>
	 * if last sent command was abort
	 * 		clear pending commands and finish
	 * if last sent command was command mode
	 * 		send abort command
	 * otherwise
	 * 		call super.noResponse
	 * </pre>
	 */
	@Override
	protected void noResponse()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.noResponse\n");
		ScannerHandler.gLogger.putt("no response for command %d\n", m_iLastCmdSent);
		// A missing reply to abort is not retried; the queue is cleared and the mode ends anyway.
		if(m_iLastCmdSent == CMD_ABORT) {
			ScannerHandler.gLogger.putt("no response for abort command, skip it\n");
			m_lstLastCmdSent.clear();
			finishMode();
		}
		else if(m_iLastCmdSent == CMD_COMMAND_MODE)
		{
			ScannerHandler.gLogger.putt("BlueSnapSetupScanner.noResponse m_iLastCmdSent == CMD_COMMAND_MODE\n");
			// If the bridge never answered "$$$", abort is sent instead of the queued commands.
			sendCommand(CMD_ABORT);
		}
		else {
			ScannerHandler.gLogger.putt("BlueSnapSetupScanner.noResponse super.noResponse()\n");
			super.noResponse();
		}
	}
	
	/**
	 * process a response received from the bridge after it enters the command mode
	 * 
	 * <pre>
	 * proces the standard response
	 * if response contains "CMD"
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processCommandModeResponse()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processCommandModeResponse\n");
		if(processStandardResponse())
		{
			// BlueSnap respond with "CMD"
			if(m_strResponse.contains("CMD"))
			{
				ScannerHandler.gLogger.putt("Response is OK\n");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * process a response received from the bridge after it set remote address
	 * 
	 * <pre>
	 * proces the standard response
	 * if response contains "AOK"
	 * 		return true
	 * if response contains "ERR"
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processSetAddr()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processSetAddr\n");
		if(processStandardResponse())
		{
			// BlueSnap respond with "AOK" if remote address is set ok
			if(m_strResponse.contains("AOK"))
			{
				ScannerHandler.gLogger.putt("Response is OK\n");
				return true;
			}
			// BlueSnap respond with "ERR" if remote address is not set
			if(m_strResponse.contains("ERR"))
			{
				ScannerHandler.gLogger.putt("Response is ERR\n");
				return true;
			}
		}
		return false;
	}

	/**
	 * process a response received from the bridge after the abort command
	 * 
	 * <pre>
	 * proces the standard response
	 * if response contains "END"
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processAbort()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processAbort\n");
		if(processStandardResponse())
		{
			// BlueSnap respond with "END" when leaving command mode
			if(m_strResponse.contains("END"))
			{
				ScannerHandler.gLogger.putt("Response is OK\n");
				return true;
			}
		}
		return false;
	}

	/**
	 * process a response received from the bridge to set device PIN
	 * 
	 * <pre>
	 * proces the standard response
	 * if response contains "AOK"
	 * 		return true
	 * if response contains "ERR"
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processSetPin()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processSetPin\n");
		if(processStandardResponse())
		{
			// BlueSnap respond with "AOK" if the PIN is set ok
			if(m_strResponse.contains("AOK"))
			{
				ScannerHandler.gLogger.putt("Response is OK\n");
				return true;
			}
			// BlueSnap respond with "ERR" if the PIN is not set
			if(m_strResponse.contains("ERR"))
			{
				ScannerHandler.gLogger.putt("Response is ERR\n");
				return true;
			}
		}
		return false;
	}

	/**
	 * process a response received from the bridge to set authentication
	 * 
	 * <pre>
	 * proces the standard response
	 * if response contains "AOK"
	 * 		return true
	 * if response contains "ERR"
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processSetAuth()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processSetAuth\n");
		if(processStandardResponse())
		{
			// BlueSnap respond with "AOK" if authentication is set ok
			if(m_strResponse.contains("AOK"))
			{
				ScannerHandler.gLogger.putt("Response is OK\n");
				return true;
			}
			// BlueSnap respond with "ERR" if authentication is not set
			if(m_strResponse.contains("ERR"))
			{
				ScannerHandler.gLogger.putt("Response is ERR\n");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * process a response received from the bridge to set connection mode
	 * 
	 * <pre>
	 * proces the standard response
	 * if response contains "AOK"
	 * 		return true
	 * if response contains "ERR"
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processSetMode()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processSetMode\n");
		if(processStandardResponse())
		{
			// BlueSnap respond with "AOK" if the mode is set ok
			if(m_strResponse.contains("AOK"))
			{
				ScannerHandler.gLogger.putt("Response is OK\n");
				return true;
			}
			// BlueSnap respond with "ERR" if the mode is not set
			if(m_strResponse.contains("ERR"))
			{
				ScannerHandler.gLogger.putt("Response is ERR\n");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * process a response received from the bridge after it is reset
	 * 
	 * <pre>
	 * proces the standard response
	 * if response contains "Reboot"
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processReset()
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.processReset\n");
		if(processStandardResponse())
		{
			// BlueSnap respond with "Reboot" when it restarts
			if(m_strResponse.contains("Reboot"))
			{
				ScannerHandler.gLogger.putt("Response is OK\n");
				return true;
			}
		}
		return false;
	}

	/**
	 * process most responses received from the bridge - up to the first Carriage return character.
	 * return the  data up to the CR character and preserve the rest of data for later processing.
	 *  
	 * <pre>
	 * if input stream has CR character
	 * 		extract the data before the CR character
	 * 		keep the data after the CR character
	 * 		return true
	 * return false
	 * </pre>
	 * 
	 * @return true if a valid response received
	 */
	boolean processStandardResponse()
	{
		// Only data up to the first carriage return is taken as the reply; anything after it stays
		// buffered for the next call.
		String str = new String(m_strSavedData.toByteArray());
		int index = str.indexOf(0x0d);
		if(index >= 0)
		{
			ScannerHandler.gLogger.putt("BlueSnapSetupScanner.standard response is OK\n");
			m_strResponse = str.substring(0, index);
			// The rest after the CR is written back into the buffer, for example "AOK\rEND" leaves
			// "END" saved.
			str = str.substring(index + 1);
			m_strSavedData.clear();
			m_strSavedData.append(str.getBytes(), 0, str.getBytes().length);
			return true;
		}
		return false;
	}
	
	/**
	 * Set the remote address to connect to
	 * @param straddr the remote address
	 */
	public void setRemoteAddr(String straddr)
	{
		ScannerHandler.gLogger.putt("BlueSnapSetupScanner.setRemoteAddr: %s\n", straddr);
		m_strAddr = straddr;
	}
	
	/**
	 * Set The PIN authentication code
	 * @param strpin the PIN code
	 */
	public void setPin(String strpin)
	{
		m_strPin = strpin;
	}
	
	/**
	 * Set autoconnect of Bluesnap Bridge.
	 * @param autoconnect true to set the connection mode
	 */
	public void setAutoconnect(boolean autoconnect)
	{
		m_bAutoconnect = autoconnect;
	}

	/**
	 * Set authentication.
	 * @param authen true to turn authentication on
	 */
	public void setAuthen(boolean authen)
	{
		m_bAuthen = authen;
	}

	@Override
	public void releaseResource() {
		super.releaseResource();
	}
}
