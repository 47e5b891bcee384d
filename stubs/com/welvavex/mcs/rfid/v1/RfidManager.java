// Stand-in for the Juno T41 RFID SDK (com.welvavex.mcs.rfid.v1): the RFID service of the T41.
// init() connects and calls onAPIReady(). A started scan announces itself with the
// RFID_START_SCAN_NOTIFICATION broadcast and reports each tag in the field (put there by a test with
// addTag(hexData)) as RFID_TAG_SCANNED with the data under FIELD_ID; a tag added during a scan is
// reported at once. stopScan() sends RFID_STOP_SCAN_NOTIFICATION. setAvailable(false) makes init() fail.
package com.welvavex.mcs.rfid.v1;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class RfidManager {
    private static final String PREFIX = "com.sdgsystems.android.rfid.";
    private static boolean available = true;
    private static final List<String> field = new ArrayList<String>();
    private static Context context;
    private static boolean scanning;
    private static int readPower = 27;

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void addTag(String data) {
        boolean report;
        synchronized (field) {
            field.add(data);
            report = scanning;
        }
        if (report) {
            sendTag(data);
        }
    }

    public static void clearTags() {
        synchronized (field) {
            field.clear();
        }
    }

    public static void init(Context ctx, int mode, RfidStatusCallback cb) throws RfidException {
        if (!available) {
            throw new RfidException("RFID service not available");
        }
        context = ctx.getApplicationContext();
        cb.onAPIReady();
    }

    public static void deinit() throws RfidException {
        checkInit();
        scanning = false;
        context = null;
    }

    public static void startScan() throws RfidException {
        checkInit();
        List<String> tags;
        synchronized (field) {
            scanning = true;
            tags = new ArrayList<String>(field);
        }
        context.sendBroadcast(new Intent(PREFIX + "RFID_START_SCAN_NOTIFICATION"));
        for (String data : tags) {
            sendTag(data);
        }
    }

    public static void stopScan() throws RfidException {
        checkInit();
        synchronized (field) {
            scanning = false;
        }
        context.sendBroadcast(new Intent(PREFIX + "RFID_STOP_SCAN_NOTIFICATION"));
    }

    public static RfidParameters getParameters() throws RfidException {
        checkInit();
        return new RfidParameters(readPower);
    }

    public static void setParameters(RfidParameters params) throws RfidException {
        checkInit();
        RfidInfo info = getInfo();
        if (params.getReadPower() < info.getPowerMin() || params.getReadPower() > info.getPowerMax()) {
            throw new RfidException("read power out of range");
        }
        readPower = params.getReadPower();
    }

    public static RfidInfo getInfo() throws RfidException {
        checkInit();
        return new RfidInfo(5, 30);
    }

    private static void sendTag(String data) {
        Context ctx = context;
        if (ctx != null) {
            Intent intent = new Intent(PREFIX + "RFID_TAG_SCANNED");
            intent.putExtra(PREFIX + "FIELD_ID", data);
            ctx.sendBroadcast(intent);
        }
    }

    private static void checkInit() throws RfidException {
        if (context == null) {
            throw new RfidException("RFID manager not initialised");
        }
    }
}
