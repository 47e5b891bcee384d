/*
 * Hosts the trigger settings fragment and lets a registered listener take over back handling.
 * handleBack and the system back key both call onBackRequested when a listener is set; otherwise
 * they finish the activity or use the default back behaviour. The listener is dropped in
 * onDestroy.
 */
package com.garrobex.serialdevicemanager.settings;

import android.preference.PreferenceFragment;

public class TriggerSettingsActivitySDM extends BasePreferenceActivity {

    public interface OnBackPressedListener {
        void onBackRequested();
    }

    protected OnBackPressedListener backPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener listener){
        backPressedListener = listener;
    }

    @Override
    public PreferenceFragment createPreferenceFragment() {
        return new TriggerSettingsFragmentSDM();
    }

    @Override
    public void handleBack(){
        if (backPressedListener != null)
            backPressedListener.onBackRequested();
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        if (backPressedListener != null)
            backPressedListener.onBackRequested();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        backPressedListener = null;
        super.onDestroy();
    }

}
