/*
 * Drives the XG200's built-in barcode scanner through ScanManager and reports decoded barcodes via
 * postScanData. initReader runs only when Build.MODEL contains "XG200". It creates the
 * ScanManager, registers ScanResultReceiver, disables the trigger and applies fixed trigger,
 * result, symbology and feedback settings, saving the previous result type. The start and stop
 * methods set a trigger mode, enable or disable the trigger and switch it on or off, and the
 * receiver reads each decode broadcast from the shared DecodeResult. These methods call
 * scanManager directly, so initReader must run first; releaseReaderResource unregisters the
 * receiver, restores the saved result type and clears scanManager.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import device.common.DecodeResult;
import device.common.ScanConst;
import device.sdk.ScanManager;

import java.lang.reflect.Field;

public class JanamXG200Reader extends BuiltInReader {

    /**
     * Decode buffer refilled by aDecodeGetResult on every broadcast; it is static, so all
     * instances share it and each initReader replaces it.
     */
    private static DecodeResult mDecodeResult;
    protected ScanManager scanManager = null;
    ScanResultReceiver scanResultReceiver = null;
    boolean scanningEnabled = false;


    JanamXG200Reader(Context context) {
        super(context);
        type = 13;
    }

    /**
     * Holds the result type found on the scanner before initialisation, which is written back on
     * release.
     */
    private int mBackupResultType = 2;

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("device.scanner.USERMSG");
        return filter;
    }

    // INITIALIZE THE READER
    @Override
    protected void initReader() {
        SdmHandler.gLogger.putt("JanamXG200Reader.initReader\n");
        // On other models nothing happens, so bReaderPresent and bBuiltItReady keep their earlier
        // values.
        if(Build.MODEL.contains("XG200")) {


            scanManager = new ScanManager();
            scanResultReceiver = new ScanResultReceiver();
            mDecodeResult = new DecodeResult();
            if (scanManager != null) {
                // Registration comes first, then the trigger is disabled so nothing scans until a
                // start call; the present and ready flags are set only after the settings are
                // applied.
                context.registerReceiver(scanResultReceiver, new IntentFilter("device.common.USERMSG"));
                enableScanning(false);
                initializeScannerSettings();
                bReaderPresent = true;
                bBuiltItReady = true;
            }
        }
    }

    @Override
    protected void checkBatteryLevel() {
        SdmHandler.gLogger.putt("JanamXG200Reader. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void releaseReaderResource() {
        SdmHandler.gLogger.putt("JanamXG200Reader.releaseReaderResource\n");
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // as on a second release; the field is cleared either way.
        try {
            context.unregisterReceiver(scanResultReceiver); // check receiver registered
            scanResultReceiver = null;

        } catch (java.lang.IllegalArgumentException e) {
            scanResultReceiver = null;
        }

        // Restores the saved result type before dropping the manager; clearing scanManager makes
        // onReceive ignore any later broadcasts.
        if (scanManager != null) {
            scanManager.aDecodeSetResultType(mBackupResultType);
        }
        scanManager = null;
    }

    @Override
    protected void startTriggerScan() {
        SdmHandler.gLogger.putt("JanamXG200Reader.startTriggerScan\n");
        // Trigger mode 0 here versus 2 in startConstantTriggerScan is the only difference between
        // the two starts.
        scanManager.aDecodeSetTriggerMode(0);
        enableScanning(true);
        triggerScanning(true);
    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt("JanamXG200Reader.startConstantTriggerScan\n");
        scanManager.aDecodeSetTriggerMode(2);
        enableScanning(true);
        triggerScanning(true);
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt("JanamXG200Reader.stopTriggerScan\n");
        // Puts the trigger mode back to 0, the value startTriggerScan uses, before disabling and
        // switching the trigger off.
        scanManager.aDecodeSetTriggerMode(0);
        enableScanning(false);
        triggerScanning(false);
    }

    /**
     * Power, region, temperature, firmware and key code are not supported: the getters return 0 or
     * null and the setters do nothing.
     */
    @Override
    protected int getPower() {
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
    protected boolean setRegion(String value) {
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
        return 0;
    }

    @Override
    protected void setTriggerScanKeyCode(int value) {

    }

    @Override
    protected void setConstantRead(boolean value) {

    }

    @Override
    protected void CModeCommand(boolean value) {
        // Maps constant mode onto the trigger: true runs startConstantTriggerScan and false runs
        // stopTriggerScan; bBuiltItReady is only logged, not checked.
        SdmHandler.gLogger.putt("JanamXG200Reader [bBuiltItReady:%B] CModeCommand: %B\n", bBuiltItReady, value);
        if(value)
            startConstantTriggerScan();
        else
            stopTriggerScan();
    }

    @Override
    protected void setWakeUp(boolean value) {

    }

    @Override
    protected void writeEPCTagData(byte[] oldData, byte[] newData) {

    }

    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive after releaseReaderResource are dropped here.
            if (scanManager == null)
                return;

            try {
                // Fills the shared buffer; its toString is taken as the barcode text, and symName
                // as the symbology name for the log.
                scanManager.aDecodeGetResult(mDecodeResult);

                final String full_barcode = mDecodeResult.toString();
                final String barcodeTYPE = mDecodeResult.symName;
                SdmHandler.gLogger.putt("JanamXG200Reader ScanResultReceiver.onReceive[BarType: %s]: %s \n", barcodeTYPE, full_barcode);

                // A result equal to "read_fail", in any letter case, is not posted; every other
                // result goes out tagged 13, this reader's type.
                if (!full_barcode.equalsIgnoreCase("read_fail")) {
                    postScanData(13, full_barcode);
                }
            } catch (Exception e) {
                // Any exception while reading a result is printed and swallowed, so the receiver
                // keeps handling later broadcasts.
                e.printStackTrace();
            }
        }
    }

    protected void enableScanning(boolean enable) {
        // Records the request first, then writes only when the current setting differs; e.g.
        // enable=true with the trigger already at 1 returns without a call. Any current value
        // other than 1 counts as disabled.
        scanningEnabled = enable;
        int turrentSetting = scanManager.aDecodeGetTriggerEnable() == 1 ? 1 : 0;
        // This local shadows the field of the same name and holds the requested state as 1 or 0.
        int scanningEnabled = enable ? 1 : 0;

        if (turrentSetting == scanningEnabled)
            return;

        scanManager.aDecodeSetTriggerEnable(enable ? 1 : 0);
    }

    protected void triggerScanning(boolean trigger) {
        scanManager.aDecodeSetTriggerOn(trigger ? 1 : 0);
    }

    protected void initializeScannerSettings() {
        // Saved before the result type is forced to 0 below, so the backup holds the scanner's
        // earlier value.
        mBackupResultType = scanManager.aDecodeGetResultType();

        // Each setting follows read-compare-write: the scanner is written only when its current
        // value differs.
        if (scanManager.aDecodeGetTriggerMode() != 0)
            scanManager.aDecodeSetTriggerMode(0);

        if (scanManager.aDecodeGetResultType() != 0)
            scanManager.aDecodeSetResultType(0);

        if (scanManager.aDecodeGetDecodeEnable() != 1)
            scanManager.aDecodeSetDecodeEnable(1);

        ScanConst.SymbologyID.class.getFields();

        int defaultState = 0;
        // Reads each public field of ScanConst.SymbologyID as a symbology id; a field that throws
        // IllegalAccessException is skipped and left unchanged.
        for (Field field : ScanConst.SymbologyID.class.getFields()) {
            try {
                // Reset for each field so no earlier result carries over; ids not listed in the
                // switch end at 0 and are disabled.
                defaultState = 0;
                int value = field.getInt(field);
                // -1 leaves the symbology as it is, 1 enables it, 0 disables it
                switch(value) {
                    case 0:
                    case 69:
                        defaultState = -1;
                        break;
                    case 33:
                    case 49:
                    case 13:
                    case 57:
                    case 58:
                    case 56:
                        defaultState = 1;
                        break;
                    default:
                        break;  // disabled other symbologies
                }

                // Ids marked -1 are never touched; the others are written only when their current
                // enable state differs.
                if(defaultState != -1)
                if(scanManager.aDecodeSymGetEnable(value) != defaultState)
                    scanManager.aDecodeSymSetEnable(value, defaultState);

            } catch (IllegalAccessException e) {
            }
        }


        // Beep on decode is enabled, and the LED and vibration settings below follow, each written
        // only if it differs.
        if (scanManager.aDecodeGetBeepEnable() != 1)
            scanManager.aDecodeSetBeepEnable(1);

        // flash LED on successful read.
        if (scanManager.aDecodeGetLedEnable() != 1)
            scanManager.aDecodeSetLedEnable(1);

        // enable vibrate on successful read.
        if (scanManager.aDecodeGetVibratorEnable() != 1)
            scanManager.aDecodeSetVibratorEnable(1);

        // set successful vibration time 250ms.
        if (scanManager.aDecodeGetVibratorSuccessInterval() != 250)
            scanManager.aDecodeSetVibratorSuccessInterval(250);

        // turn off failed vibration feedback.
        if (scanManager.aDecodeGetVibratorFailInterval() != 0)
            scanManager.aDecodeSetVibratorFailInterval(0);

        // Aiming is switched on.
        if (scanManager.aDecodeGetAimOn() != 1)
            scanManager.aDecodeSetAimOn(1);

        // turn off light illuminator
        if (scanManager.aDecodeGetIllumOn() != 0)
            scanManager.aDecodeSetIllumOn(0);
    }

}
