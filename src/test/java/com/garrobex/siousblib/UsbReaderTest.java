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
import android.os.Parcelable;

import com.ftdi.j2xx.FT_Device;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.TestData;
import com.garrobex.serialdevicemanager.ReaderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Scanfob on USB through an FTDI serial chip, connected from the app's device manager, sends to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UsbReaderTest {

    static final String USB_NAME = "/dev/bus/usb/001/002";
    static final String ADDR = "PID:0x6001\nVID:0x403";
    // the FTDI chip's two modem status bytes, then what the Scanfob sends: STX, the code, LF
    static final byte[] PACKET = ("\u0001\u0060\u0002012345678905\n").getBytes();

    ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        ReaderHost.stop(controller);
    }

    @Test
    public void scanfobBarcodeOverFtdiChecksInAttendee() throws Exception {
        attachFtdi();
        controller = ReaderHost.startMain("usb", new String[]{"012345678905", "Cy"});
        MainActivity activity = controller.get();
        java.io.FileOutputStream dbg = new java.io.FileOutputStream("/tmp/usblog.txt", true);
        com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger.setiLogger(d -> { try { dbg.write(d); dbg.flush(); } catch (Exception e) {} });
        assertEquals(0, activity.sdmHandler.connectDisconnect(ADDR, "Scanfob-Scanner", 1, 4, USB_NAME, -1, false, false));

        TestData.loopUntil(() -> activity.mConnectedDevices.size() == 1);
        shadowOf(openedConnection()).writeIncomingData(PACKET);
        TestData.loopUntil(() -> ReaderHost.status(activity).equals("Checked in: Cy"));
    }

    /**
     * Plugs in an FT232R with its bulk IN and OUT endpoints, permission granted. Robolectric's
     * UsbRequest completes once its buffer is full, so the IN packets are the packet's size.
     */
    static void attachFtdi() {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0xFF, 0xFF);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET.length, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 45);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder(USB_NAME, 0x0403, 0x6001, 0, 0, 0, "FTDI", "FT232R USB UART", "6.00",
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
