/*
 * Holds the shared constants for the program: request codes and numeric ids, string keys, action
 * and event names, framing bytes for the serial protocol, header and method names for the upload
 * services, setting keys and tables of device names. It has no methods. A few of its public static
 * fields are not final, so other code can reassign them at run time. The two device-name arrays
 * are parallel, so they must stay aligned index by index.
 */
package com.garrobex.serialdevicemanager.devicemanager;

/**
 * Stops warnings about constants that nothing references.
 */
@SuppressWarnings("unused")
public final class ConstantsSdm
{
	public static final String TAG = "SerialDeviceManager"; //must be same as APPNAME
	public static final String APPNAME = "SerialDeviceManager";

	/**
	 * The spaced form, which is not equal to APPNAME or TAG.
	 */
	public static final String MODULE_NAME = "Serial Device Manager";

	/**
	 * The request codes are all distinct (30, 45, 46 and 49 to 53), so a returned code points to
	 * exactly one request. They are not declared in numeric order, so check the whole list before
	 * picking a new value.
	 */
	public static final int REQUEST_ENABLE_BT = 30;
	public static final int REQUEST_WRITE_EPC = 45;
	public static final int REQUEST_WRITE_USERDATA = 46;
	public static final int REQUEST_TEST_SIONFCLIB = 51;
	public static final int REQUEST_lOCK_TAG = 49;
	public static final int REQUEST_WRITE_NDEF = 50;
	public static final int REQUEST_MONITOR_SCAN = 52;
	public static final int REQUEST_LLRP_LOCATION = 53;

	/**
	 * These two ids and the six below reuse the values 1 and 2, so an id is only unique within its
	 * own group.
	 */
	public static final int ID_DEVICE_MANAGER = 1;
	public static final int ID_DEVICE_LIST = 2;

	public static final int ID_MONITOR_EPC = 1;
	public static final int ID_TAG_FILTER = 2;
	public static final int ID_SCANNER_SETTINGS = 3;
	public static final int ID_WRITE_TAG = 4;
	public static final int ID_WRITE_USERDATA = 5;
	public static final int ID_LOCK_TAG = 6;

	public static final String PREFS = "SDM-prefs";
	public static final String MESSAGE = "message";
	public static final String STATE = "state";
	public static final String WAIT_CONNECTION = "wait_connection";
	public static final String CHARACTERISTIC = "characteristic";
	public static final String DATA = "data";
	public static final String LLRPTYPE = "llrptype";
	public static final String ADDRESS = "address";
	public static final String PLATFORM = "Android";

	//actions
	public static final String MSG_PROGRESS = "com.garrobex.serialdevicemanager.action.MSG_PROGRESS";
	/**
	 * Each action string writes out its package prefix literally instead of building it from
	 * PACKAGE_NAME, so changing PACKAGE_NAME leaves these strings as they are.
	 */
	public static final String MSG_ON_RECEIVE_DATA = "com.garrobex.serialdevicemanager.action.MSG_ON_RECEIVE_DATA";
	public static final String MSG_UPDATE_DEVICE_LIST = "com.garrobex.serialdevicemanager.action.MSG_UPDATE_DEVICE_LIST";
	public static final String MSG_FLOATING_WINDOW_DONE = "com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_DONE";
	public static final String MSG_FLOATING_WINDOW_ANOTHER = "com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_ANOTHER";
	public static final String MSG_UPDATE_BUILTIN_LEVEL = "com.garrobex.serialdevicemanager.action.MSG_UPDATE_BUILTIN_LEVEL";
	public static final String MSG_SHOW_WARNING = "com.garrobex.serialdevicemanager.action.MSG_SHOW_WARNING";

