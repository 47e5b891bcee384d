package com.garrobex.mobileattendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Destroys every activity the test started, so their receivers do not carry over into the next
     * test.
     */
    @After
    public void tearDown() {
        TestData.finishAll();
    }

    /** Starts the activity the intent names and returns its preference fragment. */
    static PreferenceFragment startPreferences(Intent intent) {
        // The class comes from the intent's component, so this works for any preference screen the
        // settings open.
        Activity activity = TestData.start(StartApp.activityClass(intent.getComponent().getClassName()), intent).get();
        // Returns null if the activity puts no fragment in R.id.content.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    static PreferenceFragment openSettings() {
        MainActivity main = TestData.start(MainActivity.class, null).get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return startPreferences(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Clicks the preference with key strKey and runs the queued main-looper work, so dialogs and
     * activity starts have happened. Returns the next activity the fragment's activity started, or
     * null if none.
     */
    static Intent click(PreferenceFragment fragment, String strKey) {
        fragment.findPreference(strKey).performClick(fragment.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void versionAndDeviceIdAreShown() {
        PreferenceFragment settings = openSettings();

        // The summary is compared exactly, leading space included.
        assertEquals(" Ver: [182] -release-noplay", settings.findPreference("app_version").getSummary().toString());
        Preference deviceId = settings.findPreference("device_id");
        assertEquals(Constants.DEVICE_ID, deviceId.getSummary().toString());
        // DEVICE_ID must be exactly 16 characters long.
        assertEquals(16, Constants.DEVICE_ID.length());
    }

    @Test
    public void autoSendLogAsksForTheLogsNameAndPassword() {
        PreferenceFragment settings = openSettings();
        click(settings, "auto_send_log");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_associated_with_log)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.password_for_sending_log)).setText("pw");
        // The main looper is idled so the button's handling finishes before the preferences are
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // These two keys go to the default shared preferences, not to "MA-prefs".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Ann", prefs.getString("auto_send_log_name", null));
        assertEquals("pw", prefs.getString("auto_send_log_password", null));
    }

    @Test
    public void dataFilterOptionsChangeTheFilter() {
        // The filter screen is reached through its link in the settings. MainActivityTest.scan
        // feeds scans to the main screen, which reads this setting.
        PreferenceFragment filter = startPreferences(click(openSettings(), "settings_data_filter_option"));
        MainActivityTest.scan("A1");
        MainActivityTest.scan("A1");
        // by default a repeated badge is taken again
        assertNull(ShadowToast.getTextOfLatestToast());

        // New badge B2 is used so the earlier A1 scans cannot affect whether the repeat is
        // filtered.
        click(filter, "data_filter_see_as_new");
        MainActivityTest.scan("B2");
        MainActivityTest.scan("B2");

        assertEquals("Data filtered", ShadowToast.getTextOfLatestToast());
        // The default of true makes a missing key fail this check. The file is package name +
        // "_preferences", the same file getDefaultSharedPreferences uses.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0).getBoolean("data_filter_see_as_new", true));
    }
}
