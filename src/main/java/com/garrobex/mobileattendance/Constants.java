/*
 * Holds the app's shared constants: customer profile names, handler message codes, broadcast
 * action strings, activity request codes, upload header and method names, server command codes,
 * setting and preference keys, display choice arrays, and file paths under external storage.
 * Several arrays work as parallel tables read by the same index, so entry i in one matches entry i
 * in its partner. Most values are compile-time constants. The storage paths are built once, when
 * the class loads, from the device's external storage directory. A few fields are not final and
 * can be reassigned at runtime.
 */
package com.garrobex.mobileattendance;

import android.os.Environment;

/**
 * Has only static members, so every value is reached through the class name and no instance is
 * needed.
 */
public class Constants {

	/**
	 * Customer profile names, indexed by the *_CUSTOMER fields below. For example,
	 * NAT_LUT_CUSTOMER is 2 and selects "MA-ClassAttendance-NatLut". Any new profile must be added
	 * to this array and given a matching index field.
	 */
	public static final String CUSTOMERS[] = { "MA-Attendee-IEEE-PES", "MA-OHSU-kiosk", "MA-ClassAttendance-NatLut",
			"MAGeneral", "MA-Time-Track-Session" };
	/**
	 * These index fields are not final, so any code can reassign them. A lookup such as
	 * CUSTOMERS[IEEE_CUSTOMER] then follows the new value.
	 */
	public static int IEEE_CUSTOMER = 0;
	public static int OHSU_CUSTOMER = 1;
	public static int NAT_LUT_CUSTOMER = 2;
	public static int GENERAL_CUSTOMER = 3;
	public static int TIME_TRACK_CUSTOMER = 4;

	// messages
	public static final int MESSAGE_CONNECT               = 1;
	/**
	 * Message codes have gaps in their numbering, but every value here is distinct, and each is
	 * also distinct from MSG_ATTENDEE_NEW_RECORD further down. A new code should avoid all of them
	 * so handlers can tell messages apart.
	 */
	public static final int MESSAGE_UPDATED_DEVICE_LIST   = 2;
	public static final int MESSAGE_GRID_EDIT_FINISH      = 3;
	public static final int MESSAGE_ALARM_NOTIFICATION    = 4;
	public static final int MESSAGE_POST_ROW              = 5;
	public static final int MESSAGE_IMAGE_TAKE            = 9;
	public static final int MESSAGE_SIGNATURE_CAPTURE     = 10;
	public static final int MESSAGE_PLAY_SOUND            = 20;
	public static final int MESSAGE_PLAY_VIDEO            = 21;
	public static final int MESSAGE_SHOW_IMAGE            = 22;
	public static final int MESSAGE_GRID_EDIT             = 23;
	public static final int MESSAGE_ISL_UPLOAD            = 27;
	public static final int MESSAGE_UPLOAD_GRID           = 36;
	public static final int MESSAGE_ISL_SETTINGS          = 63;

	// EVENTS
	public static final String SCAN_DATA = "com.garrobex.mobileattendance.scandata";
	/**
	 * Each action string starts with the app's package name, which keeps it apart from actions
	 * sent by other apps.
	 */
	public static final String SCAN_DATA_NFC = "com.garrobex.mobileattendance.scandata_nfc";
	public static final String BCAST_WIFI_STATE_CHANGED = "com.garrobex.mobileattendance.WIFI_STATE_CHANGED";

	/**
	 * The *_EVENT names are separate strings from SCAN_DATA and SCAN_DATA_NFC, so a receiver
	 * registered for one name does not receive the other.
	 */
	public static final String SCANNER_STATUS_EVENT = "com.garrobex.mobileattendance.scanner_status";
	public static final String SCAN_NFC_EVENT = "com.garrobex.mobileattendance.scandata_nfc_event";
	public static final String SCAN_DATA_EVENT = "com.garrobex.mobileattendance.scandata_event";

