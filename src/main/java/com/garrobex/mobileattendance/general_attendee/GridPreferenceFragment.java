package com.garrobex.mobileattendance.general_attendee;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garrobex.mobileattendance.R;

/**
 * Grid auto-upload settings (row count, time interval, upload with session end). They are kept in
 * "MA-prefs", where GeneralMainFragment.getGridSettings reads them.
 */
public class GridPreferenceFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before addPreferencesFromResource, so that the values go into "MA-prefs" and
		// not the default preferences file.
		getPreferenceManager().setSharedPreferencesName("MA-prefs");
		addPreferencesFromResource(R.xml.preference_grid_general);
	}
}
