/*
 * Drives a tag reader with text commands that end in CR, and keeps searching for a tag so it can
 * post each card number it finds. startConfig empties the command queue, calls finishMode and
 * sends CMD_SEARCH_TAG. parsePacket then handles each reply, using m_iLastCmdSent to tell that the
 * reply answers the search. HID Prox replies (tag type 0x49) are decoded by bit count from the hex
 * text in m_strTrueData, and other tag types go to processSearchTagResponse, which reads the raw
 * bytes in m_baTrueData. After every search reply the search is queued again, and then the next
 * queued command is sent, or finishMode is called if getNextCommand returns -1.
 */
package com.garrobex.scanners;

import android.content.Context;
import org.apache.http.util.ByteArrayBuffer;

public class NF4Scanner extends RfidScanner {
    /**
     * Command codes are also indexes into CMD_DATA, so each code needs an entry there, since
     * sendCommand indexes it directly.
     */
    protected static final byte CMD_BEEP = 0x2;
    protected static final byte CMD_READ_PACS = 0x3;
    protected static final byte CMD_SEARCH_TAG = 0x1;

    protected int m_iResponseCode = 0;

    Context mContext;

    String m_strLatestEPC = "";
    String m_strLatestUD = "";
    String TAG = "NF4Scanner";

    protected boolean m_bWriteUserData = false;

    // indexed by command code
    protected static String[] CMD_DATA = {
            "",
            "050010\r",
            "0407646009F401F401\r",
            "1100FF\r",
    };

    /**
     * Sets scanner type 37, start byte 0 and action byte 0x0D, the same CR that ends every
     * CMD_DATA string; the Context is only stored.
     */
    public NF4Scanner(String name, String address, ScannerCallbacks cb, int id, Context ctx) {
        super(name, address, cb, id);
        ScannerHandler.gLogger.putt("NF4Scanner scanner object created\n");
        mContext = ctx;
        m_iScannerType = 37;
        m_iActionByte = 0x0D;
        m_iStartByte = 0;

        ScannerHandler.gLogger.putt("NF4Scanner scanner object created END\n");
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("NF4Scanner.startConfig\n");
        super.startConfig();
        // The queue is emptied before finishMode runs, and the search is sent last, which starts
        // the reply cycle handled in parsePacket.
        m_lstCommands.clear();
        finishMode();
        sendCommand(NF4Scanner.CMD_SEARCH_TAG);
    }

    @Override
    protected void sendCommand(int iCmdId) {

        ScannerHandler.gLogger.putt("NF4Scanner.sendCommand: %d\n", iCmdId);
        // m_iLastCmdSent is set before sending so parsePacket can tell which command a reply
        // answers. Only the search goes through this class's sendData, which sets the retry count
        // and starts the response timer; other commands call the base sendData directly and skip
        // that step.
        m_iLastCmdSent = iCmdId;
        if (iCmdId != CMD_SEARCH_TAG) {
            super.sendData(CMD_DATA[iCmdId].getBytes());
        } else {
            sendData(CMD_DATA[iCmdId].getBytes());

        }
    }

    @Override
    public void sendData(byte[] data) {
        // The retry count of 3 and the response timer are set before the bytes go out, so the
        // timer is already running when a reply can arrive.
        m_iCmdRetry = 3;
        startResponseTimer(1000, 1000);
        super.sendData(data);
    }

    /**
     * Handles search replies for tag types other than HID Prox, as raw bytes: a nonzero byte 1
     * means a tag is present, and bytes 6 onward are posted as the card number. For a 10-byte
     * reply with byte 1 = 1, bytes 6 to 9 are posted as a 4-byte array. Replies under 2 bytes are
     * only logged, and replies of 2 to 5 bytes that carry the tag flag post nothing.
     */
    private void processSearchTagResponse(byte[] data) {
        ScannerHandler.gLogger.putHex(data);

        if (data.length < 2) {
            ScannerHandler.gLogger.putt("NF4Scanner.not correct data!!!\n");

        } else {

            if (data[1] != 0) {
                // CMD_SEARCH_TAG is 1 here, so this requires at least 6 bytes, matching the copy
                // below that starts at offset 6.
                if (data.length > NF4Scanner.CMD_SEARCH_TAG + 4) {
                    ScannerHandler.gLogger.putt("NF4Scanner.get correct data\n");
                    // The card number is everything after the first 6 bytes; a 6-byte reply gives
                    // an empty array.
                    byte[] iCardNumber = new byte[data.length - 6];
                    System.arraycopy(data, 6, iCardNumber, 0, iCardNumber.length);

                    postData(iCardNumber);
                }
            } else {
                ScannerHandler.gLogger.putt("NF4Scanner.no tag in view\n");
            }
        }
    }

