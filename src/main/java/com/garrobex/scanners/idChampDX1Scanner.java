/*
 * Drives an RFID reader over a text protocol, where each command is a short ASCII string ending in
 * a carriage return (0x0D). startConfig queues setup commands with putCommand and sends an empty
 * command at once; processCommandResponse then sends the next queued command after each
 * acknowledgement, or finishes the mode. parsePacket splits replies into two-character status
 * codes and tag data. Tag data either starts a page write (if writeUserData armed it), starts a
 * multi-page user-data read, or is posted directly. The page counters, pagesTiris, the latest
 * EPC/UD strings and a one-shot retry timer are shared across these paths.
 */
package com.garrobex.scanners;

import static com.garrobex.scanners.ScannerHandler.gLogger;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

public class idChampDX1Scanner extends RfidScanner{

    String TAG = "idChampDX1";

    /**
     * Command ids double as row indexes into CMD_DATA, so they must stay in step with its row
     * order.
     */
    protected static final byte CMD_SET_TAG_TYPE = 1;
    protected static final byte CMD_SET_LTG = 2;
    protected static final byte CMD_READ_RSD = 3;
    protected static final byte CMD_READ_VER = 4;
    protected static final byte CMD_WRITE_BLOCK = 5;
    protected static final byte CMD_READ_BLOCK = 6;
    protected static final byte CMD_BEEP_ON = 7;
    protected static final byte CMD_BEEP_OFF = 8;
    protected static final byte CMD_RAT = 9;
    protected static final byte CMD_WAT = 10;
    protected static final byte CMD_WRITE_EM4100 = 11;
    protected static final byte CMD_READ_EM4100 = 12;
    protected static final byte CMD_SET_DEFAULT_TRANSPONDER = 13;
    protected static final byte CMD_EMPTY = 14;

    /**
     * The rows for set tag type, default transponder and read block are patched in place before
     * sending. Because the array is static, those edits are seen by every instance. Empty rows
     * carry no fixed bytes: write block is built per page, and the rest are never sent with data.
     */
    protected static byte[][] CMD_DATA = {
            {},
            {(byte)'S',(byte)'T',(byte)'3',0x0D}, // set tag type
            {(byte)'L',(byte)'T',(byte)'G',0x0D}, // LTG
            {(byte)'R',(byte)'S',(byte)'D',0x0D},// RSD
            {(byte)'V',(byte)'E',(byte)'R',0x0D},// read version
            {},     // write block - built per page
            {(byte)'R',(byte)'B',(byte)'0',(byte)'1',0x0D},// read block
            {(byte)'S',(byte)'B',(byte)'1',0x0D},// beep ON
            {(byte)'S',(byte)'B',(byte)'0',0x0D},// beep OFF
            {},
            {},
            {},
            {},
            {(byte)'S',(byte)'D',(byte)'2',0x0D} , // default transponder
            {0x0D}        // empty
    };

    /**
     * Chosen in startConfig from the scan parameters; only TIRIS produces a write-block command.
     */
    DX1TagType tagType;
    protected int m_iResponseCode = 0;
    private String m_strUserData;
    private int m_iDataOffset = 0;

    /**
     * iCurrentPage indexes pagesTiris for the next page to write and advances on each OK write
     * reply. iCurrentPageRead counts pages read so far. iCountReadPages is set by setUserDataSize.
     */
    int iCurrentPage = 0;
    int iCurrentPageRead = 0;
    int iCountReadPages = 1;
    /**
     * Byte form of the tag type, turned into an ASCII digit when the set-type and
     * default-transponder commands are patched.
     */
    byte iCurTagType = (byte)DX1TagType.FDXB_HDX.getType();


    String m_strLatestEPC = "";
    /**
     * Collects the user data from successive page reads, joined by m_strDelimiter, until it is
     * posted.
     */
    String m_strLatestUD = "";
    Context mContext;

    // Timer used to retry reading or writing User Data.
    TimerTask taskTimeoutTimeout = null;
    /**
     * One-shot timer: its task stops the timer before doing any work.
     */
    Timer timerTimeoutTimeout = null;

    /**
     * Pages waiting to be written, filled by prepareTirisPages.
     */
    ArrayList<pageTIRIS> pagesTiris = null;

