package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.ScannerParams;

/**
 * Events the SDM sends besides data and connection status (iSdmCallbacks).
 */
public interface iOurCallback {
    /**
     * In each method that takes one, Address names the device. Methods without it apply to the
     * whole SDM.
     */
    public void onReceiveString(String Address, String strData, String sGenuineStr);

    public void onScannerSetupDone(String Address, String name);

    public void onScannerSetupFailed(String Address, String name);

    public void onError(String Address, int id, String Message);

    /**
     * ShowProgress, UpdateProgress and HideProgress share id, so several progress indicators can
     * be told apart.
     */
    public void ShowProgress(String Address, int id, String Title, String Message);

    public void UpdateProgress(String Address, int id, String Message);

    public void HideProgress(String Address, int id);

    public void onScannerToast(String Address, String Message);

    public void onScannerShortTimeToast(String Address, String Message);

    public void onShowDialog(String Address, long dType);

    public void onSendLogMessage();

    public void onScanFiltered(String Address, String Data);

    public void onBattLevel(String Address, int Level);

    /**
     * DeviceListSingleton sends this after a device is added, deleted, or changes its active flag.
     */
    public void onUpdatedDeviceList();

    public void onUpdatedScannerSettings(String Address, ScannerParams params);

    public void onUpdatedScannerCommonSettings();

    public void onBluetoothState(int state);

    public void onDiscoverListActivity(String Address, String Name, int param);

    public void onDataStreamMonitorState(String Address, int State);

    public void onBuilInSettings(int Enable);

    public void onBondStateChanged(String Address, int BondState);

    public void onShowActivity(int ActivityId, int action);

    public void onWriteEpcResponce(String Address, int Status);

    public void onWriteUserDataResponce(String Address, int Status);

    public void onWriteUserDataWithReadCheckResponse(String Address, int Status);

    public void onReadUserDataResponce(String Address, int Status, String Data);

    public void MgapPushVariable(String Address, String strName, String strValue);
}
