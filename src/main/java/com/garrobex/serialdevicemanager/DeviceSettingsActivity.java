package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Hosts the SettingsFragment of the scanner whose address comes in the "address" extra. Back and
 * up save the settings; the result carries the address when something was saved.
 */
public class DeviceSettingsActivity extends MainBroadcastActivity {

    SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String address = getIntent().getStringExtra("address");
        SdmHandler.gLogger.putt("DeviceSettingsActivity.onCreate [%s]\n", address);
        setContentView(R.layout.device_settings_activity_sdm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);

        settingsFragment = SettingsFragment.newInstance(address);
        getFragmentManager().beginTransaction().replace(R.id.content, settingsFragment).commit();
        // Without this the commit is asynchronous and the fragment's preferences are not inflated
        // yet. findPreference would then return null for every key and no item would get a
        // listener.
        getFragmentManager().executePendingTransactions();

        // The action items of the screen go to the fragment's handlers.
        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                if (key.equals(SettingsFragment.writeEpcKey))
                    settingsFragment.onWriteEpcClicked();
                else if (key.equals(SettingsFragment.writeUserDataKey))
                    settingsFragment.onWriteUserDataClicked();
                else if (key.equals(SettingsFragment.writeNdefKey))
                    settingsFragment.onWriteNdefClicked();
                else if (key.equals(SettingsFragment.lockTagKey))
                    settingsFragment.onLockTagClicked();
                else if (key.equals(SettingsFragment.setupScannerKey))
                    settingsFragment.clickSetupScanner();
                else if (key.equals(SettingsFragment.enableRtsKey))
                    settingsFragment.raiseRts();
                else if (key.equals(SettingsFragment.disableRtsKey))
                    settingsFragment.lowerRts();
                else if (key.equals(SettingsFragment.pulseRtsKey))
                    settingsFragment.sendRtsPulse();
                // Every click that reaches here counts as handled, including keys the if chain
                // does not match.
                return true;
            }
        };
        // This list must hold the same keys as the if chain above. A key missing here never gets
        // the listener.
        String[] keys = {SettingsFragment.writeEpcKey, SettingsFragment.writeUserDataKey, SettingsFragment.writeNdefKey,
                SettingsFragment.lockTagKey, SettingsFragment.setupScannerKey, SettingsFragment.enableRtsKey,
                SettingsFragment.disableRtsKey, SettingsFragment.pulseRtsKey};
        for (String key : keys) {
            // Items removed for this scanner are not found.
            Preference preference = settingsFragment.findPreference(key);
            if (preference != null)
                preference.setOnPreferenceClickListener(clickListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up saves, just as back does.
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through saving and never just closes the screen.
        saveAndFinish();
    }

    // Unchanged settings end in cancelAndFinish, changed ones set the result first.
    void saveAndFinish() {
        settingsFragment.savePreferencesToDeviceDb(true);
        finish();
    }

    public void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * This only sets the result. The caller still has to finish the activity.
     */
    public void setResultWithAddress(String address, boolean status) {
        Intent intent = new Intent();
        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(DeviceListActivity.EXTRA_STATUS, status);
        setResult(Activity.RESULT_OK, intent);
    }
}
