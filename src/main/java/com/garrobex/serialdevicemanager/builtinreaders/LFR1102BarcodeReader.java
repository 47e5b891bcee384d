/*
 * Runs a barcode scanner through a ScanThread that sends its results to a Handler, which forwards
 * each result string to postScanData with type 10. initReader creates and starts the thread, and
 * the trigger methods ask it to scan. The field iMode controls forwarding: 1 lets one result
 * through and then resets to 0, 2 lets every result through until stopTriggerScan, and 0 drops
 * results. Constant scanning is a Timer that calls scan repeatedly, not a setting of the thread.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pda.scan.ScanThread;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.Timer;
import java.util.TimerTask;

public class LFR1102BarcodeReader extends BuiltInReader {
    private ScanThread scanThread = null;
    private Timer scanTimer = null;
    /**
     * Written by the trigger methods and read by the handler, with the meanings given in the
     * trailing note.
     */
    int iMode = 0;  // 0-off; 1-single scan; 2-constant scan
    // #################
    // ### Interface ###
    // #################

    LFR1102BarcodeReader(Context contextT ) {
        super(contextT);
        this.type = 10;
        SdmHandler.gLogger.putt("LFR1102BarcodeReader.TYPE: %s\n", this.type);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs this
     * reader, so handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1001 is handled, and its result text is read from the bundle key
            // "data". Other codes are ignored.
            if (msg.what == 1001) {
                String resultStr = msg.getData().getString("data");
                SdmHandler.gLogger.putt("LFR1102BarcodeReader mHandler:[iMode:%d]:%s\n", iMode, resultStr);
                if(iMode > 0)
                    postScanData(10, resultStr);
                // Example: startTriggerScan sets iMode to 1. The first result is posted and iMode
                // drops to 0, so any further result before the next trigger is logged but not
                // posted.
                if(iMode == 1) {
                    iMode = 0;
                }
            }
        }
    };

    // ########################
    // ### Concrete Methods ###
    // ########################

    @Override
    protected void initReader() {
        SdmHandler.gLogger.putt("LFR1102BarcodeReader.initReader\n");
        // If construction throws, the method returns with both flags untouched and scanThread
        // still null. The null checks in the trigger methods then skip every scan.
        try{
            scanThread = new ScanThread(mHandler);
        }catch (Exception e)
        {
            SdmHandler.gLogger.putt("LFR1102BarcodeReader.initReader.error: %s\n", e.getMessage());
            return;
        }
        scanThread.start();
        bReaderPresent = true;
        bBuiltItReady = true;
    }

    @Override
    protected void releaseReaderResource() {
        SdmHandler.gLogger.putt("LFR1102BarcodeReader.releaseReaderResource\n");
        // The timer is cancelled before the thread is closed, so no TimerTask goes on calling scan
        // on the closed thread.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread.close();
        }
    }

    @Override
    protected void startTriggerScan() {
        if (scanThread != null) {
            iMode = 1;
            SdmHandler.gLogger.putt("LFR1102BarcodeReader.startTriggerScan [Mode=%d]\n",iMode);
            scanThread.scan();
        }
    }

    @Override
    protected void startConstantTriggerScan() {
        // A non-null timer means constant scanning is already on, so a repeated call does not
        // start a second timer.
        if (scanTimer == null) {
            iMode = 2;
            SdmHandler.gLogger.putt("LFR1102BarcodeReader.startConstantTriggerScan [Mode=%d]\n",iMode);
            scanTimer = new Timer();
                // The Timer's own background thread calls scan 100 ms after scheduling and then
                // 200 ms after each previous run, until stopTriggerScan cancels it.
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (scanThread != null) {
                            SdmHandler.gLogger.putt("LFR1102BarcodeReader.startConstantTriggerScan.scanThread.scan()\n");
                            scanThread.scan();
                        }
                    }
                }, 100, 200);
        }
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt("LFR1102BarcodeReader.stopTriggerScan()\n");
        // Setting scanTimer to null after cancel lets the next startConstantTriggerScan create a
        // fresh Timer, because a cancelled Timer accepts no new tasks.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (scanThread != null) {
            scanThread.close();
        }
        // With iMode at 0, the handler drops any result that still arrives after the stop.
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
    protected void checkBatteryLevel() {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected void setWakeUp(boolean enable) {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected void CModeCommand(boolean enable) {
        SdmHandler.gLogger.putt("LFR1102BarcodeReader [bBuiltItReady:%B] CModeCommand: %B\n",
                            bBuiltItReady, enable);
        if(enable)
            startConstantTriggerScan();
        else
            stopTriggerScan();
    }
}
