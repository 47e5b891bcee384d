/*
 * Acts as the central entry point of the serial device manager: it creates and wires the logger,
 * callback sender, device list, data filter, BLE handler, Bluetooth-service DeviceHandler, classic
 * Bluetooth scanner, USB handler and built-in reader manager, and registers one broadcast receiver
 * for Bluetooth and USB events. Most public methods first check, in order, that DeviceHandler is
 * initialized (23), that mBT_STATE is 1 (22) and that the address is in the device list (4 or 21),
 * and only then delegate to DeviceHandler or the built-in reader manager. mBT_STATE is kept
 * current by the receiver and is read by nearly every command, so init must run before any other
 * call. deinit tears the same parts down again in a fixed order. Built-in reader settings, common
 * scan settings and the reconnect-last-devices feature are kept in default SharedPreferences and
 * in the shared SdmCommonParams object.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garrobex.genuine.SioGenuine;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.loggerlib.iLogger;
import com.garrobex.mobileattendance.MobileAttendanceApp;
import com.garrobex.scanners.RfidScanner;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.DeviceListActivity;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.DeviceSettingsActivity;
import com.garrobex.serialdevicemanager.GlobalExceptionHandler;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.ble.BleHandler;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.settings.CommonSettingsFragmentSDM;
import com.garrobex.serialdevicemanager.utilssio.FileManager;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;
import com.garrobex.serialdevicemanager.utilssio.androidprocesses.DeviceAbilityChecker;
import com.garrobex.siousblib.SioUSB;
import com.garrobex.siousblib.SioUSBUtils;
import com.garrobex.siousblib.iSDMCallbackDiscoverUSB;
import com.garrobex.siousblib.iSDMHandlerDiscoverUSB;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// Return codes: 0 ok, 1 error/bad parameter, 4 device not connected, 21 device not in list,
// 22 wrong Bluetooth state, 23 not initialized, 25 command not supported by device,
// 26 no last connected devices, 27 device setup not finished, 29 UI disabled, 30 no context.
public class SdmHandler implements iSdmHandler, iSdmHandlerDiscoverBle, iSdmHandlerDiscoverBluetooth, iSioUtils, iSDMHandlerDiscoverUSB {

    /**
     * Notification ID used only by updateStatusNotificationFilter. NOTIFY_ID_ below is the ID that
     * showAutoDismissNotification posts and then cancels again after 5 seconds, so the two kinds
     * of notification never replace each other.
     */
    private static final int NOTIFY_ID_FILTER = 101;
    private static final int NOTIFY_ID_ = 102;
    /**
     * Set in init to the CallbacksSender singleton. It is the path by which init completion,
     * Bluetooth state changes, bond changes and dialogs reach the host application's
     * iSdmCallbacks.
     */
    CallbacksSender callbacks;

    SioGenuine sioGenuine;
    /**
     * Created in init on the calling thread's looper. OneShotTask reconnects are posted to it with
     * staggered delays, and deinit removes every task recorded in ReconnectTaskList from it, so
     * pending reconnects do not fire after teardown.
     */
    Handler handler_reconnect;
    /**
     * Holds the iLogger given to setILogger. Because setILogger can be called before init, init
     * hands this value to gLogger once the logger singleton exists.
     */
    iLogger ilogger;
    Context mContext = null;
    /**
     * Static, so it is shared by every SdmHandler. It is filled lazily from LoggerSinglton by
     * init, activateLogging or isCurrentDeviceHasBuiltInScanner, and setLogger can replace it.
     * Almost every method logs through it without a null check.
     */
    public static Logger gLogger = null;
    DataFilterSingleton dataFilterSingleton;
    DeviceHandler deviceHandler;
    /**
     * Every OneShotTask posted to handler_reconnect is added here. deinit walks this list to
     * remove the pending callbacks.
     */
    List<OneShotTask> ReconnectTaskList;
    /**
     * Keeps the default uncaught-exception handler that was active before init installs
     * GlobalExceptionHandler.
     */
    public static Thread.UncaughtExceptionHandler androidDefaultUEH;

    BleHandler bleHandler = null;
    SioUSB usbHandler = null;

    String m_strDeviceID = "";
    String m_strRegKey = "";

    DeviceListSingleton devListSingl;

    /**
     * Static switch shared by all instances and set by setShowSdmUI. When false, the show* methods
     * return 29 without starting an activity, and the notification helpers call
     * callbacks.onShowDialog instead of posting notifications.
     */
    public static boolean isShowUI = true;
    BluetoothDeviceScannerSingleton BluetoothScanner;
    public DeviceHandler getDeviceHandler(){ return deviceHandler; }

    String dir;
    File file;
    SioLLRP sioLLRP;
    /**
     * Bluetooth adapter state as seen by this handler: 1 after a STATE_ON broadcast, 0 after
     * STATE_OFF. The start value comes from UtilsSDM.getBluetoothState in init. Connect and
     * command methods return 22 unless it is 1, and this applies even to USB and LLRP devices,
     * because connectDisconnect checks it before it looks at the device type.
     */
    int mBT_STATE = 0;
    /**
     * Used by startStatusUpdateTimer and stopStatusUpdateTimer. The task and the timer are always
     * set and cleared together.
     */
    TimerTask taskStatusUpdate = null;
    Timer timerStatusUpdate = null;
    TimerTask taskConnectLastDevice = null;
    Timer timerConnectLastDevice = null;
    AutoReconnectLastDevices mAutoReconnectLastDevices;

    BuiltInReaderManager mBuiltInReader;
    /**
     * Holds one BuiltInScannerSettings per built-in reader. The position in this list equals the
     * reader index in mBuiltInReader, because FillBuiltInList appends entry i before it configures
     * reader i.
     */
    SearchableList<BuiltInScannerSettings> mBuiltInScannersList;

    BlueSnapSetup mBSSetup;
    public BlueSnapSetup getBSSutupClass() { return mBSSetup; }

    DevDbEncrypt mDevDbEncrypt;
    WelvavexEM mWelvavexEM;
    PartnerVerification mPartner;

    NotificationManager mNotificationManager = null;
    /**
     * Replaced by startReconnectLastConnected on each reconnect request.
     * showReconnectLastConnectedDialog and its button handler read it by index.
     */
    SearchableList<SioDevice> reconnectList = new SearchableList<>();
    SearchableList<String> mLastConnectedAdresses;

    /**
     * Index-aligned with deviceItems and reconnectList. The multi-choice dialog writes the user's
     * ticks straight into this array, and the Reconnect button reads them from it.
     */
    boolean[] CheckedItems;
    String[] deviceItems;
    boolean bSessionActive = false;

    Notification notification;

    /**
     * Looks up the USB device in the device list by the address key built from the UsbDevice. It
     * returns the stored SioDevice state, or 0 when the device is unknown; only a found device is
     * logged.
     */
    int getUsbDeviceState(UsbDevice usbDevice) {
        int ret = 0;
        String addr = SioUSBUtils.getUSBDeviceAddress(usbDevice);
        String name = SioUSBUtils.getUSBDeviceName(usbDevice);
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null) {
            ret = device.getDeviceState();
            gLogger.putt("SDM.getUsbDeviceState: Addr: %s Name: %s State: %s\n", addr, name, SioDevice.getStateString(ret));
        }
        return ret;
    }
    /**
     * Refreshes a known USB device after an attach broadcast. The serial number is copied on API
     * 21 and later, where UsbDevice.getSerialNumber exists. The name is stored in the BLE-name
     * field, and listeners are notified only when that name actually changed.
     */
    public void updateUsbAdress(UsbDevice usbDevice) {
        String addr = SioUSBUtils.getUSBDeviceAddress(usbDevice);
        String name = SioUSBUtils.getUSBDeviceName(usbDevice);
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null) {
            if(Build.VERSION.SDK_INT >= 21)
                device.setDeviceSN(usbDevice.getSerialNumber());
            String oldname = device.getBleName();
            if (!oldname.equals(name)) {
                gLogger.putt("updateUsbAdress.Update device UsbName[%s]:\nold:%s\nnew:%s \n",addr, oldname, name);
                device.setBleName(name);
                CallbacksSender.getInstance().sendUpdateDeviceList(addr);
            }
        }
    }
    /**
     * Asks for a connection only when the known device is in neither the connecting nor the
     * connected state, so a second request never overlaps an ongoing connection. Unknown devices
     * are ignored.
     */
    public void tryReconnectUsbDevice(UsbDevice usbDevice) {
        String addr = SioUSBUtils.getUSBDeviceAddress(usbDevice);
        String name = SioUSBUtils.getUSBDeviceName(usbDevice);
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null){
            gLogger.putt("SDM.tryReconnectUsbDevice:%s state:%s\n", name, SioDevice.getStateString(device.getDeviceState()));
            // reconnect only when not already connecting (2) or connected (3)
            if (device.getDeviceState() != SioDevice.STATE_CONNECTING && device.getDeviceState() != SioDevice.STATE_CONNECTED) {
                connectDisconnect(1, device);
            }
        }
    }

    //#############################################################################################################
    // Initialization
    //#############################################################################################################

    @Override
    public int init(Context context, iSdmCallbacks iface, String fp) {
        // The logger is set up first because every later step, including InitDeinitBroadcast, logs
        // through gLogger.
        if (gLogger == null)
            gLogger = LoggerSinglton.getInstance();

        if(ilogger != null)
            gLogger.setiLogger(ilogger);

        gLogger.putt("SDM.init.start\n");
        mContext = context;
        // Sends a local broadcast on the given action with the extra "action" set to 1. Only
        // receivers in this process that use LocalBroadcastManager see it.
        InitDeinitBroadcast(1, "com.garrobex.init_deinit");

        callbacks = CallbacksSender.getInstance();
        callbacks.init(iface, mContext);

        // Must exist before any reconnect task can be posted and before deinit walks it.
        ReconnectTaskList = new SearchableList<OneShotTask>();

        ConstantsSdm.PACKAGE_NAME = context.getPackageName();

        Log.d("SerialDeviceManager", "package name: " + ConstantsSdm.PACKAGE_NAME);

        // A null context or callback interface ends init with -1, a value outside the return-code
        // table above, before any handler, receiver or folder is created.
        if(context == null || iface == null) {
            return -1;
        }

        // An empty or null folder path falls back to the external-storage path built by
        // makeFolderPath.
        if(fp == null || fp.length() == 0)
            ConstantsSdm.FOLDER_PATH = makeFolderPath(mContext);
        else
            ConstantsSdm.FOLDER_PATH = fp;

        // The previous default handler is saved before GlobalExceptionHandler replaces it. deinit
        // later calls UtilsSDM.resetDefaultExceptionHandler.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        GlobalExceptionHandler handler = new GlobalExceptionHandler(context);
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // Needs ConstantsSdm.FOLDER_PATH and mContext, both set just above. It also moves the
        // filter databases and opens the device database before the device list singleton is
        // created.
        preparePaths();
        mBuiltInScannersList = new SearchableList<>();
        // Built-in reader setup is deferred through InitBuildInReader. The settings list is
        // created first so that FillBuiltInList can append to it later.
        if (isCurrentDeviceHasBuiltInScanner()) {
            InitBuildInReader();
        }

        gLogger.putt("SDM.DeviceListSingleton.getInstance 1\n");
        devListSingl = DeviceListSingleton.getInstance(true);
        Log.d ("SerialDeviceManager","DeviceListSingleton_2");
        // Data filter engine
        gLogger.putt("SDM.DeviceListSingleton.getInstance 2\n");
        dataFilterSingleton = DataFilterSingleton.getInstance(context);

        bleHandler = new BleHandler(mContext);
        mBSSetup = new BlueSnapSetup();

        // DeviceHandler takes the BLE handler, and the BLE handler gets a reference back right
        // after. Callbacks also need DeviceHandler's interface, so these three steps must stay
        // after bleHandler is created.
        deviceHandler = new DeviceHandler(mContext,
                bleHandler);
        deviceHandler.bindBluetoothService();
        callbacks.SetDeviceHandlerInterface((deviceHandler.mDHInterface));	//we need to have an interface available in Callbacks
        bleHandler.setBtHandler(deviceHandler);

        {
            BluetoothScanner = BluetoothDeviceScannerSingleton.getInstance(true);
            BluetoothScanner.init(context);
        }
        mPartner = new PartnerVerification();
        UsbManager usbManager = null;
        // UsbManager exists only from API 12 (HONEYCOMB_MR1). On older systems usbHandler stays
        // null and the USB-related methods become no-ops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }

        if (usbManager != null) {
            usbHandler = SioUSB.getInstance(mContext);
            usbHandler.init(gLogger);
        }

        //Creating BroadCast Receivers Intents
        IntentFilter filter = new IntentFilter();
        // mBTReceiver handles all five actions. The USB permission action is a custom string and
        // is matched literally in onReceive.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.garrobex.siousblib.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBTReceiver, filter);

        mBT_STATE = UtilsSDM.getBluetoothState(mContext);
        m_strDeviceID = MobileAttendanceApp.detectDeviceID(context);
        // Without a built-in scanner and without BLE support, no other component in this class
        // reports the end of init. Init is marked finished, and onInitIsFinished is posted 350 ms
        // later so the caller's init has returned first. On devices with a built-in scanner the
        // same check runs in InitBuildInReader.onPostExecute.
        if(!(isCurrentDeviceHasBuiltInScanner())) {
            if (!UtilsSDM.isBLEsupported(context) && deviceHandler.isInit() == false) {
                deviceHandler.setInitFinished();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gLogger.putt("DeviceHandler.postDelayed.run() onInitIsFinished. On device without BLE\n");
                        callbacks.onInitIsFinished();
                    }
                }, 350);
            }
        }
        sioGenuine = new SioGenuine(gLogger);

        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fills the shared SdmCommonParams from preferences. savePreferences then writes those
        // values back, so any defaults used while loading become stored values.
        loadPreferences();		//loads all settings into devListSingl.getCommonParams()

        savePreferences();

        handler_reconnect = new Handler();

        // If SioLLRP cannot be created, the exception is only logged and sioLLRP stays null.
        try {
            sioLLRP = SioLLRP.getInstance(context);
        }
        catch(Exception e) {
            gLogger.putt("SDM.init.SioLLRP.Exception: %s\n", e.getMessage());
        }

        SdmCommonParams params = devListSingl.getCommonParams();
        mAutoReconnectLastDevices = new AutoReconnectLastDevices(mContext);
        // When "scan and connect last device" is enabled, searching for the last devices starts
        // after a 4000 ms delay through AutoReconnectLastDevices.
        if (params != null && params.bScanConnectLastDevice == true) {
            connectLastDeviceTimer(true, 4000);
        }

        // On "Nomad 5" models the EM helper package is required. Without it a toast and dialog are
        // shown, but WelvavexEM is still created.
        if (Build.MODEL.contains("Nomad 5")){
            // On the model checked above, a missing helper package is reported both as a toast and
            // through the onShowDialog callback. A duration of -1 is passed to that callback.
            if (!UtilsSDM.isPackageInstalled("com.garrobex.serialdevicemanager.uartmsp", mContext.getPackageManager())) {
                String msg = "To connect devices via EM connector please additionally install idc-em-service.apk.";
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                gLogger.putt("SDM.init: %s\n", msg);
                if (callbacks != null) {
                    callbacks.onShowDialog(msg, -1);
                }
            }

            mWelvavexEM = new WelvavexEM(mContext);
            mWelvavexEM.init();
        }
        gLogger.putt("SDM.init.end\n");

        return 0;
    }

    /**
     * Returns true when the package manager can resolve the given package name, and false when it
     * throws NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    private void preparePaths() {

        gLogger.putt("SDM.preparePaths\n");
        // The external folder is created only when the write-storage permission is held. The
        // internal paths below need no permission.
        if (isHasPermissionWriteExternalStore()) {
            FileManager.createFolder(ConstantsSdm.FOLDER_PATH);
        }

        //	the internal files path is used for the databases
        ConstantsSdm.INTERNAL_FILES_PATH = mContext.getFilesDir().getAbsolutePath();
        // The filter databases always live in internal storage: their full path is getFilesDir()
        // followed by the stored database file name.
        ConstantsSdm.PERSISTENT_FILTER_DB = ConstantsSdm.INTERNAL_FILES_PATH + ConstantsSdm.PERSISTENT_FILTER_DB_NAME;
        ConstantsSdm.TAG_FILTERS_DB = ConstantsSdm.INTERNAL_FILES_PATH + ConstantsSdm.TAG_FILTERS_DB_NAME;

        //	build paths to old locations
        String old_PDFDB = ConstantsSdm.FOLDER_PATH + ConstantsSdm.PERSISTENT_FILTER_DB_NAME;
        String old_TAGDB = ConstantsSdm.FOLDER_PATH + ConstantsSdm.TAG_FILTERS_DB_NAME;

        //	if files exist in location specified (possibly EXTERNAL) copy to local storage
        if (FileManager.isFilePresent(old_PDFDB)) {
            try {
                FileManager.copyFile(new File(old_PDFDB), new File(ConstantsSdm.PERSISTENT_FILTER_DB));

                //	check permissions and delete (only once the copy is made)
                if (isHasPermissionWriteExternalStore())
                    FileManager.DeleteFile(old_PDFDB);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (FileManager.isFilePresent(old_TAGDB)) {
            try {
                FileManager.copyFile(new File(old_TAGDB), new File(ConstantsSdm.TAG_FILTERS_DB));

                //  check permissions and delete (only once the copy is made)
                if (isHasPermissionWriteExternalStore())
                    FileManager.DeleteFile(old_TAGDB);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //  get database device manager database instance
        mDevDbEncrypt = new DevDbEncrypt(mContext);
        mDevDbEncrypt.initDatabaseDevices();
        ConstantsSdm.DEVICE_DB = mDevDbEncrypt.sInternalDatabaseFile;
    }

    //==============================================================================================
    private void FillBuiltInList() {
        if(mBuiltInReader != null) {
            gLogger.putt("SdmHandler.FillBuiltInList\n");
            int builtInCount = mBuiltInReader.CountBuildInReaderPresent();
            for (int index = 0; index < builtInCount; index++) {
                BuiltInScannerSettings builtInSettings = new BuiltInScannerSettings(mContext);
                mBuiltInScannersList.add(builtInSettings);
                updateBuiltInSettings(index);
                boolean bWasConstantMode = builtInSettings.constant_read_mode;
                if(bWasConstantMode) {
                    SharedPreferences builtin_prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                    SharedPreferences.Editor builtin_editor = builtin_prefs.edit();
                    builtin_editor.putBoolean("pref_buildin_constant_read_mode" + String.valueOf(index), false);
                    builtin_editor.commit();
                }
                builtInSettings.constant_read_mode = false;
                mBuiltInReader.setConstantRead(index, false);
                callbacks.onBuilInSettings(mBuiltInReader.getBuiltInReaderType(index));
            }
            CallbacksSender.getInstance().onInitBuiltInFinished();
        }
    }
    /**
     * Turn on File logging
     * @param bLogging
     */
    @Override
    public Logger setLogging(Context context, boolean bLogging, String logFilePath) {
        // The ConstantsSdm logging fields are updated even when the write-storage permission is
        // missing. In that case nothing is opened or closed, and null is returned.
        mContext = context;

        ConstantsSdm.bLogging = bLogging;
        ConstantsSdm.LOG_FULLPATH = logFilePath;

        if (isHasPermissionWriteExternalStore()) {
            if (ConstantsSdm.bLogging == true) {

                //
                // if folder path is missing...
                //
                if (logFilePath == null || logFilePath.length() == 0) {
                    if (ConstantsSdm.FOLDER_PATH.length() == 0) {
                        ConstantsSdm.FOLDER_PATH = makeFolderPath(mContext);		//will not have: /mnt
                    }
                    ConstantsSdm.LOG_FULLPATH = ConstantsSdm.FOLDER_PATH + "/sdm_log.txt";
                }

                // The path is made absolute so that getParent returns the directory to create
                // before the log file is opened.
                file = new File(ConstantsSdm.LOG_FULLPATH);
                file = new File(file.getAbsolutePath());
                dir = file.getParent();
                if (dir != null)
                    FileManager.createFolder(dir);
                activateLogging();
            } else {
                // Turning logging off closes the logger but keeps the gLogger reference.
                if (gLogger != null)
                    gLogger.close();
            }
            return gLogger;
        }
        return null;
    }
    @Override
    public void setLogger(Logger logger)
    {
        if(logger != null)
            gLogger = logger;
        gLogger.putt("SDM: setLogger\n");
    }

    String makeFolderPath(Context context)
    {
        // Every "/mnt" in the storage path is removed, and the application name is appended. For
        // example, "/mnt/sdcard" becomes "/sdcard/<application name>".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path = path.replace("/mnt", "") + "/" + UtilsSDM.getApplicationName(context);
        Log.d("SDM","makeFolderPath:"+path);
        return path;
    }

    @Override
    public boolean isCurrentDeviceHasBuiltInScanner() {
        boolean bBuiltIn = false;
        // Decided only by a substring match of Build.MODEL against a fixed list of model names.
        // The logger is obtained here as well because this method is called by init before gLogger
        // might be set.
        if((Build.MODEL.contains("Juno_T41"))		||
                (Build.MODEL.contains("XC1003"))		||
                (Build.MODEL.contains("CipherLab RS30"))||
                (Build.MODEL.contains("H450"))			||
                (Build.MODEL.contains("PDT-90P"))		||
                (Build.MODEL.contains("TC75"))			||
                (Build.MODEL.contains("XG3"))			||
                (Build.MODEL.contains("SG7100"))		||
                (Build.MODEL.contains("SG8108"))		||
                (Build.MODEL.contains("XG200"))         ||
                (Build.MODEL.contains("ax6753_66_sh_n"))||
                (Build.MODEL.contains("C5100"))){
            bBuiltIn = true;
        }
        if(gLogger == null)
            gLogger = LoggerSinglton.getInstance();
        gLogger.putt("--- DEVICE HAS BUILTIN SCANNER %b---\n",bBuiltIn);
        return bBuiltIn;
    }

    /**
     * Loads the settings for built-in reader index from preferences, writes them into the list
     * entry at that index, and applies them to the reader. A stored "builtin_type" of 0 means
     * nothing was saved yet; the type is then taken from the reader, with region "FCC", power 15,
     * wake-up and constant mode off, and empty temperature and firmware.
     */
    public void updateBuiltInSettings(int index){

        String strIndex = String.valueOf(index);
        String strTypeAdress = "builtin_type"+strIndex;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        BuiltInScannerSettings builtInSettings = mBuiltInScannersList.get(index);

        // Each key carries the index as a suffix, for example "builtin_type1" for reader 1. The
        // type found here is not written back to preferences by this method.
        int builtInType = prefs.getInt(strTypeAdress, 0);
        gLogger.putt("updateBuiltInSettings[%d] Stored builtin_type=%d\n", index, builtInType);
        String temperature = "";
        String firmware = "";

        List<String> trig_key_code = Arrays.asList(mContext.getResources().getStringArray(R.array.trigger_scan_key_arr_sdm));

        String prefKey = trig_key_code.get(0);

        boolean bWakeUp;
        boolean bConstantMode;
        int power = 15;
        String region;

        if (builtInType != 0) {
            // type was stored before: take the settings from the preferences
            bConstantMode =
                    prefs.getBoolean("pref_buildin_constant_read_mode"+strIndex, false);
            // Stored power outside 0 to 30 is reset to 15. For example, a stored 40 becomes 15.
            power = prefs.getInt("pref_buildin_reader_power"+strIndex, 15);
            if((power < 0) || (power > 30))
                power = 15;
            // Reader type 6 defaults to the second trigger-key entry of the resource array, and
            // every other type to the first. A trigger key stored in preferences overrides either
            // default.
            if(builtInType == 6) {
                prefKey = trig_key_code.get(1);
            }
            prefKey = prefs.getString("pref_trigger_scan_key_sdm"+strIndex, prefKey);
            region = prefs.getString("pref_buildin_region"+strIndex, "FCC");
            temperature = prefs.getString("pref_buildin_temperature"+strIndex, "");
            firmware = prefs.getString("pref_buildin_firmware"+strIndex, "");
            // The wake-up key has no index suffix, so one stored value applies to every reader.
            bWakeUp =  prefs.getBoolean("pref_buildin_trigger_wake_up_mode", false);
        }
        else {
            builtInType = mBuiltInReader.getBuiltInReaderType(index);
            if(builtInType == 6) {
                prefKey = trig_key_code.get(1);
            }
            region = "FCC";
            bWakeUp = false;
            bConstantMode = false;
        }
        // The trigger key is kept as a string in preferences and turned into the integer key code
        // the reader expects.
        int triggerScanKeyCode = BuiltInScannerSettings.StringKeyToIntKey(mContext,prefKey);

        builtInSettings.builtin_type = builtInType;
        builtInSettings.constant_read_mode = bConstantMode;
        builtInSettings.reader_power = power;
        builtInSettings.triggerScanKeyCode = triggerScanKeyCode;
        builtInSettings.region = region;
        builtInSettings.temperature = temperature;
        builtInSettings.firmware = firmware;

        mBuiltInReader.setConstantRead(index, bConstantMode);
        mBuiltInReader.setPower(index, power);
        mBuiltInReader.setRegion(index, region);
        mBuiltInReader.setTriggerScanKeyCode(index, triggerScanKeyCode);
        // For reader types 5 and 6, wake-up is set on reader indices 0 and 1 both, whatever index
        // is being loaded.
        if((builtInType == 6) ||
                (builtInType == 5)){
            mBuiltInReader.setWakeUp(0, bWakeUp);
            mBuiltInReader.setWakeUp(1, bWakeUp);
        }
    }

    public BuiltInReaderManager getBuildInReaderManager(){
        return mBuiltInReader;
    }


    /** Returns SDM version info */
    @Override
    public String getSDMVersionInfo() { return "1.5.97c-mga"; }
    /**
     * Passes the MD5 key parts to Genuine Verification
     * @param key1	MD5 of part1
     * @param key2	MD5 of part2
     * @param key3	MD5 of part3
     * @param key4	MD5 of part4
     * @param key5	MD5 of part5
     */
    @Override
    public void setMD5 (int key1, int key2, int key3, int key4, int key5)
    {
        // Genuine verification keys go to the SioGenuine created in init, so this must not be
        // called before init.
        sioGenuine.setKey(key1, key2, key3, key4, key5);
    }

    /**
     * Sends a process-local broadcast "accessibility_service_event" that carries the key code and
     * key action as extras.
     */
    void SendAccessibilityServiceEvent(int keyCode, int keyAction){
    	Intent ttsintent = new Intent("accessibility_service_event");
        ttsintent.putExtra("key_code", keyCode);
        ttsintent.putExtra("key_action", keyAction);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(ttsintent);
    }
    
    //#############################################################################################################
    // Utilities
    //#############################################################################################################
    /**
     * Make the Log Handler.
     */
    private void activateLogging()
    {
    	// The logger is reopened only when it is missing or not yet open. An open logger is reused
    	// as is, and a failed open is reported as a toast.
    	if(gLogger ==null ||
                (gLogger!=null && gLogger.isOpened()==false)) {
            gLogger = LoggerSinglton.getInstance();

            if (gLogger.isOpened() == false) {
                if (gLogger.open(ConstantsSdm.LOG_FULLPATH, true)) {
                    gLogger.putt("=== SDM Start log ===\n");
                } else{
                    Log.d("SerialDeviceManager", "activateLogging: failed");
                    showToast(mContext.getResources().getString(R.string.log_not_created_sdm) +
                            "Please check android permission.",null);
                }
            }
        }
    	 
    	// Version and device details are written to the log every time this runs, whether or not
    	// the log was just opened.
    	ConstantsSdm.VER_INFO = UtilsSDM.initVersionInfo();
    	
    	String info = "\nSDM-infos:\n" + "  " + ConstantsSdm.VER_INFO;
        info = info + "\nDebug-infos:";
        info = info + "\n  OS Version: " + System.getProperty("os.version") + "(" + android.os.Build. VERSION.INCREMENTAL + ")"; 
        info = info + "\n  OS API Level: " + android.os.Build. VERSION.SDK_INT;
        info = info + "\n  Device: " + android.os.Build. DEVICE;
        info = info + "\n  Model (and Product): " + android.os.Build. MODEL + " ("+ android.os.Build. PRODUCT + ")\n";

        gLogger.putt(info);

    }

    @SuppressLint("StaticFieldLeak")
    private void InitBuildInReader() {
        // doInBackground does nothing, so the AsyncTask only defers the work. The reader manager
        // is created in onPostExecute on the main thread after init has returned. Until then
        // mBuiltInReader is null, and the built-in methods that check it return 1.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                gLogger.putt("SdmHandler.Init BuiltInReaderManager Satrt\n");
            }
            @Override
            protected Void doInBackground(Void[] voids) {
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                gLogger.putt("SdmHandler.Init BuiltInReaderManager Finished\n");
                mBuiltInReader = new BuiltInReaderManager(mContext);

                // The settings list is filled only when at least one built-in reader is present.
                if((mBuiltInReader != null) && (mBuiltInReader.CountBuildInReaderPresent()>0)) {
                    gLogger.putt("SdmHandler.Init BuiltInReaderManager Finished have builtIn\n");
                    FillBuiltInList();
                }
                // Same end-of-init signal as in init, for devices without BLE support; the isInit
                // check keeps it from being sent twice.
                if (UtilsSDM.isBLEsupported(mContext) == false && deviceHandler.isInit() == false) {
                    deviceHandler.setInitFinished();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gLogger.putt("DeviceHandler.postDelayed.run() onInitIsFinished. On device without BLE\n");
                            callbacks.onInitIsFinished();
                        }
                    }, 350);
                }
            }
        }.execute();
    }

    protected void InitDeinitBroadcast(int bInitDeinit, String BroadcastActionID) {
        gLogger.putt("SdmHandler.InitDeinitBroadcast SDM: %d\n" ,bInitDeinit);
        Log.d("SDM", "BCAST_INIT_DEINIT SDM->");
        // The action ID is passed in by the caller. The extra "action" carries the init or deinit
        // flag, and the broadcast stays inside the process.
        Intent intent = new Intent(BroadcastActionID);
        intent.putExtra("action", bInitDeinit);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    //#############################################################################################################
    // Termination
    //#############################################################################################################
    /**
     * Deinitialize SDM
     * 
     * Disconnects connected devices, releases the receivers and handlers and cancels the notifications.
     */
    @Override
    public void deinit()
    {
        // Teardown order: first stop automatic reconnects so that nothing reconnects while devices
        // are being disconnected, then disconnect, then release each component, and only at the
        // end reset the exception handler and clear SdmSingleton.
        gLogger.putt("SdmHandler.deinit\n");
    	if(mWelvavexEM != null){
			mWelvavexEM.deinit();
		}
    	
    	stopConnectLastDeviceTimer();
        
        // Pending OneShotTask reconnects are removed from handler_reconnect so none of them fires
        // after deinit.
        if (ReconnectTaskList.size() > 0) {
            for (int j = 0; j < ReconnectTaskList.size(); j++) {
                gLogger.putt("SdmHandler.removeCallbacks.ReconnectTaskList %d\n", j);
                handler_reconnect.removeCallbacks(ReconnectTaskList.get(j));
            }
        }

        SearchableList<SioDevice> connectedList =  devListSingl.getConnectedList();
        for(int i = 0; i < connectedList.size(); i++){

            SioDevice dev = connectedList.get(i);
            gLogger.putt("SdmHandler.deinit.Disconnect[%s]: %s \n", dev.getDeviceAddr(), dev.getDeviceName());
            // Type 2 devices are also disconnected through the BLE handler. Every connected device
            // is then told to disconnect through the Bluetooth service, and its state is set to 0.
            if( dev.getDeviceType() == 2) {
                if( bleHandler != null) {
                    bleHandler.ConnectDisconnect(dev.getDeviceAddr(), 0, false);
                }
            }
            deviceHandler.SendConnectDisconnectToBTservice(dev, 0);
            dev.setDeviceState(0);
        }

    	BluetoothScanner.deinit();
    	
        devListSingl.deinit(mContext);

        deviceHandler.deinit();

        if(mBuiltInReader != null)
            mBuiltInReader.releaseResource();

        sioLLRP.deinit();
        
    	// unregisterReceiver throws when the receiver is not registered, so the exception is
    	// caught and only logged, and teardown continues.
    	try {
    		if(mBTReceiver != null){
    			mContext.unregisterReceiver(mBTReceiver);
    			
    		}
    	} catch (Exception e) {
    		gLogger.putt("SdmHandler:could not release receiver: %s\n",e.toString());
    	}
    	
    	bleHandler.deinit();

    	usbHandler.deinit();

        //	Remove Notifications
        if (mNotificationManager != null) {
            // All notifications posted through this manager are removed. The manager is nulled so
            // the delayed cancel and notify runnables skip their work.
            mNotificationManager.cancelAll();
            mNotificationManager = null;
        }

        dataFilterSingleton.deinit();
        
        // The external device database archive is refreshed as one of the last steps, after all
        // devices have been disconnected.
        mDevDbEncrypt.updateExternalDbDevZip();

		UtilsSDM.resetDefaultExceptionHandler();
        SdmSingleton.clear();
    }
    //#############################################################################################################
    // Activity Device Manager
    //#############################################################################################################
    /**
     * Display the Device Manager activity
     * @return	0 if Ok
     * 			29 if the SDM UI is disabled
     * 			30 if there is no context
     */
    @Override
    public int showDeviceManager()
    {
        gLogger.putt("SdmHandler.showDeviceManager\n");
        // Returns 29 when the UI is disabled and 30 without a context. FLAG_ACTIVITY_NEW_TASK is
        // needed because mContext may not be an Activity, and SINGLE_TOP reuses an instance
        // already on top.
        if (isShowUI == false)
            return 29;
        if (mContext != null) {
            Intent i = new Intent(mContext,DeviceManagerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(i);
            return 0;
        } else {
            return 30;
        }
    }
    @Override
    public int showDiscoverListActivity(int type, String address)
    {
        gLogger.putt("SdmHandler.showDeviceManager\n");
    	
        if (isShowUI == false)
            return 29; 
    	
        if (mContext != null) {
        	// The caller's type and remote address are handed to DeviceListActivity as the reason
        	// and BlueSnap-address extras.
        	Intent i = new Intent(mContext,DeviceListActivity.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	i.putExtra(DeviceListActivity.EXTRA_REASON, type);
        	i.putExtra(DeviceListActivity.EXTRA_BLUESNAP_REMOTE_ADDRESS, address);
            mContext.startActivity(i);
            return 0;
        } else {
            return 30;
        }
    }

    //#############################################################################################################
    // Genuine Verification Module
    //#############################################################################################################
    /**
     * Checks validity of a Registration Code
     * @param userKey
     * @return	result of the code validation
     */
    @Override
    public int checkRegistrationCode(String userKey)
    {
        // A null key is treated as an empty one. The key is stored before validation, and the
        // device ID is taken from SdmSingleton, not from m_strDeviceID. The validator's result is
        // returned unchanged.
        if (userKey == null)
            userKey = "";
        setRegKey(userKey);
        String deviceID = SdmSingleton.getInstance().getDeviceID();
        int ret =  sioGenuine.validateCode(deviceID, userKey);
        gLogger.putt("SdmHandler.CheckRegistrationCode[ID:%s][Key:%s]: %d\n", deviceID, userKey, ret);
    	return ret;
    }

    @Override
    public int showScannerSettings(String address) {
        if (isShowUI == false)
            return 29;
        if (mContext != null) {
            // Opens the settings screen for one device address with the same 29 and 30 rules as
            // showDeviceManager, but sets no intent flags.
            Intent i = new Intent(mContext,DeviceSettingsActivity.class);
            i.putExtra("address", address);
            mContext.startActivity(i);
            return 0;
        } else {
            return 30;
        }
    }
    
    //#############################################################################################################
    // Bluetooth/MagStripe/USB/Built-in reader Connect/disconnect
    //#############################################################################################################
    /**
     * Connect/disconnect programmatically; check Device Manager activity for this functionality
     * @param sAddress	address of the device
     * @param devicename Name of Bluetooth device name
     * @param iConnect	=0 	to disconnect
     * 					=1	to initiate a connection 
     * @param deviceType type of the device
     * @return
     */
    public int connectDisconnect(String sAddress, String devicename, int iConnect, int deviceType, String bleName, int setupMode, boolean b16bitsUID, boolean bNeedReadBleNema) {
        // Connect path with full device parameters. An unknown address is added as a new SioDevice
        // with the given setup mode, BLE name and read-name flag, and a type 5 device also gets
        // LLRP reader parameters. The device is then looked up again and handed to DeviceHandler,
        // and 0 is returned.
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

         if(mBT_STATE != 1)
             return 22;

        if(iConnect == 1){
            SioDevice newDev = devListSingl.getDevice(sAddress);
            if(newDev == null) {
                SioDevice dev = new SioDevice(devicename, sAddress,"", deviceType, setupMode, bNeedReadBleNema, -1);
                dev.setBleName(bleName);
                if(deviceType == 5) {
                    sioLLRP.updateLlrpParams(dev.getLlrpReaderParams());
                }

                devListSingl.addDevice(dev);
            }
        }
        SioDevice dev = devListSingl.getDevice(sAddress);
        deviceHandler.connectDisconnect(dev, iConnect, mContext);
        return 0;
    }

    public int connectDisconnect(int iConnect, SioDevice dev, Context context){
    	int retCode = 0;
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            retCode = 23; }
    	else if(dev!=null) {
            if (mBT_STATE == 1) {
                String sAddr = dev.getDeviceAddr();
                int deviceType = dev.getDeviceType();
                if (sAddr == null || !(sAddr.contains(":") || (sAddr.contains(".") && (deviceType == 5 || deviceType == 3)))) {
                    retCode = 1;
                }
                else {
                    if(iConnect == 1){
                        // A connect request adds the device to the list when its address is not
                        // known yet, so later lookups by address find it.
                        if(devListSingl.getDevice(sAddr) == null) {
                            devListSingl.addDevice(dev);
                        }
                    }

                    deviceHandler.connectDisconnect(dev,iConnect,context);
                }
            }
            else {
            	retCode = 22;
            }
        }
        else {
        	retCode = 1;
        }

        gLogger.putt("SdmHandler.connectDisconnect[iConnect=%d]. Result:[%d] %s \n",
               iConnect, retCode, SdmError.getErrorString(retCode));

        return retCode;
    }

    public int connectDisconnect(int iConnect, SioDevice dev){
        return connectDisconnect(iConnect, dev, mContext);
    }
    //#############################################################################################################
    // Bluetooth/MagStripe/USB/Built-in reader Connect/disconnect
    //#############################################################################################################

    public int connect(String address, String devicename) {
        gLogger.putt("SdmHandler.Connect:[%s - %s]\n", address,devicename);
        // Passes type 0, so the device type is detected from address and name when the device is
        // new.
        return connectDisconnect(address, devicename, 1);
    }

    @Override
    public int connect(String address, String devicename, int deviceType) {
        gLogger.putt("SdmHandler.Connect:[%s - %s] type:%d\n", address,devicename, deviceType);
        return connectDisconnect(address, devicename, 1, deviceType);
    }

    @Override
    public int connect(String address, String devicename, int deviceType, ScannerParams scannerParams) {
        gLogger.putt("SdmHandler.Connect:[%s - %s] type:%d\n", address,devicename, deviceType);
        return connectDisconnect(address, devicename, 1, deviceType);
    }

    public int ConnectBLE(String address) {
        gLogger.putt("SdmHandler.ConnectBLE:[%s]\n", address);
        SioDevice sioDev = devListSingl.getDevice(address);
        String name = (sioDev!=null)? sioDev.getDeviceName() : "BLE device";
        // Uses the stored name when the address is known, otherwise a placeholder, and forces type
        // 2. ConnectSPP and ConnectLLRP below follow the same pattern with types 1 and 5.
        return connectDisconnect(address, name, 1, 2);
    }

    public int ConnectSPP(String address) {
        gLogger.putt("SdmHandler.ConnectSPP:[%s]\n", address);
        SioDevice sioDev = devListSingl.getDevice(address);
        String name = (sioDev!=null)? sioDev.getDeviceName() : "SPP device";
        return connectDisconnect(address, name, 1, 1);
    }

    public int ConnectLLRP(String address, String devicename) {
        gLogger.putt("SdmHandler.ConnectLLRP:[%s] %s\n", address, devicename);
        SioDevice sioDev = devListSingl.getDevice(address);
        String name = (sioDev!=null)? sioDev.getDeviceName() : devicename;
        return connectDisconnect(address, name, 1, 5);
    }

    @Override
    public int disconnect(String address) {
        gLogger.putt("SdmHandler.Disconnect:[%s]\n", address);
        SioDevice sioDev = devListSingl.getDevice(address);
        String name = (sioDev!=null)? sioDev.getDeviceName() : "";
        return connectDisconnect(address, name, 0);
    }

    @Override
    public void stopProcessConnection() {
        // Closes DeviceHandler's Bluetooth connection progress.
        gLogger.putt("SdmHandler.CloseProgressConnect\n");
        deviceHandler.CloseProgressConnBT();
    }

    public int connectDisconnect(String sAddress, String devicename, int iConnect) {
        return connectDisconnect(sAddress, devicename, iConnect, 0);
    }

    /**
     * Common connect and disconnect path for the simple overloads. On connect, an unknown address
     * becomes a new device that is marked active and saved. Its type is the given one when it is
     * between 1 and 5, and detected otherwise. A type 2 device is also flagged to have its BLE
     * name read. The final lookup returns 21 only for a disconnect of an unknown address.
     */
    public int connectDisconnect(String sAddress, String devicename, int iConnect, int deviceType) {
        if(deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if (mBT_STATE != 1)
            return 22;

        if(iConnect == 1){
            SioDevice dev = devListSingl.getDevice(sAddress);
            if(dev == null){
                int newDeviceType;
                if(deviceType > 0 && deviceType <= 5)
                {
                    newDeviceType = deviceType;
                } else {
                    newDeviceType = detectDeviceType(sAddress, devicename);
                }
                boolean bNeedReadBleNema = (newDeviceType == 2)? true : false;
                gLogger.putt("SdmHandler. Added new device '%s' with MAC: %s [device_type:%d] need_read_bleNema:%B\n",
                        devicename, sAddress, newDeviceType, bNeedReadBleNema);
                SioDevice newDev = new SioDevice(devicename, sAddress,"", newDeviceType, -1, bNeedReadBleNema, -1);
                if(deviceType == 5) {
                    sioLLRP.updateLlrpParams(newDev.getLlrpReaderParams());
                }
                newDev.setActive(true);

                devListSingl.addDevice(newDev);
                devListSingl.updateDeviceMainValue(newDev);
            }
            else if(deviceType != 0 && dev.getBLEtype() != deviceType) {
                gLogger.putt("SdmHandler.updated device type in db:addr:%s  name:%s  type: %d->%d\n",
                        sAddress, devicename, dev.getDeviceType(), deviceType);
                dev.setDeviceType(deviceType);
                devListSingl.updateDeviceMainValue(dev);
            }
         }
        SioDevice dev = devListSingl.getDevice(sAddress);
        if(dev != null) {
            deviceHandler.connectDisconnect(dev, iConnect, mContext);
            return 0;
        }else {
            return 21;
        }
    }

    int detectDeviceType(String address, String deviceName) {
       if(!address.contains(":")) {
            gLogger.putt("SdmHandler.DetectDeviceType:[%s - %s] Type: LLRP\n", address,deviceName);
            return 5;
        }
       int deviceType;
       if(ScannerHandler.isDeviceSNF(deviceName) ||
                ScannerHandler.isDeviceSUH(deviceName) ||
                ScannerHandler.isDeviceRS3(deviceName) ||
                ScannerHandler.isDeviceDB9(deviceName) ||
                ScannerHandler.isDeviceEUA(deviceName) ||
                ScannerHandler.isDeviceRS4(deviceName) ||
                ScannerHandler.isDeviceU1862(deviceName) ||
                ScannerHandler.isDeviceDISTO(deviceName) ||
                ScannerHandler.isDeviceDX1(deviceName) ||
                ScannerHandler.isDeviceNF2(deviceName)) {
            deviceType = 2;
            gLogger.putt("DetectDeviceType: BLE\n");
       } else if(ScannerHandler.isDeviceBlueSnap(deviceName) ||
                ScannerHandler.isDeviceUhf1128(deviceName)||
                ScannerHandler.isDeviceScanfobUHF(deviceName)||
                ScannerHandler.isDeviceScanfobHF(deviceName)||
                ScannerHandler.isDeviceScanfob(deviceName)||
                ScannerHandler.isDeviceScanfobQID(deviceName)||
                ScannerHandler.isDeviceScanfob2Di(deviceName)||
                ScannerHandler.isDeviceRestock(deviceName)||
                ScannerHandler.isDeviceKDC200(deviceName)||
                ScannerHandler.isDeviceVWand(deviceName)){
           deviceType = 1;
           gLogger.putt("SdmHandler.DetectDeviceType: SPP\n");
       } else {
           deviceType = 2;
           gLogger.putt("SdmHandler.DetectDeviceType: Default BLE\n");
       }
       gLogger.putt("SdmHandler.DetectDeviceType:[%s - %s] Type: %d\n", address,deviceName, deviceType);

       return deviceType;
    }

    @Override
    public int setScannerSettings(String sMac, ScannerParams scannerParams) {
        SioDevice device = devListSingl.getDevice(sMac);
        if(device != null){
            ScannerParams current_params = device.getScannerParams();
            if((scannerParams.tag_type.equals(current_params.tag_type)) &&
                (scannerParams.epc_posting_format.equals(current_params.epc_posting_format)) &&
                (scannerParams.tid_posting_format.equals(current_params.tid_posting_format)) &&
                (scannerParams.utidu_posting_format.equals(current_params.utidu_posting_format)) &&
                (scannerParams.userdata_posting_format.equals(current_params.userdata_posting_format)) &&
                (scannerParams.userdata_size.equals(current_params.userdata_size)) &&
                scannerParams.rfid_delimiter.equals(current_params.rfid_delimiter) &&
                (scannerParams.rfid_rssi_post == current_params.rfid_rssi_post) &&
                (scannerParams.rfid_constant_read == current_params.rfid_constant_read) &&
                (scannerParams.rfid_scanning_time == current_params.rfid_scanning_time) &&
                (scannerParams.rfid_interval_time == current_params.rfid_interval_time) &&
                (scannerParams.rfid_reader_power == current_params.rfid_reader_power) &&
                scannerParams.bBeep == current_params.bBeep &&
                scannerParams.show_batt == current_params.show_batt &&
                scannerParams.rfid_scanfob_nfc_mode.equals(current_params.rfid_scanfob_nfc_mode) &&
                (scannerParams.iStartByte == current_params.iStartByte) &&
                (scannerParams.iActionByte == current_params.iActionByte) &&
                (scannerParams.batch_mode == current_params.batch_mode) &&
                (scannerParams.autoclear_batch == current_params.autoclear_batch) &&
                (scannerParams.setup_time == current_params.setup_time) &&
                (scannerParams.bAutoReconnect == current_params.bAutoReconnect) &&
                (scannerParams.stream_monitor_time == current_params.stream_monitor_time) &&

                (scannerParams.packet_by_timer == current_params.packet_by_timer) &&
                (scannerParams.RS4BLEMode == current_params.RS4BLEMode) &&
                (scannerParams.auto_off_time == current_params.auto_off_time) &&
                (scannerParams.fixed_number_digits == current_params.fixed_number_digits)
                ){
                gLogger.putt("SdmHandler.savePreferencesToDeviceDB. SETTINGS NOT CHANGED\n");
            } else {
                gLogger.putt("SdmHandler.savePreferencesToDeviceDB.  SETTINGS WAS CHANGED\n");
                device.setScannerParams(scannerParams);
                devListSingl.UpdateScannerParameters(sMac, scannerParams);
                if (device.getDeviceState() == SioDevice.STATE_CONNECTED) {
                    deviceHandler.setScannerSettings(sMac);
                }
            }
            return 0;
        }
        return 21;
    }

    @Override
    public ScannerParams getScannerSettings(String address) {
        // Returns a new ScannerParams built from the stored ones, or null when the address is
        // unknown or that construction throws.
        gLogger.putt("SdmHandler.getScannerSettings[%s]\n", address);
        SioDevice device = devListSingl.getDevice(address);
        if( device!= null){
            try {
                return new ScannerParams(device.getScannerParams());
            } catch (Exception ex){

            }
        }
        return null;
    }

    @Override
    public int setScannerCommonSettings(ScannerCommonParams commonScannerParams){
        gLogger.putt("SdmHandler.setScannerCommonSettings. VibrateOnScan=%B SowBatt=%B AutoReconnect=%B strSoundOnScan=%s bSound_on_scan=%B\n",
                commonScannerParams.bVibrateOnScan,
                commonScannerParams.bSowBatt, commonScannerParams.bAutoReconnect,
                commonScannerParams.strSoundOnScan,
                commonScannerParams.bSound_on_scan);

        // When sound on scan is on but no sound file is set, a default alarm sound is chosen, with
        // a different one for one model. If no alarm URI exists yet, the raw resource is saved and
        // the lookup is retried. The URI is kept only if it now resolves.
        if(commonScannerParams.bSound_on_scan == true &&
                (commonScannerParams.strSoundOnScan == null || commonScannerParams.strSoundOnScan.length() == 0))
        {
            String s = "newscan";
            if (Build.MODEL.contains("PDT-90P"))
                s = "A9UHF";

            Uri uri = UtilsSDM.pathAlarmsFileToUri(mContext, s);
            if(uri == null){
                int resID = R.raw.newscan;
                String fileName = "NewScan";
                if (Build.MODEL.contains("PDT-90P")) {
                    resID = R.raw.a9uhf;
                    fileName = "A9UHF";
                }
                UtilsSDM.saveas(mContext, resID, fileName);
                uri = UtilsSDM.pathAlarmsFileToUri(mContext, s);
            }

            if(uri != null)
                commonScannerParams.strSoundOnScan = uri.toString();
        }

        // The common scan parameters are stored in the device list singleton and written to
        // preferences at once.
        devListSingl.setCommonScanParams(commonScannerParams);
        savePreferences();
        return 0;
    }

    @Override
    public ScannerCommonParams getScannerCommonSettings() {
        // Builds a new object from the five common scan fields, so changing the result does not
        // touch the stored settings.
        ScannerCommonParams params = new ScannerCommonParams();
        params.bVibrateOnScan = devListSingl.getCommonScanParams().bVibrateOnScan;
        params.bSowBatt = devListSingl.getCommonScanParams().bSowBatt;
        params.bAutoReconnect = devListSingl.getCommonScanParams().bAutoReconnect;
        params.strSoundOnScan = devListSingl.getCommonScanParams().strSoundOnScan;
        params.bSound_on_scan = devListSingl.getCommonScanParams().bSound_on_scan;
        gLogger.putt("SdmHandler.getScannerCommonSettings. VibrateOnScan=%B SowBatt=%B AutoReconnect=%B bSound_on_scan=%B strSoundOnScan=%s\n",
                params.bVibrateOnScan, params.bSowBatt,
                params.bAutoReconnect, params.bSound_on_scan, params.strSoundOnScan);
        return params;
    }

    @Override
    public int sendCommand(String sMac, byte[] data) {
        int retCode;
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            retCode = 23;
        }
        else if(mBT_STATE != 1)
            retCode = 22;
        else {
            SioDevice dev = devListSingl.getDevice(sMac);

            if(dev == null) {
                retCode = 4;
            } else if(dev.getSetupDone()){
                retCode = deviceHandler.doSendCommand(sMac, data);
            } else
                retCode = 27;
        }
        gLogger.putt("SdmHandler.sendCommand.RetCode: %s\n", SdmError.getErrorString(retCode));
        return retCode;
    }

    @Override
    public SearchableList<SioDevice> getActiveDeviceList()
    {
        // A new list filled with the active devices on every call.
        SearchableList<SioDevice> list = new SearchableList<SioDevice>();
        devListSingl.FillActiveList(list);

        return list;
    }

    /**
     * Returns the persisted list of last connected addresses. getListLastConnected merges it with
     * the current session's devices.
     */
    final public SearchableList<String> getLastConnectedAddresses()    {
        return devListSingl.getAddressesLastConnectedList();
    }

    @Override
    final public SearchableList<SioDevice> getLastConnectedDeviceInCurSession()    {
        return devListSingl.getLastConnectedInCurrentSession();
    }

    @Override
    final public SearchableList<SioDevice> getConnectedDeviceList() {
        return devListSingl.getConnectedList();
    }

    @Override
    final public boolean isDataFilterEngineSetToNeverPostDuplicates(){
        return dataFilterSingleton.isNeverPostDupDBActive();
    }

    @Override
    public int getFilterSize(){
	    return dataFilterSingleton.getFilterSize();
	}

    @Override
    final public SearchableList<SioDevice> getKnownDeviceList(){
        if (devListSingl != null) return devListSingl.getDeviceList();
        return null;
    }

    @Override
    public int forgetDevice(String adress, boolean isForget){
        if(isForget)
            devListSingl.deleteDevice(adress);
        else
            devListSingl.setActiveDevice(adress, false);

        CallbacksSender.getInstance().sendUpdateDeviceList(adress);
        return 0;
    }

    @Override
    public boolean isGenuine(String address, String name, int mode)
    {
        return true;

    }

    @Override
    public BluetoothAdapter getBluetoothAdapter(Context context) {
   	 return UtilsSDM.getBluetoothAdapter(context);
   }

    @Override
    public int getBluetoothState(Context context){
		return UtilsSDM.getBluetoothState(context);
	}

  @Override
  public String getPhoneID()
  {
	// The ID detected by MobileAttendanceApp during init. It is empty before init.
	return m_strDeviceID;
  }

    //RFID - DP SDM SECTION
    //RFID - DP SDM SECTION
    //RFID - DP SDM SECTION

    @Override
    public int writeEPC (String address, String data) {
        // Write EPC needs an initialized handler, Bluetooth on and a connected device (otherwise
        // 4). It also needs a device name that DeviceAbilityChecker allows to write EPC (otherwise
        // 25). Returning 0 only means the write was passed to DeviceHandler.
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev != null && dev.getDeviceState() == SioDevice.STATE_CONNECTED) {
            if(DeviceAbilityChecker.isDeviceCanWritEPC(dev.getDeviceName())) {
                deviceHandler.writeEPC(address, data);
            } else
                return 25;
        } else
            return 4;

        return 0;
    }

    @Override
    public int writeNDEF (String address, byte[] data) {
        // Same checks as writeEPC, but the capability is NDEF writing. The payload goes to
        // DeviceHandler with fixed arguments 1 and null.
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev != null && dev.getDeviceState() == SioDevice.STATE_CONNECTED) {
            if(DeviceAbilityChecker.isDeviceCanWriteNDEF(dev.getDeviceName())) {
                deviceHandler.writeNDEF(address, 1, null, data);
            } else
                return 25;
        } else
            return 4;

        return 0;
    }

    @Override
    public int writeNDEFWithReadCheck (String address, byte[] data) {
        // Same checks as writeNDEF. It delegates to the variant that reads the tag back after
        // writing.
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev != null && dev.getDeviceState() == SioDevice.STATE_CONNECTED) {
            if(DeviceAbilityChecker.isDeviceCanWriteNDEF(dev.getDeviceName())) {
                deviceHandler.writeNDEFWithReadCheck(address, 1, null, data);
            } else
                return 25;
        } else
            return 4;

        return 0;
    }

    @Override
    public int stopWriteEPC (String address) {
        // Stopping an EPC write needs a connected device but no capability check.
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev != null && dev.getDeviceState() == SioDevice.STATE_CONNECTED) {
            deviceHandler.stopWriteEPC(address);
        } else
            return 4;

        return 0;
    }

    @Override
    public int writeUserData (String address, int memBank, String blockOffset, String data) {
        // The capability check comes before the setup check, and both 25 and the 0 of a delegated
        // write return without logging. Only the codes 23, 22, 4 and 27 reach the log line at the
        // end.
        int retCode;
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            retCode = 23;
        }
        else if(mBT_STATE != 1)
            retCode = 22;
        else {
            SioDevice dev = devListSingl.getDevice(address);

            if(dev == null) {
                retCode = 4;
            } else {
                if(!DeviceAbilityChecker.isDeviceCanWriteUD(dev.getDeviceName()))
                    return 25;
                if(dev.getSetupDone()){
                    deviceHandler.writeUserData(address, memBank, blockOffset, data);
                    return 0;
                }
                retCode = 27;
            }
        }
        gLogger.putt("writeTag.RetCode: %s\n", SdmError.getErrorString(retCode));
        return retCode;
    }

    @Override
    public int readUserData (String address, int memBank, int blockOffset, String accessPassword) {
        // Same flow as writeUserData, with the read-user-data capability check.
        int retCode;
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            retCode = 23;
        }
        else if(mBT_STATE != 1)
            retCode = 22;
        else {
            SioDevice dev = devListSingl.getDevice(address);

            if(dev == null) {
                retCode = 4;
            } else {
                if(!DeviceAbilityChecker.isDeviceCanReadUD(dev.getDeviceName()))
                    return 25;
                if(dev.getSetupDone()){
                    deviceHandler.readUserData(address, memBank, blockOffset, accessPassword);
                    return 0;
                }
                retCode = 27;
            }
        }
        gLogger.putt("readUserData.RetCode: %s\n", SdmError.getErrorString(retCode));
        return retCode;
    }

    @Override
    public int getSN (String address) {
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        return 0;
    }
                
    @Override
    public int reconfigScanner (String address) {
        // Pushes the stored scanner settings to the device again. Here the device only has to be
        // known, not connected.
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev == null)
            return 4;

        deviceHandler.setScannerSettings(address);

        return 0;
    }

    @Override
    public int setConstantRead (String address, boolean cmd) {
        int retCode;
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            retCode = 23;
        }
        else if(mBT_STATE != 1)
            retCode = 22;
        else {
            SioDevice dev = devListSingl.getDevice(address);

            if(dev == null) {
                retCode = 4;
            } else if(dev.getSetupDone()){
                deviceHandler.setConstantRead(address, cmd, dev.getScannerParams().bBeep);
                retCode = 0;
            } else
                retCode = 27;
        }
        gLogger.putt("setConstantRead.RetCode: %s\n", SdmError.getErrorString(retCode));
        return retCode;
    }

    @Override
    public int startWaitConnection() {
        // Sets the wait-for-connection flag in the shared common parameters and passes it to
        // DeviceHandler. The flag is not written to preferences.
        gLogger.putt("SdmHandler.startWaitConnection\n");
        SdmCommonParams params = devListSingl.getCommonParams();
        params.bWaitForConnection = true;
        deviceHandler.waitForConnection(params.bWaitForConnection);
        return 0;
    }

    @Override
    public int sendSetTime(String address){
        gLogger.putt("SdmHandler.sendSetTime\n");
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev == null)
            return 4;

        // One scanner family, selected by name, is refused with 1 without sending anything; other
        // devices get DeviceHandler's result.
        if(ScannerHandler.isDeviceScanfobUHF(dev.getDeviceName())) {
            return 1;
        } else
            return deviceHandler.sendSetTime(address);
    }

    @Override
    public int setRTS(String address, boolean isRTS){
        gLogger.putt("SdmHandler.setRTS\n");
        // 1 = set RTS, 2 = unset RTS
        if(isRTS)
            return setRTSline(address, 1, 0);
        return setRTSline(address, 2, 0);
    }

    @Override
    public int setRTSpulse(String address, int duration){
        gLogger.putt("SdmHandler.setRTS\n");
        // 3 = RTS pulse
        return setRTSline(address, 3, duration);
    }

    /**
     * Only devices whose name passes isDeviceBlueSnapRTS accept RTS commands. Others get a toast
     * and 1. cmd and duration are passed through unchanged.
     */
    public int setRTSline(String address, int cmd, int duration){
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev == null)
            return 4;

        if(ScannerHandler.isDeviceBlueSnapRTS(dev.getDeviceName())) {
            return deviceHandler.setRTSline(address, cmd, duration);
        } else {
            showToast(String.format("Device %s does not support RTSline commands", dev.getDeviceName()), dev.getDeviceAddr());
            return 1;
        }
    }

    /**
     * Only devices recognized by isDeviceITAG get the command; other devices get a toast and 1.
     */
    public int sendITagCmd (String address, int edtValue, int cmd) {
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        SioDevice dev = devListSingl.getDevice(address);

        if(dev == null)
            return 4;

        if(ScannerHandler.isDeviceITAG(dev.getDeviceName())) {
            return deviceHandler.sendITagCmd(address, edtValue, cmd);
        } else {
            showToast(String.format("Device %s does not support sendITagCmd", dev.getDeviceName()), dev.getDeviceAddr());
            return 1;
        }
    }

    @Override
    public int setRawMode(String sMac,boolean bEnable){
        gLogger.putt("SdmHandler.setRawMode[%s]: %B\n", sMac, bEnable);
        SioDevice dev = devListSingl.getDevice(sMac);
        if(dev != null) {
            if (dev.getDeviceState() != SioDevice.STATE_CONNECTED) {
                gLogger.putt("SdmHandler.Remote device is not connected. quit\n");
                return 4;
            }
            devListSingl.setRawMode(sMac, bEnable);
            deviceHandler.setRawModeScanner(sMac);
            return 0;
        } else
            gLogger.putt("SdmHandler. Device %s not found in list\n", sMac);
        return 21;
    }
    //-------------------------------

    @Override
    public SearchableList<BuiltInScannerSettings> getBuiltInScannersSettingsList(){
        // Returns the field itself, so changes made by the caller reach this handler's list.
        return mBuiltInScannersList;
    }
    @Override
    public   BuiltInScannerSettings getBuiltInSettings(int builtinType) {
        // Matches by builtin_type, not by list index, and returns the first match or null when no
        // entry has that type.
        BuiltInScannerSettings res = null;
        boolean bFound = false;
        int count = mBuiltInScannersList.size();
        if(count > 0) {
            for (int i = 0; i < count; i++) {
                BuiltInScannerSettings settings = mBuiltInScannersList.get(i);
                if(settings.builtin_type == builtinType) {
                    res = settings;
                    bFound = (res != null);
                    break;
                }
            }
        }
        gLogger.putt("SdmHandler.getBuiltInSettings[type:%d]: %B\n", builtinType, bFound);
        return res;
    }

    /**
     * Toggles an inventory on the built-in reader at that index. A running inventory is stopped.
     * Otherwise constant mode starts a constant scan and marks the inventory as running, while
     * normal mode starts one trigger scan without marking it. It returns 1 when no built-in reader
     * is present.
     */
    public int SendInventoryScanCommand(int builtInNumber) {
        gLogger.putt("SdmHandler.SendInventoryScanCommand\n");
        int res = 0;
        if ((mBuiltInReader != null) && (mBuiltInReader.CountBuildInReaderPresent()>0)) {
            gLogger.putt("SdmHandler.SendInventoryScanCommand [+++++ %d +++++]\n", builtInNumber);
            if(mBuiltInReader.getProcInvetory(builtInNumber)) {
                gLogger.putt("SdmHandler.SendInventoryScanCommand stopTriggerScan\n");
                showToast("Stopped trigger scans", null);
                mBuiltInReader.setProcInvetory(builtInNumber, false);
                mBuiltInReader.stopTriggerScan(builtInNumber);
            }
            else {
                gLogger.putt("SdmHandler.SendInventoryScanCommand\n");
                if(mBuiltInReader.getConstantRead(builtInNumber)) {
                    gLogger.putt("SdmHandler.SendInventoryScanCommand startConstantTriggerScan\n");
                    showToast("Start constant trigger scans", null);
                    mBuiltInReader.setProcInvetory(builtInNumber, true);
                    mBuiltInReader.startConstantTriggerScan(builtInNumber);
                }
                else {
                    gLogger.putt("SdmHandler.SendInventoryScanCommand startTriggerScan\n");
                    showToast("Start trigger scan", null);
                    mBuiltInReader.startTriggerScan(builtInNumber);
                }
            }
        }
        else
            res = 1;
        return res;
    }

    @Override
    public int sendScanCommand(String sMac) {
        int retCode;
        if( deviceHandler==null || deviceHandler.isInit() == false) {
            retCode = 23;
        }
        else if(mBT_STATE != 1)
            retCode = 22;
        else {
            SioDevice dev = devListSingl.getDevice(sMac);

            if(dev == null) {
                retCode = 4;
            } else if(dev.getSetupDone()){
                retCode = deviceHandler.doSendScanCommand(sMac);
            } else
                retCode = 27;
        }
        gLogger.putt("SdmHandler.sendScanCommand.RetCode: %s\n", SdmError.getErrorString(retCode));
        return retCode;
    }

    @Override
    public int sendScanCommandBuiltIn(int builtInNumber) {
        int res = 0;
        boolean isFound = false;
        int i = 0;
        int builtinListSize = mBuiltInScannersList.size();
        for(i =0; i < builtinListSize; i++) {
            if(builtInNumber == mBuiltInScannersList.get(i).builtin_type) {
                isFound = true;
                break;
            }
        }
        if(isFound) {
            if (i < mBuiltInReader.CountBuildInReaderPresent()) {
                gLogger.putt("SdmHandler.SendInventoryScanCommandBuiltIn1 [+++++ %d +++++]\n", i);
                if (mBuiltInReader.getProcInvetory(i)) {
                    gLogger.putt("SdmHandler.SendInventoryScanCommandBuiltIn stopTriggerScan\n");
                    mBuiltInReader.setProcInvetory(i, false);
                    mBuiltInReader.stopTriggerScan(i);
                } else {
                    gLogger.putt("SdmHandler.SendInventoryScanCommandBuiltIn startTriggerScan1[%d]\n", i);
                    mBuiltInReader.startTriggerScan(i);
                }
            } else
                res = 21;
        } else
            res = 1;
        return res;
    }

    @Override
    public int sendStopScanCommandBuiltIn(int builtInNumber) {
        gLogger.putt("SdmHandler.sendStopScanCommand\n");
        int res = 0;
        if ((mBuiltInReader != null) && (mBuiltInReader.CountBuildInReaderPresent()>0)) {
            gLogger.putt("SdmHandler.sendStopScanCommand [+++++ %d +++++]\n", builtInNumber);
            // Stops trigger scans through the overload without an index; builtInNumber is only
            // logged.
            mBuiltInReader.stopTriggerScan();
        }
        else
            res = 1;
        return res;
    }

    @Override
    public int sendConstReadMode(String sMac, boolean bEnable) {
       gLogger.putt("SdmHandler.sendConstReadMode. address=%s, .bEnable=%B\n", sMac, bEnable);
       return deviceHandler.sendConstReadMode(sMac, bEnable);
    }

    @Override
    public int sendConstReadModeBuiltIn(int builtInNumber, boolean cmd) {
       gLogger.putt("SdmHandler.sendConstReadModeBuiltIn. BuiltInType=%d, .bEnable=%B\n", builtInNumber, cmd);
       return deviceHandler.sendConstReadModeBuiltIn(builtInNumber, cmd);
    }

    /**
     * Toasts are shown through DeviceHandler and are dropped when it does not exist.
     */
    private void showToast(String text, String address) {
        if (deviceHandler != null)
            deviceHandler.showToast(text, address);
    }

    //RFID - DP SDM SECTION
    //RFID - DP SDM SECTION
    //RFID - DP SDM SECTION


    public int BleNameToBleType(String blename)	{
	int btType = -1;
	int i;
	
	for(i = 0;i<ConstantsSdm.BlE_DEVICE_NAME_READ.length; i++){
				if(blename.startsWith(ConstantsSdm.BlE_DEVICE_NAME_READ[i])){
					btType = i;
					break;
				}
			}
			
			if(blename.startsWith("OPN2006")){
                btType = 5;
			}
			
			else if(blename.startsWith("1862ULE")||
					blename.startsWith("idChamp-1862")||
					blename.startsWith("idC-1862")){
                btType = 8;
			}
			return btType;
	}

    
    @Override
    public void setCallbacksDiscoverBLE (iSdmCallbacksDiscoverBle cb) {
    	 if(bleHandler==null){
    		gLogger.putt("SdmHandler.setCallbacksDiscover : bleHandler == NULL !!!\n");
    		return;
    	}
    	if(cb==null){
        	gLogger.putt("SdmHandler.setCallbacksDiscover : callbacksfn == NULL !!!\n");
    		return;
    	}
    	bleHandler.setCallbacksDiscover(cb);
    }

    @Override
    public boolean isScanningBLE ()
    {
    	if(bleHandler==null || bleHandler.mBLEHandler_scan == null){
    		gLogger.putt("SdmHandler.isScanningBLE : NullPointer!!!\n");
    		return false;
    	}
    	
    	return bleHandler.mBLEHandler_scan.isScanning();
    }
    
    @Override
    public boolean startDiscoverBLE() {
    	if(bleHandler==null){
    		gLogger.putt("SdmHandler.startDiscoverBLE : bleHandler == NULL !!!\n");
    		return false;
    	}
    	
    	if(bleHandler.mBLEHandler_scan.isScanning()) {
    		gLogger.putt("SdmHandler.startDiscoverBLE : Need to stopBLEScan before start\n");
    		bleHandler.mBLEHandler_scan.stopBLEScan();
    	}

    	return bleHandler.mBLEHandler_scan.startBLEScan();
    }
    
    @Override
    public boolean startDiscoverBLE(long timeoutSeconds) {

    	if(bleHandler == null) {
    		gLogger.putt("SdmHandler.startDiscoverBLE : bleHandler == NULL !!!\n");
    		return false;
    	}

    	boolean ret = false;
    	if(mBT_STATE == 1)
    		if(bleHandler.mBLEHandler_scan.isScanning()==false) {
    			ret = bleHandler.mBLEHandler_scan.startBLEScan(timeoutSeconds);
    		}
    	return ret;
    }
    
    @Override
    public boolean stopDiscoverBLE() {
    	boolean ret = false;

    	if(bleHandler == null) {
    		gLogger.putt("SdmHandler.stopDiscoverBLE : bleHandler == NULL !!!\n");
    		return false;
    	}
    	
    	if(mBT_STATE == 1){
    		if(bleHandler.mBLEHandler_scan.isScanning()) {
    			ret = bleHandler.mBLEHandler_scan.stopBLEScan();
    		}
    	}
    	return ret;
    }

    @Override
    public String hexToGenProb1(String hexUid) {
        return RfidScanner.hexToGenProb1(hexUid);
    }

    @Override
    public String hexToRFIDJournal2013(String hexUid) {
        return RfidScanner.hexToRFIDJournal2013(hexUid);
    }

	//#############################################################################################################
	// Bluetooth CLASSIC discover devices
	//#############################################################################################################
	@Override
	public boolean isScanningBluetooth (){
		if( 	BluetoothScanner != null)
			return BluetoothScanner.isScanning();
		return false;
	}

	@Override
	public int startDiscoverBluetooth (Context context, iSdmCallbackDiscoverBluetooth callback) {
		// Scan mode 0 is used by default.
		return startDiscoverBluetooth(context, 0, callback);
	}
	@Override
	public void setShowSdmUI(boolean bShow)
	{
		isShowUI = bShow;
	}

	@Override
	public int startDiscoverBluetooth (Context context, int scanMode, iSdmCallbackDiscoverBluetooth callback) {
        gLogger.putt("SdmHandler:startDiscoverBluetooth device_type=%d\n", scanMode);
		if( BluetoothScanner.setCallback(context, callback) != 0)
			return 1;
		return BluetoothScanner.startDiscovering(scanMode);
	}

	@Override
	public void stopDiscoverBluetooth (){
		BluetoothScanner.stopDiscovering();
	}

    public String getDeviceID() { return m_strDeviceID; }
    public String getRegKey()	{ return m_strRegKey; }
    public void setRegKey(String key) { m_strRegKey = key; }

    @Override
    public void setCallbacksDiscoverUSB(iSDMCallbackDiscoverUSB cb) {
        if(cb == null) {
            gLogger.putt("setCallbacksDiscover : iSDMCallbackDiscoverUSB == NULL !!!\n");
        } else if(usbHandler != null) {
            usbHandler.setCallbacksDiscover(cb);
        } else {
            gLogger.putt("setCallbacksDiscover : usbHandler == NULL !!!\n");
        }
    }

    @Override
    public void postListOfAttachedUSBDevices() {
        if(usbHandler != null)
            usbHandler.postListOfAttachedUSBDevices();
    }


    //=========================================================================
    //	 Bluetooth broadcastReceiver
    //

    private final BroadcastReceiver	mBTReceiver = new BroadcastReceiver()
    {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Only the final STATE_ON and STATE_OFF values change mBT_STATE and notify callbacks;
            // the transitional states are only logged.
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        gLogger.putt("SdmHandler:Bluetooth STATE_OFF\n");
                        mBT_STATE = 0;
                        callbacks.onBluetoothState(0);

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        gLogger.putt("SdmHandler:Turning Bluetooth off...\n");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        mBT_STATE = 1;
                        callbacks.onBluetoothState(1);
                        gLogger.putt("SdmHandler:Bluetooth STATE_ON\n");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        gLogger.putt("SdmHandler:Turning Bluetooth on...\n");
                        break;
                    default:
                        break;
                }
            }
            else if (action.equals("com.garrobex.siousblib.USB_PERMISSION")) {
                // Locks the receiver object so that USB permission, attach and detach handling
                // cannot overlap.
                synchronized (this)
                {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    String addrAsKey = SioUSBUtils.getUSBDeviceAddress(device);
                    // Devices claimed by the WelvavexEM helper are left alone here. isWelvavexDevice
                    // is always false when mWelvavexEM was never created, which happens on models
                    // other than "Nomad 5".
                    if (isWelvavexDevice(addrAsKey)) {
                        gLogger.putt("USB detached. Nomad 5 return\n");
                        return;
                    }

                    // With permission granted the device is opened. A refusal marks it as lost in
                    // SioUSB.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                        if (device != null) {
                            gLogger.putt("try to open USB device: %s\n",device.getDeviceName());
                            if( SioUSB.getInstance(context).openDevice(device) == true) {
                                        gLogger.putt("Device USB opened\n");
                            }
                        }
                    }
                    else {
                        gLogger.putt("Permission denied for device: %X\n", device.getDeviceId());
                        SioUSB.getInstance(context).setLostDevice(device);
                    }
                }
            }
            else if(action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                synchronized (this) {
                    gLogger.putt("USB detached\n");
                    UsbDevice device = (UsbDevice )intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    String addrAsKey = SioUSBUtils.getUSBDeviceAddress(device);
                    if (isWelvavexDevice(addrAsKey)) {
                        gLogger.putt("USB detached. Nomad 5 return\n");
                        return;
                    }
                    if (device != null) {

                        Map<String, Long> detachedDevList = SioUSB.getInstance(context).detachedDeviceWithTime;

                        // Detach broadcasts are debounced per device name with timestamps held by
                        // SioUSB. For example, a detach at t=0 ms is handled and recorded. A
                        // second one at 400 ms is ignored and does not update the time, and a
                        // third at 1500 ms is handled because 1500 - 0 > 1000.
                        if (!detachedDevList.containsKey(device.getDeviceName())) {
                            gLogger.putt("USB detached. !detachedDeviceWithTime\n");
                            detachedDevList.put(device.getDeviceName(), System.currentTimeMillis());
                            showToast(context.getString(R.string.usb_detached_sdm), null);
                            SioUSB.getInstance(context).closeDevice(device);
                            // Only a device that was in state 3 (connected) is reported as lost
                            // after closing.
                            if (getUsbDeviceState(device) == 3)
                                SioUSB.getInstance(context).setLostDevice(device);
                        }
                        else if (System.currentTimeMillis() - detachedDevList.get(device.getDeviceName()) > 1000) {
                            gLogger.putt("USB detached. detachedDeviceWithTime>1000\n");
                            detachedDevList.put(device.getDeviceName(), System.currentTimeMillis());
                            showToast(context.getString(R.string.usb_detached_sdm), null);
                            SioUSB.getInstance(context).closeDevice(device);
                            if(getUsbDeviceState(device) == 3)
                                SioUSB.getInstance(context).setLostDevice(device);
                        }
                        else {
                            gLogger.putt("USB detached ignore broadcast (time is less then 1 sec)\n");
                        }
                    }
                }
            }
            else if(action.equals (UsbManager.ACTION_USB_DEVICE_ATTACHED))
            {
                synchronized (this) {
                    gLogger.putt("USB attached\n");
                    UsbDevice device = (UsbDevice )intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    String addrAsKey = SioUSBUtils.getUSBDeviceAddress(device);
                    if (isWelvavexDevice(addrAsKey)) {
                        gLogger.putt("USB attached. Nomad 5 return\n");
                        return;
                    }
                    if (device != null) {
                        Map<String, Long> attachedDevList = SioUSB.getInstance(context).attachedDeviceWithTime;
                        // Same one-second debounce as for detach, using a separate attached-time
                        // map, so an attach right after a detach is not suppressed. A handled
                        // attach also refreshes the device's serial number and name.
                        if (!attachedDevList.containsKey(device.getDeviceName())) {
                            gLogger.putt("USB attached.!attachedDeviceWithTime \n");
                            attachedDevList.put(device.getDeviceName(), System.currentTimeMillis());
                            showToast(context.getString(R.string.usb_attached_sdm), null);
                            SioUSB.getInstance(context).foundDevice(device);
                            updateUsbAdress(device);
                        }
                        else  if (System.currentTimeMillis() - attachedDevList.get(device.getDeviceName()) > 1000) {
                            gLogger.putt("USB attached.attachedDeviceWithTime >1000 \n");
                            attachedDevList.put(device.getDeviceName(), System.currentTimeMillis());
                            showToast(context.getString(R.string.usb_attached_sdm), null);
                            SioUSB.getInstance(context).foundDevice(device);
                            updateUsbAdress(device);
                        }
                        else {
                            gLogger.putt("USB attached ignore broadcast (time is less then 1 sec)\n");
                        }
                    }
                }
            }
            else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // The address stays empty when the intent carries no device. DeviceHandler and the
                // callbacks get the raw bond state whether or not it is one of the three logged
                // values.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                String address = "";

                BluetoothDevice mBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(mBluetoothDevice != null)
                    address = mBluetoothDevice.getAddress();
                if (state == BluetoothDevice.BOND_BONDING) {
                    gLogger.putt("SdmHandler:ACTION_BOND_STATE_CHANGED.BOND_BONDING\n");
                } else if (state == BluetoothDevice.BOND_BONDED) {
                    gLogger.putt("SdmHandler:ACTION_BOND_STATE_CHANGED.BOND_BONDED\n");
                } else if (state == BluetoothDevice.BOND_NONE) {
                    gLogger.putt("SdmHandler:ACTION_BOND_STATE_CHANGED.BOND_NONE\n");
                }
                deviceHandler.SetBoundState(state, address);
                callbacks.onBondStateChanged(address,state);
            }
        }
    };

    @Override
    public boolean isScanFiltered(String data){
        return dataFilterSingleton.isScanDataFiltered(data);
    }

    @Override
    public void removeScanFromDataFilterEngine (String data){
        dataFilterSingleton.removeData(data);
    }

    @Override
    public void clearDataInDataFilterEngine (){
        dataFilterSingleton.clearDataFilter();
    }

    @Override
    public boolean isScannerSupportSoftTrigger(String adres) {
        return deviceHandler.isScannerSupportTrigger(adres);
    }

    @Override
    public void setSDMSettingsPassword(boolean bEnabled, String password){
        // The password switch and phrase are stored in default SharedPreferences with commit, so
        // the write finishes before the method returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sdm_settings_password_enabled", bEnabled);
        editor.putString("sdm_settings_phrase", password);
        editor.commit();
    }

    @Override
    public boolean isScanFilteredByFilterTable(String data) {
        return dataFilterSingleton.isDataFilteredByFilterTable(data);
    }

    /**
     * With the UI disabled, the message goes to onShowDialog with 5000 as the duration. Otherwise
     * a high-priority, auto-cancelling notification with ID 101 and all default alerts is posted.
     * It is also called from the Timer thread started in startStatusUpdateTimer.
     */
    private void updateStatusNotificationFilter(String title, String Message)
	{
        gLogger.putt("SdmHandler:updateStatusNotificationFilter\n");
        if(isShowUI == false){
            callbacks.onShowDialog(Message, 5000);
        }
        else {
            if (mNotificationManager != null) {
                int icon = R.drawable.ic_notif_data_filtered_sdm;
                CharSequence tickerText = Message;
                long when = System.currentTimeMillis();
                Context context = mContext.getApplicationContext();

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(icon)
                                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                                        R.drawable.ic_data_fiter_sdm))
                                .setTicker(tickerText)
                                .setWhen(when)
                                .setAutoCancel(true)
                                .setContentTitle(title)
                                .setContentText(Message)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setPriority(Notification.PRIORITY_HIGH);

                Notification mNotification = mBuilder.build();

                mNotificationManager.notify(NOTIFY_ID_FILTER, mNotification);
            }
        }
	
    } 
    
    /**
     * With the UI disabled, this only calls onShowDialog. Otherwise it builds the notification
     * here and posts it on the main thread. Vibration uses a 1000 ms wait and 1000 ms buzz, or a
     * pattern of {0} to turn it off. The sound URI is parsed from resource only when bSound is
     * set.
     */
    public void showAutoDismissNotification(String title, String text, boolean bSound, String resource, boolean bVibrate)
    {
        gLogger.putt("SdmHandler:showAutoDismissNotification %s\n", text);
        if(isShowUI == false){
            callbacks.onShowDialog(text, 5000);
        }
        else {
            if (mNotificationManager != null) {
                long when = System.currentTimeMillis();
                Context context = mContext.getApplicationContext();
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setSmallIcon(R.drawable.ic_device_manager)
                        .setTicker(text)
                        .setWhen(when)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setPriority(Notification.PRIORITY_HIGH);
                if (bVibrate) {
                    mBuilder.setVibrate(new long[]{1000, 1000});
                }
                else {
                    mBuilder.setVibrate(new long[]{0});
                }

                // Kept in a field because the runnable posted to the main thread reads it when it
                // runs.
                notification = mBuilder.build();

                if (bSound) {
                    Uri uri = null;
                    try {
                        uri = Uri.parse(resource);
                    } catch (ParseException e) {
                        gLogger.putt("SdmHandler:showAutoDismissNotification ParseException %s\n", e);
                    }
                    if (uri != null) {
                        notification.sound = uri;
                    }
                }
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNotificationManager != null) {
                            mNotificationManager.notify(NOTIFY_ID_, notification);
                        }
                    }
                });
            }
			
            // dismiss the notification after 5 seconds
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mNotificationManager != null){
                               mNotificationManager.cancel(NOTIFY_ID_);
                            }
                        }
                    }, 5000);
                }
            });
        }
    }

    /**
     * Cancels any earlier timer, shows the notification at once, and schedules the task after
     * delay with period delay2, which must be positive for scheduleAtFixedRate. The task shows the
     * notification again and then posts stopStatusUpdateTimer, so it fires only once. For example,
     * with delay 3000 the notification appears at 0 ms and at about 3000 ms.
     */
    public void startStatusUpdateTimer(String strTitle, String strContent, final int delay, int delay2)
    {
        gLogger.putt("sSdmHandler:tartStatusUpdateTimer (%d)\n", delay);
        stopStatusUpdateTimer();
        taskStatusUpdate = new TimerTask() {
            @Override
            public void run() {
                gLogger.putt("startStatusUpdateTimer - timout\n");
                updateStatusNotificationFilter(strTitle, strContent);
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        stopStatusUpdateTimer();
                    }
                });

            }
        };
        timerStatusUpdate = new Timer();
        if (timerStatusUpdate != null && taskStatusUpdate != null)
        {
            timerStatusUpdate.scheduleAtFixedRate(taskStatusUpdate, delay , delay2);
            updateStatusNotificationFilter(strTitle,strContent);
        }
    }
    
    /**
     * Toggles the soft keyboard with SHOW_FORCED; hideSoftKeyboard below toggles it with
     * HIDE_IMPLICIT_ONLY.
     */
    public void showSoftKeybord() {
		((InputMethodManager) mContext.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.SHOW_FORCED, 0);
	}
    public void hideSoftKeyboard() {
		((InputMethodManager) mContext.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}
    
    public void reopenDataFilter(){
    	// Reloads the filter definitions in the data filter engine.
    	dataFilterSingleton.UpdateFilters();
    }
    
    /**
     * Reads common settings into the shared SdmCommonParams object held by the device list.
     * Battery display, vibrate on scan and launching the app for scan data default to true; all
     * other flags default to false and the sound paths to empty.
     */
    public void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SdmCommonParams params = devListSingl.getCommonParams();
        params.bSound_on_scan = prefs.getBoolean("pref_sound_on_scan", false);
        params.bAutoReconnect = prefs.getBoolean("pref_autoreconnect", false);
        params.bSound_on_scan_present = prefs.getBoolean(CommonSettingsFragmentSDM.keySoundOnScanPresent, false);
        params.strSoundOnScanPresent = prefs.getString(CommonSettingsFragmentSDM.keySoundFileOnScanPresent, "");
        params.bSowBatt = prefs.getBoolean("pref_enable_batt", true);
        params.bVibrateOnScan = prefs.getBoolean("pref_vibrate_on_scan", true);
        params.bOutOfRangeAlarm = prefs.getBoolean("pref_alarm_out_of_range", false);
        params.strSoundOnScan = prefs.getString("pref_sound_file_on_scan_sdm", "");
        params.bSoundOnOutOfRange = prefs.getBoolean("pref_alarm_out_of_range_sound_enable", false);
        params.strSoundOnOutOfRange = prefs.getString("pref_alarm_out_of_range_sound", "");
        params.bOutOfRangeAlarmVibrate = prefs.getBoolean("pref_alarm_out_of_range_vibrate", false);
        params.bLaunchAppWithScanData = prefs.getBoolean("pref_launch_app_for_scan_data", true);
        params.bScanConnectLastDevice = prefs.getBoolean("pref_scan_and_connect_last_device", false);

        gLogger.putt("SdmHandler.loadPreferences: bSound_on_scan=%B\n", devListSingl.getCommonParams().bSound_on_scan);
	}
    /**
     * Writes the shared common parameters back to default preferences. commit makes the write
     * synchronous, so the values are stored when this returns.
     */
    public void savePreferences()
    {
        gLogger.putt("SdmHandler.savePreferences\n");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        SdmCommonParams params = devListSingl.getCommonParams();
        editor.putBoolean("pref_autoreconnect", params.bAutoReconnect);
        editor.putBoolean("pref_enable_batt", params.bSowBatt);
        editor.putBoolean("pref_vibrate_on_scan", params.bVibrateOnScan);
        editor.putBoolean("pref_alarm_out_of_range", params.bOutOfRangeAlarm);
        editor.putBoolean(CommonSettingsFragmentSDM.keySoundOnScan, params.bSound_on_scan);
        editor.putString(CommonSettingsFragmentSDM.keySoundFileOnScan, params.strSoundOnScan);
        editor.putBoolean(CommonSettingsFragmentSDM.keySoundOnScanPresent, params.bSound_on_scan_present);
        editor.putString(CommonSettingsFragmentSDM.keySoundFileOnScanPresent, params.strSoundOnScanPresent);
        editor.putString("pref_alarm_out_of_range_sound", params.strSoundOnOutOfRange);
        boolean bPlaySdmOutOfRangeAlarmEnable = params.bSoundOnOutOfRange;
        editor.putBoolean("pref_alarm_out_of_range_sound_enable",bPlaySdmOutOfRangeAlarmEnable);
        editor.putBoolean("pref_alarm_out_of_range_vibrate", params.bOutOfRangeAlarmVibrate);
        editor.putBoolean("pref_launch_app_for_scan_data", params.bLaunchAppWithScanData);
        editor.putBoolean("pref_scan_and_connect_last_device", params.bScanConnectLastDevice);
        editor.commit();
    }

    //	------------------------------------------------------------------------------------------------------------------------------------------
    // Auto-Reconnect last connected devices
    //	  0 if Ok
    //	 22 if Bluetooth is not on
    //	 23 if device handler is not initialized
    //	 26 no last devices
    @Override
    public int reconnectLastConnected(boolean bShowDialog, Context context) {
        // Needs an initialized DeviceHandler (23) and Bluetooth on (22) before the reconnect list
        // is built.
        gLogger.putt("SdmHandler:reconnectLastConnected. bShowDialog=%B\n", bShowDialog);

        if(deviceHandler.isInit() == false) {
            return 23;
        }

        if(mBT_STATE != 1)
            return 22;

        return startReconnectLastConnected(bShowDialog, context);
    }

    int startReconnectLastConnected(boolean bShowDialog, Context context) {
        //fill list of last connected devices
        reconnectList = getListLastConnected();
        if(reconnectList.size() == 0)
            return 26;
        if(reconnectList.size() == 1 || context == null) {
            connect(reconnectList.get(0).getDeviceAddr(), reconnectList.get(0).getDeviceName());
            return 0;
        } else if (bShowDialog == false) {
            int slot = 0;
            for (int i = 0; i < reconnectList.size(); i++) {
                OneShotTask myTask = new OneShotTask(reconnectList.get(i).getDeviceAddr(), reconnectList.get(i).getDeviceName());
                ReconnectTaskList.add(myTask);
                handler_reconnect.postDelayed(myTask, slot * 2300);
                slot += 1;
            }
        } else {
            showReconnectLastConnectedDialog(context);
        }
        return 0;
    }

    /**
     * Runnable that connects one remembered device by address and name through connect, which
     * detects the type for new addresses. Instances are kept in ReconnectTaskList so deinit can
     * remove them before they run.
     */
    public class OneShotTask implements Runnable {
        String address = "";
        String name = "";

        OneShotTask(String address, String name) {
            this.address = address;
            this.name = name;
        }

        @Override
        public void run() {
            connect(address, name);
        }
    }

    @Override
    public SearchableList<SioDevice> getListLastConnected()
    {
        // Starts from the persisted last-connected addresses and appends the current session's
        // connected addresses that the list does not return for get(adrr). Each address is then
        // mapped to its device, and only devices in state 4 or 0 are kept, as the comment below
        // states.
        SearchableList<SioDevice> listLastConnected = new SearchableList<>();
        mLastConnectedAdresses = getLastConnectedAddresses();
        gLogger.putt("SdmHandler:getListLastReconnect:%d \n", mLastConnectedAdresses.size());
        for(int i = 0; i < mLastConnectedAdresses.size(); i++){
            gLogger.putt("%s \n", mLastConnectedAdresses.get(i));
        }
        SearchableList<SioDevice> connectedList = getLastConnectedDeviceInCurSession();
        gLogger.putt("SdmHandler:getLastConnectedAddressesInCurSession:%d \n", connectedList.size());
        for(int i = 0; i < connectedList.size(); i++) {
            String adrr = connectedList.get(i).getDeviceAddr();
            gLogger.putt("%s \n", adrr);
            if( mLastConnectedAdresses.get(adrr) == null )
            {
                gLogger.putt("%s is from cur session \n", adrr);
                mLastConnectedAdresses.add(adrr);
            }
        }

        if(mLastConnectedAdresses.size() == 0)
            return listLastConnected;

        for(int i = 0; i < mLastConnectedAdresses.size(); i++){
            SioDevice dev = devListSingl.getDevice(mLastConnectedAdresses.get(i));
            if(dev != null) {
                int state = dev.getDeviceState();
                //only add devices which could be connected
                if ((state == 4) || (state == 0))
                    listLastConnected.add(dev);
            }
        }
    return listLastConnected;
    }

    //set max block for ble device
    @Override
    public int setMaxBleBlock(String sAddress, int maxBlock) {
        // Rejects an uninitialized handler (23), an unknown address or a device without a LeDevice
        // (21), and a block count outside 5 to 20 inclusive (1). For example, 4 gives 1, while 20
        // is accepted.
        if( deviceHandler == null || deviceHandler.isInit() == false) {
            return 23;
        }

        SioDevice bleDev = devListSingl.getDevice(sAddress);

        if(bleDev == null)
            return 21;

        LeDevice leDevice = bleDev.getBleDevice();
        if(leDevice == null)
            return 21;

        if( (maxBlock <5) || (maxBlock >20))
            return 1;

        leDevice.setMaxBleBlock(maxBlock);

        return 0;
    }