    /**
     * Set by writeUserData and consumed by the next tag-data reply in parsePacket, which clears it
     * and starts writing.
     */
    protected boolean m_bWriteUserData = false;

    /**
     * Sets 0x0D as the action byte, the same terminator that ends every command. TIRIS is the
     * default tag type until startConfig reads the configured one.
     */
    public idChampDX1Scanner(String addr, String name, ScannerCallbacks listener,int ntype, Context context) {
        super(addr, name, listener,ntype);
        gLogger.putt("idChampDX1Scanner scanner object created\n");
        mContext = context;
        m_iScannerType = 32;
        m_iActionByte = 0x0D;
        m_iStartByte = 0x00;
        tagType = DX1TagType.TIRIS;

        pagesTiris = new ArrayList<pageTIRIS>();

        gLogger.putt("idChampDX1Scanner scanner object created END\n");
    }

    /**
     * Each id becomes an ASCII digit as 0x30 + id, so TIRIS (3) is sent as '3'.
     */
    public enum DX1TagType{
        EM4100(0),
        T55XX(1),
        FDXB_HDX(2),
        TIRIS(3),
        EM4205_EM4305(4);

        private final byte id;
        DX1TagType(int id) {this.id =(byte) id;}
        public int getType() {return id;}
    }

    /**
     * Three commands are queued, then the empty command is sent at once. Its reply runs through
     * processCommandResponse, which sends the queued commands one by one. Error replies to that
     * empty command are not shown to the user.
     */
    @Override
    public void startConfig() {
        gLogger.putt("idChampDX1Scanner.startConfig\n");
        super.startConfig();

        m_iCmdRetry = 3;
        m_bWriteUserData = false;
        tagType = getTagType(scan_params);
        gLogger.putt("idChampDX1Scanner getTagType: %d\n",tagType.getType());
        iCurTagType = (byte)tagType.getType();

        // An FDX-B/HDX reader posts no user data, and a TIRIS reader posts no EPC, so formatData
        // includes only the other part.
        if (iCurTagType == DX1TagType.FDXB_HDX.getType())
            this.m_bUserDataPost = false;
        else if (iCurTagType == DX1TagType.TIRIS.getType())
            this.m_bEpcPost = false;

        putCommand(CMD_SET_DEFAULT_TRANSPONDER);
        putCommand(CMD_SET_TAG_TYPE);
        putCommand(CMD_READ_VER);
        sendCommand(CMD_EMPTY);
    }

    /**
     * Compares the mode string with DX1_TAG_TYPE entries 0 to 4, in the same order as the enum
     * values.
     */
    private DX1TagType getTagType(ScannerParams scan_params) {
        if (scan_params.rfid_scanfob_nfc_mode.equals(Constants.DX1_TAG_TYPE[0]))
            return DX1TagType.EM4100;
        else if (scan_params.rfid_scanfob_nfc_mode.equals(Constants.DX1_TAG_TYPE[1]))
            return DX1TagType.T55XX;
        else if (scan_params.rfid_scanfob_nfc_mode.equals(Constants.DX1_TAG_TYPE[2]))
            return DX1TagType.FDXB_HDX;
        else if (scan_params.rfid_scanfob_nfc_mode.equals(Constants.DX1_TAG_TYPE[3]))
            return DX1TagType.TIRIS;
        else if (scan_params.rfid_scanfob_nfc_mode.equals(Constants.DX1_TAG_TYPE[4]))
            return DX1TagType.EM4205_EM4305;

        // Any mode string that matches no entry falls back to TIRIS.
        return DX1TagType.TIRIS;
    }

    /**
     * Overwrites the third byte with the type digit; for example, type 2 gives 0x32 and the
     * command becomes "ST2" followed by CR.
     */
    void makeTagTypeCommand(byte iTagType)
    {
        CMD_DATA[CMD_SET_TAG_TYPE][2] = (byte)(0x30 + iTagType);
    }

    void makeDefaultTransponderCommand(byte iTagType)
    {
        CMD_DATA[CMD_SET_DEFAULT_TRANSPONDER][2] = (byte)(0x30 + iTagType);
    }

