/*
 * Drives a laser distance meter through single-byte commands and turns its notification buffers
 * into text results. Commands are chosen by index into CMD_DATA and sent with sendData.
 * startConfig and setConstantRead switch tracking on or off, and Measurement triggers one reading.
 * Both incoming paths, processCommandResponse and parsePacket, hand the buffer to
 * parseResultDISTO. That method reads a 36-character characteristic UUID prefix, decodes the
 * little-endian value after it and stores the text in m_baTrueData, sending distances through
 * prepareValue for unit conversion and optional rounding down; bConstReadProc is the shared state
 * that remembers whether tracking was started.
 */
package com.garrobex.scanners;

import static com.garrobex.scanners.ScannerHandler.gLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.apache.http.util.ByteArrayBuffer;

/*****************************************************************************************************/

public class DISTOLeicaScanner extends Scanner {

    /**
     * Command payloads indexed by the CMD_ constants below; entry 0 is an empty array that no
     * constant here selects, so the constants pick entries 1 to 5.
     */
    private static final byte[][] CMD_DATA = {
            "".getBytes(),
            {(byte) 0x6f},
            {(byte) 0x70},
            {(byte) 0x67},
            {(byte) 0x74},
            {(byte) 0x73}
    };

    // Commands - used in indices for CMD_DATA
    private static final byte CMD_LASER_ON = 1;
    private static final byte CMD_LASER_OFF = 2;
    private static final byte CMD_TRIGGER_DISTANCE_MEASUREMENT = 3;
    private static final byte CMD_START_TRACKING = 4;
    private static final byte CMD_STOP_TRACKING = 5;

    /**
     * Characteristic identifiers compared with the first 36 characters of each incoming buffer by
     * exact, case-sensitive equals, so incoming text must use the same letter case as these
     * strings; the command identifier is not matched by parseResultDISTO.
     */
    public static final String DISTO_CHARACTERISTIC_DISTANCE = "3ab10101-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_DISTANCE_DISPLAY_UNIT = "3ab10102-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_INCLINATION = "3ab10103-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_INCLINATION_DISPLAY_UNIT = "3ab10104-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION = "3ab10105-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION_DISTPLAY_UNIT = "3ab10106-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_HORIZONTAL_INCLINE = "3ab10107-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_VERTICAL_INCLINE = "3ab10108-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_COMMAND = "3ab10109-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_STATE_RESPONSE = "3ab1010A-f831-4395-b29d-570977d5bf94";
    public static final String DISTO_CHARACTERISTIC_MODEL_NAME = "3ab1010C-f831-4395-b29d-570977d5bf94";

    /**
     * Set when this object sends the start-tracking command and cleared when it sends stop;
     * startConfig reads it so a stop is sent only if tracking was started before.
     */
    boolean bConstReadProc = false;

    DISTOLeicaScanner(String strMAC, String strName, ScannerCallbacks cb, int iid) {
        super(strMAC, strName, cb, iid);
        m_iScannerType = 29;
        m_iStartByte = 0;
        m_iActionByte = 0;
        gLogger.putt("DISTO Leica scanner object created\n");
    }

    /********************************************************************/

    @Override
    public void startConfig() {
        gLogger.putt("DISTOLeicaScanner.startConfig\n");
        super.startConfig();

        // Tracking follows scan_params.rfid_constant_read: start whenever it is set, but send stop
        // only when bConstReadProc shows tracking is running, so a config with tracking off sends
        // no stop unless one is needed.
        if (scan_params.rfid_constant_read) {
            sendCommand(CMD_START_TRACKING);
            bConstReadProc = true;
        } else if (bConstReadProc) {
            sendCommand(CMD_STOP_TRACKING);
            bConstReadProc = false;
        }
        // Runs in every branch, after any tracking command has been sent.
        finishMode();
    }

    /********************************************************************/

    @Override
    protected void sendCommand(final int command_index) {
        // command_index must lie within CMD_DATA (0 to 5); a larger index throws
        // ArrayIndexOutOfBoundsException before anything is logged or sent.
        gLogger.putt("DISTOLeicaScanner.sendCommand[%d]\n", command_index);
        gLogger.put(CMD_DATA[command_index]);
        sendData(CMD_DATA[command_index]);
    }

    /********************************************************************/

