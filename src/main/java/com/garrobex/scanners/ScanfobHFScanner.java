/*
 * Drives a reader on top of the inherited UHF scanner logic, building ASCII command packets to
 * read and write tag user data in 4-byte blocks: a "$:" header, the tag ID, four hex digits of
 * offset, two hex digits of block count and CR LF. readUserData and writeUserData store the
 * request in fields and start a command. parsePacket then handles each reply: it either returns
 * the tag data, or, while a write or user-data read is pending, picks chunk sizes from the tag's
 * UID type and issues the next command. Built packets are kept in the shared CMD_DATA table, and
 * sendCommand sends them by index.
 */
package com.garrobex.scanners;

import java.nio.charset.StandardCharsets;
import org.apache.http.util.ByteArrayBuffer;

public class ScanfobHFScanner extends ScanfobUHFScanner {
    private final static int UID_TYPE_SLIX = 1;
    private final static int UID_TYPE_MF = 0x35;
    /**
     * Not final: parsePacket sets it for each tag, to 4 for the SLIX UID type and 32 otherwise.
     * Being static, the value is shared by every instance.
     */
    private static int MAX_WRITE_SIZE = 100;
    /**
     * Bytes per read packet; divided by 4 it caps the blocks per command, so 32 gives 8 blocks and
     * 8 gives 2. parsePacket sets it for each tag, and being static it is shared by all instances.
     */
    private static int MAX_READ_SIZE = 32;

    ScanfobHFScanner(String scannerName, String scannerAddress, ScannerCallbacks scannerCallbacks, int eventMask) {
        super(scannerName, scannerAddress, scannerCallbacks, eventMask);
        // These are assigned after super(...) so they replace any values the parent constructor
        // set.
        m_iScannerType = 7;
        m_iStartByte = 0;
        m_iActionByte = 13;
        m_iEpcOffset = 0; //no Packet Control    (PC - 2 bytes + NSI - 1 byte)
        ScannerHandler.gLogger.putt("ScanfobHF scanner object created\n");
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("ScanfobHF.startConfig\n");
        // Cleared here so the mode command comes first, before the parent's configuration runs.
        m_lstCommands.clear();
        if (m_ReaderMode == 1) {
            putCommand(8);
        } else {
            putCommand(7);
        }
        super.startConfig();
    }

    /**
     * A null mode, or any name other than the first NFC mode name (compared ignoring case),
     * selects mode 2; startConfig reads the choice.
     */
    public void setIsoMode(String mode) {
        ScannerHandler.gLogger.putt("ScanfobHF scanner setIsoMode: %s\n", mode);
        if (mode != null && mode.equalsIgnoreCase(Constants.SCANFOB_NFC_MODE[0])) {
            m_ReaderMode = 1;
        } else {
            m_ReaderMode = 2;
        }
    }

    @Override
    protected void sendCommand(int nCmd) {
        ScannerHandler.gLogger.putt("ScanfobHFScanner.sendCommand\n");
        // The code is cleared and the command number recorded before sending, so later reply
        // handling starts from zero and knows which command went out.
        m_iResponseCode = 0;

        m_iLastCmdSent = nCmd;
        switch (nCmd) {
            case 2:
                // Command 2 always goes out with byte 13 set to 0x31, whatever value an earlier
                // caller left there.
                CMD_DATA[2][13] = 0x31;
                sendData(CMD_DATA[2]);
                break;

            case 13:
                // Commands 13 and 14 are built fresh from fields (m_strNewTagId, or m_strTag,
                // m_strUserData and m_iDataOffset), so those must be set first, as writeUserData
                // does.
                sendData(makeWriteIdCommand(m_strNewTagId));
                break;

            case 14:
                sendData(makeWriteUserDataCommand(m_strTag, m_strUserData, m_iDataOffset));
                break;

            default:
                // Other commands send the stored CMD_DATA entry unchanged; entry 9 is the read
                // packet that makeReadUserDataCommand last stored.
                sendData(CMD_DATA[nCmd]);
        }
    }

