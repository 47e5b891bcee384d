/*
 * Answers the record hooks of SioDeviceAccessorSettings by forwarding each value to, or reading it
 * from, the SioDevice method of the same name, with newSioDevice supplying the blank records that
 * the base class fills. Only setLlrpReaderParams, setConnectTimeForCompare, setReadBleNameFailed,
 * getReadBleNameFailed and setSetupDone check for a null element. All other methods dereference it
 * directly, so their callers must hold a non-null record.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;
import com.garrobex.serialdevicemanager.settings.SioDeviceAccessorSettings;

public class SioDeviceAccessorSettingsImpl extends SioDeviceAccessorSettings {

    @Override
    protected SioDevice newSioDevice() {
        // A fresh record is built on every call and no reference is kept here, so the caller is
        // its only holder.
        return new SioDevice();
    }

    @Override
    protected void setDeviceName(SioDevice element, String name) {
        // There is no null guard, so a null element raises NullPointerException rather than being
        // skipped.
        element.setDeviceName(name);
    }

    @Override
    protected void setDeviceAddr(SioDevice element, String addr) {
        element.setDeviceAddr(addr);
    }

    @Override
    protected void setDeviceSN(SioDevice element, String serialnumber) {
        element.setDeviceSN(serialnumber);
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
        // Scanner parameters are passed through as given; a null element throws, while the LLRP
        // setter below quietly ignores one.
        element.setScannerParams(params);
    }

    @Override
    protected void setLlrpReaderParams(SioDevice element, LlrpParams params) {
        if (element != null) {
            // A guarded setter: with a null element the LLRP parameters are dropped and no
            // exception is raised.
            element.setLlrpReaderParams(params);
        }
    }

    @Override
    protected void setNeedBleName(SioDevice element, boolean needpleName) {
        // The boolean is forwarded unchanged to setNeedBleName whatever the parameter is called; a
        // null element throws.
        element.setNeedBleName(needpleName);
    }

    @Override
    protected boolean getNeedBleName(SioDevice element) {
        return element.getNeedBleName();
    }

    @Override
    protected void setScannerOptionOpened(SioDevice element, boolean opened) {
        element.setScannerOptionOpened(opened);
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
    protected void setTagID(SioDevice element, String tagID ) {
        // The tag ID is stored directly with no logging, and a null element throws.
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
    protected void setBattLevel(SioDevice element, int batlevel) {
        element.setBattLevel(batlevel);
    }

    @Override
    protected void setScans(SioDevice element, long scans) {
        element.setScans(scans);
    }

    @Override
    protected void setConnectTime(SioDevice element, long connectime) {
        element.setConnectTime(connectime);
    }

    @Override
    protected void setConnectTimeForCompare(SioDevice element, long connectTimeForCompare) {
        if (element != null) {
            // A null element makes this a no-op, unlike setConnectTime above, which throws for the
            // same input.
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
        // A null element returns 0, which matches a record with zero recorded name-read failures,
        // so 0 alone does not prove a record exists.
        return ((element != null) ? element.getReadBleNameFailed() : 0);
    }

    @Override
    protected void setSetupDone(SioDevice element) {
        if (element != null) {
            // The setup-done mark carries no value and is forwarded only for a non-null element.
            element.setSetupDone();
        }
    }

    @Override
    protected void setBtDeviceType(SioDevice element, int i) {
        element.setBtDeviceType(i);
    }

    @Override
    protected void setBoundState(SioDevice element, int i) {
        // The bound state is forwarded as given; as with the other int setters, a null element
        // throws.
        element.setBoundState(i);
    }
}
