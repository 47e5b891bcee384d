package com.garrobex.mobileattendance.timetrackkiosk.timetrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihPersistentDataResponseListener;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.timetrack.Attendee;
import com.garrobex.mobileattendance.timetrack.TimeTrackDefaultTabFragment;

import java.util.List;

/**
 * Time-Track kiosk: hosts TimeTrackKioskMainFragment and sends each checked-in attendee to CIH as
 * iscanlist.persistData (command 14); the result goes back to the grid, which drops uploaded rows.
 */
public class TimeTrackKioskMainActivity extends AppCompatActivity implements CihPersistentDataResponseListener,
        TimeTrackDefaultTabFragment.OnFragmentCreated {

    private TimeTrackKioskMainFragment m_mainFragment;
    private String m_strCihLogin;
    private String m_strCihPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_window_checkin_main);
        // The kiosk screen stays on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This runs before any upload is possible. Login and password are null if they were never
        // stored.
        loadPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        m_mainFragment = TimeTrackKioskMainFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, m_mainFragment).commit();
    }

    private void loadPreferences() {
        MainActivity.gLogger.putt("TimeTrackKioskMainActivity loadPreferences\n");
        SharedPreferences mySharedPrefs = getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        m_strCihLogin = mySharedPrefs.getString("cih_user", null);
        m_strCihPassword = mySharedPrefs.getString("cih_pass", null);
    }

    public void showSnackBar(String msg) {
        Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_LONG).show();
    }

    public void doUploadAttendee(Attendee attendee) {
        MainActivity.gLogger.putt("TimeTrackKioskMainActivity doUploadAttendee %s\n", attendee.getBadgeID());
        // Each attendee is a separate request. Its result arrives later in onResponse or
        // onErrorResponse, with the same Attendee.
        CihEngine.getInstance().doCihUploadPersistentData(this, m_strCihLogin, m_strCihPassword,
                TimeTrackKioskGridTabFragment.BADGE_ID, attendee);
    }

    public void doUploadAllGrid(String msg) {
        MainActivity.gLogger.putt("TimeTrackKioskMainActivity doUploadAllGrid\n");
        showSnackBar(msg);
        // With a null list nothing is sent, but the snackbar has already been shown.
        List<Attendee> attendees = m_mainFragment.getAllAttendee();
        if (attendees != null) {
            for (Attendee attendee : attendees) {
                doUploadAttendee(attendee);
            }
        }
    }

    // Any touch or key stops the auto-close of the overlay shown for a scan.
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Interaction can come before the fragment is attached or after it is removed, so it is
        // forwarded only while the fragment is added.
        if (m_mainFragment != null && m_mainFragment.isAdded()) {
            m_mainFragment.onUserInteraction();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreated() {
        // Forwarded so the main fragment can finish setting up once its default tab exists.
        m_mainFragment.defaultTabRootFragmentCreated();
    }

    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage, Attendee attendee) {
        MainActivity.gLogger.putt("TimeTrackKioskMainActivity CIH response for command %d: %b, %s\n", iCmd, bResult, strCihMessage);
        // The grid gets both outcomes. A failed row is reported with the CIH message.
        m_mainFragment.onAttendeeUpload(attendee, bResult, strCihMessage);
        showSnackBar(bResult ? "Attendee " + attendee.getBadgeID() + " uploaded" : strCihMessage);
    }

    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage, Attendee attendee) {
        MainActivity.gLogger.putt("TimeTrackKioskMainActivity network error for command %d: %s\n", iCmd, strErrorMessage);
        // A network error is reported to the grid as a failed upload of this attendee.
        m_mainFragment.onAttendeeUpload(attendee, false, strErrorMessage);
        showSnackBar("Network error: " + strErrorMessage);
    }
}
