/*
 * Shows TriggerSettingFragment in a preference layout that has a floating action button, and the
 * button asks the fragment to show its custom key code input. The system back key and the toolbar
 * Up button both go to an optional OnBackPressedListener when one is registered. Otherwise back
 * does its normal work and Up closes the activity. The listener reference is cleared in onDestroy.
 */
package com.garrobex.mobileattendance;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class TriggerSettingActivity extends BasePreferenceActivity {

    protected OnBackPressedListener onBackPressedListener;

    /**
     * Set by getPreferenceFragment, which onCreate calls, and used by the floating button's click
     * handler.
     */
    TriggerSettingFragment triggerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_activity_with_fab);

        FloatingActionButton add = (FloatingActionButton)findViewById(R.id.floatingActionButton);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // triggerFragment is assigned further down in this same onCreate, before any click
                // can reach this handler.
                triggerFragment.showGetCustomKeyCode();
            }
        });

        // Each onCreate creates a new fragment and replaces whatever is in the container, so
        // triggerFragment always points at the fragment on screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, getPreferenceFragment())
                .commit();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    public void setOnBackPressedListener(final OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public PreferenceFragment getPreferenceFragment() {
        // Makes a new instance on every call and overwrites the field.
        triggerFragment = new TriggerSettingFragment();
        return triggerFragment;
    }

    @Override
    public void onToolbarHomePressed(){
        // When a listener is registered, it alone decides what Up does, and the activity is not
        // finished here.
        if(onBackPressedListener != null)
            onBackPressedListener.doBack();
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        if(onBackPressedListener != null)
            onBackPressedListener.doBack();
        else
            super.onBackPressed();
    }

    public interface OnBackPressedListener {
        public void doBack();
    }

    @Override
    public void onDestroy() {
        // Drops the listener reference so it does not outlive the activity.
        onBackPressedListener = null;
        super.onDestroy();
    }
}