    /**
     * Only TIRIS yields bytes; for any other type this returns null, and that null is what
     * sendData receives.
     */
    protected byte[] makeWriteCurrentPageCommand(DX1TagType nTagType)
    {
        if (nTagType.getType() == DX1TagType.TIRIS.getType())
        {
            return makeWriteCurrentPageCommandTIRIS();
        }

        return null;
    }

    /**
     * Builds 21 bytes: "WB", the two-digit hex block number, 16 data characters and CR. For
     * example, index 0 with data "ABC" gives "WB01ABC", then thirteen '0' characters, then CR.
     */
    protected byte[] makeWriteCurrentPageCommandTIRIS()
    {
        pageTIRIS tiris = pagesTiris.get(iCurrentPage);
        if ((tiris == null) || (tiris.data == null)) return null;

        gLogger.putt(String.format("idChampDX1Scanner.makeWriteCurrentPageCommandTIRIS:\n[%d]%s\n",tiris.index,tiris.data));
        // The length counts encoded bytes, not characters. Anything past 16 bytes is dropped.
        byte[] data_bytes = tiris.data.getBytes();
        int data_len = data_bytes.length;
        if (data_len > 16) data_len = 16;

        // Block numbers start at 1, so the first line of user data (index 0) goes to block 01.
        String cpage_str = String.format("%02X", tiris.index+1);

        byte[] res = new byte[21];
        int index = 0;
        res[0] = 'W';
        res[1] = 'B';
        res[2] = (byte) cpage_str.charAt(0);
        res[3] = (byte) cpage_str.charAt(1);
        index = 4;
        System.arraycopy(data_bytes, 0, res, index, data_len);
        index = index + data_len;
        // Pads the data area with ASCII '0' (0x30) up to position 19, leaving position 20 for the
        // terminator.
        for (int i = index; i < (20); i++)
            res[i] = 0x30;
        res[20] = 0x0D;
        String res_str="";
        // The decoded string is used only for the log line below.
        try {
            res_str = new String(res, "UTF-8");
        }catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

        gLogger.putt(String.format("idChampDX1Scanner.makeWriteCurrentPageCommandTIRIS formatted:\n%s\n",res_str));

        return res;
    }


    /**
     * Writes the page as two hex digits into the shared read-block row and returns that same
     * array. For example, page 10 gives "RB0A" followed by CR.
     */
    protected byte[] makeReadPageCommandTIRIS(byte page)
    {
        String index_str = String.format("%02X", page);
        CMD_DATA[CMD_READ_BLOCK][2] = (byte) index_str.charAt(0);
        CMD_DATA[CMD_READ_BLOCK][3] = (byte) index_str.charAt(1);
        return CMD_DATA[CMD_READ_BLOCK];
    }

    @Override
    protected void sendCommand(int iCmd) {
        gLogger.putt("idChampDX1.sendCommand: %d\n", iCmd);
        // Cleared before sending, so a stale code from an earlier reply is not carried over.
        m_iResponseCode = 0;
        super.sendCommand(iCmd);

        switch (iCmd) {
            default:
                sendData(CMD_DATA[iCmd]);
                break;

            case CMD_WRITE_BLOCK:
                sendData(makeWriteCurrentPageCommand(tagType));
                break;

            case CMD_SET_TAG_TYPE:
                makeTagTypeCommand(iCurTagType);
                sendData(CMD_DATA[iCmd]);
                break;

            case CMD_SET_DEFAULT_TRANSPONDER:
                makeDefaultTransponderCommand(iCurTagType);
                sendData(CMD_DATA[iCmd]);
                break;

            case CMD_READ_BLOCK:
                // The block requested is iCurrentPageRead + 1; with the counter at 1 (set when the
                // tag is detected), the first read asks for block 02.
                CMD_DATA[CMD_READ_BLOCK] = makeReadPageCommandTIRIS((byte)(iCurrentPageRead + 1));

                sendData(CMD_DATA[iCmd]);
                break;
        }

    }

