/*
 * Drives an RFID reader over a line-based text protocol. Commands are queued, and each accepted
 * reply sends the next one. Incoming bytes build up in m_strSavedData, and getNextPacket cuts out
 * one CRLF-ended packet at a time. processCommonResponse then acknowledges that packet, turns a
 * tag event into posted data, or feeds a single-tag read into the write flow.
 * generateSetMacroCommand, getFormatsList and getConvertedTag all follow the same field order set
 * by the posting flags, so they must be changed together. Writing an ID (mode 5) repeats READ
 * until the same tag has been seen three times, then sends the write command and retries on write
 * errors.
 */
package com.garrobex.scanners;

import java.math.BigInteger;
import java.util.ArrayList;
import org.apache.http.util.ByteArrayBuffer;

public class IP30Scanner extends RfidScanner {

    /**
     * Command ids are the row indexes into CMD_DATA. processCommandResponse compares them with
     * m_iLastCmdSent to choose how a reply is handled.
     */
    private static final byte CMD_SET_MACRO_START_EPC = 1;
    private static final byte CMD_SET_MACRO_START_TID = 2;
    private static final byte CMD_SET_MACRO_START_UID = 3;
    private static final byte CMD_SET_MACRO_START_RSSI = 4;
    private static final byte CMD_SET_MACRO_STOP = 5;
    private static final byte CMD_SET_TRIGGER_PRESS = 6;
    private static final byte CMD_SET_TRIGGER_RELEASE = 7;
    private static final byte CMD_SET_POWER = 8;
    private static final byte CMD_DISABLE_CHECKSUM = 9;
    private static final byte CMD_WRITE_ID = 10;
    private static final byte CMD_READ = 11;
    private static final byte CMD_SET_MACRO = 12;

    /**
     * Sent to the reader only when CMD_SET_POWER is built. Until then a call to setPower changes
     * just this field.
     */
    private int m_iPower = 30;

