/*
 * Holds the Device it works with, a worker Thread reference and a running flag. The constructor
 * starts with no thread and not running.
 */
package com.ellevio.lib.dev.rfid.protocol;

import com.ellevio.lib.dev.rfid.device.Device;

public class Protocol900MA {

    private static final String logTag = Protocol900MA.class.getSimpleName();

    private Device device;

    private Thread thread;

    private boolean running;

    public Protocol900MA(Device device) {
        this.device = device;
        this.thread = null;
        this.running = false;
    }

}
