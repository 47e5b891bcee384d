/*
 * Logs the Cancel press of the BLE-name choice dialog and changes no state, so cancelling leaves
 * the device untouched.
 */
package com.garrobex.serialdevicemanager;

import android.content.DialogInterface;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

class BlueSnapBleNameCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, int id) {
        SdmHandler.gLogger.putt("doShowBLEAttachedToBlueSnapDeviceChoice Cancel\n");
    }
}