	/**
	 * These fields are not final, so they are read at run time and can be reassigned. The static
	 * final String constants are copied into calling classes when those classes compile, so
	 * changing one means recompiling its callers.
	 */
	public static String PACKAGE_NAME = "com.garrobex.serialdevicemanager";
	public static String VER_INFO = "";
	public static String FOLDER_PATH = "";
	public static String LOG_FULLPATH = "";
	public static String DEVICE_DB = "devices.sql";
	public static String PERSISTENT_FILTER_DB = "persistent_filter.sql";
	public static String TAG_FILTERS_DB = "tag_filters.sql";
	/**
	 * Built once when the class initializes, giving "/devices.sql". A later assignment to
	 * DEVICE_DB does not update it, and the same holds for the two names below.
	 */
	public static String DEVICE_DB_NAME = "/"+DEVICE_DB;
	public static String DEVICE_DB_ZIP_NAME = "/devices.zip";
	public static String PERSISTENT_FILTER_DB_NAME = "/"+PERSISTENT_FILTER_DB;
	public static String TAG_FILTERS_DB_NAME = "/"+TAG_FILTERS_DB;
	public static String INTERNAL_FILES_PATH = "";
	/**
	 * Starts true, and because it is not final it can be switched at run time.
	 */
	public static boolean bLogging = true;


	/**
	 * Plain lowercase names, with no package prefix, unlike the action strings above.
	 */
	public static final String EVENT_ABILITY_TO_RECEIVE_SCAN_DATA = "ability_to_receive_scan_event";
	public static final String EVENT_WRITE_EPC_CMODE = "write_epc_cmode_cmd";
	public static final String EVENT_WRITE_EPC_CMODE_RESPONSE = "write_epc_cmode_cmd_response";
	public static final String EVENT_WRITE_EPC_RESULT = "write_epc_result";
	public static final String EVENT_SCAN_DATA = "scan_data_event";
	public static final String EVENT_ABILITY_TO_RECEIVE_LLRP_DATA = "ability_to_receive_llrp_data";
	public static final String EVENT_ABILITY_TO_RECEIVE_LLRP_LOCATION = "ability_to_receive_llrp_location";
	public static final String EVENT_ACCESSIBILITY_SERVICE = "accessibility_service_event";

	public static final String LLRP_EVENT_ERROR = "llrp_error_event";
	public static final String LLRP_EVENT_READER_STATE = "llrp_reader_state_event";
	public static final String LLRP_EVENT_SCAN_PROGRESS = "llrp_scan_progress_event";
	public static final String LLRP_EVENT_SCAN_FINISHED = "llrp_scan_finished_event";
	public static final String LLRP_EVENT_TAG_DATA = "llrp_tag_data_event";
	public static final String LLRP_EVENT_LOCATION_DATA = "llrp_location_data_event";




	//protocol
	public static final int START_BYTE_NONE = 0;
	/**
	 * ASCII control codes used as frame markers: STX is 2, ETX is 3, LF is 10 and CR is 13.
	 * START_BYTE_NONE takes 0, which differs from all four.
	 */
	public static final int START_BYTE_STX = 0x02;
	public static final int ACTION_BYTE_ETX = 0x03;
	public static final int ACTION_BYTE_LF = 0x0A;
	public static final int ACTION_BYTE_CR = 0x0D;

	/**
	 * OPENED is 1 and CLOSED is 0, so an int state left at Java's default of 0 reads as CLOSED.
	 */
	public static final int OPENED = 1;
	public static final int CLOSED = 0;

	//progress
	public static final int PROGRESS_ID_CONN_BT = 0;
	/**
	 * Progress ids run consecutively from 0 to 3, starting with PROGRESS_ID_CONN_BT above.
	 */
	public static final int PROGRESS_ID_START = 1;
	public static final int PROGRESS_ID_BLE_NAME = 2;
	public static final int PROGRESS_ID_CONFIGURATION = 3;
	
	//ISL
	public static final String ISL_XML_RPC = "https://upload-service.example/upload_scanlist.php";
	/**
	 * Holds only the host part of ISL_XML_RPC. CIH_XML_RPC below holds the same string as
	 * ISL_XML_RPC.
	 */
	public static final String ISL_DOMAIN = "upload-service.example";

	//ISL parameters for the iScanList-HTTP-service
	public static final String VERSION_FOR_ROSTER = "1.0";
	/**
	 * Version values are kept as text such as "3.0", so comparing them as numbers would need
	 * parsing first.
	 */
	public static final String VERSION_FOR_DATABASES = "3.0";

