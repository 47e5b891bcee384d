package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

/**
 * Fired by the battery-check alarm that A9UHFReader sets; asks the built-in readers to check
 * their battery level.
 */
public class BatteryLevelTimerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdmHandler.gLogger.putt("BatteryLevelTimerBroadcastReceiver.onReceive: %s\n", intent.getAction());
        // When the alarm fires, the SDM may not exist yet or may have no built-in reader manager.
        // In that case the broadcast is only logged.
        SdmHandler sdm = SdmSingleton.getInstance();
        if (sdm != null && sdm.getBuildInReaderManager() != null) {
            sdm.getBuildInReaderManager().checkBatteryLevel();
        }
    }
}
