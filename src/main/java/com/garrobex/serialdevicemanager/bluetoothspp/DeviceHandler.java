/*
 * DeviceHandler connects the app to a bound BluetoothService. Outgoing requests such as connect,
 * scan, settings, tag writes and constant read become Message objects with an "address" Bundle and
 * go to mBTServiceBinder.IncomingProc. Replies come back through mDHInterface.BtCmdProcData, which
 * updates the shared DeviceListSingleton and reports through CallbacksSender. State changes run
 * through ParseBluetoothState and ProcessConnectionState, which drive the progress dialogs in
 * MakeProgress, connect retries, and per-device Timer pairs (first command, auto-reconnect, stream
 * monitor, setup) stored on each SioDevice through SioDeviceAccessorSpp. bindBluetoothService must
 * run first, because most senders deliver only while bBounded is true; deinit unbinds, stops the
 * service and cancels the timers.
 */
package com.garrobex.serialdevicemanager.bluetoothspp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.BuildInReaderSettingsFragment;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.SettingsFragment;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.ble.BleHandler;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.devicemanager.BlueSnapSetup;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.utilssio.DataConverter;
import com.garrobex.serialdevicemanager.utilssio.DisableUserDataPostDialogActivity;
import com.garrobex.serialdevicemanager.utilssio.LimitedSizeQueue;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.SioCommands;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;
import com.garrobex.serialdevicemanager.utilssio.androidprocesses.MessageDialogActivitySDM;
import com.garrobex.sioutils.RS4ContactlessConfig;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its fields are read and written from Timer threads, from Runnables posted to the main looper and
 * from service callbacks, so a field such as strCurrentAddrReconnect can change between two steps
 * of one method. Most per-device state lives on the SioDevice objects in devListSingl, not here.
 * The fields below hold only one value for the whole handler: the current reconnect target, the
 * retry counters and the progress texts.
 */
public class DeviceHandler {
    Context context;
    DeviceListSingleton devListSingl;
    BlueSnapSetup  mBSSetup;
    /**
     * Set at the very start of deinit. From then on BtCmdProcData drops every message except
     * MSG_REGISTER_CLIENT, so replies that arrive while the service unbinds never reach callbacks.
     */
    boolean bProcDeinit;
    final int CMD_DISCONNECT = 0;
    final int CMD_CONNECT = 1;
    final int CMD_CONNECT_RETRY = 2;
    final int CMD_UPDATE = 3;
    final int CMD_DISMISS = 4;

    final int CMD_BLUESNAP_SETUP = 5;



    /**
     * Counts "FN" scans from devices that match the name check in the receive path. An even count
     * shows the soft keyboard and an odd count hides it, so the first FN (count 1) hides it and
     * the second (count 2) shows it.
     */
    int keyboardShowCounter = 0;
    /**
     * Index of the row picked in the attached-device choice dialog. Being a field, it stays from
     * one dialog to the next and preselects that row. The OK handler renames only when it is above
     * 0, because row 0 holds the device's current name.
     */
    int select_type_attached_bluesnap = 0;


    /**
     * Recent texts from MESSAGE_STACK_TOAST, joined into one toast. clearMSGStackIfDeviceConnected
     * empties it whenever a device reports state 3.
     */
    private LimitedSizeQueue<String> toastQueue= new LimitedSizeQueue<String>(4);

    /**
     * Binder of BluetoothService. It is set in onServiceConnected and nulled in
     * onServiceDisconnected, and nearly every use is guarded by bBounded.
     */
    BluetoothService mBTServiceBinder;
    /**
     * True only between an onServiceConnected that delivered a non-null binder and either deinit
     * or onServiceDisconnected. Senders that check it drop their Message silently while it is
     * false.
     */
    Boolean bBounded = false;
    BleHandler bleHandler = null;
    /**
     * Time of the last "Scanning is ignored when Writing Tag" toast. The receive path divides the
     * elapsed milliseconds by 1000 with integer division and needs a result above 4, so toasts are
     * at least 5000 ms apart.
     */
    long m_lastignoretime=0;
    long m_lastignoretimeEpcBuiltIn=0;

    SioDeviceAccessorSpp deviceAccessorSpp;

    // autoreconnect to SPP&USB device
    TimerTask taskReconect = null;
    /**
     * Created by startReconecTimer and cleared by stopReconecTimer. It is non-null only while one
     * retry is pending for strCurrentAddrReconnect.
     */
    Timer timerReconnect = null;
    /**
     * Connect retries made since the last success or give-up. startReconecTimer's run increments
     * it, state 3 and TryToReconnectAfterFail's give-up branch reset it, and MakeProgress shows it
     * as "retrying connect[n]".
     */
    int CountAttemptConnection = 0;
    /**
     * True after state 3 (or CloseProgressConnBT) and false after any other state.
     * TryToReconnectAfterFail retries only while it is false.
     */
    boolean bWasConnected;

    // Catching BT stack corruption and BT problems
    TimerTask taskBadStack = null;
    /**
     * Non-null during the 5-minute window started by startBadStackTimer. TryToReconnectAfterFail
     * checks it so the "can't connect" warning is not shown again inside that window.
     */
    Timer timerBadStack = null;
    /**
     * Counts retries across rounds and is not reset by a give-up. Once it is above 3 at a give-up,
     * TryToReconnectAfterFail shows the warning. It is reset by state 3, by a BT mode switch
     * attempt and by the bad-stack timer.
     */
    int CoutAttemmptToCheckBTstck = 0;

    /**
     * Address of the device whose connect or disconnect was last requested through
     * connectDisconnect or a retry. A state 1 report triggers retry logic only for this address,
     * and runnableCloseProgress reports its timeout against it.
     */
    String strCurrentAddrReconnect = "";
    /**
     * Address passed to the most recent MakeProgress run. CloseProgressConnBT uses it to know
     * which device's progress to close.
     */
    String ProgressConnBTAddress = "";
    /**
     * Only records that setInitFinished was called; isInit reports it.
     */
    boolean bInitFinished = false;

    /**
     * Popup built by doShowScannerSetupHelp. Its isShowing state decides whether the closing
     * branch shows a toast.
     */
    PopupWindow m_ConfigurePopup=null;
    int scannerScanIndexHelp=0;
    /**
     * Gates every genuine-device check in this class: CheckGenuine in the receive path and each
     * call to showGenuineWarning.
     */
    boolean bShowWarning = true;
    /**
     * Taken from the "ability_to_receive_scan_event" broadcast. While true, printable scans go out
     * as a "scan_data_event" local broadcast instead of the normal callbacks, and bNeedPost is
     * false.
     */
    boolean isMonitorEPCOpened = false;
    boolean bSound_on_scan = false;
    /**
     * Kept in a field so the Runnable posted for a stack toast reads the joined text at the moment
     * it runs.
     */
    String msgResult ="";

    /**
     * Created in the constructor, so it runs runnableStartCofig on the looper of the thread that
     * built this handler.
     */
    Handler handlerStartCofig;
    /**
     * Loaded from the "heartbeat_tag" preference. A scan equal to it, when not empty, is not
     * posted as data and instead restarts the stream-monitor watchdog.
     */
    String HeartbeatTag;

    SdmHandler sdmHandler;

    CallbacksSender callbacks;

    /**
     * Holds the single pending runnableCloseProgress. Every MakeProgress case removes the old
     * callback before posting a new one, so only the latest timeout can fire.
     */
    private Handler mHandlerCloseProgress;
    Runnable runnableCloseProgress;
    /**
     * LeDevice waiting for ConfigBLEdevice after bonding. runnableStartCofig clears it after use,
     * so a second post of that runnable does nothing.
     */
    LeDevice leDevConf =null;
    Runnable runnableStartCofig;

    String TitleProgress = "";
    String MessageProgress = "";

    /**
     * Must be called on a thread with a Looper, because the two Handlers built with new Handler()
     * bind to the calling thread's looper. It also registers the local broadcast receiver and
     * loads preferences, so the object is live as soon as it is built. The field initialisers,
     * including mDHInterface and mConnection, run before this body.
     */
    public DeviceHandler(Context context, BleHandler bh1) {
        this.context = context;
        this.bleHandler = bh1;
        bProcDeinit = false;
        callbacks = CallbacksSender.getInstance();
        devListSingl = DeviceListSingleton.getInstance();
        mBSSetup = SdmSingleton.getInstance().getBSSutupClass();
        deviceAccessorSpp = SioDeviceAccessorSpp.getDevice();
        sdmHandler = SdmSingleton.getInstance();
        handlerStartCofig = new Handler();
        mHandlerCloseProgress = new Handler();

        // Fires when a progress dialog outlives the timeout set by MakeProgress. It builds a
        // MSG_CONNECTION_STATUS with arg1 1 for strCurrentAddrReconnect and feeds it straight into
        // mDHInterface, so a hung connect follows the same path as a reported failure: it may
        // start a retry, try a BT mode switch or show the failure toast.
        runnableCloseProgress = new Runnable() {
            public void run() {
                SdmHandler.gLogger.putt("**** DeviceHandler.runnableCloseProgress.dismiss ConnectProgress dialog ***\n");
                Bundle bd = new Bundle();
                bd.putString("address", strCurrentAddrReconnect);
                Message msg = Message.obtain(null, SioCommands.MSG_CONNECTION_STATUS, 1, -1);
                msg.setData(bd);
                mDHInterface.BtCmdProcData(msg);
            }
        };
        // Posted 350 ms after bonding by SetBoundState. It configures the LeDevice captured in
        // leDevConf at that time, then clears the field.
        runnableStartCofig = new Runnable() {
            @Override
            public void run() {
                SdmHandler.gLogger.putt("BOND_BONDED. ConfigBLEdevice.postDelayed.run()\n");
                if(leDevConf != null) {
                    leDevConf.ConfigBLEdevice();
                    leDevConf = null;
                }
                else
                    SdmHandler.gLogger.putt("BOND_BONDED. ConfigBLEdevice.postDelayed.run()  leDevConf = null;\n");
            }
        };

        // Register to receive messages.
        IntentFilter filter = new IntentFilter("ability_to_receive_scan_event");
        // The receiver below handles exactly these three actions. All of them arrive through
        // LocalBroadcastManager, so only senders inside this app reach it.
        filter.addAction("accessibility_service_event");
        filter.addAction("write_epc_cmode_cmd");
        // deinit unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, filter);
        loadPreferences();
    }

