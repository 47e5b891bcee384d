/*
 * Base handler for one connected scanner, keyed by its device address. Incoming bytes are staged
 * by attach, moved into a saved buffer by parse, and then handled according to the current mode.
 * In barcode mode that means raw forwarding, timed flushing, or splitting out one delimited
 * packet. In the other modes it means a command response. Commands are queued in a FIFO, and a
 * response timer resends the last command a limited number of times before reporting no response.
 * Every result, status and UI request leaves through SendMessage, which tags it with the device
 * address for the ScannerCallbacks owner.
 */
package com.garrobex.scanners;

import com.garrobex.scanners.utils.NDEFMessageParser;
import com.garrobex.scanners.utils.NDEFMessageTVLParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Holds the shared receive, parse and command state. Any of it may be touched from the caller's
 * thread or from java.util.Timer threads.
 */
public class Scanner {
    /**
     * Scanner type ids: 0 to 38, then 100 to 105. The constructor sets the type to
     * SCANNER_UNDEFINED. attach_with_characteristic and startConfig choose their behavior from
     * this value.
     */
    public static final int SCANNER_UNDEFINED           = 0;
    public static final int SCANNER_KDC200              = 1;
    public static final int SCANNER_RESTOCK             = 2;
    public static final int SCANNER_SCANFOB             = 3;
    public static final int SCANNER_FS900               = 4;
    public static final int SCANNER_IDBLUE              = 5;
    public static final int SCANNER_SCANFOB_UHF         = 6;
    public static final int SCANNER_SCANFOB_HF          = 7;
    public static final int SCANNER_IP30                = 8;
    public static final int SCANNER_WAVETREND           = 9;
    public static final int SCANNER_DIGIWEIGH101        = 10;
    public static final int SCANNER_DIGIWEIGH102        = 11;
    public static final int SCANNER_PRIMESCALES101      = 12;
    public static final int SCANNER_IRUNT               = 13;
    public static final int SCANNER_RUNTASAURUS         = 14;
    public static final int SCANNER_CHS7                = 15;
    public static final int SCANNER_SCANFOB_2DI         = 16;
    public static final int SCANNER_UHF1128             = 17;
    public static final int SCANNER_UHF1153             = 18;
    public static final int SCANNER_VWAND               = 19;
    public static final int SCANNER_SCANFOB_QID         = 20;
    public static final int SCANNER_SCANFOB_BLE         = 21;
    public static final int SCANNER_U1862               = 22;
    public static final int SCANNER_RS4                 = 23;
    public static final int SCANNER_EUA                 = 24;
    public static final int SCANNER_CS3070              = 25;
    public static final int SCANNER_SCANFOB_4000I       = 26;
    public static final int SCANNER_SCANFOB_2002I       = 27;
    public static final int SCANNER_LC2                 = 28;
    public static final int SCANNER_DISTO               = 29;
    public static final int SCANNER_BLUESNAP_GPS        = 30;
    public static final int SCANNER_NF2                 = 31;
    public static final int SCANNER_IDCHAMP_DX1         = 32;
    public static final int SCANNER_BLUESNAP_RTS        = 33;
    public static final int SCANNER_RS3                 = 34;
    public static final int SCANNER_ITAG                = 35;
    public static final int SCANNER_OEM200              = 36;
    public static final int SCANNER_NF4                 = 37;
    public static final int SCANNER_EUB                 = 38;
    public static final int SCANNER_WISNAP              = 100;
    public static final int SCANNER_BLUESNAP            = 101;
    public static final int SCANNER_BLUESNAP_CFRU5103   = 102;
    public static final int SCANNER_BLUESNAP_CFRU5106   = 103;
    public static final int SCANNER_BLUESNAP_SETUP      = 104;
    public static final int SCANNER_BLUESNAP_CFRU5109   = 105;

    /**
     * Set when a packet-by-timer flush has been scheduled and cleared by that flush. While it is
     * set, parse does not schedule a second flush.
     */
    private boolean isPacketTimerStarted = false;
    /**
     * Guards the staging buffer while attach and parse hand data across, and guards the saved
     * buffer inside the timed flush.
     */
    private final Object lock = new Object();

    /**
     * parse sends MODE_BARCODE to packet parsing and sends every other listed mode value to
     * processCommandResponse.
     */
    public  static final int   MODE_BARCODE               = 0; // (DEFAULT MODE) Receive basic barcode data
    public  static final int   MODE_MAINTENACE            = 2; // Maintenance mode to report data/status
    public  static final int   MODE_CONFIG                = 3; // Set config on session connection
    public  static final int   MODE_BATCH                 = 4; // Fill batch barcodes mode

