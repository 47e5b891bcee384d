/*
 * Connects a serial device manager library to the app's main activity and is meant to be used as
 * one shared instance. The constructor registers a local broadcast receiver for the library's
 * action strings and calls init with this object as the callback target. Connection, data,
 * battery, serial-number, firmware and bad-format events go to the Handler given to setHandler as
 * Messages with Bundle extras. Some events also update lists and fields on MainActivity, show
 * toasts or drive one progress dialog. Call getInstance first and setHandler before events should
 * reach the UI, and call deinit to unregister the receiver and clear the shared instance.
 */
package com.garrobex.mobileattendance;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.scanners.utils.NMEA;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbacks;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.io.UnsupportedEncodingException;

/**
 * Passing this to sdmHandler.init makes the library call onConnectionStatus and onReceiveData
 * here, while the other events arrive as local broadcasts handled by SdmBcastReceiver.
 */
public class SDM implements iSdmCallbacks {

    /**
     * Holds the shared instance; only deinit sets it back to null.
     */
    private static SDM instanse = null;
    /**Receives the broadcasts sent by the SDM.*/
    SdmBcastReceiver mSdmBcastReceiver = null;
    /**The Filter for Action which the SDM broadcasts*/
    IntentFilter mSdmIntentFilter;

    /**
     * The same context is used to register and unregister the receiver, send the status broadcast,
     * build toasts and create the progress dialog.
     */
    Context mContext;
    /**
     * Read once when the instance is built, so it keeps whatever MainActivity.mMainActivity held
     * at that moment.
     */
    MainActivity mMain = MainActivity.mMainActivity;
    /**
     * One reused Toast whose text is replaced in onScannerToast, so a new scanner message changes
     * the text of the toast already created instead of making another one.
     */
    private Toast toast;

    /**
     * Shared library handler; its lists are copied into MainActivity on connection changes and
     * list or settings broadcasts.
     */
    public SdmHandler sdmHandler;

    String strLogPath;
    String strFolderPath;


    /**
     * Stays null until setHandler is called, and every forwarding method checks it, so events that
     * arrive earlier are logged but not delivered.
     */
    Handler m_Handler;

    /**
     * A single dialog reused by showProgress for the connection steps; cancelling it asks the
     * library to stop connecting.
     */
    ProgressDialog ProgressConnBT;
    /**
     * Custom title view for the dialog, styled once in the constructor and given new text on each
     * type 0 progress event.
     */
    TextView tvTitleBT;

    /**
     * The first call fixes the context and paths, and later calls until deinit() return the same
     * instance while ignoring their arguments.
     */
    public static SDM getInstance(Context context, String FolderPath, String LogPath)
    {
        if(instanse==null){
            // The constructor registers the receiver and starts the library, so this happens once
            // per instance.
            instanse = new SDM(context, FolderPath, LogPath);
        }
        return instanse;
    }

    /**Private constructor for a SDM-instance*/
    private SDM(Context context, String FolderPath,String LogPath)
    {
        // Both paths are used only during construction, for logging and for init.
        mContext = context;
        strLogPath = LogPath;
        strFolderPath = FolderPath;

        // we create connect with SerialDeviceManager Service for receive it broadcast messages.
        mSdmIntentFilter = new IntentFilter("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED");
        // Each action added here must also be matched in SdmBcastReceiver.onReceive, and an action
        // left out of the filter is never delivered.
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_ERROR");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED");

        mSdmBcastReceiver = new SdmBcastReceiver();
        // LocalBroadcastManager delivers only broadcasts sent inside this process; deinit
        // unregisters this same receiver object.
        LocalBroadcastManager.getInstance(context).registerReceiver(mSdmBcastReceiver, mSdmIntentFilter);


        // Built with the application context and empty text; the text is set just before each
        // show.
        toast = Toast.makeText(mContext.getApplicationContext(), "", Toast.LENGTH_LONG);

        sdmHandler = SdmSingleton.getInstance();  //Get "Main" sdmHandler
        // Logging is switched on before init, so it is already active while init runs.
        sdmHandler.setLogging(mContext, true, strLogPath);//start logging
        // init gets this object as its callback target; a nonzero return is a library error code.
        int iRet = sdmHandler.init(mContext, this, strFolderPath);// Initialisation SDM
        if (iRet != 0) {
            // The failure is only shown with the code and its text from SdmError, and construction
            // carries on.
            Toast.makeText(mContext, String.format("Initialisation SDM failed!\nError[%d]:%s", iRet, SdmError.getErrorString(iRet)), Toast.LENGTH_LONG).show();
        }

