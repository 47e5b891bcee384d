/*
 * Cleans a scale's text packet before the base Scanner parser sees it. The text from a fixed start
 * marker up to a fixed trailing byte block is kept and the rest dropped. The kept bytes replace
 * the buffer contents before super.parsePacket runs, and packets missing either sequence are
 * rejected with false.
 */
package com.garrobex.scanners;

import static com.garrobex.scanners.ScannerHandler.gLogger;
import org.apache.http.util.ByteArrayBuffer;

public class Digiweigh101Scanner extends Scanner {

	String m_strResponse = "";
	
	/********************************************************************/

	Digiweigh101Scanner(String strMAC, String strName, ScannerCallbacks cb, int iid) {
		super(strMAC, strName, cb, iid);
		m_iScannerType = 10;
		m_iStartByte = 0;
		m_iActionByte = 13;
		gLogger.putt("Digiweigh101 scanner object created\n");
	}

	/********************************************************************/

	@Override
	public void startConfig() {
		gLogger.putt("Digiweigh101.startConfig\n");
		super.startConfig();
		finishMode();
	}
	
	/********************************************************************/

	@Override
	protected boolean parsePacket(ByteArrayBuffer baInput)
	{
		String strJunk = new String(new byte[]{0x0a, 0x54, 0x41, 0x52, 0x45, 0x0d, 0x0a, 0x4e, 0x45, 0x54, 0x0d, 0x0a, 0x0a, 0x0a});
		String strBegin = new String(new byte[] {0x47, 0x52, 0x4f, 0x53, 0x53});
		String strData = new String(baInput.toByteArray());
		int iBeginPos = strData.indexOf(strBegin);
		// indexOf with a fromIndex of -1 acts like 0, so a missing marker still lets this search
		// the whole text; the trailing-block check runs first and the begin check below then
		// rejects the packet.
		int iJunkPos = strData.indexOf(strJunk, iBeginPos);
		if(iJunkPos == -1)
		{
			gLogger.putt("DIgiweigh - junk not found\n");
			return false;
		}

		if(iBeginPos == -1)
		{
			gLogger.putt("DIgiweigh - begin not found\n");
			return false;
		}

		// Keeps text from the start marker up to, but not including, the trailing block; if the
		// block is searched for only after the marker.
		strData = strData.substring(iBeginPos, iJunkPos);
		// The buffer is rewritten in place, so the base parser and any later reader of baInput see
		// only the kept text.
		baInput.clear();
		baInput.append(strData.getBytes(), 0 ,strData.length());

		
		gLogger.putt("DIgiweigh - found junk, removed\n");
		return super.parsePacket(baInput);
	}
}