    /**
     * The first byte is sign-extended, so a byte of 0x80 or above gives a negative code, which
     * responseCodeToString reports as "Unknown error".
     */
    private int parseResponseCode(byte[] data) {
        return (int) data[0];
    }

    @Override
    protected void noResponse() {
        ScannerHandler.gLogger.putt("NF4Scanner.noResponse\n");
        super.noResponse();
    }

    @Override
    protected boolean parsePacket(ByteArrayBuffer bPacket) {
        // Replies are looked at only when the base parser returns true; otherwise its result is
        // passed straight back.
        boolean res = super.parsePacket(bPacket);
        ScannerHandler.gLogger.putt("NF4Scanner.parsePacket: %B [m_isPostData=%B]\n", res, m_isPostData);
        if (res) {
            ScannerHandler.gLogger.putt("NF4Scanner.processCommandResponse: LastCmdSent=%d\n", m_iLastCmdSent);

            // A reply of 2 bytes or fewer returns false at once, before the search is queued again
            // and without clearing m_strSavedData or m_baTrueData.
            if (m_baTrueData.length() <= 2) {
                return false;
            }

            m_iResponseCode = parseResponseCode(m_baTrueData.toByteArray());

            ScannerHandler.gLogger.putt("NF4Scanner.processCommandResponse:" + "parsePacket.res=%B " + "ResponseCode:%d[%s]  " + "data[l=%d]:%s\n", res, m_iResponseCode, responseCodeToString(m_iResponseCode), m_strTrueData.length(), m_strTrueData);

            // m_strTrueData is read as hex text: characters 4-5 give the tag type, and for HID
            // Prox characters 6-7 give the bit count. For example "24" there parses to 36 and
            // selects parse36Bit, and "1A" gives 26.
            if (m_iLastCmdSent == CMD_SEARCH_TAG) {
                if (m_strTrueData.length() > 6) {
                    byte iTagType = hexStringToByte(m_strTrueData.substring(4, 6));
                    showToast(getTagTypeString(iTagType) + " Card detected");
                    if (iTagType == (byte) 0x49) {
                        String stPACS = m_strTrueData.substring(6, 8);
                        byte iVal = hexStringToByte(stPACS);
                        if (iVal == 36) {
                            showToast("36-bit Card detected");
                            postData(String.valueOf(parse36Bit(m_strTrueData)));
                        } else if (iVal == 26) {
                            showToast("26-bit Card detected");
                            postData(String.valueOf(parse26Bit(m_strTrueData)));
                        } else if (iVal == 35) {
                            showToast("35-bit Card detected");
                            postData(String.valueOf(parse35Bit(m_strTrueData)));
                        } else if (iVal == 37) {
                            showToast("37-bit Card detected");
                            postData(String.valueOf(parse37Bit(m_strTrueData)));
                        } else {
                            showToast("Prox bit count not supported");
                        }

                    } else {
                        processSearchTagResponse(m_baTrueData.toByteArray());
                    }
                }
                // The search is put back after the list is cleared, so the getNextCommand call
                // below can return it; this happens even when the reply was too short to decode.
                m_strSavedData.clear();
                m_lstCommands.clear();
                putCommand(CMD_SEARCH_TAG);
            }

            if (res) {
                int iCmd = getNextCommand();
                // When getNextCommand returns -1, no command is sent and the base finishMode runs.
                if (iCmd > -1) {
                    sendCommand(iCmd);
                } else {
                    super.finishMode();
                }
            }

            // Both buffers are cleared after each handled reply so the next packet starts empty.
            m_strSavedData.clear();
            m_baTrueData.clear();
        }
        return res;
    }

    /**
     * Every PACS parser follows one pattern: the hex text from character 10 on (the first five
     * bytes skipped) becomes bytes and then a long, which is shifted and masked. Here the total
     * shift is 4 + 9 = 13 bits and the mask keeps 20 bits; because >> binds tighter than &, the
     * mask is applied after the second shift.
     */
    private long parse36Bit(String dataToParse) {
        byte[] data = RfidScanner.hexStringToByteArray(dataToParse.substring(10, dataToParse.length()));
        ScannerHandler.gLogger.putHex(data);
        long fullNumber = RS4Scanner.bytesToLong(data);
        //size 36
        fullNumber = fullNumber >> 4;
        long realCardNumber = fullNumber >> 9 & (long) 0xFFFFF;
        return realCardNumber;
    }

    /**
     * 37-bit: shifts right 4 bits and keeps the low 16.
     */
    private long parse37Bit(String dataToParse) {

        byte[] data = RfidScanner.hexStringToByteArray(dataToParse.substring(10, dataToParse.length()));
        ScannerHandler.gLogger.putHex(data);

        long fullNumber = RS4Scanner.bytesToLong(data);
        //size 37
        fullNumber = fullNumber >> 4;
        long realCardNumber = fullNumber & (long) 0XFFFF;
        return realCardNumber;
    }