    /**
     * Stored in the same m_iMode field as the MODE_ values, so parse treats it as a
     * command-response mode.
     */
    public  static final int   READ_BATTERY               = 1; // Read battery level

    //rfid modes
    public  static final int   MODE_RFID_WRITE_ID         = 5; // Set new tag id
    public  static final int   MODE_RFID_WRITE_UD         = 6; // Set new tag user data
    public  static final int   MODE_RFID_WRITE_LOCK_TAG   = 7; // Set new LOCK TAG
    public  static final int   MODE_READ_UD               = 8; // Read user data

    /**
     * Action bytes mark the end of a packet; parsePacketOrig searches for m_iActionByte.
     */
    public static  final int ACTION_BYTE_LF  = 0x0A;
    public static  final int ACTION_BYTE_CR  = 0x0D;
    public static final int ACTION_BYTE_ETX  = 0x03;
    public static  final int ACTION_BYTE_NONE  = 0x00;

    /**
     * With STX or '$', a packet begins after that byte. With NONE, the packet begins at offset 0
     * of the saved buffer.
     */
    public static  final int START_BYTE_STX  = 0x02;
    public static  final int START_BYTE_BUCKS  = 0x24; //$ symbol
    public static  final int START_BYTE_NONE  = 0x00;

    public static final int TAGTYPE_NOT_DEFINED                     = 0;
    //cards type
    public static final int TAGTYPE_NXP_MIFARE_CLASSIC_1K           = 1;
    public static final int TAGTYPE_NXP_MIFARE_ULTRALIGHT           = 2;
    public static final int TAGTYPE_NXP_MIFARE_DESFIRE              = 3;

    /**
     * Volatile because noResponse, which runs on a Timer thread, can reset it to MODE_BARCODE.
     */
    protected volatile int     m_iMode = MODE_BARCODE;
    /**
     * FIFO of pending command ids. putCommand appends and getNextCommand removes the head.
     */
    protected Vector<Integer>  m_lstCommands = new Vector<>();
    protected ArrayList<Integer> m_lstLastCmdSent = new ArrayList<>();

    /**
     * Defaults mean no start byte, with each packet ending at a carriage return.
     */
    protected int              m_iStartByte = START_BYTE_NONE;;
    protected int              m_iActionByte = ACTION_BYTE_CR;
    /**
     * Remembered so that noResponse can resend it after a timeout.
     */
    protected int              m_iLastCmdSent = -1;
    /**
     * Remaining resends. noResponse decrements it and processCommandResponse restores it to 3.
     */
    protected int              m_iCmdRetry = 3;
    /**
     * Bytes not yet consumed by packet parsing. parse appends the staged bytes here, and
     * parsePacketOrig keeps only what follows the packet it extracted.
     */
    ByteArrayBuffer m_strSavedData = new ByteArrayBuffer(0);
    /**
     * Staging buffer filled by attach under the lock, then emptied into m_strSavedData by parse.
     */
    ByteArrayBuffer m_strNewData = new ByteArrayBuffer(0);
    /**
     * The most recently extracted packet, both as bytes and as a string, returned by getDataArray
     * and getData.
     */
    ByteArrayBuffer m_baTrueData = new ByteArrayBuffer(0);
    String m_strTrueData = new String();
    String m_strScannerSN = new String();
    String m_strScannerFW = new String();
    String m_strBattLvl = new String();
    ArrayList<String> m_Barcodes = new ArrayList<>();
    String m_strDeviceId;

    /**
     * Response timeout timer. Only one is armed at a time, because startResponseTimer stops any
     * previous one first.
     */
    TimerTask taskResponseTimeout = null;
    Timer timerResponseTimeout = null;

    /**
     * One-shot timer used for packet-by-timer flushing.
     */
    TimerTask taskPacketByTimer = null;
    Timer timerPacketByTimer = null;

    private volatile boolean  m_bLock = false;

    protected int  m_DeviceType = -1;
    protected String m_DeviceName = "";
    protected String m_DeviceAddr = "";
    protected String m_BleName = "";
    protected boolean isFirstConfig = true;

    protected ScannerCallbacks m_Callbacks;
    /**
     * bConfigured ensures that MSG_SCANNER_SETUP_DONE is sent only once per configuration pass.
     */
    boolean m_isPostData = true;
    boolean bConfigured = false;

    ScannerParams scan_params;

    protected int m_iScannerType = SCANNER_UNDEFINED;

