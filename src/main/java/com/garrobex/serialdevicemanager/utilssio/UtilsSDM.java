package com.garrobex.serialdevicemanager.utilssio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.garrobex.mobileattendance.MobileAttendanceApp;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.utils.SoundManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small static helpers of the SDM: Bluetooth state, permissions, packages, sound files.
 */
public class UtilsSDM {

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothAdapter btAdapter = null;
        // Callers may pass no context (e.g. stopping a discovery never started): the default adapter then.
        BluetoothManager btManager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager != null)
            btAdapter = btManager.getAdapter();
        // This is also the fallback when the service gives no adapter; null after this means the
        // device has no Bluetooth.
        if (btAdapter == null)
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        return btAdapter;
    }

    // 0 - BT off; 1 - BT on; -1 - BT not supported
    public static int getBluetoothState(Context context) {
        BluetoothAdapter btAdapter = getBluetoothAdapter(context);
        if (btAdapter == null)
            return -1;
        return btAdapter.isEnabled() ? 1 : 0;
    }

    public static boolean isBluetoothPresent() {
        return MobileAttendanceApp.isBluetoothPresent();
    }

    public static boolean isBLEsupported(Context context) {
        // Needs a non-null context, unlike getBluetoothAdapter.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** SioDevice type of a found device: 2 (BLE) for an LE-only device, else 1 (SPP). */
    public static int isBLEDevice(BluetoothDevice device) {
        // Dual-mode and unknown device types count as SPP; only DEVICE_TYPE_LE gives 2.
        return (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) ? 2 : 1;
    }

    public static boolean isHasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            // Flags 0: only presence is asked, and NameNotFoundException is the not-installed
            // answer.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String initVersionInfo() {
        return ConstantsSdm.MODULE_NAME + " ver: " + SdmSingleton.getInstance().getSDMVersionInfo();
    }

    // dotted IPv4 address, each part 0..255
    public static boolean validateIP(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static void doPlaysound(Context context, String strSoundUri, boolean bHighPriority) {
        SoundManager.doPlaysound(context, strSoundUri, bHighPriority);
    }

    /** Uri of the file named name (any extension) in the public alarms folder, or null. */
    public static Uri pathAlarmsFileToUri(Context context, String name) {
        // listFiles gives null when the folder is missing or unreadable, so that case returns
        // null.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                // Only the last dot is cut, so "alarm.old.mp3" matches the name "alarm.old"; a
                // file name without a dot is compared whole.
                int dot = fileName.lastIndexOf('.');
                if ((dot >= 0 ? fileName.substring(0, dot) : fileName).equals(name))
                    return Uri.fromFile(file);
            }
        }
        return null;
    }

    /** Copies the raw resource resId to the public alarms folder as fileName.mp3; null on failure. */
    public static Uri saveas(Context context, int resId, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
        // The result is not checked; if the folder cannot be made, the FileOutputStream below
        // throws and null is returned.
        dir.mkdirs();
        File file = new File(dir, fileName + ".mp3");
        try {
            InputStream in = context.getResources().openRawResource(resId);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read reports the end of the stream.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
            out.close();
            in.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            SdmHandler.gLogger.putt("UtilsSDM.saveas %s: %s\n", file.getPath(), e.toString());
            return null;
        }
    }

    /** Puts back the handler that was in place before SdmHandler.init. */
    public static void resetDefaultExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(SdmHandler.androidDefaultUEH);
    }
}
