package com.garrobex.blelib;

import android.content.Context;

import com.garrobex.loggerlib.Logger;

import java.nio.ByteBuffer;

/** Connections and GATT access. Methods returning int give 0 or a BleLibError code. */
public interface LIBHandlerAPI {
    int init(Context context);
    void deinit();
    void setLogger(Logger logger);
    void SetCallbacks(LIBCallbacks callbacks);
    void UnregisterCallbacks(LIBCallbacks callbacks);
    /**
     * secureConnect starts bonding first for a device that is not bonded.
     */
    int connect(String strAddress, boolean secureConnect);
    /**
     * bWait has no effect in LIBHandler.
     */
    int disconnect(String strAddress, boolean bWait);
    /**
     * "all" also sets the default for connections made later.
     */
    void setAutoConnect(String strAddress, boolean state);
    int readData(String strAddress, String strCharacteristic);
    int writeData(String strAddress, String strCharacteristic, String data);
    int writeData(String strAddress, String strService, String strCharacteristic, String data);
    int writeData(String strAddress, String strCharacteristic, ByteBuffer data);
    int writeData(String strAddress, String strService, String strCharacteristic, ByteBuffer data);
    int setNotify(String strAddress, String strCharacteristic, boolean enable);
    int setNotify(String strAddress, String strService, String strCharacteristic, boolean enable);
}
