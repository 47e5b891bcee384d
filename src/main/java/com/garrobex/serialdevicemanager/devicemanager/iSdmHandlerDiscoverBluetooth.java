/*
 * Starts and stops classic Bluetooth and BLE device discovery, reporting results to a callback;
 * the constants select which kinds of device are searched for.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;

public interface iSdmHandlerDiscoverBluetooth {
    /**
     * поиск устройств SPP & BLE
     */
    public static final int SPP_BLE = 0;
    /**
     * Поиск устройств только SPP
     */
    public static final int SPP = 1;
    /**
     * Поиск устройств только BLE
     */
    public static final int BLE = 2;

    public boolean isScanningBluetooth();

    /**
     * Although the parameter is called a mask, the constants above are the plain values 0, 1 and
     * 2, and 0 selects both kinds.
     */
    public int startDiscoverBluetooth(Context context, int deviceTypesMask, iSdmCallbackDiscoverBluetooth discoverCallback);

    public int startDiscoverBluetooth(Context context, iSdmCallbackDiscoverBluetooth discoverCallback);

    public void stopDiscoverBluetooth();
}
