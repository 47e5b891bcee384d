/*
 * Extracts a weight reading from a scale packet and passes a normalised value to the base Scanner
 * parser. The text between a fixed marker and the next terminator byte is trimmed and its trailing
 * unit removed. Pound values are converted to kilograms, and the terminator is added back before
 * super.parsePacket runs on the rewritten buffer.
 */
package com.garrobex.scanners;

import static com.garrobex.scanners.ScannerHandler.gLogger;
import org.apache.http.util.ByteArrayBuffer;

public class Digiweigh102Scanner extends Scanner {

	String m_strResponse = "";
	
	/********************************************************************/

	Digiweigh102Scanner(String strMAC, String strName, ScannerCallbacks cb, int iid) {
		super(strMAC, strName, cb, iid);
		m_iScannerType = 11;
		m_iStartByte = 0;
		m_iActionByte = 13;
		gLogger.putt("Digiweigh102 scanner object created\n");
	}

	/********************************************************************/

	@Override
	public void startConfig() {
		gLogger.putt("Digiweigh102.startConfig\n");
		super.startConfig();
		finishMode();
	}
	
	/********************************************************************/

	@Override
	protected boolean parsePacket(ByteArrayBuffer baInput) {
		gLogger.putt("DIgiweigh - parsePacket\n");
		byte[] btCRBytes = new byte[] {0x0d};
		String strCR = new String(btCRBytes);
		String strGross = new String(new byte[]{0x47, 0x52, 0x4f, 0x53, 0x53});
		String strData = new String(baInput.toByteArray());
		int grossPos = strData.indexOf(strGross);
		if(grossPos == -1) {
			gLogger.putt("DIgiweigh - GROSS begin not found\n");
			return false;
		}

		// The terminator is searched for only after the marker, so earlier terminators in the
		// packet are ignored.
		int crPos = strData.indexOf(strCR, grossPos);
		if(crPos == -1) {
			gLogger.putt("GROSS end not found\n");
			return false;
		}

		// Starts after the marker itself, so only the value and unit remain, for example "12.5lb".
		strData = strData.substring(grossPos + strGross.length(), crPos).trim();
		if (strData.endsWith("lb")) {
			// replace strips every occurrence of the unit text, not only the trailing one.
			strData = strData.replace("lb", "");
			gLogger.putt("pounds detected: %s\n", strData);
			try {
				// Pounds to kilograms: 12.5 * 0.453592 = 5.6699, formatted as 5.67; if the number
				// does not parse, the unit-stripped text is passed on unconverted.
				float fWeight = Float.valueOf(strData)*0.453592f;
				strData = String.format("%.02f", fWeight);
				gLogger.putt("round weight in kg: %s\n", strData);
			} catch (NumberFormatException ex) {
			    gLogger.putt("float parse exception: %s\n", ex.toString());
            }
		} else if (strData.endsWith("kg"))
			strData = strData.replace("kg", "");

		// The terminator is restored after the value before the buffer is rewritten.
		strData = strData + '\r';
		baInput.clear();
		baInput.append(strData.getBytes(), 0 ,strData.length());

		return super.parsePacket(baInput);
	}
}
