/*
 * Handles a Laserchamp scanner on the Scanner base class, framing packets with start byte 0x02 and
 * action byte 0x0D. Config mode finishes at once without sending commands, and CMD_DATA only has
 * the empty entry 0. In LC mode each parsed packet's last 4 characters are echoed back as an
 * acknowledgement and removed from m_strTrueData.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class LaserchampScanner extends Scanner {
	final private static byte[][] CMD_DATA = {
			{}
	};
	
	String m_strResponse = "";

	private boolean m_bLcMode = true;
	/**
	 * Last acknowledged 4-character tail, used to skip a repeat acknowledgement of the same tail.
	 */
	private String m_strLastACK = "";
	
	LaserchampScanner(String adr, String name, ScannerCallbacks callback, int conn_type) {
		super(adr, name, callback, conn_type);
		m_iScannerType = 28;
		
		ScannerHandler.gLogger.putt("Laserchamp scanner object created\n");
		
		m_iStartByte = 0x02;
		m_iActionByte = 0x0D;
	}
	
    @Override
    public void startConfig() {
    	ScannerHandler.gLogger.putt("LaserchampScanner.startConfig\n");
		super.startConfig();
		finishMode();
    }
    
    @Override
    protected void sendCommand(int cmd) {
    	ScannerHandler.gLogger.putt("LaserchampScanner.sendCommand\n");

    	super.sendCommand(cmd);

		sendData(CMD_DATA[cmd]);
    }
    
    @Override
    protected boolean processCommandResponse(ByteArrayBuffer incoming) {
    	
    	boolean bRet = super.processCommandResponse(incoming);

    	ScannerHandler.gLogger.putt("LaserchampScanner.processCommandResponse\n");

    	switch (m_iLastCmdSent) {
    	}
    	
    	return bRet;
    }
	
	@Override
	protected boolean parsePacket(ByteArrayBuffer packet) {
		boolean res = super.parsePacket(packet);
		
		// in LC mode the last 4 characters are acknowledged and stripped from the data
		if (res && m_bLcMode && m_strTrueData != null && m_strTrueData.length() >= 4) {
			if (sendACK(m_strTrueData.substring(m_strTrueData.length() - 4)))
				m_strTrueData = m_strTrueData.substring(0, m_strTrueData.length() - 4);
		}
		
		return res;
	}

	public void setLCMode(boolean enabled) {
		m_bLcMode = enabled;
	}

	private boolean sendACK(String sIngoingPck) {
		// The four tail bytes overwrite the first four 0x06 bytes, leaving a trailing 0x06.
		byte[] packet = {0x06, 0x06, 0x06, 0x06, 0x06};
    	
		if (m_strLastACK.contentEquals(sIngoingPck))
			return false;
		
		System.arraycopy(sIngoingPck.getBytes(), 0, packet, 0, sIngoingPck.length());
		sendData(packet);
		
		m_strLastACK = sIngoingPck;
		
		return true;
	}
}
