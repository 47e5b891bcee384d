package com.garrobex.bluetoothlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garrobex.loggerlib.Logger;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One Bluetooth SPP link. Received bytes go to the handler as message 112 (bundle "address",
 * "data", arg1 = length) and state changes as message 113 (arg1 = state: 0 none, 1 fail,
 * 2 connecting, 3 connected, 4 lost). A link made by listen() also sets "wait_connection".
 */
public class BluetoothThread {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    private final String mAddress;
    private final Logger mLogger;
    private boolean mLogging = true;
    private boolean mWaitConnection = false;
    private volatile int mState = 0;

    private BluetoothServerSocket mServerSocket;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private Thread mThread;

    public BluetoothThread(Handler handler, String address, Logger logger) {
        mHandler = handler;
        mAddress = address;
        mLogger = logger;
    }

    public static String getStateName(int state) {
        return SioDevice.getStateString(state);
    }

    public void log(boolean bEnable, String strPath) {
        mLogging = bEnable;
    }

    private void putt(String fmt, Object... args) {
        if (mLogging && mLogger != null) mLogger.putt(fmt, args);
    }

    public int getState() {
        return mState;
    }

    private void setState(int state, String address) {
        putt("BluetoothThread.setState [%s] %s -> %s\n", address, getStateName(mState), getStateName(state));
        mState = state;
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putBoolean("wait_connection", mWaitConnection);
        Message msg = mHandler.obtainMessage(113, state, -1);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public synchronized void connect(final String address, final boolean secure) {
        putt("BluetoothThread.connect %s secure=%B\n", address, secure);
        mWaitConnection = false;
        setState(2, mAddress);
        mThread = new Thread("BluetoothThread-" + address) {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    adapter.cancelDiscovery();
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (BluetoothThread.this) {
                        if (mState == 0) {
                            close(socket);
                            return;
                        }
                        mSocket = socket;
                    }
                    socket.connect();
                } catch (IOException | RuntimeException e) {
                    putt("BluetoothThread.connect failed: %s\n", e.getMessage());
                    close(socket);
                    if (mState != 0) setState(1, mAddress);
                    return;
                }
                connected(socket, mAddress);
            }
        };
        mThread.start();
    }

    public synchronized void listen() {
        putt("BluetoothThread.listen\n");
        mWaitConnection = true;
        mThread = new Thread("BluetoothThread-listen") {
            @Override
            public void run() {
                BluetoothSocket socket;
                try {
                    mServerSocket = BluetoothAdapter.getDefaultAdapter()
                            .listenUsingRfcommWithServiceRecord("SerialDeviceManager", SPP_UUID);
                    socket = mServerSocket.accept();
                    mServerSocket.close();
                } catch (IOException | RuntimeException e) {
                    putt("BluetoothThread.listen failed: %s\n", e.getMessage());
                    setState(1, mAddress);
                    return;
                }
                connected(socket, socket.getRemoteDevice().getAddress());
            }
        };
        mThread.start();
    }

    // Runs on the connect/listen thread: reports the link and reads until it breaks.
    private void connected(BluetoothSocket socket, String address) {
        InputStream in;
        synchronized (this) {
            if (!mWaitConnection && mSocket != socket) {
                close(socket);
                return;
            }
            mSocket = socket;
            try {
                in = socket.getInputStream();
                mOutStream = socket.getOutputStream();
            } catch (IOException e) {
                putt("BluetoothThread.connected streams failed: %s\n", e.getMessage());
                close(socket);
                setState(1, address);
                return;
            }
        }
        setState(3, address);
        byte[] buffer = new byte[1024];
        while (true) {
            int len;
            try {
                len = in.read(buffer);
            } catch (IOException e) {
                len = -1;
            }
            if (len < 0) {
                // stop() sets the state to 0 before closing the socket; anything else is a lost link
                if (mState == 3) {
                    close(socket);
                    setState(4, mAddress);
                }
                return;
            }
            if (len == 0) continue;
            byte[] data = new byte[len];
            System.arraycopy(buffer, 0, data, 0, len);
            Bundle bundle = new Bundle();
            bundle.putString("address", mAddress);
            bundle.putByteArray("data", data);
            Message msg = mHandler.obtainMessage(112, len, -1);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public synchronized void write(byte[] data) {
        if (mOutStream == null) return;
        try {
            mOutStream.write(data);
            mOutStream.flush();
        } catch (IOException e) {
            putt("BluetoothThread.write failed: %s\n", e.getMessage());
        }
    }

    public void writeByte(byte b) {
        write(new byte[] {b});
    }

    public synchronized void stop() {
        putt("BluetoothThread.stop\n");
        int oldState = mState;
        mState = 0;
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                putt("BluetoothThread.stop server socket: %s\n", e.getMessage());
            }
            mServerSocket = null;
        }
        close(mSocket);
        mSocket = null;
        mOutStream = null;
        if (oldState != 0) setState(0, mAddress);
    }

    private void close(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            putt("BluetoothThread.close: %s\n", e.getMessage());
        }
    }
}