    @Override
    protected byte[] makeReadUserDataCommand(int offset, int operNumToRead, String epc) {
        ScannerHandler.gLogger.putt("ScanfobHF.makeReadUserDataCommand for tag %s from offset %d and banks %d\n", epc, offset, operNumToRead);
        int len = epc.length();
        // The buffer holds the tag ID plus 18 bytes: 10 header bytes, 4 offset digits, 2 block
        // digits and CR LF. A 16-character ID gives 34 bytes.
        int additionalLen = 2 + 2 + 8 + 2;
        int epcOffset = 10;
        int packetLen = len + additionalLen;

        iOveralBankNumToRead = operNumToRead;
        // read at most MAX_READ_SIZE / 4 blocks per command, the rest is read later
        if (iOveralBankNumToRead > MAX_READ_SIZE / 4) {
            ScannerHandler.gLogger.putt("ScanfobHF.makeReadUserDataCommand  iOveralBankNumToRead > (MAX_READ_SIZE / 4)\n");
            // Example with MAX_READ_SIZE 32 and 10 blocks requested: this packet reads 8,
            // iOveralBankNumToRead keeps 2 and lastReadBlock advances by 8.
            iOveralBankNumToRead -= MAX_READ_SIZE / 4;
            operNumToRead = MAX_READ_SIZE / 4;
            lastReadBlock += MAX_READ_SIZE / 4;
        } else {
            // A request that fits in one packet resets both counters, leaving no blocks pending.
            iOveralBankNumToRead = 0;
            lastReadBlock = 0;
        }
        // Both values are sent as uppercase hex text; for example, 3 blocks at offset 16 become
        // "03" and "0010".
        String strBankNum = String.format("%02X", operNumToRead);
        String strOffset = String.format("%04X", offset);

        byte[] bCmd = new byte[packetLen + 4];
        int nIndex = 0;
        bCmd[nIndex++] = 0x24; //$
        bCmd[nIndex++] = 0x3A; //:
        bCmd[nIndex++] = 0x31;
        bCmd[nIndex++] = 0x45;
        bCmd[nIndex++] = 0x30;
        bCmd[nIndex++] = 0x30;
        bCmd[nIndex++] = 0x32;
        bCmd[nIndex++] = 0x33;
        bCmd[nIndex++] = 0x30;
        bCmd[nIndex++] = 0x35;

        System.arraycopy(epc.getBytes(), 0, bCmd, epcOffset, len);
        bCmd[len + epcOffset] = (byte) strOffset.charAt(0);
        bCmd[len + epcOffset + 1] = (byte) strOffset.charAt(1);
        bCmd[len + epcOffset + 2] = (byte) strOffset.charAt(2);
        bCmd[len + epcOffset + 3] = (byte) strOffset.charAt(3);
        bCmd[len + epcOffset + 4] = (byte) strBankNum.charAt(0);
        bCmd[len + epcOffset + 5] = (byte) strBankNum.charAt(1);

        bCmd[bCmd.length - 2] = 0x0D;
        bCmd[bCmd.length - 1] = 0x0A;

        // Stored here so that a later sendCommand(9) sends this packet.
        CMD_DATA[9] = bCmd;
        return bCmd;
    }

    @Override
    public void readUserData(int offset, int len, String epc) {
        m_iDataOffset = offset;
        m_strLatestEPC = epc;
        m_iDataLength = len;
        // Converts the byte length to 4-byte blocks, rounding up: 10 bytes give 9/4+1 = 3 blocks,
        // and 4 bytes give 1.
        len--;
        len /= 4;
        len++;

        ScannerHandler.gLogger.putt("ScanfobHFScanner.readUserData. Offset:%d Length:%d[%d]  Tag:%s \n", offset, len, m_iDataLength, epc);

        CMD_DATA[9] = makeReadUserDataCommand(offset, len, epc);
        // Earlier read results are cleared; command 2 goes out now, and the read packet, command
        // 9, is passed to putCommand.
        this.m_baTrueData.clear();
        this.m_strSavedData.clear();
        this.m_strTrueData = "";
        this.m_iMode = 8;
        putCommand(9);
        sendCommand(2);
    }

