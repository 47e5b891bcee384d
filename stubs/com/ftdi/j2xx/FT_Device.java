// Stand-in for the FTDI D2xx Java driver's device (com.ftdi.j2xx.FT_Device), written over
// Android's USB host API with FTDI's vendor requests. Only the members SioUsbDevice calls.
package com.ftdi.j2xx;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.apache.http.util.ByteArrayBuffer;

import java.nio.ByteBuffer;

public class FT_Device {
    private static final int REQTYPE_OUT = 0x40;
    private static final int SIO_RESET = 0;
    private static final int SIO_SET_FLOW_CTRL = 2;
    private static final int SIO_SET_BAUD_RATE = 3;
    private static final int SIO_SET_DATA = 4;
    private static final int SIO_SET_BITMODE = 0x0B;
    private static final int REQTYPE_IN = 0xC0;
    private static final int SIO_SET_LATENCY_TIMER = 0x09;
    private static final int SIO_GET_LATENCY_TIMER = 0x0A;
    private static final int FTDI_BASE_CLOCK = 3000000;

    private final UsbDeviceConnection mConnection;
    private final UsbInterface mInterface;
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;
    private volatile boolean mOpen;
    private volatile boolean mInTaskStopped;
    private final ByteArrayBuffer mQueue = new ByteArrayBuffer(0);
    private final Thread mInTask;

    FT_Device(UsbDevice device, UsbDeviceConnection connection) {
        mConnection = connection;
        mInterface = device.getInterface(0);
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) mIn = ep;
            else mOut = ep;
        }
        mConnection.claimInterface(mInterface, true);
        mConnection.controlTransfer(REQTYPE_OUT, SIO_RESET, 0, 0, null, 0, 0);
        mOpen = true;
        // Reads the bulk IN endpoint into the receive queue, one packet per request. Each packet
        // starts with two modem status bytes, which are dropped.
        final UsbRequest request = new UsbRequest();
        final boolean bReading = mIn != null && request.initialize(mConnection, mIn);
        mInTask = new Thread("FT_Device-in") {
            @Override
            public void run() {
                if (!bReading) return;
                ByteBuffer buf = ByteBuffer.allocate(mIn.getMaxPacketSize() > 0 ? mIn.getMaxPacketSize() : 64);
                while (mOpen) {
                    if (mInTaskStopped) {
                        pause();
                        continue;
                    }
                    buf.clear();
                    if (!request.queue(buf) || mConnection.requestWait() != request) {
                        pause();
                        continue;
                    }
                    int n = buf.position();
                    if (n > 2) {
                        synchronized (mQueue) {
                            mQueue.append(buf.array(), 2, n - 2);
                        }
                    }
                }
            }
        };
        mInTask.setDaemon(true);
        mInTask.start();
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    public synchronized void close() {
        mOpen = false;
        mConnection.releaseInterface(mInterface);
        mConnection.close();
    }

    public int getQueueStatus() {
        synchronized (mQueue) {
            return mQueue.length();
        }
    }

    /**
     * Returns at once with at most length queued bytes, and 0 when the queue is empty, whereas the
     * FTDI driver's read(data, length) waits up to its read timeout for length bytes.
     */
    public int read(byte[] data, int length) {
        synchronized (mQueue) {
            int n = Math.min(length, mQueue.length());
            System.arraycopy(mQueue.buffer(), 0, data, 0, n);
            byte[] rest = mQueue.toByteArray();
            mQueue.clear();
            mQueue.append(rest, n, rest.length - n);
            return n;
        }
    }

    public int write(byte[] data, int length) {
        if (!mOpen || mOut == null) return -1;
        return mConnection.bulkTransfer(mOut, data, length, 1000);
    }

    public boolean setBitMode(byte mask, byte mode) {
        return control(SIO_SET_BITMODE, (mask & 0xFF) | ((mode & 0xFF) << 8), 0);
    }

    public boolean setBaudRate(int baudRate) {
        // divisor in 1/8 steps of the 3 MHz clock: integer part in bits 0-13, fraction code in 14-16
        int div8 = (FTDI_BASE_CLOCK * 8 + baudRate / 2) / baudRate;
        int[] fracCode = {0, 3, 2, 4, 1, 5, 6, 7};
        int value = (div8 >> 3) | (fracCode[div8 & 7] << 14);
        return control(SIO_SET_BAUD_RATE, value & 0xFFFF, value >> 16);
    }

    public boolean setDataCharacteristics(byte dataBits, byte parity, byte stopBits) {
        return control(SIO_SET_DATA, (dataBits & 0xFF) | ((parity & 0x07) << 8) | ((stopBits & 0x03) << 11), 0);
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return control(SIO_SET_FLOW_CTRL, (xon & 0xFF) | ((xoff & 0xFF) << 8), flowControl & 0xFFFF);
    }

    /** Clears the receive queue (flags bit 0) and/or the transmit buffer (bit 1). */
    public boolean purge(byte flags) {
        if ((flags & 1) != 0) {
            synchronized (mQueue) {
                mQueue.clear();
            }
            control(SIO_RESET, 1, 0);
        }
        if ((flags & 2) != 0) control(SIO_RESET, 2, 0);
        // Gives true even when a reset request fails, whereas the FTDI driver's purge reports that
        // failure as false.
        return true;
    }

    public void stopInTask() {
        mInTaskStopped = true;
    }

    public void restartInTask() {
        mInTaskStopped = false;
    }

    /** The USB connection, for the EEPROM controllers' vendor requests. */
    public UsbDeviceConnection getConnection() {
        return mConnection;
    }

    /** The chip's latency timer in ms, or -1 when it can't be read. */
    public int getLatencyTimer() {
        byte[] buf = new byte[1];
        int n = mConnection.controlTransfer(REQTYPE_IN, SIO_GET_LATENCY_TIMER, 0, 0, buf, 1, 0);
        return n == 1 ? (buf[0] & 0xFF) : -1;
    }

    public boolean setLatencyTimer(int latency) {
        return control(SIO_SET_LATENCY_TIMER, latency & 0xFF, 0);
    }

    private boolean control(int request, int value, int index) {
        return mOpen && mConnection.controlTransfer(REQTYPE_OUT, request, value, index, null, 0, 0) >= 0;
    }
}