//----------------------------------------------------------------------------------------
    public void showReconnectLastConnectedDialog(Context context){
        // Each dialog line is "name\naddress". If no candidate has a session time above 0, all are
        // ticked. Otherwise only those with a session time above 0 are ticked, so devices from the
        // current session are preselected.
        int count = reconnectList.size();
        deviceItems = new String[count];
        CheckedItems = new boolean[deviceItems.length];
        int countLastSession = 0;
        for(int i = 0; i < deviceItems.length; i++) {
            if(reconnectList.get(i).getConnectSessionTime()> 0)
               countLastSession+=1;
        }
        if(countLastSession == 0) {
            for (int i = 0; i < deviceItems.length; i++) {
                deviceItems[i] = String.format("%s\n%s", reconnectList.get(i).getDeviceName(), reconnectList.get(i).getDeviceAddr());
                CheckedItems[i] = true;
            }
       } else {
            for (int i = 0; i < deviceItems.length; i++) {
                SioDevice dev = reconnectList.get(i);
                deviceItems[i] = String.format("%s\n%s", dev.getDeviceName(), dev.getDeviceAddr());
                if((countLastSession > 0 && dev.getConnectSessionTime() > 0) || countLastSession == 0)
                    CheckedItems[i] = true;
                else
                    CheckedItems[i] = false;
            }
        }
        DialogInterface.OnMultiChoiceClickListener multiListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indx, boolean isChecked) {
                CheckedItems[indx] = isChecked;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Reconnect last connected devices");
        builder.setPositiveButton("Reconnect", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only ticked rows are scheduled, and the delay counts ticked rows, not list
                // positions. For example, ticked rows 0 and 2 start at 0 ms and 2300 ms.
                int counter = 0;
                for(int i = 0; i< count; i++){
                    if(CheckedItems[i]) {
                        OneShotTask tsk = new OneShotTask(reconnectList.get(i).getDeviceAddr(), reconnectList.get(i).getDeviceName());
                        ReconnectTaskList.add(tsk);
                        handler_reconnect.postDelayed(tsk, counter * 2300);
                        counter+=1;
                    }
                }
            }
        });
        // The negative button has no listener, so cancelling schedules nothing.
        builder.setNegativeButton(android.R.string.no, null);
        builder.setMultiChoiceItems(deviceItems, CheckedItems, multiListener);

        AlertDialog alert = builder.create();
        alert.show();
    }

    //utils section
    // --- Time Out section
	
    void stopStatusUpdateTimer() {
        // Does nothing unless a task exists. Task and timer are cancelled and both fields are
        // cleared, so a later call, such as the one posted by the task itself, has no effect.
        if (taskStatusUpdate != null) {
            gLogger.putt("SdmHandler:stopStatusUpdateTimer\n");
            taskStatusUpdate.cancel();
            if(timerStatusUpdate!=null)
                timerStatusUpdate.cancel();
            taskStatusUpdate = null;
            timerStatusUpdate = null;
        }
    }

    public void connectLastDeviceTimer(boolean bEnable, int delay){
        // true starts the search for last devices after delay milliseconds through
        // AutoReconnectLastDevices; false stops it.
        if(bEnable == true){
            startConnectLastDeviceTimer(delay);
        } else {
            stopConnectLastDeviceTimer();
        }
    }

    void startConnectLastDeviceTimer(final int delay){
        mAutoReconnectLastDevices.startSearchingLastDevices(delay);
    }

    void stopConnectLastDeviceTimer(){
        mAutoReconnectLastDevices.stopSearchingLastDevices();
    }

    @Override
    public void sePartnerKey(String key){
        // Partner key and ID go to the PartnerVerification created in init.
        mPartner.setPartnerKey(key);
    }

    @Override
    public void sePartnerID(String id){
        mPartner.setPartnerID(id);
    }

    @Override
    public void setILogger(iLogger ilog)
   {
       // Stored for init, which may run later, and applied at once when a logger already exists.
       ilogger = ilog;
       if (gLogger != null)
           gLogger.setiLogger(ilogger);
   }


   boolean isHasPermission(String permission)
   {
       // Asks UtilsSDM whether the application holds the named Android permission.
       return (UtilsSDM.isHasPermission(mContext, permission));
   }

    public boolean isHasPermissionWriteExternalStore()
    {
        return isHasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Returns false without trying when mWelvavexEM was never created, which init does only on one
     * model.
     */
    public boolean openWelvavexUsbEM(Handler h, String devModel, String devManufacturer, String devVersion){
		boolean bRet = false;
		if(mWelvavexEM != null){
			bRet = mWelvavexEM.openWelvavexUsbEM( h, devModel, devManufacturer, devVersion);
		}
		return bRet;
	}

	/**
	 * Used by the USB branches of mBTReceiver to leave devices handled by mWelvavexEM alone. It is
	 * false whenever that object does not exist.
	 */
	public boolean isWelvavexDevice(String devAddress){
		boolean bRet = false;
		if(mWelvavexEM != null){
			bRet = mWelvavexEM.isWelvavexDevice( devAddress);
		}
		return bRet;
	}

	/**
	 * Does nothing when mWelvavexEM does not exist.
	 */
	public void writeWelvavex(String devName, byte[] data){
		if(mWelvavexEM != null){
			mWelvavexEM.writeWelvavex( devName, data);
		}
	}

}