	/**
	 * These are five consecutive long values, one for each showcase screen. Each ID must stay
	 * unique.
	 */
	public static final long SHOWCASE_PREF_CIH_ACCOUNT = 12345;
	public static final long SHOWCASE_PREF_MAIN_NAV_SDM = 12346;
	public static final long SHOWCASE_PREF_EVENT_TASK_TOOLBAR = 12347;
	public static final long SHOWCASE_PREF_EVENT_SETUP_SCREEN = 12348;
	public static final long SHOWCASE_PREF_NFC_ASSOCIATION_TOOLBAR = 12349;

	/*
	 * ACTION
	 */
	public static final int ACTION_BYTE_ETX = 3;
	public static final int ACTION_BYTE_LF = 10;
	public static final int ACTION_BYTE_CR = 13;
	public static final int START_BYTE_STX = 2;
	public static final int START_BYTE_NONE = 0;

	// CIH server address
	public static String getCIH_XML_RPC() {
		// The URL is rebuilt on every call from MobileAttendanceApp.CIH_DOMAIN, so it always
		// reflects that field's current value. The scheme is fixed to https and the path is fixed
		// to /upload_scanlist.php.
		return "https://" + MobileAttendanceApp.CIH_DOMAIN + "/upload_scanlist.php";
	}

	// Activity Intent requests
	public static final int REQUEST_CIH_LOGIN = 1;
	/**
	 * Request codes run from 1 to 16 without repeats. A result can therefore be matched to its
	 * request by comparing codes alone.
	 */
	public static final int REQUEST_BARCODE_SCAN = 2;
	public static final int REQUEST_ENABLE_BT = 3;
	public static final int ACTIVITY_SET_RINGTONE = 4;
	public static final int REQUEST_OIH_MANAGE_DATABASE = 5;
	public static final int REQUEST_SET_ISL_OPTIONS = 6;
	public static final int REQUEST_OIH_UPDATE_DATABASE = 7;
	public static final int REQUEST_ISL_UPLOAD = 8;
	public static final int REQUEST_SET_OPTIONS = 9;
	public static final int REQUEST_ISL_UPLOAD_FILE = 10;
	public static final int REQUEST_SIGNATURE_VIEW = 11;
	public static final int REQUEST_CAMERA_VIEW = 12;
	public static final int REQUEST_SHOW_IMAGE = 13;
	public static final int REQUEST_FIND_ITEM = 14;
	public static final int REQUEST_SESSION_MANAGER = 15;
	public static final int SHOW_ATTENDEE_DETAIL_REQUEST = 16;

	public static final String INTENT_CAMERA_SCAN = "com.google.zxing.client.android.SCAN";

	// ISL uploading interface
	public static final String CIH_ISL_APP_NAME = "Isl-Application-Name";
	/**
	 * Header names and values for the upload interface. CIH_CONTENT is the standard Content-Type
	 * header, paired with the zip media type in CIH_CONTENT_TYPE.
	 */
	public static final String CIH_ISL_DEVICE = "Isl-Device";
	public static final String CIH_ISL_DECICE_ID = "Isl-Device-ID";
	public static final String CIH_ISL_SCANNER_SN = "Isl-Scanner-SN";
	public static final String CIH_ISL_FILENAME = "Isl-Filename";
	public static final String CIH_ISL_FILESAIZE = "Isl-Filesize";
	public static final String CIH_ISL_MD5 = "Isl-MD5";
	public static final String CIH__ISL_PERSISTENT = "Isl-Persistent-Data";
	public static final String CIH_ISL_VERSION = "Isl-Version";
	public static final String CIH_VERSION = "Cih-Version";
	public static final String CIH_CONTENT = "Content-Type";
	public static final String CIH_CONTENT_TYPE = "application/zip";
	public static final String CIH_DB_TYPE = "Cih-Database-Type";
	public static final String CIH_GRID_ROW_COLUMN_ID = "Cih-Grid-Row-Id-Column";
	public static final String CIH_ISL_LOGIN = "Isl-Login";
	public static final String CIH_ISL_PASSWORD = "Isl-Password";
	public static final String CIH_ISL_USERNAME = "Isl-Username";
	public static final String CIH_METHOD_NAME = "Isl-Methodname";
	public static final String CIH_ISL_SESSION_NAME = "Cih-Attendee-Session-Name";
	public static final String CIH_ISL_SEQUENCE_NUMBER = "Isl-Sequence-Number";
	/**
	 * These are method-name values, not header names. They are the values that go with the
	 * CIH_METHOD_NAME header.
	 */
	public static final String CIH_METHOD_UPLOAD_LOG = "iscanlist.uploadLog";
	public static final String CIH_METHOD_UPLOAD_SESSION = "iscanlist.uploadDatabase";
	public static final String CIH_METHOD_UPLOAD_GRID_DB = "iscanlist.uploadGridDatabase";

