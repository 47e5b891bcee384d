/*
 * Turns each complete packet from a GPS device into a position message. parsePacket keeps a copy
 * of the raw bytes and runs the base parser, which consumes its argument. When that parser
 * succeeds and the copy holds more than one byte, the parsed text in m_strTrueData gets a "$"
 * prefix and goes to parseResultGPS. That method decodes the sentence with NMEA, reports the
 * position through SendMessage and then clears the shared packet buffers.
 */
package com.garrobex.scanners;

import com.garrobex.scanners.utils.NMEA;
import org.apache.http.util.ByteArrayBuffer;

public class BlueSnapGPSScanner  extends Scanner
{

    BlueSnapGPSScanner(String strName,
            String strAddress,
            ScannerCallbacks callbacks,
            int iScannerID)
    {
        super(strName, strAddress, callbacks, iScannerID);
        m_iScannerType = 30;
        m_iStartByte = 0x24;
        m_iActionByte = 0x0A;

    }


    /**
     * No device commands are needed for this scanner, so the configuration phase ends straight
     * after the base setup.
     */
    public void startConfig()
    {
        ScannerHandler.gLogger.putt("BlueSnapGPSScanner.startConfig\n");
        super.startConfig();
        finishMode();
    }

    /**
     * Returns true only when parseResultGPS does, and that method returns false on every path, so
     * a decoded fix is reported by message and not by the return value.
     */
    protected boolean parsePacket(ByteArrayBuffer baData)
    {
        ScannerHandler.gLogger.putt("BlueSnapGPSScanner.parsePacket\n");
        if (baData != null) {
            // keep a copy of the incoming data before the base parser consumes it
            ByteArrayBuffer baData2 = new ByteArrayBuffer(baData.length());
            baData2.append(baData.toByteArray(), 0, baData.length());

            //here we get all packet GPS
            if (super.parsePacketOrig(baData) == true) {
                if (baData2.length() > 1) {
                    return parseResultGPS("$" + m_strTrueData);

                }
            }
        }
        return false;
    }

    /**
     * Both branches clear m_baTrueData and m_strSavedData, so each call starts the next packet
     * from empty buffers whether or not the sentence was understood.
     */
    boolean parseResultGPS(String sGGA){
        int iL = sGGA.length();
        if (sGGA != null && sGGA.length() > 0) {
            ScannerHandler.gLogger.putt("BlueSnapGPSScanner.parseResultGPS. L=%d:\n%s\n", iL, sGGA);
            ScannerHandler.gLogger.putHex((byte[]) null);
            NMEA obj = new NMEA();
            // A null result from parse means the text is not a format NMEA handles, and in that
            // case no message is sent.
            if(obj.parse(sGGA) != null){
                String sPos = ( obj.position.toString());
                ScannerHandler.gLogger.putt("BlueSnapGPSScanner.parseResultGPS. Result [Quality: %d]:\n%s\n", obj.position.quality, sPos );
                SendMessage(Constants.MSG_GPS_DATA, 0, obj.position);
            }
            else
                ScannerHandler.gLogger.putt("BlueSnapGPSScanner.parseResultGPS. unknown format\n");

            m_baTrueData.clear();
            m_strSavedData.clear();
            return false;
        }
        else{
            ScannerHandler.gLogger.putt("BlueSnapGPSScanner.parseResultGPS. L=%d  return\n", iL);
            m_baTrueData.clear();
            m_strSavedData.clear();
            return false;
        }

    }

}
