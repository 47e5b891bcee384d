/*
 * Builds a Protocol900MA for the given Device when constructed and keeps it in a private field.
 */
package com.ellevio.lib.dev.rfid.module;

import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.protocol.Protocol900MA;

public class Module900MA {
    
    private static final String TAG = Module900MA.class.getSimpleName();

    private Protocol900MA protocol;

    public Module900MA(Device device) {

        // Protocol
        protocol = new Protocol900MA(device);
    }
}