	/**
	 * Server command codes run from 1 to 8, skip 9 and 10, and continue from 11 to 14.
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
	public static final int CIH_CMD_GET_SETTINGS_V3 = 12;
	public static final int CIH_CMD_GET_SESSIONS_V1_0 = 13;
	public static final int CIH_CMD_UPLOAD_PERSISTENT_DATA = 14;

	public static final String CIH_MAP_ITEM_MAP_IMAGE = "Image";


	// CIH uploading
	public static String VER_INFO = "";
	/**
	 * VER_INFO and DEVICE_ID are not final, so they hold whatever was last assigned to them.
	 */
	public static String DEVICE_ID = "";

	// beginning of errors from CIH
	public static final String ERROR_INVALID_LOGIN = "Error: Invalid username or password";

	// CIH settings name
	public static final String CIH_PARAM_CUSTOMER_PROFILE = "Customer profile";

	// Session Manager
	public static final String CIH_PARAM_ORGANIZATION_NAME = "Organization name";
	/**
	 * These strings are the exact setting names used as keys for server settings. They must match
	 * character for character, including spaces and case.
	 */
	public static final String CIH_PARAM_SEND_ROW_COUNT = "Enable send on row count";
	public static final String CIH_PARAM_SEND_TIME_INTERVAL = "Enable send at time interval";
	public static final String CIH_PARAM_SEND_WITH_SESSIO_END = "Send with session end";
	public static final String CIH_PARAM_SESSION_START_TIME = "Start session time";
	public static final String CIH_PARAM_SESSION_END_TIME = "End session time";
	public static final String CIH_PARAM_TIME_TRACK_IDLE_VIEW = "MobileAttendanceIdleView";

	// SDM settings
	public static final String CIH_PARAM_DB_AUTO_UPDATE = "Enable database auto-update";
	/**
	 * Setting names for database auto-update, upload behavior and settings password protection.
	 */
	public static final String CIH_PARAM_DB_AUTO_UPDATE_TIME = "Database auto-update time";
	public static final String CIH_PARAM_EACH_UPLOAD_ONE_SESSION = "Each upload is one session";
	public static final String CIH_PARAM_ONLY_UPLOAD_NEW_SCANS = "Only upload new roster scans";
	public static final String CIH_PARAM_SDM_SETTINGS_PW_ENABLED = "Password protection enabled";
	public static final String CIH_PARAM_SDM_SETTINGS_PW_PRHASE = "Password phrase";

	// General customer
	public static final String CIH_PARAM_SERVER_TIME = "Server time";

	// end of CIH settings name

	public static final String[] CIH_INVENTORY_TYPE = { "", "receive product", "use product", "physical inventory" };

	/**
	 * Title strings indexed by mode. ATTENDEE_INFO_MODE, which is 0, selects "Attendee info".
	 */
	public static final String[] ATTENDEE_TITLE = { "Attendee info", "Animal info" };

	public static final String DB_UPLOAD_VERSION_1_0 = "1.0";
	/**
	 * Two upload format version strings. The database and roster versions below are separate
	 * values.
	 */
	public static final String DB_UPLOAD_VERSION_2_1 = "2.1";

	public static final String VERSION_FOR_ROSTER = "1.0";
	public static final String VERSION_FOR_DATABASES = "3.0";
	/**
	 * DB_TABLE_MAPPING stores param/value pairs in the COLUMN_PARAM and COLUMN_VALUE_PARAMS
	 * columns. COLUMN_KEY and COLUMN_VALUE are different uppercase names.
	 */
	public static final String DB_TABLE_MAPPING = "mapping";
	public static final String DB_TABLE_DATA = "main";
	public static final String DB_TABLE_FTS = "mainFTS";
	public static final String COLUMN_PARAM = "param";
	public static final String COLUMN_VALUE_PARAMS = "value";
	public static final String COLUMN_KEY = "KEY";
	public static final String COLUMN_VALUE = "VALUE";

