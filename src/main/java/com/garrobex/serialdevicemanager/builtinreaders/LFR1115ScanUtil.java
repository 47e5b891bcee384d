package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.content.Intent;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Drives the SG8108 barcode scan service by broadcasts; the service sends each decoded barcode
 * back in the "com.milerio.SCAN" broadcast (byte[] extra "data").
 */
public class LFR1115ScanUtil {

    public static final String ACTION_INIT = "com.milerio.scan.INIT";
    public static final String ACTION_SET_MODE = "com.milerio.scan.SET_MODE";
    public static final String ACTION_SCAN = "com.milerio.scan.START";
    public static final String ACTION_CLOSE = "com.milerio.scan.CLOSE";

    private Context context;

    /**
     * The constructor already sends INIT, so callers do not need to call init.
     */
    public LFR1115ScanUtil(Context context) {
        this.context = context;
        init();
    }

    // powers the scan engine on
    public void init() {
        send(new Intent(ACTION_INIT));
    }

    // 0: each scan result is sent by broadcast
    public void setScanMode(int mode) {
        send(new Intent(ACTION_SET_MODE).putExtra("mode", mode));
    }

    public void scan() {
        send(new Intent(ACTION_SCAN));
    }

    // powers the scan engine off
    public void close() {
        send(new Intent(ACTION_CLOSE));
    }

    /**
     * Every command is a broadcast that is sent and not awaited. Nothing confirms that the scan
     * service received it or acted on it.
     */
    private void send(Intent intent) {
        SdmHandler.gLogger.putt("LFR1115ScanUtil.%s\n", intent.getAction());
        context.sendBroadcast(intent);
    }
}
