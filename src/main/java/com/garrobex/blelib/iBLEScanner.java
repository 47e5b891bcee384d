package com.garrobex.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/** Results of BLEDevicesScanner. */
public interface iBLEScanner {
    /**
     * Called for each device found, either as the device with its RSSI or as the whole ScanResult.
     */
    void onSFoundBLEDevice(BluetoothDevice device, int rssi);
    void onSFoundBLEDevice(ScanResult result);
    void onSFinishedScann();
    void onSError(int error, String description);
}
