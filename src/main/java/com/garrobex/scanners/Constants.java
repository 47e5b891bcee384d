/*
 * Holds shared constants as public static finals: integer codes for connection states and handler
 * messages, key names used when formatting posted data, and string arrays that static initializer
 * blocks fill when the class first loads. Each array is allocated with a fixed size and filled
 * through a running index, so an entry's position equals its order in its block. The declared size
 * must equal the number of assignments, or class initialization fails with an out-of-bounds store.
 */
package com.garrobex.scanners;

public class Constants {

    // Tag for log
    public static final String TAG = "scanners_lib";
    // Constant values for handler
    public static final String ADDRESS = "address";
    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0; //  we're doing nothing
    /**
     * The seven connection states take the values 0 to 6 with no gaps, so a new state needs 7 or
     * higher to stay distinct.
     */
    public static final int STATE_CONNECTION_FAIL = 1;
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3; //  now connected to a remote device
    public static final int STATE_CONNECTION_LOST = 4;
    public static final int STATE_DISCONNECTING = 5;
    public static final int STATE_TRYING = 6;
    // Constants that indicate the handler
    public static final int MESSAGE_TOAST = 12;
    /**
     * None of the MESSAGE_ and MSG_ values declared here repeats, which matters if they share one
     * switch, since Java rejects duplicate case labels.
     */
    public static final int MESSAGE_SHORT_TOAST = 13;
    public static final int MESSAGE_STACK_TOAST = 14;
    public static final int MESSAGE_BAD_DATA_FORMAT = 123;
    public static final int MESSAGE_TIMEOUT_WRITE_ID = 157;
    public static final int MESSAGE_WRITE_EPC_RETURN = 158;
    public static final int MESSAGE_CLEAR_TAG_ID = 159;
    public static final int MESSAGE_SDM_DIALOG_MESSAGE = 161;
    public static final int MESSAGE_DISCONNECT_FROM_DEVICE = 162;
    public static final int MESSAGE_RS4_CONTACTLESS_CONFIG_READ_FROM = 163;
    public static final int MESSAGE_SDM_CLOSE_DIALOG_MESSAGE = 167;
    public static final int MESSAGE_SDM_DIALOG_DISABLE_USER_DATA_POST = 169;
    public static final int MESSAGE_SDM_SCANNER_NO_RESPONSE = 170;
    public static final int MESSAGE_SEND_LOG = 171;
    public static final int MESSAGE_TAG_PRESENT_EVENT = 172;
    public static final int MESSAGE_RECEIVE_BUILT_IN_SCANNER_DATA = 173;
    public static final int MESSAGE_GET_TRUCONNECT_MODE = 181;
    public static final int MESSAGE_MESSAGE_SET_RTS_LINE = 182;
    public static final int MESSAGE_SDM_CMODE_RESPONSE = 203;
    /**
     * MESSAGE_BATCH at 41 is the only message code below 100 apart from the toast codes 12, 13 and
     * 14.
     */
    public static final int MESSAGE_BATCH = 41;
    // Message types
    public static final int MESSAGE_SET_TRUCONNECT_MODE = 180;
    public static final int MSG_TAG_ARRIVED = 166;
    public static final int MSG_GPS_DATA = 168;
    public static final int MSG_GET_SN_RESP = 109;
    public static final int MSG_GET_FW_RESP = 111;
    public static final int MSG_GET_BAT_LVL_RESP = 125;
    public static final int MSG_WRITE_EPC = 126;
    public static final int MSG_WRITE_EPC_RESP = 127;
    public static final int MSG_WRITE_USERDATA = 128;
    public static final int MSG_WRITE_USERDATA_RESP = 129;
    /**
     * MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK completes the consecutive run 125 to 130.
     */
    public static final int MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK = 130;
    public static final int MSG_SEND_DATA = 103;
    public static final int MSG_LOCK_TAG_RESP = 150;
    public static final int MSG_BLUESNAP_SETUP = 155;
    public static final int MSG_SCANNER_SETUP_DONE = 156;
    public static final int MSG_GET_TOKEN_RESP = 119;
    public static final int MSG_FBTA = 134;
    public static final int MSG_PROGRESS_START = 116;
    public static final int MSG_PROGRESS_STOP = 117;
    public static final int MSG_POST_RAWDATA = 115;
    public static final int MSG_WRITE_UD_PROGRESS_START = 175;
    public static final int MSG_WRITE_UD_PROGRESS_STOP = 176;
    public static final int MSG_READ_USERDATA_RESP = 174;
    // Variables for POST formatting
    public static final String VAR_EPC = "EPC";
    public static final String VAR_TID = "TID";
    public static final String VAR_RSSI = "RSSI";
    public static final String VAR_UTIDU = "UTIDU";
    public static final String VAR_UD = "UserData";
    public static final String VAR_BATT_LEVEL = "batt_level";
    //Spinners contents
    public static final String[] DATA_WRITE_ID_FORMAT_LIST;
    public static final String[] DATA_POSTING_FORMAT_LIST;
    public static final String[] USER_DATA_POSTING_FORMAT_LIST;
    public static final String[] DATA_POSTING_BYTE_ORDER;
    public static final String[] BlE_DEVICE_NAME;
    public static final String[] BlE_DEVICE_NAME_READ;
    public static final String[] TAG_TYPE_LIST;
    public static final String[] DATA_DELIMITER;
    public static final String[] DATA_DELIMITER_NEWPOST;
    public static final String[] USERDATA_SIZE_LIST;