	public static final int MAX_BLE_TYPE = 6;

	public static final int ATTENDEE_INFO_MODE = 0;

	// reader type, same order as BlE_DEVICE_NAME_READ
	public static final String BlE_DEVICE_NAME[] = { "Scanfob\u00ae NFC-BB2-LE", "Scanfob\u00ae Ultra-BB2-LE",
			"idChamp RS3-LE", "BlueSnap caBLE DB9", "Wahoo", "Scanfob\u00ae 2006-LE", "idChamp-EUA", "idChamp RS4-LE",
			"idChamp-1862", "Leica DISTO" };

	/**
	 * Parallel to BlE_DEVICE_NAME, and both arrays have 10 entries. Index i in one describes the
	 * same reader type as index i in the other. An entry added or removed in one must be changed
	 * at the same position in the other.
	 */
	public static final String BlE_DEVICE_NAME_READ[] = { "SNF", "SUH", "RS3", "DB9", "AMS", "Scanfob", "EUA", "RS4",
			"idChamp-1862", "DISTO" };

	/*
	 * bluetooth discover type
	 */
	public static final String TYPE_BT_DISCOVER[] = { "BLE+SPP", "BLE", "SPP" };

	/*
	 * reader post format
	 */
	public static final String DATA_POSTING_FORMAT_LIST[] = { "OFF", "HEX", "ASCII", "DEC", "DEC BYTEWISE", "Gen-Probe1" };

	// trigger keys
	public static final String TRIGGER_KEYS[] = { "Disable", "Volume-Up", "Volume-Down", "Search", "Menu Option Active" };

	/*
	 * available timezones
	 */
	public static final String CIH_TIME_ZONE[] = { "UTC", "America/New_York", "America/Chicago", "America/Denver", "America/Phoenix",
			"America/Los_Angeles", "America/Anchorage", "America/Adak", "Pacific/Honolulu" };

	/**
	 * Parallel to CIH_TIME_ZONE, and both have 9 entries. Index 4, "America/Phoenix", maps to
	 * "GMT-7:00", the same offset as index 3, "America/Denver". The GMT forms are fixed offsets
	 * with no daylight-saving shift.
	 */
	public static final String APP_TIME_ZONE[] = { "UTC", "GMT-5:00", "GMT-6:00", "GMT-7:00", "GMT-7:00", "GMT-8:00", "GMT-9:00",
			"GMT-10:00", "GMT-10:00" };

	/*
	 * available date formats
	 */
	// for CIH
	public static final String CIH_DATE_FORMAT[] = { "F d,Y", "Y-m-d", "m/d/Y", "d/m/Y" };

	// for App
	public static final String APP_DATE_FORMAT[] = { "MMMM dd,yyyy", "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy" };

	/*
	 * available time formats
	 */
	// for CIH
	public static final String CIH_TIME_FORMAT[] = { "h:i a", "h:i A", "H:i" };

	// for App
	public static final String APP_TIME_FORMAT[] = { "hh:mm a", "hh:mm a", "HH:mm" };


	/**
	 * Parameter names for general grid sessions: title, date, start and end times, and time zone.
	 */
	public static final String GRID_GENERAL_PARAM_SESSION_TITLE = "Session Title";
	public static final String GRID_GENERAL_PARAM_DATE = "Date";
	public static final String GRID_GENERAL_PARAM_START_TIME = "Start Time";
	public static final String GRID_GENERAL_PARAM_END_TIME = "End Time";
	public static final String GRID_GENERAL_PARAM_TIMEZONE = "TimeZone";

	// extra params
	public static final String GRID_PARAM_EXTRA_DATA_TABLES = "ExtraDataTables";

	public static final String PREF_IEEE_SESSION_LIST_DB = "ieee_session_list_db"; // last downloaded session list



