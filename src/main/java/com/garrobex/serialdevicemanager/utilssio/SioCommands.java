package com.garrobex.serialdevicemanager.utilssio;

/**
 * Message codes passed between the app and its service; every value must stay unique or two
 * messages are handled as one.
 */
public class SioCommands {
	// commands between SDM appln and its main Service
	public static final int MSG_REGISTER_CLIENT				= 100;
	public static final int MSG_UNREGISTER_CLIENT 			= 101;
	public static final int MSG_CONNECT_DISCONNECT 			= 102;
	public static final int MSG_SEND_DATA 					= 103;
	public static final int MSG_RFID_START_SEARCHTAGS  		= 104;
	public static final int MSG_RFID_STOP_SEARCHTAGS 		= 105;
	public static final int MSG_RFID_START_SEARCHTAGS_RESP 	= 106;
	public static final int MSG_RFID_STOP_SEARCHTAGS_RESP 	= 107;
	public static final int MSG_GET_SN_RESP 				= 109;
	public static final int MSG_GET_FW 						= 110;
	public static final int MSG_GET_FW_RESP 				= 111;
	public static final int MSG_RECEIVE_DATA 				= 112;

	/**
	 * Codes are not in order; groups of unrelated codes are listed further down, so check the
	 * whole class before picking a new value.
	 */
	public static final int MSG_CONNECTION_STATUS 			= 113;
	public static final int MSG_START_BATCH  				= 114;
	public static final int MSG_POST_RAWDATA  				= 115;
	public static final int MSG_PROGRESS_START 				= 116;
	public static final int MSG_PROGRESS_STOP 				= 117;
	public static final int MSG_GET_TOKEN_RESP 				= 119;
	public static final int MSG_START_CONFIG 				= 120;
	public static final int MSG_SCAN     					= 122;
	public static final int MESSAGE_BAD_DATA_FORMAT 		= 123;
	public static final int MESSAGE_SETTIME     			= 124;    //Time in seconds as Long
	public static final int MSG_GET_BAT_LVL_RESP 			= 125;
	public static final int MSG_WRITE_EPC 					= 126;
	public static final int MSG_WRITE_EPC_RESP 				= 127;
	public static final int MSG_WRITE_USERDATA 				= 128;
	public static final int MSG_WRITE_USERDATA_RESP 		= 129;
	public static final int MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK = 130;
	public static final int MSG_FBTA 	  					= 134;

	/**
	 * Toast codes sit in the low range, away from the 100+ service commands.
	 */
	public static final int MESSAGE_STACK_TOAST 		           = 14;    // This message will stack the old toast already displayed. For sdm handler
	public static final int MESSAGE_SHORT_TOAST			           = 13;    // This message will display a toast only if there is no other toast being displayed
	public static final int MESSAGE_TOAST        		           = 12;    // This message will display a toast immediately
	public static final int MESSAGE_TIMEOUT_WRITE_EPC 	   = 157;   // To notify tag timeout during write tag when CMODE is set as 2
	public static final int MESSAGE_WRITE_EPC_RETURN 	   = 158;   // Return data of E710 rfidWriteEpc3K when timeout is set to 0
	public static final int MSG_SCANNER_SETUP_DONE           = 156;
	public static final int MESSAGE_SDM_DIALOG_MESSAGE     = 161;   // message from SDM for dialog window  
	public static final int MESSAGE_DISCONNECT_FROM_DEVICE = 162;   // message from activity for disconnect from device
	
	public static final int MESSAGE_SDM_CLOSE_DIALOG_MESSAGE = 167;   // message from SDM for dialog window
	public static final int MSG_GPS_DATA =168;  //Message from sending Gps Data
	public static final int MESSAGE_SDM_DIALOG_DISABLE_USER_DATA_POST  =  169;  // message from SDM for dialog window
	public static final int MESSAGE_SDM_SCANNER_NO_RESPONSE  =  170;  // message from SDM indicating scanner no response anymore
	public static final int MESSAGE_SEND_LOG  =  171;  // message for send all log to input writer
	public static final int MESSAGE_TAG_PRESENT_EVENT = 172;  // message for tag present event from builtin scanner
	public static final int MSG_RECEIVE_BUILT_IN_SCANNER_DATA   = 173;   // message for tag receive from builtin scanner during read today queue
	public static final int MSG_READ_USERDATA_RESP = 174;
	public static final int MSG_WRITE_UD_PROGRESS_START = 175;
	public static final int MSG_WRITE_UD_PROGRESS_STOP = 176;

	// Welvavex Commands
	public static final int MESSAGE_SET_TRUCONNECT_MODE = 180;
	public static final int MESSAGE_GET_TRUCONNECT_MODE = 181;
	public static final int MESSAGE_MESSAGE_SET_RTS_LINE = 182;
	public static final int MESSAGE_MESSAGE_SET_ITAG_CMD = 183;
    public static final int MESSAGE_SEND_WELVAVEX_DATA = 184;

	public static final int MSG_MGAP_DATA = 201;
	
	public static final int MESSAGE_WRITE_NDEF_WITH_READ_CHECK      = 202;
	public static final int MESSAGE_SDM_CMODE_RESPONSE                    = 203;

	public static final int MSG_BLUESNAP_SETUP 			= 155;
	/**
	 * The status variants reuse the base code's digits with a leading 1 or 11: 113, 1113, 11113.
	 */
	public static final int MSG_CONNECTION_STATUS_WAIT 	= 1113;
	public static final int MSG_CONNECTION_STATUS_LLRP 	= 11113;
	public static final int MSG_WAIT_CONNECTION        	= 133;
	public static final int MSG_SET_SHOW_BATTERY       	= 108;
	public static final int MSG_READ_USERDATA			= 148;
	public static final int MSG_LOCK_TAG_RESP 			= 150;
	public static final int MSG_UPDATE_DEVICE 			= 160;

	/**
	 * Receive variants per source add 100s to 112: 212, 312 and 412.
	 */
	public static final int MSG_RECEIVE_DATA_B = 212;
	public static final int MSG_RECEIVE_DATA_BUILTIN = 312;
	public static final int MSG_RECEIVE_DATA_LLRP = 412;
	public static final int MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_WRITING 	= 164;
	public static final int MESSAGE_LOCK_TAG 			= 149;
	public static final int MESSAGE_CLEAR_TAG_ID		= 159;
	/**
	 * Local variant of 145, prefixed with 1 like the status codes.
	 */
	public static final int MESSAGE_SET_CONSTANT_READ_LOCAL    = 1145;
	public static final int MESSAGE_SEND_BLE_DATA = 143;
	public static final int MESSAGE_SET_CONSTANT_READ      		= 145;
	public static final int MSG_SET_NAME_FOR_BLE_DEVICE    	= 144;
	public static final int MESSAGE_SET_RAW_MODE   					= 152;
	public static final int MESSAGE_GET_PACKET_FLAGS      			= 153;
	public static final int MESSAGE_GET_PACKET_FLAGS_RESP   		= 154;
	public static final int MESSAGE_BATCH             				= 41;
	public static final int MESSAGE_WRITE_NDEF          			= 151;
	public static final int MESSAGE_RS4_CONTACTLESS_CONFIG_READ_FROM 	= 163;
	public static final int MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_READING 	= 165;
	public static final int MSG_TAG_ARRIVED 			            	= 166;
}
