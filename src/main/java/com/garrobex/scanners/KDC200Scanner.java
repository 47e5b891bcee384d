/*
 * Drives a KDC200 barcode scanner on top of the Scanner base class. Commands are queued with
 * putCommand and the first one is sent directly. processCommandResponse matches each response to
 * m_iLastCmdSent, then pulls the next queued command or ends the mode. Most responses end with
 * '@', and the bytes before it land in m_btResponse. The batch dump instead starts with a 3-byte
 * total length followed by length-prefixed records that may span several packets. Every sent
 * command arms a resend timer, and parsePacket strips a leading '@' and zero padding before the
 * base class sees the packet.
 */
package com.garrobex.scanners;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

public class KDC200Scanner extends Scanner {
	private final static byte CMD_WAKEUP = 1;
	private final static byte CMD_READ_SCANNER_SN = 2;
	private final static byte CMD_BEAM = 3;
	private final static byte CMD_GET_TOKEN = 4;
	private final static byte CMD_GET_SCANS_NUM = 5;
	private final static byte CMD_GET_SCANS = 6;
	private final static byte CMD_DISABLE_ZEROS = 7;
	
	/**
	 * Indexed by the CMD_ constants, so row 0 is a placeholder and the row order must match the
	 * constant values 1 to 7; sendCommand sends a row's bytes unchanged.
	 */
	private final static byte[][] CMD_DATA = {
			{},									// 0
			{'W'},
			{'M'},
			{'D'},
			{'G', 'Z', 'S', 'G'},
			{'N'},
			{'P'},
			{'b', 'T', 'W', '0'}
	};
	
	/**
	 * Payload of the last '@'-terminated response, set by processStandardResponse; null when '@'
	 * was the first byte.
	 */
	private byte[] m_btResponse = null;
	private String m_strSecureToken = new String();
	
	private long m_nScansNum = 0;
	
	/**
	 * Total record bytes announced by the batch header; 0 means the header has not been read yet,
	 * which is how processGetScans recognises the first packet.
	 */
	private long m_nTotalBatchBytes = 0;
	/**
	 * Bytes consumed from the batch stream so far, including the 3 header bytes counted on the
	 * first packet.
	 */
	private long m_nTotalReceivedBytes = 0;
	
	KDC200Scanner(String adr, String name, ScannerCallbacks callback, int conn_type) {
		super(adr, name, callback, conn_type);
		m_iScannerType = 1;
		m_iStartByte = 0;
		m_iActionByte = 10;
		
		ScannerHandler.gLogger.putt("KDC200 scanner object created\n");
	}
	
	TimerTask taskResend = null;
    Timer timerResend = null;
    
    /**
     * Cancels any earlier timer so only one resend task exists. After delay ms the task stops its
     * own timer and resends m_iLastCmdSent, and sendCommand re-arms a fresh timer, so the command
     * repeats every delay ms until a handled response stops the timer.
     */
    void startResendTimer(int delay, int period) {
    	stopResendTimer();
    	
    	taskResend = new TimerTask() {
			@Override
			public void run() {
				stopResendTimer();
				sendCommand(m_iLastCmdSent);
			}
    	};
    	
    	timerResend = new Timer();
    	timerResend.scheduleAtFixedRate(taskResend, delay, period);    	
    }
    
    /**
     * The null checks let this run when no timer is armed, as it does at the start of
     * startResendTimer.
     */
    void stopResendTimer() {
    	if (taskResend != null)
    		taskResend.cancel();
    	if (timerResend != null)
    		timerResend.cancel();
    	taskResend = null;
    	timerResend = null;
    }
	
    /**
     * Start the KDC200 scanner in 'config mode': reads the secure token and
     * the scanner serial number.
     */
    @Override
    public void startConfig() {
    	super.startConfig();
    	
    	m_iMode = 3;
    	
    	// turn off padding from KDC200    	
    	putCommand(CMD_DISABLE_ZEROS);
    	
    	// read secure token and serial number
		putCommand(CMD_GET_TOKEN);
		// The serial-number step is queued last here because its handler calls finishMode when the
		// queue is empty, which ends config mode.
		putCommand(CMD_READ_SCANNER_SN);
    	
    	// activate the scanner
    	sendCommand(CMD_WAKEUP);
    }

    /**
     * Queue a barcode read command.
     */
    public void issueBeam() {
    	// Only queues the commands; they go out when a later response pulls them with
    	// getNextCommand.
    	putCommand(CMD_WAKEUP);
    	putCommand(CMD_BEAM);
    }
    
    /**
     * Start the KDC200 scanner in 'batch mode': reads the barcodes stored
     * in the scanner memory.
     */
    @Override
    public void startBatch() {
    	super.startBatch();

    	// Drops leftover queued commands and resets the byte counters, because processGetScans
    	// treats a zero total as a batch header that has not been read yet.
    	m_lstCommands.clear();
    	
    	m_nTotalBatchBytes = 0;
    	m_nTotalReceivedBytes = 0;
    	
		m_Barcodes.clear();

		// turn off padding from KDC200
		putCommand(CMD_DISABLE_ZEROS);
		putCommand(CMD_GET_TOKEN);
		putCommand(CMD_READ_SCANNER_SN);
    	
    	// read scans memory counter
    	putCommand(CMD_GET_SCANS_NUM);
    	
    	// read scans memory dump
    	putCommand(CMD_GET_SCANS);
    	
    	// activate the scanner
    	sendCommand(CMD_WAKEUP);
    }
    