    /**
     * Starts untyped, with default ScannerParams, so raw mode and the packet timer depend on those
     * defaults until the setters change them.
     */
    Scanner(String deviceAddr, String deviceName, ScannerCallbacks callbacks, int deviceType){
        m_DeviceAddr = deviceAddr;
        m_DeviceName = deviceName;
        m_DeviceType = deviceType;
        m_Callbacks = callbacks;

        scan_params = new ScannerParams();
        m_iScannerType = Scanner.SCANNER_UNDEFINED;

        ScannerHandler.gLogger.putt("General scanner object created\n");
    }

    @Override
    public String toString() {
        return m_DeviceAddr;
    }

    public int getScannerType(){
        return m_iScannerType;
    }

    private void lock(boolean bLock){
        m_bLock = bLock;
    }

    private boolean isLocked(){
        return m_bLock;
    }

    public String getData(){
        return m_strTrueData;
    }

    public ByteArrayBuffer getDataArray(){
        return m_baTrueData;
    }

    /**
     * Empties only the saved buffer. Bytes still staged by attach are kept and merged on the next
     * parse.
     */
    public void clearCache(){
        m_strSavedData.clear();
    }

    public void stopScanner(){
        clearCache();
    }

    // prepare data -------------------------------------------------------------------
    public void attach(ByteArrayBuffer data)
    {
        ScannerHandler.gLogger.putt("Scanner.attach[BEGIN]\n");
        synchronized (lock){
            ScannerHandler.gLogger.putHex(data.toByteArray());
            m_strNewData.append(data.toByteArray(), 0, data.length());
            ScannerHandler.gLogger.putt("Stored data length %d (attach data length: %d)\n", m_strNewData.length(), data.length());
        }
        ScannerHandler.gLogger.putt("Scanner.attach[END]\n");
    }

    /**
     * For BLUESNAP_RTS and DISTO, the data is staged exactly as attach does. For every other type,
     * nothing is stored. The data is only logged when it is longer than 36 bytes and starts with a
     * fixed 36-character identifier, and in that case the byte at index 36 is logged.
     */
    public void attach_with_characteristic(ByteArrayBuffer data){
        if(m_iScannerType==SCANNER_BLUESNAP_RTS||m_iScannerType==SCANNER_DISTO) {
            ScannerHandler.gLogger.putt("Scanner.attach_wch[BEGIN]\n");
            synchronized (lock) {
                ScannerHandler.gLogger.putHex(data.toByteArray());
                m_strNewData.append(data.toByteArray(), 0, data.length());
                ScannerHandler.gLogger.putt("Stored data length %d (attach_wch data length: %d)\n", m_strNewData.length(), data.length());
            }
            ScannerHandler.gLogger.putt("Scanner.attach_wch[END]\n");
        }else{
            if(data.length()>36 && new String(data.toByteArray()).substring(0,36).
                    equals("20b9794f-da1a-4d14-8014-a0fb9cefb2f7")){
               ScannerHandler.gLogger.putt("Device %s: TruConnect Mode:%s", m_DeviceAddr,data.toByteArray()[36]);
            }
        }
    }