    /**
     * The row index is the command id, so row 0 only keeps the ids aligned. Rows 10 and 12 stay
     * empty because sendCommand builds those commands at send time.
     */
    private static final byte[][] CMD_DATA = new byte[][] {
            {}, // 0 - empty
            { 83, 69, 84, 32, 83, 84, 65, 82, 84, 82, 69, 65, 68, 73, 78, 71, 32, 61, 32, 34, 82, 69, 65, 68, 32, 82, 69, 80, 79, 82, 84, 61, 69, 86, 69, 78, 84, 34, 13, 10 }, // 1 - SET STARTREADING = "READ REPORT=EVENT"
            { 83, 69, 84, 32, 83, 84, 65, 82, 84, 82, 69, 65, 68, 73, 78, 71, 32, 61, 32, 34, 82, 69, 65, 68, 32, 84, 65, 71, 73, 68, 32, 82, 69, 80, 79, 82, 84, 61, 69, 86, 69, 78, 84, 34, 13, 10 },// 2 - SET STARTREADING = "READ TAGID REPORT=EVENT"
            { 83, 69, 84, 32, 83, 84, 65, 82, 84, 82, 69, 65, 68, 73, 78, 71, 32, 61, 32, 34, 82, 69, 65, 68, 32, 72, 69, 88, 40, 51, 58, 48, 44, 54, 48, 41, 32, 82, 69, 80, 79, 82, 84, 61, 69, 86, 69, 78, 84, 34, 13, 10 },// 3 - SET STARTREADING = "READ HEX(3:0,60) REPORT=EVENT"
            { 83, 69, 84, 32, 83, 84, 65, 82, 84, 82, 69, 65, 68, 73, 78, 71, 32, 61, 32, 34, 82, 69, 65, 68, 32, 82, 83, 83, 73, 32, 84, 65, 71, 73, 68, 32, 69, 80, 67, 73, 68, 32, 72, 69, 88, 40, 51, 58, 48, 44, 54, 48, 41, 32, 82, 69, 80, 79, 82, 84, 61, 69, 86, 69, 78, 84, 34, 13, 10 },// 4 - SET STARTREADING = "READ RSSI TAGID EPCID HEX(3:0,60) REPORT=EVENT"
            { 83, 69, 84, 32, 83, 84, 79, 80, 82, 69, 65, 68, 73, 78, 71, 32, 61, 32, 34, 82, 69, 65, 68, 32, 83, 84, 79, 80, 34, 13 , 10 },// 5 - SET STOPREADING = "READ STOP"
            { 84, 82, 73, 71, 71, 69, 82, 32, 34, 84, 82, 73, 71, 83, 84, 65, 82, 84, 34, 32, 71, 80, 73, 79, 69, 68, 71, 69, 32, 49, 32, 48, 32, 70, 73, 76, 84, 69, 82, 32, 48, 32, 65, 67, 84, 73, 79, 78, 32, 34, 83, 84, 65, 82, 84, 82, 69, 65, 68, 73, 78, 71, 34, 13, 10 },// 6 - TRIGGER "TRIGSTART" GPIOEDGE 1 0 FILTER 0 ACTION "STARTREADING"
            { 84, 82, 73, 71, 71, 69, 82, 32, 34, 84, 82, 73, 71, 83, 84, 79, 80, 34, 32, 71, 80, 73, 79, 69, 68, 71, 69, 32, 49, 32, 49, 32, 70, 73, 76, 84, 69, 82, 32, 48, 32, 65, 67, 84, 73, 79, 78, 32, 34, 83, 84, 79, 80, 82, 69, 65, 68, 73, 78, 71, 34, 13, 10 },// 7 - TRIGGER "TRIGSTOP" GPIOEDGE 1 1 FILTER 0 ACTION "STOPREADING"
            { 65, 84, 84, 82, 73, 66, 32, 70, 83, 61, 51, 48, 13, 10 },// 8 - ATTRIB FS=30 (power level is patched in at bytes 10-11)
            { 65, 84, 84, 82, 73, 66, 32, 67, 72, 75, 83, 85, 77, 61, 79, 70, 70, 67, 57, 13, 10 },// 9 - disable checksum "ATTRIB CHKSUM=OFFC9"
            { },// 10 - write ID (calculates by makeWriteIdCommand)
            { 82, 69, 65, 68, 13, 10 },// 11 - READ (the answer is one SINGLE TAG)
            { },// 12 - SET MACRO (calculates by generateSetMacroCommand)
    };

    // posting formats of the enabled tag fields, in field order
    private ArrayList<String> m_alFormats = new ArrayList<>();

    /**
     * Kept after the first attempt so that a retry after a write error resends the same ID.
     */
    protected String m_strNewTagId = "";
    protected String m_strLatestEPC = "";

    /**
     * The base constructor runs before these assignments, so it sees the field defaults rather
     * than the type code and framing bytes set here.
     */
    IP30Scanner(String scannerAlias, String macAddr, ScannerCallbacks parentActivity, int deviceHandle) {
        super(scannerAlias, macAddr, parentActivity, deviceHandle);
        m_iScannerType = 8;
        // packets start with STX and end with CR
        m_iStartByte = 0x02;
        m_iActionByte = 0x0D;
        ScannerHandler.gLogger.putt("IP30 scanner object created\n");
    }

    @Override
    protected void sendCommand(int cmdId) {
        // initializing command
        ScannerHandler.gLogger.putt("IP30Scanner.sendCommand (%d)\n", cmdId);
        super.sendCommand(cmdId);

        // The row is cloned so that patching the power digits never changes the static table
        // shared by every instance.
        byte [] baCommand = CMD_DATA[cmdId].clone();

        switch (cmdId) {

            case CMD_SET_POWER:

                // Two decimal digits overwrite bytes 10 and 11 of the template. For example,
                // m_iPower 7 formats as "07", and 25 as "25".
                String temp = String.format("%02d", m_iPower);
                baCommand[10] = (byte) temp.charAt(0);
                baCommand[11] = (byte) temp.charAt(1);

                break;

            // The template row for this id is empty, so the whole command comes from the current
            // posting flags.
            case CMD_SET_MACRO:

                // command is built from the posting settings
                baCommand = generateSetMacroCommand();
                break;

                // this command is built separately from the tag id
            case CMD_WRITE_ID:

                // The write command is sent here and the method returns, so the empty template row
                // for this id never reaches sendData.
                byte baWriteCommand [] = makeWriteIdCommand(m_strNewTagId);
                sendData(baWriteCommand);

                return;

            case CMD_READ:

                ScannerHandler.gLogger.putt("Send CMD_READ\n");

                break;

            default:
                break;
        }

        sendData(baCommand);
    }

