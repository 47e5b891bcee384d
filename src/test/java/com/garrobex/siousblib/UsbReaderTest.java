package com.garrobex.siousblib;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.ftdi.j2xx.FT_Device;
import com.garrobex.loggerlib.Logger;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.TestData;
import com.garrobex.serialdevicemanager.ReaderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A Scanfob on USB through an FTDI serial chip, connected from the app's device manager, sends to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UsbReaderTest {

    static final String USB_NAME = "/dev/bus/usb/001/002";
    static final String ADDR = "PID:0x6001\nVID:0x403";
    static final byte ACK = 6;

    ActivityController<MainActivity> controller;
    volatile boolean plugged = true;

    @After
    public void tearDown() {
        plugged = false;
        ReaderHost.stop(controller);
    }

    @Test
    public void scanfobBarcodeOverFtdiChecksInAttendee() throws Exception {
        attachFtdi(0x6001);
        controller = ReaderHost.startMain("usb", new String[]{"012345678905", "Cy"});
        MainActivity activity = controller.get();
        assertEquals(0, activity.sdmHandler.connectDisconnect(ADDR, "Scanfob-Scanner", 1, 4, USB_NAME, -1, false, false));

        TestData.loopUntil(() -> activity.mConnectedDevices.size() == 1);
        ShadowUsbDeviceConnection chip = shadowOf(openedConnection());
        answerCommands(chip);
        TestData.loopUntil(() -> activity.mConnectedDevices.size() == 1 && activity.mConnectedDevices.get(0).getSetupDone());

        // what the Scanfob sends when it scans: STX, the code, LF
        send(chip, "\u0002012345678905\n".getBytes());
        TestData.loopUntil(() -> ReaderHost.status(activity).equals("Checked in: Cy"));
    }

    /**
     * The chip sends each byte in a packet of its own, after its two modem status bytes. Robolectric's
     * pipe wakes the waiting UsbRequest only on a flush (else within a second), too slow for the app's
     * 7 s setup time, so each packet is flushed.
     */
    static void send(ShadowUsbDeviceConnection chip, byte[] data) throws Exception {
        Field listener = ShadowUsbDeviceConnection.class.getDeclaredField("dataListener");
        listener.setAccessible(true);
        Method request = Class.forName(ShadowUsbDeviceConnection.class.getName() + "$DataListener").getMethod("getUsbRequest");
        request.setAccessible(true);
        Field pipe = ShadowUsbRequest.class.getDeclaredField("incomingDataPipedOutputStream");
        pipe.setAccessible(true);
        OutputStream in = (OutputStream) pipe.get(Shadow.extract(request.invoke(listener.get(chip))));
        for (byte b : data) {
            chip.writeIncomingData(new byte[]{0x01, 0x60, b});
            in.flush();
        }
    }

    /**
     * The Scanfob acknowledges each command the app sends it (commands end in CR). It polls, as a
     * blocking read of Robolectric's pipe wakes only once a second.
     */
    void answerCommands(ShadowUsbDeviceConnection chip) {
        Thread scanfob = new Thread(() -> {
            InputStream commands = chip.getOutgoingDataStream();
            try {
                while (plugged) {
                    if (commands.available() == 0)
                        LockSupport.parkNanos(1000000);
                    else if (commands.read() == 0x0D)
                        send(chip, new byte[]{ACK});
                }
            } catch (Exception e) {
                // unplugged: the app closed the chip
            }
        });
        scanfob.setDaemon(true);
        scanfob.start();
    }

    /**
     * A chip the FTDI driver will not take (an FT232R whose product ID reads 0) is read through
     * Android's own USB API; disconnecting it ends that read thread.
     */
    @Test
    public void disconnectingAChipReadThroughAndroidEndsItsReadThread() throws Exception {
        attachFtdi(0);
        SioUSB.instance = null; // the singleton keeps the last test's context
        SioUSB usb = SioUSB.getInstance(RuntimeEnvironment.getApplication());
        usb.init(new Logger());
        Handler handler = new Handler(Looper.getMainLooper());
        usb.connect(handler, USB_NAME, ADDR, null);
        Field thread = SioUsbDevice.class.getDeclaredField("m_thread");
        thread.setAccessible(true);
        Thread reading = (Thread) thread.get(usb.m_devices.get(0));

        usb.disconnect(handler, USB_NAME, ADDR);
        reading.join(3000);
        assertFalse(reading.isAlive());
    }

    /**
     * Plugs in an FT232R with the given product ID and its bulk IN and OUT endpoints, permission granted. Robolectric's
     * UsbRequest completes once its buffer is full, so the IN endpoint's packets are 3 bytes.
     */
    static void attachFtdi(int productId) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0xFF, 0xFF);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 3, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 45);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder(USB_NAME, 0x0403, productId, 0, 0, 0, "FTDI", "FT232R USB UART", "6.00",
                new UsbConfiguration[]{configuration}, "A1B2C3", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String strPackage) {
                        return "A1B2C3";
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    /** The connection the FTDI driver opened for the app's device. */
    static UsbDeviceConnection openedConnection() throws Exception {
        SioUsbDevice device = SioUSB.getInstance(RuntimeEnvironment.getApplication()).m_devices.get(0);
        Field thread = SioUsbDevice.class.getDeclaredField("m_thread");
        thread.setAccessible(true);
        Object usbThread = thread.get(device);
        Field ftDevice = usbThread.getClass().getDeclaredField("ftDevice");
        ftDevice.setAccessible(true);
        return ((FT_Device) ftDevice.get(usbThread)).getConnection();
    }
}