    /**
     * Uses the base parser directly, not the override below. A code of -1 means the reply was not
     * a recognised status string, so it is treated as data.
     */
    @Override
    protected boolean processCommandResponse(ByteArrayBuffer bytes) {
        super.processCommandResponse(bytes);

        gLogger.putt("idChampDX1.processCommandResponse: LastCmdSent=%d\n", m_iLastCmdSent);

        boolean isResponse = false;
        m_iResponseCode = -1;
        isResponse = super.parsePacket(bytes);

        if (isResponse)
        {
            // A two-character reply is a status. "Unknown error" is shown for any unrecognised
            // two-character reply.
            if(m_strTrueData.length() == 2) {
                m_iResponseCode = parseResponseCode(m_strTrueData);
                if ((m_iResponseCode != 0) && (m_iLastCmdSent != CMD_EMPTY))
                    this.showConformationDialog(String.format("Reader returned error: %s", responseCodeToString(m_iResponseCode)));
            }

            gLogger.putt("idChampDX1.processCommandResponse:parsePacket.res=%B" + " ResponseCode:" +
                            "%d[%s]  data[l=%d]:%s\n",
                    isResponse, m_iResponseCode,responseCodeToString(m_iResponseCode),m_strTrueData.length(),m_strTrueData);

            switch (m_iLastCmdSent){
                case CMD_READ_BLOCK:
                {
                    gLogger.putt("idChampDX1. READ_BLOCK:Page=%d Res=%d\n", iCurrentPageRead, m_iResponseCode);

                    // The reply is page data. It is appended to the collected text unless the
                    // delimiter is DATA_DELIMITER_NEWPOST entry 4, in which case each page is
                    // posted alone. Returning false keeps the next command waiting for this page's
                    // OK reply.
                    if(m_iResponseCode == -1)
                    {
                        String ud = formatUserData(m_strTrueData, m_strUserDataPostingFormat);
                        if (m_strLatestUD.length()>0)
                        {
                            if (!m_strDelimiter.equals(Constants.DATA_DELIMITER_NEWPOST[4])) m_strLatestUD += m_strDelimiter;
                        }
                        m_strLatestUD += ud;

                        gLogger.putt("detected UD: %s\n", m_strLatestUD);

                        if(m_strDelimiter.equals(Constants.DATA_DELIMITER_NEWPOST[4]))
                        {
                            super.postData(m_strLatestUD);
                            m_baTrueData.clear();
                            m_strTrueData = "";
                            m_strLatestUD = "";
                        }
                        isResponse = false;
                    }
                    else if (m_iResponseCode > 0)
                    {
                        gLogger.putt("idChampDX1.error read page:%d. Stop to read.\n", m_iResponseCode);
                        iCurrentPageRead = 0;
                        m_lstCommands.clear();
                        m_strLatestUD = "";
                        isResponse = true;
                    }
                    else
                    {
                        iCurrentPageRead++;
                        gLogger.putt("idChampDX1. Page=%d\n", iCurrentPageRead);
                    }

                    // The tag data itself counts as page 1. With iCountReadPages 3, the counter
                    // goes 1, then 2, then 3 after the two block reads, and the collected data is
                    // posted.
                    if(iCurrentPageRead == iCountReadPages) {
                        gLogger.putt("idChampDX1.last part data received\n");

                        postUserData();
                        iCurrentPageRead = 0;
                        m_strLatestUD = "";
                        isResponse = true;
                    }
                    break;
                }

                case CMD_WRITE_BLOCK:
                    // Each OK advances to the next page. When every page is written,
                    // MSG_WRITE_USERDATA_RESP is sent with 1. A failure sends it with 0 and drops
                    // the remaining writes.
                    if (m_iResponseCode == 0){
                        iCurrentPage++;
                        if(pagesTiris != null)
                            gLogger.putt("idChampDX1.processCommandResponse: iCurrentPage:%d [%d]\n", iCurrentPage, pagesTiris.size());
                        if(iCurrentPage == pagesTiris.size()) {
                            showToast("User Data written OK");
                            SendMessage(Constants.MSG_WRITE_USERDATA_RESP,1,null);
                        }
                    }
                    else
                    {
                        showToast("Could not write User Data: " + responseCodeToString(m_iResponseCode));
                        SendMessage(Constants.MSG_WRITE_USERDATA_RESP,0,null);
                        m_lstCommands.clear();
                    }
                    break;

                case CMD_READ_VER:
                    // The firmware version is shown only on the first configuration.
                    if(isFirstConfig) {
                        showToast(String.format("FIRMWARE VERSION: %s", m_strTrueData));
                        isFirstConfig = false;
                    }
                    break;

                case CMD_SET_LTG:
                    break;
            }

            // The next queued command is sent only after a reply that counts as a response. Data
            // replies return false, so the reader's following status reply is what moves the queue
            // on.
            if(isResponse){
                int nextCmd = getNextCommand();
                if (nextCmd > -1) {
                    sendCommand(nextCmd);
                }
                else super.finishMode();
            }
        }

        gLogger.putt("idChampDX1.processCommandResponse: return %B\n", isResponse);
        return isResponse;
    }