    /**
     * Only the checksum command is sent at once. The rest are queued, and each accepted reply in
     * processCommandResponse takes the next one from getNextCommand, ending with the power
     * command.
     */
    @Override
    public void startConfig() {

        ScannerHandler.gLogger.putt("IP30Scanner.startConfig\n");

        super.startConfig();

        // The formats list is rebuilt from the same posting flags the macro command is about to
        // use. getConvertedTag then pairs each reply field with the matching format.
        m_alFormats = getFormatsList();

        // adding startup commands here
        putCommand(CMD_SET_MACRO);
        putCommand(CMD_SET_MACRO_STOP);
        putCommand(CMD_SET_TRIGGER_PRESS);
        putCommand(CMD_SET_TRIGGER_RELEASE);
        putCommand(CMD_SET_POWER);
        // Sending this directly rather than queueing it starts the reply chain that drains the
        // queued commands.
        sendCommand(CMD_DISABLE_CHECKSUM);
    }

    @Override
    protected boolean processCommandResponse(ByteArrayBuffer buffer) {

        // process super calss commands
        boolean bResult = super.processCommandResponse(buffer);
        int iCmd;
        ScannerHandler.gLogger.putt("IP30Scanner.processCommandResponse. m_iLastCmdSent=%d\n", m_iLastCmdSent);

        // The branch depends on the command whose reply is expected, not on the packet text. A tag
        // event arriving during configuration is still parsed by processCommonResponse.
        switch (m_iLastCmdSent) {

            case CMD_SET_MACRO_START_EPC:
            case CMD_SET_MACRO_START_TID:
            case CMD_SET_MACRO_START_UID:
            case CMD_SET_MACRO_START_RSSI:
            case CMD_SET_MACRO_STOP:
            case CMD_SET_TRIGGER_PRESS:
            case CMD_SET_TRIGGER_RELEASE:
            case CMD_SET_POWER:
            case CMD_DISABLE_CHECKSUM:
            case CMD_READ:
            case CMD_SET_MACRO:

                // If no complete packet is accepted, the base class result is returned unchanged
                // and no further command is sent. Configuration ends only when the power reply
                // leaves the queue empty while m_iMode is 3.
                if (processCommonResponse()) {

                    iCmd = getNextCommand();
                    if (iCmd > -1) {
                        // send the next command
                        sendCommand(iCmd);
                    }
                    // this is a finish of configuration process
                    else if (m_iLastCmdSent == CMD_SET_POWER && m_iMode == 3)
                        finishMode();

                    bResult = true;
                }
                break;

            // Write replies take their own path because they carry the success, failure and retry
            // logic.
            case CMD_WRITE_ID:

                bResult = processCommonResponseWrTag();
                break;

            default:
                bResult = processCommonResponse();
                break;
        }

        return bResult;
    }

    /**
     * Works on the bytes already saved in m_strSavedData through processCommonResponse, exactly as
     * for a command reply.
     */
    @Override
    protected boolean parsePacket(ByteArrayBuffer buffer) {

        // process packet as it is not a responce
        boolean bResult = processCommonResponse();

        return bResult;
    }

