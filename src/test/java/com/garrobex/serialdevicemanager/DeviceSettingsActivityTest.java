/*
 * Opens per-reader settings from the device manager under Robolectric and checks where their
 * values and tag operations end up. openSettings adds a device, optionally marks it connected, and
 * clicks the settings button in the first manager row. Each operation test then clicks a
 * preference, takes the activity it started with next(), fills in its fields, and passes its
 * result back to the settings screen with returnResult. The tests cover saving a post format, row
 * summaries of an RFID reader and a built-in reader, iTAG defaults, write EPC, lock and write user
 * data, and the EPC monitor choosing the tag it then keeps out of the app's scans.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.settings.ITagSettingActivitySDM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static com.garrobex.serialdevicemanager.SdmTestSupport.ADDR;
import static com.garrobex.serialdevicemanager.SdmTestSupport.addDevice;
import static com.garrobex.serialdevicemanager.SdmTestSupport.appScans;
import static com.garrobex.serialdevicemanager.SdmTestSupport.click;
import static com.garrobex.serialdevicemanager.SdmTestSupport.fragment;
import static com.garrobex.serialdevicemanager.SdmTestSupport.idle;
import static com.garrobex.serialdevicemanager.SdmTestSupport.next;
import static com.garrobex.serialdevicemanager.SdmTestSupport.openDeviceManager;
import static com.garrobex.serialdevicemanager.SdmTestSupport.readerSends;
import static com.garrobex.serialdevicemanager.SdmTestSupport.returnResult;
import static com.garrobex.serialdevicemanager.SdmTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Per-scanner settings and the tag operations opened from them; the EPC monitor. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    /**
     * Device name shared by most tests. Its settings screen has the EPC post format and tag
     * operation preferences they click.
     */
    static final String UHF = "Scanfob-UHF 0001";

    /** Opens the settings of the reader from its row in the device manager. */
    static ActivityController<DeviceSettingsActivity> openSettings(MainActivity main, String strName, boolean bConnected) {
        // The device is added before the manager opens, so it is already in the list when the
        // first row is clicked.
        addDevice(strName, ADDR, 1);
        // Only a connected reader takes connection state 3. tagOperationsNeedAConnectedReader
        // relies on it being left unset.
        if (bConnected)
            DeviceListSingleton.getInstance().setConnectionState(ADDR, 3);
        DeviceManagerActivity dm = openDeviceManager(main).get();
        // Row 0 is assumed to be the added device. The iTAG test looks up its row by position in
        // the adapter instead.
        DeviceManagerActivityTest.row(dm, 0).findViewById(R.id.btnSettings).performClick();
        return next(DeviceSettingsActivity.class);
    }

    @Test
    public void postFormatIsKeptForTheReader() {
        MainActivity main = startApp(false);
        DeviceSettingsActivity settings = openSettings(main, UHF, false).get();

        ((ListPreference) settings.settingsFragment.findPreference("pref_epc_post")).setValue("ASCII");
        // Leaving with back must finish with RESULT_OK and the device address as an extra. The new
        // format is then expected both in the handler's scanner settings and in the device list's
        // scanner params.
        settings.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(ADDR, shadowOf(settings).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("ASCII", main.sdmHandler.getScannerSettings(ADDR).epc_posting_format);
        assertEquals("ASCII", DeviceListSingleton.getInstance(true).getDevice(ADDR).getScannerParams().epc_posting_format);
    }

    /** The seek-bar rows show their values: every row of an RFID reader's settings, and a built-in reader's. */
    @Test
    public void settingsScreensLayOutEveryRow() {
        // The model is set before the app starts, so the manager offers a built-in reader whose
        // settings are opened further down.
        ShadowBuild.setModel("SG7100");
        MainActivity main = startApp(false);
        PreferenceFragment rfid = fragment(openSettings(main, UHF, true).get());
        ListView rows = rfid.getView().findViewById(android.R.id.list);
        // Asks the adapter for every row's view, so each preference row is laid out once. A row
        // that fails to build fails the test here.
        for (int i = 0; i < rows.getCount(); i++)
            rows.getAdapter().getView(i, null, rows);
        // Default summary of the scanning-time seek bar.
        assertEquals("Current value is: 400 ms", rfid.findPreference("pref_scanning_time").getSummary());

        // findViewById returns the first settings button in the manager's layout, which here is
        // expected to open the built-in reader's settings.
        openDeviceManager(main).get().findViewById(R.id.btnSettings).performClick();
        PreferenceFragment builtIn = fragment(next(BuildInReaderSettingsActivity.class).get());
        assertEquals("Current value is: 15 dB", builtIn.findPreference("pref_buildin_reader_power").getSummary());
    }

    @Test
    public void iTagSettingsOpenWithTheITagDefaults() {
        MainActivity main = startApp(false);
        SioDevice itag = addDevice("iTAG 001", "00:11:22:33:44:99", 2);
        DeviceManagerActivity dm = openDeviceManager(main).get();
        // Other rows can come before the iTAG, so its row index is taken from the adapter's
        // position of that device.
        ArrayAdapter<SioDevice> rows = (ArrayAdapter<SioDevice>) ((ListView) dm.findViewById(R.id.list_devices)).getAdapter();
        DeviceManagerActivityTest.row(dm, rows.getPosition(itag)).findViewById(R.id.btnSettings).performClick();
        PreferenceFragment settings = fragment(next(ITagSettingActivitySDM.class).get());
        // The iTAG settings screen opens with "Near" as the warning distance.
        assertEquals("Near", ((ListPreference) settings.findPreference("pref_itag_warning_distance_sdm")).getValue());
    }

    @Test
    public void writeEpcWaitsForTheNextTag() {
        DeviceSettingsActivity settings = openSettings(startApp(false), UHF, true).get();
        click(settings, "pref_write_epc");
        WriteTagActivity write = next(WriteTagActivity.class).get();
        ((EditText) write.findViewById(R.id.editTag)).setText("3000E2001234");
        write.findViewById(R.id.btn_write_tag).performClick();
        // The write screen closes at once. The write itself happens through the reader, whose tag
        // ID must then contain the EPC.
        assertTrue(write.isFinishing());
        // Delivers the write screen's result to onActivityResult of the settings screen.
        returnResult(settings, write);

        String tag = SioDeviceAccessorMain.getDevice().getTagID(DeviceListSingleton.getInstance().getDevice(ADDR));
        assertTrue(tag, tag.contains("3000E2001234"));
    }

    @Test
    public void tagOperationsNeedAConnectedReader() {
        DeviceSettingsActivity settings = openSettings(startApp(false), UHF, false).get();
        for (String strKey : new String[]{"pref_write_epc", "pref_write_user_data", "pref_lock_tag"}) {
            // Resets toasts so the latest toast is the one from this key's click. Without the
            // reset, a stale message from the previous key could pass.
            ShadowToast.reset();
            click(settings, strKey);
            // The key is the assertion message, so a failure names which of the three operations
            // let a disconnected reader through.
            assertEquals(strKey, settings.getString(R.string.device_isnt_connected_sdm), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lockTagHandsThePayloadToTheReader() {
        DeviceSettingsActivity settings = openSettings(startApp(false), UHF, true).get();
        click(settings, "pref_lock_tag");
        LockTagActivity lock = next(LockTagActivity.class).get();
        // The lock screen's widgets are found by position: the field is child 1 and the button
        // child 2. Reordering that layout breaks this test.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(1)).setText("0A0B");
        layout.getChildAt(2).performClick();

        // The payload text is passed back unchanged in the "payload" extra.
        assertEquals("0A0B", shadowOf(lock).getResultIntent().getStringExtra("payload"));
        returnResult(settings, lock);
    }

    @Test
    public void writeUserDataHandsTheDataToTheReader() {
        DeviceSettingsActivity settings = openSettings(startApp(false), UHF, true).get();
        click(settings, "pref_write_user_data");
        WriteUserDataActivity write = next(WriteUserDataActivity.class).get();
        // Data that is not hex is refused and the screen stays open for a correction.
        ((EditText) write.findViewById(R.id.editData)).setText("ZZ");
        write.findViewById(R.id.btn_write_data).performClick();
        // Invalid hex leaves the result canceled and the screen open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(write).getResultCode());
        assertFalse(write.isFinishing());

        ((EditText) write.findViewById(R.id.editData)).setText("48656C6C6F");
        write.findViewById(R.id.btn_write_data).performClick();

        assertEquals("Hello", shadowOf(write).getResultIntent().getStringExtra("data"));
        returnResult(settings, write);

        // A byte of 0x80 or above stays one char of that value, not a replacement char.
        click(settings, "pref_write_user_data");
        write = next(WriteUserDataActivity.class).get();
        ((EditText) write.findViewById(R.id.editData)).setText("48C9");
        write.findViewById(R.id.btn_write_data).performClick();

        assertEquals("H\u00C9", shadowOf(write).getResultIntent().getStringExtra("data"));
        returnResult(settings, write);
    }

    @Test
    public void monitorPicksTheHeartbeatTag() {
        MainActivity main = startApp(false);
        // The device is added without a connection state.
        addDevice(UHF, ADDR, 1);
        // Collects the data the app receives as scans, so the test can check that monitored tags
        // stay out of it.
        List<String> scans = appScans();
        DeviceManagerActivity dm = openDeviceManager(main).get();
        shadowOf(dm).clickMenuItem(R.id.action_monitor_epc);
        ActivityController<MonitorEPCActivity> monitor = next(MonitorEPCActivity.class);

        // While the monitor is open, a read only adds a row to its list and is not passed on as a
        // scan.
        readerSends(ADDR, "E200AA");
        assertTrue(scans.isEmpty());
        // The tag list is child 1 of the monitor's root layout.
        ListView list = (ListView) ((LinearLayout) ((android.view.ViewGroup) monitor.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the single row picks that EPC. Closing the monitor and idling lets the choice
        // be saved.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        monitor.pause().stop().destroy();
        idle();

        // The chosen EPC is stored under heartbeat_tag in the default preferences.
        assertEquals("E200AA", PreferenceManager.getDefaultSharedPreferences(main).getString("heartbeat_tag", ""));
        readerSends(ADDR, "E200AA");
        readerSends(ADDR, "E200BB");
        // From then on the heartbeat tag is dropped, and only the other tag reaches the app as a
        // scan.
        assertEquals(Collections.singletonList("E200BB"), scans);
    }
}
