/*
 * Routes events from the serial device manager to three kinds of listener. Reader data and LLRP
 * reader events become android.os.Message objects carrying a Bundle, and they are handed
 * synchronously to the device handler interface. Connection, received-data and variable-push
 * events are posted to the main looper and delivered to the registered callback object. Most other
 * events become Intents sent through LocalBroadcastManager, also from the main thread. One lazily
 * created instance holds the handler interface, the callbacks and the context. init and
 * SetDeviceHandlerInterface must run first; until they do, those events are dropped, and only the
 * broadcast path logs that it dropped one.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.bluetoothspp.BtServiceCmdHandlerInterface;

public class CallbacksSender implements iOurCallback, iSdmCallbacks {
    public static final String MSG_FLOATING_WINDOW_ANOTHER = "com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_ANOTHER";
    public static final String MSG_FLOATING_WINDOW_DONE = "com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_DONE";
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static CallbacksSender ourInstance;
    /**
     * Receives every Message built in this class. While it is null, sendDataToDeviceHandler,
     * onLlrpReaderData and onLlrpReaderState build their message and then discard it.
     */
    BtServiceCmdHandlerInterface mDHInterface;

    /**
     * Set by init. Target of the main-thread posts made by onConnectionStatus, onReceiveData,
     * onReceiveString, onReceiveBytes and onReceiveRawData; each of those does nothing while it is
     * null.
     */
    iSdmCallbacks callbacks = null;
    /**
     * The same object as callbacks, but only when init's cast succeeded. It stays null otherwise,
     * which turns MgapPushVariable into a no-op.
     */
    iOurCallback callbacksMgap = null;
    /**
     * Passed to LocalBroadcastManager. While it is null, sendLocalBroadcast logs and drops every
     * Intent.
     */
    Context context = null;

    /**
     * Lazily creates the single instance, so the constructor's log line appears once per process
     * unless the field is reset.
     */
    public static CallbacksSender getInstance() {
        if(ourInstance==null)
            ourInstance = new CallbacksSender();
        return ourInstance;
    }

    private CallbacksSender() {
        SdmHandler.gLogger.putt("SDM.CallbacksSender.create\n");
    }

    /**
     * Replaces any earlier interface. Passing null stops delivery of all device-handler messages
     * from this class.
     */
    public void SetDeviceHandlerInterface(BtServiceCmdHandlerInterface DHInterface)
    {
        SdmHandler.gLogger.putt("CallbacksSender.SetDeviceHandlerInterface\n");
        mDHInterface =DHInterface;
    }


    /**
     * Stores the callback and context used by every later delivery. A null cb leaves both callback
     * fields null.
     */
    public void init(iSdmCallbacks cb, Context ctx)
    {
        callbacks = cb;
        context =ctx;
        // A cb that does not implement iOurCallback throws ClassCastException, which the catch
        // handles. callbacksMgap then keeps its previous value (null on first use), and only the
        // log line records the mismatch.
        try {
            callbacksMgap = (iOurCallback)cb;
        }
        catch (Exception e)
        {
            SdmHandler.gLogger.putt("CallbacksSender.init. iOurCallback not supported\n");
        }
    }





    /**
     * Built-in reader data goes to the device handler, not to the app callbacks directly.
     */
    public void onBuiltInReaderData(int BuiltInReaderType, String strData)
    {
        sendDataToDeviceHandler(BuiltInReaderType, strData);
    }


    /**
     * Builds a message with what 312 and arg1 set to the reader type, and always uses the fixed
     * address "BuiltIn". When strData is null the bundle carries only the address, so the handler
     * must tolerate missing "string" and "data" keys.
     */
    public void sendDataToDeviceHandler(int BuiltInReaderType, String strData)
    {
        SdmHandler.gLogger.putt("CallbacksSender.sendDataToDeviceHandler [BuiltInReaderType:%d] strData:%s \n",BuiltInReaderType, strData);

        Bundle bundle = new Bundle();
        bundle.putString("address", "BuiltIn");
        if (strData != null) {
            bundle.putString("string", strData);
            // The byte copy uses the platform default charset; for example, "AB" becomes the two
            // bytes 0x41 0x42.
            bundle.putByteArray("data", strData.getBytes());
        }
        // The target Handler is null because the message is passed straight to BtCmdProcData
        // rather than sent through a Handler.
        Message msg = Message.obtain(null, 312, BuiltInReaderType, 0);
        msg.setData(bundle);
        if (mDHInterface!=null) {
            mDHInterface.BtCmdProcData(msg);
        }
    }


    /**
     * Same bundle layout as sendDataToDeviceHandler, but with what 412, arg1 0 and the caller's
     * address instead of "BuiltIn".
     */
    public void onLlrpReaderData(String Address, String strData)
    {
        SdmHandler.gLogger.putt("CallbacksSender.sendLlrpDataToDeviceHandler [addr:%s] strData:%s \n",Address, strData);

        Bundle bundle = new Bundle();
        bundle.putString("address", Address);
        if (strData != null) {
            bundle.putString("string", strData);
            bundle.putByteArray("data", strData.getBytes());
        }
        Message msg = Message.obtain(null, 412, 0, 0);
        msg.setData(bundle);
        if (mDHInterface!=null) {
            mDHInterface.BtCmdProcData(msg);
        }
    }


    /**
     * Translates an LLRP state into a message code. State 3 gives what 11113 and arg1 3, with the
     * address only. State 5 gives 11113 and 5, plus the message. State 6 gives 156 and 6. State 7
     * gives 113 and 5. Any other state, such as 2, gives 113 and 2. The 113 and 156 cases carry
     * the address and message.
     */
    public void onLlrpReaderState(String Address, int State, String strMessage)
    {
        Bundle bundle;
        Message msg;

        // States other than 3 carry strMessage in the bundle. State 3 skips to the address-only
        // branch at the end.
        if (State != 3) {
            int what = 113;
            int arg;

            switch (State)
            {
                // State 5 shares what 11113 with state 3 but also carries the message, and it
                // returns before the common path below.
                case 5:
                    // The searching flag from SioLLRP is queried only for this log line and does
                    // not affect the message sent.
                    SdmHandler.gLogger.putt("CallbacksSender.onLlrpReaderState [addr:%s] State:%d  isSearching: %B\n",Address, State,
                            SioLLRP.getInstance().isSearchingReader());

                    bundle = new Bundle();
                    bundle.putString("address", Address);
                    bundle.putString("message", strMessage);

                    msg = Message.obtain(null, 11113, State, 0);
                    msg.setData(bundle);
                    if (mDHInterface != null) {
                        mDHInterface.BtCmdProcData(msg);
                    }
                    return;
                // Only state 6 changes the message code, to 156.
                case 6:
                    what = 156;
                    arg = State;
                    break;
                // State 7 keeps what 113 but is reported as arg1 5. It differs from a real state 5
                // only by the message code (113 versus 11113).
                case 7:
                    arg = 5;
                    break;
                default:
                    arg = State;
                    break;
            }

            SdmHandler.gLogger.putt("CallbacksSender.onLlrpReaderState [addr:%s] State:%d what:%d\n",Address, State, what);

            bundle = new Bundle();
            bundle.putString("address", Address);
            bundle.putString("message", strMessage);

            // Both what and arg are assigned on every path that reaches here, because state 5
            // returned earlier.
            msg = Message.obtain(null, what, arg, 0);
            msg.setData(bundle);
            if (mDHInterface!=null) {
                mDHInterface.BtCmdProcData(msg);
            }
            return;
        }

        // state 3 is reported with the address only
        bundle = new Bundle();
        // There is no "message" key here, so handlers of what 11113 must check for it before
        // reading it.
        bundle.putString("address", Address);

        msg = Message.obtain(null, 11113, State, 0);
        msg.setData(bundle);
        if (mDHInterface!=null) {
            mDHInterface.BtCmdProcData(msg);
        }
    }



    /**
     * The app callback and the auto-reconnect notification run together on the main thread. The
     * connection-state broadcast is issued whether or not callbacks is set. Because the callback
     * runnable is posted before the broadcast runnable on the same looper, listeners receive the
     * callback first.
     */
    @Override
    public void onConnectionStatus(final String Address, final int status) {
        if(callbacks!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onConnectionStatus(Address, status);
                    // The reconnect list is refreshed after the app has handled the status, on the
                    // main thread.
                    SdmSingleton.getInstance().mAutoReconnectLastDevices.onDeviceListUpdated();
                }
            });
        }

        // Always runs, so broadcast receivers hear about connection changes even when no callback
        // object is registered.
        onConnectionState(Address, status);

    }

    @Override
    public void onReceiveData(final String address, final int type, final int iBuiltInType, final Object data) {

        if(callbacks!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReceiveData(address, type, iBuiltInType,data);
                }
            });
        }
    }

    @Override
    public void onReceiveString(final String Address, final String strData, final String sGenuineStr) {
        if(callbacks!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(sGenuineStr!=null && sGenuineStr.length()>0)
                        callbacks.onReceiveData(Address, 1, 0,sGenuineStr);
                    else
                        callbacks.onReceiveData(Address, 1, 0,strData);
                }

            });
        }
    }

    /**
     * Reports the byte array as type 2, unless sGenuineStr is non-empty, in which case that string
     * goes out as type 1 instead. The array is captured by reference, so the callback sees its
     * contents as they are when the runnable runs.
     */
    public void onReceiveBytes(final String Address, final byte[] bData, final String sGenuineStr) {
        if(callbacks!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(sGenuineStr!=null && sGenuineStr.length()>0)
                        callbacks.onReceiveData(Address, 1, 0,sGenuineStr);
                    else
                        callbacks.onReceiveData(Address, 2, 0,(Object)bData);
                }
            });
        }
    }

    /**
     * Identical to onReceiveBytes except that the byte-array case is reported as type 3.
     */
    public void onReceiveRawData(final String Address, final byte[] bData, final String sGenuineStr) {
        if(callbacks!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(sGenuineStr!=null && sGenuineStr.length()>0)
                        callbacks.onReceiveData(Address, 1, 0,sGenuineStr);
                    else
                        callbacks.onReceiveData(Address, 3, 0,(Object)bData);
                }
            });
        }
    }



    /**
     * An action with no extras, so receivers only learn that initialisation ended.
     */
    public void onInitIsFinished()
    {
        SdmHandler.gLogger.putt("CallbacksSender.onInitIsFinished\n");

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED");
        sendLocalBroadcast(intent);
    }

    public void onInitBuiltInFinished() {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED");
        sendLocalBroadcast(intent);
    }

    /**
     * Carries address and name so the later done or failed broadcast can be matched to this start.
     */
    public void onScannerSetupStart(String Address, String name)
    {
        SdmHandler.gLogger.putt("CallbacksSender.onScannerSetupStart [%s] %s \n", Address, name);

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_START");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", name);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onScannerSetupDone(String Address, String name) {

        SdmHandler.gLogger.putt("CallbacksSender.onScannerSetupDone [%s] %s \n", Address, name);

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", name);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_RESULT", 0);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onScannerSetupFailed(String Address, String name) {
        SdmHandler.gLogger.putt("CallbacksSender.onScannerSetupFailed [%s] %s \n", Address, name);


        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", name);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_RESULT", 1);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onError(String Address, int id, String Message) {

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_ERROR");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Message);
        sendLocalBroadcast(intent);
    }

    @Override
    public void ShowProgress(String Address, int id, String Title, String Message) {

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", Title);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Message);
        sendLocalBroadcast(intent);
    }

    @Override
    public void UpdateProgress(String Address, int id, String Message) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 1);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", "");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Message);
        sendLocalBroadcast(intent);
    }

    @Override
    public void HideProgress(String Address, int id) {

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 2);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", "");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", "");
        sendLocalBroadcast(intent);
    }

    @Override
    public void onScannerToast(String Address, String Message) {

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Message);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onScannerShortTimeToast(String Address, String Message) {

        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 1);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Message);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onShowDialog(String Address, long dType) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SHOW_DIALOG");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", dType);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onSendLogMessage() {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG");
        sendLocalBroadcast(intent);
    }

    @Override
    public void onScanFiltered(String Address, String Data) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_DATA", Data);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onBattLevel(String Address, int Level) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", Level);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onUpdatedDeviceList() {
        SdmSingleton.getInstance().mDevDbEncrypt.updateExternalDbDevZip();
        SdmSingleton.getInstance().mAutoReconnectLastDevices.onDeviceListUpdated();
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED");
        sendLocalBroadcast(intent);
    }

    @Override
    public void onUpdatedScannerSettings(String Address, ScannerParams params) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onUpdatedScannerCommonSettings() {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED");
        sendLocalBroadcast(intent);
    }

    @Override
    public void onBluetoothState(int state) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", state);
        sendLocalBroadcast(intent);
    }


    /**
     * The firmware string is carried under EXTRA_MESSAGE, not under a dedicated key.
     */
    public void ResponseFW(String Address, String FW)
    {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", FW);
        sendLocalBroadcast(intent);
    }

    /**
     * The serial number is carried under EXTRA_MESSAGE, like the firmware response.
     */
    public void ResponseSN(String Address, String SN)
    {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", SN);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onDiscoverListActivity(String Address, String Name, int param) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", Name);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_REASON", param);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onDataStreamMonitorState(String Address, int State) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", State);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onBuilInSettings(int Enable) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", Enable);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onBondStateChanged(String Address, int BondState) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", BondState);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onShowActivity(int ActivityId, int action) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SHOW_ACTIVITY");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", ActivityId);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", action);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onWriteEpcResponce(String Address, int Status) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.WRITEEPC_RESPONSE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", Status);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onWriteUserDataResponce(String Address, int Status) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.WRITETAG_RESPONSE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", Status);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onWriteUserDataWithReadCheckResponse(String Address, int Status) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.WRITETAG_WITH_READ_CHECK_RESPONSE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", Status);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onReadUserDataResponce(String Address, int Status, String Data) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.READTAG_RESPONSE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_REASON", Status);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Data);
        sendLocalBroadcast(intent);
    }


    @Override
    public void MgapPushVariable(final String Address, final String strName, final String strValue) {
        if(callbacksMgap!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callbacksMgap.MgapPushVariable(Address,strName,strValue);
                }
            });
        }

    }

    /**
     * The null check happens at post time, but the context field is read again when the runnable
     * runs on the main thread, so a later init changes which context is used.
     */
    private void sendLocalBroadcast(final Intent intent) {
        if(context!=null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    localBroadcastManager.sendBroadcast(intent);
                }
            });
        }
        else
        {
            SdmHandler.gLogger.putt("CallbacksSender. context is null\n");
        }
    }


    /**
     * Called by onConnectionStatus for every status, and usable directly to broadcast a state
     * without invoking the callback.
     */
    public void onConnectionState(String Address, int State)
    {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", State);
        sendLocalBroadcast(intent);

    }

    /**
     * Uses action.MSG_PROGRESS, which differs from the MESSAGE_PROGRESS used by ShowProgress, so
     * the two reach different receivers. State is forwarded as EXTRA_TYPE.
     */
    public void ProgressMessage(String Address, int id, int State, String Title, String Message)
    {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", State);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", Title);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", Message);
        sendLocalBroadcast(intent);
    }

    /**
     * Carries only the address. Receivers are left to decide what to refresh.
     */
    public void sendUpdateDeviceList(String Address) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_UPDATE_DEVICE_LIST");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        sendLocalBroadcast(intent);
    }

    /**
     * The built-in battery level travels under EXTRA_VALUE.
     */
    public void sendUpdateBuiltInBattery(String Address, int level) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_UPDATE_BUILTIN_LEVEL");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", level);
        sendLocalBroadcast(intent);
    }

    /**
     * The reason code travels under EXTRA_VALUE and the text under EXTRA_MESSAGE.
     */
    public void showWarning(String message, int reason) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_SHOW_WARNING");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", reason);
        sendLocalBroadcast(intent);
    }

    /**
     * Unlike the four-argument onReceiveData, this overload sends no data. It only broadcasts that
     * the given address received something.
     */
    public void onReceiveData(String Address) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_ON_RECEIVE_DATA");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", Address);
        sendLocalBroadcast(intent);
    }

    /**
     * Sends an Intent with the caller's action and no extras, through the same main-thread path as
     * every other broadcast here.
     */
    public void sendLocalBroadcastMessage(String action) {
        Intent intent = new Intent(action);
        sendLocalBroadcast(intent);
    }
}