    /**
     * The fields are appended in the order RSSI, TID, UTIDU, EPC, UserData. The reader's reply
     * order has to match the parse order in getConvertedTag, or the fields and their formats get
     * mismatched. With only EPC and RSSI on, the result is SET STARTREADING = "READ RSSI EPCID
     * REPORT=EVENT" followed by CR LF.
     */
    protected byte[] generateSetMacroCommand() {

        String strCmd = "SET STARTREADING = \"READ ";

        if (m_bRssiPost)
            strCmd += "RSSI ";

        if (m_bTidPost)
            strCmd += "HEX(2:0,8) ";

        if (m_bUTidUPost)
            strCmd += "HEX(2:0,16) ";

        if (m_bEpcPost)
            strCmd += "EPCID ";

        if (m_bUserDataPost)
            strCmd += "HEX(3:0,60) ";

        // The closing quote plus CR LF ends the reader command, matching the CR LF that ends every
        // template row in CMD_DATA.
        strCmd += "REPORT=EVENT\"\r\n";

        return strCmd.getBytes();
    }

    /**
     * Returns true for "OK>" and after the final failed attempt, and false after success or while
     * a retry is under way. Example: the first WRERR makes the count 1 and retries, and the second
     * makes it 2 and retries. The third makes it 3, which is above 2, so result 0 is reported and
     * the count is reset.
     */
    private boolean processCommonResponseWrTag() {
        ScannerHandler.gLogger.putt("IP30Scanner.processCommonResponseWrTag\n");
        String packet = getCommonResponse();

        boolean bResult = false;

        if (packet != null) {
            String strMessage = "";

            ScannerHandler.gLogger.putt("packet found: %s\n", packet);
            if (packet.startsWith("OK>")) {
                ScannerHandler.gLogger.putt("OK detected\n");
                bResult = true;
            } else if (packet.startsWith("WROK")) {
                // The attempts suffix appears only after earlier failures. One failure followed by
                // WROK yields "TAG written OK [Attempts:1]".
                String strRepeatsNum = CntFailedAttemptWriteTag > 0 ? String.format(" [Attempts:%d]", CntFailedAttemptWriteTag) : "";
                strMessage = String.format("TAG written OK%s", strRepeatsNum);
                sendWriteEPCResponse(1);
                bResult = false;
                CntFailedAttemptWriteTag = 0;
            }
            else if (packet.startsWith("WRERR") || packet.startsWith("MEMOVRN") || packet.startsWith("PWERR")) {
                // retry the write; give up after three failed attempts
                CntFailedAttemptWriteTag++;
                if (CntFailedAttemptWriteTag > 2) {
                    strMessage = String.format("Written to the tag was failed! [attempts:%d]", CntFailedAttemptWriteTag);
                    ScannerHandler.gLogger.putt("%s\n", strMessage);
                    sendWriteEPCResponse(0);
                    CntFailedAttemptWriteTag = 0;
                    bResult = true;
                }
                else {
                    ScannerHandler.gLogger.putt("Repeat writeEPC [attempt:%d]", CntFailedAttemptWriteTag);
                    // Emptying the sent-command list stops writeEPC from finding CMD_WRITE_ID
                    // there and returning early through WriteIdReturn.
                    m_lstLastCmdSent.clear();
                    writeEPC(m_strNewTagId);
                    bResult = false;
                }
            }


            // The toast is shown only when strMessage was set. The "OK>" and retry paths leave it
            // empty.
            ScannerHandler.gLogger.putt("Write Message:%s\n", strMessage);
            if (strMessage.length() > 0) {
                synchronized (this) {
                    SendMessage(Constants.MESSAGE_TOAST, -1, strMessage);
                }
            }
        }

        return bResult;
    }

    @Override
    protected void sendWriteEPCResponse(int iWrEPCResp) {
        setBarcodeMode();
        super.sendWriteEPCResponse(iWrEPCResp);
    }

