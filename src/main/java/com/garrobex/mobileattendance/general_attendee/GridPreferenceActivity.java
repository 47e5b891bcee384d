/*
 * Hosts the grid preference screen: the base preference activity calls getPreferenceFragment for
 * the GridPreferenceFragment to show, and the toolbar home button closes the activity.
 */
package com.garrobex.mobileattendance.general_attendee;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garrobex.mobileattendance.BasePreferenceActivity;

public class GridPreferenceActivity extends BasePreferenceActivity {
	GridPreferenceFragment loggingFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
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
