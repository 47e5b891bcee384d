/*
 * Connects the SioDevice record hooks of the base accessor to the SioDevice object, with each
 * override forwarding a value to, or reading it from, the SioDevice method of the same name.
 * newSioDevice supplies blank records, which the base class can fill through the setters and read
 * back through the getters. No state is held here beyond the element passed into each call. Most
 * setters silently skip a null element. setDeviceState, setDeviceType, setBLEtype, setBleName,
 * setRSSI, setTagID, setBtDeviceType, setBoundState and every getter except getReadBleNameFailed
 * dereference it directly.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.ble.SioDeviceAccessorBle;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;

public class SioDeviceAccessorBleImpl extends SioDeviceAccessorBle {

    @Override
    protected SioDevice newSioDevice() {
        // A new, unfilled record is built on each call, and this class keeps no reference to it,
        // so the caller holds the only one.
        return new SioDevice();
    }

    @Override
    protected void setDeviceName(SioDevice element, String name) {
        // With a null element this setter does nothing rather than throwing, so the name is
        // dropped; the other guarded setters below behave the same way.
        if (element != null) {
            element.setDeviceName(name);
        }
    }

    @Override
    protected void setDeviceAddr(SioDevice element, String addr) {
        if (element != null) {
            element.setDeviceAddr(addr);
        }
    }

    @Override
    protected void setDeviceSN(SioDevice element, String serialNumber) {
        if (element != null) {
            element.setDeviceSN(serialNumber);
        }
    }

    @Override
    protected void setDeviceState(SioDevice element, int i) {
        // This setter has no null guard, so a null element raises NullPointerException; callers
        // must pass a real record, such as one from newSioDevice.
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
        if (element != null) {
            element.setScannerParams(params);
        }
    }

    @Override
    protected void setLlrpReaderParams(SioDevice element, LlrpParams params) {
        if (element != null) {
            element.setLlrpReaderParams(params);
        }
    }

    @Override
    protected void setNeedBleName(SioDevice element, boolean isDefault) {
        if (element != null) {
            element.setNeedBleName(isDefault);
        }
    }

    @Override
    protected boolean getNeedBleName(SioDevice element) {
        // Unlike its setter, this getter has no null guard: setNeedBleName(null, true) is silently
        // ignored, but getNeedBleName(null) throws.
        return element.getNeedBleName();
    }

    @Override
    protected void setScannerOptionOpened(SioDevice element, boolean scannerOptionOpened) {
        if (element != null) {
            element.setScannerOptionOpened(scannerOptionOpened);
        }
    }

    @Override
    protected boolean getScannerOptionOpened(SioDevice element) {
        return element.getScannerOptionOpened();
    }

    @Override
    protected void setActive(SioDevice element, boolean active) {
        if (element != null) {
            element.setActive(active);
        }
    }

    @Override
    protected boolean getActive(SioDevice element) {
        return element.getActive();
    }

    @Override
    protected void setTagID(SioDevice element, String tagID) {
        // The record, its address and the new tag ID are logged through SdmHandler.gLogger before
        // the value is stored; element.toString() runs first, so a null element fails here before
        // anything is stored.
        SdmHandler.gLogger.putt("setTagID: %s, %s %s\n", element.toString(), element.getDeviceAddr(), tagID);
        element.setTagID(tagID);
    }

    @Override
    protected String getTagID(SioDevice element) {
        // The record and its address are logged before the stored tag ID is returned; as in
        // setTagID, a null element throws at toString().
        SdmHandler.gLogger.putt("setTagID: %s, %s\n", element.toString(), element.getDeviceAddr());
        return element.getTagID();
    }

    @Override
    protected void setBleDevice(SioDevice element, LeDevice le) {
        if (element != null) {
            element.setBleDevice(le);
        }
    }

    @Override
    protected LeDevice getBleDevice(SioDevice element) {
        return element.getBleDevice();
    }

    @Override
    protected void setSecureToken(SioDevice element, String secureToken) {
        if (element != null) {
            element.setSecureToken(secureToken);
        }
    }

    @Override
    protected String getSecureToken(SioDevice element) {
        return element.getSecureToken();
    }

    @Override
    protected void setRawMode(SioDevice element, boolean rawMode) {
        if (element != null) {
            element.setRawMode(rawMode);
        }
    }

    @Override
    protected boolean getRawMode(SioDevice element) {
        return element.getRawMode();
    }

    @Override
    protected void setBattLevel(SioDevice element, int battLevel) {
        if (element != null) {
            element.setBattLevel(battLevel);
        }
    }

    @Override
    protected void setScans(SioDevice element, long scans) {
        if (element != null) {
            element.setScans(scans);
        }
    }

    @Override
    protected void setConnectTime(SioDevice element, long connectTime) {
        if (element != null) {
            element.setConnectTime(connectTime);
        }
    }

    @Override
    protected void setConnectTimeForCompare(SioDevice element, long connectTimeForCompare) {
        if (element != null) {
            element.setConnectTimeForCompare(connectTimeForCompare);
        }
    }

    @Override
    protected void setDiscoverTime(SioDevice element, long discoverTime) {
        if (element != null) {
            element.setDiscoverTime(discoverTime);
        }
    }

    @Override
    protected void setReadBleNameFailed(SioDevice element, int readBleNameFailed) {
        if (element != null) {
            element.setReadBleNameFailed(readBleNameFailed);
        }
    }

    @Override
    protected int getReadBleNameFailed(SioDevice element) {
        // A null element yields 0, which is the same result as a record with no read failures
        // recorded, so callers cannot tell the two cases apart from this value alone.
        return ((element != null) ? element.getReadBleNameFailed() : 0);
    }

    @Override
    protected void setSetupDone(SioDevice element) {
        if (element != null) {
            // This hook carries no value; the setup-done call is forwarded only when the element
            // is non-null.
            element.setSetupDone();
        }
    }

    @Override
    protected void setBtDeviceType(SioDevice element, int i) {
        element.setBtDeviceType(i);
    }

    @Override
    protected void setBoundState(SioDevice element, int i) {
        // Like the other int setters above, this one has no null guard, so a null element throws.
        element.setBoundState(i);
    }
}