    public static final String[] RS4_PACS_CREDETIAL_FORMAT;
    public static final String[] SCANFOB_NFC_MODE;
    public static final String[] NF2_ISO_MODE;

    public static final String[] TAG_TYPES;
    public static final String[] UNIT_TYPES;
    public static final String[] ROUND_DOWN_RANGE_VALUES;
    public static final String[] DX1_TAG_TYPE;
    public static final String[] DX1_TAG_TYPE_ALLOW;


    static {
        DATA_WRITE_ID_FORMAT_LIST = new String[4];
        int i = 0;
        // With i starting at 0, HEX lands at index 0 and HEX-BINARY at index 3.
        DATA_WRITE_ID_FORMAT_LIST[i++] = "HEX";
        DATA_WRITE_ID_FORMAT_LIST[i++] = "ASCII";
        DATA_WRITE_ID_FORMAT_LIST[i++] = "DEC";
        DATA_WRITE_ID_FORMAT_LIST[i++] = "HEX-BINARY";
    }

    static {
        // OFF sits at index 0. USER_DATA_POSTING_FORMAT_LIST repeats this order except at index 4,
        // where DEC BYTEWISE becomes NDEF, so the same index can name different formats in the two
        // lists.
        DATA_POSTING_FORMAT_LIST = new String[7];
        int i = 0;
        DATA_POSTING_FORMAT_LIST[i++] = "OFF";
        DATA_POSTING_FORMAT_LIST[i++] = "HEX";
        DATA_POSTING_FORMAT_LIST[i++] = "ASCII";
        DATA_POSTING_FORMAT_LIST[i++] = "DEC";
        DATA_POSTING_FORMAT_LIST[i++] = "DEC BYTEWISE";
        DATA_POSTING_FORMAT_LIST[i++] = "Gen-Probe1";
        DATA_POSTING_FORMAT_LIST[i++] = "RFID Journal 2013";
    }

    static {
        DATA_POSTING_BYTE_ORDER = new String[2];
        int i = 0;
        DATA_POSTING_BYTE_ORDER[i++] = "Scanfob\u00ae NFC format";
        DATA_POSTING_BYTE_ORDER[i++] = "Little-endian format";
    }

    static {
        USER_DATA_POSTING_FORMAT_LIST = new String[7];
        int i = 0;
        USER_DATA_POSTING_FORMAT_LIST[i++] = "OFF";
        USER_DATA_POSTING_FORMAT_LIST[i++] = "HEX";
        USER_DATA_POSTING_FORMAT_LIST[i++] = "ASCII";
        USER_DATA_POSTING_FORMAT_LIST[i++] = "DEC";
        USER_DATA_POSTING_FORMAT_LIST[i++] = "NDEF";
        USER_DATA_POSTING_FORMAT_LIST[i++] = "Gen-Probe1";
        USER_DATA_POSTING_FORMAT_LIST[i++] = "RFID Journal 2013";
    }

