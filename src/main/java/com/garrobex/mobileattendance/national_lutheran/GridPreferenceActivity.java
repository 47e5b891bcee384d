/*
 * Preference screen that hands BasePreferenceActivity a GridPreferenceFragment to display, and
 * closes when the toolbar's home button is pressed.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garrobex.mobileattendance.BasePreferenceActivity;

public class GridPreferenceActivity extends BasePreferenceActivity {

    GridPreferenceFragment loggingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a new fragment and replaces the stored reference.
     */
    @Override
    public PreferenceFragment getPreferenceFragment() {
        loggingFragment = new GridPreferenceFragment();
        return loggingFragment;
    }

    @Override
    public void onToolbarHomePressed() {

        finish();
    }
}