    /**
     * Returns false when no complete packet is buffered, when a tag event carries RDERR, or when
     * an unknown packet is not a reply to READ.
     */
    private boolean processCommonResponse() {
        ScannerHandler.gLogger.putt("IP30Scanner.processCommonResponse\n");
        boolean bResult = true;

        String packet = getCommonResponse();

        if (packet != null) {
            ScannerHandler.gLogger.putt("packet found: %s\n", packet);
            if (packet.startsWith("OK>")) {
                ScannerHandler.gLogger.putt("OK detected\n");
            }
            else if (packet.startsWith("EVT:TAG")) {
                // we have tag here!!!
                String strTag = new String(packet.substring(8, packet.length()));
                // The substring from index 8 skips the "EVT:TAG" prefix and one separator, and a
                // leading "H" is then dropped. What remains is the space-separated field list.
                if (strTag.startsWith("H"))
                    strTag = strTag.substring(1);
                if (strTag.equalsIgnoreCase("RDERR")) {
                    ScannerHandler.gLogger.putt("TAG ERROR detected - interrupt tag processing\n");
                    bResult = false;
                }
                else {
                    ScannerHandler.gLogger.putt("TAG detected: %s\n", strTag);
                    String strConverted = getConvertedTag(strTag);
                    ScannerHandler.gLogger.putt("TAG converted: %s\n", strConverted);
                    // The converted text replaces the stored tag data, and the byte copy is
                    // cleared so the two cannot disagree.
                    m_strTrueData = new String(strConverted);
                    m_baTrueData.clear();
                    postData(strConverted);
                }
            }
            else if (packet.startsWith("EVT:")) {
                ScannerHandler.gLogger.putt("EVENT detected\n");
            }
            else {
                // may be read command
                if (m_iLastCmdSent == CMD_READ) {
                    ScannerHandler.gLogger.putt("TAG detected[mode=%d]: %s\n", m_iMode, packet);
                    // Any reply to READ that contains "ERR" leaves write mode through
                    // setBarcodeMode. It returns true so the reply still counts as handled.
                    if(packet.contains("ERR")) {
                        setBarcodeMode();
                        ScannerHandler.gLogger.putt("reader error detected\n");
                        return true;
                    }
                    else {
                        m_strTrueData = new String(packet);
                        // CheckTag must run before strLastReadTag is updated, because it compares
                        // the new read with the previous one.
                        if (m_iMode == 5) {
                            CheckTag(packet);
                            strLastReadTag = packet;
                            m_strLatestEPC = packet;
                            SendWriteIdCmd();
                        }
                    }
                }
                else {
                    // Any other packet that is neither an event nor a READ reply is reported as
                    // not handled.
                    bResult = false;
                }
            }
        }
        else
            bResult = false;


        return bResult;
    }

    /**
     * CntSameTag counts consecutive reads equal to strLastReadTag in write mode, and
     * SendWriteIdCmd resets it when the write is sent.
     */
    int CntSameTag = 0;
    String strLastReadTag = "";
    /**
     * CntFailedAttemptWriteTag counts write errors for the current ID, and CntReadTags counts READ
     * replies since writeEPC or setBarcodeMode.
     */
    int CntFailedAttemptWriteTag = 0;
    int CntReadTags = 0;

    /**
     * Trace after writeEPC: the first read "A" differs from "", so CntSameTag stays 0. The second
     * "A" makes it 1 and the third makes it 2. A different tag after any repeat, or any mismatch
     * once more than three reads were made, abandons the write.
     */
    private void CheckTag(String strTag) {

       CntReadTags++;

       ScannerHandler.gLogger.putt("CheckTag.Start. CntSameTag=%d  newTAG=%s LastReadTag=%s\n",CntSameTag,strTag,strLastReadTag);
       if (strLastReadTag.equals(strTag)) {
           CntSameTag++;
       } else { // more than one tag or reading error
           if (CntSameTag > 0 || (CntReadTags > 3)) { // more than one tag...
               ScannerHandler.gLogger.putt("IP30Scanner.m_iMode = MODE_BARCODE;\n");
               String strMessage = String.format("Must be ONLY ONE tag in view to write [Last=%s; New=%s]",strLastReadTag,strTag);
               ScannerHandler.gLogger.putt(strMessage);
               synchronized(this) {
                   SendMessage(Constants.MESSAGE_TOAST, -1, strMessage);
               }
               setBarcodeMode();
           }
           CntSameTag = 0;
       }
        ScannerHandler.gLogger.putt("CheckTag.End. CntSameTag=%d\n",CntSameTag);
    }