    // Handler for received local broadcasts
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ability_to_receive_scan_event".equals(action)) {
                // A missing extra counts as closed, which turns normal posting back on in the
                // receive path.
                isMonitorEPCOpened = intent.getBooleanExtra("is_can_receive",false);
                int mode ;
                mode = intent.getIntExtra("mode", 0);
                String addr= intent.getStringExtra("address");
                SdmHandler.gLogger.putt("DeviceHandler.mMessageReceiver MonitorEPCActivity opened = %b Mode=%d\n", isMonitorEPCOpened ,mode);
                // When the monitor closes with mode 1, preferences are reloaded so a heartbeat tag
                // changed there takes effect. The device lookup that follows only adds a log line.
                if(isMonitorEPCOpened ==false&& mode ==1){
                    loadPreferences();
                    SioDevice dev = devListSingl.getDevice(addr);
                    if (dev != null) {
                        SdmHandler.gLogger.putt("DeviceHandler.mMessageReceiver MonitorEPCActivity:[%s] %s\n",addr, HeartbeatTag);
                    }
                }
            }
            else if ("accessibility_service_event".equals(action)) {
                int key_code = intent.getIntExtra("key_code", -1);
                int keyAction = intent.getIntExtra("key_action", -1);
                // key_code and key_action default to -1 when absent, and -1 never matches a
                // trigger key.
                ProcessKeyEvent(key_code, keyAction);
            } else if ("write_epc_cmode_cmd".equals(action)) {
                String addr = intent.getStringExtra("address");
                int cmode = intent.getIntExtra("cmode", 0);
                // The flag is passed through unchanged as arg2 of MESSAGE_SET_CONSTANT_READ_LOCAL.
                sendConstantReadLocal(addr, cmode);
            }
        }
    };

    /**
     * The message is not shown here; it is passed to CallbacksSender.onScannerToast with the
     * address, and nothing happens when callbacks is null.
     */
    public void showToast(final String msg, final String addr) {
        if (callbacks != null) {
            callbacks.onScannerToast(addr, msg);
        }
    }

    /**
     * Returns true only when triggers are enabled in preferences, keyAction equals constrKeyCode
     * (a constrKeyCode of -1 accepts any action), keyCode is 24, 25 or 84, and it equals the key
     * chosen in preferences. For example, with the preference set to entry 2 of the resource
     * array, triggerKeyCode becomes 25, so keyCode 25 with action 0 and constrKeyCode 0 gives
     * true, while keyCode 24 gives false.
     */
    public boolean checkTriggerKeyCode(int constrKeyCode, int keyCode, int keyAction) {
        boolean bCmodeAction = false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final boolean pref_enable_triggers = prefs.getBoolean("pref_enable_triggers_btn", false);
        String sCmode = prefs.getString("pref_trigger_command_mode_key_sdm", "Disable");
        SdmHandler.gLogger.putt("DeviceHandler.ProcessKeyEvent[Enable: %B]: KeyCode=%d  Action=%d \n", pref_enable_triggers, keyCode, keyAction);
        if(pref_enable_triggers==false) return false;

        // Entries 1 to 3 of this array map to key codes 24, 25 and 84. Any other preference value,
        // including the default "Disable", leaves triggerKeyCode at 0, which no case matches. The
        // array must hold at least four entries or get(3) throws.
        List<String> keyCodes = Arrays.asList(context.getResources().getStringArray(R.array.trigger_command_mode_key_arr_sdm));
        int triggerKeyCode = 0;
        if (sCmode.equals(keyCodes.get(1)))
            triggerKeyCode = 24;
        else if (sCmode.equals(keyCodes.get(2)))
            triggerKeyCode = 25;
        else if (sCmode.equals(keyCodes.get(3)))
            triggerKeyCode = 84;

        if (keyAction == constrKeyCode||constrKeyCode==-1) {
            switch (keyCode) {
                case 24:
                case 25:
                case 84:
                    if (triggerKeyCode == keyCode)
                        bCmodeAction = true;
                    break;
                default:
                    break;
            }
        }
        return  bCmodeAction;
    }


    /**
     * Проверка нажатой кнопки на кнопку управления константным чтением (только запись в лог)
     * @param key_code - нажатая кнопка
     * @param action - тип действия с кнопкой
     */
    private void ProcessKeyEvent(int key_code, int action) {
        // Requires action 0. The result is only logged; no scan or constant-read change starts
        // from here.
        boolean bCmodeAction = checkTriggerKeyCode(0,key_code, action);
        SdmHandler.gLogger.putt("DeviceHandler.ProcessKeyEvent[bCmodeAction: %B]\n",bCmodeAction);
    }

    /**
     * Returns 0 on success, 4 when the device is known but not in STATE_CONNECTED, and 21 when the
     * address is not in the list. These are the codes doSendCommand and sendSetTime use. The new
     * flag is written into the stored ScannerParams and saved before sdmHandler is told, so a
     * later setScannerSettings sends the same value.
     */
    public int sendConstReadMode(String Address, boolean startStopConstReadLocal) {

        SioDevice dev = devListSingl.getDevice(Address);
        if (dev != null) {
            if (dev.getDeviceState() == SioDevice.STATE_CONNECTED) {
                ScannerParams scanParams  = dev.getScannerParams();
                String scannerName = dev.getDeviceName();
                SdmHandler.gLogger.putt("DeviceHandler.ProcessKeyEvent[%s]: %s. New CostRead=%B\n",Address ,scannerName, startStopConstReadLocal);
                // This changes the ScannerParams object returned by getScannerParams;
                // UpdateScannerParameters then stores it.
                scanParams.rfid_constant_read=startStopConstReadLocal;
                devListSingl.UpdateScannerParameters(Address, scanParams);
                sdmHandler.setConstantRead(Address,startStopConstReadLocal);
                return 0;

            }
            else{
                return 4;
            }
        }
        else {
            return 21;
        }
    }

    /**
     * установка/снятие константного чтение по кнопке
     * @return - 0 - успешное завершение
     */
    public int sendConstReadModeBuiltIn(int builtin_type, boolean startStopConstReadLocal) {
        // Get the latest preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        BuiltInReaderManager bir = sdmHandler.getBuildInReaderManager();
        if(bir != null) {
            SearchableList<BuiltInScannerSettings> readers = sdmHandler.getBuiltInScannersSettingsList();
            int readerIndex = -1;
            int cnd_builtin = bir.CountBuildInReaderPresent();
            // The loop relies on the settings list holding at least CountBuildInReaderPresent
            // entries.
            for(int i= 0; i< cnd_builtin;i++){
                if(builtin_type == readers.get(i).builtin_type){
                    readerIndex = i;
                    break;
                }
            }
            if(readerIndex == -1 ) { return 1 ;}
            SdmHandler.gLogger.putt("DeviceHandler.doCModeCommand. cnd_builtin=%d\n", cnd_builtin);
            // Always true at this point, because readerIndex is set only inside the loop bounded
            // by cnd_builtin.
            if(readerIndex<cnd_builtin) {
                editor.putBoolean("pref_buildin_constant_read_mode" + String.valueOf(readerIndex), startStopConstReadLocal);
                // commit writes synchronously, so updateBuiltInSettings below reads the new flag.
                editor.commit();
                // Types 11, 9 and 16 skip updateBuiltInSettings and get only the CModeCommand.
                if (builtin_type != 11 && builtin_type != 9 && builtin_type != 16 ){
                       sdmHandler.updateBuiltInSettings(readerIndex);
                }
                bir.CModeCommand(readerIndex,startStopConstReadLocal);
            }
        }
        return 0;
    }

    /**
     * Refreshes HeartbeatTag and bSound_on_scan from default shared preferences. An unset
     * heartbeat tag becomes the empty string, which turns heartbeat handling off everywhere.
     */
    public void loadPreferences() {
        // Get the latest preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        HeartbeatTag = prefs.getString("heartbeat_tag", "");
        bSound_on_scan = prefs.getBoolean("pref_sound_on_scan", false);
        SdmHandler.gLogger.putt("DeviceHandler.loadPreferences: pref_sound_on_scan=%B HeartbeatTag=%s\n",
                bSound_on_scan, HeartbeatTag);
    }

    /**
     * Only devices whose name detectScannerType maps to 35 are changed; every other device, and a
     * null device, gets the buffer back unchanged. For type 35, stream_monitor_time is read as a
     * button action set by sendITagCmd cmd 5. Actions 0 and 1 replace the data with new bytes; the
     * other actions trigger a scan elsewhere and return null. The receive path treats null as
     * "handled, post nothing".
     */
    byte[] isITagDevice(SioDevice device, byte[] buffer) {
        if (device == null) return buffer;
        String deviceName = device.getDeviceName();
        String addr = device.getDeviceAddr();

        if (ScannerHandler.detectScannerType(deviceName, 2 == device.getDeviceType()) != 35) {
            return buffer;
        }
        byte[] output = null;
        int iButtonAction = device.getScannerParams().stream_monitor_time;
        SdmHandler.gLogger.putt("DeviceHandler.isITagDevice: iButtonAction=%d\n",iButtonAction);
        switch(iButtonAction) {
            case 0: {
                output = deviceName.getBytes();
                return output;
            }
            case 1: {
                Calendar cal = Calendar.getInstance();
                // Produces a local timestamp in the form yyyy-MM-dd HH:mm:ss.SSS, from the %tF,
                // %tT and %tL conversions, which is posted in place of the received bytes.
                String str = String.format("%tF %tT.%tL", cal, cal, cal);
                output = str.getBytes();
                return output;
            }
            case 2: {
                SearchableList<SioDevice> conn = devListSingl.getConnectedList();
                // Sends a scan to a different connected device. It takes the first connected entry
                // unless that entry is this device, in which case it takes the second. With
                // connected list [A, B], a press on A scans B and a press on B scans A. With fewer
                // than two connected devices nothing happens.
                if(conn.size() > 1) {
                    int indTo = 0;
                    String addrFrom = conn.get(indTo).getDeviceAddr();
                    String addrTo = addrFrom;
                    if(addrFrom.equals(addr)) {
                        indTo = 1;
                        addrTo = conn.get(indTo).getDeviceAddr();
                    }
                    sdmHandler.sendScanCommand(addrTo);
                }
                return output;
            }
            case 3:
            case 4:{
                if (sdmHandler.isCurrentDeviceHasBuiltInScanner()) {
                    SearchableList<BuiltInScannerSettings> readers = sdmHandler.getBuiltInScannersSettingsList();
                    // Action 3 scans built-in reader index 0 and action 4 scans index 1. Nothing
                    // happens when the phone has no built-in scanner or the list is too short.
                    int IndexBuiltInReader = iButtonAction-3;
                    if (readers != null && readers.size()> IndexBuiltInReader ) {
                        sdmHandler.sendScanCommandBuiltIn(readers.get(IndexBuiltInReader).builtin_type);
                    }
                }
                break;
            }
        }
        return output;
    }
    /**
     * The default true means filter notices stay off until the preference is set to false.
     */
    private boolean isFilterNoticeDisabled()
    {
        // Get the latest preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("pref_disable_filter_notice", true);
    }

    /**
     * Clipping runs only when pref_clip_scan_data_btn is on and clipAtStart plus clipAtEnd is less
     * than the length. For example, "0012345678" with start 2 and end 3 becomes substring(2, 7),
     * which is "12345", while a 5-character scan with the same settings is left whole.
     * Leading-zero stripping then runs even when clipping was skipped, so "00123" becomes "123".
     */
    private String doClip(String instr) {
        String outstr = instr;

        // Get the latest preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Do we modify the scan data?
        boolean pref_clip_scan_data = prefs.getBoolean("pref_clip_scan_data_btn", false);
        if (pref_clip_scan_data) {
            SdmHandler.gLogger.putt("doClip String\n");
            boolean leadZero = prefs.getBoolean("do_not_post_leading_0_sdm", false);
            int clipAtStart = prefs.getInt("filter_clip_at_start_sdm", 0);
            int clipAtEnd = prefs.getInt("filter_clip_at_end_sdm", 0);
            if ((clipAtStart + clipAtEnd) < instr.length()) {
                try {
                    // Negative clip settings can make substring throw. The exception is logged and
                    // the string is left unclipped.
                    outstr = instr.substring(clipAtStart, instr.length() - clipAtEnd);
                } catch (IndexOutOfBoundsException e) {
                    SdmHandler.gLogger.putt("doClip %s\n", e.getMessage());
                }
            }
            if (leadZero)
                outstr = outstr.replaceFirst("^0*", "");
        }
        return outstr;
    }


    /**
     * When pref_post_connection_name is on, returns "name: data". For example, name R1 and data
     * 123 give "R1: 123". A null name gives "null: 123".
     */
    private String doPostConnectionDeviceName(String instr, String name) {
        String outstr = instr;
        // Get the latest preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Do we prepend the DeviceName ?
        boolean pref_post_connection_name = prefs.getBoolean("pref_post_connection_name", false);
        if (pref_post_connection_name) {
            SdmHandler.gLogger.putt("doPostConnectionDeviceName\n");
            outstr = name + ": " + instr;
        }
        return outstr;
    }

    /**
     * Byte version of the clip used for raw and non-printable data. It follows the same start/end
     * rule as the String overload but never strips leading zeros.
     */
    private byte[] doClip(final byte[] instr) {
        byte[] outstr = instr;

        // Get the latest preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Do we modify the scan data?
        boolean pref_clip_scan_data = prefs.getBoolean("pref_clip_scan_data_btn", false);
        if (pref_clip_scan_data) {
            SdmHandler.gLogger.putt("doClip byte array\n");
            int clipAtStart = prefs.getInt("filter_clip_at_start_sdm", 0);
            int clipAtEnd = prefs.getInt("filter_clip_at_end_sdm", 0);

            if ((clipAtStart + clipAtEnd) < instr.length) {
                try {
                    outstr = Arrays.copyOfRange(instr, clipAtStart, instr.length - clipAtEnd);
                } catch (IndexOutOfBoundsException e) {
                    SdmHandler.gLogger.putt("doClip %s\n", e.getMessage());
                }
            }
        }
        return outstr;
    }

    /**
     * With bShow true it shows a small bottom-centred popup asking for setup barcodes. With false
     * it closes that popup and, only if it was showing, toasts the setup-done text that matches
     * the device-name check. The last text is the fallback when no check matches or the name is
     * null.
     */
    private void doShowScannerSetupHelp(final SioDevice device,boolean bShow)
    {
        SdmHandler.gLogger.putt("doShowScannerSetupHelp\n");
        if(bShow) {
            m_ConfigurePopup =new PopupWindow();
            LinearLayout lTest = new LinearLayout(context);
            TextView tvContext= new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lTest.setOrientation(LinearLayout.VERTICAL);
            tvContext.setText(context.getResources().getString(R.string.please_scan_3_barcode_sdm));
            tvContext.setGravity(Gravity.CENTER_HORIZONTAL);
            lTest.addView(tvContext,params);
            m_ConfigurePopup.setContentView(lTest);
            m_ConfigurePopup.showAtLocation(lTest,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
            // Moves the popup to x 0, y 10 and sizes it to 300 by 80 pixels after showAtLocation.
            m_ConfigurePopup.update(0,10,300,80);
         }
        else {
            if(m_ConfigurePopup!=null &&m_ConfigurePopup.isShowing()) {
                m_ConfigurePopup.dismiss();
                String deviceName = device.getDeviceName();
                if (deviceName != null) {
                    if (ScannerHandler.isDeviceScanfob2002i( deviceName)) {
                        showToast(context.getResources().getString(R.string.scanfob_2002_setup_correctly_sdm), device.getDeviceAddr());
                        return;
                    } else if (ScannerHandler.isDeviceScanfob2Di(deviceName)) {
                        showToast(context.getResources().getString(R.string.scanfob_3002_setup_correctly_sdm), device.getDeviceAddr());
                        return;
                    } else if (ScannerHandler.isDeviceScanfob4000i( deviceName)) {
                        showToast(context.getResources().getString(R.string.scanfob_4000_setup_correctly_sdm), device.getDeviceAddr());
                        return;
                    }
                }
                showToast(context.getResources().getString(R.string.scanfob_2006_setup_correctly_sdm), device.getDeviceAddr());
            }
        }
    }

    /**
     * Returns false at the first byte that is an ISO control character and not 0x0A or 0x0D. For
     * example, a tab (0x09) makes data non-printable, while CR/LF do not. Bytes are widened to int
     * with their sign, so any byte of 0x80 or above becomes negative, which isISOControl rejects,
     * and such bytes count as printable.
     */
    private boolean isPrintable(final byte bytes[]){
        for (int i = 0; i < bytes.length; i++) {
            if (!Character.isLetterOrDigit(bytes[i]) &&
                    Character.isISOControl(bytes[i])&& bytes[i] !=(byte) 0xA &&  bytes[i] !=(byte) 0xD) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every connection-state report passes through here. An unknown address only closes the
     * progress dialog. Otherwise the state is stored first, then ProcessConnectionState handles
     * progress and retries, then the per-state actions below run. The battery level is reset to -1
     * for any state other than 3, so a disconnected device never shows an old level.
     */
    private void ParseBluetoothState(String istrAddr, int state) {
        SdmHandler.gLogger.putt("DeviceHandler.ParseBluetoothState: [%s] state=%d\n", istrAddr, state);

        SioDevice device = devListSingl.getDevice(istrAddr);
        if (device == null) {
            SdmHandler.gLogger.putt("DeviceHandler.CMD_DISMISS if device already removed [%s])\n", istrAddr);
            // Command 4 of MakeProgress hides the connect progress, so a dialog does not stay open
            // for a device that was removed.
            MakeProgress(istrAddr, 4, "");
            return;
        }

        devListSingl.setConnectionState(istrAddr, state);
        int iDevType = device.getDeviceType();

        //autoreconnectProc
        if( deviceAccessorSpp.getTimerAutoReconnect(device) != null && state != 3) {
            SdmHandler.gLogger.putt("DeviceHandler.ParseBluetoothState: autoreconnectProc\n");
            return;
        }
        ProcessConnectionState(istrAddr, state);
        if(state != 3) deviceAccessorSpp.setBattLevel(device,-1);
        switch (state) {
            case 0:
                // Stream-monitor state 4 is set by startStreamMonitorTimer just before it
                // disconnects. When the resulting state 0 arrives, a reconnect through sdmHandler
                // is scheduled 2300 ms later. new Handler() needs the calling thread to have a
                // Looper.
                if(deviceAccessorSpp.getStreamMonitorState(device) == 4) {
                    final String Address = istrAddr;
                    final String name = device.getDeviceName();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SdmHandler.gLogger.putt("DeviceHandler. Connect afrer 2300 ms");
                            sdmHandler.connect(Address,name);
                        }
                    }, 2300);
                }
                break;
            case 3:
                // Devices of types 1, 2 and 11 added without a name take it from the system
                // adapter's remote-device record once connected.
                if ((device.getDeviceName() == null || device.getDeviceName().length() == 0)
                        && (iDevType == 1 || iDevType == 2
                        || iDevType == 11) ) {
                    BluetoothAdapter bta = UtilsSDM.getBluetoothAdapter(context);
                    if (bta != null) {
                        BluetoothDevice remoteDevice = bta.getRemoteDevice(istrAddr);
                        if (remoteDevice != null) {
                            String name = remoteDevice.getName();
                            devListSingl.updateName(istrAddr, name);
                        }
                    }
                }
                UpdateBluetoothDeviceType(device);

                // Types 1 and 4 get their first settings command after 1000 ms, or after 50 ms
                // when sdmHandler's check for this address is true. startFirstCommand cancels any
                // first-command timer still pending on any device.
                if(iDevType == 1 || iDevType == 4){
                    int firstDealay = 1000;
                    if(sdmHandler.isWelvavexDevice(istrAddr))
                        firstDealay = 50;
                    startFirstCommand(istrAddr,firstDealay,false);
                }
                // A successful connection ends auto-reconnect for this device.
                stopAutoReconnectTimer(istrAddr);
                if(bShowWarning)
                    showGenuineWarning(device);
                // Resumes monitoring after the watchdog's own reconnect: state 4 becomes 1 and
                // listeners are told monitoring started.
                if(HeartbeatTag != null && HeartbeatTag.length() > 0 && deviceAccessorSpp.getStreamMonitorState(device) == 4){
                    deviceAccessorSpp.setStreamMonitorState(device,1);// monitor start
                    CallbacksSender.getInstance().onDataStreamMonitorState(istrAddr, 1);// monitor start
                }
                break;
            // Types 1 and 4 start the 6-second auto-reconnect loop when the common setting allows
            // it and none is running for this device.
            case 4:
               if (iDevType == 1 || iDevType == 4) {
                    if(devListSingl.getCommonParams().bAutoReconnect) {
                           if (deviceAccessorSpp.getTimerAutoReconnect(device) == null) {
                            StartAutoReconnectSPPandUSB(istrAddr);
                        }
                    }
                }
                break;
            default:
                break;
        }
        SdmHandler.gLogger.putt("DeviceManagerActivity.sendConnectionState [%d] %s)\n",
                state, istrAddr);
    }
    /**
     * Runs on the main looper and skips type 5 devices. Type 2 devices are checked by their BLE
     * name unless the name maps to scanner type 21. Scanner type 1 is checked only after its setup
     * is done; MSG_SCANNER_SETUP_DONE calls this again at that point. A non-genuine device gets an
     * in-app warning when DeviceManagerActivity is resumed, and an auto-dismissed dialog
     * otherwise, both for 5000 ms.
     */
    void showGenuineWarning(final SioDevice device) {
        Handler hd = new Handler(Looper.getMainLooper());
        hd.post(new Runnable() {
            @Override
            public void run() {
                if(device != null) {
                    String addr = device.getDeviceAddr();
                    String name = device.getDeviceName();
                    int iDevType =device.getDeviceType();
                    if(iDevType != 5) {
                        int scanner_type = ScannerHandler.detectScannerType(name, true);
                        if (iDevType == 2 && scanner_type != 21) {
                            name = device.getBleName();
                        }
                        SdmHandler.gLogger.putt("STATE_CONNECTED.genuinename: %s\n", name);
                        if((scanner_type != 1 || device.getSetupDone()) &&
                                !sdmHandler.isGenuine(addr, name ,iDevType)) {
                            if (DeviceManagerActivity.isActivityResumed()) {
                                callbacks.showWarning("Avoid this dialog by using SerialDeviceManager with genuine Scanfob\u00ae or idChamp brand scanner or get SerialDeviceManager license to use with any scanner.", 5000);
                            } else {
                                showWarningWithAutoDismiss("Avoid this dialog by using SerialDeviceManager with genuine Scanfob\u00ae or idChamp brand scanner or get SerialDeviceManager license to use with any scanner.", 5000);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Вызов таймера для автоматического запуска первой команды
     * @param ConstrAddress - адрес сканера
     * @param iDelay - задержка в миллисекундах
     */
    public void startFirstCommand(final String ConstrAddress, final int iDelay,boolean bOnlyBLE){
            SdmHandler.gLogger.putt("startFirstCommand[%d].\n", iDelay);
        stopFirstCommandTimers();

        final SioDevice device = devListSingl.getDevice(ConstrAddress);
        if(bOnlyBLE == true && DeviceManagerActivity.activeInstance !=null) {
            String bleName = device.getBleName();
            String deviceName = device.getDeviceName();
            // BLE names that start with entry 13 of BlE_DEVICE_NAME_READ are renamed to entry 1 of
            // BlE_ATTACHED_DEVICE, unless the device name already passes isDeviceCfRu5103. Entry
            // 14 maps to entry 2 in the same way.
            if ((bleName.startsWith(ConstantsSdm.BlE_DEVICE_NAME_READ[13]))&&!ScannerHandler.isDeviceCfRu5103(deviceName)) {
                updateDeviceWithNewName(device, ConstantsSdm.BlE_ATTACHED_DEVICE[1]);
                startFirstCommandTimer(ConstrAddress, iDelay, 20000);
            } else if ((bleName.startsWith(ConstantsSdm.BlE_DEVICE_NAME_READ[14]))&&!ScannerHandler.isDeviceBlueSnapRTS(deviceName) ) {
                updateDeviceWithNewName(device, ConstantsSdm.BlE_ATTACHED_DEVICE[2]);
                startFirstCommandTimer(ConstrAddress, iDelay, 20000);
            } else if (ScannerHandler.isDeviceDB9(deviceName)&& SdmHandler.isShowUI &&DeviceManagerActivity.activeInstance !=null) {
                // The choice dialog is posted 20 ms later on the current thread's looper. Its OK
                // button, not this method, starts the first-command timer.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ChoiceBLEAttachedDeviceType(device, iDelay);
                    }
                }, 20);
            }
            else{
                startFirstCommandTimer(ConstrAddress,iDelay,20000);
            }
        }
        else{
        startFirstCommandTimer(ConstrAddress,iDelay,20000);
         }

    }

    /**
     *  Вызов диалогового окно с запросом типа сканера  подключенного к BlueSnap-у по BLE.
     */
    protected void ChoiceBLEAttachedDeviceType( final SioDevice device, final int iDelay) {
        if(DeviceManagerActivity.activeInstance !=null && DeviceManagerActivity.activeInstance.floatingWindow!=null)
        {
            DeviceManagerActivity.activeInstance.floatingWindow.close();
        }
        final String[] BlE_DEVICE_NAME_READ = Arrays.copyOf(ConstantsSdm.BlE_ATTACHED_DEVICE,ConstantsSdm.BlE_ATTACHED_DEVICE.length);
        BlE_DEVICE_NAME_READ[0] = device.getDeviceName();

        String title = context.getString(R.string.select_type_of_attached_bluesnap_sdm);
        doShowBLEAttachedToBlueSnapDeviceChoice(title,BlE_DEVICE_NAME_READ, device,iDelay);
    }

    /* Показываем диалог выбора типа устройства */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void doShowBLEAttachedToBlueSnapDeviceChoice(String title,final String[] values,final SioDevice device, final int iDelay) {
        final String[] items = values.clone();
        SdmHandler.gLogger.putt("doShowBLEAttachedToBlueSnapDeviceChoice has %d records\n", values.length);
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceManagerActivity.activeInstance);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdmHandler.gLogger.putt("doShowBLEAttachedToBlueSnapDeviceChoice OK\n");
                if (select_type_attached_bluesnap > 0) {
                    updateDeviceWithNewName(device, values[select_type_attached_bluesnap]);
                }
                startFirstCommandTimer(device.getDeviceAddr(), iDelay, 20000);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdmHandler.gLogger.putt("doShowBLEAttachedToBlueSnapDeviceChoice Cancel\n");
            }
        });
        try {
            builder.setTitle(new String(title.getBytes("UTF8"), "UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Row clicks only record the index; nothing changes until OK.
        builder.setSingleChoiceItems(items, select_type_attached_bluesnap , new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdmHandler.gLogger.putt("doShowBLEAttachedToBlueSnapDeviceChoice type: %s\n", values[which]);
                select_type_attached_bluesnap = which;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                setBLEState(device.getDeviceAddr(), 3);
            }
        });

        AlertDialog levelDialog = builder.create();
        levelDialog.show();
    }

    /**
     * Обновление состояния устройства после получения его имени. Вызывается диалоговым окном.
     * @param device  - устройство
     * @param newName - имя устройства
     */
    void updateDeviceWithNewName(SioDevice device, String newName) {
        String addr = device.getDeviceAddr();
        String Name = device.getDeviceName();

        SdmHandler.gLogger.putt("updateDeviceWithNewName: addr:%s old name: %s  new_name: %s\n",
                addr, Name, newName);
        deviceAccessorSpp.setDeviceName(device,newName);
        devListSingl.updateDeviceMainValue(device);
        updateDeviceInBtService(device.getDeviceAddr(), device.getDeviceName(), device.getBleName());
        if(DeviceManagerActivity.activeInstance != null)
            DeviceManagerActivity.activeInstance.deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Without a bound service the update is dropped, and the service keeps its previous name for
     * that address.
     */
    public void updateDeviceInBtService(String address, String name, String ble_name) {
        Message msg = Message.obtain(null, SioCommands.MSG_UPDATE_DEVICE);
        Bundle b = new Bundle();
        b.putString("address", address);
        b.putString("name", name);
        b.putString("ble_name", ble_name);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * Same as the three-argument form with obj 0.
     */
    public int doSendCommand(String Address,byte[] Cmd) {
        return doSendCommand(Address,Cmd,0);
    }
    /**
     * Returns 4 when the device is not in STATE_CONNECTED and 0 for a sent command, an unknown
     * address or a write with no bound service. The BLE path returns whatever LeDevice.writeData
     * returns. Addresses that sdmHandler claims go to writeWelvavex. Types 1 and 4 go to the
     * service as MSG_SEND_DATA. Type 5 sends nothing. Other types write to their LeDevice when one
     * exists.
     */
    public int doSendCommand(String Address,byte[] Cmd,int obj) {
        SdmHandler.gLogger.putt("doSendCommand[%s] - bytes\n",Address);

        SioDevice device = devListSingl.getDevice(Address);
        if (device != null) {
            if(device.getDeviceState() != SioDevice.STATE_CONNECTED){
                SdmHandler.gLogger.putt("Remote device is not connected. quit\n");
                return 4;
            }
            if(sdmHandler.isWelvavexDevice(Address)){
                sdmHandler.writeWelvavex(Address,Cmd);
            }
            else {
                int iDevType = device.getDeviceType();
                if(iDevType != 1 && iDevType != 4) {
                    if (iDevType != 5) {
                        LeDevice leDevice = deviceAccessorSpp.getBleDevice(devListSingl.getDevice(Address));
                        if (leDevice != null)
                            return leDevice.writeData(Cmd,obj);
                    }
                }
                else
                {
                    Message msg = Message.obtain(null, SioCommands.MSG_SEND_DATA);
                    Bundle bd = new Bundle();
                    bd.putString("address", Address);
                    // The bytes are cloned, so the caller may reuse its buffer after this returns.
                    bd.putByteArray("data", Cmd.clone());
                    msg.setData(bd);
                    if (bBounded) {
                        mBTServiceBinder.IncomingProc(msg);
                    }
                }
            }
        }
        else {
            SdmHandler.gLogger.putt("DeviceHandler. Device %s not found in list\n", Address);
        }
        return 0;
    }

    /**
     * Public entry for user connect and disconnect. It stops this device's auto-reconnect loop and
     * makes the address the current target for retries and progress timeouts, then delegates. The
     * auto-reconnect task calls connectDisconnectLocal directly so that it does neither.
     */
    public boolean connectDisconnect(SioDevice device,int iConnectIn, Context context) {
        boolean bRet = false;
        String addr = device.getDeviceAddr();
        stopAutoReconnectTimer(addr);

        strCurrentAddrReconnect = addr;
        bRet = connectDisconnectLocal(device,iConnectIn,context);
        return bRet;
    }

    /**
     * iConnectIn 0 disconnects; 1 and 2 connect (2 is used by auto-reconnect and shows no
     * progress). Connecting marks the device active and returns true at once if it is already
     * connected. Disconnecting scanner types 21 and 22 with constant read on asks the user first
     * when UI is allowed. The result is true only when the service is bound and the request was
     * sent or the question was shown.
     */
    public boolean connectDisconnectLocal(SioDevice device,int iConnectIn, Context context) {
        boolean bRet = false;
        boolean  bNeedDisableCmode = false;

        if(device!=null) {
            if (iConnectIn == 0) {
                boolean bBLE = false;
                if (device.getDeviceType() == 2) {
                    bBLE = true;
                }
                int scanner_type = ScannerHandler.detectScannerType(device.getDeviceName(), bBLE);
                SdmHandler.gLogger.putt("DeviceHandler. connectDisconnectLocal[%s]. iConnect=%d  bBLE=%B ScannerType=%d const_read=%B\n",device.getDeviceAddr(), iConnectIn, bBLE, scanner_type, device.getScannerParams().rfid_constant_read);
                // Constant read is checked before the disconnect so it can be turned off while the
                // link is still up.
                if ((scanner_type == 22 || scanner_type == 21) && device.getScannerParams().rfid_constant_read) {
                    SdmHandler.gLogger.putt("DeviceHandler. Stop Constants read before disconnect for SCANNER: %d\n", scanner_type);
                    bNeedDisableCmode = true;
                }
            } else {

                // A connect request makes an inactive device active and saves that before anything
                // else.
                if (!deviceAccessorSpp.getActive(device)) {
                    deviceAccessorSpp.setActive(device,true);
                    devListSingl.updateDeviceMainValue(device);
                }

                if (device.getDeviceState() == SioDevice.STATE_CONNECTED) {
                    callbacks.sendUpdateDeviceList(device.getDeviceAddr());
                    SdmHandler.gLogger.putt("DeviceHandler.Device already connected: %s ****\n", device.getDeviceAddr());
                    showToast(String.format("%s[%s] is already connected.",
                            device.getDeviceName(), device.getDeviceAddr()), device.getDeviceAddr());
                    return true;
                }
            }
        }

        if (bBounded) {
            //Check Stop Scan and Constant Read
            if(bNeedDisableCmode && SdmHandler.isShowUI && DeviceManagerActivity.activeInstance != null) {
                askDisablCMode(device,context);
            }
            else{
                doConnectDisconnect( device, iConnectIn);
            }
            bRet = true;
        }

        return bRet;
    }
    /**
     * iConnectIn becomes 0 or 1. For example, 2 becomes 1 but skips the progress dialog because of
     * the check against 2 below. On connect the adapter's Bluetooth type is refreshed first. Type
     * 2 also asks BleHandler on the main looper, passing the auto-reconnect setting, and then
     * falls through to the service message as well. Type 5 uses SioLLRP only and returns.
     */
    void doConnectDisconnect(final SioDevice device,final int iConnectIn){
        SdmHandler.gLogger.putt("DeviceHandler.doConnectDisconnect [%s] [dev_type:%d]. iConnectIn=%d\n", device.getDeviceAddr(), device.getDeviceType(), iConnectIn);
        int iConnect = 0;
        if (iConnectIn > 0) {
            iConnect = 1;
        }
        if (iConnect > 0) {
            UpdateBluetoothDeviceType(device);
        }
        int deviceType = device.getDeviceType();
        if (iConnectIn < 2) {
            MakeProgress(device.getDeviceAddr(), iConnect, "");
        }
        if (deviceType == 2 && bleHandler !=null) {
            final  int iConnectFinal = iConnect;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bleHandler.ConnectDisconnect(device.getDeviceAddr(), iConnectFinal, devListSingl.getCommonParams().bAutoReconnect);
                }
            });
        } else if(deviceType == 5){
            if (iConnect == 0){
                SioLLRP.getInstance().disconnectLLRP(device.getDeviceAddr());
            }
            else{
                SioLLRP.getInstance().connectLLRP(device.getDeviceAddr());
            }
            return;
        }
        //Connect
        SendConnectDisconnectToBTservice(device , iConnect);
    }

    /**
     * Runs only on API 18 (JELLY_BEAN_MR2) and above, where BluetoothDevice.getType exists, and
     * only for types 1, 2 and 11. It stores the adapter's type when it is positive and differs
     * from the stored value, so a 0 result never overwrites a known type.
     */
    void UpdateBluetoothDeviceType(SioDevice device ){
        int btType;
        int making_bt_type = Build.VERSION.SDK_INT;
        BluetoothAdapter bta = UtilsSDM.getBluetoothAdapter(context);
        if (bta != null && device != null &&
                (device.getDeviceType() == 1 || device.getDeviceType() == 2
                        || device.getDeviceType() == 11 ) ) {
            String addr = device.getDeviceAddr();
            BluetoothDevice remoteDevice = bta.getRemoteDevice(addr);
            if (remoteDevice != null && making_bt_type >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btType = remoteDevice.getType();
                int old_btType = device.getBtDeviceType();
                if (btType > 0 && old_btType != btType) {
                    SdmHandler.gLogger.putt("DeviceHandler.doConnectDisconnect. UpdateBluetoth Device Type: %d->%d\n", old_btType, btType);
                    devListSingl.setBtDeviceType(addr, btType);
                }
            }
        }
    }
    /**
     * arg1 carries the 0 or 1 connect flag. The Bundle adds the type, names and address the
     * service needs to open the link. The binder is called without checking bBounded, so callers
     * must check it.
     */
    public void SendConnectDisconnectToBTservice(SioDevice device,int connect){
        Message msg = Message.obtain(null, SioCommands.MSG_CONNECT_DISCONNECT, connect, -1);
        Bundle b = new Bundle();
        b.putInt("device_type", device.getDeviceType());
        b.putString("name", device.getDeviceName());
        b.putString("ble_name", device.getBleName());
        b.putString("address", device.getDeviceAddr());
        msg.setData(b);
        mBTServiceBinder.IncomingProc(msg);
    }
    /**
     * OK sends constant read off without a beep, then disconnects 200 ms later so the off command
     * goes out while the link is still up. Cancel disconnects at once and leaves constant read on.
     * Both buttons disconnect.
     */
    private void askDisablCMode(final SioDevice device, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceManagerActivity.activeInstance);
        builder.setCancelable(false);
        builder.setTitle("Constant Read Mode");
        builder.setMessage(String.format("%s\nhas cMode ON.\nSet cMode OFF and disconnect?",
                device.getDeviceName()));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdmHandler.gLogger.putt("DeviceHandler. askDisablCMode. Selected: OK\n");
                setConstantRead(device.getDeviceAddr(),false,false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        SdmHandler.gLogger.putt("DeviceHandler. postDelayed 200ms");
                        doConnectDisconnect( device, 0);
                    }
                }, 200);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdmHandler.gLogger.putt("DeviceHandler. askDisablCMode. Selected: CANCEL\n");
                doConnectDisconnect( device, 0);
            }
        });
        AlertDialog levelDialog = builder.create();
        levelDialog.show();
    }

    /**
     * Copies every ScannerParams field into a Bundle on Message what 120 for the service to apply.
     * For scanner types other than 104 it first opens the configuration progress and the 7-second
     * setup timer, which MSG_SCANNER_SETUP_DONE or MESSAGE_SDM_SCANNER_NO_RESPONSE ends. While a
     * setup mode is pending on mBSSetup, a type 104 scanner first gets setupBluesnap with its own
     * progress, and the mode is then cleared.
     */
    public void setScannerSettings(String addr) {
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null) {
            ScannerParams scanParams = device.getScannerParams();
            if (scanParams == null) {
                SdmHandler.gLogger.putt("DeviceHandler.scanParams is null\n");
                return;
            }

            boolean bBLE = false;
            if (device.getDeviceType() == 2) {
                bBLE = true;
            }
            int scanner_type = ScannerHandler.detectScannerType(device.getDeviceName(), bBLE);

            // mBSmode is cleared only after a type 104 scanner runs setup, so it stays pending for
            // the next such device.
            if(mBSSetup.mBSmode != 0){
                if(scanner_type == 104) {
                    setupBluesnap(addr);
                    MakeProgress(addr, 5, "");
                    mBSSetup.mBSmode = 0;
                }
            }
            SdmHandler.gLogger.putt("DeviceHandler.setScannerSettings\n");
            Message msg = Message.obtain(null, 120);
            Bundle b = new Bundle();
            b.putString("address", addr);
            b.putBoolean("rfid_constant_read", scanParams.rfid_constant_read);
            b.putBoolean("rfid_rssi_post", scanParams.rfid_rssi_post);
            b.putBoolean("show_batt", scanParams.show_batt);
            b.putInt("rfid_scanning_time", scanParams.rfid_scanning_time);
            b.putInt("rfid_interval_time", scanParams.rfid_interval_time);
            b.putInt("rfid_reader_power", scanParams.rfid_reader_power);
            b.putString("rfid_scanfob_nfc_mode", scanParams.rfid_scanfob_nfc_mode);
            b.putString("epc_posting_format", scanParams.epc_posting_format);
            b.putString("byte_order_post", scanParams.byteOrderPost);
            b.putString("tid_posting_format", scanParams.tid_posting_format);
            b.putString("utidu_posting_format", scanParams.utidu_posting_format);

            b.putString("userdata_posting_format", scanParams.userdata_posting_format);
            b.putString("write_id_format", scanParams.write_id_format);
            b.putString("userdata_size", scanParams.userdata_size);
            b.putString("tag_type", scanParams.tag_type);
            b.putString("rfid_delimiter", scanParams.rfid_delimiter);

            b.putInt("start_byte", scanParams.iStartByte);
            b.putInt("action_byte", scanParams.iActionByte);
            b.putBoolean("beep", scanParams.bBeep);
            b.putBoolean("batch_mode", scanParams.batch_mode);
            b.putBoolean("autoclear_batch", scanParams.autoclear_batch);
            b.putBoolean("setup_time", scanParams.setup_time);
            b.putBoolean("raw_mode", scanParams.bRawMode);
            b.putBoolean("rs4_ble_mode", scanParams.RS4BLEMode);
            b.putInt("packet_by_timer", scanParams.packet_by_timer);
            b.putInt("auto_off_time", scanParams.auto_off_time);
            b.putString("utidu_posting_format", scanParams.utidu_posting_format);
            b.putString("rs4_pacs_credential_format", scanParams.RS4PACSCredentialFormat);
            b.putInt("fixed_number_digits", scanParams.fixed_number_digits);

            msg.setData(b);
            // Without a bound service nothing is sent and no progress or setup timer starts.
            if (bBounded) {
                if(scanner_type != 104) {
                    String Title = String.format("Setup: %s", device.getDeviceName());
                    // Показываем диалоговое окно
                    callbacks.ShowProgress(addr, 3, "Configuration", Title);
                    callbacks.onScannerSetupStart(device.getDeviceAddr(),device.getDeviceName());
                    callbacks.ProgressMessage(addr, 3, 0, "Configuration", Title);
                    startSetupDeviceTimer(device.getDeviceAddr());
                }
                mBTServiceBinder.IncomingProc(msg);
            }
        }
    }

    /**
     * Sends only the show_batt flag. It returns without sending when the device is unknown or has
     * no ScannerParams.
     */
    public void setShowBattery(String addr) {
        SioDevice device = devListSingl.getDevice(addr);
        if (device==null) return;
        ScannerParams scanParams = device.getScannerParams();
        if (scanParams == null) {
            SdmHandler.gLogger.putt("DeviceHandler.scanParams is null\n");
            return;
        }
        SdmHandler.gLogger.putt("DeviceHandler.setShowBattery\n");

        Message msg = Message.obtain(null, SioCommands.MSG_SET_SHOW_BATTERY);
        Bundle b = new Bundle();
        b.putString("address", addr);
        b.putBoolean("show_batt", scanParams.show_batt);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }

    }

    /**
     * Проверка, поддерживает ли сканер функцию вызова функции сканирования с помощью кнопок громкость +/-
     *
     * @return - true - поддрживает
     */
    public boolean isScannerSupportTrigger(String addr) {
        boolean bRet = false;
        SdmHandler.gLogger.putt("DeviceHandler.isScannerSupportTrigger %s\n", addr);
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null) {
            SdmHandler.gLogger.putt("DeviceHandler.isScannerSupportTrigger name = %s , %s\n",
                    device.getDeviceName(), device.getBleName());
            String name = device.getDeviceName();

            if (ScannerHandler.isDeviceScanfob(name) || ScannerHandler.isDeviceScanfob2Di(name)|| ScannerHandler.isDeviceDISTO(name)
                    || ScannerHandler.isDeviceU1862(name) || ScannerHandler.isDeviceScanfobQID(name) ||
                    ScannerHandler.isDeviceFS900(name) || ScannerHandler.isDeviceIdBlue(name) ||  ScannerHandler.isDeviceScanfobUHF(name)
                    || ScannerHandler.isDeviceScanfobHF(name)|| ScannerHandler.isDeviceUhf1128(name)) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Returns 1 unless the device is connected and its name falls in one of the two groups, and 0
     * otherwise, even when the service is not bound. The first group gets a plain MSG_SCAN. The
     * second starts an RFID tag search and carries the posting formats and constant-read flag that
     * the service needs to format results.
     */
    public int doSendScanCommand(String addr) {
        SioDevice device = devListSingl.getDevice(addr);
        int iRet = 1;
        if (device != null) {
            SdmHandler.gLogger.putt("DeviceHandler.doSendScanCommand\n");
            if (device.getDeviceState() == SioDevice.STATE_CONNECTED) {
                ScannerParams scanParams = device.getScannerParams();
                String name = device.getDeviceName();
                SdmHandler.gLogger.putt("send SendScanCommand for device %s (%s)\n", addr, device.getDeviceName());
                if (ScannerHandler.isDeviceScanfob(name) || ScannerHandler.isDeviceScanfob2Di(name)
                        || ScannerHandler.isDeviceDISTO(name) || ScannerHandler.isDeviceU1862(name)
                        || ScannerHandler.isDeviceScanfobQID(name)) {
                    Message msg = Message.obtain(null, SioCommands.MSG_SCAN);
                    Bundle b = new Bundle();
                    b.putString("address", addr);
                    msg.setData(b);
                    if (bBounded) {
                        mBTServiceBinder.IncomingProc(msg);
                    }
                    iRet = 0;
                } else if (ScannerHandler.isDeviceFS900(name) || ScannerHandler.isDeviceIdBlue(name)
                        || ScannerHandler.isDeviceScanfobUHF(name) || ScannerHandler.isDeviceScanfobHF(name)
                        || ScannerHandler.isDeviceUhf1128(name)) {
                    SdmHandler.gLogger.putt("VOLUME UP - start TAG reading\n");
                    Message msg = Message.obtain(null, SioCommands.MSG_RFID_START_SEARCHTAGS);
                    Bundle b = new Bundle();
                    b.putString("address", addr);
                    b.putString("tag_type", scanParams.tag_type);
                    b.putString("rfid_delimiter", scanParams.rfid_delimiter);
                    b.putString("epc_posting_format", scanParams.epc_posting_format);
                    b.putString("byte_order_post", scanParams.byteOrderPost);
                    b.putString("tid_posting_format", scanParams.tid_posting_format);
                    b.putString("utidu_posting_format", scanParams.utidu_posting_format);
                    b.putString("userdata_posting_format", scanParams.userdata_posting_format);
                    b.putString("write_id_format", scanParams.write_id_format);
                    b.putString("userdata_size", scanParams.userdata_size);
                    b.putBoolean("rfid_constant_read", scanParams.rfid_constant_read);
                    msg.setData(b);
                    if (bBounded) {
                        mBTServiceBinder.IncomingProc(msg);
                    }
                    iRet = 0;
                }
            } else {
                SdmHandler.gLogger.putt("DeviceHandler:Scanner is not connected now\n");
            }
        }
        return iRet;
    }

    /**
     * Запускает таймер первой-автоматической команды (установка настроечных атрибутов сканера)
     *
     * @param iInterval на сколько задержать перед первым выполнением
     * @param period    сколько ждать до повтора
     */
    void startFirstCommandTimer(String addr, final int iInterval, final int period) {
        SdmHandler.gLogger.putt("startFirstCommandTimer (%s)\n", addr);
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null) {
            TimerTask taskFirstCommand = new TimerTask() {
                // Keeps the address, not the device, so each run looks up the current SioDevice in
                // the list.
                public  String Address= addr;

                public void run() {

                    SioDevice device =  devListSingl.getDevice(Address);
                    if (device != null&&device.getDeviceState() == SioDevice.STATE_CONNECTED) {
                        String scannerName = device.getDeviceName();
                        TimerTask taskTimer = deviceAccessorSpp.getTaskTimer(device);
                        Timer timerTimer = deviceAccessorSpp.getTimerFirst(device);
                        SdmHandler.gLogger.putt("send First command for device [%s] %s\n", this.Address, scannerName);
                        if (taskTimer != null) {
                            SdmHandler.gLogger.putt("taskFirstCommand.cancel()\n");
                            taskTimer.cancel();
                            deviceAccessorSpp.setTaskTimer(device,null);
                        }
                        if (timerTimer != null) {
                            SdmHandler.gLogger.putt("timerFirstCommand.cancel()\n");
                            timerTimer.cancel();
                            deviceAccessorSpp.setTimerFirst(device,null);
                        }
                        // Runs on the Timer's thread, not the main thread.
                        setScannerSettings(this.Address);
                    }
                }
            };
            deviceAccessorSpp.setTaskTimer(device,taskFirstCommand);
            Timer timerFirstCommand = new Timer();
            timerFirstCommand.scheduleAtFixedRate(taskFirstCommand, iInterval, period);
            deviceAccessorSpp.setTimerFirst(device,timerFirstCommand);
        }

    }

    /**
     * Cancels and clears the first-command Timer pair of every listed device.
     */
    void stopFirstCommandTimers() {
        SdmHandler.gLogger.putt("stopFirstCommandTimer\n");
        if(null !=devListSingl) {
            SearchableList<SioDevice> devices = devListSingl.getDeviceList();
            if (devices != null) {
                for (SioDevice device : devices) {
                    TimerTask taskTimer = deviceAccessorSpp.getTaskTimer(device);
                    Timer timerTimer = deviceAccessorSpp.getTimerFirst(device);
                    if (taskTimer != null) {
                        SdmHandler.gLogger.putt("taskFirstCommand.cancel()\n");
                        taskTimer.cancel();
                        deviceAccessorSpp.setTaskTimer(device,null);

                    }
                    if (timerTimer != null) {
                        SdmHandler.gLogger.putt("timerFirstCommand.cancel()\n");
                        timerTimer.cancel();
                        deviceAccessorSpp.setTimerFirst(device,null);
                    }
                }
            }
        }
    }

    /**
     * Starts only for types 1 and 4. The first try comes 6000 ms after the drop and then every
     * 6000 ms. A run does nothing while the device is connecting, sends connect code 2 while
     * CheckNeedAutoreconnect holds, and stops the loop once it no longer holds. The loop also ends
     * when state 3 reaches ParseBluetoothState or when the user calls connectDisconnect.
     */
    void StartAutoReconnectSPPandUSB(final String addr){
        SdmHandler.gLogger.putt("StartAutoReconnectSPPandUSB (%s)\n", addr);
        final int nPeriod = 6*1000;
        int nDelay = nPeriod;
        final SioDevice device = devListSingl.getDevice(addr);
        if (device != null && (device.getDeviceType() == 1 || device.getDeviceType() == 4 ) ){
            TimerTask taskAutoReconnect = new TimerTask() {
                public  String Address = addr;
                @Override
                public void run() {
                    SdmHandler.gLogger.putt("StartAutoReconnectSPPandUSB.run() (%s)\n", this.Address);

                    SioDevice device = null;
                    device = devListSingl.getDevice(Address);
                    if (device == null) return;
                    if(device.getDeviceState() == SioDevice.STATE_CONNECTING) {
                        SdmHandler.gLogger.putt("StartAutoReconnectSPPandUSB.run() (%s) Connecting\n", this.Address);
                    }
                    else {
                        if(CheckNeedAutoreconnect(this.Address)) {
                            // Code 2 skips the progress dialog. Going through
                            // connectDisconnectLocal keeps this timer running and leaves
                            // strCurrentAddrReconnect as it is.
                            connectDisconnectLocal(device, 2, context);
                        }
                        else
                        {
                            stopAutoReconnectTimer(this.Address);
                        }
                    }
                }
            };

            deviceAccessorSpp.setTaskAutoReconnect(device,taskAutoReconnect);
            Timer timerAutoReconnect = new Timer();
            timerAutoReconnect.scheduleAtFixedRate(taskAutoReconnect, nDelay, nPeriod);//(TimerTask) task, long delay, long period
            deviceAccessorSpp.setTimerAutoReconnect(device, timerAutoReconnect);
        }
    }
    /**
     * True only for a listed type 1 or 4 device that is not connected while the common
     * auto-reconnect setting is on. Turning the setting off therefore ends every loop at its next
     * run.
     */
    boolean CheckNeedAutoreconnect(String addr){
        boolean bRet = false;
        SioDevice device =  devListSingl.getDevice(addr);
        if(device != null
                &&(device.getDeviceType() == 1
                        || device.getDeviceType() == 4)
                &&devListSingl.getCommonParams().bAutoReconnect
                &&device.getDeviceState() != SioDevice.STATE_CONNECTED)
            bRet = true;
        SdmHandler.gLogger.putt("StartAutoReconnectSPPandUSB (%s) Res:%B\n", addr,bRet);
        return bRet;
    }

    /**
     * Ignores devices of other types, matching the types StartAutoReconnectSPPandUSB accepts. Task
     * and Timer are both cancelled and cleared, so getTimerAutoReconnect returns null afterwards,
     * which ParseBluetoothState uses to decide whether a loop is running.
     */
    void stopAutoReconnectTimer(String addr) {
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null && (device.getDeviceType() == 1 || device.getDeviceType() == 4)) {
            String scannerName = device.getDeviceName();
            TimerTask taskAutoReconnect = deviceAccessorSpp.getTaskAutoReconnect(device);
            Timer timerAutoReconnect = deviceAccessorSpp.getTimerAutoReconnect(device);
            SdmHandler.gLogger.putt("stopAutoReconnectTimer [%s] %s\n", addr, scannerName);
            if (taskAutoReconnect != null) {
                SdmHandler.gLogger.putt("taskAutoReconnect.cancel()\n");
                taskAutoReconnect.cancel();
                deviceAccessorSpp.setTaskAutoReconnect(device,null);
            }
            if (timerAutoReconnect != null) {
                SdmHandler.gLogger.putt("timerAutoReconnect.cancel()\n");
                timerAutoReconnect.cancel();
                deviceAccessorSpp.setTimerAutoReconnect(device,null);
            }
        }
    }
    /**
     * Cancels the auto-reconnect pair of every listed device regardless of type.
     */
    void stopAutoReconnectTimers() {
        SdmHandler.gLogger.putt("stopAutoReconnectTimers\n");
        if (null != devListSingl) {
            SearchableList<SioDevice> devices = devListSingl.getDeviceList();
            if (devices != null) {
                for (SioDevice device : devices) {
                    TimerTask taskAutoReconnect = deviceAccessorSpp.getTaskAutoReconnect(device);
                    Timer timerAutoReconnect = deviceAccessorSpp.getTimerAutoReconnect(device);
                    if (taskAutoReconnect != null) {
                        SdmHandler.gLogger.putt("taskAutoReconnect.cancel()\n");
                        taskAutoReconnect.cancel();
                        deviceAccessorSpp.setTaskAutoReconnect(device,null);
                    }
                    if (timerAutoReconnect != null) {
                        SdmHandler.gLogger.putt("timerAutoReconnect.cancel()\n");
                        timerAutoReconnect.cancel();
                        deviceAccessorSpp.setTimerAutoReconnect(device,null);
                    }
                }
            }
        }
    }
    /**
     * A watchdog for the heartbeat tag. The period is stream_monitor_time times 5000 ms, so a
     * setting of 3 gives 15000 ms, and 0 starts nothing. Its first run stops its own Timer, so it
     * fires once. If a heartbeat is configured, it sets monitor state 4 and disconnects a
     * connected device, which makes ParseBluetoothState reconnect 2300 ms later; otherwise it sets
     * state 3. Each heartbeat scan in the receive path stops and restarts it, so it fires only
     * after a full period without one.
     */
    void startStreamMonitorTimer(String addr) {
        SioDevice device = devListSingl.getDevice(addr);
        int period = device.getScannerParams().stream_monitor_time*5000;
        SdmHandler.gLogger.putt("StartStreamMonitorTimer[%s] Timer:%d\n", addr, period);
        if(device!= null &&period > 0){
            TimerTask taskStreamMonitor = new TimerTask() {
                public  String Address= addr;
                @Override
                public void run() {
                    SdmHandler.gLogger.putt("StartStreamMonitor.run() (%s)\n", this.Address);
                    SioDevice device =  devListSingl.getDevice(Address);
                    if(device != null) {
                        stopStreamMonitorTimer(Address);
                        // The heartbeat tag and time are read again here, so a setting changed
                        // after the timer started is used.
                        boolean bNeedDisconnect = HeartbeatTag.length() > 0 && device.getScannerParams().stream_monitor_time>0;
                        SdmHandler.gLogger.putt("bNeedDisconnect:%B\n", bNeedDisconnect);

                        if (bNeedDisconnect) {
                            deviceAccessorSpp.setStreamMonitorState(device,0);//monitor stop
                            if (device.getDeviceState() == SioDevice.STATE_CONNECTED) {
                                SdmHandler.gLogger.putt("StartStreamMonitor.run() (%s) Connected\n", this.Address);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        CallbacksSender.getInstance().onDataStreamMonitorState(Address, 0);// monitor stop
                                    }
                                });
                                deviceAccessorSpp.setStreamMonitorState(device,4);// reconnect
                                sdmHandler.disconnect(Address);
                            }

                        } else {
                            deviceAccessorSpp.setStreamMonitorState(device,3);
                        }
                    }
                }
            };
            deviceAccessorSpp.setTaskStreamMonitor(device,taskStreamMonitor);
            Timer timerStreamMonitor = new Timer();
            timerStreamMonitor.scheduleAtFixedRate(taskStreamMonitor, period, period);
            deviceAccessorSpp.setTimerStreamMonitor(device,timerStreamMonitor);
        }
    }

    /**
     * Clears both the task and the Timer, so the receive path's null check on
     * getTimerStreamMonitor can start a new watchdog.
     */
    void stopStreamMonitorTimer(String addr) {
        SioDevice device = devListSingl.getDevice(addr);
        if(device!= null){
            String scannerName = device.getDeviceName();
            TimerTask taskStreamMonitor = deviceAccessorSpp.getTaskStreamMonitor(device);
            Timer timerStreamMonitor = deviceAccessorSpp.getTimerStreamMonitor(device);
            SdmHandler.gLogger.putt("stopStreamMonitorTimer [%s] %s\n",addr, scannerName);
            if (taskStreamMonitor != null) {
                SdmHandler.gLogger.putt("taskStreamMonitor.cancel()\n");
                taskStreamMonitor.cancel();
                deviceAccessorSpp.setTaskStreamMonitor(device,null);
            }
            if (timerStreamMonitor != null) {
                SdmHandler.gLogger.putt("timerStreamMonitor.cancel()\n");
                timerStreamMonitor.cancel();
                deviceAccessorSpp.setTimerStreamMonitor(device,null);
            }
        }
    }

    /**
     * Cancels the stream-monitor pair of every listed device.
     */
    void stopStreamMonitorTimers() {
        SdmHandler.gLogger.putt("stopStreamMonitorTimers\n");
        if(null !=devListSingl) {
            SearchableList<SioDevice> devices = devListSingl.getDeviceList();
            if (devices != null) {
                for (SioDevice device : devices) {
                    TimerTask taskStreamMonitor = deviceAccessorSpp.getTaskStreamMonitor(device);
                    Timer timerStreamMonitor = deviceAccessorSpp.getTimerStreamMonitor(device);
                    if (taskStreamMonitor != null) {
                        SdmHandler.gLogger.putt("taskStreamMonitor.cancel()\n");
                        taskStreamMonitor.cancel();
                        deviceAccessorSpp.setTaskStreamMonitor(device,null);
                    }
                    if (timerStreamMonitor != null) {
                        SdmHandler.gLogger.putt("timerStreamMonitor.cancel()\n");
                        timerStreamMonitor.cancel();
                        deviceAccessorSpp.setTimerStreamMonitor(device,null);
                    }
                }
            }
        }
    }

    /**
     * передача данных в сервис
     * @param Address - адрес BLTE  адаптера
     * @param cmd - команда
     * @param iConnect  - первый аргумент сообщения
     * @param ObjSN - второй аргумент сообщения
     * @param strObj - строка для передачи даннх
     */
    public void SendCmdFromBLE(String Address  ,int cmd , int iConnect,int ObjSN, String strObj ) {
         SdmHandler.gLogger.putt("[Addr=%s] SendDataFromBLE[MsgID=%d]\n", Address,cmd);
         if(strObj != null)
             SdmHandler.gLogger.putt("str=%s\n",strObj);
            Message msg = null;
            msg = Message.obtain(null, cmd,iConnect, ObjSN, strObj);
            Bundle b = new Bundle();
            b.putString("address", Address);
            if (strObj != null) {
                b.putByteArray("data", strObj.getBytes());
            }
            b.putBoolean("ble_service", true);
            msg.setData(b);
            if (bBounded) {
                mBTServiceBinder.IncomingProc(msg);
            }
    }


    /**
     * For a listed device that supports battery reporting, it stores the level, refreshes the list
     * and reports it when show_batt is on. A level under 15 raises one notification while the
     * low-battery flag is set, then clears the flag: 14 notifies, and a later 10 does not. An
     * address not in the list is reported as a built-in reader level when built-in readers are
     * present.
     */
    public void onBatteryLevel(String addr, int lvl) {
        SdmHandler.gLogger.putt("onBatteryLevel %s, %d\n", addr, lvl);
        int builtin_count= 0;
        BuiltInReaderManager bir = sdmHandler.getBuildInReaderManager();
        if (bir != null) {
            builtin_count = bir.CountBuildInReaderPresent();
        }
        SioDevice device = devListSingl.getDevice(addr);
        if ( device != null &&checkSupportBatteryLevel(device)) {
            deviceAccessorSpp.setBattLevel(device,lvl);
            callbacks.sendUpdateDeviceList(addr);

            boolean isShow = false;
            // Do we show it?
            isShow = device.getScannerParams().show_batt;
            if(isShow) {
                callbacks.onBattLevel(addr, lvl);
            }

            if ( device != null && deviceAccessorSpp.getNeedLowBatteryNotif(device)) {
                if(lvl < 15){
                    sdmHandler.showAutoDismissNotification("Low battery",
                            String.format("Device %s  Battery %d\n", device.getDeviceName(),lvl), true,
                            devListSingl.getCommonParams().strSoundOnOutOfRange,false);
                    deviceAccessorSpp.setNeedLowBatteryNotif(device,false);
                }
            }
        }
        else if (builtin_count > 0){
            SdmHandler.gLogger.putt("onBatteryLevel builtInCount: %d\n", builtin_count);
            callbacks.sendUpdateBuiltInBattery(addr,lvl);
        }
    }

    /**
     * Non-BLE devices always count as supporting it. A BLE device does too unless its LeDevice
     * reports service type 0 and its name matches none of the five models checked. A missing
     * LeDevice gives -1, which also counts as supporting.
     */
    boolean checkSupportBatteryLevel(SioDevice device){
        boolean bRet = false;
        if(device != null) {
            boolean bBLE = device.getDeviceType() == 2;
            if(bBLE){

                bRet = true;

                String deviceName = device.getDeviceName();
                LeDevice leDevice = deviceAccessorSpp.getBleDevice(device);
                int bleServType = (leDevice != null)?leDevice.getBLEserviseType():-1;
                if(bleServType == 0 &&
                        !(ScannerHandler.isDeviceDB9(deviceName) || ScannerHandler.isDeviceRS3(deviceName)||
                                ScannerHandler.isDeviceRS4(deviceName) || ScannerHandler.isDeviceDX1(deviceName)|| ScannerHandler.isDeviceNF2(deviceName))
                        ) {
                    bRet = false;
                }
                SdmHandler.gLogger.putt("checkSupportBatteryLevel: %B\n",bRet);
            }
            else{
                bRet = true;
            }
        }
        return bRet;
    }
    /**
     * State 3 first sends a connect (1) to the service so it attaches to the now-open BLE link,
     * then reports the state through SendCmdFromBLE with arg2 -1.
     */
    public void setBLEState(String addr, int state) {
        if (state == 3) {
            SioDevice device = devListSingl.getDevice(addr);
            if (device != null)
                SendConnectDisconnectToBTservice(device, 1);
        }
        SendCmdFromBLE(addr, SioCommands.MSG_CONNECTION_STATUS, state, -1, null);
    }

    /**
     * Process 1 and 2 get fixed texts; any other value updates the connect progress with an empty
     * message. MakeProgress command 3 changes only the message line.
     */
    public void setBLEProcess(String Address, int process) {
        String Message = "";
        switch (process) {
            case 1: {
                Message = "Reading BLE Services...";
                break;
            }
            case 2:
                Message = "Configuration...";
                break;
            default:
                break;
        }
        MakeProgress(Address, 3, Message);
    }

    /**
     * Passes data received on a BLE characteristic to the service for parsing. obect goes in arg1,
     * and the characteristic UUID travels with the bytes.
     */
    public void sendBleData(String addr, String uuid_char, byte[] data,int obect) {
        Message msg = Message.obtain(null, SioCommands.MSG_RECEIVE_DATA_B);
        msg.arg1 = obect;

        Bundle b = new Bundle();
        b.putString("address", addr);
        b.putByteArray("data", data);
        b.putString("characteristic", uuid_char);


        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * Like the other one-message senders below, it drops the request silently when the service is
     * not bound and reports no result.
     */
    public void sendStopSearching(String address) {
        Message msg = Message.obtain(null, SioCommands.MSG_RFID_STOP_SEARCHTAGS);
        Bundle b = new Bundle();
        b.putString("address", address);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * Returns 0 once the request is handed over, even when the service is not bound, 4 when the
     * device is not connected, and 21 when the address is unknown.
     */
    public int sendSetTime(String addr) {
        SdmHandler.gLogger.putt("sendSetTime\n");
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null) {
            if(device.getDeviceState() != SioDevice.STATE_CONNECTED){
                SdmHandler.gLogger.putt("Remote device is not connected. quit\n");
                return 4;
            }

            Message msg = Message.obtain(null, SioCommands.MESSAGE_SETTIME);
            Bundle b = new Bundle();
            b.putString("address", addr);
            msg.setData(b);
            if (bBounded) {
                mBTServiceBinder.IncomingProc(msg);
            }

            return 0;

        } else {
            SdmHandler.gLogger.putt("DeviceHandler. Device %s not found in list\n", addr);
            return 21;
        }
    }

    /**
     * arg1 0 selects constant-read mode and arg2 is 1 for on and 0 for off. The beep flag goes in
     * the Bundle. askDisablCMode uses this with beep false before a disconnect.
     */
    public void setConstantRead(String ConstrAddress, boolean bEnable, boolean beep) {
        SdmHandler.gLogger.putt("DeviceHandler. setConstantRead[%s]: Enable=%B Beep=%B\n",ConstrAddress, bEnable, beep);

        Message msg = Message.obtain(null, SioCommands.MESSAGE_SET_CONSTANT_READ);
        msg.arg1 = 0;// CMode[0]
        msg.arg2 = bEnable?1:0;// On-off
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putBoolean("beep", beep);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * Unlike setConstantRead, the flag is passed as given and no beep option is sent. The
     * "write_epc_cmode_cmd" broadcast calls this, and the service reply comes back as
     * MESSAGE_SDM_CMODE_RESPONSE.
     */
    public void sendConstantReadLocal(String ConstrAddress, int nFlag) {
        SdmHandler.gLogger.putt("DeviceHandler. sendLocalConstantRead[%s]: Enable=%d\n",ConstrAddress, nFlag);

        Message msg = Message.obtain(null, SioCommands.MESSAGE_SET_CONSTANT_READ_LOCAL);
        msg.arg1 = 0;// CMode[0]
        msg.arg2 = nFlag;// On-off
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * Asks the service to end a pending EPC write for this address.
     */
    public void stopWriteEPC(String ConstrAddress) {
        SdmHandler.gLogger.putt("DeviceHandler. MESSAGE_TIMEOUT_WRITE_EPC[%s]\n",ConstrAddress);
        Message msg = Message.obtain(null, SioCommands.MESSAGE_TIMEOUT_WRITE_EPC);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * The service reports the outcome as MSG_WRITE_EPC_RESP. The receive path also calls this when
     * a tag ID is waiting and a scan arrives.
     */
    public void writeEPC(String ConstrAddress, String strTag) {
        SdmHandler.gLogger.putt("DeviceHandler. writeId[%s]: Tag=%s\n", ConstrAddress, strTag);


        Message msg = Message.obtain(null, SioCommands.MSG_WRITE_EPC);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putString("tag", strTag);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * запись Tag USERDATA
     *
     * @param ConstrAddress   - адрес сканера
     * @param iOffset         - адрес записи в USERDATA
     * @param strTag          - EPC метки
     * @param strUserDataHexa - данные USERDATA
     */
    public void writeUserData(String ConstrAddress, int iOffset, String strTag, String strUserDataHexa) {
        // Only logs and forwards. The offset and hex user data are not checked here, so the
        // service must reject bad values.
        SdmHandler.gLogger.putt("DeviceHandler. writeUserData[%s]: Tag=%s, iOffset:%d  UserData:%s\n", ConstrAddress, strTag, iOffset, strUserDataHexa);

        Message msg = Message.obtain(null, SioCommands.MSG_WRITE_USERDATA);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putString("tag", strTag);
        b.putString("user_data", strUserDataHexa);
        b.putInt("offset", iOffset);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * чтение Tag USERDATA
     *
     * @param ConstrAddress   - адрес сканера
     * @param iOffset         - адрес чтения в USERDATA
     * @param iLength         - длина читаемых данных
     * @param strTag          - EPC метки
     */
    public void readUserData(String ConstrAddress, int iOffset, int iLength, String strTag) {
        // The data comes back asynchronously as MSG_READ_USERDATA_RESP and is passed on through
        // onReadUserDataResponce.
        SdmHandler.gLogger.putt("DeviceHandler. readUserData[%s]: iOffset=%d, iLength:%d  strTag:%s\n", ConstrAddress, iOffset, iLength, strTag);

        Message msg = Message.obtain(null, SioCommands.MSG_READ_USERDATA);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putString("tag", strTag);
        b.putInt("offset", iOffset);
        b.putInt("length", iLength);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * The NDEF bytes go unchanged under "ndef_data" with the tag id and offset.
     */
    public void writeNDEF(String ConstrAddress, int iOffset, String strId, byte[] byteData) {
        SdmHandler.gLogger.putt("DeviceHandler. writeNDEF[%s]: data: %s iOffset:%d  strId:%s\n", ConstrAddress, Arrays.toString(byteData), iOffset, strId);

        Message msg = Message.obtain(null, SioCommands.MESSAGE_WRITE_NDEF);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putByteArray("ndef_data", byteData);
        b.putString("id", strId);
        b.putInt("offset", iOffset);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * Same Bundle as writeNDEF, but a different message code asks the service to read the data
     * back after writing.
     */
    public void writeNDEFWithReadCheck(String ConstrAddress, int iOffset, String strId, byte[] byteData) {
        SdmHandler.gLogger.putt("DeviceHandler. writeNDEFWithReadCheck[%s]: data: %s iOffset:%d  strId:%s\n", ConstrAddress, Arrays.toString(byteData), iOffset, strId);

        Message msg = Message.obtain(null, SioCommands.MESSAGE_WRITE_NDEF_WITH_READ_CHECK);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putByteArray("ndef_data", byteData);
        b.putString("id", strId);
        b.putInt("offset", iOffset);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * The lock result arrives as MSG_LOCK_TAG_RESP, whose code is passed to SettingsFragment on
     * the main looper.
     */
    public void lockTag(String ConstrAddress, String strPayload) {
        SdmHandler.gLogger.putt("lDeviceHandler. ockTag device addess [%s], payload:%s\n", ConstrAddress, strPayload);

        Message msg = Message.obtain(null, SioCommands.MESSAGE_LOCK_TAG);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putString("payload", strPayload);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }
    /**
     * переход в RAW MODE
     *
     * @param ConstrAddress - адрес сканера
     */
    public void setRawModeScanner(String ConstrAddress) {
        SioDevice device = devListSingl.getDevice(ConstrAddress);
        if (device != null) {
            if(device.getDeviceState() != SioDevice.STATE_CONNECTED){
                SdmHandler.gLogger.putt("DeviceHandler. Remote device is not connected. quit\n");
                return;
            }
            boolean bRawMode = device.getRawMode();

            SdmHandler.gLogger.putt("DeviceHandler. setRawModeScanner device addess [%s], bRawMode:%B\n", ConstrAddress, bRawMode);

            Message msg = Message.obtain(null, SioCommands.MESSAGE_SET_RAW_MODE);
            Bundle b = new Bundle();
            b.putString("address", ConstrAddress);
            b.putBoolean("rawmode", bRawMode);
            msg.setData(b);
            if (bBounded) {
                mBTServiceBinder.IncomingProc(msg);
            }
        }
    }

    /**
     * Called after a BLE name is read (ParseTruBleName status 4) so the service stores it as well.
     */
    void setBleName(String ConstrAddress, String strBleName) {
        SdmHandler.gLogger.putt("DeviceHandler. setBleName[%s], ble_name:%s\n", ConstrAddress, strBleName);

        final Message msg = Message.obtain(null, SioCommands.MSG_SET_NAME_FOR_BLE_DEVICE);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        b.putString("ble_name", strBleName);
        msg.setData(b);

        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }
    /**
     * чтение флагов пакетов
     *
     * @param ConstrAddress - адрес сканера
     */
    public void getPasketFlags (String ConstrAddress) {
        SdmHandler.gLogger.putt("DeviceHandler. getPasketFlags[%s]\n", ConstrAddress);

        Message msg = Message.obtain(null, SioCommands.MESSAGE_GET_PACKET_FLAGS);
        Bundle b = new Bundle();
        b.putString("address", ConstrAddress);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * запуск режима ожидания входящего подключения по классическому bluetooth
     *
     * @param start_stop
     */
    public void waitForConnection(boolean start_stop) {
        SdmHandler.gLogger.putt("DeviceHandler.waitForConnection[%B]\n",start_stop);

        Message msg = Message.obtain(null, SioCommands.MSG_WAIT_CONNECTION);

        Bundle b = new Bundle();
        b.putBoolean("start_stop", start_stop);
        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }

    /**
     * используется для установки признака что настроечная панель сканера открыта
     *
     * @param addr   - адрес сканера
     * @param bShown -
     */
    public void settingsOpened(String addr, boolean bShown) {
        ScannerHandler scanner = mBTServiceBinder.getScanner(addr);
        if (scanner != null) {
            SdmHandler.gLogger.putt("DeviceHandler.settingsOpened: %s = %B\n", addr, bShown);
            scanner.setPostingData(bShown == false);
        }
    }

    /**
     * Sends the remote address with its colons removed, the PIN and the two flags from the shared
     * setup object. Completion is recognised later from the setup-done toast text in
     * BtCmdProcData.
     */
    public void setupBluesnap(String Address) {
        SdmHandler.gLogger.putt("DeviceHandler.setupBluesnap\n");
        Message msg = Message.obtain(null, SioCommands.MSG_BLUESNAP_SETUP);
        Bundle b = new Bundle();
        b.putString("address", Address);
        b.putString("remote_addr", mBSSetup.m_strBsRemoteAddr.replace(":", ""));
        b.putString("pin", mBSSetup.m_strBsPin);
        b.putBoolean("auto_connect", mBSSetup.m_bBsAutoConnect);
        b.putBoolean("authen", mBSSetup.m_bBsAuthen);

        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
        }
    }
    /**
     * Returns 0 when the request reached a bound service and 1 otherwise. nAction and nTimeOut go
     * under "cmd" and "ms".
     */
    public int setRTSline(String Address,int nAction, int nTimeOut) {
        SdmHandler.gLogger.putt("DeviceHandler. setRTSline[%s]\n",Address);
        Message msg = Message.obtain(null, SioCommands.MESSAGE_MESSAGE_SET_RTS_LINE);
        Bundle b = new Bundle();
        b.putString("address", Address);
        b.putInt("cmd", nAction);
        b.putInt("ms", nTimeOut);

        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
            return 0;
        }

        return 1;
    }
    /**
     * Before sending, it saves some command parameters into ScannerParams fields: cmd 2 into
     * auto_off_time and cmd 3 into rfid_reader_power. cmd 5 goes into stream_monitor_time, which
     * isITagDevice reads as the button action, and then returns 0 without contacting the device.
     * Other commands are sent directly. It returns 0 when sent and 1 when the service is not
     * bound.
     */
    public int sendITagCmd(String Address,int cmd,int param) {
        SdmHandler.gLogger.putt("DeviceHandler. sendITagCmd[%s] cmd:%d param:%d\n",Address, cmd, param);
        //check set parameters
        ScannerParams scanParams  = devListSingl.getDevice(Address).getScannerParams();
        if (cmd == 2) {
            if (scanParams.auto_off_time != param) {
                SdmHandler.gLogger.putt("DeviceHandler. sendITagCmd[%s] Updated ALARM_SWITCH param:%d -> %d\n", Address, scanParams.auto_off_time,param);
                scanParams.auto_off_time = param;
                devListSingl.UpdateScannerParameters(Address, scanParams);
            }
        }
        else if(cmd == 5){
            if (scanParams.stream_monitor_time != param) {
                SdmHandler.gLogger.putt("DeviceHandler. sendITagCmd[%s] Updated BUTTON_ACTION param:%d -> %d\n", Address, scanParams.stream_monitor_time,param);
                scanParams.stream_monitor_time = param;
                devListSingl.UpdateScannerParameters(Address, scanParams);
            }
            return 0;
        }
        else if(cmd == 3){
            if (scanParams.rfid_reader_power != param) {
                SdmHandler.gLogger.putt("DeviceHandler. sendITagCmd[%s] Updated WARNING_DISTANCE param:%d -> %d\n", Address, scanParams.rfid_reader_power,param);
                scanParams.rfid_reader_power = param;
                devListSingl.UpdateScannerParameters(Address, scanParams);
            }
        }
        Message msg = Message.obtain(null, SioCommands.MESSAGE_MESSAGE_SET_ITAG_CMD);
        Bundle b = new Bundle();
        b.putString("address", Address);
        b.putInt("cmd", cmd);
        b.putInt("param", param);

        msg.setData(b);
        if (bBounded) {
            mBTServiceBinder.IncomingProc(msg);
            return 0;
        }
        return 1;

    }

    public void setAutoReConnect(boolean start_stop) {
     // Passed straight to BleHandler, which must not be null.
     bleHandler.setAutoReConnect(start_stop);
    }

    /**
     * Binding completes asynchronously. bBounded turns true only in onServiceConnected, so calls
     * made right after this still drop their messages.
     */
    public void bindBluetoothService(){
        SdmHandler.gLogger.putt("bindBluetoothService\n");
        if(!bBounded ) {
            ComponentName ComponentName = new ComponentName(this.context.getPackageName(),
                    "com.garrobex.serialdevicemanager.bluetoothspp.BluetoothService");
            Intent n = new Intent().setComponent(ComponentName);
            this.context.bindService(n, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * bProcDeinit is set first so callbacks arriving during teardown are ignored. Without a bound
     * service the method returns before any cleanup. Otherwise the service is told to unregister
     * before unbindService so it stops calling mDHInterface, then it is stopped. After that, all
     * per-device timers and the broadcast receiver are cleared.
     */
    public void deinit() {
        SdmHandler.gLogger.putt("DeviceHandler. unbindBluetoothService [BEGIN]\n");
        bProcDeinit = true;
        if ( !bBounded) return;
            SdmHandler.gLogger.putt("DeviceHandler. before sending UNREGISTER message\n");
            final Message msg = Message.obtain(null, SioCommands.MSG_UNREGISTER_CLIENT);
            mBTServiceBinder.IncomingProc(msg);
            SdmHandler.gLogger.putt("before unbindService\n");
            this.context.unbindService(mConnection);
            SdmHandler.gLogger.putt("after unbindService\n");
            ComponentName ComponentName = new ComponentName(this.context.getPackageName(),
                    BluetoothService.class.getName());
            Intent n = new Intent().setComponent(ComponentName);
            context.stopService(n);
            SdmHandler.gLogger.putt("DeviceHandler. unbindBluetoothService [END]\n");
            bBounded = false;
        stopFirstCommandTimers();
        stopAutoReconnectTimers();
        stopStreamMonitorTimers();
        stopBadStackTimer();
        stopSetupTimers();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Receives every message from BluetoothService. The registration echo is ignored, and after
     * deinit everything is dropped. A message for an unlisted address goes to ParseBluetoothState
     * with state 0, which closes the progress, and stops there. Built-in data, incoming-connection
     * and LLRP status messages are exempt because their address may not be listed yet. The switch
     * below dispatches on msg.what, and each case returns.
     */
    public BtServiceCmdHandlerInterface mDHInterface = new BtServiceCmdHandlerInterface() {
        @Override
        public void BtCmdProcData(final android.os.Message msg) {
            Bundle b = msg.getData();
            final String Address = b.getString("address");
            final SioDevice device = devListSingl.getDevice(Address);
            if (msg.what == SioCommands.MSG_REGISTER_CLIENT) {
                SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:BluetoothService.MSG_REGISTER_CLIENT\n");
                return;
            }

            if(bProcDeinit)
            {
                SdmHandler.gLogger.putt("=============== DeviceHandler.HandleMessage: bProcDeinit! (msg.what:%d) ==============\n", msg.what);
                return;
            }
            if (device == null && msg.what != SioCommands.MSG_RECEIVE_DATA_BUILTIN && msg.what != SioCommands.MSG_WAIT_CONNECTION && msg.what != SioCommands.MSG_CONNECTION_STATUS_LLRP) {
                SdmHandler.gLogger.putt("!!!!!DeviceHandler. Device %s not found in list !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n", Address);
                ParseBluetoothState(Address, 0);
                return;
            }

            switch (msg.what) {
                // Here the bytes arrive under "string", not "data", and are sent only when the
                // device is still connected.
                case SioCommands.MSG_SEND_DATA: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_SEND_DATA\n");
                    if (b != null) {
                        if(device.getDeviceState() != SioDevice.STATE_CONNECTED){
                            SdmHandler.gLogger.putt("Scanner %s not connected. command ignored\n" , Address);
                        }else {
                            byte[] command = b.getByteArray("string");
                            doSendCommand(Address,command,msg.arg1);
                        }
                    }
                    return;
                }
                // A missing LeDevice drops the write without a log.
                case SioCommands.MESSAGE_SEND_BLE_DATA: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_SEND_BLE_DATA\n");
                    byte[] data = b.getByteArray("data");
                    LeDevice leDevice = deviceAccessorSpp.getBleDevice(devListSingl.getDevice(Address));
                    if(leDevice !=null)
                        leDevice.writeData(data, msg.arg1);
                    return;
                }
                case SioCommands.MESSAGE_SEND_WELVAVEX_DATA: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_SEND_WELVAVEX_DATA\n");
                    byte[] data = b.getByteArray("data");
                    sdmHandler.writeWelvavex(Address,data);
                    return;
                }
                // Text containing "BlueSnap setup done" also closes the connect progress that
                // MakeProgress command 5 opened.
                case SioCommands.MESSAGE_TOAST: {
                    final String smesage = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:toast message: %s\n", smesage);
                    callbacks.onScannerToast(Address, smesage);
                    if(smesage.contains("BlueSnap setup done"))
                        MakeProgress(Address,4,"");
                    return;
                }
                // After that setup-done text this variant also disconnects the device, unlike the
                // plain toast case.
                case SioCommands.MESSAGE_SHORT_TOAST: {
                    final String smesage = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:short toast message: %s\n", smesage);
                    callbacks.onScannerShortTimeToast(Address, smesage);
                    if(smesage.contains("BlueSnap setup done")) {
                        MakeProgress(Address,4,"");
                        sdmHandler.disconnect(Address);
                    }
                    return;
                }
                // Joins queued messages newest first. For example, a queue a, b, c becomes
                // "c\nb\na\n". When five or more are queued, "..." fills slot 0 of a six-slot
                // array, and the reversed loop puts it last, after the newest five.
                case SioCommands.MESSAGE_STACK_TOAST: {
                    final String smesage = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_STACK_TOAST %s\n", smesage);
                    toastQueue.add(smesage + "\n");
                    String[] toasts;

                    if (toastQueue.size() >= 5) {
                        String []toasts1 = toastQueue.toArray(new String[toastQueue.size()]);
                        toasts = new String[6];
                        System.arraycopy(toasts1, 0, toasts, 1, 5);
                        toasts[0] = "...";
                    } else {
                        toasts = toastQueue.toArray(new String[toastQueue.size()]);
                    }
                    msgResult = "";
                    for (int i = toasts.length; i > 0; i--) {
                        msgResult += toasts[i - 1];
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                showToast(msgResult, Address);
                            } catch (Exception ex) {
                                SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:toast exception: %s\n", ex.getMessage());
                            }
                        }
                    });
                    if (smesage.contains("BlueSnap setup done"))
                        MakeProgress(Address, 4, "");
                    return;
                }
                case SioCommands.MESSAGE_BATCH: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_BATCH\n");
                    return;
                }
                // The serial number is stored in the device list before it is reported, so
                // listeners reading the list see it.
                case SioCommands.MSG_GET_SN_RESP: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_GET_SN_RESP\n");
                    String sn = b.getString("string");
                    SdmHandler.gLogger.putt("scanner SN: %s\n", sn);
                    devListSingl.setSN(Address, sn);
                    callbacks.ResponseSN(Address, sn);
                    return;
                }
                case SioCommands.MSG_GET_FW_RESP: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_GET_FW_RESP\n");
                    String fw = b.getString("string");
                    SdmHandler.gLogger.putt("scanner FW: %s\n", fw);
                    callbacks.ResponseFW(Address, fw);
                    return;
                }
                // Handles scan data from external devices, built-in readers and LLRP. Steps, in
                // order: an ITag transform, heartbeat and genuine checks for external devices,
                // then one posting path chosen by raw mode, whether the data is printable and the
                // built-in flag. onReceiveData(Address) fires at the end only when something was
                // posted.
                case SioCommands.MSG_RECEIVE_DATA:
                case SioCommands.MSG_POST_RAWDATA:
                case SioCommands.MSG_RECEIVE_DATA_BUILTIN:
                case SioCommands.MSG_RECEIVE_DATA_LLRP: {
                    boolean bIsBuiltIn = (msg.what == SioCommands.MSG_RECEIVE_DATA_BUILTIN || msg.what == SioCommands.MSG_RECEIVE_DATA_LLRP);
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:SioCommands.MSG_RECEIVE_DATA: %d  isBuiltInData=%B\n", msg.what, bIsBuiltIn);

                    byte[] inputData = b.getByteArray("data");
                    byte[] outByteData;
                    String output = "";

                    // Missing data becomes a single zero byte with an empty output string. The
                    // empty string sends it down the printable path, where an empty scan can still
                    // be posted.
                    if (inputData == null) {
                        SdmHandler.gLogger.putt("no data!!!\n");
                        outByteData = new byte[]{0};
                    } else {
                        // Null means the ITag button action was handled, such as a scan sent to
                        // another reader, and nothing is posted.
                        outByteData = isITagDevice(device, inputData);
                        if (outByteData == null) {
                            SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:SioCommands.MSG_RECEIVE_DATA: return. ITag action!!!\n");
                            return;
                        }
                        try {
                            // Decoded with the platform default charset.
                            output = new String(outByteData);
                        }
                        catch (Exception e){
                        }
                    }
                    String Warnings = "";
                    // Posting is off when the scan equals the non-empty heartbeat tag or the EPC
                    // monitor is open. With heartbeat "HB", a scan "HB" is not posted, while "HB1"
                    // is.
                    boolean bNeedPost = !((output.length() != 0 && HeartbeatTag.equals(output)) || isMonitorEPCOpened);
                    if (!bIsBuiltIn) {
                        SdmHandler.gLogger.putt("bNeedPostScan(stream_monitor_time=%d):%B    [HeartbeatTag=%s]\n", device.getScannerParams().stream_monitor_time, bNeedPost, HeartbeatTag);
                        // Stops the watchdog when there is no heartbeat configured or the
                        // heartbeat just arrived. The heartbeat branch further down restarts it,
                        // so each heartbeat resets the countdown.
                        if ( HeartbeatTag == null|| HeartbeatTag.length() == 0 ||HeartbeatTag.equals(output)&& output.length() > 0 ) {
                            stopStreamMonitorTimer(Address);
                        }
                        ScannerHandler scanner = null;
                        if (bBounded)
                            scanner = mBTServiceBinder.getScanner(Address);
                        // Data arriving while the ScannerHandler is in mode 3 is dropped before
                        // counting or posting.
                        if (scanner != null && scanner.getMode() == 3) {
                            SdmHandler.gLogger.putt("+++ MSG_RECEIVE_DATA. Scanner in MODE_CONFIG. return +++\n");
                            return;
                        }

                        // The scan count feeds CheckGenuine, which warns on every third scan.
                        deviceAccessorSpp.setScans(device, device.getScans() + 1);

                        String genuinename = device.getDeviceName();
                        // BLE devices with a known BLE name are checked by that name instead of
                        // the device name.
                        if (device.getDeviceType() == 2 && device.getBleName().length() > 0 )
                            genuinename = device.getBleName();

                        SdmHandler.gLogger.putt("MSG_RECEIVE_DATA.genuinename: %s [ble name:%s]\n", genuinename, device.getBleName());

                        if( bShowWarning) {
                            Warnings = CheckGenuine(Address, genuinename, device.getDeviceType(), device.getScans());
                        }
                    }
                    boolean bPosted = true;
                    // Raw-mode devices get clipped bytes through onReceiveRawData. Heartbeat scans
                    // and scans made while the monitor is open are marked as not posted.
                    if( !bIsBuiltIn && device.getRawMode()) {
                        if (bNeedPost)
                            callbacks.onReceiveRawData(Address, doClip(outByteData), Warnings);
                        else
                            bPosted = false;
                    } else if (isPrintable(outByteData) || output.length() == 0) {
                        // Здесь обрабатываем сканирование
                        SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_RECEIVE_DATA: %s\n", output);

                        boolean bOnetime = false;
                        long now = Calendar.getInstance().getTimeInMillis();
                        // While a scanner's options are open, a scan does not post. If a tag ID is
                        // waiting, the scan writes that ID as EPC and settings is told on the main
                        // looper. Otherwise a throttled "ignored" toast is shown.
                        if (!bIsBuiltIn && deviceAccessorSpp.getScannerOptionOpened(device)) {
                            String id = deviceAccessorSpp.getTagID(device);
                            if (id != null && id.length() > 0) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        SettingsFragment.sendWriteTagResult(Address,0,0);
                                    }
                                });
                                writeEPC(Address, id);
                            }
                            else if((now-m_lastignoretime) / 1000 > 4 ) {
                                SdmHandler.gLogger.putt("Scanning is ignored when Writing Tag\n");
                                showToast("Scanning is ignored when Writing Tag", Address);
                                m_lastignoretime =now;
                            }
                        }
                        else if(isMonitorEPCOpened){
                            // With the EPC monitor open, data goes only to this local broadcast.
                            // Filters, clipping and sound are skipped.
                            Intent i = new Intent("scan_data_event");
                            i.putExtra("device_address", Address);
                            i.putExtra("device_name", device.getDeviceName());
                            i.putExtra("scan_data", output);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        }
                        else if (!bIsBuiltIn && ScannerHandler.isDeviceScanfob(device.getDeviceName()) && output.equals("FN")) {
                            keyboardShowCounter++;
                            if (keyboardShowCounter % 2 == 0) {
                                sdmHandler.showSoftKeybord();
                            } else {
                                sdmHandler.hideSoftKeyboard();
                            }
                        } else {
                            // A heartbeat starts the watchdog when a monitor time is set and no
                            // watchdog is running.
                            if (!bIsBuiltIn && HeartbeatTag != null && HeartbeatTag.length()>0 && HeartbeatTag.equals(output) &&output.length() >0) {
                                if( device.getScannerParams().stream_monitor_time > 0&&deviceAccessorSpp.getTimerStreamMonitor(device) == null)
                                    startStreamMonitorTimer(Address);
                            }

                            if (bNeedPost||bIsBuiltIn) {
                                // Both filters return before sound, app launch and
                                // onReceiveData(Address). A notice is shown only if filter notices
                                // are turned on.
                                if (sdmHandler.isScanFiltered(output)) {
                                    SdmHandler.gLogger.putt("DeviceHandler. SCAN DATA FILTERED !!!!\n");
                                    callbacks.onScanFiltered(Address, output);
                                    if (isFilterNoticeDisabled() == false)
                                        sdmHandler.startStatusUpdateTimer("Device Manager", "Data " + output + " was filtered", 1000000, 1000000);
                                    return;
                                }
                                if (sdmHandler.isScanFilteredByFilterTable(output)) {
                                    SdmHandler.gLogger.putt("DeviceHandler. SCAN DATA FILTERED BY FILTER TABLE !!!!\n");
                                    callbacks.onScanFiltered(Address, output);
                                    if (isFilterNoticeDisabled() == false)
                                        sdmHandler.startStatusUpdateTimer("Device Manager", "Data " + output + " was filtered by Filter table", 1000000, 1000000);
                                    return;
                                }
                                // External data is clipped, then optionally prefixed with the
                                // device name, then left-padded with zeros to fixed_number_digits.
                                // The padding counts the prefix. For example, 8 digits with output
                                // "12345" adds "000" and gives "00012345".
                                if (bIsBuiltIn == false) {
                                    output = doClip(output);

                                    if (device != null) {
                                        output = doPostConnectionDeviceName(output, device.getDeviceName());
                                    } else if (bIsBuiltIn) {
                                        int BuiltInType = msg.arg1;
                                        BuiltInReaderManager bir = sdmHandler.getBuildInReaderManager();
                                        if (bir != null) {
                                            output = doPostConnectionDeviceName(output, bir.getStringRepresentation(BuiltInType));
                                        }
                                    }
                                    int user_data_len = device.getScannerParams().fixed_number_digits;
                                    String iTagActionCode = "";

                                    if (user_data_len > 0) {
                                        int current_len= output.length();
                                        if (current_len < user_data_len) {
                                            int append_len = user_data_len-current_len;
                                            String append_str = "";
                                            for(int i= 0; i< append_len;i++){
                                                append_str += "0";
                                            }
                                            iTagActionCode = append_str;
                                        }
                                    }
                                    callbacks.onReceiveString(Address, iTagActionCode+output,Warnings);
                                }
                                else{
                                    int BuiltInType = msg.arg1;
                                    // A type 6 built-in read while the settings fragment waits for
                                    // a tag becomes an EPC write and is not posted.
                                    if(BuiltInType== 6 && isTryingToWriteEPCOnBuiltIn(output)){
                                        SdmHandler.gLogger.putt("DeviceHandler.try to write EPC to builtIn1\n");
                                        writeEPCToBuiltIn(1, output);
                                        return;
                                    }
                                    output = doClip(output);

                                    if (device != null) {
                                        output = doPostConnectionDeviceName(output, device.getDeviceName());
                                    } else if (bIsBuiltIn) {
                                        BuiltInReaderManager bir = sdmHandler.getBuildInReaderManager();
                                        if (bir != null) {
                                            output = doPostConnectionDeviceName(output, bir.getStringRepresentation(BuiltInType));
                                        }
                                    }
                                    // Built-in data goes out with kind 1 and the reader type from
                                    // arg1.
                                    callbacks.onReceiveData(Address, 1, msg.arg1, output);
                                }

                                if (devListSingl.getCommonParams().bSound_on_scan &&
                                        devListSingl.getCommonParams().strSoundOnScan.length() > 0) {
                                    String sound_file = devListSingl.getCommonParams().strSoundOnScan;
                                    // PDT-90P Second Engine depend on Tag Type
                                    if (Build.MODEL.contains("PDT-90P")) {
                                        int BuiltInType = msg.arg1;
                                        if (sound_file.contains("A9Barcode") && BuiltInType==6) {
                                            sound_file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/alarms/A9UHF.mp3";
                                        }
                                        SdmHandler.gLogger.putt("DeviceHandler.PDT-90P[BuiltInReaderType=%d].soud_file: %s\n",BuiltInType, sound_file);
                                    }
                                    UtilsSDM.doPlaysound(context, sound_file,true);
                                }
                                if (devListSingl.getCommonParams().bLaunchAppWithScanData) {

                                    Intent intent = null;
                                    try {
                                        // The scan is tried in order: as an installed package name
                                        // to launch, as a text/vcard when wrapped in BEGIN:VCARD
                                        // and END:VCARD, and as a URI otherwise. A URI is started
                                        // only if some activity resolves it.
                                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(output);
                                        if (launchIntent != null) {
                                            SdmHandler.gLogger.putt("DeviceHandler. launch intent by package\n");
                                            context.startActivity(launchIntent);
                                        } else if (output.startsWith("BEGIN:VCARD") && output.endsWith("END:VCARD") ) {
                                            SdmHandler.gLogger.putt("DeviceHandler. launch intent by vCard\n");
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.parse(output), "text/vcard");
                                        } else {
                                            SdmHandler.gLogger.putt("DeviceHandler. launch URI intent\n");
                                            Uri uri = Uri.parse(output);
                                            intent = new Intent(Intent.ACTION_VIEW, uri);
                                        }
                                        if (null != intent && intent.resolveActivity(context.getPackageManager()) != null)// проверка на возможность открыть по URI
                                            context.startActivity(intent);
                                    } catch (NullPointerException ex) {
                                        SdmHandler.gLogger.putt("DeviceHandler.parse URI %s\n", ex);
                                    } catch (Exception ex) {
                                        SdmHandler.gLogger.putt("DeviceHandler.parse URI Exception %s\n", ex);
                                    }
                                }
                                bOnetime = true;
                            }
                        }
                        // Only the normal posting path sets bOnetime, so the options, monitor and
                        // FN paths, and a heartbeat that is not posted, skip the final
                        // onReceiveData(Address).
                        bPosted = bOnetime;

                    } else if (bIsBuiltIn) {
                        int BuiltInType = msg.arg1;
                        if(BuiltInType== 6 && isTryingToWriteEPCOnBuiltIn(output)){
                            SdmHandler.gLogger.putt("DeviceHandler.try to write EPC to builtIn2\n");
                            writeEPCToBuiltIn(1, output);
                            return;
                        }
                        output = doClip(output);
                        if (device != null) {
                            output = doPostConnectionDeviceName(output, device.getDeviceName());
                        } else if (bIsBuiltIn) {
                            BuiltInReaderManager bir = sdmHandler.getBuildInReaderManager();
                            if (bir != null) {
                                output = doPostConnectionDeviceName(output, bir.getStringRepresentation(BuiltInType));
                            }
                        }
                        callbacks.onReceiveData(Address, 1, msg.arg1, output);
                    } else if (bNeedPost) {
                        // Non-printable external data is posted as clipped bytes unless posting is
                        // off.
                        callbacks.onReceiveBytes(Address, doClip(outByteData), Warnings);
                    } else {
                        bPosted = false;
                    }
                    if (bPosted) callbacks.onReceiveData(Address);
                    return;
                }
                // The state goes to ParseBluetoothState, which updates the list, timers and
                // progress, before listeners hear of it. State 3 clears the stacked toast queue,
                // and state 4 raises the out-of-range notification when the alarm setting is on.
                case SioCommands.MSG_CONNECTION_STATUS: {
                    int state = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:BluetoothService.MSG_CONNECTION_STATUS: state:%d [%s]\n", state, BluetoothThread.getStateName(state));

                    if (device!= null) {
                        if(device.getDeviceState() == state){
                            SdmHandler.gLogger.putt("--- DeviceHandler.HandleMessage:BluetoothService.MSG_CONNECTION_STATUS: The same state. !!!--------------------\n");
                        }

                        ParseBluetoothState(Address, state);
                        callbacks.onConnectionStatus(Address, state);

                        if (state == 3) {
                            clearMSGStackIfDeviceConnected();
                        }
                        // Track Out of Range
                        if (state == 4 && devListSingl.getCommonParams().bOutOfRangeAlarm) {
                            if (device != null) {
                                sdmHandler.showAutoDismissNotification("Device manager",
                                        "Device " + device.getDeviceName() + " is out of range", devListSingl.getCommonParams().bSoundOnOutOfRange,
                                        devListSingl.getCommonParams().strSoundOnOutOfRange,devListSingl.getCommonParams().bOutOfRangeAlarmVibrate);
                            }
                        }
                    }

                    return;
                }
                // Progress kind 1 is the service's own progress dialog, separate from the connect
                // progress of kind 0.
                case SioCommands.MSG_PROGRESS_START: {
                    String Message = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_PROGRESS_START: %s\n",Message);
                    callbacks.ShowProgress(Address, 1, "", Message);
                    return;
                }
                case SioCommands.MSG_PROGRESS_STOP:
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_PROGRESS_STOP\n");
                    callbacks.HideProgress(Address, 1);
                    return;
                case SioCommands.MSG_GET_TOKEN_RESP: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_GET_TOKEN_RESP\n");
                    String token = b.getString("string");
                    SdmHandler.gLogger.putt("scanner token: %s\n", token);
                    // Stored on the device; nothing reports it here.
                    deviceAccessorSpp.setSecureToken(device, token);
                    return;
                }
                case SioCommands.MESSAGE_BAD_DATA_FORMAT: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_BAD_DATA_FORMAT\n");
                    callbacks.onError(Address, 28, SdmError.getErrorString(28));
                    return;
                }
                case SioCommands.MSG_GET_BAT_LVL_RESP: {
                    String battString = b.getString("string");
                    // The numeric level comes in arg2; the string is only logged.
                    int level = msg.arg2;
                    boolean show_batt = device.getScannerParams().show_batt;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_GET_BAT_LVL_RESP: %s (show_batt=%B)\n", battString, show_batt);
                    onBatteryLevel(Address, level);
                    return;
                }
                case SioCommands.MSG_WRITE_EPC_RESP:{
                    int code = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_WRITE_EPC_RESP: %d\n",code);

                    callbacks.onWriteEpcResponce(Address, code);

                    // Scanner type 24 (detected with the BLE flag set) also gets a
                    // "write_epc_result" local broadcast with the code.
                    if (ScannerHandler.detectScannerType(device.getDeviceName(), true) == 24) {
                        Intent i = new Intent("write_epc_result");
                        i.putExtra("device_address", Address);
                        i.putExtra("writeresult", code);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    }
                    return;
                }
                case SioCommands.MSG_WRITE_USERDATA_RESP: {
                    final int iResult = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_WRITE_USERDATA_RESP: %d\n", iResult);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The settings panel is updated on the main looper, while the callback below
                    // runs on the current thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SettingsFragment.sendWriteTagResult(Address, msg.what, iResult);
                        }});
                    callbacks.onWriteUserDataResponce(Address, iResult);
                    return;
                }
                case SioCommands.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK: {
                    final int iResult = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK: %d\n", iResult);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SettingsFragment.sendWriteTagResult(Address, msg.what, iResult);
                        }});
                    callbacks.onWriteUserDataWithReadCheckResponse(Address, iResult);
                    return;
                }
                case SioCommands.MSG_WAIT_CONNECTION: {
                    int state = msg.arg1;
                    String remoteDeviceName = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:BluetoothService.MSG_WAIT_CONNECTION:\n" +
                            "Address:%s Name:%s state:%d [%s]\n", Address, remoteDeviceName, state, BluetoothThread.getStateName(state));

                    // Only state 3 matters. The remote device is added as type 1 under the name
                    // the service reported, or the listed copy is updated, and then it follows the
                    // normal connected path.
                    if (state == 3) {
                        SioDevice dev = new SioDevice(remoteDeviceName, Address, "", 1, -1, false, -1);
                        if (devListSingl.getDevice(Address) == null) {
                            devListSingl.addDevice(dev);
                        } else
                            devListSingl.updateDeviceMainValue(dev);
                        ParseBluetoothState(Address, state);
                        callbacks.onConnectionStatus(Address, state);
                    }
                    return;
                }
                case SioCommands.MSG_FBTA:
                    SdmHandler.gLogger.putt("Handler.HandleMessage: MSG_FBTA\n");
                    return;
                case SioCommands.MSG_LOCK_TAG_RESP: {
                    final int code = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_LOCK_TAG_RESP: %d\n",code);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SettingsFragment.sendLockTagResult(code);
                        }});

                    return;
                }
                case SioCommands.MESSAGE_GET_PACKET_FLAGS_RESP: {
                    int startByte = b.getInt("start_byte");
                    int actionByte = b.getInt("action_byte");
                    ScannerParams scanParams = device.getScannerParams();
                    // Saves only when the service's start and action bytes differ from the stored
                    // ones.
                    if (scanParams.iStartByte == startByte && scanParams.iActionByte == actionByte) {
                        return;
                    }
                    scanParams.iStartByte = startByte;
                    scanParams.iActionByte = actionByte;
                    SdmHandler.gLogger.putt("DeviceHandler.UpdateScannerParameters[%s]: start_byte=%d action_byte=%d\n", Address, startByte, actionByte);
                    devListSingl.UpdateScannerParameters(Address, scanParams);
                    return;
                }
                // Ends the 7-second setup timer, marks setup done, and closes configuration
                // progress kind 3. showGenuineWarning is called again for scanner type 1, because
                // it skips that type until setup is done.
                case SioCommands.MSG_SCANNER_SETUP_DONE: {
                    SdmHandler.gLogger.putt("Handler.HandleMessage: MSG_SCANNER_SETUP_DONE: %s\n", device.getDeviceName());
                    stopSetupTimer(device.getDeviceAddr());
                    deviceAccessorSpp.setSetupDone(device);
                    callbacks.onScannerSetupDone(device.getDeviceAddr(),device.getDeviceName());
                    callbacks.HideProgress(Address,3);
                    callbacks.ProgressMessage(Address,3,2,"","");

                    boolean bBle = (device.getDeviceType() == 2);
                    final int ScannerType = ScannerHandler.detectScannerType(device.getDeviceName(), bBle);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            if (ScannerType != 0 || ScannerType == 30
                                    || ScannerType == 15
                                    || ScannerType == 28
                                    || ScannerType == 9
                                    || ScannerType == 100
                                    || ScannerType == 29 )
                                showToast(String.format("Scanner %s setup done.", device.getDeviceName()),device.getDeviceAddr());
                            if (bShowWarning &&ScannerType == 1 )
                                 showGenuineWarning(device);
                        }
                    });

                    return;
                }
                case SioCommands.MESSAGE_WRITE_EPC_RETURN: {
                    SdmHandler.gLogger.putt("Handler.HandleMessage: MESSAGE_WRITE_EPC_RETURN\n");
                    return;
                }
                case SioCommands.MESSAGE_CLEAR_TAG_ID:{
                    SdmHandler.gLogger.putt("Handler.HandleMessage: MESSAGE_CLEAR_TAG_ID\n");
                    // Clearing the tag ID and the options flag ends the write-on-scan mode that
                    // the receive path checks.
                    deviceAccessorSpp.setTagID(device, null);
                    deviceAccessorSpp.setScannerOptionOpened(device, false);
                    return;
                }
                case SioCommands.MESSAGE_SDM_DIALOG_MESSAGE:
                {
                    String message = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:conformation message: %s\n", message);

                    // MessageDialogActivitySDM shows the text; startActivityInUi adds task flags
                    // and starts it from the main looper.
                    Intent intent = new Intent(context, MessageDialogActivitySDM.class);
                    intent.putExtra("dialog_message", message);
                    startActivityInUi(context, intent);
                    return;
                }
                case SioCommands.MESSAGE_DISCONNECT_FROM_DEVICE: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:disconnect from device\n");
                    sdmHandler.disconnect(Address);
                    return;
                }
                case SioCommands.MSG_TAG_ARRIVED: {
                    final int Arriver= msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_TAG_ARRIVED: %d\n",Arriver);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        SettingsFragment.sendShowWait(Address, msg.what, Arriver);
                        }});
                    return;
                }
                case SioCommands.MESSAGE_SDM_CLOSE_DIALOG_MESSAGE: {
                    if (MessageDialogActivitySDM.isActive && SdmHandler.isShowUI) {
                        SdmHandler.gLogger.putt("DeviceHandler.HandleMessage: close conformation dialog\n");
                        // The dialog is closed by sending it an intent with "is_finish" set, and
                        // only while it is active and UI is allowed.
                        Intent intent = new Intent(context, MessageDialogActivitySDM.class);
                        intent.putExtra("is_finish", true);
                        startActivityInUi(context, intent);
                        Log.d("RS4", "MessageDialogActivitySDM MESSAGE_SDM_CLOSE_DIALOG_MESSAGE finish\n");
                    }
                    return;
                }
                case SioCommands.MESSAGE_SDM_DIALOG_DISABLE_USER_DATA_POST: {
                    String message = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:disable User Data post: %s\n", message);
                    Intent intent = new Intent(context, DisableUserDataPostDialogActivity.class);
                    intent.putExtra("dialog_message", message);
                    intent.putExtra("address", Address);
                    startActivityInUi(context, intent);
                    return;
                }
                // Handled like a failed setup: listeners are told and configuration progress
                // closes. Unlike the setup timer, it does not disconnect.
                case SioCommands.MESSAGE_SDM_SCANNER_NO_RESPONSE: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_SDM_SCANNER_NO_RESPONSE: %s\n", Address);
                    callbacks.onScannerSetupFailed(device.getDeviceAddr(), device.getDeviceName());
                    callbacks.HideProgress(Address,3);
                    callbacks.ProgressMessage(Address, 3, 2, "", "");

                    boolean bBle = (device.getDeviceType() == 2);
                    int ScannerType = ScannerHandler.detectScannerType(device.getDeviceName(), bBle);
                    if(bShowWarning &&ScannerType == 1)
                        showGenuineWarning(device);
                    return;
                }
                case SioCommands.MESSAGE_SEND_LOG: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_SEND_LOG\n");
                    callbacks.onSendLogMessage();
                    return;
                }
                case SioCommands.MESSAGE_TAG_PRESENT_EVENT: {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_TAG_PRESENT_EVENT\n");
                    // Plays only when enabled and a non-empty file is configured, with the last
                    // argument of doPlaysound false, unlike the scan sound.
                    if (devListSingl.getCommonParams().bSound_on_scan_present &&
                            devListSingl.getCommonParams().strSoundOnScanPresent.length() > 0) {
                        String sound_file = devListSingl.getCommonParams().strSoundOnScanPresent;
                        if (sound_file != null && sound_file.length() > 0) {
                            UtilsSDM.doPlaysound(context, sound_file, false);
                        }
                    }
                    return;
                }
                case SioCommands.MSG_READ_USERDATA_RESP: {
                    int code = msg.arg1;
                    String userData = b.getString("string");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_READ_USERDATA_RESP: %d\n", code);
                    callbacks.onReadUserDataResponce(Address, code, userData);
                    return;
                }
                case SioCommands.MSG_WRITE_UD_PROGRESS_START:{
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_WRITE_UD_PROGRESS_START\n");
                    return;
                }
                case SioCommands.MSG_WRITE_UD_PROGRESS_STOP:{
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_WRITE_UD_PROGRESS_STOP\n");
                    return;
                }
                case SioCommands.MESSAGE_SET_TRUCONNECT_MODE:
                {
                    int tru_mode = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:BluetoothService.MESSAGE_SET_TRUCONNECT_MODE: tru_mode:%d\n", tru_mode);
                    // Assumes the device has a LeDevice.
                    deviceAccessorSpp.getBleDevice(device).writeMode(tru_mode);
                    return;
                }
                case SioCommands.MESSAGE_GET_TRUCONNECT_MODE:
                {
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:BluetoothService.MESSAGE_GET_TRUCONNECT_MODE\n");
                    deviceAccessorSpp.getBleDevice(device).readMode();
                    return;
                }
                case SioCommands.MSG_MGAP_DATA: {
                    String mgapName = b.getString("mgap_name");
                    String mgapValue = b.getString("mgap_value");
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MgapPushVariable: [%s] mgap_name=%s mgap_value=%s\n", Address, mgapName, mgapValue);
                    callbacks.MgapPushVariable(Address, mgapName, mgapValue);
                    return;
                }
                // The reply to sendConstantReadLocal goes back to the app as a local broadcast.
                case SioCommands.MESSAGE_SDM_CMODE_RESPONSE: {
                    int code = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MESSAGE_SDM_CMODE_RESPONSE: %d\n", code);
                    Intent i = new Intent("write_epc_cmode_cmd_response");
                    i.putExtra("device_address", Address);
                    i.putExtra("cmode_result", code);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    return;
                }
                // State 3 adds an unknown LLRP reader as type 5 under the last alias, after its
                // saved parameters are loaded, or marks a listed one active. Thresholds are then
                // applied and saved, and the state is reported like any connection. State 5 shows
                // configuration progress kind 3 with the service's detail text.
                case SioCommands.MSG_CONNECTION_STATUS_LLRP:
                {
                    int iState = msg.arg1;
                    SdmHandler.gLogger.putt("DeviceHandler.HandleMessage:MSG_CONNECTION_STATUS_LLRP. State: %d\n", iState);
                    switch (iState){
                        case 3: {
                            SioDevice lDevice = devListSingl.getDevice(Address);
                            if (device == null) {
                                lDevice = new SioDevice(SioLLRP.getInstance().lastLllrpAlias, Address, "", 5, -1, false, -1);
                                SioLLRP.getInstance().loadLlrpParams();
                                deviceAccessorSpp.setActive(lDevice,true);
                                devListSingl.addDevice(lDevice);
                            }
                            else {
                                deviceAccessorSpp.setActive(lDevice,true);
                                devListSingl.updateDeviceMainValue(lDevice);
                            }
                            SioLLRP.getInstance().setThresholds(Address);
                            SioLLRP.getInstance().saveLlrpParams();
                            ParseBluetoothState(Address, iState);
                            callbacks.onConnectionStatus(Address, iState);
                            callbacks.onScannerSetupStart(lDevice.getDeviceAddr(), lDevice.getDeviceName());
                            break;
                        }
                        case 5:
                        {
                            String details = b.getString("message");
                            if (details == null) details = "";
                            String Title = String.format("Config %s", device.getDeviceName());
                            callbacks.ShowProgress(Address, 3, Title, details);
                            callbacks.ProgressMessage(Address, 3, 0, Title, details);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                default:
                    break;
            }
        }

        @Override
        public void BtCmdProcDataObj(String Address, int cmd, Object obj) {
            SdmHandler.gLogger.putt("Handler.BtCmdProcDataObj [%s]: cmd:%d\n", Address, cmd);
            if (cmd == SioCommands.MSG_GPS_DATA) {
                callbacks.onReceiveData(Address, 4, 0, obj);
            }
        }
    };

    /**
     * States 4, 1, 0, 3 and 6 close the connect progress. A failure (state 1) for the current
     * target is retried first. After retries run out, on API 18 and above, a device matched by the
     * name check at the mode-switch steps gets one connect in the other BT mode; otherwise its
     * type is restored and a failure toast shown. State 3 resets all retry state and reports any
     * type change caused by a switch.
     */
    public void ProcessConnectionState(final String address,final int iConnectionState)
    {
        if(iConnectionState == 4 ||
                iConnectionState == 1 ||
                iConnectionState == 0 ||
                iConnectionState == 3||
                    iConnectionState == 6) {
            MakeProgress(address, 4, "");
        }
        SioDevice device = devListSingl.getDevice(address);
        if(iConnectionState == 1 && strCurrentAddrReconnect.equals(address)) {
            // неудачные подключения
            if(TryToReconnectAfterFail(address)){
                // While a retry is pending the device is shown as state 6 instead of failed.
                if(device!=null) {
                    deviceAccessorSpp.setDeviceState(device,6);
                    callbacks.onConnectionStatus(address,6);
                }
            }
            else{
                boolean bDoingNow = false;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // A switch is tried only while the switch state is 0. ReturnOldBluetoothType
                    // sets it to 2, so one failed switch stops further switches for that device.
                    if(device!=null&& deviceAccessorSpp.getStateChangeBtModeProc(device) == 0) {
                        //mode switch
                        if (device.getDeviceType() == 2) {
                            if (ScannerHandler.isDeviceScanfob(device.getDeviceName())) {
                                SdmHandler.gLogger.putt("DeviceHandler.StartChange BT TYPE: BLE->SPP (DevType:%d)\n", device.getDeviceType());
                                CoutAttemmptToCheckBTstck = 0;
                                deviceAccessorSpp.setStateChangeBtModeProc(device,1);
                                deviceAccessorSpp.setOldDeviceType(device,device.getDeviceType());
                                sdmHandler.ConnectSPP(address);
                                bDoingNow = true;
                            }

                        } else if (device.getDeviceType() == 1) {
                            if (ScannerHandler.isDeviceScanfob(device.getDeviceName())) {
                                SdmHandler.gLogger.putt("DeviceHandler.StartChange BT TYPE: SPP->BLE (DevType:%d)\n", device.getDeviceType());
                                CoutAttemmptToCheckBTstck = 0;
                                deviceAccessorSpp.setStateChangeBtModeProc(device,1);
                                deviceAccessorSpp.setOldDeviceType(device,device.getDeviceType());
                                sdmHandler.ConnectBLE(address);
                                bDoingNow = true;
                            }
                        }
                    }
                }
                if(!bDoingNow){
                    ReturnOldBluetoothType(device);
                     final String str = "Connection to device " + devListSingl.getDevice(address).getDeviceName() + " failed";
                    showToast(str,address);
                }
            }
        }
        if(iConnectionState == 3){
            CountAttemptConnection = 0;
            CoutAttemmptToCheckBTstck = 0;
            bWasConnected = true;
            stopReconecTimer();
            if(device!=null) {

                if (deviceAccessorSpp.getStateChangeBtModeProc(device)> 0) {

                    int oldDevType = deviceAccessorSpp.geOldDeviceType(device);
                    int newDevType = device.getDeviceType();
                    if(oldDevType != newDevType){
                        // Labels indexed by the old and new Bluetooth types, used only for the
                        // change toast.
                        String[] devTypes = {"Unknown", "Classic(SPP)","Low Energy(BLE)","Dual Mode{SPP and BLE)"  };
                        final String str = String.format("Bluetooth Type of Device changed:\n%s -> %s",devTypes[oldDevType],devTypes[newDevType] );
                        SdmHandler.gLogger.putt("DeviceHandler. ProcessConnectionState. %s\n", str);
                        showToast(str,address);
                    }
                    deviceAccessorSpp.setStateChangeBtModeProc(device,0);
                 }
            }
        }
        else{
            bWasConnected = false;
        }
    }

    /**
     * Undoes a failed mode switch by restoring the saved type and setting the switch state to 2.
     */
    void ReturnOldBluetoothType(SioDevice device){
        if (deviceAccessorSpp.getStateChangeBtModeProc(device) > 0) {
            int oldDevType = deviceAccessorSpp.geOldDeviceType(device);
            int newDevType = device.getDeviceType();
            final String str = String.format("Return the Bt Device type what was before trying to connect in other mode :\n%d -> %d", oldDevType, newDevType);
            SdmHandler.gLogger.putt("DeviceHandler. ProcessConnectionState. %s\n", str);
            deviceAccessorSpp.setStateChangeBtModeProc(device,2);
            deviceAccessorSpp.setDeviceType(device,oldDevType);
        }
    }

    /**
     * Returns true when a retry was scheduled. The first failure (count 0) and the second (count
     * 1) each schedule one. A third failure, or any failure after a connection, resets the count
     * and gives up. Retries also raise the stack counter, which a give-up keeps, so with no
     * connection in between the second round ends at 4 and, outside a bad-stack window, shows the
     * Bluetooth restart warning.
     */
    public boolean TryToReconnectAfterFail(String address) {
        boolean bRet = false;
        SdmHandler.gLogger.putt("DeviceHandler. TryToReconnectAfterFail [%s] [bAutoReconnectProcess=%d] CoutAttemmptToCheckBTstck=%d\n", address, CountAttemptConnection,CoutAttemmptToCheckBTstck);
        if(CountAttemptConnection < 2 && !bWasConnected) {
            startReconecTimer(address);
            bRet =true;
        }
        else{
            CountAttemptConnection = 0;
            bWasConnected = false;
            if (CoutAttemmptToCheckBTstck > 3&& timerBadStack ==null) {
                CoutAttemmptToCheckBTstck = 0;
                SioDevice device = devListSingl.getDevice(address);
                if (device != null) {
                    int iDevType = device.getDeviceType();
                    if (iDevType == 1 ||
                            iDevType == 2) {
                        final String scannerName = device.getDeviceName();
                        String final_string = String.format("Can't connect to device %s\nIf the Bluetooth device %s is active" +
                                " and properly setup, try turn Bluetooth OFF then ON using" +
                                " the Android Bluetooth Settings app on this mobile device." +
                                " Then try to connect device %s again", scannerName, scannerName, scannerName);
                        SdmHandler.gLogger.putt("DeviceHandler.Toast: %s\n", final_string);
                        // The warning stays for 15000 ms, and the 5-minute timer then blocks a
                        // repeat.
                        showWarningWithAutoDismiss(final_string, 15000);

                        // Catching BT stack corruption an BT problems
                        startBadStackTimer(address);
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Fires after 500 ms on a Timer thread and does its work on the main looper. That run stops
     * the timer first, so despite the 2000 ms period it retries once. It raises both counters,
     * makes the address the current target again and asks SdmSingleton to connect.
     */
    void startReconecTimer(final String addr){
        stopReconecTimer();
        SdmHandler.gLogger.putt("DeviceHandler. startReconnectdTimer (%s)\n", addr);
        taskReconect = new TimerTask() {
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        stopReconecTimer();
                        SdmHandler.gLogger.putt("startReconnectTimer.run\n");
                        CountAttemptConnection++;
                        CoutAttemmptToCheckBTstck++;
                        strCurrentAddrReconnect = addr;
                        SioDevice device = devListSingl.getDevice(addr);
                        if(device != null) {
                            SdmSingleton.getInstance().connectDisconnect(1, device);
                        }
                    }
                });
            }
        };
        timerReconnect = new Timer();
        timerReconnect.schedule(taskReconect,500,2000);
    }
    /**
     * Clears both fields, so a later start never cancels an old Timer twice.
     */
    void stopReconecTimer(){
        SdmHandler.gLogger.putt("DeviceHandler. stopReconecTimer\n");
        if(taskReconect != null) {
            taskReconect.cancel();
            timerReconnect.cancel();
            taskReconect = null;
            timerReconnect = null;
        }
    }
    // Catching BT stack corruption an BT problems
    void startBadStackTimer(final String addr){
        stopBadStackTimer();
        SdmHandler.gLogger.putt("DeviceHandler. startBadStackTimer (%s)\n", addr);
        taskBadStack = new TimerTask() {
            public void run() {
                stopBadStackTimer();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        SdmHandler.gLogger.putt("startBadStacktTimer.run\n");
                        CoutAttemmptToCheckBTstck = 0;
                    }
                });
                }
        };
        timerBadStack = new Timer();
        timerBadStack.schedule(taskBadStack,5*60*1000,5*60*1000);
    }
    void stopBadStackTimer(){
        SdmHandler.gLogger.putt("DeviceHandler. stopBadStackTimer\n");

        if(taskBadStack != null) {
            taskBadStack.cancel();
            timerBadStack.cancel();
            taskBadStack = null;
            timerBadStack = null;
        }
    }

    /**
     * Bonding removes the connect-progress timeout so it cannot fire while bonding is in progress.
     * Once bonded, an unconfigured LeDevice is configured 350 ms later; a pending configuration is
     * removed first so only one runs.
     */
    public void SetBoundState( int ConState,String Address) {
        SdmHandler.gLogger.putt("DeviceHandler.SetBoundState. Bond_Addr:%s - Cur_Addr:%s\n", Address, strCurrentAddrReconnect);

        SioDevice device = devListSingl.getDevice(Address);
        if (device != null) {
            deviceAccessorSpp.setBoundState(device, ConState);
        }
        switch (ConState) {
            case BluetoothDevice.BOND_BONDING:
                if (mHandlerCloseProgress != null) mHandlerCloseProgress.removeCallbacks(runnableCloseProgress);
                break;
            case BluetoothDevice.BOND_BONDED: {
                if (device != null)
                    leDevConf = deviceAccessorSpp.getBleDevice(device);
                if (leDevConf != null) {
                    if (!leDevConf.isConfigured()) {
                        SdmHandler.gLogger.putt("BOND_BONDED. Need to start ConfigBLEdevice\n");
                        if (handlerStartCofig != null) {
                            SdmHandler.gLogger.putt("BOND_BONDED. removeCallbacks(runnableStartCofig)\n");
                            handlerStartCofig.removeCallbacks(runnableStartCofig);
                        }
                        handlerStartCofig.postDelayed(runnableStartCofig, 350);
                    } else {
                        if (device.getNeedBleName()) {
                            SdmHandler.gLogger.putt("BOND_BONDED. Need to start getTruBleName. ? \n");
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * Runs its work on the main looper. Command 1 shows connect progress with an 11000 ms timeout
     * (1000 ms on the device model matched here), for example titled "Connection[type]: addr" with
     * the name on a second line. Command 0 shows disconnect progress with 5000 ms, 3 changes only
     * the message, 4 hides it and also ends the BLE-name progress, and 5 shows setup progress with
     * 8000 ms. Any timeout fires runnableCloseProgress.
     */
    void MakeProgress(  final  String Address,final int cmd,final String Message){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgressConnBTAddress= Address;
                CallbacksSender callbacks = CallbacksSender.getInstance();
                String scannerName = "";
                SioDevice device = devListSingl.getDevice(Address);
                if(device != null)
                    scannerName = device.getDeviceName();
                if (scannerName == null) scannerName = "";
                switch (cmd) {
                    case 1: {
                        String devType = "";
                        if(device!=null)
                            devType = SioDevice.getDeviceTypeString(device.getDeviceType());
                        if (devType != null && devType.length() > 0) {
                            devType = "[" + devType + "]";
                        }
                        TitleProgress = String.format("Connection%s: %s", devType, Address);
                        if (scannerName.length() > 0)
                            TitleProgress += "\n" + scannerName;
                        if (CountAttemptConnection > 0) {
                            MessageProgress = String.format("retrying connect[%d]...", CountAttemptConnection);
                        } else
                            MessageProgress = "connecting...";
                        // Показываем диалоговое окно
                        callbacks.ShowProgress(Address, 0, TitleProgress, MessageProgress);
                        callbacks.ProgressMessage(Address, 0, 0, TitleProgress, MessageProgress);
                        int nTime = 11000;
                        if(Build.MODEL.contains("Nomad 5")) nTime = 1000;
                        SdmHandler.gLogger.putt("DeviceHandler.postDelayed. Timer to show ConnectProgress. %d msec\n", nTime);
                        if (mHandlerCloseProgress != null) mHandlerCloseProgress.removeCallbacks(runnableCloseProgress);
                        mHandlerCloseProgress.postDelayed(runnableCloseProgress, nTime);
                        break;
                    }
                    case 0: {
                        TitleProgress = String.format("Disconnection: %s", Address);
                        if (scannerName.length() > 0)
                            TitleProgress += "\n" + scannerName;
                        MessageProgress = "waiting...";
                        // Показываем диалоговое окно
                        callbacks.ShowProgress(Address, 0, TitleProgress, MessageProgress);
                        callbacks.ProgressMessage(Address, 0, 0, TitleProgress, MessageProgress);
                        SdmHandler.gLogger.putt("DeviceHandler.postDelayed. Timer to show DisconnectProgress. 5 sec\n");
                        if (mHandlerCloseProgress != null) mHandlerCloseProgress.removeCallbacks(runnableCloseProgress);
                        mHandlerCloseProgress.postDelayed(runnableCloseProgress, 5000);
                        break;
                    }
                    case 3: {
                        MessageProgress = Message;
                        // обновляем сообщение о процессе
                        callbacks.UpdateProgress(Address, 0, MessageProgress);
                        callbacks.ProgressMessage(Address, 0, 1, TitleProgress, MessageProgress);
                        break;
                    }
                    case 4: {
                        if (mHandlerCloseProgress != null) mHandlerCloseProgress.removeCallbacks(runnableCloseProgress);
                        // Скрываем диалоговое окно
                        callbacks.HideProgress(Address, 0);
                        callbacks.ProgressMessage(Address, 0, 2, TitleProgress, MessageProgress);
                        ParseTruBleName(6,Address,"","");
                        break;
                    }
                    case 5: {
                        TitleProgress = String.format("Bluesnap setup: %s", Address);
                        MessageProgress = "waiting...";
                        // Показываем диалоговое окно
                        callbacks.ShowProgress(Address, 0, TitleProgress, MessageProgress);
                        callbacks.ProgressMessage(Address, 0, 0, TitleProgress, MessageProgress);
                        SdmHandler.gLogger.putt("DeviceHandler.postDelayed. Timer to show DisconnectProgress. 8 sec\n");
                        if (mHandlerCloseProgress != null) mHandlerCloseProgress.removeCallbacks(runnableCloseProgress);
                        mHandlerCloseProgress.postDelayed(runnableCloseProgress, 8000);
                        break;
                    }
                }
            }
        });
        // Runs before the posted Runnable, so it logs the previous title and message.
        SdmHandler.gLogger.putt("DeviceHandler.MakeProgress.\nTitle:%s  Message:%s\n", TitleProgress, MessageProgress);
    }

    /**
     * Drives progress kind 2, the BLE-name read. Status 1 opens it and 2, 3, 5 and 8 update it; 8
     * also restarts the 11-second connect timeout. Status 0 toasts a failure and closes it, and 6
     * closes it. Status 4 shows the name, stores strName in the list and the service, and leaves
     * the dialog open.
     */
    public void ParseTruBleName(final int status,final String Address ,final String str,final String strName){
        SdmHandler.gLogger.putt("DeviceHandler. updateProgressNameBLE[%s] [status=%d]\n", Address, status);

        switch (status) {
            case 0:
            {
                showToast(String.format("READ BLE NAME [%s]: FAILED", Address), Address);
                callbacks.HideProgress(Address, 2);
                callbacks.ProgressMessage(Address, 2, 2, "", "");
                break;
            }
            case 1: {
                callbacks.ShowProgress(Address, 2, "Getting BLE device information", "Preparation...");
                callbacks.ProgressMessage(Address, 2, 0, "Getting BLE device information", "Preparation...");
                break;
            }
            case 2: {
                callbacks.UpdateProgress(Address, 2, "Set COMMAND MODE");
                callbacks.ProgressMessage(Address, 2, 1, "", "Set COMMAND MODE");
                break;
            }
            case 3: {
                callbacks.UpdateProgress(Address, 2, "Read ble name");
                callbacks.ProgressMessage(Address, 2, 1, "", "Read ble name");
                break;
            }
            case 5:
                callbacks.UpdateProgress(Address, 2, "Set STREAM MODE");
                callbacks.ProgressMessage(Address, 2, 1, "", "Set STREAM MODE");
                break;
            case 6: {

                callbacks.HideProgress(Address, 2);
                callbacks.ProgressMessage(Address, 2, 2, "", "");
                break;
            }
            case 8: {
                callbacks.UpdateProgress(Address, 2, "Retry to read ble name");
                callbacks.ProgressMessage(Address, 2, 1, "", "Retry to read ble name");
                SdmHandler.gLogger.putt("DeviceHandler.postDelayed. Timer to show ConnectProgress. 11 sec(BLENAME_RETRY)\n");
                if (mHandlerCloseProgress != null) mHandlerCloseProgress.removeCallbacks(runnableCloseProgress);
                mHandlerCloseProgress.postDelayed(runnableCloseProgress, 11000);
                break;
            }
            case 4: {
                showToast(String.format("%s\nBLE name:%s", Address, str),Address);

                SdmHandler.gLogger.putt("DeviceHandler. updateProgressNameBLE[%s] [BLENAME_RECEIVED=%s]\n", Address, str);
                devListSingl.updateBleName(Address, strName);
                if(strName != null) {
                    setBleName(Address, strName);
                }
                callbacks.ProgressMessage(Address, 2, 1, "", "");
                break;
            }
            default:
                break;
        }

    }
    /**
     * Called when the user closes connect progress. Setting bWasConnected true makes the next
     * failure give up instead of retrying. It marks the BLE-name read as failed with 5 and undoes
     * any pending mode switch.
     */
    public void CloseProgressConnBT(){
        CountAttemptConnection = 0;
        bWasConnected = true;
        SioDevice device = devListSingl.getDevice(ProgressConnBTAddress);
        if (device != null) {
            deviceAccessorSpp.setReadBleNameFailed(device,5);
           ReturnOldBluetoothType(device);
        }
        callbacks.HideProgress(ProgressConnBTAddress,0);
    }
    public boolean isInit() {
        return bInitFinished;
    }
    public void setInitFinished(){
        SdmHandler.gLogger.putt("DeviceHandler. setInitFinished\n");
        bInitFinished = true;
    }

    /**
     * Returns an empty string for a genuine device. Otherwise it chooses a model-specific text and
     * returns it only when nScans is a multiple of 3. Since the caller counts the scan first, the
     * 3rd, 6th and 9th scans carry the warning, and the 1st and 2nd do not.
     */
    String CheckGenuine( String Address, String GenuineName, int iDevType , long nScans)
    {
        String Warnings = "";
        boolean bpay = true;
        bpay = sdmHandler.isGenuine(Address,GenuineName,iDevType);
        if (!bpay) {
            // Unlicensed App and not genuine devices
            SdmHandler.gLogger.putt("device " + GenuineName+" is not genuine or app unlicensed\n");
            if(ScannerHandler.isDeviceSNF(GenuineName)) {
                Warnings = "Please use genuine Scanfob\u00ae NFC-BB2-LE device";
            }
            else if(ScannerHandler.isDeviceSUH(GenuineName)) {
                Warnings = "Please use genuine Scanfob\u00ae Ultra-BB2-LE device";
            }
            else if(ScannerHandler.isDeviceRS3(GenuineName)) {
                Warnings = "Please use genuine idChamp RS3-BLE device";
            }
            else if(ScannerHandler.isDeviceRS4(GenuineName)) {
                Warnings = "Please use genuine idChamp RS4-LE device";
            }
            else if(ScannerHandler.isDeviceDB9(GenuineName)) {
                Warnings = "Please use genuine BlueSnap CaBLE DB9 device";
            }
            else if(ScannerHandler.isDeviceEUA(GenuineName)) {
                Warnings = "Please use genuine idChamp-EUA device";
            }
            else if(ScannerHandler.isDeviceScanfobUHF(GenuineName)){
                Warnings = "Please use genuine Scanfob\u00ae Brand device or register the app";
            }
            else if(ScannerHandler.isDeviceScanfob2Di(GenuineName)){
                Warnings = "Please use genuine Scanfob\u00ae Brand device or register the app";
            }
            else if(ScannerHandler.isDeviceScanfobHF(GenuineName)){
                Warnings = "Please use genuine Scanfob\u00ae Brand device or register the app";
            }
            else if(ScannerHandler.isDeviceScanfob(GenuineName)){
                Warnings = "Please use genuine Scanfob\u00ae Brand device or register the app";
            }
            else if(ScannerHandler.isDeviceRestock(GenuineName)){
                Warnings = "Please use genuine Examplecorp device";
            }
            else if(ScannerHandler.isDeviceU1862(GenuineName)){
                Warnings = "Please use genuine idChamp-1862 device";
            }
            else if(ScannerHandler.isDeviceNF2(GenuineName)){
                Warnings = "Please use genuine idChamp NF2 device";
            }
            else if(ScannerHandler.isDeviceDX1(GenuineName)){
                Warnings = "Please use genuine idChamp DX1 device";
            }
            else{
                Warnings = "Unlicensed SerialDeviceManager";
            }
            if(nScans % 3 != 0)
                bpay = true;
            else
                bpay = false;
        }
        if (bpay) Warnings = "";

        SdmHandler.gLogger.putt("DeviceHandler.CheckGenuine[%s]: %s\n", GenuineName, Warnings);
        return Warnings;
    }

    /**
     * Отображение диалогового окна с автоматическим закрытием
     */
    private void showWarningWithAutoDismiss(String strWarning, int timeToShow) {
        // The time in ms is passed to CallbacksSender.onShowDialog, which handles showing and
        // dismissing.
        callbacks.onShowDialog(strWarning, timeToShow);
    }
    public void showDialog(String strText) {
        if (callbacks != null) {
            // 0L is passed as the display time, unlike the timed warnings.
            callbacks.onShowDialog(strText, 0L);
        }
    }
    /**
     * The config object goes into the Bundle through putSerializable for the service to write to
     * the reader.
     */
    public void startRS4ContactlessConfig(String Address, RS4ContactlessConfig rc)
    {
        SioDevice device = devListSingl.getDevice(Address);
        if(device != null)
        {
            SdmHandler.gLogger.putt("DeviceHandler.startRS4ContactlessConfig\n");

            Message msg = Message.obtain(null, SioCommands.MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_WRITING);
            Bundle b = new Bundle();
            b.putString("address", Address);
            b.putSerializable("rs4_contactless_config", rc);
            msg.setData(b);
            if(bBounded){
                mBTServiceBinder.IncomingProc(msg);
            }
        }
    }
    /**
     * Asks the service to read the reader's contactless configuration.
     */
    public void startRS4ContactlessConfigReading(String Address)
    {
        SioDevice device = devListSingl.getDevice(Address);
        if(device != null)
        {
            SdmHandler.gLogger.putt("DeviceHandler.startRS4ContactlessConfigReading\n");

            Message msg = Message.obtain(null, SioCommands.MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_READING);
            Bundle b = new Bundle();
            b.putString("address", Address);
            msg.setData(b);
            if(bBounded){
                mBTServiceBinder.IncomingProc(msg);
            }
        }
    }

    /**
     * Запускает таймер длительности установки сканера; по его срабатыванию установка считается неудачной
     *
     */
    void startSetupDeviceTimer(final String addr){

        SdmHandler.gLogger.putt("startSetupDeviceTimer (%s)\n", addr);
        SioDevice device = devListSingl.getDevice(addr);
        if (device != null) {
            TimerTask taskDeviceSetup = new TimerTask() {
                public  String Address= addr;

                public void run() {
                    SdmHandler.gLogger.putt("startSetupDeviceTimer.run() (%s)\n", this.Address);
                    if(devListSingl.getDevice(Address)!= null )
                        stopSetup(Address);
                }
            };
            deviceAccessorSpp.setTaskDeviceSetup(device,taskDeviceSetup);
            Timer timerDeviceSetup = new Timer();
            timerDeviceSetup.schedule(taskDeviceSetup, 7000);//after 7 sec if device is still in list - stop setup
            deviceAccessorSpp.setTimerDeviceSetup(device,timerDeviceSetup);
        }
    }

        /**
         * обработчик срабатывания таймера установки:
         * сообщает о неудачной установке и отключает сканер
         */
        void stopSetup(String addr){
            SdmHandler.gLogger.putt("stopSetup %s\n",addr);
            stopSetupTimer(addr);
            SioDevice device =  devListSingl.getDevice(addr);
            if(device != null)
                callbacks.onScannerSetupFailed(device.getDeviceAddr(), device.getDeviceName());
            callbacks.HideProgress(addr,3);
            CallbacksSender.getInstance().ProgressMessage(addr,3,2,"","");
            if(sdmHandler != null)
                sdmHandler.disconnect(addr);
        }

        /**
         * Finds the task with getTaskSetup and the Timer with getTimerDeviceSetup, then clears
         * both through the matching setters.
         */
        void stopSetupTimer(String addr){
               SioDevice device = devListSingl.getDevice(addr);
            if (device != null) {
                String scannerName = device.getDeviceName();
                TimerTask taskSetup  = deviceAccessorSpp.getTaskSetup(device);
                Timer  timerSetup= deviceAccessorSpp.getTimerDeviceSetup(device);

                SdmHandler.gLogger.putt("stopSetupTimer [%s] %s\n",addr, scannerName);
                if (taskSetup != null) {
                    SdmHandler.gLogger.putt("taskSetup.cancel()\n");
                    taskSetup.cancel();
                    deviceAccessorSpp.setTaskDeviceSetup(device,null);
                }
                if (timerSetup != null) {
                    SdmHandler.gLogger.putt("timerSetup.cancel()\n");
                    timerSetup.cancel();
                    deviceAccessorSpp.setTimerDeviceSetup(device,null);
                }
            }
        }

        /**
         * Clears the setup timer pair of every listed device; deinit calls it.
         */
        void stopSetupTimers(){
        SdmHandler.gLogger.putt("stopSetupTimers\n");
        if(null !=devListSingl) {
            SearchableList<SioDevice> devices = devListSingl.getDeviceList();
            if (devices != null) {
                for (SioDevice device : devices) {
                    TimerTask taskSetup = deviceAccessorSpp.getTaskSetup(device);
                    Timer timerSetup = deviceAccessorSpp.getTimerDeviceSetup(device);
                    if (taskSetup != null) {
                        SdmHandler.gLogger.putt("taskSetup.cancel()\n");
                        taskSetup.cancel();
                        deviceAccessorSpp.setTaskDeviceSetup(device,null);
                    }
                    if (timerSetup != null) {
                        SdmHandler.gLogger.putt("timerSetup.cancel()\n");
                        timerSetup.cancel();
                        deviceAccessorSpp.setTimerDeviceSetup(device,null);
                    }
                }
            }
        }
    }

    /**
     * Called on every state 3, so the next stacked toast after a connection starts a fresh list.
     */
    private void clearMSGStackIfDeviceConnected() {
        SdmHandler.gLogger.putt("DeviceHandler.clearMSGStackIfDeviceConnected\n");
        if (toastQueue != null && toastQueue.size() > 0) {
            toastQueue.clear();
        }
    }

    ///////// подключаем сервис
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBTServiceBinder = ((BluetoothService.BTServiceBinder)service).getService();
            if(mBTServiceBinder !=null){
                bBounded = true;
                mBTServiceBinder.SetDeviceHandlerInterface(mDHInterface);
                mBTServiceBinder.SetContext(context);
                final Message msg = Message.obtain(null, SioCommands.MSG_REGISTER_CLIENT);
                mBTServiceBinder.IncomingProc(msg);
                SdmHandler.gLogger.putt("DeviceHandler. onBTServiceConnected\n");
            }
            else {
                SdmHandler.gLogger.putt("DeviceHandler. BTServiceBinder == null !!!\n");
            }
        }

        // Called when the service process stops unexpectedly. bBounded false makes later sends
        // no-ops until bindBluetoothService runs again.
        public void onServiceDisconnected(ComponentName className) {
            SdmHandler.gLogger.putt("DeviceHandler. onServiceDisconnected\n");
            mBTServiceBinder = null;
            bBounded = false;
        }
    };
    private void startActivityInUi(final Context ctx, final  Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. The start
        // is posted to the main looper because this may run on a service or timer thread.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        Handler handler = new Handler(android.os.Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ctx.startActivity(intent);
            }
        });
    }
    /**
     * True only while the built-in reader settings screen waits for a tag, a target EPC is set and
     * the scanned id is not empty. Any exception from those static fields is logged and counts as
     * false.
     */
    public boolean isTryingToWriteEPCOnBuiltIn(String auid) {
        boolean isTrying =false;
        try {
            if (BuildInReaderSettingsFragment.waitingForTag
                    && BuildInReaderSettingsFragment.targetEpc != null
                    && auid != null && auid.length() > 0) {
                isTrying = true;
            }
        } catch (Exception ex) {
            SdmHandler.gLogger.putt("isTryingToWriteEPCOnBuiltIn.Exception:%s\n", ex.getMessage());
        }
        return isTrying;
    }
    /**
     * Tells the settings screen which tag was seen, converts the scanned hex id to bytes and asks
     * the built-in reader to write the target EPC to it. Nothing is written without a reader
     * manager or a target EPC. The callers in this class pass 1 as BuiltInType.
     */
    private void writeEPCToBuiltIn(int BuiltInType, String strTag) {
        SdmHandler.gLogger.putt("DeviceHandler.Write EPC to tag = %s\n",strTag);
        SdmHandler.gLogger.putHex(BuildInReaderSettingsFragment.targetEpc);
        byte[] tagEPC = null;
        BuildInReaderSettingsFragment.postTagDetected(strTag);
        BuiltInReaderManager bir = sdmHandler.getBuildInReaderManager();
        if(bir != null&& BuildInReaderSettingsFragment.targetEpc!=null)
           {
            tagEPC = DataConverter.hexStringToByteArray(strTag);

            SdmHandler.gLogger.putt("DeviceHandler.tagEPC:\n");
            SdmHandler.gLogger.putHex(tagEPC);
            bir.writeTagData(BuiltInType, tagEPC,BuildInReaderSettingsFragment.targetEpc);
        }
    }
}
