/*
 * Holds every user-adjustable scanner setting as a public field, with one constructor that fills
 * in defaults and one that copies another instance. ScanfobScanner reads bBeep in startConfig and
 * show_batt when it decides whether to poll the battery level.
 */
package com.garrobex.scanners;

public class ScannerParams {
    public boolean bBeep;
    public boolean bAutoReconnect;
    public boolean bVibrateOnScan;
    public String strSoundOnScan;
    public boolean rfid_constant_read;
    public boolean rfid_rssi_post;
    /**
     * When true, ScanfobScanner polls the battery level after a recognized firmware reply and from
     * setShowBatt.
     */
    public boolean show_batt;
    public int rfid_scanning_time;
    public int rfid_interval_time;
    public int rfid_reader_power;
    public int stream_monitor_time;
    public int packet_by_timer;
    public String rfid_scanfob_nfc_mode;
    public String epc_posting_format;
    public String byteOrderPost;
    public String tid_posting_format;
    public String utidu_posting_format;
    public String userdata_posting_format;
    public String write_id_format;
    public String userdata_size;
    public String tag_type;
    public String rfid_delimiter;
    public int iStartByte;
    public int iActionByte;
    /**
     * These three flags match the arguments of ScanfobScanner's setBatchMode, which is what
     * applies batch settings there.
     */
    public boolean batch_mode;
    public boolean autoclear_batch;
    public boolean setup_time;
    public boolean bRawMode;
    public boolean RS4BLEMode;
    public int auto_off_time;
    public String RS4PACSCredentialFormat;
    public int fixed_number_digits;

    /**
     * Copies all 32 fields one by one, so a new field has to be added here and in the default
     * constructor. Strings are shared references, which is harmless because they are immutable. A
     * null argument throws NullPointerException.
     */
    public ScannerParams(ScannerParams params) {
        bBeep = params.bBeep;
        bAutoReconnect = params.bAutoReconnect;
        bVibrateOnScan = params.bVibrateOnScan;
        strSoundOnScan = params.strSoundOnScan;
        rfid_constant_read = params.rfid_constant_read;
        rfid_rssi_post = params.rfid_rssi_post;
        show_batt = params.show_batt;
        rfid_scanning_time = params.rfid_scanning_time;
        rfid_interval_time = params.rfid_interval_time;
        rfid_reader_power = params.rfid_reader_power;
        rfid_scanfob_nfc_mode = params.rfid_scanfob_nfc_mode;
        epc_posting_format = params.epc_posting_format;
        byteOrderPost = params.byteOrderPost;
        tid_posting_format = params.tid_posting_format;
        utidu_posting_format = params.utidu_posting_format;
        userdata_posting_format = params.userdata_posting_format;
        write_id_format = params.write_id_format;
        userdata_size = params.userdata_size;
        tag_type = params.tag_type;
        rfid_delimiter = params.rfid_delimiter;
        iStartByte = params.iStartByte;
        iActionByte = params.iActionByte;
        batch_mode = params.batch_mode;
        autoclear_batch = params.autoclear_batch;
        setup_time = params.setup_time;
        bRawMode = params.bRawMode;
        stream_monitor_time = params.stream_monitor_time;
        packet_by_timer = params.packet_by_timer;
        RS4BLEMode = params.RS4BLEMode;
        auto_off_time = params.auto_off_time;
        RS4PACSCredentialFormat = params.RS4PACSCredentialFormat;
        fixed_number_digits = params.fixed_number_digits;
    }

    /**
     * Text settings take entries from the lists in Constants by fixed index, for example the third
     * userdata_size entry, so reordering those lists changes the defaults. With bBeep true,
     * ScanfobScanner's startConfig queues the beep-on command, and with show_batt true, battery
     * polling can start.
     */
    public ScannerParams() {
        bBeep = true;
        bAutoReconnect = false;
        bVibrateOnScan = true;
        strSoundOnScan = "";
        rfid_constant_read = false;
        rfid_rssi_post = false;
        show_batt = true;
        rfid_scanning_time = 4;
        rfid_interval_time = 4;
        rfid_reader_power = 30;
        rfid_scanfob_nfc_mode = Constants.SCANFOB_NFC_MODE[0];
        epc_posting_format = Constants.DATA_POSTING_FORMAT_LIST[1];
        byteOrderPost = Constants.DATA_POSTING_BYTE_ORDER[0];
        tid_posting_format = Constants.DATA_POSTING_FORMAT_LIST[0];
        utidu_posting_format = Constants.DATA_POSTING_FORMAT_LIST[0];
        userdata_posting_format = Constants.USER_DATA_POSTING_FORMAT_LIST[0];
        write_id_format = Constants.DATA_WRITE_ID_FORMAT_LIST[0];
        userdata_size = Constants.USERDATA_SIZE_LIST[2];
        tag_type = Constants.TAG_TYPE_LIST[0];
        rfid_delimiter = Constants.DATA_DELIMITER[0];
        iStartByte = 0x00;
        iActionByte = 0x0D; // 13
        batch_mode = false;
        autoclear_batch = false;
        setup_time = false;
        bRawMode = false;
        stream_monitor_time = 0;
        packet_by_timer = 0;
        RS4BLEMode = false;
        auto_off_time = 300;
        RS4PACSCredentialFormat = Constants.RS4_PACS_CREDETIAL_FORMAT[0];
        fixed_number_digits = 0;
    }
}