    /**
     * 26-bit: shifts right 7 bits and keeps the low 16. If bytesToLong gives 0x26900, the shift
     * gives 0x4D2, which is card number 1234.
     */
    private long parse26Bit(String dataToParse) {

        byte[] data = RfidScanner.hexStringToByteArray(dataToParse.substring(10, dataToParse.length()));
        ScannerHandler.gLogger.putHex(data);

        long fullNumber = RS4Scanner.bytesToLong(data);
        //size 26
        fullNumber = fullNumber >> 7;
        long realCardNumber = fullNumber & (long) 0xFFFF;
        return realCardNumber;
    }

    /**
     * 35-bit: shifts right 6 bits and keeps the low 20.
     */
    private long parse35Bit(String dataToParse) {
        byte[] data = RfidScanner.hexStringToByteArray(dataToParse.substring(10, dataToParse.length()));
        ScannerHandler.gLogger.putHex(data);
        long fullNumber = RS4Scanner.bytesToLong(data);
        //size 35
        fullNumber = fullNumber >> 6;
        long realCardNumber = fullNumber & (long) 0XFFFFF;
        return realCardNumber;
    }

    /**
     * Parses exactly two hex digits into a byte, so "49" gives 0x49; a string of any other length
     * gives 0.
     */
    public static byte hexStringToByte(String s) {
        return s.length() == 2 ? (byte) ((Character.digit(s.charAt(0), 16) << 4)
                + Character.digit(s.charAt(1), 16)) : 0;
    }

    /**
     * Codes 0 to 5 map to names; any other code, including negative ones from sign extension,
     * gives "Unknown error".
     */
    private String responseCodeToString(int iCode) {
        String result = "Unknown error";

        switch (iCode) {
            case 0:
                result = "ERR_NONE";
                break;
            case 1:
                result = "ERR_UNKNOWN_FUNCTION";
                break;
            case 2:
                result = "ERR_MISSING_PARAMETER";
                break;
            case 3:
                result = "ERR_UNUSED_PARAMETERS";
                break;
            case 4:
                result = "ERR_INVALID_FUNCTION";
                break;
            case 5:
                result = "ERR_PARSER";
                break;
        }
        return result;
    }

    /**
     * The byte is promoted to int for the switch, so tag types of 0x80 and above arrive
     * sign-extended, and the 0xffffff80-style labels match them: (byte) 0x80 is -128, which is
     * 0xffffff80. Unlisted codes give "N/A".
     */
    private String getTagTypeString(byte iCode) {
        String result = "N/A";

        switch (iCode) {
            case 0x40:
                result = "EM4x02/CASI-RUSCO";
                break;
            case 0x41:
                result = "HITAG 1/HITAG S";
                break;
            case 0x42:
                result = "HITAG 2";
                break;
            case 0Xffffff80:
                result = "ISO14443A/MIFARE";
                break;
            case 0Xffffff81:
                result = "ISO14443B";
                break;
            case 0Xffffff82:
                result = "ISO15693";
                break;
            case 0Xffffff83:
                result = "LEGIC";
                break;
            case 0Xffffff84:
                result = "HID iCLASS";
                break;
            case 0Xffffff85:
                result = "FeliCa";
                break;
            case 0Xffffff86:
                result = "SRX";
                break;
            case 0Xffffff87:
                result = "NFC Peer-to-Peer";
                break;
            case 0Xffffff88:
                result = "Bluetooth Low Energy";
                break;
            case 0Xffffff89:
                result = "Topaz";
                break;
            case 0Xffffff8a:
                result = "CTS256 / CTS512";
                break;
            case 0x43:
                result = "EM4x50";
                break;
            case 0x44:
                result = "T55x7";
                break;
            case 0x45:
                result = "ISO FDX-B";
                break;
            case 0x49:
                result = "HID Prox";
                break;
            case 0x4a:
                result = "ISO HDX/TIRIS";
                break;
            case 0x4b:
                result = "Cotag";
                break;
            case 0x4c:
                result = "ioProx";
                break;
            case 0x4d:
                result = "Indala";
                break;
            case 0x4e:
                result = "NexWatch";
                break;
            case 0x4f:
                result = "AWID";
                break;
            case 0x50:
                result = "G-Prox";
                break;
            case 0x51:
                result = "Pyramid";
                break;
            case 0x52:
                result = "Keri";
                break;
            case 0x53:
                result = "Deister";
                break;
            case 0x54:
                result = "Cardax";
                break;
            case 0x55:
                result = "Nedap";
                break;
            case 0x56:
                result = "PAC";
                break;
            case 0x57:
                result = "IDTECK";
                break;
            case 0x58:
                result = "UltraProx";
                break;
            case 0x59:
                result = "ICT";
                break;
            case 0x5a:
                result = "Isonas";
                break;
        }
        return result;
    }

}
