package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

/**
 * The known devices (the "main" table of the device database, kept in memory) and the common
 * settings. Every change to a device is written through SQLiteDevices.
 */
public class DeviceListSingleton {

    private static DeviceListSingleton ourInstance = null;

    SQLiteDevices sqlDevices;
    SearchableList<SioDevice> mDeviceList;
    SdmCommonParams mCommonParams = new SdmCommonParams();
    ScannerCommonParams mCommonScanParams;

    public static synchronized DeviceListSingleton getInstance() {
        return getInstance(false);
    }

    /**
     * bNew opens the device database again and reloads the list (SdmHandler.init, after the
     * database path is set).
     */
    public static synchronized DeviceListSingleton getInstance(boolean bNew) {
        // When bNew is true, the instance is replaced even if one exists. Anyone still holding the
        // old instance keeps its list and its database handle.
        if (ourInstance == null || bNew)
            ourInstance = new DeviceListSingleton();
        return ourInstance;
    }

    private DeviceListSingleton() {
        SdmHandler.gLogger.putt("DeviceListSingleton.create: %s\n", ConstantsSdm.DEVICE_DB);
        sqlDevices = new SQLiteDevices();
        // The list is loaded only here. After that, list and database stay in step only if every
        // change goes through this class.
        mDeviceList = sqlDevices.getAll();
    }

    /**
     * After this, the next getInstance builds a new instance and opens the database again.
     */
    public void deinit(Context context) {
        SdmHandler.gLogger.putt("DeviceListSingleton.deinit\n");
        sqlDevices.CloseDevicesDatabase();
        ourInstance = null;
    }

    public int size() {
        return mDeviceList.size();
    }

    public SioDevice getDevice(int index) {
        return mDeviceList.get(index);
    }

    public SioDevice getDevice(String address) {
        return mDeviceList.get(address);
    }

    public SearchableList<SioDevice> getDeviceList() {
        return mDeviceList;
    }

    /**
     * Callers must check that the address is not already listed. The device is added to both the
     * list and the database as given.
     */
    public void addDevice(SioDevice device) {
        SdmHandler.gLogger.putt("DeviceListSingleton.addDevice[%s] %s\n", device.getDeviceAddr(), device.getDeviceName());
        mDeviceList.add(device);
        sqlDevices.addDeviceToDb(device);
        CallbacksSender.getInstance().onUpdatedDeviceList();
    }

    /**
     * The database row is deleted, and listeners are notified, even when the address is not in the
     * list.
     */
    public void deleteDevice(String address) {
        SdmHandler.gLogger.putt("DeviceListSingleton.deleteDevice[%s]\n", address);
        SioDevice device = getDevice(address);
        if (device != null)
            mDeviceList.remove(device);
        sqlDevices.deleteDeviceFromDb(address);
        CallbacksSender.getInstance().onUpdatedDeviceList();
    }

    /**
     * The given object takes the place of the listed device with its address (callers may pass an
     * edited clone), and its main values are written to the database.
     */
    public void updateDeviceMainValue(SioDevice device) {
        // The lookup is by address, so an edited clone finds the listed entry. If nothing is
        // listed, only the database row is written.
        int index = mDeviceList.indexOf(getDevice(device.getDeviceAddr()));
        if (index >= 0)
            mDeviceList.set(index, device);
        sqlDevices.updateMainValue(device);
    }