    /**
     * Resets the write-mode counters and the sent-command list so the next writeEPC starts fresh,
     * and asks the UI to clear the shown tag ID.
     */
    @Override public void setBarcodeMode() {
        ScannerHandler.gLogger.putt("IP30. setBarcodeMode\n");
        CntReadTags=0;
        CntSameTag=0;
        m_lstLastCmdSent.clear();
        SendMessage(Constants.MESSAGE_CLEAR_TAG_ID,-1,null);
        super.setBarcodeMode();
    }


    // In write mode sends READ until the same tag was seen enough times, then WRITE ID.
    // Returns true only when not in write mode.
    private boolean SendWriteIdCmd() {

        ScannerHandler.gLogger.putt("CheckTag.End.SendWriteIdCmd. [mode=%d] [CntSame=%d]\n",m_iMode,CntSameTag);

        boolean bResult = true;
        if (m_iMode == 5) {
            // The first read never increments CntSameTag, so a threshold of 2 means three
            // identical reads in a row before the write is sent.
            if (CntSameTag < 2) {
                sendCommand(CMD_READ);
            }
            else {
                CntSameTag=0;
                sendCommand(CMD_WRITE_ID);
            }
            bResult = false;
        }

        return bResult;
    }

    /**
     * Fields are consumed left to right, and iCount indexes both the split fields and m_alFormats.
     * Example with only RSSI and EPC on: "-52 3000AB" gives field 0 with the RSSI format and field
     * 1 with the EPC format. Each value is also pushed under its own variable name.
     */
    private String getConvertedTag(String strData) {
        String strConvertedDada = "";

        String parsedPacket[] = strData.split(" ");

        int iCount = 0;

        if (parsedPacket != null) {

            ScannerHandler.gLogger.putt("detected %d fields in TAG\n", parsedPacket.length);

            if (m_bRssiPost) {
                strConvertedDada = formatRfidData (parsedPacket [iCount], m_alFormats.get(iCount));
                iCount++;
                MgapPushVariable("RSSI", strConvertedDada);
            }
            if (m_bTidPost) {
                String strTemp = formatRfidData (parsedPacket [iCount], m_alFormats.get(iCount));
                strConvertedDada += " " + strTemp;
                iCount++;
                MgapPushVariable("TID", strTemp);
            }
            if (m_bUTidUPost) {
                String strTemp = formatRfidData (parsedPacket [iCount], m_alFormats.get(iCount));
                strConvertedDada += " " + strTemp;
                iCount++;
                MgapPushVariable("UTIDU", strTemp);
            }
            if (m_bEpcPost) {
                String strTemp = formatRfidData (parsedPacket [iCount], m_alFormats.get(iCount));
                strConvertedDada += " " + strTemp;
                iCount++;
                MgapPushVariable("EPC", strTemp);
            }
            if (m_bUserDataPost) {
                String strTemp = formatRfidData (parsedPacket [iCount], m_alFormats.get(iCount));
                strConvertedDada += " " + strTemp;
                iCount++;
                MgapPushVariable("UserData", strTemp);
            }

            // Each field after the first gets a leading space, and trimming removes it when RSSI
            // is off.
            strConvertedDada = strConvertedDada.trim();

        }
        else
            ScannerHandler.gLogger.putt("fields not found in received tag\n");

        return strConvertedDada;
    }

    /**
     * RSSI always uses posting format entry 1, which formatRfidData passes through unchanged. The
     * list order must match getConvertedTag.
     */
    private ArrayList<String> getFormatsList() {
        ArrayList<String> alResult = new ArrayList<>();

        if (m_bRssiPost) {
            alResult.add(Constants.DATA_POSTING_FORMAT_LIST [1]);
        }
        if (m_bTidPost) {
            alResult.add(m_strTidPostingFormat);
        }
        if (m_bUTidUPost) {
            alResult.add(m_strUTidUPostingFormat);
        }
        if (m_bEpcPost) {
            alResult.add(m_strEpcPostingFormat);
        }
        if (m_bUserDataPost) {
            alResult.add(m_strUserDataPostingFormat);
        }

        return alResult;
    }

