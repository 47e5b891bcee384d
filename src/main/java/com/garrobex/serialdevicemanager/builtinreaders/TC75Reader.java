/*
 * Turns barcode broadcasts from the device's scanner service into scan data for the reader
 * framework, as built-in reader type 7. initReader registers scanReceiver for
 * SM_BCAST_TC75_SCAN_API only when Build.MODEL contains the expected model text, and
 * releaseReaderResource unregisters it. Trigger, power, region and mode commands have no effect
 * here, so the reader only reports the scans it receives.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class TC75Reader extends BuiltInReader

{
    /**
     * Broadcast action carrying barcode scans from the TC75 scanner
     */
    public static final String SM_BCAST_TC75_SCAN_API = "TC75-barcode-scan";

    TC75Reader(Context ctx) {

        super(ctx);
        type = 7;
    }

    @Override
    protected void setWakeUp(boolean wakeup) {
        SdmHandler.gLogger.putt("TC75. setWakeUp not implemented\n");

    }

    @Override
    protected void writeEPCTagData(byte[] arrayEPCData, byte[] arrayTagData) {
        SdmHandler.gLogger.putt("TC75. writeEPCTagData not implemented\n");
    }

    /**
     * Reads the barcode from the first extra key and falls back to the second key when the first
     * is null. If both are null the broadcast is dropped. For example, a broadcast carrying only
     * the second key still posts its string as type 7.
     */
    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scannedBarcode;
            String action = intent.getAction();
            // Only the scan action leads to posted data; any other action reaching this receiver
            // is ignored.
            if (action.equals(TC75Reader.SM_BCAST_TC75_SCAN_API)) {
                SdmHandler.gLogger.putt("received TC75 braodcast scan\n");
                scannedBarcode = intent
                        .getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
                if (scannedBarcode == null) {
                    SdmHandler.gLogger.putt("received TC75 braodcast first scan data is null\n");
                    scannedBarcode = intent.getStringExtra("com.symbol.datawedge.data_string");
                    if (scannedBarcode == null) {
                        SdmHandler.gLogger.putt("received TC75 braodcast second scan data is null\n");
                        return;
                    }
                }
                postScanData(7, scannedBarcode);
            }
        }
    };

    @Override
    protected void initReader() {
        context = context;

        // bReaderPresent is decided here from the model text, and isReaderPresent just reports it.
        if (Build.MODEL.contains("TC75")) {
            bReaderPresent = true;
            context.registerReceiver(scanReceiver, new IntentFilter(
                    TC75Reader.SM_BCAST_TC75_SCAN_API));
        } else {
            bReaderPresent = false;
            SdmHandler.gLogger.putt("TC75Reader  NOT FOUND\n");
        }
    }

    @Override
    protected void checkBatteryLevel(){
        SdmHandler.gLogger.putt("TC75Reader. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
    }


    @Override
    protected void releaseReaderResource() {
        // Pairs with the registration made in initReader on the same context field.
        context.unregisterReceiver(scanReceiver);
    }

    @Override
    protected void startTriggerScan() {

    }

    @Override
    protected void startConstantTriggerScan() {

    }

    @Override
    protected void stopTriggerScan() {

    }

    @Override
    protected int getPower() {
        // Power is not adjustable here, so 0 is always reported, and setPower below ignores its
        // argument.
        return 0;
    }

    @Override
    public void setPower(int power) {

    }

    @Override
    protected boolean isReaderPresent() {
        return bReaderPresent;
    }

    @Override
    protected int getType() {
        return type;
    }

    @Override
    protected String getName() {
        return builtInTypeToName(context, type);
    }

    @Override
    protected boolean setRegion(String region) {
        return false;
    }

    @Override
    protected String getRegion() {
        return null;
    }

    @Override
    protected String getTemperature() {
        return null;
    }

    @Override
    protected String getFirmwareVersion() {
        return null;
    }

    @Override
    protected int getTriggerScanKeyCode() {
        // No trigger key is tracked; 0 is always returned, and setTriggerScanKeyCode ignores its
        // argument.
        return 0;
    }

    @Override
    protected void setTriggerScanKeyCode(int keyCode) {

    }

    @Override
    protected void setConstantRead(boolean constantRead) {

    }

    @Override
    protected void CModeCommand(boolean cMode) {

    }

}