    /**
     * This setter and those below update the listed device when there is one, but always write the
     * database.
     */
    public void UpdateScannerParameters(String address, ScannerParams params) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setScannerParams(params);
        sqlDevices.updateScannerParams(address, params);
        CallbacksSender.getInstance().onUpdatedScannerSettings(address, params);
    }

    public void setActiveDevice(String address, boolean bActive) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setActive(bActive);
        sqlDevices.updateActiveInDB(address, bActive);
        CallbacksSender.getInstance().onUpdatedDeviceList();
    }

    public boolean isDeviceActive(String address) {
        SioDevice device = getDevice(address);
        return device != null && device.getActive();
    }

    /** Fills list with the active devices. */
    public void FillActiveList(SearchableList<SioDevice> list) {
        list.clear();
        for (SioDevice device : mDeviceList) {
            if (device.getActive())
                list.add(device);
        }
    }

    public SearchableList<SioDevice> getConnectedList() {
        SearchableList<SioDevice> list = new SearchableList<>();
        for (SioDevice device : mDeviceList) {
            if (device.getDeviceState() == SioDevice.STATE_CONNECTED)
                list.add(device);
        }
        return list;
    }

    /** Devices connected at some time since the SDM started. */
    public SearchableList<SioDevice> getLastConnectedInCurrentSession() {
        SearchableList<SioDevice> list = new SearchableList<>();
        for (SioDevice device : mDeviceList) {
            if (device.getConnectSessionTime() > 0)
                list.add(device);
        }
        return list;
    }

    /**
     * Addresses of active devices whose stored connect time is set: they were connected last and
     * did not lose or fail the link (SioDevice.setDeviceState clears the time then).
     */
    public SearchableList<String> getAddressesLastConnectedList() {
        SearchableList<String> list = new SearchableList<>();
        for (SioDevice device : mDeviceList) {
            if (device.getActive() && device.getConnectTime() > 0)
                list.add(device.getDeviceAddr());
        }
        return list;
    }

    /** Sets the state and keeps the connect times it stamps in the database. */
    public void setConnectionState(String address, int state) {
        SioDevice device = getDevice(address);
        if (device == null)
            return;
        // setDeviceState stamps or clears the connect times. They are therefore read after the
        // state change and both written back.
        device.setDeviceState(state);
        sqlDevices.updateConnectionTimeInDB(address, device.getConnectTime());
        sqlDevices.updateConnectCompareTimeInDB(address, device.getConnectTimeForCompare());
    }

    public void updateName(String address, String name) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setDeviceName(name);
        sqlDevices.updateNameInDB(address, name);
    }

    /** Returns the device's name as it shows after the change. */
    public String updateBleName(String address, String bleName) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setBleName(bleName);
        sqlDevices.updateBleNameInDB(address, bleName);
        // When the device is not listed, the BLE name itself is returned.
        return device != null ? device.getDeviceName() : bleName;
    }

    public void setSN(String address, String sn) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setDeviceSN(sn);
        sqlDevices.updateSNInDB(address, sn);
    }

    public void setBtDeviceType(String address, int btType) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setBtDeviceType(btType);
        sqlDevices.updateBtDeviceTypeInDB(address, btType);
    }

    public void setRawMode(String address, boolean bRaw) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setRawMode(bRaw);
        sqlDevices.updateRawModeInDB(address, bRaw);
    }

    public void updateDiscoverTime(String address, long discoverTime) {
        SioDevice device = getDevice(address);
        if (device != null)
            device.setDiscoverTime(discoverTime);
        sqlDevices.updateDiscoverTimeInDB(address, discoverTime);
    }

    public SdmCommonParams getCommonParams() {
        return mCommonParams;
    }

    /**
     * The shared scanner settings last applied to the devices. It starts as the loaded settings
     * and then changes only through setCommonScanParams, so a settings screen can compare with it.
     */
    public ScannerCommonParams getCommonScanParams() {
        // Built from mCommonParams on first use. Later changes to mCommonParams alone do not reach
        // this copy.
        if (mCommonScanParams == null)
            copyCommonScanParams(mCommonParams, mCommonScanParams = new ScannerCommonParams());
        return mCommonScanParams;
    }

    static void copyCommonScanParams(ScannerCommonParams from, ScannerCommonParams to) {
        to.bAutoReconnect = from.bAutoReconnect;
        to.bSowBatt = from.bSowBatt;
        to.bVibrateOnScan = from.bVibrateOnScan;
        to.bSound_on_scan = from.bSound_on_scan;
        to.strSoundOnScan = from.strSoundOnScan;
    }

    /**
     * Keeps the shared scanner settings and applies them to every known device.
     */
    public void setCommonScanParams(ScannerCommonParams params) {
        // Both copies change. mCommonParams feeds updateCommonScanParams below, and the snapshot
        // stays equal to it for settings-screen comparisons.
        copyCommonScanParams(params, mCommonParams);
        copyCommonScanParams(params, getCommonScanParams());
        // One database update per known device.
        for (SioDevice device : mDeviceList)
            updateCommonScanParams(device.getDeviceAddr());
        CallbacksSender.getInstance().onUpdatedScannerCommonSettings();
    }

    /** Applies the shared scanner settings to one device. */
    public void updateCommonScanParams(String address) {
        SioDevice device = getDevice(address);
        if (device != null) {
            ScannerParams sp = device.getScannerParams();
            // The device's own ScannerParams object is changed in place, so any holder of that
            // object sees the new values.
            sp.bAutoReconnect = mCommonParams.bAutoReconnect;
            sp.show_batt = mCommonParams.bSowBatt;
            sp.bVibrateOnScan = mCommonParams.bVibrateOnScan;
            sp.strSoundOnScan = mCommonParams.strSoundOnScan;
        }
        // Written even when the address is not listed.
        sqlDevices.updateScannerCommonParams(address, mCommonParams);
    }
}
