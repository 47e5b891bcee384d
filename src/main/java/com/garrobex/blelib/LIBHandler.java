package com.garrobex.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garrobex.loggerlib.Logger;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The BLE library: keeps one BLEConnection per device address, runs GATT requests one at a time
 * through BLEQueueHandler, scans with BLEDevicesScanner and reports to the registered callbacks.
 */
public class LIBHandler implements LIBHandlerAPI, LIBHandlerAPIscanner, LIBHandlerAPItruconnect,
        iBLEScanner, BLEConnection.iBLEConnection {

    public static Logger gLogger = new Logger();

    private static final String TRUCONNECT_MODE = "20b9794f-da1a-4d14-8014-a0fb9cefb2f7";
    private static final String TRUCONNECT_RX = "1cce1ea8-bd34-4813-a00a-c76e028fadcb";
    private static final String TRUCONNECT_TX = "cacc07ff-ffff-4c48-8fae-a9ef71b75e26";
    // onTruBleName states, as DeviceHandler.ParseTruBleName shows them
    private static final String[] BLENAME_STATUS = {"BLENAME_FAILED", "BLENAME_START", "BLENAME_SET_COMMAND_MODE",
            "BLENAME_READ_NAME", "BLENAME_RECEIVED", "BLENAME_SET_STREAM_MODE", "BLENAME_FINISHED", "", "BLENAME_RETRY"};

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BLEConnectionList mConnList;
    private BLEQueueHandler mQueue;
    private BLEDevicesScanner mScanner;
    private BLEDeviceList mScanList;
    private final SearchableList<BLEDevice> mDevices = new SearchableList<>();
    private final ArrayList<LIBCallbacks> mCallbacks = new ArrayList<>();
    private final ArrayList<LIBCallbacksScanner> mScanCallbacks = new ArrayList<>();
    private boolean mAutoConnect = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // A GATT request that gets no answer within 300 ms no longer holds up the queue.
    private final Runnable mReleaseQueue = new Runnable() {
        @Override
        public void run() {
            mQueue.setCommandInProgress(false);
            runQueue();
        }
    };

    public static String getStatusBLENAME(int status) {
        if (status >= 0 && status < BLENAME_STATUS.length) return BLENAME_STATUS[status];
        return "BLENAME_UNKNOWN";
    }

    @Override
    public void setLogger(Logger logger) {
        gLogger = logger;
        BLEService.gLogger = logger;
    }

    @Override
    public int init(Context context) {
        gLogger.putt("LIBHandler.init\n");
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) return BleLibError.NO_BLUETOOTH_MANAGER;
        mAdapter = manager.getAdapter();
        if (mAdapter == null) return BleLibError.NO_BLUETOOTH_ADAPTER;
        mConnList = new BLEConnectionList(new SearchableList<BLEConnection>());
        mQueue = new BLEQueueHandler(mConnList);
        mScanList = new BLEDeviceList(new SearchableList<BluetoothDevice>());
        mScanner = new BLEDevicesScanner(mAdapter, mScanList, this);
        for (LIBCallbacks cb : callbacks()) {
            cb.onBLEServiceConnected();
            cb.RegistredInService();
        }
        return BleLibError.SUCCESSFUL;
    }

    @Override
    public void deinit() {
        gLogger.putt("LIBHandler.deinit\n");
        if (mScanner != null && mScanner.isScanning()) mScanner.scanLeDevice(false);
        if (mConnList != null) {
            for (int i = 0; i < mConnList.size(); i++) mConnList.get(i).release();
            mConnList.clear();
        }
        for (LIBCallbacks cb : callbacks()) cb.onBLEServiceDisConnected();
    }

    @Override
    public synchronized void SetCallbacks(LIBCallbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) mCallbacks.add(callbacks);
    }

    @Override
    public synchronized void UnregisterCallbacks(LIBCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    @Override
    public synchronized void SetCallbacksScanner(LIBCallbacksScanner callbacks) {
        if (!mScanCallbacks.contains(callbacks)) mScanCallbacks.add(callbacks);
    }

    @Override
    public synchronized void UnregisterCallbacksScanner(LIBCallbacksScanner callbacks) {
        mScanCallbacks.remove(callbacks);
    }

    private synchronized ArrayList<LIBCallbacks> callbacks() {
        return new ArrayList<>(mCallbacks);
    }

    private synchronized ArrayList<LIBCallbacksScanner> scanCallbacks() {
        return new ArrayList<>(mScanCallbacks);
    }

    /*** connections ***/

    @Override
    public int connect(String strAddress, boolean secureConnect) {
        gLogger.putt("LIBHandler.connect %s secure=%B\n", strAddress, secureConnect);
        if (mAdapter == null || strAddress == null || !BluetoothAdapter.checkBluetoothAddress(strAddress))
            return BleLibError.WRONG_PARAMETER;
        BluetoothDevice device = mAdapter.getRemoteDevice(strAddress);
        BLEConnection conn = mConnList.findByAddress(strAddress);
        if (conn != null && conn.getBleStatus() == 3) return BleLibError.DEVICE_ALREADY_CONNECTED;
        if (secureConnect && device.getBondState() == BluetoothDevice.BOND_NONE) device.createBond();
        if (conn == null) {
            conn = new BLEConnection(device, mContext, this, mAutoConnect);
            mConnList.add(conn);
        }
        if (mDevices.get(strAddress) == null) mDevices.add(new BLEDevice(strAddress, device.getName()));
        return queue(mQueue.addCommand(strAddress, BLEcmdType.CONNECT, conn.getAutoReconnect()), BleLibError.CONNECT_FAILED);
    }

    /** bWait is kept for the API; the disconnect always runs through the queue. */
    @Override
    public int disconnect(String strAddress, boolean bWait) {
        gLogger.putt("LIBHandler.disconnect %s\n", strAddress);
        if (mConnList == null || mConnList.findByAddress(strAddress) == null) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.DISCONNECT), BleLibError.GATT_ERROR);
    }

    /** strAddress "all" sets every connection and the default for new ones. */
    @Override
    public void setAutoConnect(String strAddress, boolean state) {
        if ("all".equals(strAddress)) mAutoConnect = state;
        if (mConnList == null) return;
        for (int i = 0; i < mConnList.size(); i++) {
            BLEConnection conn = mConnList.get(i);
            if ("all".equals(strAddress) || strAddress.equalsIgnoreCase(conn.getDeviceAddress()))
                conn.setAutoReconnect(state);
        }
    }

    /*** GATT requests ***/

    private boolean isConnected(String strAddress) {
        return mQueue != null && mQueue.isGattConnected(strAddress);
    }

    private int queue(boolean added, int error) {
        if (!added) return error;
        runQueue();
        return BleLibError.SUCCESSFUL;
    }

    private void runQueue() {
        BLECommand command;
        // failed commands leave the queue free, so the next one is started at once
        while ((command = mQueue.triggerNextCommand()) != null) {
            if (command.getStatus() == 0) {
                mHandler.removeCallbacks(mReleaseQueue);
                mHandler.postDelayed(mReleaseQueue, 300);
                return;
            }
            gLogger.putt("LIBHandler.runQueue: %s on %s failed: %d\n", command.getType(), command.getName(), command.getStatus());
        }
    }

    private void commandDone() {
        mHandler.removeCallbacks(mReleaseQueue);
        mQueue.setCommandInProgress(false);
        runQueue();
    }

    @Override
    public int readData(String strAddress, String strCharacteristic) {
        if (!isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.READ, strCharacteristic), BleLibError.DATA_READ_FAILED);
    }

    @Override
    public int writeData(String strAddress, String strCharacteristic, String data) {
        if (!isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.WRITE_STRING, strCharacteristic, data), BleLibError.DATA_WRITE_FAILED);
    }

    @Override
    public int writeData(String strAddress, String strService, String strCharacteristic, String data) {
        if (!isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.WRITE_STRING, strService, strCharacteristic, data), BleLibError.DATA_WRITE_FAILED);
    }

    @Override
    public int writeData(String strAddress, String strCharacteristic, ByteBuffer data) {
        if (!isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.WRITE_BYTES, strCharacteristic, data), BleLibError.DATA_WRITE_FAILED);
    }

    @Override
    public int writeData(String strAddress, String strService, String strCharacteristic, ByteBuffer data) {
        if (!isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.WRITE_BYTES, strService, strCharacteristic, data), BleLibError.DATA_WRITE_FAILED);
    }

    @Override
    public int setNotify(String strAddress, String strCharacteristic, boolean enable) {
        if (!isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.NOTIFY, strCharacteristic, enable), BleLibError.SET_TX_NOTIFY_FAILED);
    }

    @Override
    public int setNotify(String strAddress, String strService, String strCharacteristic, boolean enable) {
        if (!isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        return queue(mQueue.addCommand(strAddress, BLEcmdType.NOTIFY, strService, strCharacteristic, enable), BleLibError.SET_TX_NOTIFY_FAILED);
    }

    /*** TruConnect ***/

    @Override
    public int readMode(String strAddress) {
        return readData(strAddress, TRUCONNECT_MODE);
    }

    private int writeMode(String strAddress, int mode) {
        return writeData(strAddress, TRUCONNECT_MODE, ByteBuffer.wrap(new byte[] {(byte) mode}));
    }

    /**
     * Switches the module to remote command mode, asks for its GAP device name and switches back
     * to stream mode, reporting each step through onTruBleName.
     */
    @Override
    public int getTruBleName(final String strAddress) {
        final BLEDevice dev = mDevices.get(strAddress);
        if (dev == null || !isConnected(strAddress)) return BleLibError.DEVICE_NOT_CONNECTED;
        if (!dev.isTruConnectDevice()) return BleLibError.NO_TRUCONNECT_DEVICE;
        dev.truParcer.reset();
        dev.setTruName(null);
        setTruStatus(dev, 1);
        writeMode(strAddress, 3);
        setTruStatus(dev, 2);
        writeData(strAddress, TRUCONNECT_RX, "get gap.device_name\r\n");
        setTruStatus(dev, 3);
        mHandler.removeCallbacksAndMessages(dev);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (dev.getTruStatus() == 3) finishTruBleName(dev, false);
            }
        }, dev, SystemClock.uptimeMillis() + 3000);
        return BleLibError.SUCCESSFUL;
    }

    private void setTruStatus(BLEDevice dev, int status) {
        dev.setTruStatus(status);
        for (LIBCallbacks cb : callbacks()) cb.onTruBleName(dev.getAddress(), status, dev.getTruName());
    }

    private void finishTruBleName(BLEDevice dev, boolean bOk) {
        if (bOk) {
            dev.setTruName(dev.truParcer.getPayload());
            setTruStatus(dev, 4);
        } else {
            setTruStatus(dev, 0);
        }
        writeMode(dev.getAddress(), 1);
        setTruStatus(dev, 5);
        setTruStatus(dev, 6);
    }

    /*** BLEConnection events ***/

    @Override
    public void OnBleConnectionStatus(String deviceAddr, String deviceName, int status) {
        gLogger.putt("LIBHandler.OnBleConnectionStatus [%s] %d\n", deviceAddr, status);
        if (status == 0 || status == 1 || status == 4) {
            mQueue.clearQueue(deviceAddr);
            mConnList.removeByAddress("");
        }
        ArrayList<DeviceSerializable> connected = new ArrayList<>();
        for (int i = 0; i < mConnList.size(); i++) {
            BLEConnection c = mConnList.get(i);
            if (c.getBleStatus() == 3) connected.add(new DeviceSerializable(c.getDeviceAddress(), c.getDeviceName(), 3));
        }
        for (LIBCallbacks cb : callbacks()) {
            cb.onConnectionStatus(deviceAddr, deviceName, status);
            cb.onNotification(deviceAddr, status, connected);
        }
        BLEConnection conn = mConnList.findByAddress(deviceAddr);
        if (status == 4 && conn != null && conn.getAutoReconnect()) {
            gLogger.putt("LIBHandler: connection lost, reconnecting %s\n", deviceAddr);
            queue(mQueue.addCommand(deviceAddr, BLEcmdType.CONNECT, true), BleLibError.CONNECT_FAILED);
        } else if (status != 2 && status != 5) {
            commandDone();
        }
    }

    @Override
    public void OnBLEData(String deviceAddr, String action, String data, int status, byte[] byteData) {
        if (action.endsWith("ACTION_GATT_SERVICES_DISCOVERED")) {
            BLEConnection conn = mConnList.findByAddress(deviceAddr);
            if (conn == null || conn.getGatt() == null) return;
            ArrayList<ServiceCharacteristic> list = conn.collectServiceCharacteristics(conn.getGatt());
            BLEDevice dev = mDevices.get(deviceAddr);
            if (dev != null) dev.setServiceCharacteristic(list);
            for (LIBCallbacks cb : callbacks()) cb.onCharacteristics(deviceAddr, list);
        } else if (action.endsWith("ACTION_DATA_AVAILABLE_READ") || action.endsWith("ACTION_DATA_AVAILABLE_CHANGED")) {
            BLEDevice dev = mDevices.get(deviceAddr);
            if (dev != null && dev.getTruStatus() == 3 && TRUCONNECT_TX.equals(data)) {
                // the answer to the name request, not scan data
                if (dev.truParcer.append(byteData)) finishTruBleName(dev, dev.truParcer.getErrorCode() == 0);
            } else {
                for (LIBCallbacks cb : callbacks()) cb.onDataRead(deviceAddr, data, byteData);
            }
            if (action.endsWith("ACTION_DATA_AVAILABLE_READ")) commandDone();
        } else if (action.endsWith("ACTION_GATT_CHARACTERISTIC_WRITE")) {
            for (LIBCallbacks cb : callbacks()) cb.onDataWrite(deviceAddr, data);
            commandDone();
        } else if (action.endsWith("ACTION_DATA_DESCRIPTION_WRITE")) {
            commandDone();
        } else if (action.endsWith("ACTION_GATT_ERROR")) {
            for (LIBCallbacks cb : callbacks()) cb.onError(deviceAddr, status, data);
        }
    }

    /*** scanning ***/

    @Override
    public boolean startBLEScan() {
        return mScanner != null && mScanner.scanLeDevice(true);
    }

    @Override
    public boolean startBLEScan(long timeoutSeconds) {
        return mScanner != null && mScanner.scanLeDevice(true, timeoutSeconds * 1000);
    }

    @Override
    public boolean stopBLEScan() {
        return mScanner != null && mScanner.scanLeDevice(false);
    }

    @Override
    public boolean isScanning() {
        return mScanner != null && mScanner.isScanning();
    }

    @Override
    public void onSFoundBLEDevice(BluetoothDevice device, int rssi) {
        for (LIBCallbacksScanner cb : scanCallbacks()) cb.onFoundBLEDevice(device, rssi, mScanList);
    }

    @Override
    public void onSFoundBLEDevice(ScanResult result) {
        for (LIBCallbacksScanner cb : scanCallbacks()) cb.onFoundBLEDevice(result, mScanList);
    }

    @Override
    public void onSFinishedScann() {
        for (LIBCallbacksScanner cb : scanCallbacks()) cb.onScanFinished();
    }

    @Override
    public void onSError(int error, String description) {
        gLogger.putt("LIBHandler.onSError %d: %s\n", error, description);
        for (LIBCallbacksScanner cb : scanCallbacks()) cb.onErrorScanner(description);
    }
}
