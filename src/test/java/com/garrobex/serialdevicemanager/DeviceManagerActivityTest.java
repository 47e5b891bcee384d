package com.garrobex.serialdevicemanager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.TestData;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.settings.CommonSettingsActivitySDM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.garrobex.serialdevicemanager.SdmTestSupport.ADDR;
import static com.garrobex.serialdevicemanager.SdmTestSupport.addDevice;
import static com.garrobex.serialdevicemanager.SdmTestSupport.idle;
import static com.garrobex.serialdevicemanager.SdmTestSupport.next;
import static com.garrobex.serialdevicemanager.SdmTestSupport.openDeviceManager;
import static com.garrobex.serialdevicemanager.SdmTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device manager screen: active, connected and recent devices; connect, forget, open settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {

    /**
     * Builds a fresh row view for the position. Its buttons and listeners come from the adapter.
     */
    public static View row(DeviceManagerActivity dm, int position) {
        ListView list = dm.findViewById(R.id.list_devices);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void showsActiveDevicesAndOpensTheirSettings() {
        MainActivity main = startApp(false);
        addDevice("Scanfob 2006", ADDR, 1);
        addDevice("Scanfob UHF", "00:11:22:33:44:66", 2);
        // The second device is made inactive, so only one row is shown.
        DeviceListSingleton.getInstance().setActiveDevice("00:11:22:33:44:66", false);
        // With state 3 the device is in the connected list. State 0 later puts it in the
        // last-connected list.
        DeviceListSingleton.getInstance().setConnectionState(ADDR, 3);

        DeviceManagerActivity dm = openDeviceManager(main).get();

        ListView list = dm.findViewById(R.id.list_devices);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(TestData.texts(row(dm, 0)).contains("Scanfob 2006"));
        assertNotNull(main.sdmHandler.getConnectedDeviceList().get(ADDR));
        DeviceListSingleton.getInstance().setConnectionState(ADDR, 0);
        assertNotNull(main.sdmHandler.getListLastConnected().get(ADDR));

        row(dm, 0).findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(dm).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(ADDR, settings.getStringExtra("address"));
    }

    @Test
    public void removeKeepsOrForgetsTheDevice() {
        MainActivity main = startApp(false);
        addDevice("Scanfob 2006", ADDR, 1);
        DeviceManagerActivity dm = openDeviceManager(main).get();

        // Untick "also remove from the database": only taken off the active list.
        View row = row(dm, 0);
        // A long click opens the remove dialog.
        shadowOf(row).getOnLongClickListener().onLongClick(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.chb_remove_from_db)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ListView) dm.findViewById(R.id.list_devices)).getAdapter().getCount());
        // The device record is still there.
        assertNotNull(DeviceListSingleton.getInstance(true).getDevice(ADDR));

        // Passing true removes the device from both the known list and the device list.
        main.sdmHandler.forgetDevice(ADDR, true);
        assertNull(main.sdmHandler.getKnownDeviceList().get(ADDR));
        assertNull(DeviceListSingleton.getInstance(true).getDevice(ADDR));
    }

    @Test
    public void connectWithBluetoothOffAsksToTurnItOn() {
        MainActivity main = startApp(false);
        addDevice("Scanfob 2006", ADDR, 1);
        DeviceManagerActivity dm = openDeviceManager(main).get();

        // Bluetooth is never enabled here, so connect asks to turn it on instead of connecting.
        row(dm, 0).findViewById(R.id.btnConnectDisconnect).performClick();

        Intent intent = shadowOf(dm).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, intent.getAction());
    }

    @Test
    public void settingsPasswordGuardsCommonSettings() {
        MainActivity main = startApp(false);
        // The password is stored Base64-encoded.
        main.sdmHandler.setSDMSettingsPassword(true, Base64.encodeToString("secret".getBytes(), Base64.DEFAULT));
        DeviceManagerActivity dm = openDeviceManager(main).get();
        // Earlier started activities are cleared, so the null check sees only what the dialog
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        for (String strTry : new String[]{"wrong", "secret"}) {
            shadowOf(dm).clickMenuItem(R.id.common_option);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(strTry);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // A wrong password starts nothing. The second try has to open common settings, which
            // next() picks up.
            if (strTry.equals("wrong"))
                assertNull(shadowOf(dm).getNextStartedActivity());
        }
        next(CommonSettingsActivitySDM.class);
    }
}
