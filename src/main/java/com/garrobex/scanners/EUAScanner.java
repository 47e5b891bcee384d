/*
 * Handles a tag reader's attribute-value replies on top of ScanfobQIDScanner, turning EPC, TID and
 * user-memory data into posted text. processAvpAttr is called per attribute. An EPC attribute
 * either posts at once or, when user data is wanted, queues a read of user memory; the reply to
 * that read completes the posting and restarts constant reading. The flags m_bWaitingForAbort and
 * m_bWriteID, set by setCModeLocal and writeEPC, decide what a later result-code attribute
 * reports, and m_iID advances for each write and queued read.
 */
package com.garrobex.scanners;

import static com.garrobex.scanners.ScannerHandler.gLogger;

import java.nio.ByteBuffer;

public class EUAScanner extends ScanfobQIDScanner {

    EUAScanner(String strMAC, String strName, ScannerCallbacks cb, int iid) {
        super(strMAC, strName, cb, iid);
        m_iScannerType = 24;
        iIntervalTime = 400;
        gLogger.putt("EUA scanner object created\n");
    }

    /********************************************************************/

    public void setCModeLocal(boolean bSetConstantRead) {
        gLogger.putt("EUAScanner.setCModeLocal: %b\n", bSetConstantRead);
        // Both branches set m_bWaitingForAbort so the next result-code attribute answers with
        // sendCModeResponse(0). Enabling reruns finishMode then startConfig, while disabling drops
        // queued commands before stopping constant read.
        if (bSetConstantRead) {
            m_bWaitingForAbort = true;
            finishMode();
            startConfig();
        } else
        {
            m_lstCommands.clear();
            m_bWaitingForAbort = true;
            StopConstantRead();
        }
    }

    /********************************************************************/

    @Override
    public void writeEPC(String strEPC) {
        // The base write runs first; the flag then marks the pending write so the next result code
        // is reported through sendWriteEPCResponse, and m_iID moves on before command 11 is sent.
        super.writeEPC(strEPC);
        m_bWriteID = true;
        m_iID++;
        sendCommand(11);
    }

    /********************************************************************/

    public void sendCModeResponse(int iResult) {
        gLogger.putt("EUAScanner. sendCModeResponse: %d\n", iResult);
        SendMessage(Constants.MESSAGE_SDM_CMODE_RESPONSE, iResult, null);
    }

    /********************************************************************/