    private String getCommonResponse() {

        ScannerHandler.gLogger.putt("IP30Scanner.getCommonResponse\n");

        return getNextPacket();
    }

    /**
     * "EVT:" is searched first, then the write markers, then "OK>". A READ reply starting with "H"
     * instead begins at index 1. The packet runs to the first CR LF after its start. Example with
     * READ pending: "Hxyz\r\nOK>" returns "xyz" and keeps "OK>" for the next call.
     */
    private String getNextPacket() {

        ScannerHandler.gLogger.putt("IP30Scanner.getNextPacket\n");

        // extract saved data
        String strPacket = new String (m_strSavedData.toByteArray());

        int iPos = strPacket.indexOf("EVT:");
        if (m_iLastCmdSent == CMD_READ)
        {
            if (strPacket.length() > 1)
                if (strPacket.startsWith("H")) {
                    ScannerHandler.gLogger.putt("m_iLastCmdSent == CMD_READ.startsWith(H)\n");
                    iPos = 1;
                }
        }
        if (iPos == -1)
            iPos = strPacket.indexOf("WROK");
        if (iPos == -1)
            iPos = strPacket.indexOf("WRERR");
        if (iPos == -1)
            iPos = strPacket.indexOf("MEMOVRN");
        if (iPos == -1)
            iPos = strPacket.indexOf("PWERR");
        if (iPos == -1)
            iPos = strPacket.indexOf("OK>");

        if (iPos >= 0) {

            ScannerHandler.gLogger.putt("Begin of packet detected at %d\n", iPos);

            // With no CR LF yet, the packet is incomplete, so null is returned and the buffer is
            // left as it was.
            int iEnd = strPacket.indexOf("\r\n", iPos);

            if (iEnd > 0) {
                // save the reset of data into the save buff
                m_strSavedData.clear();

                ScannerHandler.gLogger.putt("End of packet detected at %d\n", iEnd);

                String strFirstPacket = strPacket.substring(iPos, iEnd);

                // Steps past CR LF so that the saved tail starts at the next packet.
                iEnd+=2;

                // save rest of data in the incoming buffer
                if (iEnd < strPacket.length()) {
                    String strNewData = new String(strPacket.substring(iEnd));
                    ScannerHandler.gLogger.putt("packet has rest data: %s\n", strNewData);
                    m_strSavedData.append(strNewData.getBytes(),0, strNewData.getBytes().length);
                }

                return strFirstPacket;
            }
        }

        return null;

    }

