package com.garrobex.serialdevicemanager;

import android.content.DialogInterface;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Item handler for the BlueSnap BLE-name dialog; typeNames must match the dialog's item list,
 * index for index.
 */
class BlueSnapBleNameItemListener implements DialogInterface.OnClickListener {
    String[] typeNames;
    DeviceListActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only records the selection; it is applied when OK is pressed in BlueSnapBleNameOkListener.
        SdmHandler.gLogger.putt("doShowBLEAttachedToBlueSnapDeviceChoice type: %s\n", typeNames[which]);
        // spareCounter is reused as the selected index, so it keeps the last tap until OK reads
        // it.
        activity.spareCounter = which;
    }
}
