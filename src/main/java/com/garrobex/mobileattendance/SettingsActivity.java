package com.garrobex.mobileattendance;

import android.preference.PreferenceFragment;

/**
 * Hosts the app's SettingsFragment.
 */
public class SettingsActivity extends BasePreferenceActivity {

    @Override
    public PreferenceFragment getPreferenceFragment() {
        return new SettingsFragment();
    }

    /**
     * The toolbar home button only closes this screen; no other screen is started.
     */
    @Override
    public void onToolbarHomePressed() {
        finish();
    }
}