        ProgressConnBT = new ProgressDialog(mContext);
        // Touches outside the dialog are ignored, so the cancel listener below runs only when the
        // dialog is cancelled another way.
        ProgressConnBT.setCanceledOnTouchOutside(false);
        ProgressConnBT.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog stops the connection attempt in progress.
                sdmHandler.stopProcessConnection();
            }
        });
        /**настраиваем TextView для заголовка ProgressDialog*/
        tvTitleBT = new TextView(mContext);
        // Bold black 18-size text with 12 padding on each side, used as the custom title in
        // showProgress.
        tvTitleBT.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitleBT.setTextSize(18);
        tvTitleBT.setTextColor(Color.BLACK);
        tvTitleBT.setPadding(12, 12, 12, 12);

    }

    public void deinit()
    {
        // Setting the field to null makes a second deinit() harmless. The singleton is cleared,
        // so a later getInstance builds a new object with the new context.
        if (mSdmBcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSdmBcastReceiver);
            mSdmBcastReceiver = null;
        }
        // Clears the shared field only when it still points to this object, so deinit on an older
        // instance cannot drop a newer one.
        if (instanse == this) {
            instanse = null;
        }
    }

    /**
     * The index is the status code from onConnectionStatus, for example 3 gives "Connected" and 4
     * gives "Lost".
     */
    private static final String[] STATE_NAME = {
            "Disconnected",
            "Fail",
            "Connecting",
            "Connected",
            "Lost",
            "Disconnecting",
            "Retry",
    };

    String getStateString(int iState)
    {
        if (iState == -1){ // -1 is shown as disconnected
            return STATE_NAME[0]; }
        else {
            // Values outside -1 to 6 throw ArrayIndexOutOfBoundsException.
            return STATE_NAME[iState];
        }
    }

    /**
     * Replaces the Message target; passing null stops forwarding.
     */
    public void setHandler(Handler handler)
    {
        this.m_Handler = handler;
    }



    // /////////////////////  implementation of iSdmCallbacks interface ////////////////////////////
    @Override
    public void onConnectionStatus(String address, int status) {// connection state changed

        // For example status 5 gives "Disconnecting" in the log line.
        String strStatus = getStateString(status);
        MainActivity.gLogger.putt(String.format("SDM.onConnectionStatus: addr:%s Status:[%d] %s\n", address, status, strStatus));

        //if we go to connected or disconnected states we update our list of active devices
        this.mMain.mActiveDevices = sdmHandler.getActiveDeviceList();
        // Both device lists are refreshed on every status change, whatever the status.
        this.mMain.mConnectedDevices = sdmHandler.getConnectedDeviceList();

        // 3, 4 and 0 are the Connected, Lost and Disconnected entries in STATE_NAME.
        if(status == 3 || status == 4 || status == 0)
        {
            this.mMain.reconnectList = sdmHandler.getListLastConnected();
        }


        // reconnectList is set here for every status, so it holds the library's last-connected
        // list whatever branch ran above.
        this.mMain.reconnectList = sdmHandler.getListLastConnected();

        if (m_Handler != null) {//Here we send to our handler and then to UI-Thread the changed status
            // what is 113 and arg1 is the status; the address goes in the Bundle under "address",
            // so the receiving Handler must read those keys.
            Message msg = m_Handler.obtainMessage(113, status, 0);
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            msg.setData(bundle);
            msg.sendToTarget();
        }
        // The broadcast carries no extras and only signals that a status changed.
        Intent newIntent = new Intent("com.garrobex.mobileattendance.scanner_status");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
    }

    @Override
    public void onReceiveData(String address, int type, int iBuiltInType, Object data) {// new data received
        // Indexed by type, so only 0 to 4 are accepted; any other type throws on the next line
        // before the switch runs.
        String[] sType = {"", "STR", "RAW", "BYTES" , "GPS"};
        String strType = String.format("%s", sType[type]);

        String strData = "";
        byte bData[] = null;
        switch (type) {
        case 1:// string data
            // Concatenation turns a null string into the text "null"; bData is then its bytes in
            // the default charset.
            strData += (String) data;
            bData = strData.getBytes();
            break;

        case 2:
        // Raw and bytes data take the same path, with data cast to byte[].
        case 3:// raw/bytes data
            bData = (byte[]) data;
            String str = "";
            if(bData != null) {
                for (int i = 0; i < bData.length; i++) {
                    // Each byte becomes two upper-case hex digits in angle brackets, for example
                    // bytes 0x41 and -1 give "<41><FF>".
                    String strBuf = String.format("<%02X>",(byte) (bData[i] & 0xFF));
                    str += strBuf;
                }
            }
            MainActivity.gLogger.putt(String.format("SDM.onReceiveBytes[%s]. addr:%s data:\n%s\n", strType, address, str));
            // преобразуем в строку
            try {
                // UTF-8 is a charset every Java platform must support, so the catch leaves strData
                // as "" only in theory.
                strData = new String(bData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            break;

        // GPS records are turned into text with carriage returns and line feeds removed, so the
        // log line and message stay on one line; a null record leaves strData "" and bData null.
        case 4:// GPS record
            NMEA.GPSPosition gpsPosition = (NMEA.GPSPosition )data;
            if(gpsPosition!=null) {
                String strGps = gpsPosition.toString();
                strGps = strGps.replace("\r", "");
                strGps = strGps.replace("\n", "");
                strData += strGps;
                bData = strData.getBytes();
            }
            break;


        // Only type 0 gets here, since other values outside 1 to 4 already failed at the sType
        // lookup; strData stays "" and bData null.
        default:
            break;
        }

        int iCmd = 112;
        String sBuiltin = "";
        // Data from a built-in reader goes out with what 173 instead of 112 and with the address
        // replaced by "Built-In"; iBuiltInType itself is passed in the Bundle under "type".
        if(iBuiltInType>0){
            sBuiltin = String.format(" BuiltInType: %d ", iBuiltInType);
            iCmd = 173;
            address = "Built-In";
        }

        MainActivity.gLogger.putt(String.format("SDM.onReceiveData[%s%s]. addr:%s data:\n%s\n", strType, sBuiltin, address, strData));

        if (m_Handler != null) {//Here we send to our handler and then to UI-Thread the received data
            // The string is sent as obj; the Bundle adds "address", the raw "data" bytes (which
            // may be null) and "type".
            Message msg = m_Handler.obtainMessage(iCmd, 0, 0, strData);
            msg.obj = strData;
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putByteArray("data", bData);
            bundle.putInt("type", iBuiltInType);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Reached from the DEVICE_SN broadcast; sends what 109 with the serial number both as obj and
     * under "sn".
     */
    public void ResponseSN(String strAddr, String strSN)
    {
        if (m_Handler != null) {//Here we send to our handler and then to UI-Thread
            Message msg = m_Handler.obtainMessage(109);
            Bundle bundle = new Bundle();
            msg.obj = strSN;
            bundle.putString("address", strAddr);
            bundle.putString("sn", strSN);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Reached from the DEVICE_FW broadcast; sends what 111 with the firmware text both as obj and
     * under "fw".
     */
    public void ResponseFW(String strAddr, String strFW)
    {
        if (m_Handler != null) {//Here we send to our handler and then to UI-Thread
            Message msg = m_Handler.obtainMessage(111);
            Bundle bundle = new Bundle();
            msg.obj = strFW;
            bundle.putString("address", strAddr);
            bundle.putString("fw", strFW);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Reached from the BATTERY_LEVEL broadcast; sends what 125 with "address" and the integer
     * "level".
     */
    public void onBattLevel(String strAddr, int level)
    {
        MainActivity.gLogger.putt(String.format("SDM.onBattLevel: addr:%s level:%d\n", strAddr, level));

        if (m_Handler != null) {//Here we send to our handler and then to UI-Thread
            Message msg = m_Handler.obtainMessage(125);
            Bundle bundle = new Bundle();
            bundle.putString("address", strAddr);
            bundle.putInt("level", level);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }



    public void onScannerToast(String strAddr, String message, int iDuration)
    {
        MainActivity.gLogger.putt(String.format("SDM.onScannerShortTimeToast: addr:%s message:%s\n", strAddr, message));
        // The toast is shown only for an address found among the connected devices; for any other
        // address nothing is shown.
        SioDevice device = mMain.mConnectedDevices.get(strAddr);

        if (device != null) {
            String deviceName = device.getDeviceName();
            toast.setText(String.format("Device: %s\nMessage: %s", deviceName, message));

            toast.show();
            // Only whether iDuration is zero matters: nonzero cancels the long toast after 1000
            // ms, while zero leaves it for the full long duration.
            if (iDuration != 0) {
                // new Handler() uses the calling thread's Looper; LocalBroadcastManager's
                // sendBroadcast delivers to receivers on the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 1000);
            }
        }

    }

    /**
     * Reached from the ERROR broadcast when its id is 28; sends what 123 with only the address.
     */
    public void onBadDataFormat(String Address) {
        MainActivity.gLogger.putt(String.format("SDM.onBadDataFormat [%s]\n", Address));

        if (m_Handler != null) {//Here we send to our handler and then to UI-Thread
            Message msg = m_Handler.obtainMessage(123);
            Bundle bundle = new Bundle();
            bundle.putString("address", Address);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    // /////////////////////  end of implementation of iSdmCallbacks interface
    // ///////////////////


    public void showProgress(String strAddr, int type, String Title, String Message)
    {
        MainActivity.gLogger.putt(String.format("SDM.showProgress [%s] type:%d Title=%s Message=%s\n", strAddr, type, Title, Message));

        // Type 0 opens the dialog with a new title and message, type 1 changes the message only
        // while it is showing, and type 2 closes it; other types are only logged.
        switch (type) {
            case 0:
                // Closing first means a dialog that is already open is shown again with the new
                // title and message.
                if (ProgressConnBT.isShowing()) {
                    ProgressConnBT.dismiss();
                }
                tvTitleBT.setText(Title);
                ProgressConnBT.setCustomTitle(tvTitleBT);
                ProgressConnBT.setMessage(Message);
                ProgressConnBT.show();
                break;

            case 1:
                if (ProgressConnBT.isShowing()) {
                    ProgressConnBT.setMessage(Message);
                }
                break;

            case 2:
                if (ProgressConnBT.isShowing()) {
                    ProgressConnBT.dismiss();
                }
                break;
        }
    }

    /**Class which concrete the BroadcastReceiver.
     * If something happened in the SerialDeviceManager, that receiver will be notified
     * */
    class SdmBcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // если в broadcast сообщении пришли сообщения
            String s = intent.getAction();
            // Read for every action; it is null for broadcasts that carry no address.
            String sAddress = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");

            if (s.equals("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED")) {
                MainActivity.gLogger.putt(String.format("SDM.INIT_IS_FINISHED.\n"));
                // Tells the activity that library initialisation has finished.
                mMain.SDMInitFinished();
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED"))
            {
                MainActivity.gLogger.putt(String.format("BUILTIN_READER_INITIALISED\n"));
                // Only the first built-in scanner in the list is used; an empty list skips the
                // action bar update.
                SearchableList<BuiltInScannerSettings> biList = sdmHandler.getBuiltInScannersSettingsList();
                if(biList.size()>0) {
                    BuiltInScannerSettings biSettings = sdmHandler.getBuiltInSettings(biList.get(0).builtin_type);
                    if(biSettings!=null) {
                        int BuiltInReaderType = biSettings.builtin_type;
                        MainActivity.gLogger.putt(String.format("SDM.onBuiltInReaderInitialized: %d\n", BuiltInReaderType));
                        mMain.mBuildInReader = BuiltInReaderType;
                       }
                    // The action bar is updated even when no settings were found for that type.
                    mMain.updateActionBarStatus();
                }
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE")) {
                String sName = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_NAME");
                MainActivity.gLogger.putt(String.format("SCANNER_SETUP_DONE[%s]: %s\n", sAddress, sName));
            }
            else
            if (s.equals("com.garrobex.serialdevicemanager.MESSAGE_ERROR")) {
                // A missing id defaults to 0, and a null or empty message is logged and shown as
                // "".
                int iID = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_ID", 0);
                String sError = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                String strData = "";
                if (sError != null) {
                    if (sError.length() > 0)
                        strData = sError;
                }
                MainActivity.gLogger.putt(String.format("SDM.onError: addr:%s error:[%d] %s\n", sAddress, iID, strData));
                // Id 28 goes to onBadDataFormat instead of a toast, so it reaches the Handler as
                // what 123.
                if(iID==28){
                    onBadDataFormat(sAddress);
                }else {
                    Toast.makeText(mContext, String.format("Device: %s\nError[%d]: %s", sAddress, iID, strData), Toast.LENGTH_LONG).show();
                }
            }
            else
            if (s.equals("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS")) {
                intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_ID", 0);
                // A missing type defaults to 0, which opens the dialog.
                int iType = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
                String sTitle = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE");
                String sMessage = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");

                showProgress(sAddress, iType, sTitle, sMessage);
            }
            else
                if (s.equals("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO")) {
                    // A missing value defaults to 0, so the toast is not cancelled early.
                    int iDuration = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                    String sMessage = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");

                    onScannerToast(sAddress, sMessage, iDuration);
                }
                else
                if (s.equals("com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED")) {
                    // Filtered data is only logged and not forwarded.
                    String sData = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_DATA");

                    MainActivity.gLogger.putt(String.format("SDM.DATA_FILTERED[%s]:%s\n", sAddress, sData));
                }


            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL")) {
                // A missing level defaults to 0 and is still forwarded to onBattLevel.
                int iLevel = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);

                MainActivity.gLogger.putt(String.format("SDM.BATTERY_LEVEL: addr:%s level:%d\n", sAddress, iLevel));
                onBattLevel(sAddress, iLevel);
            }

            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED"))  //If we get a Message that our List was updated
            {
                MainActivity.gLogger.putt(String.format("SDM.DEVICE_LIST_UPDATED\n"));
                // Only the active list is refreshed here; the connected list changes only in
                // onConnectionStatus.
                mMain.mActiveDevices = sdmHandler.getActiveDeviceList();
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED"))
            {
                MainActivity.gLogger.putt(String.format("SDM.SCANNER_SETTINGS_UPDATED: addr:%s\n", sAddress));

                // The activity redraws its constant-mode icon after scanner settings change.
                mMain.showConstantModeIcon();
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG"))
            {
                MainActivity.gLogger.putt(String.format("SDM.SDM_MESSAGE_SEND_LOG\n"));
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED"))
            {
                MainActivity.gLogger.putt(String.format("SDM.COMMON_SETTINGS_UPDATED\n"));

                // Replaces the activity's copy of the common settings with the library's current
                // ones.
                mMain.mCommonScanParams = sdmHandler.getScannerCommonSettings();

            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE"))
            {
                int state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                MainActivity.gLogger.putt(String.format("SDM.BLUETOOTH_STATE: %d\n", state));

                // The state is only logged; the activity re-checks whether its reconnect button
                // should show.
                mMain.CheckShowButonnReconnect();
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW"))
            {
                String sFW = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                MainActivity.gLogger.putt(String.format("SDM.DEVICE_FW[%s]: %s\n", sAddress, sFW));

                ResponseFW(sAddress, sFW);
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN"))
            {
                String sSN = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                MainActivity.gLogger.putt(String.format("SDM.DEVICE_SN[%s]: %s\n", sAddress, sSN));

                ResponseSN(sAddress, sSN);
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE"))
            {
                // Selection events are only logged.
                String sName = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_NAME");
                int iReason = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_REASON", 0);

                MainActivity.gLogger.putt(String.format("SDM.SELECTED_DEVICE[Reason:%d]:\n[%s] %s\n", iReason, sAddress, sName));

            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE"))
            {
                int state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                // The stream monitor state is only logged.
                MainActivity.gLogger.putt(String.format("SDM.STREAM_MONITOR_STATE[%s]: %d\n", sAddress, state));
            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS"))
            {
                int type = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
                // The type is stored even when no settings exist for it, and a missing extra
                // stores 0.
                mMain.mBuildInReader = type;

                BuiltInScannerSettings biSettings = sdmHandler.getBuiltInSettings(type);
                if(biSettings!=null){
                    MainActivity.gLogger.putt(String.format("SDM.BUILTIN_SETTINGS[type:%d]: %s constant_read_mode=%B\n", biSettings.builtin_type, biSettings.toString(), biSettings.constant_read_mode));
                }

            }
            else if(s.equals("com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED"))
            {
                // The value is compared with BluetoothDevice bond constants (10, 11 and 12), so a
                // missing extra, which defaults to 0, is logged as "UNDEFINED".
                int iState = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                String strBondState = "UNDEFINED";
                switch(iState){
                    case BluetoothDevice.BOND_BONDED:
                        strBondState = "BOND_BONDED";
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        strBondState = "BOND_BONDING";
                        break;
                    case BluetoothDevice.BOND_NONE:
                        strBondState = "BOND_NONE";
                        break;
                }

                MainActivity.gLogger.putt(String.format("BOUND_STATE_CHANGED[%s]: State: %s\n", sAddress, strBondState));
            }
        }
    }
}
