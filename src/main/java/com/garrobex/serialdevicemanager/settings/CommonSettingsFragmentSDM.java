/*
 * Runs the common scanner settings screen built from R.xml.common_scanners_pref_sdm, keeping sound
 * choices and switches in the app's default SharedPreferences. onCreate binds the preferences,
 * attaches click and change listeners and fills the sound summaries, and onResume refreshes the
 * data-filter and scan-modification summaries through updateSummaries. A sound is chosen either
 * through the system ringtone picker, whose answer comes back to onActivityResult keyed by request
 * code, or through a dialog's "Set default" button that installs a bundled raw sound via UtilsSDM.
 * Both routes store the URI string with saveSoundPref and show the ringtone's title as the
 * summary.
 */
package com.garrobex.serialdevicemanager.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;

import com.garrobex.genuine.ScannerTypeDetector;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.devicemanager.DataFilterSingleton;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;

import java.util.ArrayList;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

/**
 * It registers itself as a SharedPreferences listener in onResume and removes itself in onStop,
 * but its callback body is empty, so no stored change refreshes the screen by itself.
 */
public class CommonSettingsFragmentSDM extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * findPreference looks preferences up by these strings, so each must match a key in the XML
     * for the listener setup in onCreate to find its preference. The sound-file keys hold ringtone
     * URI strings, where an empty string means none chosen.
     */
    public static String keySoundOnScan = "pref_sound_on_scan";
    public static String keySoundFileOnScan = "pref_sound_file_on_scan_sdm";
    public static String keySoundOnScanPresent = "pref_sound_on_scan_present";
    public static String keySoundFileOnScanPresent = "pref_sound_file_on_scan_present_sdm";

    /**
     * keyAlarmOutOfRange switches the whole alarm and decides whether the sound and vibrate
     * checkboxes are on screen, while keyAlarmOutOfRangeSound holds the alarm's URI string apart
     * from its enable checkbox.
     */
    public static String keyAlarmOutOfRangeSoundEnable = "pref_alarm_out_of_range_sound_enable";
    public static String keyAlarmOutOfRangeSound = "pref_alarm_out_of_range_sound";
    public static String keyAlarmOutOfRangeVibrate = "pref_alarm_out_of_range_vibrate";
    public static String keyAlarmOutOfRange = "pref_alarm_out_of_range";

    public static String keyLaunchAppForScanData = "pref_launch_app_for_scan_data";

    public static String keyScanAndConnectLastDevice = "pref_scan_and_connect_last_device";

    // Request codes for startActivityForResult
    private static final int ACTIVITY_SET_RINGTONE_FOR_SCAN = 1;
    private static final int ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE = 2;
    /**
     * onActivityResult has no case for this code, so the filter summary is brought up to date by
     * updateSummaries when onResume runs on return instead.
     */
    private static final int ACTIVITY_SET_DATA_FILTER = 3;
    private static final int ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT = 4;

    /**
     * The two sound checkboxes switch the feature, while the file preferences beside them only
     * open a chooser and show the chosen title as their summary.
     */
    private CheckBoxPreference soundOnScanPref;
    private Preference soundFileOnScanPref;

    private CheckBoxPreference soundOnScanPresentPref;
    private Preference soundFileOnScanPresentPref;

    /**
     * The sound and vibrate preferences are removed from and re-added to the screen by
     * setOutOfRangeAlarmVisible, so these fields keep them reachable while detached.
     */
    private CheckBoxPreference outOfRangeSoundPref;
    private CheckBoxPreference outOfRangePref;
    private CheckBoxPreference outOfRangeVibratePref;

    private CheckBoxPreference scanAndConnectPref;

    /**
     * Stored URIs read once in onCreate; an empty value makes turning the matching checkbox on ask
     * for a sound right away.
     */
    String soundOnScanUri;
    String soundOnScanPresentUri;

    /**
     * Both are looked up in onCreate and afterwards only have their summaries written, by
     * updateSummaries.
     */
    Preference scanModificationPreference;
    Preference filterPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any findPreference call, which only searches preferences already
        // inflated into this fragment.
        addPreferencesFromResource(R.xml.common_scanners_pref_sdm);

        soundOnScanPref = (CheckBoxPreference) findPreference(keySoundOnScan);
        soundFileOnScanPref = (Preference) findPreference(keySoundFileOnScan);
        soundOnScanPresentPref = (CheckBoxPreference) findPreference(keySoundOnScanPresent);
        soundFileOnScanPresentPref = (Preference) findPreference(keySoundFileOnScanPresent);

        outOfRangeSoundPref = (CheckBoxPreference) findPreference(keyAlarmOutOfRangeSoundEnable);
        outOfRangePref = (CheckBoxPreference) findPreference(keyAlarmOutOfRange);
        outOfRangeVibratePref = (CheckBoxPreference) findPreference(keyAlarmOutOfRangeVibrate);

        scanAndConnectPref = (CheckBoxPreference) findPreference(keyScanAndConnectLastDevice);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        soundOnScanUri = prefs.getString(keySoundFileOnScan, "");

        // Normalizing to an empty string lets the length() checks in the listeners and below run
        // without null tests.
        if (soundOnScanUri == null) soundOnScanUri = "";


        soundOnScanPresentUri = prefs.getString(keySoundFileOnScanPresent, "");

        if (soundOnScanPresentUri == null) soundOnScanPresentUri = "";

        // On a device whose Build.MODEL contains PDT-90P a dialog offers the bundled default sound
        // as well as the picker; every other model goes straight to the picker. Returning true
        // marks the click as handled.
        soundFileOnScanPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (Build.MODEL.contains("PDT-90P")) {
                    showSoundOnScanDialog();
                } else {
                    launchRingtonePicker(ACTIVITY_SET_RINGTONE_FOR_SCAN);
                }
                return true;
            }
        });

        // The scan-present file always opens the picker directly, with no model check.
        soundFileOnScanPresentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                launchRingtonePicker(ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT);
                return true;
            }
        });

        // The warning is shown while the change is still pending; returning true then lets the box
        // become checked, so the dialog's Cancel button has to uncheck it afterwards.
        scanAndConnectPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled;
                if ((newValue instanceof Boolean)) {
                    enabled = ((Boolean) newValue).booleanValue();
                    if (enabled)
                        showScanAndConnectWarning();
                }

                return true;
            }
        });

        // Turning the sound on asks for a file only when no URI was stored at creation, with the
        // same model split as the click listener; turning it off keeps the stored URI.
        soundOnScanPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled;
                if ((newValue instanceof Boolean)) {
                    enabled = ((Boolean) newValue).booleanValue();

                    if (enabled) {
                        if (soundOnScanUri.length() == 0) {
                            if (Build.MODEL.contains("PDT-90P")) {
                                showSoundOnScanDialog();
                            } else {
                                launchRingtonePicker(ACTIVITY_SET_RINGTONE_FOR_SCAN);
                            }
                        }
                    }
                }

                return true;
            }
        });
        // When no URI is stored, connected devices are checked by name: if at least one passes
        // ScannerTypeDetector.isRs4 the picker opens directly, otherwise an explanation dialog
        // comes first. A null or empty connected list counts as no match, and the loop result
        // depends only on whether any device matched.
        soundOnScanPresentPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled;
                if ((newValue instanceof Boolean)) {
                    enabled = ((Boolean) newValue).booleanValue();

                    if (enabled) {
                        if (soundOnScanPresentUri.length() == 0) {
                            boolean isPresent = false;
                            ArrayList<SioDevice> list = DeviceListSingleton.getInstance().getConnectedList();
                            if (list != null && list.size() > 0) {
                                for (SioDevice d : list) {
                                    if (d.getDeviceName() != null && ScannerTypeDetector.isRs4(d.getDeviceName())) {
                                        isPresent = true;
                                    }
                                }
                            }

                            if (!isPresent) {
                                showSoundOnScanPresentDialog();
                            } else {
                                launchRingtonePicker(ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT);
                            }
                        }
                    }
                }

                return true;
            }
        });
        gLogger.putt("CommonSettingsFragmentSDM.load pref_sound_file_on_scan_sdm=%s\n", soundOnScanUri);

        // Summary shows the ringtone title, not the raw URI. getRingtone can return null for an
        // unresolvable URI, and then the summary for the scan sound is left empty.
        if (soundOnScanUri.length() > 0) {
            Uri ring = Uri.parse(soundOnScanUri);
            Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), ring);
            String path = (rt != null) ? rt.getTitle(getActivity().getApplicationContext()) : "";
            soundFileOnScanPref.setSummary(path);
        } else {
            soundFileOnScanPref.setSummary("");
        }

        gLogger.putt("CommonSettingsFragmentSDM.load strSoundOnScanPresentUri=%s\n", soundOnScanPresentUri);

        if (soundOnScanPresentUri.length() > 0) {
            Uri ring = Uri.parse(soundOnScanPresentUri);
            Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), ring);
            String path = (rt != null) ? rt.getTitle(getActivity().getApplicationContext()) : "";
            soundFileOnScanPresentPref.setSummary(path);
        } else {
            soundFileOnScanPresentPref.setSummary("");
        }

        // Returning true lets the new value persist, while the sound and vibrate preferences
        // appear or disappear at once.
        outOfRangePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Boolean newV = (Boolean)newValue;
                    setOutOfRangeAlarmVisible(newV.booleanValue());
                }
                return true;
            }
        });
        // Applies the stored state at creation, so with the alarm off the sound and vibrate
        // checkboxes start removed from the screen.
        final boolean outOfRangeEnabled = prefs.getBoolean(keyAlarmOutOfRange, false);
        setOutOfRangeAlarmVisible(outOfRangeEnabled);

        // The stored alarm URI is shown only while its sound is enabled; for example a saved URI
        // with the sound checkbox off yields an empty soundUri and so an empty summary.
        boolean sndOutOfRangeEnabled = prefs.getBoolean(keyAlarmOutOfRangeSoundEnable, false);
        String soundUri = prefs.getString(keyAlarmOutOfRangeSound, "");
        soundUri = (sndOutOfRangeEnabled) ? soundUri : "";
        // Every time the sound is turned on the dialog opens, even if a URI is already stored;
        // turning it off leaves the stored URI as it is.
        outOfRangeSoundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled;
                if ((newValue instanceof Boolean)) {
                    enabled = ((Boolean)newValue).booleanValue();

                    if (enabled) {
                        showOutOfRangeRingtoneDialog();
                    }
                }
                return true;
            }
        });

        gLogger.putt("CommonSettingsFragmentSDM.load pref_sound_file_on_scan_sdm=%s\n", soundUri);

        if (soundUri.length() > 0) {
            Uri ring = Uri.parse(soundUri);
            Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), ring);
            String path = (rt != null) ? rt.getTitle(getActivity().getApplicationContext()) : "";
            outOfRangeSoundPref.setSummary(path);
        } else {
            outOfRangeSoundPref.setSummary("");
        }

        // These keys come from the XML; if one were missing findPreference would give null and the
        // listener call would throw.
        filterPreference = findPreference("pref_filter_sdm_btn");
        filterPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                openDataFilterSettings();
                return true;
            }
        });

        scanModificationPreference = findPreference("pref_scan_modification_sdm_btn");
        scanModificationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                openScanModificationSettings();
                return true;
            }
        });

        // The trigger button stays only when the shared common params enable it; otherwise it is
        // removed from the screen keyed mobile_device_options and never gets a click listener.
        SdmCommonParams commonParams = DeviceListSingleton.getInstance().getCommonParams();
        Preference preference = findPreference("pref_triggers_sdm_btn");
        if (commonParams.bEnableTriggersOption) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openTriggerSettings();
                    return true;
                }
            });
        } else {
            PreferenceScreen preferenceScreen = (PreferenceScreen) this.findPreference("mobile_device_options");
            preferenceScreen.removePreference(preference);
        }

    }

    /**
     * Removes or adds both preferences on the root screen rather than disabling them; their stored
     * values stay in SharedPreferences while they are off screen.
     */
    private void setOutOfRangeAlarmVisible(boolean visible) {
        if (!visible) {
            getPreferenceScreen().removePreference(outOfRangeSoundPref);
            getPreferenceScreen().removePreference(outOfRangeVibratePref);
        } else {

            getPreferenceScreen().addPreference(outOfRangeSoundPref);
            getPreferenceScreen().addPreference(outOfRangeVibratePref);
        }
    }

    /**
     * Rebuilds both button summaries from current SharedPreferences each time onResume runs, so
     * changes made in the launched screens show once the user returns.
     */
    private void updateSummaries() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        // Scan modification reads Disabled unless pref_clip_scan_data_btn is on, in which case it
        // lists both clip values, for example "Clip at start:2\nClip at end:1".
        String scanModSummary = "Disabled";

        boolean isScanDataModificationEnabled = prefs.getBoolean("pref_clip_scan_data_btn", false);
        if (isScanDataModificationEnabled)
        {
            String clipAtStart =  prefs.getString("clip_at_start_sdm", "");
            String clipAtEnd =  prefs.getString("clip_at_end_sdm", "");

            scanModSummary = String.format("Clip at start:%s\nClip at end:%s", clipAtStart, clipAtEnd);
        }

        // The stored tag filter value is matched by position against
        // R.array.tag_filter_pattern_list_sdm: entry 0 appends ": Disabled", entry 1 appends
        // getFilterEnabledCount(0) as Ignore, entry 2 appends getFilterEnabledCount(1) as Allow,
        // and any other value leaves plain "Tag Filters". The array needs three entries whenever
        // the value matches neither of the first two.
        String currentPatternString = prefs.getString("pref_tag_type_filters_sdm", "Disabled");
        Resources r = getResources();

        String[] patternStrings = r.getStringArray(R.array.tag_filter_pattern_list_sdm);

        String filterSummary = "Tag Filters";

        if (!currentPatternString.equals(patternStrings[0])) {

            DataFilterSingleton filter = DataFilterSingleton.getInstance(getActivity());

            if (currentPatternString.equals(patternStrings[1])) {
                filterSummary += String.format(". Ignore: %d", filter.getFilterEnabledCount(0));
            } else if (currentPatternString.equals(patternStrings[2])) {
                filterSummary += String.format(". Allow: %d", filter.getFilterEnabledCount(1));
            }
        } else {
            filterSummary += ": Disabled";
        }

        // The second line comes from the duplicate settings, with never-post-duplicate taking
        // precedence over see-as-new; for example Ignore with 3 enabled filters and see-as-new of
        // "30" gives "Tag Filters. Ignore: 3\nSee as new after: 30". With both off the text ends
        // at the newline.
        String summarySeenAs = filterSummary + "\n";
         if (prefs.getBoolean("pref_data_filter_no_dup_post_db_sdm", false)) {
             summarySeenAs +="Never post duplicate";
         }else  if (prefs.getBoolean("pref_data_filter_see_as_new_sdm", false)) {
             summarySeenAs +="See as new after: " +prefs.getString("pref_data_filter_see_as_new_value_sdm", "0");
         }

        filterPreference.setSummary(summarySeenAs);

        scanModificationPreference.setSummary(scanModSummary);

        // Runs on every refresh, so the SioLLRP location list is emptied each time this screen
        // resumes.
        SioLLRP.getInstance().clearLocationList();
    }

    private void openScanModificationSettings() {
        Intent intent = new Intent(getActivity(), ScanModificationSettingsActivitySDM.class);
        startActivity(intent);
    }

    private void openTriggerSettings() {
        Intent intent = new Intent(getActivity(), TriggerSettingsActivitySDM.class);
        startActivity(intent);
    }

    private void openDataFilterSettings() {
        Intent intent = new Intent(getActivity(), DataFilterSettingsActivitySDM.class);
        startActivityForResult(intent, ACTIVITY_SET_DATA_FILTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(
                this);

        updateSummaries();
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(
                this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must press OK or
     * Cancel; Cancel calls setChecked(false), which also stores false.
     */
    private void showScanAndConnectWarning() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Scan and connect last device");
        alertDialogBuilder.setMessage("Note: Enabling this option will create use more battery on this device, since it constantly searches for previously a connected device when that device is not Bluetooth connected.");
        // The OK button has no action, leaving the box checked.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                scanAndConnectPref.setChecked(false);
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Not cancelable, and neither button unchecks the sound checkbox, so the alarm sound stays
     * enabled whichever one is pressed.
     */
    private void showOutOfRangeRingtoneDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Out of range ringtone");
        alertDialogBuilder.setMessage("Do you want to select ringtone?");
        alertDialogBuilder.setPositiveButton("Set default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reuses a BTDisconnect file if UtilsSDM.pathAlarmsFileToUri finds one; otherwise
                // the bundled raw sound is saved under that name, and if saving also fails the raw
                // resource is used directly through an android.resource URI.
                Uri soundFileUri = UtilsSDM.pathAlarmsFileToUri(getActivity(), "BTDisconnect");
                if (soundFileUri == null) {
                    //like only first time
                    soundFileUri = UtilsSDM.saveas(getActivity(), R.raw.disconnect, "BTDisconnect");
                    if (soundFileUri == null) {
                        soundFileUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.disconnect);
                    }
                }

                // Same store-and-show step as the picker branch of onActivityResult, so both
                // routes leave a URI string under keyAlarmOutOfRangeSound.
                String selectedRingPath = soundFileUri.toString();
                Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), soundFileUri);
                String title = rt.getTitle(getActivity().getApplicationContext());
                outOfRangeSoundPref.setSummary(title);

                saveSoundPref(keyAlarmOutOfRangeSound, selectedRingPath);
            }
        });
        alertDialogBuilder.setNegativeButton("Select", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                launchRingtonePicker(ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE);
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Explains the feature before the picker; the text is fixed and does not depend on which
     * devices are connected.
     */
    private void showSoundOnScanPresentDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Sound on scan present");
        alertDialogBuilder.setMessage("This control works only for devices that provide 'Card Present' status.\nFor example like the idChamp RS4-5127");

        alertDialogBuilder.setPositiveButton("Ok, Select sound", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                launchRingtonePicker(ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT);
            }
        });
        // Cancel has a null listener, so it only closes the dialog and the checkbox stays checked
        // with no sound stored.
        alertDialogBuilder.setNegativeButton("Cancel", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Set default installs both bundled sounds as files when they are missing, and stores only the
     * barcode sound's URI under keySoundFileOnScan.
     */
    private void showSoundOnScanDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Sound on scan");
        alertDialogBuilder.setMessage("Do you want to select ringtone or set default?\n"
                + "Default: substitute these files to change sounds:\n"
                + "Barcode scanner - A9barcode.mp3\n"
                + "UHF scanner - A9uhf.mp3");
        alertDialogBuilder.setPositiveButton("Set default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri soundFileUri = UtilsSDM.pathAlarmsFileToUri(getActivity(), "A9Barcode");
                Uri soundFileUriUHF = UtilsSDM.pathAlarmsFileToUri(getActivity(), "A9UHF");

                if (soundFileUriUHF == null) {
                    soundFileUriUHF = UtilsSDM.saveas(getActivity(), R.raw.a9uhf, "A9UHF");
                }

                // The barcode URI falls back in the same order as the out-of-range default:
                // existing file, freshly saved copy, then the raw resource URI.
                if (soundFileUri == null) {
                    //like only first time
                    soundFileUri = UtilsSDM.saveas(getActivity(), R.raw.a9barcode, "A9Barcode");
                    if (soundFileUri == null) {
                        soundFileUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.a9barcode);
                    }
                }

                String selectedRingPath = soundFileUri.toString();

                Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), soundFileUri);
                String title = rt.getTitle(getActivity().getApplicationContext());
                soundFileOnScanPref.setSummary(title);

                saveSoundPref(keySoundFileOnScan, selectedRingPath);
            }
        });
        alertDialogBuilder.setNegativeButton("Select", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                launchRingtonePicker(ACTIVITY_SET_RINGTONE_FOR_SCAN);
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Asks for notification sounds only; the caller's request code is passed through so
     * onActivityResult knows which preference the pick belongs to.
     */
    private void launchRingtonePicker(int action) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(intent, action);
    }

    /**
     * For each of the three ringtone codes, only RESULT_OK with a non-null picked URI changes
     * anything: the title becomes the summary and the URI string is saved. The picker returns a
     * null URI when Silent is picked, so that choice, like a cancelled pick, leaves the earlier
     * sound and the checkbox as they were.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        gLogger.putt("ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE.sound_file_Iri=%s\n", uri.toString());
                        String selectedRingPath = uri.toString();

                        Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
                        String title = rt.getTitle(getActivity().getApplicationContext());
                        outOfRangeSoundPref.setSummary(title);

                        saveSoundPref(keyAlarmOutOfRangeSound, selectedRingPath);
                    }
                }
                break;
            case ACTIVITY_SET_RINGTONE_FOR_SCAN: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        gLogger.putt("ACTIVITY_SET_RINGTONE_FOR_SCAN.sound_file_Iri=%s\n", uri.toString());
                        String selectedRingPath = uri.toString();

                        Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
                        String title = rt.getTitle(getActivity().getApplicationContext());
                        soundFileOnScanPref.setSummary(title);

                        saveSoundPref(keySoundFileOnScan, selectedRingPath);
                    }
                }
            }
            break;

            case ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        gLogger.putt("ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT.sound_file_Iri=%s\n", uri.toString());
                        String selectedRingPath = uri.toString();

                        Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
                        String title = rt.getTitle(getActivity().getApplicationContext());
                        soundFileOnScanPresentPref.setSummary(title);

                        saveSoundPref(keySoundFileOnScanPresent, selectedRingPath);
                    }
                }
            }
            break;
        }
    }

    /**
     * Writes straight to the default SharedPreferences rather than through a Preference object;
     * commit() finishes the write before returning, so the value is stored once the handler ends.
     */
    private void saveSoundPref(String prefName, String selectedRingPath) {
        Context applicationContext = getActivity().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString(prefName, selectedRingPath);
        gLogger.putt("CommonSettingsFragmentSDM.save saveSoundFileName=%s\n", selectedRingPath);
        prefsEdit.commit();
    }

    public void reload() {

    }

}
