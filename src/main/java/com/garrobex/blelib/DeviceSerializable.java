package com.garrobex.blelib;

import java.io.Serializable;

/** A connected device as reported in LIBCallbacks.onNotification. */
public class DeviceSerializable implements Serializable {
    public final String address;
    public final String name;
    /**
     * This is the connection state, and LIBHandler only reports devices in state 3.
     */
    public final int state;

    public DeviceSerializable(String address, String name, int state) {
        this.address = address;
        this.name = name;
        this.state = state;
    }
}
