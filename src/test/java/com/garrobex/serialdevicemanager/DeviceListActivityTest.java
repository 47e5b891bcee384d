package com.garrobex.serialdevicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.garrobex.serialdevicemanager.SdmTestSupport.idle;
import static com.garrobex.serialdevicemanager.SdmTestSupport.next;
import static com.garrobex.serialdevicemanager.SdmTestSupport.openDeviceManager;
import static com.garrobex.serialdevicemanager.SdmTestSupport.returnResult;
import static com.garrobex.serialdevicemanager.SdmTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery: paired and new Bluetooth devices, a BLE scan and attached USB devices, with the type filter. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * The name and type are set on the shadow, because the lists show the name and the filter goes
     * by the device.
     */
    static BluetoothDevice btDevice(String strAddr, String strName, int iType) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strAddr);
        shadowOf(device).setName(strName);
        shadowOf(device).setType(iType);
        return device;
    }

    static void found(BluetoothDevice device) {
        // Stands in for discovery: an ACTION_FOUND broadcast. The RSSI extra is a short, as the
        // platform sends it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        // Runs the receiver before anything is asserted.
        idle();
    }

    static List<String> names(DeviceListActivity activity, int iListId) {
        ListAdapter adapter = ((ListView) activity.findViewById(iListId)).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            list.add(((SioDevice) adapter.getItem(i)).getDeviceName());
        return list;
    }

    static DeviceListActivity openDeviceList(DeviceManagerActivity dm) {
        dm.findViewById(R.id.add_device).performClick();
        // The add button starts the device list screen; next() returns the started activity.
        return next(DeviceListActivity.class).get();
    }

    @Test
    public void listsWhatTheShadowsOfferAndAddsThePickedDevice() {
        MainActivity main = startApp(true);
        // The paired device is set before the device manager opens, so it shows in the paired
        // list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(btDevice("00:11:22:33:44:01", "Scanfob 2006", BluetoothDevice.DEVICE_TYPE_CLASSIC)));
        // The USB device appears under its path name. The serial reader returns the same serial
        // the builder is given.
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x403, 0x6001, 0, 0, 0, "FTDI", "FT232R", "1.0",
                new UsbConfiguration[0], "A1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String strPackage) {
                return "A1";
            }
        });
        // The device is attached to the USB manager before the device manager opens.
        shadowOf((UsbManager) main.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        DeviceManagerActivity dm = openDeviceManager(main).get();

        DeviceListActivity list = openDeviceList(dm);
        found(btDevice("00:11:22:33:44:02", "Scanfob UHF 1128", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        ScanResult ble = new ScanResult(btDevice("00:11:22:33:44:03", "SUH-0003", BluetoothDevice.DEVICE_TYPE_LE), null, -60, 0);
        // Delivers the BLE result straight to every registered scan callback.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ble);
        idle();

        // Only the bonded device is listed as paired. Classic, BLE and USB finds all go to the
        // new-devices list.
        assertEquals(Collections.singletonList("Scanfob 2006"), names(list, R.id.paired_devices));
        List<String> found = names(list, R.id.new_devices);
        assertTrue(found.toString(), found.contains("Scanfob UHF 1128"));
        assertTrue(found.toString(), found.contains("SUH-0003"));
        assertTrue(found.toString(), found.contains("/dev/bus/usb/001/002"));

        ListView paired = list.findViewById(R.id.paired_devices);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        // Picking a row finishes the list. returnResult hands its result back to the device
        // manager.
        assertTrue(list.isFinishing());
        returnResult(dm, list);

        assertTrue(DeviceListSingleton.getInstance().isDeviceActive("00:11:22:33:44:01"));
        // The picked device becomes active and is the only row.
        assertEquals(1, ((ListView) dm.findViewById(R.id.list_devices)).getAdapter().getCount());
    }

    @Test
    public void typeFilterHidesDevicesOfOtherTypes() {
        MainActivity main = startApp(true);
        // The filter is switched on before the list opens.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("enable_device_filter", true).commit();
        DeviceListActivity list = openDeviceList(openDeviceManager(main).get());

        found(btDevice("00:11:22:33:44:02", "Scanfob 2006", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        found(btDevice("00:11:22:33:44:04", "Headset 4", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        // Headset 4 is hidden because of its type, not because of its address.
        assertEquals(Collections.singletonList("Scanfob 2006"), names(list, R.id.new_devices));

        // The filter menu item turns the filter off, so a later headset is listed.
        shadowOf(list).clickMenuItem(R.id.action_filter);
        found(btDevice("00:11:22:33:44:05", "Headset 5", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        assertTrue(names(list, R.id.new_devices).contains("Headset 5"));
    }
}
