/*
 * Sends one-byte commands to a Bluetooth tag and leaves packet parsing to the base Scanner.
 * startConfig sends a disable command with the configured auto-off time and calls finishMode. It
 * then switches scan_params to raw mode so received data is handled as bytes. setITagCmd maps a
 * command and its parameter to one of three one-byte payloads.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

//--------------------------------------------------------------------------------------------------
// iTagScanner.java - It is a class for working with the iTag BT device.
//
public class iTagScanner extends Scanner {

    private static final byte[][] CMD_DATA = {
         {0x00},
        {0x01},
        {0x02},
    };
    public static final int ITAG_SEARCH_CMD = 0x01;
    public static final int ITAG_ALARM_SWITCH_CMD = 0x02;
    public static final int ITAG_WARNING_DISTANCE_CMD = 0x03;
    public static final int ITAG_DOUBLE_CLICK_CMD = 0x04;

    /**
     * These values equal ITAG_ALARM_SWITCH_CMD and ITAG_SEARCH_CMD, so passing either of those to
     * setITagCmd takes the disable or enable branch.
     */
    public static final int CMD_DISABLE = 2;
    public static final int CMD_ENABLE = 1;

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // iTagScanner constructor
    //
    iTagScanner (String strConnectionType, String strMacAddr, ScannerCallbacks scannerCallbacks, int iLogLevel)
    {
        super(strConnectionType, strMacAddr, scannerCallbacks, iLogLevel);

        m_iScannerType = 35;
        ScannerHandler.gLogger.putt("iTagScanner object created\n");
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // startConfig
    // called after stopScan
    //
    public void startConfig () {
        ScannerHandler.gLogger.putt("iTagScanner.startConfig\n");
        super.startConfig();
        setITagCmd(CMD_DISABLE, scan_params.auto_off_time);
        finishMode();

        scan_params.bRawMode = true; // iTag data is byte array but not ASCII codes
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // parsePacket
    //
    protected boolean parsePacket(ByteArrayBuffer packetBBuf) {
        ScannerHandler.gLogger.putt("iTagScanner.parsePacket\n");
        return super.parsePacket(packetBBuf);
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // setITagCmd
    // sends an iTag command; a nonzero param selects CMD_DATA[2]
    //
   boolean setITagCmd(int cmd, int reply) {
       ScannerHandler.gLogger.putt("iTagScanner.setITagCmd [cmd:%d, param:%d]\n",cmd, reply);
       int index = 0;
       switch(cmd) {
           case CMD_DISABLE:
               // A zero parameter selects CMD_DATA[0]; the command number is passed on with the
               // payload.
               index = (reply != 0)?2:reply;
               sendData(CMD_DATA[index], cmd);
               break;
           case CMD_ENABLE: {
               index = (reply != 0)?2:reply;
               byte[] data = CMD_DATA[index];
               sendData(data, cmd);
               break;
           }
           case ITAG_WARNING_DISTANCE_CMD:
               // Here the parameter indexes CMD_DATA directly, so it must be 0, 1 or 2, and the
               // payload goes out tagged as ITAG_ALARM_SWITCH_CMD.
               sendData(CMD_DATA[reply], ITAG_ALARM_SWITCH_CMD);
               break;
           // Any other command sends nothing, yet the method still returns true.
           default:
       }

       return true;
   }
}
