/*
 * Shows SoundPreferenceFragment as the base preference activity's content and closes when the
 * toolbar home button is pressed.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garrobex.mobileattendance.BasePreferenceActivity;

public class SoundPreferenceActivity extends BasePreferenceActivity{

    SoundPreferenceFragment loggingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }
    @Override
    public PreferenceFragment getPreferenceFragment() {

        // Creates a new fragment on each call and keeps it in loggingFragment.
        loggingFragment = new SoundPreferenceFragment();
        return loggingFragment;
    }

    @Override
    public void onToolbarHomePressed() {

        finish();

    }

}