    @Override
    protected byte[] makeWriteUserDataCommand(String epc, String data, int offset) {
        // strData is the hex text of the data, two characters per byte, so 3 bytes of data become
        // 6 characters. The block count is rounded up over 8 characters per 4-byte block: 6
        // characters make 1 block.
        byte[] bData = data.getBytes(StandardCharsets.ISO_8859_1);
        String strData = RfidScanner.arrayToString(bData, bData.length);
        ScannerHandler.gLogger.putt("ScanfobHFScanner.makeWriteUserDataCommand: %s\n", strData);
        int len = epc.length();
        int epcOffset = 10;
        // With a 16-character tag ID the pieces fill the buffer exactly: 10 header bytes, the ID,
        // 6 digits, the data text and CR LF total the data length plus 34. packetLen is also
        // written as two hex digits after "$:"; for example, 8 data characters give 38, sent as
        // "26".
        int packetLen = strData.length() + 30;

        int operNumToToWrite = (strData.length() - 1) / 8 + 1;
        String strLen = String.format("%02X", packetLen);
        String strBankNum = String.format("%02X", operNumToToWrite);
        String strOffset = String.format("%04X", offset);

        byte[] bCmd = new byte[packetLen + 4];
        int nIndex = 0;
        bCmd[nIndex++] = 0x24; //$
        bCmd[nIndex++] = 0x3A; //:
        bCmd[nIndex++] = (byte) strLen.charAt(0);
        bCmd[nIndex++] = (byte) strLen.charAt(1);
        bCmd[nIndex++] = 0x30;
        bCmd[nIndex++] = 0x30;
        bCmd[nIndex++] = 0x32;
        bCmd[nIndex++] = 0x34;
        bCmd[nIndex++] = 0x30;
        bCmd[nIndex++] = 0x30;

        System.arraycopy(epc.getBytes(), 0, bCmd, epcOffset, len);
        bCmd[len + epcOffset] = (byte) strOffset.charAt(0);
        bCmd[len + epcOffset + 1] = (byte) strOffset.charAt(1);
        bCmd[len + epcOffset + 2] = (byte) strOffset.charAt(2);
        bCmd[len + epcOffset + 3] = (byte) strOffset.charAt(3);
        bCmd[len + epcOffset + 4] = (byte) strBankNum.charAt(0);
        bCmd[len + epcOffset + 5] = (byte) strBankNum.charAt(1);

        // The data text follows directly after the block count digits.
        System.arraycopy(strData.getBytes(), 0, bCmd, epcOffset + 6 + len, strData.length());

        bCmd[bCmd.length - 2] = 0x0D;
        bCmd[bCmd.length - 1] = 0x0A;
        return bCmd;
    }

    @Override
    public void writeUserData(String epc, String data, int offset) {
        ScannerHandler.gLogger.putt("ScanfobHFScanner.writeUserData: Tag:%s Offset:%d Data:%s\n", epc, offset, data);

        // sendCommand(14) reads these fields when it builds the write packet.
        m_strTag = epc;
        m_iDataOffset = offset;
        m_strUserData = data;
        m_iLastCmdSent = 0;
        m_iMode = 6;
        // Stays true until parsePacket receives a tag reply and issues the write for that tag.
        m_bWriteUserData = true;

        m_lstCommands.clear();
        // When no tag is known, constant reading starts instead, and the write is issued once
        // parsePacket receives the next tag ID.
        if (m_strTag != null) {
            sendCommand(14);
        } else {
            m_iLastCmdSent = -1;
            m_lstCommands.clear();
            sendConstantReadMode();
        }
    }

