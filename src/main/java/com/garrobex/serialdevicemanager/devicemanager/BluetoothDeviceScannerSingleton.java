/*
 * Runs combined Bluetooth discovery, using classic discovery through the BluetoothAdapter and BLE
 * scanning through the SdmHandler. Found devices go into one list of named devices, and each new
 * device and each scan end is posted to one registered callback on the main thread. init registers
 * the broadcast receiver and finds the adapter, setCallback stores the callback and the context
 * used for state checks, and startDiscovering and stopDiscovering both go through doDiscovery.
 * iSatusScan is shared by the receiver, the BLE callbacks and doDiscovery. The end of a scan is
 * reported from whichever of the classic or BLE parts finishes last, or when Bluetooth turns off.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;

public class BluetoothDeviceScannerSingleton implements iSdmCallbacksDiscoverBle {
    SdmHandler sdmHandler;
    private BluetoothAdapter mBluetoothAdapter = null;
    BluetoothDeviceList DeviceList;
    boolean bFoundNonameDevice;
    /**
     * getInstance(true) replaces this with a new, uninitialised object; the old one is not
     * deinitialised here.
     */
    private static BluetoothDeviceScannerSingleton ourInstance;
    /**
     * Set to 1 by doDiscovery when at least one kind of scan started. It is reset to 0 by a stop,
     * a finished scan, Bluetooth turning on or off, and deinit.
     */
    int iSatusScan = 0; // 0: not scanning, 1: scanning
    /**
     * Set when classic discovery ends while a BLE scan is still running; onScanFinishedBLE then
     * restarts classic discovery instead of reporting the end. doDiscovery clears it on each call.
     */
    boolean bFailedSPPDiscovery = false;
    /**
     * Counts doDiscovery calls and is used only in its log line.
     */
    int m_iDiscoveryNum = 0;
    boolean bScanBLE = true; // filter BLE devices
    boolean bScanSPP = true; // filter SPP devices
    /**
     * ctx comes from init and holds the receiver registration; context comes from setCallback and
     * is used for the Bluetooth state checks in start and stop.
     */
    Context ctx;
    Context context;
    /**
     * Declared volatile so that isInit sees a value written by another thread.
     */
    volatile boolean bInit;
    iSdmCallbackDiscoverBluetooth CallbackBtScanner;

    public static BluetoothDeviceScannerSingleton getInstance(boolean bReCreate) {
        if (ourInstance == null || bReCreate) {
            ourInstance = new BluetoothDeviceScannerSingleton();
        }
        return ourInstance;
    }

    public static BluetoothDeviceScannerSingleton getInstance() {
        if (ourInstance == null) {
            ourInstance = new BluetoothDeviceScannerSingleton();
        }
        return ourInstance;
    }


    public BluetoothDeviceScannerSingleton() {
        gLogger.putt("BluetoothDeviceScannerSingleton - constructor\n");
    }

    /**
     * Creates a new empty device list on each call and registers this object with the SdmHandler
     * for BLE results and as the receiver on ctx. If no adapter is found it returns 3, leaving the
     * receiver registered and bInit unchanged. An adapter found by an earlier call is kept.
     */
    public int init(Context context){
        ctx = context;

        DeviceList = new BluetoothDeviceList(new SearchableList<BluetoothDevice>());
        sdmHandler = SdmSingleton.getInstance();
        sdmHandler.setCallbacksDiscoverBLE(this);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Register for broadcasts when discovery has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Register for broadcasts when bluetooth become active or inactive
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        ctx.registerReceiver(mBTReceiver, filter);
        gLogger.putt("Registered BC receiver %s on context: %s\n", mBTReceiver.toString(), ctx.toString());


        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            gLogger.putt("BtSDMScanner.No BLE\n");
        }
        if (mBluetoothAdapter == null && UtilsSDM.isBluetoothPresent()) mBluetoothAdapter = UtilsSDM.getBluetoothAdapter(ctx);
        if (mBluetoothAdapter == null) {
            gLogger.putt("BtSDMScanner.No Bluetooth adapter\n");
            return 3;
        }
        bInit = true;

        return 0;
    }

    /**
     * The callback and context are stored whatever the result; 3 is returned when init found no
     * adapter, 0 otherwise.
     */
    public int setCallback(Context context, iSdmCallbackDiscoverBluetooth cb){
        gLogger.putt("BtSDMScanner.setCallback\n");
        Log.d("SerialDeviceManager", "BtSDMScanner.init1");
        this.context = context;
        CallbackBtScanner = cb;

        if (mBluetoothAdapter == null) return 3;
        else return 0;
    }

    public boolean isInit () {
        return bInit;
    }

    /**
     * The receiver is unregistered only after a successful init. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so that is caught and
     * logged. bInit and the scan state are reset in every case.
     */
    public void deinit(){
        if (bInit) {
            gLogger.putt("BtSDMScanner.deinit\n");
            // On API 18 and later only BLE scanning is stopped here; classic discovery is
            // cancelled only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (sdmHandler != null) sdmHandler.stopDiscoverBLE();
            } else {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering())
                    mBluetoothAdapter.cancelDiscovery();
            }
            gLogger.putt("Try to unregister BC receiver %s on context: %s\n", mBTReceiver.toString(), ctx.toString());
            Log.d("SerialDeviceManager", "BtSDMScanner.deinit1");
            try {
                ctx.unregisterReceiver(mBTReceiver);
            } catch (IllegalArgumentException e) {
                gLogger.putt("BtSDMScanner.unregisterReceiver.IllegalArgumentException: %s\n", e.toString());
            }
            Log.d("SerialDeviceManager", "BtSDMScanner.deinit2");
        }

        bInit = false;
        iSatusScan = 0;
    }

    /**
     * Checks run in order: adapter, then Bluetooth state from the setCallback context, then init,
     * and each failure returns its own code (3, 22, 1) without scanning. While a scan is in
     * progress it returns 10; otherwise doDiscovery starts from state 0 and clears the list.
     */
    public int startDiscovering(int iKindDiscovery){
        gLogger.putt("BtSDMScanner.startDiscovering\n");
        if (mBluetoothAdapter == null) {
            gLogger.putt("BtSDMScanner.startDiscovering.-1\n");
            return 3;
        }
        int iState = UtilsSDM.getBluetoothState (context);
        if (iState < 1){
            gLogger.putt("BtSDMScanner.startDiscovering.%d\n", iState);
            return 22;
        }
        if (!bInit) {
            gLogger.putt("BtSDMScanner.startDiscovering.-2\n");
            return 1;
        }
        if (iSatusScan == 0) {
            // false=not local discovery  true=Clear list
            doDiscovery(false, true, iKindDiscovery);
            return 0;
        }
        else return 10;
    }

    public boolean isScanning() {
        gLogger.putt("BtSDMScanner.isScanning [%d]\n", iSatusScan);
        return (iSatusScan == 0 ? false : true);
    }

    /**
     * Runs the same checks as startDiscovering but returns silently. doDiscovery is called only in
     * state 1, where it stops the scan, and kind 0 re-enables both the BLE and SPP filters.
     */
    public void stopDiscovering(){
        gLogger.putt("BtSDMScanner.stopDiscovering\n");
        if (mBluetoothAdapter == null){
            gLogger.putt("BtSDMScanner.stopDiscovering.-1\n");
            return;
        }
        int iState = UtilsSDM.getBluetoothState (context);
        if (iState < 1) {
            gLogger.putt("BtSDMScanner.stopDiscovering.%d\n",iState);
            return;
        }
        if (!bInit) {
            gLogger.putt("BtSDMScanner.stopDiscovering.-2\n");
            return;
        }

        if (iSatusScan > 0) {
             // false=not local discovery  true=Clear list
            doDiscovery (false, true, 0);
        }
    }

    /**
     * Toggles the scan: from state 0 it starts scans, from state 1 it stops them. Kind 1 disables
     * BLE and kind 2 disables SPP. These flags are set again on each call, so a kind turned off
     * applies only to the scan requested by that call.
     */
    public int doDiscovery(boolean bLocal, boolean bClearList, int iKindDiscovery) {

        bScanSPP = (iKindDiscovery != 2);
        bScanBLE = (iKindDiscovery != 1);

        gLogger.putt("BtSDMScanner.doDiscovery. state:%d  m_iDiscoveryNum=%d Local=%B, ClearList=%B bScanSPP=%B  bScanBLE=%B\n", iSatusScan, m_iDiscoveryNum, bLocal, bClearList, bScanSPP, bScanBLE);

        bFailedSPPDiscovery = false;
        m_iDiscoveryNum++;

        // Without an adapter nothing starts or stops, but the filters and the counter have already
        // been updated.
        if (mBluetoothAdapter == null) return 0;

        // i counts the scans that started, and the state moves to 1 only if it is above 0. For
        // example, if the BLE start fails and the adapter is already discovering, i stays 0 and
        // the state stays 0, so a later startDiscovering can try again.
        int i = 0;

        // If we're already discovering, stop it
        switch (iSatusScan) {
            case 0:
                bFoundNonameDevice = false;
                // Clearing also resets duplicate detection, so devices found in earlier scans are
                // reported again.
                if(bClearList) DeviceList.clear();

                // Request discover from BluetoothAdapter
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bScanBLE) {
                    gLogger.putt("BtSDMScanner.started BLE discovering\n");

                    // Scan BLE devices

                    if (sdmHandler.startDiscoverBLE()) i = 1;
                    else i = 0;

                }

                // Scan SPP devices
                if (!mBluetoothAdapter.isDiscovering() && bScanSPP) {
                    gLogger.putt("BtSDMScanner.started SPP discovering\n");
                    mBluetoothAdapter.startDiscovery();
                    i++; // increase counter of started discoveries
                }
                if (i>0) iSatusScan = 1;
                break;
            case 1:
                iSatusScan = 0;

                // Stop discovering from BluetoothAdapter
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    gLogger.putt("BtSDMScanner.stopped BLE discovering\n");
                    sdmHandler.stopDiscoverBLE();
                }
                if (mBluetoothAdapter.isDiscovering()){
                    gLogger.putt("BtSDMScanner.stopped SPP discovering\n");
                    mBluetoothAdapter.cancelDiscovery();
                }

                // With bLocal true and a nameless device seen, a new scan starts at once; the
                // recursive call sees state 0 and clears the list. stopDiscovering passes bLocal
                // false, so a stop from there never restarts.
                if (bFoundNonameDevice && bLocal) {
                    gLogger.putt("BtSDMScanner.Restart Discovering. Reason: Found NoName device\n");
                    doDiscovery(true, true, iKindDiscovery);
                }

                break;
        }
        return 0;
    }

    @Override
    public void onFoundDeviceBLE(BluetoothDevice device, int rssi) {
        // BLE results go through the same type filtering and de-duplication as classic ones.
        FoundBluetoothDevice(device, rssi);
    }
    @Override
    public void onScanFinishedBLE() {
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering()) {
            if (bFailedSPPDiscovery) {
                mBluetoothAdapter.startDiscovery();
            } else {
                iSatusScan = 0;
                discovery_finished();
            }
        }
    }
    @Override
    public void onErrorDiscoverBLE(String error) {
        gLogger.putt("BtSDMScanner(onErrorBluetoothDiscover).onErrorDiscover: %s\n", error);
        // Errors reach the callback on the calling thread, unlike found devices and scan ends,
        // which are posted to the main thread.
        if (CallbackBtScanner != null) CallbackBtScanner.onErrorBluetoothDiscover(error);
    }

    // The BroadcastReceiver that listens for discovered devices,
    // the end of discovery and bluetooth state changes
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice bdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bdevice != null) {
                    // Get the "RSSI" to get the signal strength as integer,
                    // but should be displayed in "dBm" units
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // When the intent has no RSSI extra, Short.MIN_VALUE is passed on.
                    FoundBluetoothDevice(bdevice, rssi);
                }
                else gLogger.putt("***** BtSDMScanner:mBTReceiver.onReceive.ACTION_FOUND: NULL device\n");
            }

            // When discovery is finished
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                gLogger.putt("BtSDMScanner.BT ACTION_DISCOVERY_FINISHED\n");
                // While BLE is still scanning the end is deferred, and the flag makes
                // onScanFinishedBLE restart classic discovery.
                if (!sdmHandler.isScanningBLE()) {
                    iSatusScan = 0;
                    gLogger.putt("BtSDMScanner.SPP discovery_finished\n");
                    discovery_finished();
                } else bFailedSPPDiscovery = true;
            } else if( action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Turning off reports the scan as finished; turning on only resets the state and
                // reports nothing. Other states are ignored.
                switch(state) {
                    case BluetoothAdapter.STATE_OFF:
                        gLogger.putt("BtSDMScanner.BT STATE_OFF\n");
                        iSatusScan = 0;
                        discovery_finished();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        gLogger.putt("BtSDMScanner.BT STATE_ON\n");
                        iSatusScan = 0;
                        break;
                }
            }

        }
    };

    /**
     * Drops devices whose type is filtered out by the current kind flags, then lists devices that
     * have both a name and an address, reporting only new additions. For example, during a scan
     * with kind 1 (bScanBLE false) a dual-mode device is dropped while a classic one is kept.
     * Below API 18 the type stays 0, so neither filter applies.
     */
    private void FoundBluetoothDevice(BluetoothDevice device, int rssi) {
        int iDeviceClass = -1;
        int iDeviceType = 0;

        if (device != null) {
            String sName = device.getName();
            String sAddr = device.getAddress();

            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null) {
                iDeviceClass = bluetoothClass.getDeviceClass();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                iDeviceType = device.getType();
            }

            // Log to file
            String sLog_Name = "null";
            String sLog_Addr = "null";
            if (sName != null && sName.length() > 0) sLog_Name = sName;
            if (sAddr != null && sAddr.length() > 0) sLog_Addr = sAddr;

            // Log
            gLogger.putt("BtSDMScanner.FoundBluetoothDevice: addr:%s rssi:%d type:%d class:%d  Name:%s\n", sLog_Addr, rssi, iDeviceType, iDeviceClass, sLog_Name);

            if ((iDeviceType == BluetoothDevice.DEVICE_TYPE_LE || iDeviceType == BluetoothDevice.DEVICE_TYPE_DUAL) && !bScanBLE) {
                gLogger.putt("BtSDMScanner.FoundBluetoothDevice. Filtered BLE device.[ bScanSPP=%B  bScanBLE=%B]\n", bScanSPP, bScanBLE);
                return;
            }
            if (iDeviceType == BluetoothDevice.DEVICE_TYPE_CLASSIC && !bScanSPP) {
                gLogger.putt("BtSDMScanner.FoundBluetoothDevice. Filtered SPP device.[ bScanSPP=%B  bScanBLE=%B]\n", bScanSPP, bScanBLE);
                return;
            }

            final int iSize = DeviceList.size();

            if (sAddr != null && sAddr.length() > 0 && sName != null && sName.length() > 0) {
                DeviceList.add(device);
                final int iCurSize = DeviceList.size();

                // Growth in size means add accepted the device; a device already listed leaves the
                // size unchanged and is not reported again.
                if (iCurSize > iSize) {
                    gLogger.putt("BtSDMScanner(onFoundBluetoothDevice):Added in scanList[%d]: %s [%s] rssi=%d\n", iCurSize, sName, sAddr, rssi);

                    if (CallbackBtScanner != null){
                        Handler handler = new Handler (Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CallbackBtScanner.onFoundBluetoothDevice (device, rssi);
                            }
                        });
                    }

                }
            } else {
                // A device without a name or address is not listed. The flag makes a stop through
                // doDiscovery with bLocal true start a new scan.
                bFoundNonameDevice = true;
                gLogger.putt("***** BtSDMScanner:found device without Name or Address: Addr:%s  Name:%s  *****\n", sLog_Addr, sLog_Name);
            }
        }
        else gLogger.putt("***** BtSDMScanner:FoundBluetoothDevice: NULL device\n");
    }

    /**
     * Posting to the main looper runs onScanBluetoothFinished on the UI thread, whichever thread
     * ended the scan; nothing is posted when no callback is set.
     */
    private void discovery_finished() {
        gLogger.putt("BtSDMScanner(onScanBluetoothFinished).discovery_finished\n");

        if (CallbackBtScanner != null){
            Handler handler = new Handler (Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CallbackBtScanner.onScanBluetoothFinished();
                }
            });
        }
    }
}
