package com.garrobex.mobileattendance.general_attendee;

import android.preference.PreferenceFragment;

import com.garrobex.mobileattendance.BasePreferenceActivity;

/**
 * Hosts the general SoundPreferenceFragment; the toolbar home button closes the screen.
 */
public class GeneralSoundPreferenceActivity extends BasePreferenceActivity {

	SoundPreferenceFragment loggingFragment;

	/**
	 * Creates a new fragment on every call and keeps only the latest one in loggingFragment.
	 */
	@Override
	public PreferenceFragment getPreferenceFragment() {
		loggingFragment = new SoundPreferenceFragment();
		return loggingFragment;
	}

	@Override
	public void onToolbarHomePressed() {
		finish();
	}
}
