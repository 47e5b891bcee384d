/*
 * Builds the settings screen from the preferences XML resource and attaches listeners to its
 * items. Some items start other activities: log sending, data filter options and trigger settings.
 * Turning on the auto-send-log checkbox opens DialogForLog, which saves the entered name and
 * password to the default shared preferences. After the listeners are attached, onCreate removes
 * the inventory tag item and fills in the summaries for the app version and the device id.
 */
package com.garrobex.mobileattendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before every findPreference call below, because until the XML is loaded
        // they return null and setting a listener on them would throw.
        addPreferencesFromResource(R.xml.preferences);

        Preference prefSendLog = findPreference("settings_send_log");
        prefSendLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openForceClose();
                return true;
            }
        });

        // Declared final so the anonymous change listener can read the checkbox's current state.
        final CheckBoxPreference prefAutoLog = (CheckBoxPreference)findPreference("auto_send_log");
        prefAutoLog.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The change listener runs before the new value is stored, so isChecked()
                        // still gives the old state. Unchecked here means the user is turning the
                        // option on, and only then is the name and password dialog shown.
                        if (!prefAutoLog.isChecked()) {
                            FragmentManager fm = getFragmentManager();
                            DialogForLog dialog = new DialogForLog();
                            dialog.show(fm, "dialog");
                        }
                        // Returning true accepts the change in both directions, whatever is later
                        // done in the dialog.
                        return true;
                    }
                }
        );

        Preference triggerOptions = findPreference("settings_data_filter_option");
        triggerOptions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick (Preference preference) {
                openTriggerOptionsActivity();
                return true;
            }
        });

        // This second trigger item opens TriggerSettingActivity directly, while
        // "settings_data_filter_option" above opens DataFilterOptionsActivity through
        // openTriggerOptionsActivity.
        Preference trigger_options = findPreference("trigger_options");
        trigger_options.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), TriggerSettingActivity.class));
                return true;
            }
        });

        Preference inventoryTag = findPreference("inventory_tag");
        // The item is declared in the XML but removed at runtime, so it never appears on the
        // screen.
        getPreferenceScreen().removePreference(inventoryTag);

        ShowVersion();
        showDeviceId();
    }

    private void openTriggerOptionsActivity() {
        Intent intent = new Intent(getActivity(), DataFilterOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the device id, the current log file name from the shared logger, a title and a
     * confirmation message naming the domain as extras for ForceCloseActivity to show and act on.
     */
    private void openForceClose() {
        Intent intent = new Intent(getActivity(), ForceCloseActivity.class);
        intent.putExtra("deviceid", Constants.DEVICE_ID);
        intent.putExtra("logname", MainActivity.gLogger.getFilename());
        intent.putExtra("title", "MobileAttendance");
        intent.putExtra("message", "Do you want to send log file to " + MobileAttendanceApp.CIH_DOMAIN +"?");
        startActivity(intent);
    }

    /**
     * Writes the summary as " Ver:" + " [code] " + name. For example, versionCode 12 and
     * versionName "1.3" give " Ver: [12] 1.3". If no package info was found, the summary is "
     * Ver:---". A version code of 0 leaves out the bracket part.
     */
    void ShowVersion() {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        }       catch (PackageManager.NameNotFoundException e) {
            // On failure info stays null, so the defaults below are used instead of a crash.
            MainActivity.gLogger.putt("Can't get a version info!\n");
        }

        String v = "---";
        int iv = 0;
        if (info != null) {
            v = info.versionName;
            iv = info.versionCode;
        }
        String siv = "";
        if (iv > 0)
            siv = String.format(" [%d] ", iv);
        Preference pref = findPreference("app_version");
        pref.setSummary(" Ver:" + siv + v);
    }

    private void showDeviceId() {
        Preference pref = findPreference("device_id");
        pref.setSummary(Constants.DEVICE_ID);
    }
    /**
     * Public and static so the framework can recreate the dialog fragment by itself after a
     * configuration change.
     */
    public static class DialogForLog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated with no parent because the AlertDialog supplies the container through
            // setView.
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_for_logi_and_password_for_auto_log, null, false);
            final EditText name = (EditText)v.findViewById(R.id.name_associated_with_log);
            final EditText password = (EditText)v.findViewById(R.id.password_for_sending_log);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Mobile Attendance");
            builder.setMessage("Please enter a name and password to associate with Auto-log files");

            builder.setView(v);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor prefs = PreferenceManager
                            .getDefaultSharedPreferences(getActivity()).edit();
                    prefs.putString("auto_send_log_name", name.getText().toString());
                    prefs.putString("auto_send_log_password",password.getText().toString());
                    // commit writes synchronously before the dialog closes. Empty fields are
                    // stored as empty strings, not skipped.
                    prefs.commit();
                    dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only logs and closes. Nothing is stored, and the checkbox stays on
                    // because the change listener already accepted it.
                    MainActivity.gLogger.putt("AssociationFoundDialogFragment Ok\n");
                    dismiss();
                }
            });
            return builder.create();
        }
    }


}
