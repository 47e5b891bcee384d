/*
 * Drives a barcode scanner through LFR1115ScanUtil, whose results arrive as "com.milerio.SCAN"
 * broadcasts carrying a byte array under "data". The receiver converts those bytes with
 * Tools.arrayToAscii and posts the text with type 12. initReader registers that receiver and a
 * battery receiver, then creates the scan utility and closes it at once so nothing scans before a
 * trigger. Both single and constant triggers call init and setScanMode(0) and then scan after a 50
 * ms delay, with constant mode repeating the scan from a Timer. iMode decides which results are
 * posted and whether the utility is closed after one.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import cn.pda.serialport.Tools;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

import java.util.Timer;
import java.util.TimerTask;

public class LFR1115BarcodeReader extends BuiltInReader {

    private LFR1115ScanUtil scanUtil;
    private Timer scanTimer = null;
    /**
     * Written by the trigger methods and read by the scan receiver, with the meanings given in the
     * trailing note.
     */
    int iMode = 0;  // 0-off; 1-single scan; 2-constant scan

    // #################
    // ### Interface ###
    // #################

    LFR1115BarcodeReader(Context contextT ) {
        super(contextT);
        this.type = 12;
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.TYPE: %s\n", this.type);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {

            // A broadcast with no byte array under "data" is ignored entirely, and iMode stays
            // unchanged.
            byte[] barcode = intent.getByteArrayExtra("data");
            if(barcode != null)
            {
                String barcodeStr = Tools.arrayToAscii(barcode,barcode.length);
                SdmHandler.gLogger.putt("LFR1115BarcodeReader receiver.[iMode=%d]:%s\n", iMode, barcodeStr);
                if(iMode > 0)
                    postScanData(12, barcodeStr);
                // Example: startTriggerScan sets iMode to 1. The first broadcast is posted, the
                // utility is closed and iMode becomes 0, so later broadcasts are logged but not
                // posted until the next trigger calls init again.
                if(iMode == 1) {
                    SdmHandler.gLogger.putt("LFR1115BarcodeReader receiver.killService after SingleMode\n");
                    // close scanUtil to stop scanning after a single scan
                    if (scanUtil != null) scanUtil.close();
                    iMode = 0;
                }
            }
        }
    };

    // battery info
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0. The value is stored in level and passed straight to the
            // device handler on every battery broadcast.
            level = intent.getIntExtra("level", 0);
            SdmHandler.gLogger.putt("LFR1115BarcodeReader batteryReceiver level = %s\n", level);
            SdmSingleton.getInstance().getDeviceHandler().onBatteryLevel("LFR1115 Battery ", level);
        }
    };
    int level;





    // ########################
    // ### Concrete Methods ###
    // ########################

    @Override
    protected void initReader() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.initReader\n");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.milerio.SCAN");
        context.registerReceiver(receiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, filter);

        // A repeated initReader keeps the existing utility and does not recreate or re-close it.
        if(scanUtil == null) {
            scanUtil = new LFR1115ScanUtil(context); // init driver before
            scanUtil.close(); // stop scan until activated
            bBuiltItReady = true;
        }
        bReaderPresent = true;
    }

    @Override
    protected void releaseReaderResource() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.releaseReaderResource\n");
        context.unregisterReceiver(receiver);
        context.unregisterReceiver(batteryReceiver);
        if(scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if(scanUtil != null) {
            scanUtil.close();
            // Nulling the reference makes the next initReader build a new LFR1115ScanUtil.
            scanUtil = null;
        }
    }

    @Override
    protected void startTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.startTriggerScan\n");
        if(scanUtil != null) {
            // init reopens the utility after the close done in initReader or by a previous stop,
            // before the mode is set.
            scanUtil.init();
            scanUtil.setScanMode(0); // single scan with broadcast
            iMode = 1;

            // The no-argument Handler uses the looper of the calling thread, and the scan runs
            // there 50 ms later instead of straight after init.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scanUtil.scan();
                }
            }, 50);
        }
    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.startConstantTriggerScan\n");
        // A non-null timer means constant scanning is already on, so a repeated call changes
        // nothing.
        if (scanTimer == null) {
            scanUtil.init();
            scanUtil.setScanMode(0); // single scan with broadcast, repeated by the timer
            iMode = 2;
            // This local copy lets the delayed runnable check whether this Timer is still the
            // current one.
            final Timer timer = new Timer();
            scanTimer = timer;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SdmHandler.gLogger.putt("LFR1115BarcodeReader.startConstantTriggerScan.postDelayed.run() [mode: %d]\n", iMode);
                    // If stopTriggerScan ran during the 50 ms delay, scanTimer is null or a
                    // different Timer. Scheduling is then skipped rather than called on a
                    // cancelled or missing Timer, which would throw.
                    if (scanTimer != timer) return;
                    // The Timer thread calls scan 100 ms after scheduling and then 200 ms after
                    // each run, so the first scan comes about 150 ms after the trigger.
                    scanTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Checks for release having cleared scanUtil while the timer was still
                            // running.
                            if (scanUtil != null) {
                                scanUtil.scan();
                            }
                        }
                    }, 100, 200);
                }
            }, 50);
        }
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.stopTriggerScan\n");
        if(scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        // Closing the utility here is what stops scanning, and the next trigger reopens it with
        // init.
        if (scanUtil != null) scanUtil.close();

        // With iMode at 0, the receiver drops any broadcast that arrives late.
        iMode = 0;
    }

    @Override
    protected int getPower() { return 0; }

    @Override
    public void setPower(int power) {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected boolean isReaderPresent() { return bReaderPresent; }

    @Override
    protected int getType() { return type; }

    @Override
    protected String getName() {
        return builtInTypeToName(context,type);
    }

    @Override
    protected boolean setRegion(String s) {
        // Unavailable feature for built-in barcode reader
        return false;
    }

    @Override
    protected String getRegion() {
        // Unavailable feature for built-in barcode reader
        return null;
    }

    @Override
    protected void checkBatteryLevel() {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected String getTemperature() {
        // Unavailable feature for built-in barcode reader
        return null;
    }

    @Override
    protected String getFirmwareVersion() {
        // Unavailable feature for built-in barcode reader
        return null;
    }

    @Override
    protected int getTriggerScanKeyCode() {
        // NOT IMPLEMENTED
        return 0;
    }

    @Override
    protected void setTriggerScanKeyCode(int keycode) {
        // NOT IMPLEMENTED
        return;
    }

    @Override
    protected void setConstantRead(boolean constantRead) {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected void writeEPCTagData(byte[] accesspwd, byte[] epcTag) {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected void setWakeUp(boolean enable) {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected void CModeCommand(boolean enable) {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader [bBuiltItReady:%B] CModeCommand: %B\n",
                bBuiltItReady, enable);
        if(enable)
            startConstantTriggerScan();
        else
            stopTriggerScan();
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.CModeCommand.end. iMode:%d\n", iMode);
    }

}
