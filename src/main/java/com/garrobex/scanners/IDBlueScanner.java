/*
 * Runs an RFID reader's command exchange and extracts tag data from its byte stream. Command
 * frames are a command byte, a two-byte big-endian length, a payload and an XOR checksum. The
 * public send methods act only when m_iMode is 0: each sets mode 2, queues follow-up commands and
 * sends one frame. processCommandResponse then checks the reply to m_iLastCmdSent and either sends
 * the next queued command or ends with setBarcodeMode or finishMode. Tag reports are instead
 * located by a 0x70 marker in parsePacket. Both paths share the inherited m_strSavedData buffer,
 * which setPacket and parsePacket append to and getNextPacket and parsePacket trim from the front.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class IDBlueScanner extends RfidScanner {

    /**
     * Each code is also a row index into CMD_DATA, so row 0 is not reached through any of these
     * constants.
     */
    private static final byte CMD_START_SCAN = 0x01;
    private static final byte CMD_SET_CONT_MODE = 0x02;
    private static final byte CMD_SAVE_PROPERTIES = 0x03;
    private static final byte CMD_NO_OP = 0x04;
    private static final byte CMD_GET_STATUS = 0x05;
    
    /**
     * Each row is a command frame without its checksum: byte 0 is the command, bytes 1 and 2 a
     * big-endian payload length, then the payload. For example, row 2 declares length 3 and
     * carries three payload bytes. Byte 0 also identifies the matching reply in the response
     * handlers and in getNextPacket.
     */
    private static final short CMD_DATA[][] = {
        {1}, {0x32, 0x00, 0x01, 0x01}, {0x08, 0x00, 0x03, 0x00, 0x00, 0x01}, {0x10, 0x00, 0x00}, {0x00, 0x00, 0x00}, {0x23, 0x00, 0x00}
    };
    /**
     * Offset from the 0x70 marker to the payload length byte in parsePacket.
     */
    private static int CHAMP_START=6;
    private static byte  HEADER_BYTE=0x70;
    /**
     * ACK is the first byte that marks a good reply to the no-op command; NACK is only recognised
     * as a frame start in getNextPacket.
     */
    private static short ACK = 0xF1;
    private static short NACK = 0x1F;
    
    String m_strResponse = "";
    /**
     * Holds the hex text of the last tag, set by parsePacket.
     */
    ByteArrayBuffer m_baData =  null;
    
    IDBlueScanner(String a_strMAC, String a_strName, ScannerCallbacks a_cbCallbacks, int a_iMode) {
        super(a_strMAC, a_strName, a_cbCallbacks, a_iMode);
        m_iScannerType = 5;
        m_iStartByte = 0;
        m_iActionByte = 13;
        ScannerHandler.gLogger.putt("IDBlue scanner object created\n");
    }

    @Override    
    protected void sendCommand(int a_iCmdCode) {
        ScannerHandler.gLogger.putt("IDBlueScanner.sendCommand\n");
        super.sendCommand(a_iCmdCode);
        // The checksum is the XOR of every value in the row, and its low byte goes last. Row 5
        // {0x23,0,0} gives 0x23 and is sent as 23 00 00 23; row 1 gives 0x32^0^1^1 = 0x32.
        int iCRC = calculateChecksum(CMD_DATA[a_iCmdCode]);
        int data_len = CMD_DATA[a_iCmdCode].length;
        byte[] buf = new byte[data_len+1];
        for (int i=0; i<data_len; i++) buf[i] = (byte)CMD_DATA[a_iCmdCode][i];
        buf[data_len] = (byte)iCRC;
        sendData(buf);
    }

    /**
     * The command is accepted only when no exchange is running (mode 0); the old queue is dropped
     * first so stale commands do not follow.
     */
    public boolean sendStartScanning() {
        ScannerHandler.gLogger.putt("IDBlueScanner.sendStartScanning\n");
        if (m_iMode==0) {
            m_lstCommands.clear();
            m_iMode = 2;
            putCommand(CMD_START_SCAN);
            // Continuous mode is sent first; start scan waits in the queue until its reply is
            // processed.
            sendCommand(CMD_SET_CONT_MODE);
            return true;
        } else {
            ScannerHandler.gLogger.putt("already waiting for response\n");
            // While busy, start scan is still queued so it runs after the current exchange, but
            // false reports that nothing was sent now.
            putCommand(CMD_START_SCAN);
            return false;
        }
    }

    /**
     * The no-op goes out immediately, and continuous mode and a second no-op are queued for
     * getNextCommand to release after each good reply.
     */
    public boolean sendSetContinuousMode() {
        ScannerHandler.gLogger.putt("IDBlueScanner.sendSetContinuousMode\n");
        if (m_iMode==0) {
            m_lstCommands.clear();
            m_iMode = 2;
            putCommand(CMD_SET_CONT_MODE);
            putCommand(CMD_NO_OP);
            sendCommand(CMD_NO_OP);
            return true;
        } else {
            ScannerHandler.gLogger.putt("already waiting for response\n");
            return false;
        }
    }

    /**
     * Only the save command is sent, so with an empty queue its reply leads straight to
     * setBarcodeMode.
     */
    public boolean sendSaveProperties() {
        ScannerHandler.gLogger.putt("IDBlueScanner.sendSaveProperties\n");
        if (m_iMode==0) {
            m_lstCommands.clear();
            m_iMode = 2;
            sendCommand(CMD_SAVE_PROPERTIES);
            return true;
        } else {
            ScannerHandler.gLogger.putt("already waiting for response\n");
            return false;
        }
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("IDBlueScanner.startConfig\n");
        super.startConfig();
        // The status reply carries the firmware version, and its handler ends the chain with
        // finishMode instead of setBarcodeMode.
        sendCommand(CMD_GET_STATUS);
    }

    @Override
    protected boolean processCommandResponse(ByteArrayBuffer a_baData) {
        boolean result = super.processCommandResponse(a_baData);
        int iNextCommand;

        ScannerHandler.gLogger.putt("IDBlueScanner.processCommandResponse\n");
        // Each handler returns true only when a matching, checksum-valid frame arrived. On false
        // nothing more is sent, so the queue stays pending until another response arrives.
        switch (m_iLastCmdSent) {
            case CMD_START_SCAN:
                if (processStartScanResponse()) {
                    iNextCommand = getNextCommand();
                    if (iNextCommand>-1) sendCommand(iNextCommand);
                    else setBarcodeMode();
                }
                break;
            case CMD_SET_CONT_MODE:
                if (processSetContModeResponse()) {
                    iNextCommand = getNextCommand();
                    if (iNextCommand>-1) sendCommand(iNextCommand);
                    else setBarcodeMode();
                }
                break;
            case CMD_SAVE_PROPERTIES:
                if (processSavePropertiesResponse()) {
                    iNextCommand = getNextCommand();
                    if (iNextCommand>-1) sendCommand(iNextCommand);
                    else setBarcodeMode();
                }
                break;
            case CMD_NO_OP:
                if (processNoOpResponse()) {
                    iNextCommand = getNextCommand();
                    if (iNextCommand>-1) sendCommand(iNextCommand);
                    else setBarcodeMode();
                }
                break;
            // Only this branch ends an empty queue with finishMode; every other command falls back
            // to setBarcodeMode.
            case CMD_GET_STATUS:
                if (processGetStatusResponse()) {
                    iNextCommand = getNextCommand();
                    if (iNextCommand>-1) sendCommand(iNextCommand);
                    else finishMode();
                }
                break;
        }
        return result;
    }

    /**
     * Frames are pulled from the shared buffer one by one. Frames with another command byte are
     * consumed and dropped, and the loop ends at the first match or when processCommonResponse
     * returns null.
     */
    boolean processStartScanResponse() {
        boolean isOK = false;
        byte[] baDataToBeProcessed = null;

        ScannerHandler.gLogger.putt("IDBlueScanner.processStartScanResponse\n");
        baDataToBeProcessed = processCommonResponse();
        while (baDataToBeProcessed!=null) {
            byte[] baResponse = baDataToBeProcessed;
            if ((byte)CMD_DATA[CMD_START_SCAN][0]==baResponse[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                // Barcode mode is set here on success, in addition to the fallback in
                // processCommandResponse when the queue is empty.
                setBarcodeMode();
                isOK = true;
                break;
            }
            baDataToBeProcessed = processCommonResponse();
        }
        if (!isOK) {
            ScannerHandler.gLogger.putt("Response is FAIL\n");
        }
        return isOK;
    }

    boolean processSetContModeResponse() {
        boolean isOK = false;
        byte[] baDataToBeProcessed = null;

        ScannerHandler.gLogger.putt("IDBlueScanner.processSetContModeResponse\n");
        baDataToBeProcessed = processCommonResponse();
        while (baDataToBeProcessed!=null) {
            byte[] baResponse = baDataToBeProcessed;
            if ((byte)CMD_DATA[CMD_SET_CONT_MODE][0]==baResponse[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                isOK = true;
                break;
            }
            baDataToBeProcessed = processCommonResponse();
        }
        if (!isOK) {
            ScannerHandler.gLogger.putt("Response is FAIL\n");
        }
        return isOK;
    }

    boolean processSavePropertiesResponse() {
        boolean isOK = false;
        byte[] baDataToBeProcessed = null;

        ScannerHandler.gLogger.putt("IDBlueScanner.processSavePropertiesResponse\n");
        baDataToBeProcessed = processCommonResponse();
        while (baDataToBeProcessed!=null) {
            byte[] baResponse = baDataToBeProcessed;
            if ((byte)CMD_DATA[CMD_SAVE_PROPERTIES][0]==baResponse[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                isOK = true;
                break;
            }
            baDataToBeProcessed = processCommonResponse();
        }
        if (!isOK) {
            ScannerHandler.gLogger.putt("Response is FAIL\n");
        }
        return isOK;
    }

    boolean processNoOpResponse() {
        boolean isOK = false;
        byte[] baDataToBeProcessed = null;

        ScannerHandler.gLogger.putt("IDBlueScanner.processNoOpResponse\n");
        baDataToBeProcessed = processCommonResponse();
        while (baDataToBeProcessed!=null) {
            byte[] baResponse = baDataToBeProcessed;
            // The no-op reply is matched by the ACK byte 0xF1, not by the command's own byte 0x00.
            if ((byte)ACK==baResponse[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                isOK = true;
                break;
            }
            baDataToBeProcessed = processCommonResponse();
        }
        if (!isOK) {
            ScannerHandler.gLogger.putt("Response is FAIL\n");
        }
        return isOK;
    }

    boolean processGetStatusResponse() {
        boolean isOK = false;
        byte[] baDataToBeProcessed = null;

        ScannerHandler.gLogger.putt("IDBlueScanner.processGetStatusResponse\n");
        baDataToBeProcessed = processCommonResponse();
        while (baDataToBeProcessed!=null) {
            byte[] baResponse = baDataToBeProcessed;
            if ((byte)CMD_DATA[CMD_GET_STATUS][0]==baResponse[0]) {
                ScannerHandler.gLogger.putt("Response is OK\n");
                // Bytes 5 to 7 become six hex digits, so 0x01, 0x02, 0x0A yield "01020A"; a
                // matching frame must hold at least 8 bytes.
                m_strScannerFW = String.format("%02X%02X%02X", baResponse[5], baResponse[6], baResponse[7]);
                ScannerHandler.gLogger.putt("Scanner FW: %s\n", m_strScannerFW);
                isOK = true;
                sendString(111, -1, m_strScannerFW);
                break;
            }
            baDataToBeProcessed = processCommonResponse();
        }
        if (!isOK) {
            ScannerHandler.gLogger.putt("Response is FAIL\n");
        }
        return isOK;
    }
    
    /**
     * Returns the next complete frame only if its last byte equals the XOR of all earlier bytes.
     * It returns null when no complete frame is buffered, and also when the checksum fails, after
     * that frame has already been removed from the buffer.
     */
    private byte[] processCommonResponse() {
        byte[] baData = null, baReturnData = null;

        ScannerHandler.gLogger.putt("IDBlueScanner.processCommonResponse\n");
        baData = m_strSavedData.toByteArray();
        ScannerHandler.gLogger.putt("Data begin (%d):\n", baData.length); ScannerHandler.gLogger.putHex(baData);
        baData = getNextPacket();
        if (baData!=null) {
            ScannerHandler.gLogger.putt("Detected packet (%d):\n", baData.length); ScannerHandler.gLogger.putHex(baData);
            int iCRC = calculateChecksum(baData, baData.length-1);
            ScannerHandler.gLogger.putt("calculated CRC: %X\n", iCRC);
            ScannerHandler.gLogger.putt("received CRC: %X\n", baData[baData.length-1]);
            // The int XOR of sign-extended bytes is masked to its low byte before comparing, so 23
            // 00 00 23 passes because 0x23 ^ 0 ^ 0 = 0x23.
            if (baData[baData.length-1]==(byte)(iCRC & 0xFF)) {
                ScannerHandler.gLogger.putt("CRC is EQUAL\n");
                baReturnData = baData;
            } else {
                ScannerHandler.gLogger.putt("CRC is NOT equal\n");
            }
        }
        return baReturnData;
    }
    /**
     * Raw bytes accumulate here until getNextPacket can cut a whole frame from the front.
     */
    public void setPacket(byte[] a_baData) {
        m_strSavedData.append(a_baData, 0, a_baData.length);
    }
    private byte[] getNextPacket() {
        ScannerHandler.gLogger.putt("IDBlueScanner.getNextPacket\n");
        byte[] baData = null;
        // At least four bytes are needed to read the header, both length bytes and a checksum.
        if (m_strSavedData.length()>3) {
            byte bPacketHeader = (byte)m_strSavedData.byteAt(0);
            // Only these leading bytes start a command frame: the first byte of rows 1 to 5, ACK
            // or NACK. Any other first byte leaves the buffer untouched and returns null.
            if ((bPacketHeader==(byte)CMD_DATA[CMD_START_SCAN][0]) ||
                    (bPacketHeader==(byte)CMD_DATA[CMD_SET_CONT_MODE][0]) ||
                    (bPacketHeader==(byte)CMD_DATA[CMD_SAVE_PROPERTIES][0]) ||
                    (bPacketHeader==(byte)CMD_DATA[CMD_NO_OP][0]) ||
                    (bPacketHeader==(byte)CMD_DATA[CMD_GET_STATUS][0]) ||
                    (bPacketHeader==(byte)ACK) ||
                    (bPacketHeader==(byte)NACK)) {
                // Total size is the declared length plus four: header 23, length 00 03 and three
                // payload bytes give 3 + 4 = 7 bytes including the checksum.
                int shPacketLength = ((short)m_strSavedData.byteAt(1)<<8) + (short)m_strSavedData.byteAt(2);
                ScannerHandler.gLogger.putt("detected packet length: %d\n", shPacketLength);
                shPacketLength += 4; // header=1 bytes, data_length=2, crc = 1
                int iMaxLength = m_strSavedData.length();
                int iCurrLength = 0;
                // Frames are always cut from index 0. If fewer bytes than the frame size are
                // buffered, the buffer stays unchanged and null is returned until more data
                // arrives.
                if (iMaxLength >= iCurrLength+shPacketLength) {
                    baData = new byte[shPacketLength];
                    byte[] baWholeData = m_strSavedData.toByteArray();
                    System.arraycopy(baWholeData, iCurrLength, baData, 0, shPacketLength);
                    // The buffer is rebuilt from the bytes after the frame, so a following frame
                    // stays at the front for the next call.
                    m_strSavedData.clear();
                    iMaxLength -= (shPacketLength + iCurrLength);
                    m_strSavedData.append(baWholeData, iCurrLength + shPacketLength, iMaxLength);
                }
            }
        }

        return baData;
    }
    /**
     * Returns the index of the first occurrence, or -1 when absent or the array is empty.
     */
    private int findInArray(byte[] a_baData, byte a_bData) {
        int result = -1;
        for (int i=0; i<a_baData.length; i++) {
            if (a_baData[i]==a_bData) {
                result = i;
                break;
            }
        }
        return result;
    }
    
    /**
     * Buffered bytes come first, then the new data, so a report split across reads is joined. Any
     * incomplete case stores the whole joined data back and returns false; success stores the
     * decoded tag and keeps only the bytes after the report.
     */
    @Override
    protected boolean parsePacket(ByteArrayBuffer a_strData) {
        ScannerHandler.gLogger.putt("IDBlueScanner.parsePacket\n");
        ByteArrayBuffer full_packet = new ByteArrayBuffer(0);
        if (m_strSavedData.length()>0) full_packet.append(m_strSavedData.toByteArray(), 0, m_strSavedData.length());
        full_packet.append(a_strData.toByteArray(), 0, a_strData.length());
        ScannerHandler.gLogger.putt("full packet length: %d\n", full_packet.length());
        int i_header_pos = findInArray(full_packet.toByteArray(), HEADER_BYTE);
        ScannerHandler.gLogger.putt("HEADER_BYTE found at: %d\n", i_header_pos);
        if (i_header_pos<0) {
            ScannerHandler.gLogger.putt("HEADER_BYTE not found\n");
            m_strSavedData.clear();
            m_strSavedData.append(full_packet.toByteArray(), 0, full_packet.length());
            return false;
        }
        int i_length_pos = i_header_pos + CHAMP_START;
        ScannerHandler.gLogger.putt("length pos: %d\n", i_length_pos);
        // The length byte must exist at marker + 6; otherwise everything is kept for the next
        // call.
        if (i_length_pos>=full_packet.length()) {
            ScannerHandler.gLogger.putt("length pos not found\n");
            m_strSavedData.clear();
            m_strSavedData.append(full_packet.toByteArray(), 0, full_packet.length());
            return false;
        }
        int packet_length = full_packet.byteAt(i_length_pos);
        ScannerHandler.gLogger.putt("packet length: %d\n", packet_length);
        // With the marker at 0, the length byte is at 6; a value of 10 puts the payload at 7 to 16
        // and packet_end at 17. At least 18 bytes are required because the check also needs the
        // byte at packet_end.
        int packet_end = i_length_pos + packet_length + 1;
        ScannerHandler.gLogger.putt("packet end: %d\n", packet_end);
        if (packet_end>=full_packet.length()) {
            ScannerHandler.gLogger.putt("packet end is greater than received data length - interrupt\n");
            m_strSavedData.clear();
            m_strSavedData.append(full_packet.toByteArray(), 0, full_packet.length());
            return false;
        }
        // Only the payload after the length byte is copied; bytes before the marker are not kept.
        byte[] baUSBData = new byte[packet_length];
        System.arraycopy(full_packet.toByteArray(), i_length_pos + 1, baUSBData, 0, packet_length);

        byte[] baData = getTagFromPacket(baUSBData);
        ScannerHandler.gLogger.putt("Extracted TAG\n"); ScannerHandler.gLogger.putHex(baData);
        m_baData = getDisplayable(baData);
        m_strTrueData = new String(m_baData.toByteArray());
        ScannerHandler.gLogger.putt("Displayable data: %s\n", m_strTrueData);
        // Leftover data resumes after packet_end, so the byte at packet_end itself is not carried
        // over.
        m_strSavedData.clear();
        if ((packet_end+1)<full_packet.length()) {
            ScannerHandler.gLogger.putt("packet end pos: %d\n", packet_end);
            ScannerHandler.gLogger.putt("full data length: %d\n", full_packet.length());
            ScannerHandler.gLogger.putt("try to append rest data into global buffer: %d\n", full_packet.length()-packet_end-1);
            m_strSavedData.append(full_packet.toByteArray(), packet_end+1, full_packet.length()-packet_end-1);
        }
        return true;
    }
    /**
     * The bytes are written in reverse order as two uppercase hex digits each, so {0x12, 0xAB}
     * becomes "AB12".
     */
    private ByteArrayBuffer getDisplayable(byte[] a_baData) {
        ByteArrayBuffer data = new ByteArrayBuffer(0);
        ScannerHandler.gLogger.putt("getDisplayable\n");
        int i = a_baData.length;
        while (i!=0) {
            String strHex = String.format("%02X", a_baData[i-1]);
            byte[] bT = strHex.getBytes();
            data.append(bT, 0, 2);
            i--;
        }
        ScannerHandler.gLogger.putt("Displayable data lenbgth: %d\n", data.length());
        return data;
    }
    /**
     * Inside the payload, byte 6 gives the tag length and the tag starts at byte 7, so the payload
     * must hold at least 7 + length bytes.
     */
    private static final byte[] getTagFromPacket(byte[] a_data) {
        byte nTagLength = a_data[6];
        byte[] tag_data = new byte[nTagLength];
        ScannerHandler.gLogger.putt("TAG length: %d\n", nTagLength);
        ScannerHandler.gLogger.putt("packet length: %d\n", a_data.length);
        System.arraycopy(a_data, 7, tag_data, 0, nTagLength);
        return tag_data;
	}    
    /**
     * XOR of all elements starting from element 0, so the array must not be empty.
     */
    private static final int calculateChecksum(short[] a_sCmd) {
        int result = a_sCmd[0];
        for (int i=1; i<a_sCmd.length; i++) {
            result = result ^ a_sCmd[i];
        }
        return result;
    }
    /**
     * XOR of the first a_iLength bytes, used here with every byte but the trailing checksum; index
     * 0 is read even when a_iLength is 0.
     */
    private static final int calculateChecksum(byte[] a_baCmd, int a_iLength) {
        int result = a_baCmd[0];
        for (int i=1; i<a_iLength; i++) {
            result = result ^ a_baCmd[i];
        }
        return result;
    }
}