    //*****************************************************************************************
    void postUserData()
    {
        m_baTrueData.clear();
        m_strSavedData.clear();
        m_strTrueData = "";
        gLogger.putt("idChampDX1.postUserData[%s]: %s\n", m_strDelimiter, m_strLatestUD);
        if (!m_strDelimiter.equals(Constants.DATA_DELIMITER_NEWPOST[4]))
            super.postData(m_strLatestUD);
        m_strLatestUD = "";
        showProgress(false,null);
    }

    //*****************************************************************************************
    @Override
    protected void noResponse()
    {
        gLogger.putt("idChampDX1.noResponse\n");

        if((m_iMode == 6) && (m_iLastCmdSent == CMD_WRITE_BLOCK))
        {
            showProgress(false, null);
        }

        super.noResponse();
    }

    //*****************************************************************************************
    @Override
    protected boolean parsePacket(ByteArrayBuffer bobj){
        boolean isResponse = super.parsePacket(bobj);
        gLogger.putt("idChampDX1.parsePacket: %B [m_isPostData=%B]\n", isResponse, m_isPostData);

        if (isResponse){
            if(m_strTrueData.length() != 2){
                // A write is armed, so this tag's data is kept as the latest EPC/UD. The flag is
                // cleared so only this one tag starts the page writes.
                if(m_bWriteUserData) {
                    String formatted = formatUserData(m_strTrueData, m_strUserDataPostingFormat);
                    gLogger.putt("idChampDX1.parsePacket. found tag to write: %s\n", formatted);
                    m_strLatestEPC = m_strTrueData;
                    m_strLatestUD = m_strTrueData;
                    m_baTrueData.clear();
                    m_strTrueData = "";
                    m_bWriteUserData = false;
                    writeUserDataLocal();

                    isResponse = false;
                }
                else if (m_bUserDataPost && (iCountReadPages > 1)) {

                    m_strLatestEPC = m_strTrueData;
                    m_strLatestUD = formatUserData(m_strTrueData, m_strUserDataPostingFormat);
                    gLogger.putt("detected UD: %s\n", m_strLatestUD);

                    // With the per-page delimiter, the tag data is posted at once instead of being
                    // collected.
                    if(m_strDelimiter.equals(Constants.DATA_DELIMITER_NEWPOST[4]) && (m_strTrueData.length()>0))
                    {
                        if (m_isPostData) {
                            super.postData(formatUserData(m_strTrueData, m_strUserDataPostingFormat));
                            m_strLatestUD = "";
                        }
                    }

                    gLogger.putt("idChampDX1.parsePacket. m_strLatestEPC_ud= %s\n", m_strLatestEPC);

                    iCurrentPageRead = 1;

                    m_baTrueData.clear();
                    m_strSavedData.clear();
                    m_strTrueData = "";
                    m_lstCommands.clear();

                    // If a mode is already active, the next step is deferred by 300 ms through the
                    // timer, which runs writeUserDataLocal for mode 6 or prepareReadUD for mode 8.
                    // Otherwise the block reads start now.
                    if (m_isPostData) {
                        if (m_iMode != 0)
                            startWaitAnswerTimer(m_iMode);
                        else
                            prepareReadUD();

                        showProgress(true, "Reading tag...");
                    }
                    isResponse = false;
                }
                else {
                    m_strLatestEPC = m_strTrueData;
                    m_strLatestUD = m_strTrueData;
                    gLogger.putt("idChampDX1.parsePacket. m_strLatestEPC= %s\n", m_strLatestEPC);
                    m_baTrueData.clear();
                    m_strTrueData = "";

                    if (m_isPostData)
                    {
                        super.postData(formatData());
                    }
                    isResponse = false;
                }
            }
            else {// Reader acknowledge: clear buffers.
                // Only recognised codes (0 to 5) clear the buffers and count as a response. Any
                // other two-character reply keeps the buffers and returns false.
                int res = parseResponseCode(m_strTrueData);
                if(res >= 0){
                    gLogger.putt("idChampDX1.parsePacket.isResponse: %d m_bWriteUserData=%B\n",res, m_bWriteUserData);
                    m_baTrueData.clear();
                    m_strSavedData.clear();
                    m_strTrueData = "";
                    isResponse = true;
                }
            }
        }

        return isResponse;
    }