	// shared preferences
	public static final String PREFS = "MA-prefs";

	public static final String PREF_APP_START_AUTO_CONNECT_TO_LAST_SCANNER = "app_start_auto_connect";
	public static final String PREF_ONLY_UPLOAD_NEW_SCANS = "only_upload_new_scans";

	public static final String PREF_APP_START_SCANNER_NAME = "app_start_scanner_name";
	public static final String PREF_APP_START_SCANNER_ADDRESS = "app_start_scanner_addr";
	public static final String PREF_APP_START_BLE = "app_start_ble";
	public static final String PREF_APP_START_BLE_NAME = "app_start_ble_name";
	public static final String PREF_FIRST_LAUNCH = "first_launch";
	public static final String PREF_LAST_USED_ROSTER_NAME = "last_used_roster";

	public static final String PREF_LAST_USED_DB = "last_used_db";
	public static final String PREF_LAST_USED_SESSION_NAME = "last_used_session";
	public static final String PREF_GRID_CLEAR_ON_UPLOAD_ENABLE = "grid_clear_on_upload_enable";
	public static final String PREF_GRID_CLEAR_ON_UPLOAD = "grid_clear_on_upload";
	public static final String PREF_CUSTOMER_PROFILE = "customer_profile";
	public static final String PREF_SDM_PW_ENABLED = "sdm_settings_pw_enabled";
	public static final String PREF_SDM_PW_PHRASE = "sdm_settings_pw_phrase";
	public static final String PREF_CIH_ISL_SEQUENCE_NUMBER = "cih_isl_sequence_number";
	public static final String PREF_CIH_ISL_PREFIX = "list_name_prefix";
	public static final String PREF_ATTENDEE_REGISTER_LAST_GRID = "attendee_register_in_last_grid";

	public static final String PREF_ROSTER_DB_FILE = "roster_db_file";
	public static final String PREF_ATTENDEE_CHECK_IN_TICKET_DB_FILE = "ticket_db_file";
	public static final String PREF_NATIONAL_LUTHERAN_ROSTER_DB_FILE = "national_lutheran_roster_db_file";

	public static final String PREF_NATIONAL_LUTHERAN_ATTENDEE_LAST_GRID = "national_lutheran_attendee_last_grid";
	public static final String PREF_NATIONAL_LUTHERAN_CLASSES = "national_lutheran_classes";
	/**
	 * The key string "session_name" is the same as PREF_SESSION_NAME's, so both constants read and
	 * write the same stored entry.
	 */
	public static final String PREF_NATIONAL_LUTHERAN_SESSION_NAME = "session_name";
	/**
	 * The CRID and AUTOAPLOAD spellings are constant names only. The stored key strings are the
	 * quoted values, and those are what must stay unchanged for existing saved data.
	 */
	public static final String PREF_CRID_POST_EACH_SCAN = "grid_post_each_scan_enable";
	public static final String PREF_POST_EACH_SCAN = "post_each_scan";
	public static final String PREF_AUTOAPLOAD_ROWS = "autoupload_rows";
	public static final String PREF_AUTOAPLOAD_TIMER = "autoupload_timer";
	public static final String PREF_GRID_FONT_SIZE = "font_size";
	public static final String PREF_SERVER_TIME = "pref_server_time";
	public static final String PREF_DEVICE_TIME = "pref_device_time";
	public static final String PREF_DB_AUTO_UPDATE = "db_auto_update";
	public static final String PREF_DB_AUTO_UPDATE_TIME = "db_auto_update_time";
	public static final String PREF_SESSION_NAME = "session_name";
	public static final String PREF_SCAN_COLUMN_NUMBER = "scan_column_number";
	public static final String PREF_ORGANIZATION_NAME = "pref_organization_name";
	public static final String PREF_LAST_CONNECTED_ADDR = "last_connected_addr";
	public static final String PREF_CIH_USER = "cih_user";
	public static final String PREF_CIH_PASS = "cih_pass";
	public static final String PREF_CHECK_FOR_NFC = "check_for_NFC";
	public static final String PREF_INSTALL_SHORTCUT = "install_shortcut";
	public static final String PREF_EACH_UPLOAD_ONE_SESSION = "each_upload_one_session";

