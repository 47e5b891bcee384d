/*
 * Drives the built-in scanner on devices whose model name contains "PDT-90P" through
 * SeuicKeyService, which it both starts and binds. After onServiceConnected stores the binder and
 * sets bBuiltItReady, startTriggerScan can send scan commands. Decoded codes and key presses
 * arrive as in-process local broadcasts: codes go to postScanData, and key 250 is relayed as a
 * wake-up broadcast when setWakeUp enabled it. An optional Timer loop repeats startTriggerScan.
 * releaseReaderResource stops the loop and undoes the registration, binding and service start
 * under the same model check.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.Timer;
import java.util.TimerTask;

public class SEUICScanner extends BuiltInReader {

    /**
     * Null until onServiceConnected runs, and startTriggerScan checks for that;
     * onServiceDisconnected leaves it set.
     */
    SeuicKeyService mSeuicKeyServiceBinder;
    private Intent serviceIntent;
    /**
     * taskCMode and timerCMode are created and cleared together; a non-null taskCMode is what the
     * receiver treats as an active repeat loop.
     */
    TimerTask taskCMode=null;
    Timer timerCMode = null;
    /**
     * Defaults to false, so no wake-up broadcast is sent until setWakeUp(true) is called.
     */
    boolean          isWakeUpEnable;

    SEUICScanner(Context context) {
        super(context);
        type = 5;
    }

    /**
     * BIND_AUTO_CREATE in initReader lets Android call onServiceConnected again if the service
     * restarts, which refreshes the binder and logger.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,IBinder service) {
            SdmHandler.gLogger.putt("SEUICScanner:onServiceConnected !!!!\n");
            mSeuicKeyServiceBinder = ((SeuicKeyService.SeuicKeyBinder)service).getService();
            mSeuicKeyServiceBinder.setLogger(SdmHandler.gLogger);
            bBuiltItReady=true;
        }

        public void onServiceDisconnected(ComponentName className) {
            SdmHandler.gLogger.putt("SEUICScanner:onServiceDisconnected\n");
        }
    };

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            SdmHandler.gLogger.putt("SEUICScanner:BroadcastReceiver. Action: %s\n",strAction);

            if (strAction.equals("seuic.android.scanner.code_sdm")) {
                String   code = intent.getStringExtra("code");
                // getStringExtra returns null when the "code" extra is absent, and that null is
                // passed on to postScanData unchanged.
                postScanData(5, code);
                // Restarting the loop after each decode pushes the next automatic trigger back: it
                // fires 50 ms after this code, then every 3500 ms.
                if (taskCMode!=null)
                    startCModeTimer();
            }

            if (strAction.equals("seuic.android.scanner.key_down")) {
                int key = intent.getIntExtra("key", -1);
                SdmHandler.gLogger.putt("SEUICScanner:ACTION_KEY_DOWN %d\n", key);
                // A missing "key" extra yields the default -1, which never matches 250.
                if (isWakeUpEnable && key == 250) {
                    SdmHandler.gLogger.putt("SEUICScanner:send wake up local broadcast\n");
                    Intent wakeupIntent = new Intent("SeuicKeyService.wake up");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(wakeupIntent);
                }
            }
        }
    };

    @Override
    protected void initReader() {

        // Must match the check in releaseReaderResource so that unbinding and unregistering happen
        // only on devices where initReader set them up.
        if (Build.MODEL.contains("PDT-90P"))
        {
            bReaderPresent=true;

            SdmHandler.gLogger.putt("##########SEUICScanner.initReader.Start SeuicKeyService##########\n");
            try
            {
                // Starting the service and then binding it keeps the service alive on its own
                // start; if startService fails, the bind is still tried with the same intent.
                serviceIntent = new Intent(context, SeuicKeyService.class);
                context.startService(serviceIntent);
            }
            catch (Exception e)
            {
                SdmHandler.gLogger.putt("SEUICScanner.initReader.Start SeuicKeyService. Exception: %s\n",String.valueOf(e.getMessage()));
            }
            //bind SeuicKeyService
            try {
                context.bindService(serviceIntent, mConnection, context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Log.d("ScanServiceSettings", "SEUICScanner.bindSeuicKeyService. SecurityException. " + String.valueOf(e.getMessage()));
                SdmHandler.gLogger.putt("SEUICScanner.bindSeuicKeyService. SecurityException: %s\n",String.valueOf(e.getMessage()));
            }
            IntentFilter filter = new IntentFilter("seuic.android.scanner.code_sdm");
            filter.addAction("seuic.android.scanner.key_down");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
        else
        {
            bReaderPresent=false;
            SdmHandler.gLogger.putt("SEUICScanner  NOT FOUND\n");
        }

    }

    @Override
    protected boolean isReaderPresent() {
        // Reflects only the model check in initReader, not whether the service binding has
        // succeeded.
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
    protected void startTriggerScan() {
        SdmHandler.gLogger.putt("SEUICScanner  startTriggerScan\n");
        if (mSeuicKeyServiceBinder!=null)
            mSeuicKeyServiceBinder.SendCommandScan();
        else
            SdmHandler.gLogger.putt("SEUICScanner. mSeuicKeyServiceBinder == null !!!\n");
    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt("SEUICScanner  startConstantTriggerScan\n");
        // Both this and stopTriggerScan route through CModeCommand, which only logs the flag and
        // does not touch the CMode timer.
        CModeCommand(true);
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt(" SEUICScanner  stopTriggerScan\n");
        CModeCommand(false);
    }

    @Override
    protected void checkBatteryLevel() {
        SdmHandler.gLogger.putt("SEUICScanner. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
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
    protected int getPower() {
        SdmHandler.gLogger.putt(" SEUICScanner  getPower NOT IMPLEMENTED FOR THIS SCANNER\n");
        return power;
    }

    @Override
    public void setPower(int power) {
        this.power = power;
        SdmHandler.gLogger.putt(" SEUICScanner  setPower NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void setConstantRead(boolean bConstantRead) {
        SdmHandler.gLogger.putt("SEUICScanner setConstantRead: %B\n",bConstantRead);
    }

    @Override
    protected int getTriggerScanKeyCode() {
        return triggerScanKeyCode;
    }

    @Override
    protected void setTriggerScanKeyCode(int keyCode) {
        triggerScanKeyCode = keyCode;
    }

    @Override
    protected void setWakeUp(boolean enable) {
        SdmHandler.gLogger.putt("SEUICScanner  setWakeUp %b\n", enable);
        // Read by the receiver on each key_down broadcast, so the change takes effect with the
        // next key press.
        isWakeUpEnable = enable;
    }

    @Override
    protected void writeEPCTagData(byte[] epcData, byte[] tagData) {
        SdmHandler.gLogger.putt(" SEUICScanner  writeEPCTagData NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void CModeCommand(boolean bEnable) {
        SdmHandler.gLogger.putt("SEUICScanner CModeCommand: %B\n",bEnable);
    }

    /**
     * stopCModeTimer runs first so the timer thread cannot call startTriggerScan while the binding
     * is being torn down; an unbind without an active binding throws IllegalArgumentException,
     * which is caught and logged.
     */
    protected void releaseReaderResource() {
        if (Build.MODEL.contains("PDT-90P"))
        {
            stopCModeTimer();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            try {
                context.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                SdmHandler.gLogger.putt("SEUICScanner.unbindSeuicKeyService. Exception: %s\n", e.getMessage());
            }
            context.stopService(serviceIntent);
        }
    }

    /**
     * Cancels any previous loop first, so at most one Timer exists; each call creates a new Timer
     * thread, and startTriggerScan then runs on that thread rather than the main thread.
     */
    void startCModeTimer ()
    {
        stopCModeTimer();
        SdmHandler.gLogger.putt("SEUICScanner.startCModeTimer\n");
        taskCMode = new TimerTask() {
            @Override
            public void run() {
                SdmHandler.gLogger.putt("SEUICScanner.startCModeTimer.run()\n");
                startTriggerScan ();
            }
        };

        timerCMode = new Timer();
        // schedule(task, 50, 3500) runs the task 50 ms from now and then every 3500 ms, for
        // example at 50, 3550 and 7050 ms.
        timerCMode.schedule(taskCMode, 50,3500);

    }

    void stopCModeTimer() {
        SdmHandler.gLogger.putt("SEUICScanner.stopCModeTimer\n");
        // Both fields are non-null or both are null, so checking taskCMode also guards timerCMode;
        // clearing them tells the receiver that no loop is active.
        if (taskCMode!=null) {
            taskCMode.cancel();
            timerCMode.cancel();
            taskCMode = null;
            timerCMode = null;
        }
    }
}
