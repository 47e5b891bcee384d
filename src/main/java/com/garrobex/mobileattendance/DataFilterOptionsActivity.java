package com.garrobex.mobileattendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Settings of the duplicate-scan filter (MobileAttendanceApp.m_DataFilter): see a scan as new
 * again after some seconds, or never post a duplicate. Every change is applied at once.
 */
public class DataFilterOptionsActivity extends BasePreferenceActivity {

    public static final String PREF_SEE_AS_NEW = "data_filter_see_as_new";
    public static final String PREF_NEVER_POST_DUP_DB = "data_filter_never_post_dup_db";
    public static final String PREF_SEE_AS_NEW_AFTER = "data_filter_see_as_new_after";

    // builds the app's filter from the stored settings
    public static void applyDataFilter(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String strSec = prefs.getString(PREF_SEE_AS_NEW_AFTER, "0");
        MobileAttendanceApp.updateDataFilter(prefs.getBoolean(PREF_SEE_AS_NEW, true),
                prefs.getBoolean(PREF_NEVER_POST_DUP_DB, false),
                strSec.length() > 0 ? Integer.parseInt(strSec) : 0);
    }

    @Override
    public PreferenceFragment getPreferenceFragment() {
        return new DataFilterOptionsFragment();
    }

    @Override
    public void onToolbarHomePressed() {
        finish();
    }

    public static class DataFilterOptionsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_data_filter);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            MainActivity.gLogger.putt("DataFilterOptionsActivity: %s changed\n", key);
            applyDataFilter(getActivity());
        }
    }
}
