package com.garrobex.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/** Scan events of the BLE library. */
public interface LIBCallbacksScanner {
    /**
     * listDevices is the scanner's list, and the same object is passed on every call.
     */
    void onFoundBLEDevice(BluetoothDevice device, int rssi, BLEDeviceList listDevices);
    void onFoundBLEDevice(ScanResult result, BLEDeviceList listDevices);
    void onScanFinished();
    void onErrorScanner(String error);
}