    public void setConstantRead(boolean bEnable, boolean bSendToScanner) {
        gLogger.putt("DISTOLeicaScanner.setConstantRead with send command\n");
        // The mode is set to 3 even when bSendToScanner is false, and in that case neither the
        // device nor bConstReadProc is changed.
        m_iMode = 3;
        if (bSendToScanner) {
            if (bEnable) {
                sendCommand(CMD_START_TRACKING);
                bConstReadProc = true;
            } else {
                sendCommand(CMD_STOP_TRACKING);
                bConstReadProc = false;
            }
        }
    }

    /********************************************************************/

    public void Measurement() {  //send command to get single measurement; laser is switched on first unless tracking
        gLogger.putt("DISTOLeicaScanner.Measurement\n");
        // In tracking mode only the trigger is sent; otherwise laser-on is sent first and the
        // trigger follows it.
        if (scan_params.rfid_constant_read)
            sendCommand(CMD_TRIGGER_DISTANCE_MEASUREMENT);
        else {
            sendCommand(CMD_LASER_ON);
            sendCommand(CMD_TRIGGER_DISTANCE_MEASUREMENT);
        }
    }

    /********************************************************************/

    @Override
    protected boolean processCommandResponse(ByteArrayBuffer buffer) {
        gLogger.putt("DISTOLeicaScanner.processCommandResponse\n");
        // Command responses and data packets share one decoder, so both paths store their result
        // the same way.
        return parseResultDISTO(buffer);
    }

    /********************************************************************/

    @Override
    protected boolean parsePacket(ByteArrayBuffer buffer) {
        gLogger.putt("DISTOLeicaScanner.parsePacket\n");
        return parseResultDISTO(buffer);
    }

    /********************************************************************/

