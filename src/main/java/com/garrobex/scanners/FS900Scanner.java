/*
 * Drives an RFID reader over a byte link: it sends fixed command frames with a 16-bit checksum
 * appended and parses the checksummed packets the reader sends back. Starting or stopping a search
 * clears the inherited command queue, sets m_iMode and sends a frame. When a reply arrives,
 * processCommandResponse picks a handler by m_iLastCmdSent. Each handler pulls packets from the
 * shared m_strSavedData buffer through processCommonResponse and getNextPacket. On success it
 * sends the next queued command or ends the mode. Tag reports are cut down to their payload,
 * formatted and posted; unless constant reading is on, the first tag stops the search.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class FS900Scanner extends RfidScanner {
	/**
	 * Each row holds a command's bytes without the checksum, and the command constants below are
	 * row indices into it, not protocol bytes. In the multi-byte rows the second byte equals the
	 * frame length minus 2 once the two checksum bytes are added: for example {0xC1, 0x02} goes
	 * out as 4 bytes. Row 0 is the single byte 1, which handlers compare against the first byte of
	 * a packet to spot a tag report.
	 */
	public static final short CMD_DATA[][] = {
	        {1},								    //response  	  [0]
	        {0xBF, 0x04, 0x01, 0x0A},			    //start mes epc [1]
	        {0xBF, 0x04, 0x02, 0x0A},			    //start mes tid [2]
	        {0xC0, 0x03, 0x01},                     //start search epc  [3]
	        {0xC0, 0x03, 0x02},                     //start search tid  [4]
	        {0xC1, 0x02},                           //stop search       [5]
            {0xD2, 0x02},                           //get reader name   [6]
            {0xC5, 0x02}                            //get product info   [7]
	};

    private static final String STR_START_SEARCH_TAGS = "Searching for TAGs...";

    private static final byte  CMD_TAG_INDICATION = 0x00;
    private static final byte CMD_START_TAG_EPC = 0x01;
    private static final byte CMD_START_TAG_TID = 0x02;
    public static final byte CMD_START_SEARCH_TAG_EPC = 0x03;
    private static final byte CMD_START_SEARCH_TAG_TID = 0x04;
    private static final byte CMD_STOP_SEARCH_TAGS = 0x05;
    private static final byte CMD_GET_READER_NAME = 0x06;
    private static final byte   CMD_GET_PRODUCT_INFO = 0x07;

    /**
     * Holds byte 2 of the most recent acknowledgement packet from any handler.
     */
    private byte  m_bLastResponseStatus = 0;

    /**
     * Payload of the latest tag report; parseData replaces it on each report.
     */
    public ByteArrayBuffer m_baData = null;

    /**
     * The three numbers are passed to inherited fields as they stand; their meaning lives in
     * RfidScanner.
     */
    FS900Scanner(String sDeviceName, String sAddress,
                        ScannerCallbacks callbacksHandler, int iConnectFlags) {
        super(sDeviceName, sAddress, callbacksHandler, iConnectFlags);
        m_iScannerType = 4;
        m_iStartByte = 2;
        m_iActionByte = 13;
        ScannerHandler.gLogger.putt("FS900 scanner object created\n");
    }

    @Override
    protected void sendCommand(int iCommandIndex)
    {
        ScannerHandler.gLogger.putt("FS900Scanner.sendCommand\n");
        super.sendCommand(iCommandIndex);
        // The checksum covers only the command bytes. Its high byte goes first, then its low byte;
        // for row 0 ({1}) the checksum is 0x1189, so the frame is 01 11 89.
        int     crc = calculateChecksum(CMD_DATA[iCommandIndex]);
        byte[] toSend = new byte[CMD_DATA[iCommandIndex].length + 2];
        for (int i = 0; i < CMD_DATA[iCommandIndex].length; i++) {
            toSend[i] = (byte) CMD_DATA[iCommandIndex][i];
        }
        toSend[CMD_DATA[iCommandIndex].length] = (byte) ((crc >> 8) & 0xFF);
        toSend[CMD_DATA[iCommandIndex].length + 1] = (byte) (crc & 0xFF);
        sendData(toSend);
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("FS900Scanner.startConfig\n");
        super.startConfig();

        finishMode();
    }

    public boolean sendStartSearchTagsEPC()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.sendStartSearchTagsEPC\n");
        // A search starts only when m_iMode is 0. Otherwise false is returned and nothing is sent,
        // so two searches can't overlap.
        if (m_iMode == 0) {
            showProgress(true, STR_START_SEARCH_TAGS);
            m_lstCommands.clear();
            m_iMode = 2;
            // Passes the row index 3, whose frame begins with 0xC0; the TID variant uses row 4,
            // which begins with the same 0xC0.
            sendCommand(CMD_START_SEARCH_TAG_EPC);
            return true;
        } else {
            ScannerHandler.gLogger.putt("already waiting for response\n");
            return false;
        }
    }
    public boolean sendStartSearchTagsTID()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.sendStartSearchTagsTID\n");
        if (m_iMode == 0) {
            showProgress(true, STR_START_SEARCH_TAGS);
            m_lstCommands.clear();
            m_iMode = 2;
            sendCommand(CMD_START_SEARCH_TAG_TID);
            return true;
        } else {
            ScannerHandler.gLogger.putt("already waiting for response\n");
            return false;
        }
    }

    /**
     * Runs whatever the current mode is. It drops any queued commands before sending the stop
     * frame.
     */
    public boolean sendStopSearchTags()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.sendStopSearchTags\n");
        m_lstCommands.clear();
        m_iMode = 2;
        // The firmware string stays empty until a product-info reply has been parsed, so the first
        // stop queues that query. It is then sent from processCommandResponse once the stop is
        // acknowledged.
        if (m_strScannerFW.length() ==0) {
            putCommand(CMD_GET_PRODUCT_INFO);
        }
        sendCommand(CMD_STOP_SEARCH_TAGS);
        return true;
    }

    @Override
    protected boolean processCommandResponse(ByteArrayBuffer baData)
    {
        boolean bRetValue = super.processCommandResponse(baData);
        ScannerHandler.gLogger.putt("FS900Scanner.processCommandResponse\n");
        int    iNextCommand = -1;
        // Switches on the row index of the last frame sent. Start-search acknowledgements chain a
        // queued command but never finish the mode, since the search keeps running; stop and
        // product-info replies finish the mode when the queue is empty.
        switch(m_iLastCmdSent) {
            case CMD_START_SEARCH_TAG_EPC:
                if (processStartSearchTagEpcResponse()) {
                    iNextCommand = getNextCommand();
                    if(iNextCommand > -1)
                        sendCommand(iNextCommand);
                }
                break;
            case CMD_START_SEARCH_TAG_TID:
                if (processStartSearchTagTidResponse()) {
                    iNextCommand = getNextCommand();
                    if(iNextCommand > -1)
                        sendCommand(iNextCommand);
                }
                break;
            case CMD_STOP_SEARCH_TAGS:
                if (processStopSearchTagsResponse()) {
                    iNextCommand = getNextCommand();
                    if(iNextCommand > -1)
                        sendCommand(iNextCommand);
                    else
                        finishMode();
                }
                break;
            case CMD_GET_PRODUCT_INFO:
                if (processGetProductInfoResponse()) {
                    iNextCommand = getNextCommand();
                    if(iNextCommand > -1)
                        sendCommand(iNextCommand);
                    else
                        finishMode();
                }
                break;
        }

        return bRetValue;
    }

    private boolean processStartSearchTagEpcResponse()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.processStartSearchTagEpcResponse\n");
        boolean isResponseOK = false;
        byte[] baData = processCommonResponse();

        // Drains every complete, checksum-valid packet now buffered. A null from
        // processCommonResponse ends the loop, either because the data is incomplete or because a
        // checksum failed. Packets with any other first byte are dropped.
        while (baData != null) {
            if (((byte) CMD_DATA[CMD_START_SEARCH_TAG_EPC][0]) == baData[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                m_bLastResponseStatus = baData[2];
                ScannerHandler.gLogger.putt("response status: %d\n", m_bLastResponseStatus);
                isResponseOK = true;
            } else if (((byte) CMD_DATA[CMD_TAG_INDICATION][0]) == baData[0]) {
                ScannerHandler.gLogger.putt("Got DATA!!!\n");
                parseData(baData);
                postData(formatRfidData(m_baData));
                // In single-read mode the first tag ends the search: the progress display is
                // hidden, the mode is finished and a stop frame is sent. The flag is returned as
                // it stands, so a tag that comes before the acknowledgement in the same batch
                // yields false, and no queued command is chained from processCommandResponse.
                if (!m_bConstantRead) {
                    showProgress(false, null);
                    finishMode();
                    sendStopSearchTags();
                    return isResponseOK;
                }
                isResponseOK = true;
            }
            baData = processCommonResponse();
        }
        ScannerHandler.gLogger.putt("Response is FAIL\n");
        return isResponseOK;
    }

    private boolean processStartSearchTagTidResponse()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.processStartSearchTagTidResponse\n");
        boolean isResponseOK = false;
        byte[] baData = processCommonResponse();

        // Mirrors the EPC handler. Both start commands share the reply byte 0xC0, so the two
        // handlers accept the same packets.
        while (baData != null) {
            if (((byte) CMD_DATA[CMD_START_SEARCH_TAG_TID][0]) == baData[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                m_bLastResponseStatus = baData[2];
                ScannerHandler.gLogger.putt("response status: %d\n", m_bLastResponseStatus);
                isResponseOK = true;
            } else if (((byte) CMD_DATA[CMD_TAG_INDICATION][0]) == baData[0]) {
                ScannerHandler.gLogger.putt("Got DATA!!!\n");
                parseData(baData);
                postData(formatRfidData(m_baData));
                if (!m_bConstantRead) {
                    showProgress(false, null);
                    finishMode();
                    sendStopSearchTags();
                    return isResponseOK;
                }
                isResponseOK = true;
            }
            baData = processCommonResponse();
        }
        ScannerHandler.gLogger.putt("Response is FAIL\n");
        return isResponseOK;
    }

    /**
     * Chooses the text form by comparing the posting format with entries 1 to 3 of
     * Constants.DATA_POSTING_FORMAT_LIST; any other value gives an empty string. For the bytes 30
     * 0A, the three forms give "300A", "0<0A>" and "4810".
     */
    private String formatRfidData(ByteArrayBuffer data) {
        ScannerHandler.gLogger.putt("FS900SCanner.formatRfidData\n");
        String strResult;
        if (m_strEpcPostingFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[1])) {
            strResult = "";
            for (int i = 0; i < data.length(); i++)
                strResult += String.format("%02X",(byte)data.byteAt(i) & 0xFF);
        } else if (m_strEpcPostingFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[2])) {
            ScannerHandler.gLogger.putt("formatRfidData - try to convert ASCII (%d)\n", data.length());
            strResult = "";
            for (int i = 0; i < data.length(); i++) {
                byte ch = (byte) data.byteAt(i);
                // The byte widens to a signed code point, so bytes 0x80 and above are never
                // letters and fall to the hex branch. %C prints uppercase, so a lowercase 'a'
                // appears as "A".
                if (Character.isLetterOrDigit(ch) || ch == '_')
                    strResult += String.format("%C", ch );
                else
                    strResult += String.format("<%02X>", ch);
            }
        } else if (m_strEpcPostingFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[3])) {
            strResult = "";
            // Decimal values are joined with no separator, so 0x01 0x17 gives "123", the same as
            // 0x0C 0x03.
            for (int i = 0; i < data.length(); i++)
                strResult += String.format("%d",(byte)data.byteAt(i) & 0xFF);
        } else
            strResult = "";
        ScannerHandler.gLogger.putt("formatRfidData - converted\n");
        return strResult;
    }

    private boolean processStopSearchTagsResponse()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.processStopSearchTagsResponse\n");
        byte[] baData = processCommonResponse();

        // Returns on the first 0xC1 acknowledgement and leaves any later packets in the buffer.
        // Tag reports that are still arriving after the stop are skipped.
        while (baData != null) {
            if (((byte) CMD_DATA[CMD_STOP_SEARCH_TAGS][0]) == baData[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                m_bLastResponseStatus = baData[2];
                ScannerHandler.gLogger.putt("response status: %d\n", m_bLastResponseStatus);
                return true;
            } else if (((byte) CMD_DATA[CMD_TAG_INDICATION][0]) == baData[0]) {
                ScannerHandler.gLogger.putt("have DATA packet instead of STOP\n");
            }
            baData = processCommonResponse();
        }

        ScannerHandler.gLogger.putt("Response is FAIL\n");
        return false;
    }

    private boolean processGetProductInfoResponse()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.processGetProductInfoResponse\n");
        byte[] baData = processCommonResponse();

        while (baData != null) {
            // Requiring more than 16 bytes keeps the reads of indices 9 to 16 inside the packet.
            if (((byte) CMD_DATA[CMD_GET_PRODUCT_INFO][0]) == baData[0] && baData.length > 16) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                m_bLastResponseStatus = baData[2];
                // Bytes 9 to 11 give six hex digits of firmware and bytes 12 to 16 give ten digits
                // of serial. Negative bytes still print as two digits, so 0xA1 prints as "A1".
                m_strScannerFW = String.format("%02X%02X%02X", baData[9], baData[10], baData[11]);
                ScannerHandler.gLogger.putt("Scanner FW: %s\n", m_strScannerFW);
                m_strScannerSN = String.format("%02X%02X%02X%02X%02X",
                        baData[12], baData[13], baData[14], baData[15], baData[16]);
                ScannerHandler.gLogger.putt("Scanner SN: %s\n", m_strScannerSN);

                // Passes both strings on through the inherited sendString with the codes 109 and
                // 111 as they stand. Once the firmware is set, later stops no longer queue this
                // query.
                sendString(109, -1, m_strScannerSN);
                sendString(111, -1, m_strScannerFW);

                return true;
            } else if (((byte) CMD_DATA[CMD_TAG_INDICATION][0]) == baData[0]) {
                ScannerHandler.gLogger.putt("have DATA packet instead of STOP\n");
            }
            baData = processCommonResponse();
        }

        ScannerHandler.gLogger.putt("Response is FAIL\n");
        return false;
    }

    private byte[] processCommonResponse()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.processCommonResponse\n");
        byte[] baCommon = m_strSavedData.toByteArray();
        ScannerHandler.gLogger.putt("Data begin (%d):\n", baCommon.length);
        ScannerHandler.gLogger.putHex(baCommon, 5);
        // getNextPacket has already removed the packet from the buffer, so a packet that fails the
        // checksum check below is lost. The null it yields also stops the caller's loop even when
        // more packets are waiting.
        baCommon = getNextPacket();

        if (baCommon != null) {
            // The last two bytes must equal the checksum of every byte before them, high byte
            // first, the same layout sendCommand produces.
            int crc = calculateChecksum(baCommon, baCommon.length - 2);
            ScannerHandler.gLogger.putt("calculated CRC: %X\n", crc);
            ScannerHandler.gLogger.putt("received CRC: %X%X\n", baCommon[baCommon.length - 2],
                    baCommon[baCommon.length - 1]);
            if ((baCommon[baCommon.length - 2] != (byte) ((crc >> 8) & 0xFF)) ||
                    (baCommon[baCommon.length - 1] != (byte) (crc & 0xFF))) {
                ScannerHandler.gLogger.putt("CRC is NOT equal\n");
                baCommon = null;
            } else {
                ScannerHandler.gLogger.putt("CRC is EQUAL\n");
            }
        }

        return baCommon;
    }
    private byte[] getNextPacket()
    {
        ScannerHandler.gLogger.putt("FS900Scanner.getNextPacket\n");
        byte[] baPacketData = null;
        int		iAnswerLength = m_strSavedData.length();
        int     iDataBegin;
        int			iDataLength = 0;


        // At least four bytes must be buffered before any parsing. Until a whole packet can be cut
        // out, the buffer is left untouched so more data can arrive.
        if (iAnswerLength > 3) {

            iDataBegin = -1;
            for (int i = 0; i < m_strSavedData.length(); i++) {
                byte ch = (byte) m_strSavedData.byteAt(i);
                // bytes that may start a response packet
                if (ch == 0x01 || ch == 0x05 ||
                        ((byte) 0xBF <= ch && ch <= (byte) 0xC1) ||
                        ((byte) 0xC3 <= ch && ch <= (byte) 0xC7) ||
                        ((byte) 0xCA <= ch && ch <= (byte) 0xD0) ||
                        ((byte) 0xD2 <= ch && ch <= (byte) 0xD4) ||
                        ((byte) 0xD8 <= ch && ch <= (byte) 0xDB)) {
                    iDataBegin = i;
                    break;
                }
                // Bytes before the start byte are only logged here. They are discarded when a
                // packet is cut out, because the copy starts at iDataBegin.
                ScannerHandler.gLogger.putt("detected BAD data at position: %d\n", i);
            }
            if (iDataBegin != -1 && iDataBegin + 1 < m_strSavedData.length()) {// begin of packet found
                ScannerHandler.gLogger.putt("begin of packet found at %d\n", iDataBegin);
                byte baCommand = (byte) m_strSavedData.byteAt(iDataBegin);
                // Only six of the scanned start bytes carry a packet length the parser trusts:
                // 0xC0, 0xC1, 0x01, 0xD2 and 0xC5, plus the shared 0xC0 for TID. Any other start
                // byte leaves iDataLength at 0 and returns null.
                if(baCommand == (byte) CMD_DATA[CMD_START_SEARCH_TAG_EPC][0] ||
                        baCommand == (byte) CMD_DATA[CMD_START_SEARCH_TAG_TID][0] ||
                        baCommand == (byte) CMD_DATA[CMD_STOP_SEARCH_TAGS][0] ||
                        baCommand == (byte) CMD_DATA[CMD_TAG_INDICATION][0] ||
                        baCommand == (byte) CMD_DATA[CMD_GET_READER_NAME][0] ||
                        baCommand == (byte) CMD_DATA[CMD_GET_PRODUCT_INFO][0]) {
                    // The second byte plus 2 gives the whole packet length, checksum included.
                    // With a buffer of 7F C1 02 h l, the start is 1 and the length is 4; five
                    // bytes are buffered and 4+1 are needed, so C1 02 h l is returned and the
                    // buffer is left empty.
                    iDataLength = (m_strSavedData.byteAt(iDataBegin + 1) & 0xFF) + 2;

                    if (m_strSavedData.length() >= (iDataLength + iDataBegin)) {
                        baPacketData = new byte[iDataLength];
                        byte[] savedData = m_strSavedData.toByteArray();
                        System.arraycopy(savedData, iDataBegin, baPacketData, 0, iDataLength);
                        m_strSavedData.clear();
                        // Rebuilds the buffer from only the bytes after the packet, so both the
                        // packet and the junk before it are removed.
                        int tail = savedData.length - iDataLength - iDataBegin;
                        if (tail > 0) {
                            m_strSavedData.append(savedData, iDataLength + iDataBegin, tail);
                        }
                    }
                } else {
                    ScannerHandler.gLogger.putt("response is not detected: %d\n", baCommand);
                }
            } else {
                ScannerHandler.gLogger.putt("begin of packet not found - quit\n");
            }
        }

        return baPacketData;
    }

    public void parseData(byte[] baData)
    {
        ScannerHandler.gLogger.putt("parse data\n");
        // Takes the payload from offset 4. Its size is the length byte minus 14, capped by the
        // array length minus 4. For packets from getNextPacket the first term is always the
        // smaller; a length byte of 30 gives 16 bytes, indices 4 to 19.
        int dataSize = Math.min((baData[1] & 0xFF) - 14, baData.length - 4);

        m_baData = new ByteArrayBuffer(0);
        // A length byte of 14 or less leaves an empty payload, which every posting format turns
        // into an empty string.
        if (dataSize > 0) {
            m_baData.append(baData, 4, dataSize);
        }
    }

    @Override
    protected boolean parsePacket(ByteArrayBuffer baPacket)
    {
        ScannerHandler.gLogger.putt("FS900Scanner.parsePacket: have data out of command mode.\n");

        return false;
    }

    /**
     * Processes each value bit by bit, low bit first, starting from 0: when the low bits of the
     * data and the checksum differ, it shifts and XORs with 0x8408. The result always fits in 16
     * bits, and there is no final inversion. The table values are all positive shorts, so no
     * masking is needed.
     */
    public static final int calculateChecksum(final short[] aData) {
        int iCRC = 0;
        for (int i = 0, dataLength = aData.length; i < dataLength; i++) {
            int iDataElement = aData[i];
            for (int j = 0; j < 8; j++) {
                if (iDataElement % 2 == iCRC % 2) {
                    iCRC = iCRC >> 1;
                    iDataElement = iDataElement >> 1;
                } else {
                    iCRC = (iCRC >> 1) ^ 0x8408;
                    iDataElement = iDataElement >> 1;
                }
            }
        }
        return iCRC;
    }
    /**
     * Same algorithm over the first iDataLength bytes. Each byte is masked to 0 to 255 so that a
     * negative byte doesn't feed sign bits into the shifts, which keeps the result equal to the
     * short[] version's for the same values.
     */
    public static final int calculateChecksum(final byte[] aData, int iDataLength) {
        int iCRC = 0;
        for (int i = 0; i < iDataLength; i++) {
            int iDataElement = aData[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if (iDataElement % 2 == iCRC % 2) {
                    iCRC = iCRC >> 1;
                    iDataElement = iDataElement >> 1;
                } else {
                    iCRC = (iCRC >> 1) ^ 0x8408;
                    iDataElement = iDataElement >> 1;
                }
            }
        }
        return iCRC;
    }

}