    @Override
    protected void sendCommand(int cmd) {
    	super.sendCommand(cmd);

		// cmd must be a valid CMD_DATA index; the first automatic resend comes 2000 ms later
		// unless a response stops the timer.
		sendData(CMD_DATA[cmd]);
		
		startResendTimer(2000, 10000);
    }
    
    @Override
    protected boolean processCommandResponse(ByteArrayBuffer incoming) {
    	boolean bRet = super.processCommandResponse(incoming);

    	// When a handler returns false, the queue is not advanced and the next incoming data is
    	// handled against the same command.
    	switch (m_iLastCmdSent) {
    	case CMD_DISABLE_ZEROS:
    		if (processStandardResponse()) {
    			int next = getNextCommand();
    			if (next > -1)
    				sendCommand(next);
    			else
    				setBarcodeMode();
    		}
    		break;
    	case CMD_WAKEUP:
    		if (processStandardResponse()) {
    			int next = getNextCommand();
    			if (next > -1)
    				sendCommand(next);
    			else
    				setBarcodeMode();
    		}
    		break;
    	case CMD_GET_TOKEN:
    		if (processReadScannerSecureToken()) {
    			int next = getNextCommand();
    			if (next > -1)
    				sendCommand(next);
    			else
    				setBarcodeMode();
    		}
    		break;
    	case CMD_READ_SCANNER_SN:
    		if (processReadScannerSNResponse()) {
    			int next = getNextCommand();
    			if (next > -1)
    				sendCommand(next);
    			else
    				finishMode();
    		}
    		break;
    	case CMD_GET_SCANS_NUM:
    		if (processGetScansNum()) {
    			int next = getNextCommand();
    			if (next > -1) {
    				sendCommand(next);
    			} else
    				setBarcodeMode();
    		}
    		break;
    	case CMD_GET_SCANS:
    		if (processGetScans()) {
		    	// Signals that the whole dump has been read into m_Barcodes.
		    	SendMessage(Constants.MESSAGE_BATCH, -1, null);
    			
    			int next = getNextCommand();
    			if (next > -1)
    				sendCommand(next);
    			else
    				setBarcodeMode();
    		}
    		break;
    	case CMD_BEAM:
    		// A beam response never advances the queue.
    		processStandardResponse();
    		break;
    	}
    	
    	return bRet;
    }
    
    boolean processReadScannerSNResponse() {
        boolean bRet = processStandardResponse();
    	
    	if (bRet && m_btResponse != null) {
    		m_strScannerSN = new String(m_btResponse);
    		sendString(109, -1, m_strScannerSN);
    	}
    	
    	return bRet;
    }
    
    boolean processReadScannerSecureToken() {
        boolean bRet = processStandardResponse();
    	
    	// An empty or missing payload resets the token to an empty string.
    	if (bRet && m_btResponse != null && m_btResponse.length > 0) {
    		m_strSecureToken = new String(m_btResponse);
    		sendString(119, -1, m_strSecureToken);
    	} else
    		m_strSecureToken = "";
    	
    	return bRet;
    }

    boolean processGetScansNum() {
        boolean bRet = processStandardResponse();
    	// Fewer than 4 payload bytes leave the previous count unchanged. For example, bytes 00 00
    	// 01 2C give 300.
    	if (bRet && m_btResponse != null && m_btResponse.length >= 4) {
    		int b0, b1, b2, b3;
    		
    		b0 = m_btResponse[0] & 0xff;
    		b1 = m_btResponse[1] & 0xff;
    		b2 = m_btResponse[2] & 0xff;
    		b3 = m_btResponse[3] & 0xff;
    		
    		m_nScansNum = (b0 << 32) + (b1 << 16) + (b2 << 8) + b3;
    		
    		ScannerHandler.gLogger.putt("detected scans in memory: %d\n", m_nScansNum);
    	}
    	
    	return bRet;
    }
    