    @Override
    boolean processAvpAttr(CmdAVP avp) {
        // Returns true only for a result code, an EPC, or a command attribute whose code is
        // 0x0013; every other attribute returns false.
        boolean result = true;
        gLogger.putt("EUAScanner.process AVP attr: %02X (L value= %d)\n", avp.shAvpAttr, avp.btAvpValue.length());
        gLogger.putt("EUAScanner.AVP values: %s\n", getHEX(avp.btAvpValue.toByteArray()));
        String strTagInfo = "";
        switch(avp.shAvpAttr)
        {
            case 122: // RSSI
                // Reads the first two bytes of the backing array big-endian and masks them to
                // unsigned: bytes FF C4 give 65476, also logged as the signed -60.
                int iRSSI = ByteBuffer.wrap(avp.btAvpValue.buffer()).getShort() & 0xffff;
                gLogger.putt("ScanfobQIDScanner.processAvp.RSSI: %02X(%d)\n", iRSSI, (short)iRSSI);
                result = false;
                break;
            case 2: // result code
                short shResultCode = ByteBuffer.wrap(avp.btAvpValue.toByteArray()).getShort();
                gLogger.putt("mode: %d, waiting for abort: %d\n", m_iMode, m_bWaitingForAbort ? 1 : 0);
                // A pending abort takes priority over a pending write; if both are set, the write
                // response waits for a later result code.
                if(m_bWaitingForAbort)
                {
                    m_bWaitingForAbort = false;
                    sendCModeResponse(0);
                }
                else if(m_bWriteID)
                {
                    m_bWriteID = false;
                    gLogger.putt("EPC written\n");
                    sendWriteEPCResponse(shResultCode);
                }
                gLogger.putt("AVP ResultCode = %d\n", shResultCode);
                break;
            case 17: // EPC
                stopResponseTimer();
                m_strLastEPC = getAscii(avp.btAvpValue.toByteArray(), -1);
                gLogger.putt("Got EPC value: %s\n", m_strLastEPC);
                // In mode 5 the EPC is only recorded and nothing is posted or requested.
                if( m_iMode != 5) {
                    if( m_bUserDataPost )
                    {
                        // The read request is built from the EPC just received, placed in slot 6
                        // and queued unless the last command sent was 1; command 1 is sent in
                        // either case.
                        if(m_iLastCmdSent != 1)
                        {
                            gLogger.putt("Try to read user data\n");
                            CMD_DATA[6] = generateReadUserMemoryCommand(m_iID, 0, m_iUserDataSize, m_strLastEPC);
                            putCommand(6);
                            m_iID++;
                        }
                        sendCommand(1);
                    }
                    strTagInfo = "";
                    if(m_bEpcPost)
                        strTagInfo += formatEPC_TID_CSNData(m_strLastEPC, m_strEpcPostingFormat, scan_params.byteOrderPost);
                    // With TID or user-data posting on, posting waits for the user-data attribute
                    // (77), which rebuilds the EPC text itself.
                    if(!m_bTidPost && !m_bUserDataPost)
                        //without user data
                        postData(strTagInfo);
                }
                break;
            case 82: // power
                // Big-endian int from the first four bytes of the backing array; it is only
                // logged.
                int iPower = ByteBuffer.wrap(avp.btAvpValue.buffer()).getInt();
                gLogger.putt("ScanfobQIDScanner.processAvp.PowerGet: %d\n", iPower);
                result = false;
                break;
            case 77: // user data
                gLogger.putt("Received user data\n");
                strTagInfo = "";
                if (m_bEpcPost) {
                    //epc Post
                    strTagInfo += formatEPC_TID_CSNData(m_strLastEPC, m_strEpcPostingFormat, scan_params.byteOrderPost);
                }
                // The TID is taken from the first 8 bytes of the value, and only when the first
                // stored attribute is not 150.
                if(m_bTidPost && m_avps.get(0).shAvpAttr != 150)
                {
                    //postTid
                    m_strLastTID = getAscii(avp.btAvpValue.toByteArray(), 8);
                    if(strTagInfo.length() > 0)
                        strTagInfo += ",";
                    strTagInfo += formatEPC_TID_CSNData(m_strLastTID, m_strTidPostingFormat, scan_params.byteOrderPost);
                }
                if(!m_bUserDataPost)
                {
                    //without user data
                    postData(strTagInfo);
                    m_strLastEPC = "";
                }
                else if(m_bUserDataPost)
                {
                    gLogger.putt("need to newPACS user data\n");
                    String strUserData = getAscii(avp.btAvpValue.toByteArray(), avp.btAvpValue.length());
                    gLogger.putt("tag ID: %s\n", strTagInfo);
                    gLogger.putt("user data: %s\n", strUserData);
                    // Parts are joined with commas in the order EPC, TID, user data.
                    if(strTagInfo.length() > 0 )
                        strTagInfo += ",";
                    strTagInfo += formatUserData(strUserData, m_strUserDataPostingFormat);
                    postData(strTagInfo);
                    m_strLastEPC = "";
                    // After posting, the base configuration is rerun and constant reading
                    // restarted for the next tag.
                    super.startConfig();
                    StartConstantRead();
                }
                result = false;
                break;
            case 118: // reader information
                parseReaderInfo(avp.shAvpAttr, avp.btAvpValue.buffer());
                // The toast shows the model, serial and firmware fields that parseReaderInfo has
                // just filled.
                showToast(String.format("Reader Information:\nModel: %s\nSerial: %s\nFW Rel: %s", sModel, sSerial, sFWRel));
                bShowedReaderInfo = true;
                result = false;
                break;
            case 92: // firmware release
                parseReaderInfo(avp.shAvpAttr, avp.btAvpValue.buffer());
                gLogger.putt("FW release: %s\n", sFWRel);
                result = false;
                break;
            case 1: // command
                // Builds the command code big-endian from the first two bytes: 00 13 gives 0x0013,
                // the only code that leaves result true.
                int iCommand = (avp.btAvpValue.byteAt(0) << 8) | (avp.btAvpValue.byteAt(1) & 0xff);
                gLogger.putt("command name: %02X\n", iCommand);
                if (iCommand == 0x0013)
                    gLogger.putt("have response for inventory command\n");
                else {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

}
