package com.garrobex.blelib;

import java.util.ArrayList;

/** Connection and data events of the BLE library. */
public interface LIBCallbacks {
    void RegistredInService();
    void onError(String strAddress, int error, String description);
    void onConnectionStatus(String strAddress, String strName, int newState);
    void onCharacteristics(String strAddress, ArrayList<ServiceCharacteristic> listServCharact);
    void onDataWrite(String strAddress, String strHandleWriteTo);
    void onDataRead(String strAddress, String strHandleReadFrom, byte[] data);
    void onBLEServiceConnected();
    void onBLEServiceDisConnected();
    /**
     * operation is the new status of strAddress, and arrayDevices lists every connection in state
     * 3 at that moment.
     */
    void onNotification(String strAddress, int operation, ArrayList<DeviceSerializable> arrayDevices);
    /**
     * status indexes the BLENAME states, which LIBHandler.getStatusBLENAME turns into names.
     */
    void onTruBleName(String strAddress, int status, String strBleName);
}
