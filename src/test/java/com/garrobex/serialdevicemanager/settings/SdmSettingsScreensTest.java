package com.garrobex.serialdevicemanager.settings;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static com.garrobex.serialdevicemanager.SdmTestSupport.ADDR;
import static com.garrobex.serialdevicemanager.SdmTestSupport.addDevice;
import static com.garrobex.serialdevicemanager.SdmTestSupport.appScans;
import static com.garrobex.serialdevicemanager.SdmTestSupport.click;
import static com.garrobex.serialdevicemanager.SdmTestSupport.fragment;
import static com.garrobex.serialdevicemanager.SdmTestSupport.idle;
import static com.garrobex.serialdevicemanager.SdmTestSupport.next;
import static com.garrobex.serialdevicemanager.SdmTestSupport.openCommonSettings;
import static com.garrobex.serialdevicemanager.SdmTestSupport.openDeviceManager;
import static com.garrobex.serialdevicemanager.SdmTestSupport.readerSends;
import static com.garrobex.serialdevicemanager.SdmTestSupport.returnResult;
import static com.garrobex.serialdevicemanager.SdmTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The common settings and the screens under them: data and tag filters, scan modification, triggers. */
@RunWith(RobolectricTestRunner.class)
public class SdmSettingsScreensTest {

    /** Opens a screen under the common settings; the reader "Scanfob 2006" is known. */
    static <T extends BasePreferenceActivity> ActivityController<T> openUnderCommon(String strKey, Class<T> cls) {
        MainActivity main = startApp(false);
        addDevice("Scanfob 2006", ADDR, 1);
        CommonSettingsActivitySDM common = openCommonSettings(openDeviceManager(main).get()).get();
        // Clicking the key on the common settings screen starts the screen under it, so next(cls)
        // can only follow the click.
        click(common, strKey);
        return next(cls);
    }

    @Test
    public void commonSettingsScreenReachesTheReaders() {
        MainActivity main = startApp(false);
        addDevice("Scanfob 2006", ADDR, 1);
        DeviceManagerActivity dm = openDeviceManager(main).get();
        CommonSettingsActivitySDM common = openCommonSettings(dm).get();

        // The vibrate checkbox starts checked, so unchecking it is a real change that the handler
        // must pick up.
        CheckBoxPreference vibrate = (CheckBoxPreference) fragment(common).findPreference("pref_vibrate_on_scan");
        assertTrue(vibrate.isChecked());
        vibrate.setChecked(false);
        // Back comes first, and then the result is handed to the device manager. Only after both
        // do the handler's settings change.
        common.onBackPressed();
        returnResult(dm, common);

        assertFalse(main.sdmHandler.getScannerCommonSettings().bVibrateOnScan);
        // A common setting also reaches the settings of each known reader, here the one at ADDR.
        assertFalse(main.sdmHandler.getScannerSettings(ADDR).bVibrateOnScan);
    }

    @Test
    public void commonSettingsAreKeptAcrossRestart() {
        MainActivity main = startApp(false);
        ScannerCommonParams params = main.sdmHandler.getScannerCommonSettings();
        params.bVibrateOnScan = false;
        params.bSowBatt = false;
        params.bAutoReconnect = true;
        params.bSound_on_scan = false;
        main.sdmHandler.setScannerCommonSettings(params);
        // The default here is true, so reading false proves that setScannerCommonSettings wrote
        // the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("pref_vibrate_on_scan", true));

        // A fresh start must read the values back from storage. The flags mix true and false, so a
        // start that ignores what was stored cannot match them all.
        ScannerCommonParams read = startApp(false).sdmHandler.getScannerCommonSettings();
        assertFalse(read.bVibrateOnScan);
        assertFalse(read.bSowBatt);
        assertTrue(read.bAutoReconnect);
        assertFalse(read.bSound_on_scan);
    }

    @Test
    public void clipAtStartThenLeadingZerosShortenReaderData() {
        ActivityController<ScanModificationSettingsActivitySDM> mod = openUnderCommon("pref_scan_modification_sdm_btn", ScanModificationSettingsActivitySDM.class);
        List<String> scans = appScans();
        ((CheckBoxPreference) fragment(mod.get()).findPreference("pref_clip_scan_data_btn")).setChecked(true);
        click(mod.get(), "pref_clip_scan_data_btn");
        ((EditTextPreference) fragment(mod.get()).findPreference("clip_at_start_sdm")).setText("2");
        ((CheckBoxPreference) fragment(mod.get()).findPreference("do_not_post_leading_0_sdm")).setChecked(true);
        mod.get().onBackPressed();
        // The changed settings reach the handler before the reader sends anything.
        idle();

        readerSends(ADDR, "XY001234");

        // Clipping runs before zero removal. "XY001234" clipped by 2 gives "001234", and dropping
        // the leading zeros gives "1234". The other order would keep "001234", since "XY001234"
        // has no leading zero.
        assertEquals(Collections.singletonList("1234"), scans);
    }

    @Test
    public void volumeUpBecomesTheConstantReadKey() {
        ActivityController<TriggerSettingsActivitySDM> trigger = openUnderCommon("pref_triggers_sdm_btn", TriggerSettingsActivitySDM.class);
        // 24 is Android's KEYCODE_VOLUME_UP. It is no trigger while triggers are off.
        assertFalse(SdmSingleton.getInstance().getDeviceHandler().checkTriggerKeyCode(0, 24, 0));
        ((CheckBoxPreference) fragment(trigger.get()).findPreference("pref_enable_triggers_btn")).setChecked(true);
        ((ListPreference) fragment(trigger.get()).findPreference("pref_trigger_command_mode_key_sdm")).setValue("Volume up");
        trigger.get().onBackPressed();

        assertTrue(SdmSingleton.getInstance().getDeviceHandler().checkTriggerKeyCode(0, 24, 0));
        // 25 is KEYCODE_VOLUME_DOWN. Only the chosen key becomes the trigger.
        assertFalse(SdmSingleton.getInstance().getDeviceHandler().checkTriggerKeyCode(0, 25, 0));
    }

}
