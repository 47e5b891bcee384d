package com.garrobex.serialdevicemanager.devicemanager;

/**
 * Scanner settings shared by all devices (Common settings screen). Defaults match the
 * preference defaults SdmHandler.loadPreferences uses.
 */
public class ScannerCommonParams {
    /**
     * DeviceListSingleton.copyCommonScanParams copies these fields one by one. A new field must be
     * added there too.
     */
    public boolean bAutoReconnect = false;
    public boolean bSowBatt = true;
    public boolean bVibrateOnScan = true;
    public boolean bSound_on_scan = false;
    public String strSoundOnScan = "";
}
