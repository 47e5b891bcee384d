package com.garrobex.siousblib;

import android.hardware.usb.UsbDevice;

/** Receives USB devices found or lost while the device list is shown. */
public interface iSDMCallbackDiscoverUSB {
    void onFoundUSBDevice(UsbDevice usbDevice);
    void onLostUSBDevice(UsbDevice usbDevice);
}
