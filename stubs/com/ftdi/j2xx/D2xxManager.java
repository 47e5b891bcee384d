// Stand-in for the FTDI D2xx Java driver (com.ftdi.j2xx.D2xxManager), written over Android's USB
// host API. Only the members SioUsbDevice calls.
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class D2xxManager {
    public static final int FTDI_VID = 0x0403;

    public static class D2xxException extends IOException {
        public D2xxException(String message) {
            super(message);
        }
    }

    private static D2xxManager sInstance;

    // VID/PID pairs handled as FTDI devices: FTDI's own chips plus those added with setVIDPID
    private final List<int[]> mVidPid = new ArrayList<>();

    private D2xxManager() {
        for (int pid : new int[] {0x6001, 0x6010, 0x6011, 0x6014, 0x6015}) {
            mVidPid.add(new int[] {FTDI_VID, pid});
        }
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (context == null) throw new D2xxException("context is null");
        if (sInstance == null) sInstance = new D2xxManager();
        return sInstance;
    }

    public synchronized boolean setVIDPID(int vendorId, int productId) {
        if (vendorId == 0 || productId == 0) return false;
        if (!isListed(vendorId, productId)) mVidPid.add(new int[] {vendorId, productId});
        return true;
    }

    private boolean isListed(int vendorId, int productId) {
        for (int[] pair : mVidPid) {
            if (pair[0] == vendorId && pair[1] == productId) return true;
        }
        return false;
    }

    public synchronized boolean isFtDevice(UsbDevice device) {
        return device != null && isListed(device.getVendorId(), device.getProductId());
    }

    /** Returns how many attached USB devices are FTDI devices. */
    public synchronized int createDeviceInfoList(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        int count = 0;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (isFtDevice(device)) count++;
        }
        return count;
    }

    public synchronized FT_Device openByUsbDevice(Context context, UsbDevice device) {
        if (!isFtDevice(device)) return null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) return null;
        return new FT_Device(device, connection);
    }
}