	public static final String PREF_ATTENDEE_CHECK_IN_NAME_FIELD = "ticket_field_name";
	public static final String PREF_ATTENDEE_CHECK_IN_IMAGE_FIELD = "ticket_field_image";
	public static final String PREF_ATTENDEE_CHECK_IN_FIELD = "ticket_field_checkin";
	public static final String PREF_ATTENDEE_CHECK_IN_UPLOAD_MODE = "upload_mode";
	public static final String PREF_ATTENDEE_CHECK_IN_SOUND = "checkin_sound";
	public static final String PREF_ATTENDEE_CHECK_IN_NOT_FOUND_SOUND = "not_found_sound";
	public static final String PREF_ATTENDEE_CHECK_IN_DUPLICATE_SOUND = "duplicate_sound";
	public static final String PREF_ATTENDEE_CHECK_IN_LAST_GRID = "last_ticket_grid";
	public static final String PREF_ATTENDEE_CHECK_IN_TICKET_UPC_FIELD = "ticket_field_upc";
	public static final String PREF_ATTENDEE_CHECK_IN_TICKET_ENABLE = "ticket_enable";
	public static final String PREF_ATTENDEE_CHECK_IN_TICKET_All_COLUMN = "ticket_show_all_columns";

	public static final String PREF_GENERAL_ATTENDEE_LAST_GRID = "pref_general_attendee_last_grid";

	// send log or not
	public static final String PREF_AUTO_SEND_LOG = "auto_send_log";
	public static final String PREF_AUTO_LOG_NAME = "auto_send_log_name";
	public static final String PREF_AUTO_LOG_PASSWORD = "auto_send_log_password";

	public static final String PREF_IEEE_ROOM = "ieee_room";
	public static final String PREF_IEEE_LAST_GRID = "ieee_last_grid";
	public static final String PREF_IEEE_SUBGROUP_LIST_DB = "ieee_subgroup_list_db";
	public static final String PREF_IEEE_EVENT_DB = "ieee_event_db";
	public static final String PREF_IEEE_EVENT_LAST_GRID = "ieee_event_last_grid";
	public static final String PREF_IEEE_SUBGROUP_ACTIVE_DB = "ieee_subgroup_active_db";
	public static final String PREF_IEEE_TOTAL_SCANNED_GUESTS = "ieee_total_scanned_members";
	public static final String PREF_IEEE_SCANNED_MEMBERS_NUMBER = "ieee_scanned_members_number";
	public static final String PREF_IEEE_SCANNED_SESSION_TAGS = "ieee_total_scanned_session_tags";

	// time window check-in
	public static final String PREF_TIME_WINDOW_CHECKIN_START_TIME = "oshu_attendee_start_time";
	public static final String PREF_TIME_WINDOW_CHECKIN_END_TIME = "oshu_attendee_end_time";
	public static final String PREF_TIME_WINDOW_CHECKIN_ATTENDEE_LAST_GRID = "oshu_attendee_last_grid";

	public static final String PREF_AECOM_CHECKIN_ATTENDEE_LAST_GRID = "aecom__last_grid";

	/*
	 * Mobile Attendance sdcard folder
	 */
	public static final String APP_NAME = "MobileAttendance";
	/**
	 * A compile-time constant, so it is inlined wherever it is used.
	 */
	public static final String FOLDER_NAME = APP_NAME + "_files";
	public static final String ROSTER_NAME = "roster";
	public static final String SESSIONS_NAME = "sessions";

	// sdcard
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath().replace("/mnt", "");
	/**
	 * This path must stay declared after SDCARD_PATH, because static fields initialize in textual
	 * order and SDCARD_PATH is not a compile-time constant. All folders below hang from this one.
	 * For example, ROSTER_PATH ends in "/MobileAttendance_files/roster".
	 */
	public static final String FOLDER_PATH = SDCARD_PATH + "/" + FOLDER_NAME;
	public static final String ROSTER_PATH = FOLDER_PATH + "/" + ROSTER_NAME;
	public static final String SESSIONS_PATH = FOLDER_PATH + "/" + SESSIONS_NAME;

