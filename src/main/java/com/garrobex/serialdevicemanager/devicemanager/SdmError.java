/*
 * Integer error codes for the device manager, plus getErrorString, which turns a code into display
 * text by using the code as an index into a table of strings.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public class SdmError {
	/**
	 * Codes are plain ints: 0 means success and every other value names one failure, so callers
	 * can compare against these constants or pass them to getErrorString.
	 */
	public static final int SUCCESSFUL 				= 0;
	public static final int WRONG_PARAMETER 		= 1;
	public static final int NO_BLUETOOTH_MANAGER 	= 2;
	public static final int NO_BLUETOOTH_ADAPTER 	= 3;
	public static final int DEVICE_NOT_CONNECTED 	= 4;
	public static final int CAN_NOT_BIND_BLE_SERVICE = 5;
	public static final int DEVICE_ALREADY_CONNECTED = 6;
	public static final int CONNECT_FAILED 			= 7;
	public static final int GATT_ERROR 				= 8;
	public static final int MSG_CONNECTION_ERROR 	= 9;
	public static final int SCAN_FAILED 			= 10;
	public static final int NO_TRUCONNECT_DEVICE 	= 11;
	public static final int SERVICE_DISCOVERY_FAILED = 12;
	public static final int NO_CHARACTERISTIC 		= 13;
	public static final int SET_TX_NOTIFY_FAILED 	= 14;
	public static final int DATA_READ_FAILED 		= 15;
	public static final int DATA_WRITE_FAILED 		= 16;
	public static final int RESERV_1 				= 18;
	public static final int RESERV_2 				= 19;
	public static final int RESERV_3 				= 20;
	public static final int UNKNOWN_DEVICE 			= 21;
	public static final int BT_OFF					= 22;
	public static final int SDM_NOT_INIT 			= 23;
	public static final int DEVICE_IS_CONNECTED 	= 24;
	public static final int COMMAND_NOT_SUPPORTED_BY_DEVICE = 25;
	public static final int LAST_CONNECTED_DEVICES_LIST_IS_EMPTY = 26;
	public static final int SCANNER_SETTUP_NOT_FINISHED = 27;
	public static final int SCANNER_BAD_DATA_FORMAT = 28;
	public static final int SDM_UI_SHOWING_IS_FORBIDDEN = 29;
	public static final int CONTEXT_OF_APP_DID_NOT_SET = 30;



	/**
	 * The position of each entry is the code it describes, so entries must stay in numeric order;
	 * the reserved slots hold empty strings, so those codes print as blank text.
	 */
	private static final String[] ERROR_TEXT = {
			"SUCCESSFUL", "WRONG_PARAMETER", "BLE not supported on this device", "NO_BLUETOOTH_ADAPTER",
			"DEVICE_NOT_CONNECTE", "CAN_NOT_BIND_BLE_SERVICE", "DEVICE_ALREADY_CONNECTED", "CONNECT_FAILED",
			"GATT_ERROR", "MSG_CONNECTION_ERROR", "SCAN_FAILED", "NO_TRUCONNECT_DEVICE",
			"SERVICE_DISCOVERY_FAILED", "NO_CHARACTERISTIC", "SET_TX_NOTIFY_FAILED", "DATA_READ_FAILED",
			"DATA_WRITE_FAILED", "","", "", "", "UNKNOWN DEVICE",
			"BT_OFF", "SDM_INITIALIZATION_NOT_FINISHED", "DEVICE_IS_CONNECTED", "COMMAND_NOT_SUPPORTED_BY_DEVICE",
			"LAST_CONNECTED_DEVICES_LIST_IS_EMPTY", "SCANNER_SETTUP_NOT_FINISHED", "SCANNER_BAD_DATA_FORMAT",
			"SDM_UI_SHOWING_IS_FORBIDDEN"
	};
	
	/**
	 * Any code that is negative or past the end of the table falls back to "UNKNOWN_ERROR": -1
	 * gives "UNKNOWN_ERROR", while 10 gives "SCAN_FAILED".
	 */
	public static String getErrorString(int errId)
	{
		String result = "UNKNOWN_ERROR";
		if(errId >= 0 && errId < ERROR_TEXT.length)
			result = ERROR_TEXT[errId];
		
		return result;
	}
}