    @Override
    public void sendConstantReadMode() {
        ScannerHandler.gLogger.putt("ScanfobHFScanner.sendConstantReadMode\n");
        // Sets the same bytes of command 2 as sendSingleReadMode. The two methods differ only in
        // passing command 1 rather than 2 to putCommand before command 3 is sent.
        CMD_DATA[2][12] = 0x30;
        CMD_DATA[2][13] = 0x31;
        m_iMode = 3;
        putCommand(1);
        sendCommand(3);
    }

    @Override
    public void sendSingleReadMode() {
        ScannerHandler.gLogger.putt("ScanfobHFScanner.sendSingleReadMode\n");
        m_iMode = 3;
        CMD_DATA[2][12] = 0x30;
        CMD_DATA[2][13] = 0x31;
        putCommand(2);
        sendCommand(3);
    }

    @Override
    protected boolean parsePacket(ByteArrayBuffer barr) {
        ScannerHandler.gLogger.putt("ScanfobHFScanner.parsePacket\n");
        boolean isPostParser = false;
        byte[] data = barr.toByteArray();
        // skip a leading 0x7F byte
        if ((short) data[0] == 0x7F) {
            ScannerHandler.gLogger.putt("0x7F found!\n");
            barr.clear();
            barr.append(data, 1, data.length - 1);
        }
        // The copy keeps the pre-parse length for the check below, whatever parsePacketOrig does
        // to barr.
        ByteArrayBuffer barClone = new ByteArrayBuffer(barr.length());
        barClone.append(barr.toByteArray(), 0, barr.length());
        isPostParser = super.parsePacketOrig(barr);
        if (isPostParser && barClone.length() > 1) {
            stopResponseTimer();

            // Pending write: the tag ID just read becomes the target, and isPostParser is cleared
            // so the method returns false for this reply.
            if (m_bWriteUserData) {
                m_iMode = 6;
                m_strTag = m_strTrueData;
                if (getUidType(m_strTag) == UID_TYPE_SLIX) {
                    MAX_WRITE_SIZE = 4;
                } else {
                    MAX_WRITE_SIZE = 32;
                }

                ScannerHandler.gLogger.putt("have tag, try to write user data: %s\n", m_strTag);
                // Command 2 goes out first; the write (14) and another command 2 are passed to
                // putCommand afterwards.
                CMD_DATA[2][12] = 0x30;
                CMD_DATA[2][13] = 0x31;
                putCommand(14);
                putCommand(2);
                sendCommand(2);
                m_strTrueData = "";
                m_bWriteUserData = false;
                isPostParser = false;

            } else if (m_bUserDataPost) {
                ScannerHandler.gLogger.putt("Try to read user's data\n");

                // A user-data read triggered by a tag reply starts at offset 0 for m_iUserDataSize
                // bytes, converted to blocks as in readUserData.
                m_iDataOffset = 0;
                m_iDataLength = m_iUserDataSize;
                lastReadBlock = 0;
                int len = m_iDataLength; //length in bytes
                len--;
                len /= 4;
                len++;

                m_strLatestUD = "";
                // Replies containing this marker pass through getEPCData before their text is used
                // as the tag ID; other replies are used as they are.
                if (m_strTrueData.contains("$:080000")) {
                    m_strTrueData = getEPCData(m_strTrueData);
                    m_strLatestEPC = m_strTrueData;
                    m_strLatestPC_EPC = m_strTrueData;

                    int type = getUidType(m_strLatestEPC);
                    // The SLIX and 0x35 types read 8 bytes (2 blocks) per packet; all other types
                    // read 32 bytes (8 blocks).
                    if (type == UID_TYPE_SLIX || type == UID_TYPE_MF) {
                        MAX_READ_SIZE = 8;
                    } else {
                        MAX_READ_SIZE = 32;
                    }
                    ScannerHandler.gLogger.putt("ScanfobHF 1 Try to read user's data offset = %s, m_iDataLength =%d, m_strLatestEPC =%s\n", m_iDataOffset, m_iDataLength, m_strLatestEPC);

                    CMD_DATA[9] = makeReadUserDataCommand(m_iDataOffset, len, m_strLatestEPC);
                    this.m_baTrueData.clear();
                    this.m_strSavedData.clear();
                    this.m_strTrueData = "";
                    this.m_iMode = 8;
                    sendCommand(9);

                } else {
                    ScannerHandler.gLogger.putt("no tag cnt info in packet\n");
                    m_strLatestEPC = m_strTrueData;
                    m_strLatestPC_EPC = m_strTrueData;
                    // On this path only the SLIX type gets the smaller 8-byte read size.
                    if (getUidType(m_strLatestEPC) == UID_TYPE_SLIX) {
                        MAX_READ_SIZE = 8;
                    } else {
                        MAX_READ_SIZE = 32;
                    }
                    ScannerHandler.gLogger.putt("ScanfobHF 2 Try to read user's data offset = %s, m_iDataLength =%d, m_strLatestEPC =%s\n", m_iDataOffset, m_iDataLength, m_strLatestEPC);

                    CMD_DATA[9] = makeReadUserDataCommand(m_iDataOffset, len, m_strLatestEPC);
                    this.m_baTrueData.clear();
                    this.m_strSavedData.clear();
                    this.m_strTrueData = "";
                    this.m_iMode = 8;
                    // With constant read enabled, command 2 is sent first and the read is passed
                    // to putCommand; otherwise the read goes out at once.
                    if (m_bConstantRead) {
                        ScannerHandler.gLogger.putt("constant read mode IS enabled, need to disable it for reading UD\n");
                        putCommand(9);
                        sendCommand(2);
                    } else {
                        sendCommand(9);
                    }
                }
                showProgress(true, "Reading tag...");
                isPostParser = false;
            } else {
                // Plain tag reply: the raw ID is kept in m_strLatestEPC, the formatted text
                // replaces m_baTrueData, and the method returns true.
                m_strLatestEPC = m_strTrueData;
                m_strTrueData = formatData();
                m_baTrueData.clear();
                m_baTrueData.append(m_strTrueData.getBytes(), 0, m_strTrueData.length());
            }
            ScannerHandler.gLogger.putt("parsed packet: %s\n", m_strTrueData);
            ScannerHandler.gLogger.putt("rest packet: %s\n", new String(m_baTrueData.toByteArray()));
        }
        return isPostParser;
    }