	// capture media
	public static final String MEDIA_PIC_NAME = "photo";
	/**
	 * Photo folders nest under FOLDER_PATH/photo, with logo, taken and hash subfolders.
	 */
	public static final String MEDIA_PIC_PATH = FOLDER_PATH + "/" + MEDIA_PIC_NAME;
	public static final String MEDIA_LOGO_PATH = MEDIA_PIC_PATH + "/logo";
	public static final String MEDIA_PIC_TAKEN = MEDIA_PIC_PATH + "/taken";
	public static final String HASHED_MEDIA_PIC_TAKEN_PATH = MEDIA_PIC_PATH + "/hash";
	/**
	 * The media paths are not final. Reassigning MEDIA_PATH later does not rebuild
	 * MEDIA_VIDEO_PATH or MEDIA_AUDIO_PATH, because those were concatenated once at class load.
	 */
	public static String MEDIA_PATH = FOLDER_PATH + "/media";
	public static String MEDIA_VIDEO_PATH = MEDIA_PATH + "/video";
	public static String MEDIA_AUDIO_PATH = MEDIA_PATH + "/audio";

	// database file
	public static final String DEVICE_DB = FOLDER_PATH + "/devices.sql";
	public static final String STORAGE_HEADER = FOLDER_PATH + "/storage_header.ser";
	public static final String SESSION_CONTAINER_DB = SESSIONS_PATH + "/sessionscontainer.sql";
	public static final String CLOUD_SESSION_CONTAINER_DB = SESSIONS_PATH + "/cloudsessionscontainer.sql";
	public static final String GRID_CONTAINER_DB = FOLDER_PATH + "/gridcontatiner.sql";
	/**
	 * This path repeats the literal "Attendee_DB.sql" that is also held by ATTENDEE_DB_NAME, so a
	 * rename must change both.
	 */
	public static final String ATTENDEE_DB_PATH = ROSTER_PATH + "/Attendee_DB.sql";
	public static final String LOG_FULLPATH = FOLDER_PATH + "/MobileAttendanceLog.txt";

	/*
	 * attendee database source name and fields
	 */
	public static final String SOURCE_ATTENDEE_DB_TABLE = "Sheet1";
	/**
	 * A table name and file name for the source attendee data. The table name "Sheet1" is kept
	 * exactly as written.
	 */
	public static final String EVENT_DB_NAME = "Event Attendee Data.sql";

	/**
	 * SOURCE_* names are columns in the source data, and ATTENDEE_COL_* names are columns in the
	 * attendee table. The first-name source column "First_Given_Name" differs from the app column
	 * "First_Name", while company name is the same string in both.
	 */
	public static final String SOURCE_ATTENDEE_FIRST_NAME_COLUMN = "First_Given_Name";
	public static final String SOURCE_ATTENDEE_LASN_NAME_COLUMN = "Sort_Last_Name";
	public static final String ATTENDEE_COL_FIRST_NAME = "First_Name";
	public static final String ATTENDEE_COL_LAST_NAME = "Last_Name";
	public static final String SOURCE_ATTENDEE_COL_COMPANY_NAME = "Company_Name";
	public static final String ATTENDEE_COL_COMPANY_NAME = "Company_Name";
	public static final String SOURCE_ATTENDEE_NFC_SCAN_COLUMN = "Badge";
	public static final String SOURCE_ATTENDEE_BARCODE_SCAN_COLUMN = "SignupMemberID";
	public static final String ATTENDEE_COL_MEMBER_ID = "Member_ID";
	public static final String ATTENDEE_COL_TAG_ID = "TagID";
	public static final String ATTENDEE_COL_N = "N";

	public static final String ATTENDEE_DB_NAME = "Attendee_DB.sql";
	public static final String ATTENDEE_DB_TABLE = "data";
	public static final String SESSION_LIST_ROOM_COL = "ROOM";

