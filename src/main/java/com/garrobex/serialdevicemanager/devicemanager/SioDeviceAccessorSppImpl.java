/*
 * Answers the record hooks of SioDeviceAccessorSpp by passing each value to, or reading it from, a
 * SioDevice method, with newSioDevice supplying blank records. Besides the device fields shared
 * with the other accessors, it exposes the Timer and TimerTask pairs held on each record for the
 * first timer, auto-reconnect, stream monitor and device setup, plus stream-monitor state, old
 * device type, BT-mode change state and a low-battery notification flag. Several hook names differ
 * from the SioDevice method they call, so renaming either side needs care. Only
 * setLlrpReaderParams, setConnectTimeForCompare, setReadBleNameFailed, getReadBleNameFailed and
 * setSetupDone tolerate a null element.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.bluetoothspp.SioDeviceAccessorSpp;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;

import java.util.Timer;
import java.util.TimerTask;

public class SioDeviceAccessorSppImpl extends SioDeviceAccessorSpp {

    @Override
    protected SioDevice newSioDevice() {
        // A separate, unfilled record is returned on each call, with no reference kept here.
        return new SioDevice();
    }

    @Override
    protected void setDeviceName(SioDevice element, String name) {
        // There is no null guard, so a null element raises NullPointerException.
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
        if (element != null) {
            // A guarded setter: with a null element the parameters are dropped silently instead of
            // throwing.
            element.setLlrpReaderParams(params);
        }
    }

    @Override
    protected void setNeedBleName(SioDevice element, boolean isDefault) {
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
    protected void setTimerFirst(SioDevice element, Timer t) {
        // Only the Timer reference is stored; nothing in this class schedules or cancels it, so
        // that stays with the caller that holds the Timer.
        element.setTimerFirst(t);
    }

    @Override
    protected Timer getTimerFirst(SioDevice element) {
        return element.getTimerFirst();
    }

    @Override
    protected void setTaskTimer(SioDevice element, TimerTask tt) {
        // The task reference is stored as given and is not scheduled here; it pairs with the Timer
        // set through setTimerFirst.
        element.setTaskTimer(tt);
    }

    @Override
    protected TimerTask getTaskTimer(SioDevice element) {
        return element.getTaskTimer();
    }

    @Override
    protected void setTimerAutoReconnect(SioDevice element, Timer t) {
        // The AutoReconnect hook maps to SioDevice.setTimerReconnect, so the names on the two
        // sides differ.
        element.setTimerReconnect(t);
    }

    @Override
    protected Timer getTimerAutoReconnect(SioDevice element) {
        // This reads the same field that setTimerAutoReconnect writes, through
        // SioDevice.getTimerReconnect.
        return element.getTimerReconnect();
    }

    @Override
    protected void setTaskAutoReconnect(SioDevice element, TimerTask tt) {
        // The reconnect task is stored through SioDevice.setTaskReconnect; as with the other
        // timers, it is not scheduled here.
        element.setTaskReconnect(tt);
    }

    @Override
    protected TimerTask getTaskAutoReconnect(SioDevice element) {
        return element.getTaskReconnect();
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
    protected void setConnectTime(SioDevice element, long connectime) {
        element.setConnectTime(connectime);
    }

    @Override
    protected void setConnectTimeForCompare(SioDevice element, long connectTimeForCompare) {
        if (element != null) {
            element.setConnectTimeForCompare(connectTimeForCompare);
        }
    }

    @Override
    protected void setDiscoverTime(SioDevice element, long discoverTime) {
        element.setDiscoverTime(discoverTime);
    }

    @Override
    protected void setTimerStreamMonitor(SioDevice element, Timer t) {
        // The stream-monitor Timer is only stored; its paired task and its int state are held in
        // separate fields through the hooks below.
        element.setTimerStreamMonitor(t);
    }

    @Override
    protected Timer getTimerStreamMonitor(SioDevice element) {
        return element.getTimerStreamMonitor();
    }

    @Override
    protected void setTaskStreamMonitor(SioDevice element, TimerTask tt) {
        element.setTaskStreamMonitor(tt);
    }

    @Override
    protected TimerTask getTaskStreamMonitor(SioDevice element) {
        return element.getTaskStreamMonitor();
    }

    @Override
    protected void setStreamMonitorState(SioDevice element, int state) {
        // The state int is forwarded unchanged, with no range check here; a null element throws.
        element.setStreamMonitorState(state);
    }

    @Override
    protected int getStreamMonitorState(SioDevice element) {
        return element.getStreamMonitorState();
    }

    @Override
    protected void setReadBleNameFailed(SioDevice element, int readBleNameFailed) {
        if (element != null) {
            element.setReadBleNameFailed(readBleNameFailed);
        }
    }

    @Override
    protected int getReadBleNameFailed(SioDevice element) {
        // A null element yields 0, which looks the same as a record with no failed name reads.
        return ((element != null) ? element.getReadBleNameFailed() : 0);
    }

    @Override
    protected void setSetupDone(SioDevice element) {
        if (element != null) {
            // The setup-done mark carries no value and is applied only to a non-null element.
            element.setSetupDone();
        }
    }

    @Override
    protected void setBtDeviceType(SioDevice element, int i) {
        element.setBtDeviceType(i);
    }

    @Override
    protected void setOldDeviceType(SioDevice element, int i) {
        // The stored value is read back through the hook geOldDeviceType, which calls
        // SioDevice.geOldDeviceType.
        element.setOldDeviceType(i);
    }

    @Override
    protected int geOldDeviceType(SioDevice element) {
        return element.geOldDeviceType();
    }

    @Override
    protected void setStateChangeBtModeProc(SioDevice element, int state) {
        // The BT-mode change state is forwarded as an int with no range check; a null element
        // throws.
        element.setStateChangeBtModeProc(state);
    }

    @Override
    protected int getStateChangeBtModeProc(SioDevice element) {
        return element.getStateChangeBtModeProc();
    }

    @Override
    protected void setNeedLowBatteryNotif(SioDevice element, boolean needLowBatteryNotif) {
        // The flag is passed to SioDevice.seNeedLowBatteryNotif, whose name differs from this
        // hook's; getNeedLowBatteryNotif reads it back.
        element.seNeedLowBatteryNotif(needLowBatteryNotif);
    }

    @Override
    protected boolean getNeedLowBatteryNotif(SioDevice element) {
        return element.getNeedLowBatteryNotif();
    }

    @Override
    protected void setBoundState(SioDevice element, int i) {
        element.setBoundState(i);
    }

    @Override
    protected Timer getTimerDeviceSetup(SioDevice element) {
        // The DeviceSetup hook reads SioDevice.getTimerSetup, so searches by the hook name will
        // not find the SioDevice side.
        return element.getTimerSetup();
    }

    @Override
    protected void setTaskDeviceSetup(SioDevice element, TimerTask tt) {
        // The setup task is stored through SioDevice.setTaskSetup; nothing here schedules it on
        // the setup Timer.
        element.setTaskSetup(tt);
    }

    @Override
    protected void setTimerDeviceSetup(SioDevice element, Timer t) {
        // This writes the field that getTimerDeviceSetup reads, through SioDevice.setTimerSetup.
        element.setTimerSetup(t);
    }

    @Override
    protected TimerTask getTaskSetup(SioDevice element) {
        // This returns the task that setTaskDeviceSetup stored; a null element throws here as
        // well.
        return element.getTaskSetup();
    }
}
