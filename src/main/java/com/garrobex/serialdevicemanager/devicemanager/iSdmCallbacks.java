/*
 * String identifiers for messages, extra-value keys and payload kinds, plus integer result codes,
 * shared across the serial device manager, and the two callbacks a client implements to receive
 * device data and connection status per device address. Every message and extra string starts with
 * the same package prefix, so each one is told apart only by its suffix.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public interface iSdmCallbacks {

    /**
     * Unlike the SDM_MESSAGE_ names below, this identifier has no MESSAGE_ or action segment.
     */
    public static final String SDM_BLUETOOTH_STATE = "com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE";

    /**
     * Keys naming the values attached to a message; they share the package prefix and differ only
     * in the part after EXTRA_.
     */
    public static final String SDM_EXTRA_REASON = "com.garrobex.serialdevicemanager.EXTRA_REASON";
    public static final String SDM_EXTRA_MESSAGE = "com.garrobex.serialdevicemanager.EXTRA_MESSAGE";
    public static final String SDM_EXTRA_ADDRESS = "com.garrobex.serialdevicemanager.EXTRA_ADDRESS";
    public static final String SDM_EXTRA_NAME = "com.garrobex.serialdevicemanager.EXTRA_NAME";
    public static final String SDM_EXTRA_RESULT = "com.garrobex.serialdevicemanager.EXTRA_RESULT";
    public static final String SDM_EXTRA_STATE = "com.garrobex.serialdevicemanager.EXTRA_STATE";
    public static final String SDM_EXTRA_VALUE = "com.garrobex.serialdevicemanager.EXTRA_VALUE";

    public static final String SDM_EXTRA_ID = "com.garrobex.serialdevicemanager.EXTRA_ID";
    public static final String SDM_EXTRA_TYPE = "com.garrobex.serialdevicemanager.EXTRA_TYPE";
    public static final String SDM_EXTRA_DATA = "com.garrobex.serialdevicemanager.EXTRA_DATA";
    public static final String SDM_EXTRA_TITLE = "com.garrobex.serialdevicemanager.EXTRA_TITLE";

    /**
     * Interface fields are implicitly public static final, so constants written without modifiers
     * are exactly as visible as the public ones.
     */
    static final String SDM_MESSAGE_BOUND_STATE_CHANGED = "com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED";
    /**
     * Some message strings contain an ".action." segment and others do not, so receivers must
     * compare against these exact constants rather than a common prefix.
     */
    static final String SDM_MESSAGE_CONNECTION_STATE = "com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE";
    /**
     * Сообщение об ошибке
     **/
    static final String SDM_MESSAGE_ERROR = "com.garrobex.serialdevicemanager.MESSAGE_ERROR";
    /**
     * Сообщение выводь диалоговое окно
     */
    static final String SDM_MESSAGE_SHOW_DIALOG = "com.garrobex.serialdevicemanager.MESSAGE_SHOW_DIALOG";
    /**
     * Текстовое сообщение
     */
    static final String SDM_MESSAGE_TEXT_INFO = "com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO";
    /**
     * Сообщение показ активити
     **/
    static final String SDM_MESSAGE_SHOW_ACTIVITY = "com.garrobex.serialdevicemanager.MESSAGE_SHOW_ACTIVITY";
    /*
     * Сообщение для UI: о написании текстового лога
     */
    static final String SDM_MESSAGE_SEND_LOG = "com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG";

    /*
     * Сообщение о завершении инициализации SDM
     */
    static final String SDM_MESSAGE_INIT_IS_FINISHED = "com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED";

    /*
     * Сообщение об уровне заряда батареи
     */
    static final String SDM_MESSAGE_BATTERY_LEVEL = "com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL";
    /*
     * Сообщение выбранное устройство
     */
    static final String SDM_MESSAGE_SELECTED_DEVICE = "com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE";
    /*
     * Сообщение установка параметров общих
     */
    static final String SDM_MESSAGE_COMMON_SETTINGS_UPDATED = "com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED";
    /*
     * Сообщение обновление списка устройств
     */
    static final String SDM_MESSAGE_DEVICE_LIST_UPDATED = "com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED";
    /*
     * Сообщение установка параметров сканера
     */
    static final String SDM_MESSAGE_SCANNER_SETTINGS_UPDATED = "com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED";
    /*
     * Сообщение установка SN
     */
    static final String SDM_MESSAGE_DEVICE_SN = "com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN";
    /*
     * Сообщение установка версии внутреннего ПО
     */
    static final String SDM_MESSAGE_DEVICE_FW = "com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW";
    /*
     * При переконфигурации сканера о результате
     */
    static final String SDM_MESSAGE_SCANNER_SETUP_DONE_RESULT = "com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE";
    /*
     * Сообщение о ходе выполнения
     */
    static final String SDM_MESSAGE_PROGRESS = "com.garrobex.serialdevicemanager.MESSAGE_PROGRESS";
    /*
     * Сообщение старт переконфигурации сканера
     */
    static final String SDM_MESSAGE_SCANNER_SETUP_START = "com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_START";
    /*
     * Сообщение состояние монитора потока между телефоном и сканером
     */
    static final String SDM_MESSAGE_STREAM_MONITOR_STATE = "com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE";

    /**
     * Обработанные данные
     **/
    static final String SDM_MESSAGE_DATA_FILTERED = "com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED";

    /**
     * The read and write tag responses include ".action.", but the WRITEEPC response string does
     * not.
     */
    static final String SDM_MESSAGE_READTAG_RESPONSE = "com.garrobex.serialdevicemanager.action.READTAG_RESPONSE";
    static final String SDM_MESSAGE_WRITETAG_RESPONSE = "com.garrobex.serialdevicemanager.action.WRITETAG_RESPONSE";
    static final String SDM_MESSAGE_WRITEEPC_RESPONSE = "com.garrobex.serialdevicemanager.WRITEEPC_RESPONSE";
    static final String SDM_MESSAGE_WRITETAG_WITH_READ_CHECK_RESPONSE = "com.garrobex.serialdevicemanager.action.WRITETAG_WITH_READ_CHECK_RESPONSE";

    public static final String SDM_MESSAGE_BUILTIN_SETTINGS = "com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS";
    public static final String SDM_MESSAGE_BUILTIN_READER_INITIALISED = "com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED";

    /**
     * Payload kind codes run from 1 to 4; 0 is not used for any kind.
     */
    public static final int TYPE_STRING = 1;
    public static final int TYPE_BYTES_ARRAY = 2;
    public static final int TYPE_RAW_BYTES = 3;
    public static final int TYPE_GPS_POSITION = 4;

    /**
     * Values overlap: CMD_SUCCESS and CMD_SHOW are both 0, and CMD_FAILED and CMD_UPDATE are both
     * 1. A receiver must know from context which pair applies before reading the number.
     */
    public static final int CMD_SUCCESS = 0;
    public static final int CMD_SHOW = 0;
    public static final int CMD_FAILED = 1;
    public static final int CMD_UPDATE = 1;
    public static final int CMD_DISMISS = 2;


    /**
     * dataObject is untyped, so an implementer must cast it according to dataType and packageType;
     * address names the device that produced it.
     */
    public void onReceiveData(String address, int dataType, int packageType, Object dataObject);

    /**
     * Reports a connection status code for the device at address; the status values are defined by
     * the implementation.
     */
    public void onConnectionStatus(String address, int status);

}
