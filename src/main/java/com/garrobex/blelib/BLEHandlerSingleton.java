package com.garrobex.blelib;

/** The one LIBHandler of the process. */
public class BLEHandlerSingleton {
    private static LIBHandler sInstance;

    /**
     * Synchronized so two threads asking at once cannot each create a LIBHandler.
     */
    public static synchronized LIBHandler getInstance() {
        if (sInstance == null) sInstance = new LIBHandler();
        return sInstance;
    }
}
