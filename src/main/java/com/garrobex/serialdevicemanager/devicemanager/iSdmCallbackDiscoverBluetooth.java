package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothDevice;

/**
 * Results of a classic/BLE discovery started through iSdmHandlerDiscoverBluetooth.
 */
public interface iSdmCallbackDiscoverBluetooth {
    /**
     * Called for each device found, with the rssi reported alongside it.
     */
    public void onFoundBluetoothDevice(BluetoothDevice device, int rssi);

    public void onScanBluetoothFinished();

    public void onErrorBluetoothDiscover(String error);
}
