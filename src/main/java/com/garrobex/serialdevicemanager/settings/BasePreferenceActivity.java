package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.R;

/**
 * Hosts the fragment a subclass creates, under a toolbar whose back arrow calls goBack.
 * Subclasses give the fragment by createPreferenceFragment or createFragment, and take the
 * back arrow by goBack, handleBack or handleBackPress.
 */
public abstract class BasePreferenceActivity extends MainBroadcastActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_settings_activity_sdm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);
        // createPreferenceFragment falls back to createFragment, which gives null here, so a
        // subclass must override one of them or replace receives null.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, createPreferenceFragment())
                .commit();
    }

    public PreferenceFragment createPreferenceFragment() {
        return createFragment();
    }

    public PreferenceFragment createFragment() {
        return null;
    }

    /**
     * The chain is goBack, then handleBack, then handleBackPress, then finish; overriding any link
     * cuts off the ones after it.
     */
    public void goBack() {
        handleBack();
    }

    public void handleBack() {
        handleBackPress();
    }

    public void handleBackPress() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