	// session manager
	public static final String GRID_PARAM_SESSION_CLOSED = "SessionClosedForReaderID";
	/**
	 * Names of grid parameters used by the session manager. READER_IDS and READER_ID are separate
	 * keys.
	 */
	public static final String GRID_PARAM_READER_IDS = "ReaderIDs";
	public static final String GRID_PARAM_READER_ID = "ReaderID";
	public static final String GRID_PARAM_SESSION_NAME = "SessionName";
	public static final String GRID_PARAM_SESSION_DATETIME = "SessionStartDateTime";
	public static final String GRID_PARAM_SUBGROUP_ID = "SubgroupID";
	public static final String GRID_PARAM_SUBGROUP_MEMBERS_CNT = "SubgroupMembersCount";
	public static final String GRID_PARAM_EMAILS = "Emails";

	// sessions list file fields
	public static final String SESSION_COL_NAME = "Name";
	/**
	 * The session list stores its scan value in a column named "Scan", even though the constant
	 * says ID.
	 */
	public static final String SESSION_COL_ID = "Scan";
	public static final String SESSION_COL_CHECK_IN = "CheckIn";
	public static final String SESSION_COL_CHECK_OUT = "CheckOut";

	// attendee user table fields
	public static final String SESSION_COL_N = "N";
	public static final String SESSION_COL_PIC = "photo";

	public static final String SESSION_TABLE_DATA = "main";

	// *--------------------------ticket database table fields starts here---------------------------------------*/
	public static final String CHECK_IN_ATTENDEE_DB_TABLE = "data";
	public static final String CHECK_IN_ATTENDEE_FIRST_COLUMN = "First";
	public static final String CHECK_IN_ATTENDEE_MIDDLE_COLUMN = "Middle";
	public static final String CHECK_IN_ATTENDEE_LAST_COLUMN = "Last";
	public static final String CHECK_IN_ATTENDEE_COMPANY_COLUMN = "Company";
	public static final String CHECK_IN_ATTENDEE_EMAIL_COLUMN = "Email";
	public static final String CHECK_IN_ATTENDEE_BADGE_ID_COLUMN = "Badge_Id";
	public static final String CHECK_IN_ATTENDEE_TITLE_OR_POSITION_COLUMN = "Title_or_Position";
	public static final String CHECK_IN_ATTENDEE_N_COLUMN = "N";
	public static final String CHECK_IN_ATTENDEE_NEW_CHECK_IN = "New_Check_in";
	public static final String CHECK_IN_ATTENDEE_CHECK_IN_COLUMN = "Check_in";
	public static final String CHECK_IN_ATTENDEE_IMAGE_COLUMN = "Image";

	public static final String CHECK_IN_ATTENDEE_PREFIX_COLUMN = "Prefix";
	public static final String CHECK_IN_ATTENDEE_ADDRESS_COLUMN = "Address";
	public static final String CHECK_IN_ATTENDEE_ADDRESS_LINE_2_COLUMN = "Address_Line_2";
	public static final String CHECK_IN_ATTENDEE_ADDRESS_LINE_3_COLUMN = "Address_Line_3";
	public static final String CHECK_IN_ATTENDEE_CITY_COLUMN = "City";
	public static final String CHECK_IN_ATTENDEE_STATE_COLUMN = "State";
	public static final String CHECK_IN_ATTENDEE_ZIP_COLUMN = "Zip";
	public static final String CHECK_IN_ATTENDEE_COUNTRY_COLUMN = "Country";
	public static final String CHECK_IN_ATTENDEE_PHONE_COLUMN = "Phone";
	public static final String CHECK_IN_ATTENDEE_FAX_COLUMN = "Fax";

	//	New attendee
	public static final int MSG_ATTENDEE_NEW_RECORD = 3316;

	// End of ticket database table fields

	public static final String MAP_NAME = "Name";
	/**
	 * Map keys for an attendee entry. MAP_IMAGE has the same value, "Image", as
	 * CIH_MAP_ITEM_MAP_IMAGE and CHECK_IN_ATTENDEE_IMAGE_COLUMN.
	 */
	public static final String MAP_SCAN = "Scan-Code";
	public static final String MAP_IMAGE = "Image";
	public static final String MAP_CHECK_IN = "Check-In";

}
