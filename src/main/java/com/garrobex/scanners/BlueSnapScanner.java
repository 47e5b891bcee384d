/*
 * Hands packets from a device to the Bridge base class. The constructor attaches the remote device
 * before the type and framing bytes are set. parsePacket copies the whole buffer into
 * m_strTrueData and m_baTrueData and passes it through attachPacketFromRemote and
 * parsePacketFromRemote. The saved data is cleared after each non-empty packet.
 */
package com.garrobex.scanners;

import android.content.Context;
import org.apache.http.util.ByteArrayBuffer;

public class BlueSnapScanner extends Bridge
{



  /**
   * Holds a single empty row, so only command 0 has data, and sending it writes an empty array.
   */
  private static final byte[][] CMD_DATA =
  {
    new byte[0],

  };

  BlueSnapScanner(String strName,
                          String strAddress,
                          ScannerCallbacks callbacks,
                          int iScannerID,
                          Context context)
  {
    super(strName, strAddress, callbacks, iScannerID, context);
    attachRemoteDevice(m_strRemoteScannerName);
    m_iScannerType = 101;
    m_iStartByte = 0x00;
    m_iActionByte = 0x0D;

    ScannerHandler.gLogger.putt("BlueSnap scanner object created\n");
  }


  protected void sendCommand(int iCommand)
  {
      ScannerHandler.gLogger.putt("BlueSnapScanner.sendCommand\n");
    super.sendCommand(iCommand);

    sendData(CMD_DATA[iCommand]);
  }


  protected boolean parsePacket(ByteArrayBuffer baData)
  {
      ScannerHandler.gLogger.putt("BlueSnapScanner.parsePacket\n");
      boolean bResult = false;
          // An empty buffer returns false and leaves every buffer untouched.
          if(baData.length() > 0)
          {
              m_strTrueData = new String(baData.toByteArray());
              m_baTrueData.clear();
              m_baTrueData.append(baData.toByteArray(), 0, baData.length());

              attachPacketFromRemote(m_baTrueData);
              if(parsePacketFromRemote())      bResult = true;
              // The saved data is cleared whether or not the remote parse succeeded, so a failed
              // packet is not combined with the next one.
              m_strSavedData.clear();
          }
      return bResult;

  }

}