    boolean parseResultDISTO(ByteArrayBuffer baInput) {
        // SZ_UUID is the length of the textual UUID that prefixes each buffer; L counts the prefix
        // plus the value bytes.
        int L = baInput.length(),
            SZ_UUID = 36;
        byte data[] = baInput.toByteArray();
        // At least one byte must follow the prefix; a buffer of 36 bytes or fewer goes to the else
        // branch, which clears the stored data and returns false.
        if (baInput.length() > SZ_UUID) {
            String strUUID = new String(baInput.toByteArray()).substring(0,SZ_UUID);
            byte[] bUUIDData = new byte[L - SZ_UUID];
            System.arraycopy(data, SZ_UUID, bUUIDData, 0, bUUIDData.length);
            gLogger.putt("DISTOLeicaScanner.parseResultDISTO. L=%d UUID=%s data[%d]:\n", L, strUUID, bUUIDData.length);
            gLogger.putHex(bUUIDData);
            String strResult = "";
            // Values are little-endian: bytes 00 00 20 40 after the distance UUID decode to the
            // float 2.5.
            ByteBuffer bb = ByteBuffer.wrap(bUUIDData).order(ByteOrder.LITTLE_ENDIAN);
            if (strUUID.equals(DISTO_CHARACTERISTIC_DISTANCE)) {
                // Each branch checks the length its value needs (4 for float or int, 2 for short,
                // 8 for the model name); a short value returns false before m_baTrueData is
                // cleared, so the earlier contents remain.
                if (bUUIDData.length < 4)
                    return false;
                strResult = prepareValue(bb.getFloat());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_DISTANCE_DISPLAY_UNIT)) {
                if (bUUIDData.length < 2)
                    return false;
                strResult = "Distance Unit: " + String.valueOf(bb.getShort());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_INCLINATION)) {
                if (bUUIDData.length < 4)
                    return false;
                strResult = "Inclination: " + String.valueOf(bb.getFloat());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_INCLINATION_DISPLAY_UNIT)) {
                if (bUUIDData.length < 2)
                    return false;
                strResult = "Inclination Unit: " + String.valueOf(bb.getShort());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION)) {
                if (bUUIDData.length < 4)
                    return false;
                strResult = "Direction: " + String.valueOf(bb.getFloat());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION_DISTPLAY_UNIT)) {
                if (bUUIDData.length < 2)
                    return false;
                strResult = "Direction Unit: " + String.valueOf(bb.getShort());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_HORIZONTAL_INCLINE)) {
                if (bUUIDData.length < 4)
                    return false;
                strResult = "Horizontal Incline: " + String.valueOf(bb.getFloat());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_VERTICAL_INCLINE)) {
                if (bUUIDData.length < 4)
                    return false;
                strResult = "Vertical Inlince: " + String.valueOf(bb.getFloat());
            } else if (strUUID.equals(DISTO_CHARACTERISTIC_STATE_RESPONSE)) {
                if (bUUIDData.length < 4)
                    return false;
                strResult = "State Response: " + String.valueOf(bb.getInt());
            } else if(strUUID.equals(DISTO_CHARACTERISTIC_MODEL_NAME)) {
                if (bUUIDData.length < 8)
                    return false;
                // The model name is shown as a toast, not stored; strResult stays empty here, as
                // it does for a UUID that matches no branch, and the method still returns true
                // with an empty stored result.
                showToast("Model name: " + new String(bUUIDData));
            }
            gLogger.putt("DISTOLeicaScanner.parseResultDISTO. Result:\n%s\n", strResult);
            // Both result holders are cleared before the new text is appended, so only the latest
            // decoded value is kept.
            m_baTrueData.clear();
            m_strSavedData.clear();
            m_baTrueData.append(strResult.getBytes(), 0, strResult.length());
            return true;
        } else {
            gLogger.putt("DISTOLeicaScanner.parseResultDISTO. L=%d  return\n", L);
            m_baTrueData.clear();
            m_strSavedData.clear();
            return false;
        }
    }

    /********************************************************************/

    private String prepareValue(float bUUIDData) {
        // Settings come from scan_params: bBeep turns rounding on, tid_posting_format gives the
        // rounding step, and tag_type picks the unit by matching Constants.UNIT_TYPES entries 1 or
        // 2; any other value is treated as metres.
        gLogger.putt("DISTOLeicaScanner.prepareValue. Round enable :%b, Round value: %s , Unit type: %s\n", scan_params.bBeep, scan_params.tid_posting_format, scan_params.tag_type);

        if (scan_params.tag_type.equals(Constants.UNIT_TYPES[1])) {//feet
            String strResult = "";
            // Metres to feet: 2.5 m becomes 8.2021, printed with four decimals, or passed through
            // calculate1onRoundDown when rounding is on.
            float resultVal = (float) ((double) bUUIDData * 3.28084);
            if (scan_params.bBeep) {
                strResult = String.format("%.2f", calculate1onRoundDown(resultVal, scan_params.tid_posting_format));
            } else {
                strResult = String.format("%.4f", resultVal);
            }
            // batch_mode appends the unit suffix, so that reading becomes 8.2021ft.
            if (scan_params.batch_mode) strResult += "ft";
            return strResult;
        } else if (scan_params.tag_type.equals(Constants.UNIT_TYPES[2])) {//inches
            String strResult = "";
            // Metres to inches with factor 39.37: 2.5 m gives 98.425.
            float resultVal = (float) ((double) bUUIDData * 39.37);
            if (scan_params.bBeep) {
                strResult = String.format("%.2f", calculate1onRoundDown(resultVal, scan_params.tid_posting_format));
            } else {
                strResult = String.format("%.4f", resultVal);
            }
            if (scan_params.batch_mode) strResult += "in";
            return strResult;
        } else {// meter
            String strResult = "";
            if (scan_params.bBeep) {
                // Metres are used as received, with no conversion.
                strResult = String.format("%.2f", calculate1onRoundDown(bUUIDData, scan_params.tid_posting_format));
            } else {
                strResult = String.format("%.4f", bUUIDData);
            }
            if (scan_params.batch_mode) strResult += "m";
            return strResult;
        }
    }

    /********************************************************************/

    private float calculate1onRoundDown(float var, String str) {
        // Truncates var down to a multiple of the step named by str: "1/2", "1/8", or a quarter
        // for any other string. Quarter case with 8.2021: var*16 = 131.23 truncates to 131, times
        // 0.25 = 32.75 truncates to 32, and 32/4 = 8.0. The int casts truncate toward zero, so
        // negative values move up toward zero.
        float factor, result;
        switch (str) {
            case "1/2":
                factor = 1.0f / 2.0f;
                result = (float) ((int) ((int) (var * 2.0f / factor) * factor)) / 2.0f;
                break;
            case "1/8":
                factor = 1.0f / 8.0f;
                // Eighth step with 8.2021: var*64 = 524.93 becomes 524, times 0.125 = 65.5 becomes
                // 65, and 65/8 = 8.125, which the caller then formats with two decimals.
                result = (float) ((int) ((int) (var * 8.0f / factor) * factor)) / 8.0f;
                break;
            default:
                factor = 1.0f / 4.0f;
                result = (float) ((int) ((int) (var * 4.0f / factor) * factor)) / 4.0f;
                break;
        }
        return result;
    }
}
