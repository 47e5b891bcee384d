// Stand-in for the EM UART service (the separate "idc-em-service" app, bound by the action
// com.garrobex.serialdevicemanager.uart.BIND_API) and the EM modules plugged into it.
// A test binds it (e.g. Robolectric's setComponentNameAndServiceForBindService plus a resolvable
// service for that action), adds a module with addDevice(bay, usbDevice), makes the module send bytes
// with receive(usbDevice, bytes) and sees what the app wrote with written(usbDevice).
package com.welvavex.empower.uart.internal;

import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.welvavex.empower.uart.UartDeviceInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UartManagerService extends IUartManager.Stub {
    private final Map<UsbDevice, Port> ports = new LinkedHashMap<UsbDevice, Port>();
    private final List<IAvailabilityCallback> callbacks = new ArrayList<IAvailabilityCallback>();

    public void addDevice(int bay, UsbDevice usbDevice) throws RemoteException {
        UartDeviceInfo info = new UartDeviceInfo(bay, usbDevice);
        List<IAvailabilityCallback> cbs;
        synchronized (this) {
            ports.put(usbDevice, new Port(info));
            cbs = new ArrayList<IAvailabilityCallback>(callbacks);
        }
        for (IAvailabilityCallback cb : cbs) {
            cb.onDeviceAvailable(info);
        }
    }

    public void receive(UsbDevice usbDevice, byte[] data) throws RemoteException {
        Port p;
        synchronized (this) {
            p = ports.get(usbDevice);
        }
        p.receive(data);
    }

    public synchronized byte[] written(UsbDevice usbDevice) {
        return ports.get(usbDevice).tx.toByteArray();
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public synchronized UartDeviceInfo[] getDeviceInfoList() {
        UartDeviceInfo[] list = new UartDeviceInfo[ports.size()];
        int i = 0;
        for (Port p : ports.values()) {
            list[i++] = p.info;
        }
        return list;
    }

    @Override
    public synchronized boolean isDeviceAvailable(UartDeviceInfo info) {
        Port p = ports.get(info.getUsbDevice());
        return p != null && !p.open;
    }

    @Override
    public synchronized IUartDevice openDevice(UartDeviceInfo info, int baud, String dataBits, String parity,
                                               String stopBits, String flowControl, int xon, int xoff, Binder clientToken) {
        Port p = ports.get(info.getUsbDevice());
        if (p == null || p.open) {
            return null;
        }
        p.open = true;
        p.baud = baud;
        return p;
    }

    @Override
    public synchronized void registerAvailabilityCallback(IAvailabilityCallback cb) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    @Override
    public synchronized void unregisterAvailabilityCallback(IAvailabilityCallback cb) {
        callbacks.remove(cb);
    }

    // one EM module: bytes it sends wait in rx until the app reads them
    private static class Port extends Binder implements IUartDevice {
        final UartDeviceInfo info;
        final ByteArrayOutputStream tx = new ByteArrayOutputStream();
        private byte[] rx = new byte[0];
        boolean open;
        int baud;
        private IUartEventListener listener;
        private int eventMask;

        Port(UartDeviceInfo info) {
            this.info = info;
        }

        void receive(byte[] data) throws RemoteException {
            IUartEventListener l;
            synchronized (this) {
                byte[] n = new byte[rx.length + data.length];
                System.arraycopy(rx, 0, n, 0, rx.length);
                System.arraycopy(data, 0, n, rx.length, data.length);
                rx = n;
                notifyAll();
                l = (eventMask & 1) != 0 ? listener : null;
            }
            if (l != null) {
                l.onBytesAvailable(data.length);
            }
        }

        @Override public IBinder asBinder() { return this; }
        @Override public synchronized void close() { open = false; notifyAll(); }
        @Override public synchronized boolean setBaudRate(int baudRate) { baud = baudRate; return open; }
        @Override public boolean setDataCharacteristics(String dataBits, String parity, String stopBits) { return open; }
        @Override public boolean setFlowControl(String mode, int xon, int xoff) { return open; }
        @Override public boolean setChars(int eventChar, boolean eventCharEnabled, int errorChar, boolean errorCharEnabled) { return open; }
        @Override public boolean setDtr(boolean on) { return open; }
        @Override public boolean setRts(boolean on) { return open; }
        @Override public boolean setBreak(boolean on) { return open; }
        @Override public int getLineStatus() { return 0; }
        @Override public int getModemStatus() { return 0; }
        @Override public synchronized int bytesAvailable() { return rx.length; }
        @Override public synchronized UartDeviceInfo getInfo() { return info; }

        @Override
        public synchronized boolean purge(String type) {
            if (!"TX_BUF".equals(type)) {
                rx = new byte[0];
            }
            return open;
        }

        // waits up to 100 ms for data; -1 when the port is closed
        @Override
        public synchronized int read(byte[] buffer, int offset, int maxBytes) {
            if (open && rx.length == 0) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            if (!open) {
                return -1;
            }
            int n = Math.min(maxBytes, rx.length);
            System.arraycopy(rx, 0, buffer, offset, n);
            byte[] rest = new byte[rx.length - n];
            System.arraycopy(rx, n, rest, 0, rest.length);
            rx = rest;
            return n;
        }

        @Override
        public synchronized int write(byte[] buffer, int len, boolean block) {
            if (!open) {
                return -1;
            }
            tx.write(buffer, 0, len);
            return len;
        }

        @Override
        public synchronized void setEventListener(IUartEventListener listener, int eventMask) {
            this.listener = listener;
            this.eventMask = eventMask;
        }
    }
}
