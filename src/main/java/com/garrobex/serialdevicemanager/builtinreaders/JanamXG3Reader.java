/*
 * Drives a scanner reached through a system service looked up under the name "ScannerService". On
 * a device whose model string contains "XG3", initReader registers a receiver for
 * "device.scanner.USERMSG" broadcasts, binds the service, configures it and marks the reader
 * present and ready. Each such broadcast makes the receiver fetch the latest decode result from
 * the service and pass its text to postScanData with type 8. The trigger methods only change
 * service settings, and results always come back through the receiver. The service handle and
 * result object are static, so all instances share them, and releaseReaderResource clears the
 * handle.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import device.scanner.DecodeResult;
import device.scanner.IScannerService;

public class JanamXG3Reader extends BuiltInReader {
    /**
     * Static handle shared by every instance. It is null until initScanner binds it and again
     * after releaseReaderResource, and the receiver tests it before each read.
     */
    private static IScannerService iScanner = null;
    /**
     * One result object, reused for every broadcast instead of being allocated per scan.
     */
    private static DecodeResult mDecodeResult = new DecodeResult();
    ScanResultReceiver m_bcastReceiver = new ScanResultReceiver();

    JanamXG3Reader(Context contextT ) {
        super(contextT);
        this.type = 8;
    }

    // #################
    // ### Interface ###
    // #################

    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives before binding or after release is dropped without any
            // read.
            if(iScanner != null)
            {
                try {
                    // recycle runs before aDecodeGetResult fills the same shared object, so it is
                    // called on every broadcast before that object is refilled.
                    mDecodeResult.recycle();
                    iScanner.aDecodeGetResult(mDecodeResult);
                    String ScanData = mDecodeResult.toString();
                    SdmHandler.gLogger.putt("ScanResultReceiver.onReceive: %s\n", ScanData);
                    // The comparison ignores case, so "READ_FAIL" is dropped just like
                    // "read_fail". Every other string is posted with type 8.
                    if(!ScanData.equalsIgnoreCase("read_fail")) {
                        postScanData(8, ScanData);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("device.scanner.USERMSG");

        return filter;
    }

    private void initScanner() throws RemoteException {
        SdmHandler.gLogger.putt("JanamXG3Reader.initScanner\n");
        // The receiver is registered before the service lookup, so it stays registered even when
        // the lookup returns null.
        context.registerReceiver(m_bcastReceiver, createIntentFilter());
        iScanner = device.scanner.IScannerService.Stub.asInterface(
                ServiceManager.getService("ScannerService"));
        // With no service, neither flag is set here, and initReader then marks the reader absent.
        if(iScanner != null)
        {
            iScanner.aDecodeAPIInit();
            // A half-second pause separates API initialisation from the configuration calls. An
            // interrupt only cuts the pause short, and configuration still follows.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            iScanner.aDecodeSetDecodeEnable(1);

            // Trigger mode starts at 0 here. startTriggerScan later switches it to 1, and
            // startConstantTriggerScan switches it to 2.
            iScanner.aDecodeSetResultType(0);
            iScanner.aDecodeSetTriggerMode(0);

            // enable the used symbologies
            iScanner.aDecodeSymSetEnable(56, 1);

            iScanner.aDecodeSymSetEnable(57, 1);

            iScanner.aDecodeSymSetEnable(49, 1);

            iScanner.aDecodeSymSetEnable(24, 1);

            iScanner.aDecodeSymSetEnable(13, 1);
            bReaderPresent = true;
            bBuiltItReady = true;
        }
    }

    // ########################
    // ### Concrete Methods ###
    // ########################

    @Override
    protected void initReader() {
        SdmHandler.gLogger.putt("JanamXG3Reader.initReader\n");
        // Any other model skips all setup, so the receiver is not registered and the service stays
        // unbound.
        if(Build.MODEL.contains("XG3")) {
            try {
                initScanner();
                // This is re-evaluated after initScanner, so a null service lookup leaves the
                // reader reported absent.
                bReaderPresent = (iScanner != null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void checkBatteryLevel() {
        // NOT IMPLEMENTED FOR THIS SCANNER
        SdmHandler.gLogger.putt("JanamXG3Reader. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
        return;
    }

    @Override
    protected void releaseReaderResource() {
        SdmHandler.gLogger.putt("JanamXG3Reader.releaseReaderResource\n");
        // The receiver is removed first, then the service API is deinitialised if it is bound.
        // Nulling the static handle afterwards turns any later broadcast into a no-op.
        context.unregisterReceiver(m_bcastReceiver);
        if(iScanner != null) {
            try {
                iScanner.aDecodeAPIDeinit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        iScanner = null;
    }

    @Override
    protected void startTriggerScan() {
        SdmHandler.gLogger.putt("JanamXG3Reader.startTriggerScan\n");
        try {
            // Sets trigger mode 1 and then turns the trigger on. The decoded text arrives later
            // through ScanResultReceiver, not from this call.
            iScanner.aDecodeSetTriggerMode(1);
            iScanner.aDecodeSetTriggerOn(1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt("JanamXG3Reader.startConstantTriggerScan\n");
        try {
            // Only switches the trigger mode to 2. Unlike startTriggerScan, it does not call
            // aDecodeSetTriggerOn.
            iScanner.aDecodeSetTriggerMode(2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt("JanamXG3Reader.stopTriggerScan\n");
        try {
            // Turns the trigger off but leaves the trigger mode at whatever the last start call
            // set.
            iScanner.aDecodeSetTriggerOn(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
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
    protected boolean setRegion(String region) {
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
    protected void setWakeUp(boolean enable) {
        // Unavailable feature for built-in barcode reader
    }

    @Override
    protected void CModeCommand(boolean enable) {
        SdmHandler.gLogger.putt("LFR1102BarcodeReader [bBuiltItReady:%B] CModeCommand: %B\n",
                bBuiltItReady, Boolean.valueOf(enable));
        // true selects constant scanning (trigger mode 2), and false turns the trigger off.
        if(enable)
            startConstantTriggerScan();
        else
            stopTriggerScan();
    }
}
