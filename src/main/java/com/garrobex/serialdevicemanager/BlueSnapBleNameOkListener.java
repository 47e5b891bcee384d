/*
 * Handles OK in the BLE-name choice dialog. It marks the activity's selected device as active and
 * as needing a BLE name, and names the given device from the type picked earlier. It then stores
 * that device in the device database and returns the selected device's address and name, plus the
 * activity's reason, to the caller before finishing.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;

class BlueSnapBleNameOkListener implements DialogInterface.OnClickListener {
    SioDevice device;
    String[] deviceNames;
    DeviceListActivity activity;
    @Override
    public void onClick(final DialogInterface dialog, int id) {
        SdmHandler.gLogger.putt("doShowBLEAttachedToBlueSnapDeviceChoice OK\n");
        activity.saveFilterSettings();

        activity.deviceAccessor.setActive(activity.selectedDevice, true);
        activity.deviceAccessor.setNeedBleName(activity.selectedDevice, true);
        // spareCounter holds the index picked in the type list (see BlueSnapBleNameItemListener);
        // it must stay inside deviceNames.
        activity.deviceAccessor.setDeviceName(device, deviceNames[activity.spareCounter]);
        String devAddr_ = device.getDeviceAddr();
        // A null from getDevice means the address is not stored yet, so the device is added;
        // otherwise its stored main value is updated, which avoids a second record for the same
        // address.
        if (activity.deviceDb.getDevice(devAddr_) == null)
            activity.deviceDb.addDevice(device);
        else
            activity.deviceDb.updateDeviceMainValue(device);

        // Create the result Intent and include the MAC address
        Intent intent = new Intent();

        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, activity.selectedDevice.getDeviceAddr());
        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, activity.selectedDevice.getDeviceName());
        intent.putExtra(DeviceListActivity.EXTRA_REASON, activity.reason);

        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
