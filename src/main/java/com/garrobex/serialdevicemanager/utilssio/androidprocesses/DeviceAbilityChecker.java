/*
 * Maps a device name to the read and write operations it supports. Each method ORs
 * ScannerHandler's per-model checks on the same string. The methods keep no state, and a name that
 * matches none of the listed models gets false from every one.
 */
package com.garrobex.serialdevicemanager.utilssio.androidprocesses;

import com.garrobex.scanners.ScannerHandler;

public class DeviceAbilityChecker {


    /**
     * UD writing accepts six models, the widest set here. It includes U1862 and DX1, which NDEF
     * writing leaves out.
     */
    public static boolean isDeviceCanWriteUD(String _strDeviceName){
        return(ScannerHandler.isDeviceScanfobUHF(_strDeviceName) ||
                ScannerHandler.isDeviceScanfobHF(_strDeviceName) ||
                ScannerHandler.isDeviceU1862(_strDeviceName) ||
                ScannerHandler.isDeviceRS4(_strDeviceName) ||
                ScannerHandler.isDeviceDX1(_strDeviceName) ||
                ScannerHandler.isDeviceNF2(_strDeviceName));
    }

    public static boolean isDeviceCanWriteNDEF(String _strDeviceName){
        return(ScannerHandler.isDeviceScanfobUHF(_strDeviceName) ||
                ScannerHandler.isDeviceScanfobHF(_strDeviceName) ||
                ScannerHandler.isDeviceRS4(_strDeviceName) ||
                ScannerHandler.isDeviceNF2(_strDeviceName));
    }

    /**
     * EPC writing uses a different set. It adds the QID and EUA models and leaves out HF, RS4, DX1
     * and NF2.
     */
    public static boolean isDeviceCanWritEPC(String _strDeviceName){
        return(ScannerHandler.isDeviceScanfobUHF(_strDeviceName) ||
                ScannerHandler.isDeviceU1862(_strDeviceName)||
                ScannerHandler.isDeviceScanfobQID(_strDeviceName)||
                ScannerHandler.isDeviceEUA(_strDeviceName));
    }

    /**
     * Only three models can read UD. So DX1 can both read and write UD, while U1862, RS4 and NF2
     * can only write it.
     */
    public static boolean isDeviceCanReadUD(String _strDeviceName){
        return(ScannerHandler.isDeviceScanfobUHF(_strDeviceName) ||
                ScannerHandler.isDeviceScanfobHF(_strDeviceName) ||
                ScannerHandler.isDeviceDX1(_strDeviceName));
    }
}