    //*****************************************************************************************
    public void prepareReadUD()
    {
        gLogger.putt("idChampDX1.prepareReadUD\n");
        m_bWriteUserData = false;
        m_iMode = 8;

        for(int i=2;i<iCountReadPages;i++)
            putCommand(CMD_READ_BLOCK);
        sendCommand(CMD_READ_BLOCK);
    }

    /**
     * Each newline-separated line becomes a page. Nothing is sent here: the write starts when
     * parsePacket sees the next tag, and clearing the queue drops any commands still pending.
     */
    public void writeUserData(String data, int offset){
        gLogger.putt("idChampDX1.writeUserData\n");
        m_strUserData = data;
        String udpages[] = m_strUserData.split("\n");
        prepareTirisPages(udpages);
        m_iDataOffset = offset;
        m_bWriteUserData = true;
        m_lstCommands.clear();
    }

    /**
     * Skips empty lines and "NULL" in any case, but keeps each line's original index. So the lines
     * "A", "" and "B" become blocks 01 and 03.
     */
    private void prepareTirisPages(String[] ud_pages)
    {
        pagesTiris.clear();
        int ud_len = 0;
        if (ud_pages != null) {
            for (int i = 0; i < ud_pages.length; i++) {
                if ((ud_pages[i].length() > 0) && (!ud_pages[i].toUpperCase().equals("NULL"))) {
                    pagesTiris.add(new pageTIRIS(i, ud_pages[i]));
                }
            }
            ud_len = ud_pages.length;
        }
        gLogger.putt("idChampDX1.prepareTirisPages[%d -> %d]\n", ud_len, pagesTiris.size());
    }

    /**
     * Queues one write per page after the first, then sends the first. Each OK reply advances
     * iCurrentPage, so the next WRITE_BLOCK builds its bytes from the following page.
     */
    public void writeUserDataLocal()
    {

        int cnt_pages = 0;
        if((pagesTiris != null) && (pagesTiris.size()>0))
        {
            cnt_pages = pagesTiris.size();
            gLogger.putt("idChampDX1.writeUserData[pages: %d]: %s\n", cnt_pages, m_strUserData);

            m_iMode = 6;
            m_lstCommands.clear();
            iCurrentPage = 0;

            if (cnt_pages > 1)
                for (int i=1; i<cnt_pages; i++)
                    putCommand(CMD_WRITE_BLOCK);
            if (cnt_pages > 0)
                sendCommand(CMD_WRITE_BLOCK);
        }

        // Reports failure (result 0) when there are no pages to write.
        if(cnt_pages == 0)
        {
            showToast("Could not write User Data: no data to write");
            SendMessage(Constants.MSG_WRITE_USERDATA_RESP, 0, null);
        }

    }

    /**
     * Only logs the request; user data is read through the tag-triggered path in parsePacket.
     */
    public void readUserData(int iOffset, int iLength, String strType){
        gLogger.putt("idChampDX1.readUserData: iOffset:%d iLength:%d\n", iOffset, iLength);
    }