	/**
	 * These strings are header names only. None of them carries a header value.
	 */
	public static final String CIH__ISL_PERSISTENT = "Isl-Persistent-Data";
	public static final String CIH_ISL_VERSION = "Isl-Version";
	public static final String CIH_ISL_USERNAME = "Isl-Username";
	public static final String CIH_ISL_PASSWORD = "Isl-Password";
	public static final String CIH_ISL_LOGIN = "Isl-Login";
	public static final String CIH_ISL_MD5 = "Isl-MD5";
	public static final String CIH_ISL_SEQUENCE_NUMBER = "Isl-Sequence-Number";
	public static final String CIH_ISL_APP_NAME = "Isl-Application-Name";
	public static final String CIH_ISL_FILENAME = "Isl-Filename";
	public static final String CIH_ISL_SESSION_NAME = "Cih-Attendee-Session-Name";
	public static final String CIH_ISL_FILESAIZE = "Isl-Filesize";
	public static final String CIH_ISL_DECICE_ID = "Isl-Device-ID";
	public static final String CIH_ISL_SCANNER_SN = "Isl-Scanner-SN";
	public static final String CIH_ISL_DEVICE = "Isl-Device";

	//xml-rpc
	public static final String CIH_XML_RPC = "https://upload-service.example/upload_scanlist.php";

	/**
	 * All three method names share the "iscanlist." prefix.
	 */
	public static final String CIH_METHOD_UPLOAD_SESSION = "iscanlist.uploadDatabase";
	public static final String CIH_METHOD_UPLOAD_GRID_DB = "iscanlist.uploadGridDatabase";
	public static final String CIH_METHOD_UPLOAD_LOG = "iscanlist.uploadLog";

	public static final String CIH_METHOD_NAME = "Isl-Methodname";
	public static final String CIH_DOMAIN = "upload-service.example";

	//cih
	public static final String CIH_LOGO = "http://upload-service.example/logo.php";
	/**
	 * CIH_CONTENT is the standard Content-Type header name and CIH_CONTENT_TYPE is the MIME type
	 * for zip archives, so together they make one header.
	 */
	public static final String CIH_CONTENT_TYPE = "application/zip";
	public static final String CIH_CONTENT = "Content-Type";
	public static final String CIH_VERSION = "Cih-Version";
	public static final String CIH_DEVICE_MODEL = "Cih-Device-Model";
	public static final String CIH_DEVICE_MAC = "Cih-Device-MAC";
	public static final String CIH_DEVICE_SN = "Cih-Device_SN";
	public static final String CIH_GRID_ROW_COLUMN_ID = "Cih-Grid-Row-Id-Column";
	public static final String CIH_DB_TYPE = "Cih-Database-Type";
	public static final String CIH_PARTNER_ID = "Cih-Partner-ID";
	public static final String CIH_PARTNER_KEY = "Cih-Partner-Key";
	/**
	 * Command ids 1 to 8 are consecutive. No constant here takes 9 or 10, and the list resumes at
	 * 11 and 12.
	 */
	public static final int CIH_CMD_GET_SETTINGS = 1;
	public static final int CIH_CMD_GET_FILES_LIST = 2;
	public static final int CIH_CMD_GET_FILE = 3;
	public static final int CIH_CMD_GET_FILE_ACK = 4;
	public static final int CIH_CMD_GET_IMAGE = 5;
	public static final int CIH_CMD_GET_ATTENDEE_SESSIONS = 6;
	public static final int CIH_CMD_UPLOAD_FILE = 7;
	public static final int CIH_CMD_UPLOAD_LOG = 8;
	public static final int CIH_CMD_GET_TICKET_SETTINGS = 11;
	public static final int CIH_CMD_GET_PARTNER = 12;

	//cih settings parameters
	public static final String CIH_PARAM_CUSTOMER_PROFILE = "Customer profile";
	/**
	 * These keys are multi-word phrases with spaces, unlike the hyphenated header names above, so
	 * they must be used exactly as written.
	 */
	public static final String CIH_PARAM_DB_AUTO_UPDATE = "Enable database auto-update";
	public static final String CIH_PARAM_DB_AUTO_UPDATE_TIME = "Database auto-update time";
	public static final String CIH_PARAM_EACH_UPLOAD_ONE_SESSION = "Each upload is one session";
	public static final String CIH_PARAM_ONLY_UPLOAD_NEW_SCANS = "Only upload new roster scans";
	public static final String CIH_PARAM_ORGANIZATION_NAME = "Organization name";
	public static final String CIH_PARAM_SDM_SETTINGS_PW_ENABLED = "Password protection enabled";
	public static final String CIH_PARAM_SDM_SETTINGS_PW_PRHASE = "Password phrase";
	public static final String CIH_PARAM_SEND_ROW_COUNT = "Enable send on row count";
	public static final String CIH_PARAM_SEND_TIME_INTERVAL = "Enable send at time interval";
	public static final String CIH_PARAM_SERVER_TIME = "Server time";
	public static final String CIH_PARAM_SESSION_END_TIME = "End session time";
	public static final String CIH_PARAM_SESSION_START_TIME = "Start session time";