    boolean processGetScans() {
    	ScannerHandler.gLogger.putt("KDC200Scanner.processGetScans\n");
    	
    	boolean bAllDataReceived = false;
    	// Includes any partial record kept from the previous packet.
    	byte[] data = m_strSavedData.toByteArray();
        
    	stopResendTimer();
    	
    	int offset = 0;
        
    	// the first packet starts with a 3-byte total length header
    	if (m_nTotalBatchBytes == 0 && m_strSavedData.length() >= 3) {
    		// Big-endian 24-bit length; for example, bytes 00 01 F4 give 500.
    		m_nTotalBatchBytes = ((data[0] & 0xFF) << 16) + ((data[1] & 0xFF) << 8) + (data[2] & 0xFF);
    		Log.d("scanners_lib", "detected total length " + m_nTotalBatchBytes);
    		offset = 3;
    	}

    	Log.d("scanners_lib", "packet length " + data.length);
    	     
    	// Each record is a length byte L followed by L bytes. Nothing is parsed until the header
    	// has set a non-zero total.
    	for (; offset < data.length && m_nTotalBatchBytes > 0; ) {
    		int barcode_length = data[offset] & 0xFF;
    		Log.d("scanners_lib", "barcode length " + barcode_length);
    		
    		// L >= remaining means the record plus its length byte is not fully buffered yet, so
    		// parsing stops and the tail is kept for the next packet; L of 0 also stops parsing.
    		if (barcode_length >= (data.length - offset) || barcode_length <= 0)
    			break;
    		
    		// The barcode text skips the byte after the length byte and drops the record's last 4
    		// bytes. For example, L=12 yields 7 characters. Records shorter than 5 bytes are
    		// consumed without adding a barcode.
    		if (barcode_length >= 5) {
    			byte[] barcodeBytes = new byte[barcode_length - 5];
    			System.arraycopy(data, offset + 2, barcodeBytes, 0, barcodeBytes.length);
    			String barcode = new String(barcodeBytes);
    			
    			m_Barcodes.add(barcode);
    			Log.d("scanners_lib", "barcode #" + m_Barcodes.size());
    		}
    		
    		offset++; offset += barcode_length;
    	}
    	
		// Keeps the unparsed tail so the next packet can complete it.
		m_strSavedData.clear();
		if ((data.length - offset) > 0)
			m_strSavedData.append(data, offset, (data.length - offset));
		
		m_nTotalReceivedBytes += offset;
		
		Log.d("scanners_lib", "packet " + data.length);
		Log.d("scanners_lib", "offset " + offset);
		Log.d("scanners_lib", "rest " + m_strSavedData.length());
		Log.d("scanners_lib", "expecting " + m_nTotalBatchBytes);
		Log.d("scanners_lib", "received " + m_nTotalReceivedBytes);
		
		ScannerHandler.gLogger.putt("packet: %d\n", data.length);
		ScannerHandler.gLogger.putt("offset: %d\n", offset);
		ScannerHandler.gLogger.putt("rest: %d\n", m_strSavedData.length());
		ScannerHandler.gLogger.putt("expecting: %d\n", m_nTotalBatchBytes);
		ScannerHandler.gLogger.putt("received: %d\n", m_nTotalReceivedBytes);
		
		// The buffer is cleared once the announced total is reached, so no trailing bytes carry
		// into the next command.
		if (m_nTotalReceivedBytes >= m_nTotalBatchBytes && m_nTotalBatchBytes > 0) {
			Log.d("scanners_lib", "all data received");
			ScannerHandler.gLogger.putt("all data received\n");
			bAllDataReceived = true;
			m_strSavedData.clear();
		}
		
		return bAllDataReceived;
    }
    
    boolean processStandardResponse() {
    	String str;
    	boolean bRet = true;

    	ScannerHandler.gLogger.putt("KDC200Scanner.processStandardResponse\n");
    	
    	str = new String(m_strSavedData.toByteArray());
    	// Bytes before the first '@' are the payload, and bytes after it stay buffered for the
    	// next handler. Without '@' the response is incomplete and the resend timer keeps running.
    	int index = str.indexOf('@');
    	
    	if (index >= 0) {
    		stopResendTimer();
    		
    		ScannerHandler.gLogger.putt("response is OK\n");
        	
			if (index > 0) {
				m_btResponse = new byte[index];
				System.arraycopy(m_strSavedData.toByteArray(), 0, m_btResponse, 0, index);
			} else
				m_btResponse = null;
        	
        	m_strSavedData.clear();
        	str = new String(str.substring(index + 1));
        	m_strSavedData.append(str.getBytes(), 0, str.getBytes().length);
    	} else {
    		ScannerHandler.gLogger.putt("response is FAIL\n");
    		bRet = false;
    	}
    	
    	return bRet;
    }
    
    String getSecureToken() {
    	return m_strSecureToken;
    }
    
	/**
	 * Strips a leading '@' and a leading triple zero padding from the packet
	 * before passing it on for further processing.
	 * 
	 * @param packet - a packet to process
	 */
    @Override
	protected boolean parsePacket(ByteArrayBuffer packet) {
		if (packet.byteAt(0) == '@') {
			byte[] src = packet.toByteArray().clone();
			packet.clear();
			packet.append(src, 1, (src.length - 1));
		}
		
		// Runs after the '@' strip, so "@" followed by three zero bytes and then "ABC" becomes
		// "ABC".
		if (packet.length() >= 3 && packet.byteAt(0) == 0 && packet.byteAt(1) == 0 && packet.byteAt(2) == 0) {
			byte[] src = packet.toByteArray().clone();
			packet.clear();
			packet.append(src, 3, (src.length - 3));
		}
		
		return super.parsePacket(packet);
	}
	
	@Override
	public void releaseResource() {
		super.releaseResource();
		// Stops the resend timer so no command is sent after the resources are released.
		stopResendTimer();
	}
		
}