    //post packet if a timer has been expired;
    private void startPostPacketByTimer(int delay){
        ScannerHandler.gLogger.putt("Scanner.startPostPacketByTimer\n");
        isPacketTimerStarted = true;
        stopResponseTimer();

        taskPacketByTimer = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and reads m_strSavedData under the parse lock. The
                // flag is cleared only after the buffer is emptied.
                synchronized (lock) {
                    postData(new String(m_strSavedData.toByteArray()));
                    m_strSavedData.clear();
                    isPacketTimerStarted = false;
                }
            }
        };

        timerPacketByTimer = new Timer();
        // The delay is in milliseconds. parse passes packet_by_timer * 5, so a setting of 20
        // flushes 100 ms after the first unflushed data.
        timerPacketByTimer.schedule(taskPacketByTimer, delay * 1);
    }

    /**
     * Merges staged bytes into the saved buffer under the lock, then processes the saved buffer
     * outside the lock. Returns true only when raw data was posted or parsePacket extracted a
     * packet. At most one packet is extracted per call, so callers repeat the call to drain the
     * buffer.
     */
    public boolean parse() {
        boolean bHandled = false;
        synchronized (lock) {
            if (m_strNewData.length() > 0) {
                ScannerHandler.gLogger.putt("Scanner.parse[BEGIN]\n");
                ScannerHandler.gLogger.putt("old buffer length %d\n", m_strSavedData.length());
                m_strSavedData.append(m_strNewData.toByteArray(), 0, m_strNewData.length());
                m_strNewData.clear();
                ScannerHandler.gLogger.putt("new buffer length %d\n", m_strSavedData.length());
            }
        }

        if(m_strSavedData.length() > 0) {
            ScannerHandler.gLogger.putt("data processing mode: %d  (bRawMode=%B)\n", m_iMode, scan_params.bRawMode);

            switch(m_iMode){
                case MODE_BARCODE:
                    // Raw mode forwards the buffer unchanged as bytes and clears the last packet,
                    // so getDataArray is empty afterwards.
                    if (scan_params.bRawMode){
                        m_baTrueData.clear();
                        postData(m_strSavedData.toByteArray());
                        m_strSavedData.clear();
                        bHandled = true;
                    }else {
                        // Timed mode does no delimiter parsing and returns false. Data keeps
                        // accumulating until the scheduled flush posts all of it at once.
                        if (scan_params.packet_by_timer > 0) {
                            ScannerHandler.gLogger.putt("packet_by_timer %d\n", scan_params.packet_by_timer);
                            if (!isPacketTimerStarted) {
                                startPostPacketByTimer(scan_params.packet_by_timer * 5);
                            }else{
                                ScannerHandler.gLogger.putt("packet_by_timer STARTED wait for timer finish\n");
                            }
                            // Leaves the switch without calling parsePacket, so delimiters are
                            // ignored in this mode.
                            break;
                        }

                        bHandled = parsePacket();
                    }
                    break;
                case READ_BATTERY:
                case MODE_MAINTENACE:
                case MODE_CONFIG:
                case MODE_BATCH:
                case MODE_RFID_WRITE_ID:
                case MODE_RFID_WRITE_UD:
                case MODE_RFID_WRITE_LOCK_TAG:
                case MODE_READ_UD:
                    // The base processCommandResponse consumes nothing and returns false. Here it
                    // only resets the retry count and stops the response timer.
                    if (processCommandResponse(m_strSavedData)){
                        ScannerHandler.gLogger.putt("command response processed. rest of data %d\n", m_strSavedData.length());
                    }
                    break;
            }
            ScannerHandler.gLogger.putt("Scanner.parse with result: %d [END]\n", bHandled ? 1 : 0);
        }
        return bHandled;
    }

    /**
     * Parses the shared saved buffer through the overridable parsePacket(ByteArrayBuffer).
     */
    protected boolean parsePacket(){
        return parsePacket(m_strSavedData);
    }

    protected boolean parsePacketOrig(ByteArrayBuffer strPacket) {
        boolean bFindBarcode = false;
        int iStart = -1;
        int iStartCnt = 0;
        // The bytes are decoded with the platform default charset, so the indexes below are char
        // positions in this string.
        String strNewBarcode = new String(strPacket.toByteArray());
        String strShortPacket = strNewBarcode;
        // The truncation applies only to the log line. Parsing uses the full string.
        if (strShortPacket.length() > 150) {
            strShortPacket = String.format("%.150s.....", strShortPacket);
        }
        ScannerHandler.gLogger.putt("Scanner.parsePacketOrig(%d-%d): %s\n", strNewBarcode.length(), strPacket.length(), strShortPacket);

        if (m_iStartByte == START_BYTE_STX || m_iStartByte == START_BYTE_BUCKS) {
            // Finds the first occurrence of the start character, or -1 if it is absent.
            iStart = strNewBarcode.indexOf(m_iStartByte); // STX or $
            iStartCnt = 1;
        } else
        if (m_iStartByte == START_BYTE_NONE) {
            iStart = 0;
        }

        // The end is searched from after the start byte, so an action byte before it is skipped.
        int iEnd = strNewBarcode.indexOf(m_iActionByte, Math.max(iStart, 0) + iStartCnt);

        ScannerHandler.gLogger.putt("start byte: %X\n", m_iStartByte);
        ScannerHandler.gLogger.putt("found at: %d\n", iStart);
        ScannerHandler.gLogger.putt("action byte: %X\n", m_iActionByte);
        ScannerHandler.gLogger.putt("found at: %d\n", iEnd);

        // In barcode mode, a missing start byte discards the whole saved buffer and reports a bad
        // format. In the other modes, parsing falls back to offset 0.
        if (iStart == -1 && m_iMode == MODE_BARCODE) {
            ScannerHandler.gLogger.putt("didn't find start flag!\n");
            synchronized (this) {
                showToast("Data not in expected format. Please setup start & stop flags properly.");
                SendMessage(Constants.MESSAGE_BAD_DATA_FORMAT, -1, null);
            }
            m_strSavedData.clear();
            return bFindBarcode;
        } else {
            if (iStart == -1) {
                iStart = 0;
            }
        }

        // No delimiter yet, so the buffer is left intact for a later parse call once more bytes
        // have been attached.
        if (iEnd == -1){
            return bFindBarcode;
        }

        // Skips the start byte itself when one is configured, because iStartCnt is then 1.
        String strBarcode = strNewBarcode.substring(iStart + iStartCnt, iEnd);

        iEnd++; //move next after last found

        // Replaces the saved buffer with a new one that holds the remainder. If the delimiter was
        // the final char, the buffer is cleared instead.
        if (iEnd < strNewBarcode.length()){
            int iNextPos = iEnd;
            // A CR LF pair counts as one terminator when CR is the action byte, so the LF does not
            // start the next packet.
            if (m_iActionByte == ACTION_BYTE_CR && strNewBarcode.charAt(iEnd) == '\n'){
                iNextPos++; //remove LF
                ScannerHandler.gLogger.putt("LF detected after CR. remove LF\n");
            }

            String strTemp = strNewBarcode.substring(iNextPos);
            m_strSavedData = new ByteArrayBuffer(strTemp.length());
            for (int iCnt = 0; iCnt < strTemp.length(); iCnt++) {
                char chCurr = strTemp.charAt(iCnt);
                m_strSavedData.append(chCurr);
            }
            ScannerHandler.gLogger.putt("rest of data for next iteration (%d):\n", m_strSavedData.length());
            ScannerHandler.gLogger.put(m_strSavedData.toByteArray());
        }else{
            clearCache();
        }

        if (strBarcode != null) {
            m_strTrueData = strBarcode;
            // Covers an LF that arrived after the CR in a later read. A leading LF is stripped
            // only when more than one char would remain.
            if (m_iActionByte == ACTION_BYTE_CR &&
                    m_strTrueData.length() > 1 &&
                    m_strTrueData.charAt(0) == '\n') {
                ScannerHandler.gLogger.putt("remove LF at begin of packet\n");
                m_strTrueData = m_strTrueData.substring(1);
            }

            // With LF as the terminator, a CR LF ending leaves a trailing CR, which is removed
            // here. The same more-than-one-char condition applies.
            if (m_iActionByte == ACTION_BYTE_LF &&
                    m_strTrueData.length() > 1 &&
                    m_strTrueData.charAt(m_strTrueData.length() - 1) == '\r') {
                m_strTrueData = m_strTrueData.substring(0, m_strTrueData.length() - 1);
                ScannerHandler.gLogger.putt("remove CR at end of packet\n");
            }
        }

        ScannerHandler.gLogger.putt("barcode parsed: %s (%d)\n", m_strTrueData, m_strTrueData.length());
        m_baTrueData.clear();

        String[] subStr = m_strTrueData.split("\u00ae");

        int iRemove = 0;

        if(subStr != null)
            iRemove = subStr.length - 1;


        // The byte copy uses the platform default charset. Once a delimiter has been found, the
        // method returns true even when the packet is empty.
        m_baTrueData.append(m_strTrueData.getBytes(), 0, m_strTrueData.getBytes().length);
        ScannerHandler.gLogger.putt("byte array has length %d\n", m_baTrueData.length());

        return true;
    }

    protected boolean parsePacket(ByteArrayBuffer strPacket){
        return parsePacketOrig(strPacket);
    }

    /**
     * Base handling: treats any response as an answer to the pending command, restores three
     * retries and cancels the timeout. Returns false to report that nothing was consumed.
     */
    protected boolean processCommandResponse(ByteArrayBuffer strResponse){
        boolean bHandled = false;
        m_iCmdRetry = 3;
        stopResponseTimer();
        return bHandled;
    }

    // comunication --------------------------------------------------------------------------------------------
    protected void sendData(byte[] strData){
        if(strData == null){
            ScannerHandler.gLogger.putt("Scanner.sendData: 'null'. break.\n");
            return;
        }

        ScannerHandler.gLogger.putt("Scanner.sendData\n");
        ScannerHandler.gLogger.putHex(strData, -1);
        synchronized (this){
            SendMessage(Constants.MSG_SEND_DATA, -1, strData.clone());
        }
    }

    /**
     * Same as sendData(byte[]), but passes iParam as arg1 of MSG_SEND_DATA.
     */
    protected void sendData(byte[] strData, int iParam){
        ScannerHandler.gLogger.putt("Scanner.sendData [param: %d]\n", iParam);
        ScannerHandler.gLogger.putHex(strData, -1);
        synchronized (this){
            SendMessage(Constants.MSG_SEND_DATA, iParam, strData.clone());
        }
    }

    /**
     * Sends message code 116 to show progress and 117 to hide it, with msg as the payload.
     */
    protected void showProgress(boolean bShow, String msg){
        ScannerHandler.gLogger.putt("showProgress: %s\n", bShow ? "show" : "hide");
        synchronized (this){
            SendMessage(bShow ? 116 : 117, -1, msg);
        }
    }

    /**
     * ISO-8859-1 encodes each char up to U+00FF as one byte, and any other char becomes '?'. The
     * exception cannot occur in practice, because Java requires every platform to support
     * ISO-8859-1.
     */
    protected void postData(String strData) {
        ScannerHandler.gLogger.putt("Scanner.postData\n");
        ScannerHandler.gLogger.putt("%s\n", strData);
        synchronized (this){
            try {
                byte[] strData1 = strData.getBytes("ISO-8859-1");
                SendMessage(Constants.MSG_POST_RAWDATA, -1, strData1);
            } catch (UnsupportedEncodingException e) {
                ScannerHandler.gLogger.putt("NDEFMessageParser getRecordData UnsupportedEncodingException %s\n", e.toString());
            }
        }
    }

    /**
     * Forwards the array itself as MSG_POST_RAWDATA, without copying it.
     */
    protected void postData(byte[] strData) {
        ScannerHandler.gLogger.putt("Scanner.postData(bytes):\n");
        ScannerHandler.gLogger.putHex(strData);
        synchronized (this){
            SendMessage(Constants.MSG_POST_RAWDATA, -1, strData);
        }
    }

    protected void putCommand(int iCmd){
        m_lstCommands.add(iCmd);
    };

    /**
     * Returns -1 when the queue is empty, so a caller can treat -1 as meaning no command remains.
     */
    protected int getNextCommand(){
        int iCmd = -1;
        int iSize = m_lstCommands.size();
        if (iSize > 0){
                iCmd = m_lstCommands.remove(0);
        }
        ScannerHandler.gLogger.putt("Scanner.getNextCommand.[L = %d] %d \n", iSize, iCmd);
        return iCmd;
    }

    /**
     * The base version transmits nothing. It records the command and arms a timeout that first
     * fires after 3000 ms. The timer task stops the timer before calling noResponse, so the long
     * period never repeats.
     */
    protected void sendCommand(int iCommand){
        m_iLastCmdSent = iCommand;
        int iTimeoutToSend = 3000; //3 seconds
        startResponseTimer(iTimeoutToSend, 1000000);
    };

    /**
     * Bypasses SendMessage and its logging, and calls the callbacks directly with a String
     * payload.
     */
    protected void sendString(int what, int arg1, String data){
        synchronized (this){
            m_Callbacks.SendMessage(m_DeviceAddr, what, arg1, data);
        }
    }

    // corp interaction ----------------------------------------------------------------------------------------
    public void startConfig(){
        bConfigured = false;
        ScannerHandler.gLogger.putt("Scanner.startConfig\n");
        m_lstCommands.clear();
        if (m_iScannerType != SCANNER_UNDEFINED){
            m_iMode = MODE_CONFIG;
        }else{
            ScannerHandler.gLogger.putt("Scanner.startConfig.finishConfig\n");
            bConfigured = true;
            ScannerHandler.gLogger.putt( "setup done\n");
            SendMessage(Constants.MSG_SCANNER_SETUP_DONE, -1, null);
        }
    }

    /**
     * Reports setup done without entering MODE_CONFIG or sending any command.
     */
    public void startSoftConfig(){
        m_lstCommands.clear();
        bConfigured = true;
        ScannerHandler.gLogger.putt("startSoftConfig:setup done\n");
        SendMessage(Constants.MSG_SCANNER_SETUP_DONE, -1, null);
    }

    public void startBatch(){
        ScannerHandler.gLogger.putt("Scanner.startBatch\n");
        m_iMode = MODE_BATCH;
    }

    /**
     * The base version only clears the queue and switches to MODE_CONFIG. No command is sent.
     */
    public void setCurrentTime(){
        m_lstCommands.clear();
        m_iMode = MODE_CONFIG;
    }

    protected void setCurrentTimeResult(boolean bSuccess){
        // no-op in the base class
    }

    /**
     * Sends setup done only when leaving MODE_CONFIG before setup has been reported. In every case
     * it returns to barcode mode and stores MODE_BARCODE (0) as the last command.
     */
    protected void finishMode(){
        ScannerHandler.gLogger.putt("Scanner.finishConfig\n");
        if(m_iMode == MODE_CONFIG && !bConfigured) {
            bConfigured = true;
            ScannerHandler.gLogger.putt("setup done\n");
            SendMessage(Constants.MSG_SCANNER_SETUP_DONE, -1, null);
        }
        m_iMode = MODE_BARCODE;
        m_iLastCmdSent = MODE_BARCODE;
    }

    /**
     * Returns to barcode mode like finishMode, but never reports setup done.
     */
    protected void setBarcodeMode(){
        ScannerHandler.gLogger.putt("Scanner.finishMode\n");
        m_iMode = MODE_BARCODE;
        m_iLastCmdSent = MODE_BARCODE;
    };

    /**
     * Synchronized with stopResponseTimer, so arming and cancelling do not interleave. A new Timer
     * thread is created for each call.
     */
    protected synchronized void startResponseTimer(int delay, int period) {
        ScannerHandler.gLogger.putt("Scanner.startResponseTimer\n");
        stopResponseTimer();

        taskResponseTimeout = new TimerTask() {
            @Override
            public void run() {
                stopResponseTimer();
                noResponse();
            }
        };

        if(taskResponseTimeout != null){
            try {
                timerResponseTimeout = new Timer();
                if(timerResponseTimeout != null && taskResponseTimeout != null) {
                    timerResponseTimeout.scheduleAtFixedRate(taskResponseTimeout, delay, period);
                }else{
                    ScannerHandler.gLogger.putt("Scanner.startResponseTimer. timerResponseTimeout = null\n");
                }
            }catch (Exception e){

            }
        }else{
            ScannerHandler.gLogger.putt("Scanner.startResponseTimer. taskResponseTimeout = null\n");
        }
    }

    /**
     * Cancels and releases both the task and the timer. When nothing is armed, it only logs.
     */
    protected synchronized void stopResponseTimer() {
        ScannerHandler.gLogger.putt("Scanner.stopResponseTimer\n");
        if(taskResponseTimeout != null) {
            taskResponseTimeout.cancel();
            taskResponseTimeout = null;
        }
        if(timerResponseTimeout != null) {
            timerResponseTimeout.cancel();
            timerResponseTimeout = null;
        }
    }

    /**
     * With the initial m_iCmdRetry of 3, three resends happen, roughly 3 s apart. The fourth
     * timeout, with the count at 0, reports no response and returns to barcode mode. The message
     * is shown only when the count is exactly 0.
     */
    protected void noResponse(){
        ScannerHandler.gLogger.putt("Scanner.noResponse, retry %d\n", m_iCmdRetry);
        if (m_iCmdRetry > 0){
            ScannerHandler.gLogger.putt("resend command %d\n", m_iLastCmdSent);
            m_iCmdRetry--;
            sendCommand(m_iLastCmdSent);
        }else{
            ScannerHandler.gLogger.putt("no response from scanner\n");
            if(m_iCmdRetry == 0){
                showToast("No response from scanner");
                SendMessage(Constants.MESSAGE_SDM_SCANNER_NO_RESPONSE, -1, null);
            }
            m_iMode = MODE_BARCODE;
        }
    }

    public ArrayList<String> getBatchBarcodes(){
        return  m_Barcodes;
    }

    /**
     * Any state other than 3 clears bConfigured, so the next configuration pass reports setup done
     * again.
     */
    public void notifyConnection(int iState){
        if(iState != 3){
            bConfigured = false;
        }
    }

    // message sending -------------------------------------------------------------------------------------------
    protected void showToast(final String strMessage){
        ScannerHandler.gLogger.putt(String.format("Scanner.showToast [%s][%s]: %s\n", m_DeviceAddr, m_DeviceName, strMessage));
        SendMessage(Constants.MESSAGE_TOAST, -1, strMessage);
    }

    protected void showShortToast(final String strMessage){
        SendMessage(Constants.MESSAGE_SHORT_TOAST, -1, strMessage);
    }

    protected void showToastInStack(final String strMessage){
        SendMessage(Constants.MESSAGE_STACK_TOAST, -1, strMessage);
    }

    public void releaseResource(){
        ScannerHandler.gLogger.putt("Scanner.releaseResource\n");
        stopResponseTimer();
    }

    public void startDisconnect(){
        ScannerHandler.gLogger.putt("Scanner.startDisconnect\n");
    }

    /**
     * Every outgoing message is tagged with this scanner's device address before it reaches the
     * callbacks owner.
     */
    public void SendMessage(int what, int arg1, Object obj){
        ScannerHandler.gLogger.putt("SendMessage %d\n", what);
        m_Callbacks.SendMessage(m_DeviceAddr, what, arg1, obj);
    }

    public void sendDisconnectFromDeviceMessage(){
        ScannerHandler.gLogger.putt("sendDisconnectFromDeviceMessage\n");
        SendMessage(Constants.MESSAGE_DISCONNECT_FROM_DEVICE, -1, null);
    }

    public void sendLog(){
        ScannerHandler.gLogger.putt("Scanner.sendLog\n");
        SendMessage(Constants.MESSAGE_SEND_LOG, -1, null);
    }

    public void showConformationDialog(String msg){
        SendMessage(Constants.MESSAGE_SDM_DIALOG_MESSAGE, -1, msg);
    }

    public void sendTagPresentEvent(){
        SendMessage(Constants.MESSAGE_TAG_PRESENT_EVENT, -1, null);
    }

    public void showConformationDialogToDisableUserDataPost(String msg){
        SendMessage(Constants.MESSAGE_SDM_DIALOG_DISABLE_USER_DATA_POST, -1, msg);
    }

    public void sendCloseConformationDialog(){
        SendMessage(Constants.MESSAGE_SDM_CLOSE_DIALOG_MESSAGE, -1, null);
    }

    public void MgapPushVariable(String strName, String strValue){
        m_Callbacks.MgapPushVariable(m_DeviceAddr, strName, strValue);
    }

    /**
     * Message code 175, with arg1 1 and no payload.
     */
    public void sendBcReadUserDataStart(){
        ScannerHandler.gLogger.putt("sendBcReadUserDataStart\n");
        SendMessage(175, 1, null);
    }

    /**
     * Message code 176, with arg1 1 on success or 0 on failure, and the user data as the payload.
     */
    public void sendBcReadUserDataStop(boolean bSuccess, String strUserData){
        ScannerHandler.gLogger.putt("sendBcReadUserDataStop: %d\n", bSuccess ? 1 : 0);
        SendMessage(176, bSuccess ? 1:0, strUserData);
    }

    /**
     * Takes the NDEF message out of its TLV wrapper, then parses its records. Returns null when
     * either step yields null, and never returns an empty default.
     */
    public static String getNdefRecordsFromUserData(byte[] abUserData){
        ScannerHandler.gLogger.putt("Scanner.getNdefRecordsFromUserData START\n");
        String strNdefRecords = "";
        byte[] abTagData = null;

        abTagData = NDEFMessageTVLParser.getNDEFMessageFromTLVStructure(abUserData);

        if (abTagData != null){
            strNdefRecords = NDEFMessageParser.parseNDEFMessage(abTagData);
            if (strNdefRecords != null){
                return strNdefRecords;
            }
        }
        return null;
    }

    protected void sendReadUserDataResponse (int iResult, String strData){
        ScannerHandler.gLogger.putt("sendReadUserDataResponse[%d]: %s\n", iResult, strData);
        SendMessage(Constants.MSG_READ_USERDATA_RESP, iResult, strData);
    }

    protected void sendWriteEPCResponse(int iResult){
        SendMessage(Constants.MSG_WRITE_EPC_RESP, iResult, null);
    }

    protected void  sendWriteUDResponse(int iResult){
        SendMessage(Constants.MSG_WRITE_USERDATA_RESP, iResult, null);
    }

    protected void setRawMode(boolean bRawMode) {
        ScannerHandler.gLogger.putt("Scanner.setRawMode = %B\n", bRawMode);
        scan_params.bRawMode = bRawMode;
    }

    /**
     * The value is multiplied by 5 in parse to get the flush delay in milliseconds. Zero or a
     * negative value disables timed flushing.
     */
    protected void setPacketByTimer(int packet_by_timer) {
        ScannerHandler.gLogger.putt("Scanner.setPacketByTimer = %d\n", packet_by_timer);
        scan_params.packet_by_timer = packet_by_timer;
    }

    /**
     * Returns a new reversed array and leaves the input unchanged. For example, {1,2,3} becomes
     * {3,2,1}. A null argument throws NullPointerException when its length is read.
     */
    protected static final byte[] changeByteOrder(byte[] ndefMessage){
        byte[] ndefMessageReverese = new byte[ndefMessage.length];

        ScannerHandler.gLogger.putt("change byte order\n");

        for (int i = ndefMessage.length - 1; i >= 0; i--){
            ndefMessageReverese[ndefMessage.length-i-1] = ndefMessage[i];
        }
        return ndefMessageReverese;
    }

    protected void setBleName(String strName){
        m_BleName = strName;
    }
}
