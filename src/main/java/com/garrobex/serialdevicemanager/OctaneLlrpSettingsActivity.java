/*
 * Hosts OctaneLlrpSettingsFragment for one reader, passing it the "address" and "llrptype" intent
 * extras through the public address and llrpType fields that the fragment reads in its own
 * onCreate. The toolbar's Up button and the back key both call applySettings on the fragment
 * before leaving, and llrpLocationClick forwards a view click to the fragment's location picker.
 */
package com.garrobex.serialdevicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.llrp.LLRP_TYPE;

public class OctaneLlrpSettingsActivity extends MainBroadcastActivity {
    Intent intent;
    public String address = "";
    public LLRP_TYPE llrpType = LLRP_TYPE.LLRP;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SdmHandler.gLogger.putt(("OctaneLlrpSettingsActivity.onCreate\n"));
        setContentView(R.layout.device_settings_activity_sdm);

        setupToolbar();

        Intent intent = getIntent();

        // Null when the caller did not supply the extra; the fragment uses this value to look up
        // the device.
        address = getIntent().getStringExtra("address");

        int type = getIntent().getIntExtra("llrptype", 0);
        // The extra is an ordinal into LLRP_TYPE.values(): a missing extra gives 0 and so the
        // first constant, and a number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        llrpType = LLRP_TYPE.values()[type];

        setResult(RESULT_OK, this.intent);
        // Must come after address and llrpType are set, because the fragment reads both fields
        // when it is created.
        getFragmentManager().beginTransaction().replace(R.id.content, new OctaneLlrpSettingsFragment()).commit();
        SdmHandler.gLogger.putt(("OctaneLlrpSettingsActivity.onCreate [end]\n"));
    }

    /**
     * Up saves the fragment's edits and closes the activity; every other menu item falls through
     * to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                applySettings();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void setupToolbar() {
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        toolbar.setCollapsible(true);

        // Get a support ActionBar corresponding to this toolbar
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the default Up arrow with the app's own back drawable.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        applySettings();
        super.onBackPressed();
    }

    /**
     * Assumes the fragment in R.id.content is the OctaneLlrpSettingsFragment added in onCreate;
     * the cast fails for any other fragment there.
     */
    private void applySettings() {
        OctaneLlrpSettingsFragment settingsFragment = (OctaneLlrpSettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        settingsFragment.applyParams();
    }

    /**
     * Takes a View so it can serve as an XML onClick handler; it only forwards the click to the
     * hosted fragment.
     */
    public void llrpLocationClick(View v) {
        OctaneLlrpSettingsFragment settingsFragment = (OctaneLlrpSettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        settingsFragment.openLocationPicker();
    }

}
