/*
 * Answers the record hooks of SioDeviceAccessorMain by forwarding each value to, or reading it
 * from, the SioDevice method of the same name, with newSioDevice supplying the blank records the
 * base class fills. Only setLlrpReaderParams, setConnectTimeForCompare, setReadBleNameFailed,
 * getReadBleNameFailed and setSetupDone check for a null element. Every other method dereferences
 * the element directly, so callers of those methods must pass a non-null record.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.SioDeviceAccessorMain;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;

public class SioDeviceAccessorMainImpl extends SioDeviceAccessorMain {

    @Override
    protected SioDevice newSioDevice() {
        // Each call returns a separate, unfilled record; nothing here keeps it, so two calls never
        // share state.
        return new SioDevice();
    }

    @Override
    protected void setDeviceName(SioDevice element, String name) {
        // There is no null guard here, unlike the BLE accessor's setDeviceName, so a null element
        // raises NullPointerException.
        element.setDeviceName(name);
    }

    @Override
    protected void setDeviceAddr(SioDevice element, String addr) {
        element.setDeviceAddr(addr);
    }

    @Override
    protected void setDeviceSN(SioDevice element, String serialNumber) {
        element.setDeviceSN(serialNumber);
    }

    @Override
    protected void setDeviceState(SioDevice element, int i) {
        element.setDeviceState(i);
    }

    @Override
    protected void setDeviceType(SioDevice element, int i) {
        element.setDeviceType(i);
    }

    @Override
    protected void setBLEtype(SioDevice element, int i) {
        element.setBLEtype(i);
    }

    @Override
    protected void setBleName(SioDevice element, String s) {
        element.setBleName(s);
    }

    @Override
    protected void setRSSI(SioDevice element, int i) {
        element.setRSSI(i);
    }

    @Override
    protected void setScannerParams(SioDevice element, ScannerParams params) {
        element.setScannerParams(params);
    }

    @Override
    protected void setLlrpReaderParams(SioDevice element, LlrpParams params) {
        // One of the few guarded setters in this class: a null element turns the call into a no-op
        // instead of an exception.
        if (element != null) {
            element.setLlrpReaderParams(params);
        }
    }

    @Override
    protected void setNeedBleName(SioDevice element, boolean isDefault) {
        // The flag is forwarded unchanged whatever the parameter is called; a null element throws.
        element.setNeedBleName(isDefault);
    }

    @Override
    protected boolean getNeedBleName(SioDevice element) {
        return element.getNeedBleName();
    }

    @Override
    protected void setScannerOptionOpened(SioDevice element, boolean scannerOptionOpened) {
        element.setScannerOptionOpened(scannerOptionOpened);
    }

    @Override
    protected boolean getScannerOptionOpened(SioDevice element) {
        return element.getScannerOptionOpened();
    }

    @Override
    protected void setActive(SioDevice element, boolean active) {
        element.setActive(active);
    }

    @Override
    protected boolean getActive(SioDevice element) {
        return element.getActive();
    }

    @Override
    protected void setTagID(SioDevice element, String tagID) {
        // The tag ID is stored without any logging, and a null element throws at the call.
        element.setTagID(tagID);
    }

    @Override
    protected String getTagID(SioDevice element) {
        return element.getTagID();
    }

    @Override
    protected void setBleDevice(SioDevice element, LeDevice le) {
        element.setBleDevice(le);
    }

    @Override
    protected LeDevice getBleDevice(SioDevice element) {
        return element.getBleDevice();
    }

    @Override
    protected void setSecureToken(SioDevice element, String secureToken) {
        element.setSecureToken(secureToken);
    }

    @Override
    protected String getSecureToken(SioDevice element) {
        return element.getSecureToken();
    }

    @Override
    protected void setRawMode(SioDevice element, boolean rawMode) {
        element.setRawMode(rawMode);
    }

    @Override
    protected boolean getRawMode(SioDevice element) {
        return element.getRawMode();
    }

    @Override
    protected void setBattLevel(SioDevice element, int battLevel) {
        element.setBattLevel(battLevel);
    }

    @Override
    protected void setScans(SioDevice element, long scans) {
        element.setScans(scans);
    }

    @Override
    protected void setConnectTime(SioDevice element, long connectTime) {
        element.setConnectTime(connectTime);
    }

    @Override
    protected void setConnectTimeForCompare(SioDevice element, long connectTimeForCompare) {
        // With a null element the compare timestamp is silently dropped, while setConnectTime just
        // above throws for the same input.
        if (element != null) {
            element.setConnectTimeForCompare(connectTimeForCompare);
        }
    }

    @Override
    protected void setDiscoverTime(SioDevice element, long discoverTime) {
        element.setDiscoverTime(discoverTime);
    }

    @Override
    protected void setReadBleNameFailed(SioDevice element, int readBleNameFailed) {
        if (element != null) {
            element.setReadBleNameFailed(readBleNameFailed);
        }
    }

    @Override
    protected int getReadBleNameFailed(SioDevice element) {
        // A null element maps to 0, which looks the same as a record with no failed name reads;
        // for a non-null element the value SioDevice holds is returned as is.
        return ((element != null) ? element.getReadBleNameFailed() : 0);
    }

    @Override
    protected void setSetupDone(SioDevice element) {
        if (element != null) {
            // The setup-done mark takes no argument and is applied only to a non-null element.
            element.setSetupDone();
        }
    }

    @Override
    protected void setBtDeviceType(SioDevice element, int i) {
        element.setBtDeviceType(i);
    }

    @Override
    protected void setBoundState(SioDevice element, int i) {
        // The bound state is forwarded unchanged with no null guard, so a null element throws.
        element.setBoundState(i);
    }
}