    static {
        // Seventeen display names. BlE_DEVICE_NAME_READ has the same count, and several indices
        // hold related text in both: index 2 (idChamp RS3-LE and RS3) and index 11 (NF2 in both).
        BlE_DEVICE_NAME = new String[17];
        int i = 0;
        BlE_DEVICE_NAME[i++] = "Scanfob\u00ae NFC-BB2-LE";
        BlE_DEVICE_NAME[i++] = "Scanfob\u00ae Ultra-BB2-LE";
        BlE_DEVICE_NAME[i++] = "idChamp RS3-LE";
        BlE_DEVICE_NAME[i++] = "BlueSnap caBLE DB9";

        BlE_DEVICE_NAME[i++] = "Wahoo";
        BlE_DEVICE_NAME[i++] = "Scanfob\u00ae 2006-LE";
        BlE_DEVICE_NAME[i++] = "idChamp-EUA";
        BlE_DEVICE_NAME[i++] = "idChamp RS4-LE";

        BlE_DEVICE_NAME[i++] = "idChamp-1862";
        BlE_DEVICE_NAME[i++] = "Leica DISTO";
        BlE_DEVICE_NAME[i++] = "BlueSnap GPS";
        BlE_DEVICE_NAME[i++] = "NF2";

        BlE_DEVICE_NAME[i++] = "idChamp DX1";
        BlE_DEVICE_NAME[i++] = "idChamp Ultra-RSA";
        BlE_DEVICE_NAME[i++] = "BlueSnap BLE RTS";
        BlE_DEVICE_NAME[i++] = "iTag";
        BlE_DEVICE_NAME[i++] = "idChamp-EUB";
    }

    static {
        // Uses array-initializer form, so the length comes from the element count, not a declared
        // size. Entries differ in case and form from BlE_DEVICE_NAME, as with ITAG versus iTag and
        // EUB4 versus idChamp-EUB.
        BlE_DEVICE_NAME_READ = new String[]{
                "SNF",
                "SUH",
                "RS3",
                "DB9",
                "AMS",
                "Scanfob",
                "EUA",
                "RS4",
                "idChamp-1862",
                "DISTO",
                "GPS",
                "NF2",
                "DX1",
                "RSA",
                "RTS",
                "ITAG",
                "EUB4"};
    }

    static {
        // EPC at index 0 and TID at index 1 use the same text as VAR_EPC and VAR_TID.
        TAG_TYPE_LIST = new String[2];
        int i = 0;
        TAG_TYPE_LIST[i++] = "EPC";
        TAG_TYPE_LIST[i++] = "TID";
    }

    static {
        DATA_DELIMITER = new String[4];
        int i = 0;
        DATA_DELIMITER[i++] = "OFF";
        DATA_DELIMITER[i++] = "space";
        DATA_DELIMITER[i++] = "comma";
        DATA_DELIMITER[i++] = "dot";
    }

    static {
        // Equals DATA_DELIMITER at indices 0 to 3 and adds separate post at index 4.
        DATA_DELIMITER_NEWPOST = new String[5];
        int i = 0;
        DATA_DELIMITER_NEWPOST[i++] = "OFF";
        DATA_DELIMITER_NEWPOST[i++] = "space";
        DATA_DELIMITER_NEWPOST[i++] = "comma";
        DATA_DELIMITER_NEWPOST[i++] = "dot";
        DATA_DELIMITER_NEWPOST[i++] = "separate post";
    }