    /**
     * A field containing "DERR" becomes an empty string. Entry 2 converts pairs of hex digits to
     * characters. Entry 3 reads the whole field as one hex number, so "FF" becomes "255", and text
     * that is not hex stays as it is. Entry 4 is passed to hexToDec.
     */
    private String formatRfidData(String sourseData, String strFormat) {
        // encode data into requested format
        String strData = sourseData;

        ScannerHandler.gLogger.putt("IP30Scanner.formatRfidData\n");

        if(sourseData.contains("DERR"))
        {
            ScannerHandler.gLogger.putt("error detected in tag field\n");
            return "";

        }
        else
        {
            if(strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST [1]))
            {
                // data is posted as it is
            }
            else if(strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST [2])){
                ScannerHandler.gLogger.putt("formatRfidData - try to convert ASCII\n");
                strData = hexToAscii(strData);
            }
            else if(strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST [3])){
                ScannerHandler.gLogger.putt("formatRfidData - try to convert DEC\n");
                try {
                    BigInteger decinum = new BigInteger(strData,16);
                    strData = decinum.toString();
                }
                catch (NumberFormatException e) {
                    // keep data as it is
                    ScannerHandler.gLogger.putt("can't convert to DEC. newPACS data as it is\n");
                }
            }
            else if(strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST [4]))
            {
                ScannerHandler.gLogger.putt("formatRfidData - try to convert DEC BYTEWISE\n");
                strData=hexToDec(strData);
            }
            else
                ScannerHandler.gLogger.putt("data not converted\n");
        }

        ScannerHandler.gLogger.putt("formatRfidData - converted\n");
        return strData;
    }

    /**
     * Each pair of hex digits becomes one character, so "H4142" gives "AB", and an odd trailing
     * digit is ignored. If any pair fails to parse, the whole input (without the "H") is returned
     * instead.
     */
    public static final String hexToAscii(String str) {
        String strAscii=new String("");

        if(str.startsWith("H"))
            str=str.substring(1);
        byte[] hexStr = str.getBytes();
        for(int i=0;i<hexStr.length-1;i=i+2) {
            String strTemp=new String("0x");
            try {
                strTemp+=str.substring(i,i+2);
                int charLetter = Integer.decode(strTemp).intValue();
                strAscii+=String.format("%c", charLetter);
            }
            catch(NumberFormatException e) {
                ScannerHandler.gLogger.putt("unable to convert HEX to ASCII: %s\n", str);
                strAscii = str;
                break;
            }
        }

        return strAscii;
    }

    @Override
    public void setPower(int iPower) {
        m_iPower = iPower;
        ScannerHandler.gLogger.putt("IP30Scanner.setPower: %d (local power = %d)\n", iPower, m_iPower);
    }

    /**
     * If CMD_WRITE_ID is still in the sent-command list, this calls WriteIdReturn and changes no
     * state.
     */
    public void writeEPC(String strNewTag) {

        for(Integer cmd : m_lstLastCmdSent)
        {
            if (cmd == CMD_WRITE_ID) {
                ScannerHandler.gLogger.putt("writeId-return by reason of cmd present of m_lstLastCmdSent\n");
                WriteIdReturn();
                return;
            }
        }

        CntReadTags=0;
        ScannerHandler.gLogger.putt("IP30Scanner.writeEPC (%s)\n", strNewTag);
        // Entering mode 5 and clearing the command queue keeps queued configuration commands from
        // mixing with the READ and write exchange that follows.
        m_iMode = 5;

        // clear command list
        m_lstCommands.clear();

        m_strNewTagId = strNewTag;
        ScannerHandler.gLogger.putt("StartWriteEPC\n");
        sendCommand(CMD_READ);
        CntSameTag=0;
        strLastReadTag="";
    }

    protected byte[] makeWriteIdCommand(String strTagId) {

        ScannerHandler.gLogger.putt("IP30Scanner.makeWriteIdCommand (%s)\n", strTagId);

        // IDs shorter than 12 characters are padded on the right with '0', so "ABC123" becomes
        // "ABC123000000". Longer IDs are left as they are.
        if (strTagId.length() < 12) {
            ScannerHandler.gLogger.putt("makeWriteIdCommand. Added '0'\n");
            int iDiff = 12 - strTagId.length();
            for (int i = 0; i < iDiff; i++)
                strTagId += "0";
        }

        byte baCR_SYM [] = {0x0D, 0x0A};
        byte baCMD [] = {0x57, 0x20, 0x48, 0x45, 0x58, 0x28, 0x31, 0x3A, 0x34, 0x2C, 0x31, 0x32, 0x29, 0x3D, 0x48};
                       // 'W', ' ', 'H', 'E', 'X','(','1',':', '4',',','1', '2',')','=','H'
        ScannerHandler.gLogger.putt("tag length: %d\n", strTagId.length());
        // The command is assembled as the fixed prefix, then the ID text, then CR LF.
        ByteArrayBuffer baAfterBuffer = new ByteArrayBuffer(0);
        baAfterBuffer.append(baCMD, 0, baCMD.length);
        baAfterBuffer.append(strTagId.getBytes(), 0, strTagId.length());
        baAfterBuffer.append(baCR_SYM, 0, baCR_SYM.length);

        return baAfterBuffer.toByteArray();
    }



} // end of class
