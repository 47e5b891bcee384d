/*
 * Hosts DataFilterSettingsFragmentSDM through BasePreferenceActivity and lets one registered
 * listener take over both back paths, handleBack and the system back key; with no listener they
 * fall back to finish and the default back behavior. onDestroy drops the listener so the activity
 * stops holding it.
 */
package com.garrobex.serialdevicemanager.settings;

import android.preference.PreferenceFragment;

public class DataFilterSettingsActivitySDM extends BasePreferenceActivity {

    public interface OnBackPressedListener {
        void onBackRequested();
    }

    protected OnBackPressedListener backPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener listener) {

        backPressedListener = listener;
    }

    @Override
    public PreferenceFragment createFragment() {
        return new DataFilterSettingsFragmentSDM();
    }

    @Override
    public void handleBack() {

        if (backPressedListener != null) {
            backPressedListener.onBackRequested();
        } else
            finish();
    }

    @Override
    public void onBackPressed() {

        if (backPressedListener != null) {
            backPressedListener.onBackRequested();
        } else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        backPressedListener = null;

        super.onDestroy();
    }
}
