/*
 * Drives a built-in UHF RFID reader through a shared UHFRManager and turns the tags it reports
 * into scan data posted with type 11. A single trigger scan starts inventoryTask on a new thread,
 * which runs one inventory and retries once if it read nothing. Constant mode starts asynchronous
 * reading and loops inventoryTaskMulti, polling getTags until isRunning is cleared. Both tasks
 * pass their tag lists to postListOfTags, which sends one handler message per tag; the handler
 * then calls postScanData. runInventory owns the isRunning and isStart flags, and calling it while
 * a scan is started stops that scan.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.BRMicro.Tools;
import com.dallatix.uhfr.UHFRManager;
import com.uhf.api.cls.Reader;

import java.util.List;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

public class LFR1115TabletReader extends BuiltInReader {
    /**
     * Static, so every instance, including subclass readers, shares one manager;
     * releaseReaderResource sets it to null, which also ends the polling loop.
     */
    public static UHFRManager mUhfrManager;
    /**
     * Keeps inventoryTaskMulti looping; volatile because the caller's thread writes it and the
     * worker thread reads it.
     */
    private volatile boolean isRunning = false;
    /**
     * True while a scan is started; runInventory uses it to choose between starting and stopping,
     * and inventoryTask clears it when its single pass ends.
     */
    private volatile boolean isStart = false;
    /**
     * Chooses getTags polling with asynchronous start and stop (true) or one-shot inventory calls
     * (false).
     */
    private volatile boolean isMulti = false;
    /**
     * Holds the last converted EPC; each tag in postListOfTags overwrites it.
     */
    String epc;

    private Runnable inventoryTaskMulti = new Runnable() {
        public void run() {
            if(gLogger != null) gLogger.putt("LFR1115TabletReader.inventoryTaskMulti. isRunning=%B isStart=%B\n", isRunning, isStart);
            // Polls with no delay between passes, and ends only when runInventory clears isRunning
            // or the manager is released.
            while (isRunning) {
                if (mUhfrManager == null) {
                    break;
                }
                if (isStart) {
                    List<Reader.TAGINFO> tagList;
                    if(isMulti) {
                        tagList = mUhfrManager.getTags();
                    } else {
                        // Without multi mode, each pass runs a synchronous inventory call instead
                        // of reading buffered tags.
                        tagList = mUhfrManager.inventory((short)50);
                    }
                    postListOfTags(tagList);
                }
            }
            gLogger.putt("LFR1115TabletReader.inventoryTaskMulti.**END** isRunning=%B isStart=%B\n", isRunning, isStart);
        } // run
    };

    private Runnable inventoryTask = new Runnable() {
        public void run() {
            // If the manager was released before this thread ran, it returns without clearing
            // isStart.
            if (mUhfrManager == null) return;
            if(gLogger != null) gLogger.putt("LFR1115TabletReader.inventoryTask.run()tagInventoryByTimer.1 *****\n");
            List<Reader.TAGINFO> tagList = mUhfrManager.inventory((short)50);
            if(gLogger != null) gLogger.putt("LFR1115TabletReader.inventoryTask.run()tagInventoryByTimer.2 *****\n");
            if(tagList == null || tagList.size()==0) { // nothing read: try once more
                tagList = mUhfrManager.inventory((short)50);
                if(gLogger != null) gLogger.putt("LFR1115TabletReader.inventoryTask.run()tagInventoryByTimer.3 *****\n");
            }
            postListOfTags(tagList);
            // Clearing isStart lets the next runInventory(true) start a fresh scan instead of
            // taking the stop branch.
            isStart = false;
            mUhfrManager.stopReadingChecked();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                String epc = msg.getData().getString("epc");
                String rssi = msg.getData().getString("rssi");
                gLogger.putt("LFR1115TabletReader.Scan: epc:%s  rssi:%s\n", epc, rssi);
                // A missing or empty EPC is dropped; rssi is only logged.
                if (epc == null || epc.length() <= 0) return;

                // Posts type 11 even when a subclass has changed this.type.
                postScanData(11, epc);
            }
        }
    };

    LFR1115TabletReader(Context ctx) {
        super(ctx);
        this.type = 11;
        gLogger.putt("LFR1115TabletReader.TYPE: %s\n", this.type);
    } // constructor

    protected void initReader() {
        gLogger.putt("LFR1115TabletReader.initReader\n");

        try {
            // If create throws, the static field keeps its earlier value, which is null unless an
            // earlier init succeeded.
            mUhfrManager = com.dallatix.uhfr.UHFRManager.create();
        } catch (Exception e) {
            gLogger.putt("LFR1115TabletReader.initReader.Exception: %s\n", e.getMessage());
        }

        // The presence flags are set only when a manager exists and are otherwise left unchanged.
        if (mUhfrManager != null) {
            bReaderPresent = true;
            bBuiltItReady = true;
        }
    } // initReader

    protected void releaseReaderResource() {
        gLogger.putt("LFR1115TabletReader.releaseReaderResource\n");

        if (mUhfrManager != null) {
            // Nulling after close makes later runInventory calls return early and ends a running
            // polling loop on its next pass.
            mUhfrManager.close();
            mUhfrManager = null;
        }
    } // releaseReaderResource

    protected void startTriggerScan() {
        gLogger.putt("LFR1115TabletReader.startTriggerScan\n");
        // Non-multi mode makes runInventory run inventoryTask once.
        this.isMulti = false;
        runInventory(true);
    } // startTriggerScan

    protected void startConstantTriggerScan() {
        gLogger.putt("LFR1115TabletReader.startConstantTriggerScan\n");
        this.isMulti = true;
        runInventory(true);
    } // startConstantTriggerScan

    /**
     * With isMulti set, runInventory(false) stops a running scan and does nothing when no scan is
     * running.
     */
    protected void stopTriggerScan() {
        gLogger.putt("LFR1115TabletReader.stopTriggerScan\n");
        // If a single scan is still in progress, isMulti true makes runInventory also call
        // stopReading and clearGen2Session on it.
        this.isMulti = true;
        runInventory(false);
    } // stopTriggerScan

    protected int getPower() {
        if (mUhfrManager != null) {
            // Reports only the first entry of the returned array.
            int[] powers = mUhfrManager.getAntPower();
            if (powers != null)
                return powers[0];
        }
        // 0 when the manager is missing or cannot read the power.
        return 0;
    } // getPower

    public void setPower(int newPower) {
        gLogger.putt("LFR1115TabletReader.setPower: %d\n", newPower);

        // Clamps to 5..30; for example, 3 becomes 5 and 40 becomes 30.
        if (newPower < 5) {
            newPower = 5;
        } else if (newPower > 30) newPower = 30;
        this.power = newPower; // for output power

        if (mUhfrManager != null) {
            // The clamped value is passed as both arguments.
            Reader.READER_ERR res = mUhfrManager.setAntPower(this.power, this.power);
            gLogger.putt("LFR1115TabletReader.setPower.res:%s[%d]\n", res.name(), res.value());
        }
    } // setPower

    protected boolean isReaderPresent() {
        return bReaderPresent;
    } // isReaderPresent

    protected int getType() {
        return type;
    } // getType

    protected String getName() {
        return builtInTypeToName(context ,type);
    } // getName

    protected void checkBatteryLevel() {
    } // checkBatteryLevel

    protected boolean setRegion(String newFreRegion) {
        // only logs the current region, the requested one is not applied
        if (mUhfrManager != null) {
            Reader.Region_Conf res = mUhfrManager.getRegion();
            if (res !=null) gLogger.putt("LFR1115TabletReader.currentFreRegion:%s[%d]\n", res.name(), res.value());
            return true;
        }
        // Reports success even when no manager exists.
        return true;
    } // setRegion

    protected String getRegion() {
        return null;
    } // getRegion

    protected String getTemperature() {
        return null;
    } // getTemperature

    protected String getFirmwareVersion() {
        return null;
    } // getFirmwareVersion

    protected int getTriggerScanKeyCode() {
        return 0;
    } // getTriggerScanKeyCode

    protected void setTriggerScanKeyCode(int newTriggerScanKeyCode) {
    } // setTriggerScanKeyCode

    protected void setConstantRead(boolean bSet) {
    } // setConstantRead

    protected void CModeCommand(boolean bSet) {
        gLogger.putt("LFR1115TabletReader [bBuiltItReady:%B] CModeCommand: %B\n", bBuiltItReady, bSet);
        // runInventory toggles, so bSet true still stops a scan that is already started.
        this.isMulti = true;
        runInventory(bSet);
    } // CModeCommand

    protected void setWakeUp(boolean bWakeUp) {
    } // setWakeUp

    protected void writeEPCTagData(byte[] bEPC, byte[] bBuffer) {
    } // writeEPCTagData

    //---------------------
    void postListOfTags(List<Reader.TAGINFO> tagList) {
        int rssi;

        // A null or empty list posts nothing.
        if (tagList != null && tagList.size() > 0) { // EPC
            for (Reader.TAGINFO tfs2 : tagList) {
                this.epc = Tools.a(tfs2.EpcId,tfs2.EpcId.length);
                rssi = tfs2.RSSI;

                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putString("epc", this.epc);
                data.putString("rssi", "" + rssi);
                msg.setData(data);
                // One message per tag, so duplicate EPCs in a list are each posted.
                handler.sendMessage(msg);
            }
        } // epc_list
    }

    /**
     * Stops if a scan is started, otherwise starts one; for example, with isMulti true and isStart
     * false it clears the filter, configures the session, starts reading, sets isStart and
     * launches the polling thread, and the next call takes the stop branch.
     */
    private void runInventory(boolean bStart) {
        gLogger.putt("LFR1115TabletReader.runInventory.bStart:%B isMulti:%B isStart:%B isRunning:%B\n",
                bStart, isMulti, isStart, isRunning);
        if (mUhfrManager == null) return;
        gLogger.putt("LFR1115TabletReader.runInventory 1\n");
        // Ignores a stop request when nothing is started.
        if(!bStart && isMulti && !isStart) {
            gLogger.putt("LFR1115TabletReader.runInventory. Sent Stop when we in Stop. return\n");
            return;
        }
        // bStart is not consulted here, so a started scan is stopped even for a start request.
        if(isStart) {
            if(isMulti) {
                gLogger.putt("LFR1115TabletReader.runInventory. stop Multi\n");
                Reader.READER_ERR error = mUhfrManager.stopReading();
                if (error != Reader.READER_ERR.MT_OK_ERR) {
                    gLogger.putt("LFR1115TabletReader.asyncStopReading.res:%s[%d]\n", error.name(), error.value());
                }
                error = mUhfrManager.clearGen2Session();
                if (error != Reader.READER_ERR.MT_OK_ERR) {
                    gLogger.putt("LFR1115TabletReader.setCancleFastMode.res:%s[%d]\n", error.name(), error.value());
                }
                // The 100 ms pause comes before isRunning is cleared, so the polling loop keeps
                // running during it.
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Clearing isRunning ends the polling loop; a single-pass task finishes on its own.
            isRunning = false;
            isStart = false;
        } else {
            gLogger.putt("LFR1115TabletReader.runInventory 3\n");
            // A failed filter clear is only logged, and the start still proceeds.
            boolean success = mUhfrManager.clearFilter();
            if (!success) {
                gLogger.putt("LFR1115TabletReader.setCancleInventoryFilter.res:%B\n", success);
            }
            // Set before the thread starts so the polling loop does not exit on its first check.
            isRunning = true;
            if(isMulti) {
                Reader.READER_ERR error = mUhfrManager.configureGen2Session();
                if (error != Reader.READER_ERR.MT_OK_ERR) {
                    gLogger.putt("LFR1115TabletReader.setFastMode.res:%s[%d]\n", error.name(), error.value());
                }
                error = mUhfrManager.startReading();
                if (error != Reader.READER_ERR.MT_OK_ERR) {
                    gLogger.putt("LFR1115TabletReader.asyncStartReading.res:%s[%d]\n", error.name(), error.value());
                }
                // Set before the thread starts so the first pass reads tags.
                isStart = true;
                new Thread(inventoryTaskMulti).start();
            } else {
                isStart = true;
                new Thread(inventoryTask).start();
            }
        }
    } // runInventory

} // LFR1115TabletReader
