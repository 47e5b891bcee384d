package com.garrobex.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.serialdevicemanager.ReaderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Scanfob on BLE (a TruConnect module), connected from the app's device manager, sends to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BleReaderTest {

    static final String ADDR = "00:11:22:33:44:77";
    static final String NAME = "Scanfob-1234";
    static final UUID TRUCONNECT = UUID.fromString("175f8f23-a570-49bd-9627-815a6a27de2a");
    static final UUID TX = UUID.fromString("cacc07ff-ffff-4c48-8fae-a9ef71b75e26");
    static final UUID RX = UUID.fromString("1cce1ea8-bd34-4813-a00a-c76e028fadcb");
    static final UUID MODE = UUID.fromString("20b9794f-da1a-4d14-8014-a0fb9cefb2f7");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        ReaderHost.stop(controller);
    }

    @Test
    public void scanfobBarcodeOverBleChecksInAttendee() throws Exception {
        controller = ReaderHost.startMain("ble", new String[]{"012345678905", "Ann"});
        MainActivity activity = controller.get();
        assertEquals(0, activity.sdmHandler.connect(ADDR, NAME, 2));

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
        runUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt module = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(TRUCONNECT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = characteristic(module, service, TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(module, service, RX, BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(module, service, MODE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        module.addDiscoverableService(service);
        BluetoothGattCallback app = module.getGattCallback();
        module.setGattCallback(answerLater(app, tx));
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        runUntil(() -> activity.mConnectedDevices.size() == 1 && activity.mConnectedDevices.get(0).getSetupDone());

        send(app, gatt, tx, "\u0002012345678905\n");
        runUntil(() -> ReaderHost.status(activity).equals("Checked in: Ann"));
    }

    static BluetoothGattCharacteristic characteristic(ShadowBluetoothGatt module, BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        module.allowCharacteristicNotification(c);
        return c;
    }

    /** The module notifies the characteristic's new value. */
    static void send(BluetoothGattCallback app, BluetoothGatt gatt, BluetoothGattCharacteristic c, String strData) {
        c.setValue(strData.getBytes());
        app.onCharacteristicChanged(gatt, c);
    }

    /**
     * The module: it answers the name request (remote command mode) and the Scanfob acknowledges
     * each command (ending in CR), on TX. Robolectric completes GATT requests inside the call; a
     * device completes them afterwards, as this does.
     */
    static BluetoothGattCallback answerLater(BluetoothGattCallback app, BluetoothGattCharacteristic tx) {
        Handler handler = new Handler(Looper.getMainLooper());
        return new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                handler.post(() -> app.onServicesDiscovered(gatt, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                String strWritten = new String(c.getValue());
                handler.post(() -> app.onCharacteristicWrite(gatt, c, status));
                if (!c.getUuid().equals(RX))
                    return;
                if (strWritten.equals("get gap.device_name\r\n"))
                    handler.post(() -> send(app, gatt, tx, "R000014\r\n" + NAME + "\r\n"));
                else if (strWritten.endsWith("\r"))
                    handler.post(() -> send(app, gatt, tx, "\u0006"));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                handler.post(() -> app.onCharacteristicRead(gatt, c, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                handler.post(() -> app.onDescriptorWrite(gatt, d, status));
            }
        };
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 20 s. */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
