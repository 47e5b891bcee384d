package com.garrobex.serialdevicemanager.devicemanager;

/**
 * All common SDM settings: the shared scanner settings plus alarms, app launch and connection
 * options. Filled from the preferences by SdmHandler.loadPreferences.
 */
public class SdmCommonParams extends ScannerCommonParams {
    /**
     * These fields are not in ScannerCommonParams, so copyCommonScanParams and setCommonScanParams
     * leave them untouched.
     */
    public boolean bSound_on_scan_present = false;
    public String strSoundOnScanPresent = "";
    public boolean bOutOfRangeAlarm = false;
    public boolean bSoundOnOutOfRange = false;
    public String strSoundOnOutOfRange = "";
    public boolean bOutOfRangeAlarmVibrate = false;
    public boolean bLaunchAppWithScanData = true;
    public boolean bScanConnectLastDevice = false;
    public boolean bWaitForConnection = false;
    public boolean bEnableTriggersOption = true;
}
