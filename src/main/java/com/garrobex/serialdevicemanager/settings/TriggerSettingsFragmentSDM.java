/*
 * Shows the trigger preferences. onCreate reads the stored command mode, defaulting to "Disable",
 * and writes it into the command-mode list, and a click listener keeps triggersEnabled in step
 * with the trigger checkbox. While resumed, a change to shared preferences refreshes the summary
 * of the changed list preference. Once its view exists, the fragment registers as its activity's
 * back listener, so back finishes the activity after resetState.
 */
package com.garrobex.serialdevicemanager.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.garrobex.serialdevicemanager.ListPreferenceShowValueInSummary;
import com.garrobex.serialdevicemanager.R;

public class TriggerSettingsFragmentSDM extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, TriggerSettingsActivitySDM.OnBackPressedListener {
    String commandMode;
    boolean triggersEnabled = false;
    private ListPreferenceShowValueInSummary commandModePref;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        loadCommandMode();
        addPreferencesFromResource(R.xml.trigger_pref_sdm);
        final CheckBoxPreference enableTriggersPref = (CheckBoxPreference)findPreference("pref_enable_triggers_btn");
        enableTriggersPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Runs after the checkbox has toggled, so isChecked gives the new state; returning
                // true marks the click as handled.
                triggersEnabled = enableTriggersPref.isChecked();
                return true;
            }
        });
        commandModePref = (ListPreferenceShowValueInSummary) findPreference("pref_trigger_command_mode_key_sdm");
        commandModePref.setValue(commandMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TriggerSettingsActivitySDM activity = (TriggerSettingsActivitySDM) getActivity();
        // The cast requires the fragment to be hosted by TriggerSettingsActivitySDM.
        activity.setOnBackPressedListener(this);
    }

    public void resetState(){

    }

    @Override
    public void onResume(){
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key not on this screen; the instanceof test in
        // updateSummary then fails and nothing changes.
        updateSummary(findPreference(key));
    }

    @Override
    public void onBackRequested(){
        resetState();
        getActivity().finish();
    }

    public void loadCommandMode(){
        commandMode = getPreferenceManager().getSharedPreferences().getString("pref_trigger_command_mode_key_sdm", "Disable");
    }

    private void updateSummary(Preference p){
        if (p instanceof ListPreferenceShowValueInSummary){
            ListPreferenceShowValueInSummary lps = (ListPreferenceShowValueInSummary)p;
            // The summary shows the selected entry's label, not its stored value.
            p.setSummary(lps.getEntry());
        }
    }


}
