/*
 * Declares what a device-manager implementation offers an app: setup and teardown, Bluetooth
 * access, lists of known, active and connected devices, connecting by address, sending commands
 * and scanner settings, tag memory reads and writes, scan-filter control and logging. init is the
 * only method that takes an iSdmCallbacks instance. Nearly every operation returns an int result
 * code whose meaning is left to the implementation.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.iLogger;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

public interface iSdmHandler {

    public boolean isCurrentDeviceHasBuiltInScanner();

    public SearchableList<SioDevice> getKnownDeviceList();

    public SearchableList<SioDevice> getActiveDeviceList();

    public SearchableList<SioDevice> getConnectedDeviceList();

    public SearchableList<SioDevice> getLastConnectedDeviceInCurSession();

    public SearchableList<BuiltInScannerSettings> getBuiltInScannersSettingsList();

    /**
     * Takes the Android context, the callback object and a phone identifier, and returns an int
     * result code; deinit is its counterpart.
     */
    public int init(Context context, iSdmCallbacks sdCallbacks, String phoneId);

    public String getSDMVersionInfo();

    public int getBluetoothState(Context context);

    public BluetoothAdapter getBluetoothAdapter(Context context);

    public void setSDMSettingsPassword(boolean showSettings, String encryptedPassword);

    public void sePartnerID(String sePartnerID);

    public void sePartnerKey(String sePartnerKey);

    public void setMD5(int p0, int p1, int p2, int p3, int p4);

    public int checkRegistrationCode(String encryptedCode);

    public int forgetDevice(String address, boolean shouldDeleteFromFraudList);

    public boolean isGenuine(String deviceName, String encryptedFromDevice, int encryptLineIndex);

    public void setShowSdmUI(boolean showSdmUI);

    public void deinit();

    public int showDeviceManager();

    public int showDiscoverListActivity(int flowType, String customTypeName);

    public boolean isScanFiltered(String data);

    public boolean isScanFilteredByFilterTable(String data);

    /**
     * The second overload also takes default ScannerParams; both identify the device by address,
     * name and an int type.
     */
    public int connect(String deviceAddress, String deviceName, int deviceType);

    public int connect(String deviceAddress, String deviceName, int deviceType, ScannerParams defaultScannerParams);

    public int disconnect(String deviceAddress);

    public int reconnectLastConnected(boolean isReconnectOnlyActive, Context context);

    public int sendCommand(String deviceAddress, byte[] command);

    public int sendScanCommand(String deviceAddress);

    /**
     * Built-in reader operations are addressed by an int device type instead of a device address.
     */
    public int sendScanCommandBuiltIn(int deviceType);

    public int sendStopScanCommandBuiltIn(int deviceType);

    public int sendConstReadMode(String deviceAddress, boolean isEnabled);

    public int sendConstReadModeBuiltIn(int deviceType, boolean isEnabled);

    public int setConstantRead(String deviceAddress, boolean isEnabled);

    public int setRawMode(String deviceAddress, boolean isEnabled);

    public int setRTS(String deviceAddress, boolean isEnabled);

    public int setRTSpulse(String deviceAddress, int impulseLength);

    public int setMaxBleBlock(String deviceAddress, int maxBleBlock);

    /**
     * Returns an int result code, not the serial number itself.
     */
    public int getSN(String deviceAddress);

    public int sendSetTime(String deviceAddress);

    public ScannerCommonParams getScannerCommonSettings();

    public ScannerParams getScannerSettings(String deviceAddress);

    public int setScannerCommonSettings(ScannerCommonParams scannerCommonSettings);

    public int setScannerSettings(String deviceAddress, ScannerParams scannerSettings);

    public int showScannerSettings(String deviceAddress);

    public int reconfigScanner(String deviceAddress);

    public boolean isScannerSupportSoftTrigger(String deviceAddress);

    public BuiltInScannerSettings getBuiltInSettings(int builtInType);

    public int writeNDEF(String deviceAddress, byte[] ndefData);

    /**
     * Takes the same arguments as writeNDEF; only the method name distinguishes the read-check
     * variant.
     */
    public int writeNDEFWithReadCheck(String deviceAddress, byte[] ndefData);

    public int readUserData(String deviceAddress, int memBank, int startData, String password);

    public int writeUserData(String deviceAddress, int startData, String data, String password);

    public int writeEPC(String deviceAddress, String targetEPC);

    public int stopWriteEPC(String deviceAddress);

    public void clearDataInDataFilterEngine();

    public void removeScanFromDataFilterEngine(String decodedDataScan);

    public int getFilterSize();

    public boolean isDataFilterEngineSetToNeverPostDuplicates();

    /**
     * There are three ways to attach logging: pass an iLogger, pass a concrete Logger, or let
     * setLogging build one from a file path and return it.
     */
    public void setILogger(iLogger logger);

    public void setLogger(Logger paramLogger);

    public Logger setLogging(Context context, boolean isLogEnabled, String logFilePath);

    public SearchableList<SioDevice> getListLastConnected();

    public String getPhoneID();

    /**
     * startWaitConnection returns an int code, while stopProcessConnection returns nothing.
     */
    public int startWaitConnection();

    public void stopProcessConnection();
}