    private int getUidType(String tagId) {
        // Reads characters 4 and 5 of the tag ID as a hex byte; for example, "E00401..." gives
        // 0x01, UID_TYPE_SLIX. A non-hex pair or an ID shorter than 6 characters yields 0, which
        // matches neither SLIX nor the 0x35 type.
        String strType = "";
        int type = 0;
        try {
            strType = tagId.substring(4, 6);
            type = Integer.parseInt(strType, 16);
            ScannerHandler.gLogger.putt("UID type: %02X\n", type);
        } catch (NumberFormatException nfe) {
            ScannerHandler.gLogger.putt("getUidType NumberFormatException: %s\n", nfe.toString());
        } catch (StringIndexOutOfBoundsException sioobe) {
            ScannerHandler.gLogger.putt("getUidType StringIndexOutOfBoundsException: %s\n", sioobe.toString());
        }
        return type;
    }

    @Override
    public void writeNDEFMessage(String strTag, byte[] bMsg, int offset) {
        ScannerHandler.gLogger.putt("HFScanner writeNDEFMessage: NOW NOT SUPPORTED\n");
        // No packet is sent; the caller gets an immediate write-response message with 0 and no
        // data.
        SendMessage(Constants.MSG_WRITE_USERDATA_RESP, 0, null);
    }

}
