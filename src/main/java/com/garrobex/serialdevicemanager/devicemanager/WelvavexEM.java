/*
 * Connects a vendor UART-over-USB API to the app's device manager. init acquires a UartManager,
 * and ApiCallback receives it: it registers availability events, lists every attached device in
 * DeviceListSingleton and, 500 ms later, hands the first device to SdmHandler for reconnection.
 * openWelvavexUsbEM matches a requested address against that list, opens the port at a baud picked
 * from the model name and starts a reader thread. Received bytes and state changes go to the parse
 * Handler as Messages with what codes 112 and 113. The manager, device list and open port are
 * shared by the main thread, API callbacks and the reader, and deinit stops the reader and
 * releases the API.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garrobex.siousblib.SioUSBUtils;
import com.welvavex.empower.uart.UartApiStatusCallback;
import com.welvavex.empower.uart.UartDevice;
import com.welvavex.empower.uart.UartDeviceInfo;
import com.welvavex.empower.uart.UartEventListener;
import com.welvavex.empower.uart.UartException;
import com.welvavex.empower.uart.UartManager;

@SuppressLint("NewApi")
public class WelvavexEM {
    private static final String TAG = "UART_Welvavex";
    /**
     * Enables the state-transition debug log in setState.
     */
    private static final boolean D = true;

    /**
     * Last value passed to setState; it is read only to log the old and new state.
     */
    private int mState;
    /**
     * These addresses have the form returned by SioUSBUtils.getUSBDeviceAddress; isWelvavexDevice
     * accepts the first four, and addToDeviceManagerList maps all five to display names.
     */
    public static final String sNomadAddrRS3 = "PID:0x6FA0\nVID:0x403";
    public static final String sNomadAddrRS4 = "PID:0x6FA1\nVID:0x403";
    public static final String sNomadAddrNF2 = "PID:0x6FA2\nVID:0x403";
    public static final String sNomadAddrOEM200 = "PID:0x6FA3\nVID:0x403";
    public static final String sNomadAddrNF4 = "PID:0x0428\nVID:0x09D8";

    /**
     * Indices into ASSIGNED_USB_DEVICE_NAMES_EM, not in declaration order; for example RS4 is 1,
     * so it picks the second name.
     */
    public static final int ASSIGNED_USB_DEVICE_NF2 = 2;
    public static final int ASSIGNED_USB_DEVICE_RS4 = 1;
    public static final int ASSIGNED_USB_DEVICE_RS3 = 0;
    public static final int ASSIGNED_USB_DEVICE_OEM200 = 3;
    public static final int ASSIGNED_USB_DEVICE_NF4 = 4;

    /**
     * getBaudEM compares its pid argument with these entries, so callers pass a display name there
     * rather than a numeric product id.
     */
    public static final String[] ASSIGNED_USB_DEVICE_NAMES_EM = {"idChamp EM-RS3", "idChamp EM-RS4", "idChamp EM-NF2", "idChamp EM-NF3", "idChamp NF4"};
    /**
     * Result of the last successful enumeration; null until then and reset to null when the API
     * disconnects.
     */
    UartDeviceInfo[] mUartDeviceInfo = null;
    /**
     * Set only in onUartApiConnected and cleared in onUartApiDisconnected, so it stays null until
     * the API reports a connection.
     */
    private UartManager mUartManager = null;
    /**
     * The same callback object is passed to acquireInstance and releaseInstance, pairing the two
     * calls.
     */
    private final ApiCallback mApiCallback = new ApiCallback();
    /**
     * The one open port, used by readLoop and writeWelvavex; each successful openUARTdevice
     * replaces the reference.
     */
    private UartDevice mUartDevice;

    private Thread mReadThread;
    /**
     * Receives data messages (112) and state messages (113); setState does nothing while this is
     * null.
     */
    Handler handlerParse;
    AvailablCallback mAvailabilityCallback;
    /**
     * Created by the no-argument Handler constructor in init, so it is bound to the Looper of the
     * thread that calls init.
     */
    Handler mAvailablHandler;
    SdmHandler sdmHandler = null;
    Context mContext;
    DeviceListSingleton devListSingl = null;

    /**
     * Set by the delayed auto-connect once a device is listed; after that every
     * onUartDeviceAvailable event triggers a reconnect attempt.
     */
    boolean bFirstConnect = false;
    /**
     * isWelvavexDevice returns false until init has run.
     */
    boolean bInit = false;

    WelvavexEM(Context context) {
        mContext = context;
    }

    /**
     * The callback and its Handler are created before acquireInstance because onUartApiConnected
     * registers both. sdmHandler and devListSingl are assigned after that call and are used by
     * updateUartDeviceList and the auto-connect.
     */
    public void init() {
        bInit = true;
        mAvailabilityCallback = new AvailablCallback();
        mAvailablHandler = new Handler();

        SdmHandler.gLogger.putt("WelvavexEM.UartManager.acquireInstance\n");
        UartManager.acquireInstance(mContext.getApplicationContext(), mApiCallback);
        sdmHandler = SdmSingleton.getInstance();
        devListSingl = DeviceListSingleton.getInstance();
    }

    public void deinit() {
        SdmHandler.gLogger.putt("WelvavexEM.UartManager.releaseInstance\n");
        // The availability callback is unregistered and the port closed only when a port is open.
        if (mUartDevice != null) {
            try {
                if (mUartManager != null)
                    mUartManager.unregisterAvailabilityCallback(mAvailabilityCallback);
                mUartDevice.close();
            } catch (UartException e) {
                e.printStackTrace();
            }
        }

        if (mReadThread != null) {
            // readLoop checks the interrupt flag at the top of each pass and in its exception
            // handler. join waits for it to finish before mUartDevice is set to null, and an
            // interruption of the join is ignored.
            mReadThread.interrupt();
            try {
                mReadThread.join();
            } catch (InterruptedException e) {
            }
            mReadThread = null;
        }
        mUartDevice = null;
        UartManager.releaseInstance(mApiCallback);
    }

    /**
     * Does nothing while the manager is null. On a failed query it logs through fatalError and
     * keeps the previous list. Otherwise every entry is logged with its availability and passed to
     * addToDeviceManagerList, whether available or not.
     */
    void updateUartDeviceList() {
        SdmHandler.gLogger.putt("updateUartDeviceListd\n");
        if (mUartManager != null) {
            try {
                mUartDeviceInfo = mUartManager.getDeviceInfoList();
            } catch (UartException e) {
                Log.e(TAG, "Failed to get device infos");
                fatalError("Failed to get device infos", e);
                return;
            }
            if (mUartDeviceInfo != null)
                SdmHandler.gLogger.putt("updateUartDeviceList.mUartDeviceInfo.length: %d\n", mUartDeviceInfo.length);
            if (mUartDeviceInfo.length > 0) {
                for (int i = 0; i < mUartDeviceInfo.length; i++) {
                    boolean available;
                    try {
                        // A failed availability check counts as unavailable, which affects only
                        // the log line.
                        available = mUartManager.isDeviceAvailable(mUartDeviceInfo[i]);
                    } catch (UartException e) {
                        e.printStackTrace();
                        available = false;
                    }

                    UsbDevice uartDevice = mUartDeviceInfo[i].getUsbDevice();
                    appendLine(String.format("DevInfoList[%d] [isDeviceAvailable:%B]: Pid:%s Vid:%s Sn:%s Name:%s",
                            i, available, uartDevice.getProductId(), uartDevice.getVendorId(),
                            uartDevice.getSerialNumber(), uartDevice.getDeviceName()));

                    addToDeviceManagerList(uartDevice);
                }
            }
        }
    }

    /**
     * Returns early for addresses isWelvavexDevice rejects. Otherwise it refreshes the list and
     * tries only the first entry whose computed address equals address, at the baud getBaudEM
     * gives for pid. A nonzero result from openUARTdevice sends state 1 for that address.
     */
    public boolean openWelvavexUsbEM(Handler parseHandler, String model, String address, String pid) {
        boolean res = false;
        SdmHandler.gLogger.putt("openWelvavexUsbEM\n");
        if (!isWelvavexDevice(address))
            return res;

        updateUartDeviceList();
        int cnt = 0;
        if (mUartDeviceInfo != null)
            cnt = mUartDeviceInfo.length;
        SdmHandler.gLogger.putt("openWelvavexUsbEM[cnt:%d]:%s [%s] %s\n", cnt, model, address, pid);

        // Assigned before opening, so state messages sent by openUARTdevice and readLoop reach
        // this handler.
        handlerParse = parseHandler;

        if ((mUartDeviceInfo != null) && (mUartDeviceInfo.length > 0)) {
            for (UartDeviceInfo uartDeviceInfo : mUartDeviceInfo) {
                String info_addr = SioUSBUtils.getUSBDeviceAddress(uartDeviceInfo.getUsbDevice());
                if (!info_addr.equals(address))
                    continue;
                // For example, a pid equal to the NF2 display name gives 19200.
                int selectedBaudRate = getBaudEM(pid);
                if (openUARTdevice(uartDeviceInfo, selectedBaudRate) == 0) {
                    res = true; // if status == 0, then succes!
                    break;
                } else {
                    setState(1, SioUSBUtils.getUSBDeviceAddress(uartDeviceInfo.getUsbDevice()));
                    break;
                }
            }
        }
        SdmHandler.gLogger.putt("openWelvavexUsbEM.ret:%B\n", res);
        return true;
    }

    /**
     * Exact string match after init. Only the RS3, RS4, NF2 and OEM200 addresses match; for
     * example "PID:0x6FA1\nVID:0x403" gives true.
     */
    public boolean isWelvavexDevice(String address) {
        if (!bInit) {
            SdmHandler.gLogger.putt("isWelvavexDevice. Not Inited. return\n");
            return false;
        }
        boolean ret = false;
        if (address.equals(sNomadAddrRS3) || address.equals(sNomadAddrRS4) || address.equals(sNomadAddrNF2)||address.equals(sNomadAddrOEM200))
            ret = true;

        if (SdmHandler.gLogger != null)
            SdmHandler.gLogger.putt("isWelvavexDevice[%s].ret:%B\n", address, ret);
        return ret;
    }

    /**
     * Candidates in the order findbaud tries them, starting at 9600.
     */
    private static final int[] mSupportedBauds = {9600, 57600, 115200, 230400, 38400, 28800, 19200, 14400, 2400, 1200};

    /**
     * Any name that matches no entry falls back to the 9600 default; the RS4 name gives 115200.
     */
    private int getBaudEM(String pid) {
        int ret = 9600;
        if (pid.equals(ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_RS3] ) ||
            pid.equals(ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_OEM200] ) ||
                pid.equals(ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_NF4] ))
            ret = 9600;
        else if (pid.equals(ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_RS4] ))
            ret = 115200;
        else if (pid.equals(ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_NF2] ))
            ret = 19200;
        SdmHandler.gLogger.putt("getBaudEM[%s]: %d\n", pid, ret);
        return ret;
    }

    /**
     * Opens at 8 data bits, no parity, 1 stop bit and no flow control. Return codes: 0 for success
     * or an unavailable device (nothing is opened then), 1 when openDevice returns null, 2 when
     * the baud is rejected, and 3 on UartException. On success it reports state 3, installs the
     * event listener and starts the reader thread.
     */
    int openUARTdevice(UartDeviceInfo uartDeviceInfo, int baud) {
        try {
            appendLine(String.format("Opening UART device: %s", uartDeviceInfo.getUsbDevice().getDeviceName()));

            boolean available = mUartManager.isDeviceAvailable(uartDeviceInfo);
            appendLine(String.format("isDeviceAvailable: %B", available));

            int selectedBaudRate = baud;
            if (available) {
                mUartDevice = mUartManager.openDevice(uartDeviceInfo, selectedBaudRate,
                        UartDevice.DataBits.BITS_8,
                        UartDevice.Parity.NONE,
                        UartDevice.StopBits.BITS_1,
                        UartDevice.FlowControl.NONE, 0, 0);

                if (mUartDevice == null) {
                    appendLine("failed to create UartDevice");
                    return 1;
                }

                // The baud is applied again after opening; a false result aborts with code 2
                // before any state is reported.
                if (!mUartDevice.setBaudRate(selectedBaudRate)) {
                    Log.e(TAG, "Failed to set baud rate: " + selectedBaudRate);
                    appendLine("Failed  to set baud rate");
                    return 2;
                }
                setState(3, SioUSBUtils.getUSBDeviceAddress(uartDeviceInfo.getUsbDevice()));

                // Listener events run on the main thread. onBytesAvailable is empty because the
                // reader thread does all reads.
                Handler notificationHandler = new Handler(Looper.getMainLooper());
                mUartDevice.setEventListener(new UartEventListener() {

                    @Override
                    public void onBytesAvailable(int numBytes) {
                    }

                    @Override
                    public void onModemStatusChanged(int newModemStatus) {
                        appendLine("\nNotification: modem status: " + String.format("0x%04x", newModemStatus));
                    }

                    @Override
                    public void onLineStatusChanged(int newLineStatus) {
                        appendLine("\nNotification: line status: " + String.format("0x%04x", newLineStatus));
                    }
                }, 7, notificationHandler);

                appendLine("Successfully opened UART device");

                // readLoop blocks in read, so it runs on its own thread, which deinit later
                // interrupts and joins.
                mReadThread = new Thread(new Runnable() {
                    public void run() {
                        readLoop();
                    }
                });
                mReadThread.start();
            }
        } catch (UartException e) {
            Log.e(TAG, "Failed to open UART device", e);
            appendLine("Failed to open UART device: " + e.getMessage());
            return 3;
        }
        return 0;
    }

    /**
     * Receives the manager when the API connects, registers availability events, enumerates
     * devices and schedules a 500 ms delayed auto-connect to the first listed device.
     */
    private class ApiCallback implements UartApiStatusCallback {
        @SuppressLint("NewApi")
        @Override
        public void onUartApiConnected(UartManager uartManager) {
            mUartManager = uartManager;
            Log.d(TAG, "onUartApiConnected()");
            appendLine("Connected to UART API");
            try {
                mUartManager.registerAvailabilityCallback(mAvailabilityCallback, mAvailablHandler);
            } catch (UartException e) {
                e.printStackTrace();
                appendLine("registerAvailabilityCallback: " + e.getMessage());
            }
            updateUartDeviceList();
            // The no-argument Handler posts on the Looper of the thread that delivers this
            // callback; the delay gives availability events and enumeration time to settle before
            // reconnecting.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // mUartDeviceInfo is null if the list query failed or the API
                            // disconnected during the delay, so it is checked for null first.
                            if (mUartDeviceInfo != null && mUartDeviceInfo.length > 0) {
                                bFirstConnect = true;
                                UsbDevice uartDevice = mUartDeviceInfo[0].getUsbDevice();  //try to connect to first
                                SdmHandler.gLogger.putt("Timeout 500ms. Try to auto-connect\n");
                                sdmHandler.tryReconnectUsbDevice(uartDevice);
                            }
                        }
                    }, 500);
        }

        @Override
        public void onUartApiDisconnected() {
            // Clearing both turns updateUartDeviceList into a no-op and makes the pending
            // auto-connect skip its work.
            mUartDeviceInfo = null;
            mUartManager = null;
            appendLine("Disconnected from UART API");
        }
    }

    /**
     * All diagnostics go to SdmHandler.gLogger with a "WelvavexEM:" prefix.
     */
    private void appendString(String str) {
        SdmHandler.gLogger.putt("WelvavexEM:%s", str);
    }

    private void appendLine(String str) {
        appendString(str + "\n");
    }

    /**
     * Only logs, and only when ex is non-null; callers return or break on their own.
     */
    private void fatalError(String msg, Exception ex) {
        if (ex != null) {
            msg += "\nException: " + ex.getMessage();
            appendLine("fatalError: " + msg);
        }
    }

    /**
     * Resolves the device address once; if that fails it stays "". Each pass reads up to 128
     * bytes: a negative count ends the loop, zero is ignored, and a positive count is logged and
     * forwarded. A UartException reports state 1 and ends the thread.
     */
    @SuppressLint("NewApi")
    private void readLoop() {
        byte[] readBuffer = new byte[128];
        String deviceAddress ="";
        Log.d(TAG, "readLoop() started");
        SdmHandler.gLogger.putt("readLoop() started\n");
        try {
            deviceAddress = SioUSBUtils.getUSBDeviceAddress(mUartDevice.getInfo().getUsbDevice());
        } catch (UartException e) {
            e.printStackTrace();
        }
        while (true) {
            if (Thread.interrupted())
                break;

            int bytesRead;
            try {
                bytesRead = mUartDevice.read(readBuffer, 0, readBuffer.length);
                if (bytesRead < 0) {
                    Log.d(TAG, "Encountered end of stream when reading.");
                    SdmHandler.gLogger.putt("Encountered end of stream when reading.\n");
                    break;
                } else if (bytesRead > 0) {
                    Log.d(TAG, "Welvavex Raw data length: " + bytesRead);
                    SdmHandler.gLogger.putt("WelvavexEM.Raw data [%s]: %d bytes\n", deviceAddress, bytesRead);
                    SdmHandler.gLogger.putHex(readBuffer, bytesRead);
                    sendRawDataToClient(readBuffer, deviceAddress, bytesRead);
                }
            } catch (UartException e) {
                // Thread.interrupted clears the flag, so the else branch sets it again to keep the
                // interruption visible to the thread's owner.
                if (!Thread.interrupted()) {
                    fatalError("Error while reading from UART", e);
                } else {
                    Thread.currentThread().interrupt();
                }
                setState(1, deviceAddress);
                break;
            }
        }
    }

    /**
     * devAddr appears only in the log; the bytes always go to the single open port. A null port or
     * packet is ignored without logging. The packet is logged both as text and as hex.
     */
    public void writeWelvavex(String devAddr, byte[] packet) {
        if ((mUartDevice != null) && (packet != null)) {
            try {
                int bytesWritten = mUartDevice.write(packet, packet.length, false);
                SdmHandler.gLogger.putt("WelvavexEM.writeWelvavex[%s] [written: %d]: %d bytes\n", devAddr, bytesWritten, packet.length);
                SdmHandler.gLogger.put(new String(packet) + "\n");
                SdmHandler.gLogger.putHex(packet);

            } catch (UartException e) {
                e.printStackTrace();
                SdmHandler.gLogger.putt("WelvavexEM.writeWelvavex exception: %s\n", e.getMessage());
            }
        }
    }

    /**
     * For each baud in mSupportedBauds: set it, discard input until 500 ms pass with nothing
     * arriving, raise DTR, then read single bytes looking for '>' and lower DTR. Returns the first
     * baud that produced '>', or 0 if none did, if setBaudRate fails or if a read returns
     * negative. For example, a device answering only at 115200 fails at 9600 and 57600 and returns
     * 115200 on the third try. Exceptions are logged and the next baud is tried.
     */
    private int findbaud() {
        byte[] readBuffer = new byte[128];
        int selectedBaudRate = 0;

        // Loop through supported baud rates until we find one that works or until
        // we have tried all of them.
        loopThroughBauds:
        for (int baudRate : mSupportedBauds) {
            // Exit if thread has been interrupted.
            if (Thread.interrupted()) {
                break;
            }
            try {
                // Set new baud rate
                Log.d(TAG, "Setting baud rate: " + baudRate);
                appendLine("Trying baud rate: " + baudRate);
                if (!mUartDevice.setBaudRate(baudRate)) {
                    Log.e(TAG, "Failed to set baud rate: " + baudRate);
                    return 0;
                }
                // Wait until no RX data has arrived for 500ms, while flushing data
                long purgeStartTime = System.currentTimeMillis();
                long currentTime = purgeStartTime;
                boolean timeout = false;

                Log.d(TAG, "Waiting for purge");
                SdmHandler.gLogger.putt("Waiting for purge.\n");
                while (!timeout) {
                    if (mUartDevice.bytesAvailable() == 0) {
                        // currentTime moves forward after each purge, so the 500 ms of silence is
                        // counted from the last data seen.
                        if (System.currentTimeMillis() - currentTime > 500) {
                            timeout = true;
                        } else {
                            Thread.sleep(5);
                        }
                    } else {
                        mUartDevice.purge(UartDevice.PurgeType.TX_AND_RX_BUFS);
                        currentTime = System.currentTimeMillis();
                    }
                }
                Log.d(TAG, "UART purge complete");

                // Make DTR active
                mUartDevice.setDtr();
                // Wait for 500ms or until '>' received
                boolean bufferEmpty = false;
                boolean promptReceived = false;
                currentTime = System.currentTimeMillis();
                while (!bufferEmpty && !promptReceived) {
                    int bytesAvailable = mUartDevice.bytesAvailable();
                    if (bytesAvailable == 0) {
                        // Here currentTime is not reset when bytes are read, so the 500 ms counts
                        // from when DTR is raised; after that the loop still reads until the
                        // buffer is empty or '>' appears.
                        if (System.currentTimeMillis() - currentTime > 500) {
                            bufferEmpty = true;
                        } else {
                            Thread.sleep(5);
                        }
                        continue;
                    }

                    int bytesRead = mUartDevice.read(readBuffer, 0, 1);
                    if (bytesRead < 0) {
                        // Something went wrong
                        Log.d(TAG, "read returned error: " + bytesAvailable);
                        return 0;
                    } else if (bytesRead > 0) {
                        // Only the low byte is compared, so any single 0x3E byte counts as the
                        // prompt.
                        char ch = (char) readBuffer[0];
                        if (ch == '>') {
                            Log.d(TAG, "Found '" + ch + "'");
                            promptReceived = true;
                            selectedBaudRate = baudRate;
                        }
                    }
                }
                mUartDevice.clearDtr();
                if (promptReceived) {
                    appendLine("Communication successful at baud: " + baudRate);
                    break;
                }
            } catch (InterruptedException ie) {
                fatalError("Failed to establish baud rate", ie);
            } catch (UartException uae) {
                fatalError("Failed to establish baud rate", uae);
            } finally {
                // DTR is lowered again even after an exception; a failure here is ignored.
                try {
                    mUartDevice.clearDtr();
                } catch (UartException e) {
                }
            }
        }

        appendLine("Device ready");

        return selectedBaudRate;
    }

    /**
     * Known addresses get their display name; any other device keeps its USB device name. A new
     * address creates an active SioDevice, and an existing one is reactivated and renamed, so
     * repeated calls update rather than duplicate. Then the stored name is synced, SdmHandler gets
     * the USB device and listeners are told the list changed.
     */
    void addToDeviceManagerList(UsbDevice dev) {
        if (dev == null)
            return;
        String devAddress = SioUSBUtils.getUSBDeviceAddress(dev);
        String deviceName = dev.getDeviceName();
        SdmHandler.gLogger.putt("WelvavexEM.addToDeviceManagerList [%s]%s \n", devAddress, deviceName);

        String devTypeName = deviceName;
        if (devAddress.equals(sNomadAddrRS3))
            devTypeName = ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_RS3];
        else if (devAddress.equals(sNomadAddrRS4))
            devTypeName = ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_RS4];
        else if (devAddress.equals(sNomadAddrNF2))
            devTypeName = ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_NF2];
        else if (devAddress.equals(sNomadAddrOEM200))
            devTypeName = ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_OEM200];
        else if (devAddress.equals(sNomadAddrNF4))
            devTypeName = ASSIGNED_USB_DEVICE_NAMES_EM[ASSIGNED_USB_DEVICE_NF4];

        SioDevice device = devListSingl.getDevice(devAddress);
        if (device == null) {
            String devSN = dev.getSerialNumber();
            device = new SioDevice(devTypeName, devAddress, devSN, 4, -1, true, -1);
            device.setActive(true);
            devListSingl.addDevice(device);
            SdmHandler.gLogger.putt("WelvavexEM.addToDeviceManagerList: added\n");
        } else {
            if (!device.getActive()) {
                device.setActive(true);
            }
            device.setDeviceName(devTypeName);
            SdmHandler.gLogger.putt("WelvavexEM.addToDeviceManagerList: updated\n");
        }

        // The BLE-name field holds the USB device path here, and equals is called on it, so
        // getBleName must not return null.
        String curBLEName = device.getBleName();
        if (!curBLEName.equals(deviceName)) {
            SdmHandler.gLogger.putt("WelvavexEM.Update device UsbName[%s]:\nold:%s\nnew:%s \n", devAddress, curBLEName, deviceName);
            device.setBleName(deviceName);
        }

        devListSingl.updateDeviceMainValue(device);
        sdmHandler.updateUsbAdress(dev);
        CallbacksSender.getInstance().sendUpdateDeviceList(devAddress);

    }

    /**
     * Only onUartDeviceAvailable acts, and only once bFirstConnect is set; the other events are
     * just logged.
     */
    private class AvailablCallback implements UartManager.AvailabilityCallback {
        @Override
        public void onUartDeviceAvailable(UartDeviceInfo newDevice) {
            SdmHandler.gLogger.putt("WelvavexEM.onUartDeviceAvailable: %s\n", newDevice.getUsbDevice().getDeviceName());
            if (bFirstConnect) {
                UsbDevice uartDevice = newDevice.getUsbDevice();
                SdmHandler.gLogger.putt("AvailablCallback.onUartDeviceAvailable.tryReconnectUsbDevice\n");
                sdmHandler.tryReconnectUsbDevice(uartDevice);
            }
        }

        @Override
        public void onUartDeviceUnavailable(UartDeviceInfo device) {
            SdmHandler.gLogger.putt("WelvavexEM.onUartDeviceUnavailable: %s\n", device.getUsbDevice().getDeviceName());
        }

        @Override
        public void onUartDeviceRemoved(UartDeviceInfo device) {
            SdmHandler.gLogger.putt("WelvavexEM.onUartDeviceRemoved:  %s\n", device.getUsbDevice().getDeviceName());
        }
    }

    /**
     * Data for a known device in STATE_NONE or STATE_CONNECTING is dropped. An unknown address is
     * still forwarded. Message 112 carries len in arg1 and the whole cloned buffer, so after a
     * 5-byte read from readLoop the array holds 128 bytes and the receiver must use arg1.
     */
    public synchronized void sendRawDataToClient(byte[] data, String address, int len) {
        Log.d(TAG, "WelvavexEM.sendRawDataToClient");
        SioDevice device = devListSingl.getDevice(address);
        if (device != null) {

            if ((device.getDeviceState() == SioDevice.STATE_NONE) ||
                    (device.getDeviceState() == SioDevice.STATE_CONNECTING)) {
                SdmHandler.gLogger.putt("WelvavexEM.sendRawDataToClient[%s] state=%s. Data ignored !!!\n",
                        address, SioDevice.getDeviceTypeString(device.getDeviceState()));
                return;
            }
        }
        // copy the buffer so the handler gets its own data, not the shared read buffer
        byte[] packet_data = data.clone();

        Message msg = Message.obtain(handlerParse, 112, len, 0);
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putByteArray("data", packet_data);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Does nothing, not even recording mState, while handlerParse is null. Message 113 carries the
     * state in arg1 and, when given, the address in the bundle. For example, readLoop ending on an
     * error sends 113 with arg1 1.
     */
    private synchronized void setState(int state, String device_address) {
        if (handlerParse != null) {
            if (D)
                Log.d(TAG, "setState() " + mState + " -> " + state);
            SdmHandler.gLogger.putt("WelvavexEM.setState %d -> %d\n", mState, state);

            mState = state;

            // Pass the new state to the handler
            Message msg = handlerParse.obtainMessage(113, state, 0);
            Bundle bundle = new Bundle();
            if (device_address != null)
                bundle.putString("address", device_address);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
}
