/*
 * Hosts a BuildInReaderSettingsFragment that edits settings for one built-in scanner and saves
 * them when the user leaves. onCreate reads the scanner_index extra, default -1, and sets it as an
 * OK result at once, so each way of finishing returns the index to the caller. Both the toolbar up
 * arrow and the back button call applySettings, which finds the fragment in R.id.content and has
 * it save its preferences before the activity closes.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class BuildInReaderSettingsActivity extends MainBroadcastActivity {

    Intent resultIntent;
    public int scannerIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdmHandler.gLogger.putt("BuildInReaderSettingsActivity.onCreate\n");
        setContentView(R.layout.device_settings_activity_sdm);
        setupToolbar();

        scannerIndex = getIntent().getIntExtra("scanner_index", -1);
        resultIntent = new Intent();
        resultIntent.putExtra("scanner_index", scannerIndex);
        setResult(Activity.RESULT_OK, resultIntent);

        SdmHandler.gLogger.putt("BuildInReaderSettingsActivity.onCreate 1\n");
        // applySettings and writeEPC find the fragment through this same container id and cast it,
        // so the fragment placed here must stay this type.
        getFragmentManager().beginTransaction().replace(R.id.content, new BuildInReaderSettingsFragment()).commit();
        SdmHandler.gLogger.putt("BuildInReaderSettingsActivity.onCreate [end]\n");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Saving before finish gives the up arrow the same effect on edits as the back button.
            applySettings();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setCollapsible(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);
    }

    @Override
    public void onDestroy() {
        SdmHandler.gLogger.putt("BuildInReaderSettingsActivity.onDestroy\n");

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        SdmHandler.gLogger.putt("BuildInReaderSettingsActivity.onBackPressed\n");
        // Saves before the superclass call, which finishes the activity.
        applySettings();
        super.onBackPressed();
    }


    private void applySettings() {
        BuildInReaderSettingsFragment settingsFragment = ((BuildInReaderSettingsFragment)getFragmentManager().findFragmentById(R.id.content));
        settingsFragment.savePreferences();
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it forwards to the fragment's
     * writeEpc.
     */
    public void writeEPC(View view) {
        BuildInReaderSettingsFragment settingsFragment = ((BuildInReaderSettingsFragment)getFragmentManager().findFragmentById(R.id.content));
        settingsFragment.writeEpc();
    }
}
