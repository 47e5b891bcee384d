package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothDevice;

/**
 * Results of a BLE scan started through iSdmHandlerDiscoverBle.
 */
public interface iSdmCallbacksDiscoverBle {
    public void onFoundDeviceBLE(BluetoothDevice device, int rssi);

    public void onScanFinishedBLE();

    public void onErrorDiscoverBLE(String error);
}