    @Override
    void setUserDataSize(String data)
    {
        gLogger.putt("idChampDX1.setUserDataSizePages: %s\n", data);
        // Text that is not a number keeps the previous count.
        try {
            iCountReadPages = Integer.parseInt(data);
            gLogger.putt("user data size in pages: %d\n", iCountReadPages);
        }catch (NumberFormatException ex){
        }
        // Counts above 17 fall back to 1, and a count of 1 means only the tag data is read, with
        // no block reads.
        if(iCountReadPages > 17) iCountReadPages=1;
    }

    //*****************************************************************************************
    // Timer for timeout read/write User Data TIRIS tags.
    //*****************************************************************************************
    protected void startWaitAnswerTimer(final int mode) {
        gLogger.putt("idChampDX1Scanner.startAnswerTimer\n");
        stopWaitAnswerTimer();
        taskTimeoutTimeout = new TimerTask() {
            @Override
            public void run() {
                stopWaitAnswerTimer();
                switch (mode)
                {
                    case 6:
                        writeUserDataLocal();
                        break;

                    case 8:
                        prepareReadUD();
                        break;


                }
            }
        };
        if (taskTimeoutTimeout != null) {
            timerTimeoutTimeout = new Timer();
            if (timerTimeoutTimeout != null) {
                int TIMEOUT_PERIOD = 300;
                timerTimeoutTimeout.scheduleAtFixedRate(taskTimeoutTimeout, TIMEOUT_PERIOD, TIMEOUT_PERIOD);
            } else {
                gLogger.putt("idChampDX1Scanner.startAnswerTimer. timerAnswerTimeout = null\n");
            }
        } else {
            gLogger.putt("idChampDX1Scanner.startAnswerTimer. taskAnswerTimeout = null\n");
        }
    }


    protected void stopWaitAnswerTimer() {
        gLogger.putt("idChampDX1Scanner.stopAnswerTimer\n");
        if (taskTimeoutTimeout != null) {
            taskTimeoutTimeout.cancel();
            taskTimeoutTimeout = null;
        }
        if (timerTimeoutTimeout != null) {
            timerTimeoutTimeout.cancel();
            timerTimeoutTimeout = null;
        }
    }

    /**
     * Joins the formatted EPC and the formatted user data with m_strDelimiter when both are
     * enabled. It returns an empty string when neither is enabled.
     */
    protected String formatData()
    {
        String strResult = "";
        if (m_bEpcPost) {
            strResult = RfidScanner.formatEPC_TID_CSNData(m_strLatestEPC,m_strEpcPostingFormat,scan_params.byteOrderPost);
        }
        if (m_bUserDataPost) {
            String ud = RfidScanner.formatUserData(m_strLatestUD,m_strUserDataPostingFormat);
            if (strResult.length()>0)
            {
                strResult += m_strDelimiter;
            }
            strResult += ud;
        }

        return strResult;
    }

    /**
     * Maps "OK" to 0 and "?0" to "?4" to 1 to 5. Any other text gives -1, which callers treat as
     * data rather than status.
     */
    private int parseResponseCode(String data)
    {
        int res = -1;
        gLogger.putt("idChampDX1.parseResponseCode: %s\n", data);
        if(data.equals("OK")) res = 0;
        else if(data.equals("?0")) res = 1;
        else if(data.equals("?1")) res = 2;
        else if(data.equals("?2")) res = 3;
        else if(data.equals("?3")) res = 4;
        else if(data.equals("?4")) res = 5;
        return res;
    }
    /**
     * Gives the message text for the codes produced by parseResponseCode.
     */
    private String responseCodeToString(int responseCode)
    {
        String res = "Unknown error";

        switch (responseCode)
        {
            default:
                res = "Unknown error";
                break;
            case 0:
                res = "Successful";
                break;
            case 1:
                res = "Command not understood";
                break;

            case 2:
                res = "Tag not present";
                break;

            case 3:
                res = "Tag failure to Read/Write";
                break;

            case 4:
                res = "Access to Block 0 not allowed";
                break;

            case 5:
                res = "Page address invalid for this tag";
                break;

        }
        return res;
    }

    /**
     * index is the line position in the user-data text, and the page is written to block index +
     * 1.
     */
    class pageTIRIS
    {
        int index;
        String data;

        public pageTIRIS(int index, String data)
        {
            this.index = index;
            this.data = data;
        }
    }

}
