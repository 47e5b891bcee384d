package com.garrobex.blelib;

/** TruConnect module access: its name (reported through LIBCallbacks.onTruBleName) and mode. */
public interface LIBHandlerAPItruconnect {
    /**
     * This returns once the requests are queued, and the name arrives later through onTruBleName
     * with status 4.
     */
    int getTruBleName(String strAddress);
    int readMode(String strAddress);
}
