/*
 * Drives a UHF module through a UHFLongerManager obtained in initReader, posting every string in
 * the list returned by manager.c() via postScanData with type 9. A single trigger reads that list
 * once on the caller's thread. Constant mode starts an InventoryThread that rereads the list every
 * 20 ms while the shared flag mInventoryStart is true. stopTriggerScan clears the flag and
 * interrupts the thread, and closeUHF waits for that thread before calling manager.b() and
 * dropping the manager. Power requests are clamped to 0..30 and sent to the module only when they
 * differ from the last value it accepted.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

import com.dallatix.UHFLonger.UHFLongerManager;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.List;

public class LFR1102PistolReader extends BuiltInReader {

    private UHFLongerManager manager = null;// UHF module manager
    private Thread mInventoryThread;
    private boolean runFlag = true;
    /**
     * Last power the module accepted. It starts at -100, which clamping can never produce, and the
     * equality check in setPower compares it with the unclamped argument.
     */
    int iCurrentPower = -100;
    /**
     * Loop condition of InventoryThread. startConstantTriggerScan sets it true, and
     * stopTriggerScan sets it false.
     */
    public boolean mInventoryStart = false;


    LFR1102PistolReader(Context contextT ) {
        super(contextT);
        this.type = 9;
        SdmHandler.gLogger.putt("LFR1102PistolReader.TYPE: %s\n", this.type);
    }

    // ########################
    // ### Concrete Methods ###
    // ########################

    @Override
    protected void initReader() {
        SdmHandler.gLogger.putt("LFR1102PistolReader.initReader\n");
        // getmanager returns null when the manager could not be created, which leaves the reader
        // absent and not ready.
        manager = getmanager();
        if(manager != null) {
            bReaderPresent = true;
            bBuiltItReady = true;
        }
        SdmHandler.gLogger.putt("LFR1102PistolReader.initReader. bReaderPresent: %B\n", bReaderPresent);
    }

    @Override
    protected void releaseReaderResource() {
        closeUHF();
    }

    @Override
    protected void startTriggerScan() {
        // A single trigger during constant mode first ends constant mode and then reads once.
        if(mInventoryStart)
            stopTriggerScan();
        SdmHandler.gLogger.putt("LFR1102PistolReader.startTriggerScan\n");
        if (manager != null) {
            List<String> epc_list = null;
            // Read once, on the caller's thread. A null or empty list posts nothing.
            epc_list = manager.c();
            if(epc_list != null && !epc_list.isEmpty())
            {
                SdmHandler.gLogger.putt("LFR1102PistolReader.startTriggerScan. epc_cnt:%d\n", epc_list.size());
                for (String item: epc_list
                     ) {
                    postScanData(9, item);
                }
            }
        }
    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt("LFR1102PistolReader.startConstantTriggerScan\n");
        // Prevents a second inventory thread from being started while mInventoryStart is already
        // true.
        if(!mInventoryStart) {
            mInventoryStart = true;
            mInventoryThread = new InventoryThread();
            mInventoryThread.start();
        }
    }


    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt("LFR1102PistolReader.stopTriggerScan\n");
        mInventoryStart = false;
        // Because this field is nulled, closeUHF captures the thread before calling this method so
        // that it can still join it.
        if (mInventoryThread != null) {
            mInventoryThread.interrupt();
            mInventoryThread = null;
        }
    }

    @Override
    protected int getPower() { return power; }

    @Override
    public void setPower(int power) {
        SdmHandler.gLogger.putt("LFR1102PistolReader.setPower: %d [cur power: %d]\n", power, iCurrentPower);
        // The check uses the raw argument. With iCurrentPower at 30, a request of 45 is not equal,
        // so it is clamped to 30 and sent again.
        if(iCurrentPower == power)
        {
            SdmHandler.gLogger.putt("LFR1102PistolReader.setPower.return\n");
            return;
        }
        // Example: -5 becomes 0, 45 becomes 30, and 12 stays 12.
        if(power < 0)
            power = 0;
        else if(power > 30)
            power = 30;
        this.power = power;
        if(manager != null) {
            boolean res = manager.a((short) this.power);
            // When res is false, this.power keeps the new value while iCurrentPower keeps the old
            // one, so getPower reports the requested power.
            if(res)
                iCurrentPower = this.power;
            SdmHandler.gLogger.putt("LFR1102PistolReader.setPower.res:%B [cut power:%d]\n", res, iCurrentPower);
        }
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
        // Unavailable feature for built-in reader
        return false;
    }

    @Override
    protected String getRegion() {
        // Unavailable feature for built-in reader
        return null;
    }

    @Override
    protected String getTemperature() {
        // Unavailable feature for built-in reader
        return null;
    }

    @Override
    protected String getFirmwareVersion() {
        // Unavailable feature for built-in reader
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
        // Unavailable feature for built-in reader
    }

    @Override
    protected void writeEPCTagData(byte[] accesspwd, byte[] epcTag) {
        // Unavailable feature for built-in reader
    }

    @Override
    protected void checkBatteryLevel() {
        // Unavailable feature for built-in reader
    }

    @Override
    protected void setWakeUp(boolean enable) {
        // Unavailable feature for built-in reader
    }

    @Override
    protected void CModeCommand(boolean enable) {
        SdmHandler.gLogger.putt("LFR1102PistolReader [bBuiltItReady:%B] CModeCommand: %B\n",
                bBuiltItReady, enable);
        if(enable)
            startConstantTriggerScan();
        else
            stopTriggerScan();
    }


    public UHFLongerManager getmanager(){
        // Created lazily once. An exception is logged and leaves the manager null, which callers
        // test for.
        if(manager==null){
            try {
                manager = UHFLongerManager.a();
            } catch (Exception e) {
                e.printStackTrace();
                SdmHandler.gLogger.putt("LFR1102PistolReader.getmanager.error: %s\n", e.getMessage());
            }
        }
        return manager;
    }

    public void closeUHF(){
        // Captured before stopTriggerScan clears mInventoryThread, so the join below can still
        // wait for it.
        Thread inventoryThread = mInventoryThread;
        stopTriggerScan();
        if(manager!=null) {
            try {
                // Waits for the loop to see the cleared flag and exit, then pauses half a second.
                // If this thread is interrupted the wait ends early, but manager.b() still runs.
                if (inventoryThread != null)
                    inventoryThread.join();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            manager.b();
            // Cleared so that a later initReader obtains a new manager through getmanager.
            manager = null;
        }
    }

    class InventoryThread extends Thread{
        private List<String> epcList;
        @Override
        public void run() {
            super.run();
            while(mInventoryStart){
                epcList = manager.c();
                if(epcList != null && !epcList.isEmpty()){
                    for (String item: epcList
                    ) {
                        postScanData(9, item);
                    }
                }
                epcList=null;
                try {
                    // An interrupt from stopTriggerScan lands here and is swallowed. The loop then
                    // exits because mInventoryStart is already false.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