    static {
        // Sizes are display strings that switch to a K suffix from index 5, so any numeric use
        // must handle both forms.
        USERDATA_SIZE_LIST = new String[9];
        int i = 0;
        USERDATA_SIZE_LIST[i++] = "64";
        USERDATA_SIZE_LIST[i++] = "112";
        USERDATA_SIZE_LIST[i++] = "128";
        USERDATA_SIZE_LIST[i++] = "256";
        USERDATA_SIZE_LIST[i++] = "512";
        USERDATA_SIZE_LIST[i++] = "1K";
        USERDATA_SIZE_LIST[i++] = "2K";
        USERDATA_SIZE_LIST[i++] = "4K";
        USERDATA_SIZE_LIST[i++] = "8K";
    }

    static {
        // Eight entries; the last names a combination of three earlier HID formats in one string.
        RS4_PACS_CREDETIAL_FORMAT = new String[8];
        int i = 0;
        RS4_PACS_CREDETIAL_FORMAT[i++] = "CSN";
        RS4_PACS_CREDETIAL_FORMAT[i++] = "Corporate 1000 - 35-bit Card Number";
        RS4_PACS_CREDETIAL_FORMAT[i++] = "Corporate 1000 - 48-bit Card Number";
        RS4_PACS_CREDETIAL_FORMAT[i++] = "H10301 26-bit";
        RS4_PACS_CREDETIAL_FORMAT[i++] = "HID 37-bit";
        RS4_PACS_CREDETIAL_FORMAT[i++] = "HID 40-bit";
        RS4_PACS_CREDETIAL_FORMAT[i++] = "HID iClass CSN";
        RS4_PACS_CREDETIAL_FORMAT[i++] = "HID 37-bit/40-bit/iClass CSN";
    }

    static {
        SCANFOB_NFC_MODE = new String[2];
        int i = 0;
        SCANFOB_NFC_MODE[i++] = "ISO 15693";
        SCANFOB_NFC_MODE[i++] = "ISO 14443-A";
    }

    static {
        NF2_ISO_MODE = new String[4];
        int i = 0;
        NF2_ISO_MODE[i++] = "ISO14443A";
        NF2_ISO_MODE[i++] = "ISO14443B";
        NF2_ISO_MODE[i++] = "ISO15693";
        // This entry begins with a space, and the space is part of the stored string, so
        // comparisons must include it.
        NF2_ISO_MODE[i++] = " I.CODE 1";
    }

    static {
        // Undefined holds index 0, ahead of the two Mifare types.
        TAG_TYPES = new String[3];
        int i = 0;
        TAG_TYPES[i++] = "Undefined";
        TAG_TYPES[i++] = "Mifare Classic";
        TAG_TYPES[i++] = "Mifare Ultralight";
    }

    static {
        UNIT_TYPES = new String[3];
        int i = 0;
        UNIT_TYPES[i++] = "Meters";
        UNIT_TYPES[i++] = "Feet";
        UNIT_TYPES[i++] = "Inch";
    }

    static {
        // Fractions run from 1/2 down to 1/8 as the index rises.
        ROUND_DOWN_RANGE_VALUES = new String[3];
        int i = 0;
        ROUND_DOWN_RANGE_VALUES[i++] = "1/2";
        ROUND_DOWN_RANGE_VALUES[i++] = "1/4";
        ROUND_DOWN_RANGE_VALUES[i++] = "1/8";
    }

    static {
        DX1_TAG_TYPE = new String[5];
        int i = 0;
        DX1_TAG_TYPE[i++] = "EM4100";
        DX1_TAG_TYPE[i++] = "T55xx";
        DX1_TAG_TYPE[i++] = "FDX-B/HDX";
        DX1_TAG_TYPE[i++] = "TIRIS 64 bit / Multi-page";
        DX1_TAG_TYPE[i++] = "EM4205/EM4305";
    }

    static {
        // Holds exactly the entries at indices 2 and 3 of DX1_TAG_TYPE, with identical text, so
        // string equality links the two lists.
        DX1_TAG_TYPE_ALLOW = new String[2];
        int i = 0;
        DX1_TAG_TYPE_ALLOW[i++] = "FDX-B/HDX";
        DX1_TAG_TYPE_ALLOW[i++] = "TIRIS 64 bit / Multi-page";
    }
}
