package com.garrobex.blelib;

import java.io.Serializable;

/** One GATT service UUID and one of its characteristic UUIDs, both as lowercase strings. */
public class ServiceCharacteristic implements Serializable {
    private final String mService;
    private final String mCharacteristic;

    /**
     * Both strings are stored as given, and their case is not changed.
     */
    public ServiceCharacteristic(String service, String characteristic) {
        mService = service;
        mCharacteristic = characteristic;
    }

    public String getService() {
        return mService;
    }

    public String getCharacteristic() {
        return mCharacteristic;
    }
}
