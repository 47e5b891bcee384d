/*
 * Keeps Bluetooth discovery going so that devices in the SdmHandler's active list are reconnected
 * when they are seen again. startSearchingLastDevices sets bStart and bLocalStart and posts a
 * delayed discovery that reports back to this object. Each found device that is in the active list
 * is passed to connect unless its state is excluded, and each finished scan schedules the next one
 * while both flags hold. onDeviceListUpdated pauses the loop once every active device is connected
 * and resumes it when one is not. All delays go through one Handler bound to the looper of the
 * thread that built this object.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.garrobex.serialdevicemanager.utilssio.SearchableList;

public class AutoReconnectLastDevices implements iSdmCallbackDiscoverBluetooth {
    SearchableList<SioDevice> reconnectList = new SearchableList<>();
    Handler handler;
    Context mContext;
    /**
     * bStart is the overall switch set by the public start and stop pair; bLocalStart tracks
     * whether the discovery loop is running under that switch, so the loop can pause while
     * everything is connected.
     */
    boolean bStart = false;
    boolean bLocalStart = false;
    /**
     * The last delayed start posted by startSearchingLastDevicesLocal;
     * stopSearchingLastDevicesLocal removes only this one.
     */
    Runnable runnable;
    SdmHandler sdmHandler;

    public AutoReconnectLastDevices(Context cntxt) {
        SdmHandler.gLogger.putt("AutoReconnectLastDevices.create\n");
        mContext = cntxt;
        handler = new Handler();
        sdmHandler = SdmSingleton.getInstance();
    }

    /**
     * Compares the number of connected devices with the list size: 3 devices with 3 connected sets
     * bAllConnected, 3 with 2 does not. An empty list counts as all connected (0 == 0). Only
     * changes of state act: a running loop stops when all are connected, and a paused loop
     * restarts after 100 ms when one is not.
     */
    public void onDeviceListUpdated(){
        SearchableList<SioDevice> sList = sdmHandler.getActiveDeviceList();
        boolean bAllConnected = false;
        int i=sList.size();
        int ii=0;
        for (int j=0;j<sList.size();j++) {
            SioDevice sioDevice = sList.get(j);
            if (sioDevice.getDeviceState() == SioDevice.STATE_CONNECTED) ii++; // connected
        }
        if (i==ii) bAllConnected = true;

        SdmHandler.gLogger.putt("AutoReconnectLastDevices.onDeviceListUpdated[AllConnected=%B  Start=%B  LocalStart=%B]\n", bAllConnected, bStart, bLocalStart);

        if (bAllConnected && bStart && bLocalStart) {
            // stop local searching
            SdmHandler.gLogger.putt("AutoReconnectLastDevices.LocalStop\n");
            bLocalStart = false;
            stopSearchingLastDevicesLocal();
        } else if (!bAllConnected && bStart && !bLocalStart) {
            // continue local searching
            SdmHandler.gLogger.putt("AutoReconnectLastDevices.LocalStart\n");
            bLocalStart = true;
            startSearchingLastDevicesLocal (100);
        }
    }

    /**
     * Both flags must be true for onScanBluetoothFinished to keep rescheduling, so both are set
     * before the first scan is posted after iDelayMs.
     */
    public void startSearchingLastDevices (int iDelayMs) {
        SdmHandler.gLogger.putt("AutoReconnectLastDevices.startSearchingLastDevices\n");
        bStart = true;
        bLocalStart = true;
        startSearchingLastDevicesLocal(iDelayMs);
    }

    public void startSearchingLastDevicesLocal (int iDelayMs) {
        SdmHandler.gLogger.putt("AutoReconnectLastDevices.startSearchingLastDevicesLocal\n");
        runnable = new Runnable() {
            @Override
            public void run() {
                SdmHandler.gLogger.putt("AutoReconnectLastDevices.re-startSearchingLastDevicesLocal.run()\n");
                int iFlag= 0;
                // This object is passed as the callback, so scan results come back through this
                // class's callback methods.
                sdmHandler.startDiscoverBluetooth(mContext, iFlag, AutoReconnectLastDevices.this);
            }
        };
        handler.postDelayed(runnable, iDelayMs);
    }

    /**
     * Clearing both flags stops onScanBluetoothFinished from scheduling more scans and makes
     * onFoundBluetoothDevice ignore results. The pending start and the current discovery are then
     * cancelled.
     */
    public void stopSearchingLastDevices() {
        SdmHandler.gLogger.putt("AutoReconnectLastDevices.stopSearchingLastDevices\n");
        bStart = false;
        bLocalStart = false;
        stopSearchingLastDevicesLocal();
    }

    public void stopSearchingLastDevicesLocal() {
        SdmHandler.gLogger.putt("AutoReconnectLastDevices.stopSearchingLastDevicesLocal\n");
        handler.removeCallbacks(runnable);
        sdmHandler.stopDiscoverBluetooth();
    }

    @Override
    public void onFoundBluetoothDevice(BluetoothDevice device, int rssi) {
        // Results are ignored unless the overall switch is on. The active list is fetched again on
        // each call, so the lookup by address sees devices added or removed since the last one.
        if (bStart && device != null) {
            reconnectList = sdmHandler.getActiveDeviceList();
            SioDevice sioDevice = reconnectList.get(device.getAddress());
            SdmHandler.gLogger.putt("AutoReconnectLastDevices.onFoundBluetoothDevice [%s] reconnectList=%d\n",device.getAddress(), reconnectList.size());
            if (sioDevice != null) {
                int iState = sioDevice.getDeviceState();

                // neither connecting nor connected
                if (iState != 2 &&
                    iState != 3) {
                    sdmHandler.connect(sioDevice.getDeviceAddr(), sioDevice.getDeviceName());
                }
            }
        }
    }

    @Override
    public void onScanBluetoothFinished() {
        // While searching is on, each finished scan schedules another one after 2 seconds, making
        // discovery continuous until bStart or bLocalStart is cleared. This runnable is not
        // stored, so removeCallbacks cannot cancel it; only bStart or bLocalStart being false stops the loop.
        if (bStart && bLocalStart) {
            int iTimeoutMs = 2000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdmHandler.gLogger.putt("AutoReconnectLastDevices.re-startDiscoverBluetooth\n");
                    sdmHandler.startDiscoverBluetooth(mContext, 0, AutoReconnectLastDevices.this);
                }
            }, iTimeoutMs);
        }
    }

    @Override
    public void onErrorBluetoothDiscover(String error) {
    }
}