	//Grid XML-RPC Reply parameter
	public static final String GRID_PARAM_READER_IDS = "ReaderIDs";
	/**
	 * The first three names are plural, for lists in the reply. The six from GRID_PARAM_READER_ID
	 * on are singular field names.
	 */
	public static final String GRID_PARAM_EMAILS = "Emails";
	public static final String GRID_PARAM_EXTRA_DATA_TABLES = "ExtraDataTables";

	public static final String GRID_PARAM_READER_ID = "ReaderID";
	public static final String GRID_PARAM_SESSION_DATETIME = "SessionStartDateTime";
	public static final String GRID_PARAM_SESSION_NAME = "SessionName";
	public static final String GRID_PARAM_SUBGROUP_ID = "SubgroupID";
	public static final String GRID_PARAM_SUBGROUP_MEMBERS_CNT = "SubgroupMembersCount";
	public static final String GRID_PARAM_SESSION_CLOSED = "SessionClosedForReaderID";


	/**
	 * Kept as text. The first has the same value as VERSION_FOR_ROSTER.
	 */
	public static final String DB_UPLOAD_VERSION_1_0 = "1.0";
	public static final String DB_UPLOAD_VERSION_2_1 = "2.1";

	public static final String SIO_XML_RPC = "http://device-vendor.example/xml_rpc_server.php";
	public static final String SIO_DOMAIN = "device-vendor.example";

	/**
	 * BT_MESSAGE_DATA carries the full package prefix. BCAST_INIT_DEINIT uses a shorter prefix, so
	 * the two do not share a namespace.
	 */
	public static final String BT_MESSAGE_DATA = "com.garrobex.serialdevicemanager.bt_message_data";
	public static final String BCAST_INIT_DEINIT = "com.garrobex.init_deinit";

	//registration types
	public static final int REGTYPE_NOTREGISTERED = 0;
	/**
	 * Registration types run from 0 to 2, with 0 meaning not registered.
	 */
	public static final int REGTYPE_COMMON = 1;
	public static final int REGTYPE_POWER = 2;

	/**
	 * Each array has 17 entries, and the read string at an index belongs to the name at that same
	 * index. For example, entry 7 of BlE_DEVICE_NAME_READ pairs with entry 7 here. Adding a device
	 * means inserting into both arrays at the same position.
	 */
	public static final String[] BlE_DEVICE_NAME = {
											"Scanfob® NFC-BB2-LE",
											"Scanfob® Ultra-BB2-LE",
											"idChamp RS3-LE",
											"BlueSnap caBLE DB9",
											"Wahoo",
											"Scanfob® 2006-LE",
											"idChamp-EUA",
											"idChamp RS4-LE",
											"idChamp-1862",
											"Leica DISTO",
											"BlueSnap GPS",
											"NF2",
											"idChamp DX1",
											"idChamp Ultra-RSA",
											"BlueSnap BLE RTS",
											"iTag",
											"idChamp-EUB"};
	//must be placed in same index according to above array
	public static final String[] BlE_DEVICE_NAME_READ = {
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
	
	/**
	 * Index 0 holds the "UNDEFINED" placeholder, so the three named devices sit at indices 1 to 3.
	 */
	public static final String[] BlE_ATTACHED_DEVICE = {
											"UNDEFINED",
											"idChamp Ultra-RSA",
											"BlueSnap BLE RTS",
											"idChamp RU5106"};

	/**
	 * Index 0 is an empty entry, so the three inventory types sit at indices 1 to 3.
	 */
	public static final String[] CIH_INVENTORY_TYPE = { "",
														"receive product",
														"use product",
														"physical inventory"};

}
