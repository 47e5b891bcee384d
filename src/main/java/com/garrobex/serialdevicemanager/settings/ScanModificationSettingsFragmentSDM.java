/*
 * Lets the user turn scan clipping on or off and enter clip-at-start and clip-at-end values.
 * Stored ints are loaded into fields before the screen is built, and the edit fields are enabled
 * only while the clip checkbox is checked. The entered texts are parsed and stored as ints under
 * separate filter keys only when back is pressed, through handleBackPressed and saveValues. A
 * change listener, active between onResume and onPause, keeps each edit field's summary in step
 * with its text.
 */
package com.garrobex.serialdevicemanager.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.garrobex.serialdevicemanager.R;

public class ScanModificationSettingsFragmentSDM extends PreferenceFragment 
		implements SharedPreferences.OnSharedPreferenceChangeListener, ScanModificationSettingsActivitySDM.OnBackPressedListener {

	EditTextPreference clipAtStart,clipAtEnd;
  CheckBoxPreference doNotPostLeading0;
  /**
   * Hold the ints stored under the filter_ keys; they start at 0, which loadValues uses as the
   * default when nothing is stored.
   */
  private int clipAtStartValue = 0, clipAtEndValue=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    // Runs before the preferences are inflated so the summaries set below show the stored ints.
    loadValues();
		addPreferencesFromResource(R.xml.scan_modification_pref_sdm);

    final CheckBoxPreference clipScanButton = (CheckBoxPreference) findPreference("pref_clip_scan_data_btn");
    clipScanButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      // A checkbox preference toggles itself before its click listener runs, so isChecked here
      // already gives the new state.
      @Override
      public boolean onPreferenceClick(Preference pref) {
        if (clipScanButton.isChecked()) {
          enableFields();
        } else {
          disableFields();
        }
        return true;
      }
    });

		doNotPostLeading0 = (CheckBoxPreference) findPreference("do_not_post_leading_0_sdm");
		clipAtStart = (EditTextPreference)findPreference("clip_at_start_sdm");
    clipAtStart.setSummary("Value: "+clipAtStartValue);
		clipAtEnd = (EditTextPreference)findPreference("clip_at_end_sdm");
    clipAtEnd.setSummary("Value: "+clipAtEndValue);

    // Fields start enabled, so they only need disabling when clipping is off at creation.
    if (!clipScanButton.isChecked()){
      disableFields();
    }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((ScanModificationSettingsActivitySDM) getActivity()).setOnBackPressedListener(this);
	}

  private void enableFields(){
    clipAtStart.setEnabled(true);
    clipAtEnd.setEnabled(true);
    doNotPostLeading0.setEnabled(true);
  }

  private void disableFields(){
    clipAtStart.setEnabled(false);
    clipAtEnd.setEnabled(false);
    doNotPostLeading0.setEnabled(false);
  }

  /**
   * Parses each edit text into an int: empty text becomes "0", and anything Integer.parseInt
   * rejects, such as "abc" or "12.5", becomes 0. So "7" stores 7, but "abc" stores 0. The ints go
   * under the filter_clip_at_ keys, apart from the string keys the edit fields use, and commit
   * writes them synchronously.
   */
  public void saveValues() {
    SharedPreferences pref = getPreferenceManager().getSharedPreferences();
    SharedPreferences.Editor edit = pref.edit();
    // start value
    String newStartStr = clipAtStart.getText().toString();
    newStartStr = (newStartStr.length() == 0) ? "0" : newStartStr;
    try {
      clipAtStartValue = Integer.parseInt(newStartStr);
    } catch (NumberFormatException nfe) { // something is wrong set it back to 0
      clipAtStartValue = 0;
    }
    edit.putInt("filter_clip_at_start_sdm", clipAtStartValue);
    // end value
    String newEndStr = clipAtEnd.getText().toString();
    newEndStr = (newEndStr.length() == 0) ? "0" : newEndStr;
    try {
      clipAtEndValue = Integer.parseInt(newEndStr);
    } catch (NumberFormatException nfe) { // something is wrong set it back to 0
      clipAtEndValue = 0;
    }
    edit.putInt("filter_clip_at_end_sdm", clipAtEndValue);

    edit.commit();
  }

  @Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Preference connectionPref = findPreference(key);
		// Set summary to be the user-description for the selected value
		if (connectionPref instanceof EditTextPreference) {
			if (connectionPref.getKey().equals("clip_at_start_sdm") || 
				connectionPref.getKey().equals("clip_at_end_sdm")) {
				// The summary shows the raw text, not the parsed int, so an entry like "abc" is
				// displayed even though saveValues stores 0 for it.
				connectionPref.setSummary("Value: " + ((EditTextPreference) connectionPref).getText());
			}
		}
	}

	@Override
	public void handleBackPressed() {
    // Saving happens here, on leaving the screen, not on each edit.
    saveValues();
    getActivity().finish();
	}

  public void loadValues(){
    SharedPreferences pref = getPreferenceManager().getSharedPreferences();
    clipAtStartValue = pref.getInt("filter_clip_at_start_sdm", clipAtStartValue);
    clipAtEndValue = pref.getInt("filter_clip_at_end_sdm", clipAtEndValue);
  }
}
