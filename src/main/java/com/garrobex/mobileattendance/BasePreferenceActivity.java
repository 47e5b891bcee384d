package com.garrobex.mobileattendance;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * A toolbar over one preference fragment that the subclass supplies; the toolbar's home button
 * goes to the subclass.
 */
public abstract class BasePreferenceActivity extends AppCompatActivity {

    public abstract PreferenceFragment getPreferenceFragment();

    public abstract void onToolbarHomePressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity_with_fab);
        // the button is only for subclasses that set it up themselves
        findViewById(R.id.floatingActionButton).setVisibility(View.GONE);

        getFragmentManager().beginTransaction()
                .replace(R.id.content, getPreferenceFragment())
                .commit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onToolbarHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
