/*
 * Hosts two tabbed session lists, local and cloud, and drives the network calls behind them
 * through the CihEngine singleton. Credentials are read from shared preferences on create;
 * getSessions and onUploadSession start requests and show a blocking progress dialog, and
 * onResponse or onErrorResponse close that dialog, report through a snackbar and refresh every
 * tab. The upload path keeps the session name in a field between the request and its response,
 * because the response carries only the command code, result flag and message. A successful upload
 * deletes the local session from the database container and its .sql file; a successful list
 * request replaces the cloud container's contents.
 */
package com.garrobex.mobileattendance;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihResponseListener;
import com.garrobex.session.CloudSessionsContainer;
import com.garrobex.session.Session;
import com.garrobex.session.SessionBasic;
import com.garrobex.session.SessionDbContainer;
import com.garrobex.utils.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManagerActivity extends AppCompatActivity implements DeviceSessionsFragment.OnFragmentInteractionListener, CihResponseListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPagerAdapter adapter;
    private FragmentActivity m_activity;
    /**
     * Only one progress dialog is referenced at a time; showProgress dismisses the previous one
     * before creating a new one.
     */
    Dialog progressDialog;

    public SessionManagerActivity() {}

    String m_strCihLogin;  //cih login
    String m_strCihPassword;  //cih password
    /**
     * Static, so it is shared by every instance; loadPreferences overwrites the initial 1 with the
     * stored value or 0, and each upload increments it in memory.
     */
    private static int cih_isl_sequence_number = 1;
    /**
     * Set by onUploadSession and read back in onResponse to know which local session to remove
     * after a successful upload.
     */
    String sessionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_manager);

        // Credentials must be loaded before any fragment can trigger getSessions or an upload,
        // since both send m_strCihLogin and m_strCihPassword.
        loadPreferences();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadPreferences() {
        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", MODE_PRIVATE);

        // A null login is the signal getSessions uses to ask the user to log in instead of calling
        // the server.
        m_strCihLogin = mySharedPrefs.getString("cih_user", null);
        m_strCihPassword = mySharedPrefs.getString("cih_pass", null);
        cih_isl_sequence_number = mySharedPrefs.getInt("cih_isl_sequence_number", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LocalSessionsFragment(), "Local Sessions");
        adapter.addFragment(new CloudSessionsFragment(), "Cloud Sessions");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Keeps fragments and titles in two parallel lists, so position n in one always matches
     * position n in the other; addFragment is the only way to add to them.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<DeviceSessionsFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(DeviceSessionsFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Returns the live list, which refreshUI walks to refresh each tab.
         */
        public List<DeviceSessionsFragment> getFragments() {
            return mFragmentList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void OnGetSessions() {
        getSessions();
    }

    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
        MainActivity.gLogger.putt("CIH response for command %d: %s, %s\n", iCmd, bResult?"true":"false", strCihMessage);
        switch (iCmd) {
            // Upload result: the progress dialog is closed first in both outcomes; on success the
            // session named by the sessionName field is removed locally before the lists are
            // refreshed.
            case Constants.CIH_CMD_UPLOAD_FILE: // session upload
                showProgress(false, null);
                if(bResult) { //successfully uploaded
                    showSnackMessage("Session uploaded on CIH successfully", Color.GREEN);
                    removeSession(this.sessionName);
                    refreshUI();
                } else {
                    MainActivity.gLogger.putt("error with uploading m_session to CIH\n");
                    showSnackMessage(strCihMessage, getResources().getColor(R.color.colorAccent));
                }
                break;
            case Constants.CIH_CMD_GET_ATTENDEE_SESSIONS: // session list
                showProgress(false, null);
                // The list is fetched from the engine before the result flag is checked; it is
                // only used when the request succeeded.
                List<HashMap<String, String>> sessions= CihEngine.getInstance().getSessionsList();
                if(bResult) {
                    CloudSessionsContainer cloudContainer = CloudSessionsContainer.getInstance();
                    // The cloud container is cleared on every successful reply, so an empty reply
                    // leaves it empty but, with no refreshUI call on that branch, the tab keeps
                    // showing its old rows.
                    cloudContainer.clear();
                    if(sessions != null && sessions.size() > 0) {
                        for (HashMap<String, String> session : sessions) {
                            // Each map is read as one name-to-roster pair: only its first entry is
                            // used, so for a map {"Week1": "class.csv"} the session "Week1" is
                            // added with roster "class.csv" and any further entries are skipped.
                            Map.Entry<String, String> entry = session.entrySet().iterator().next();
                            String sessionName = entry.getKey();
                            String roster = entry.getValue();
                            cloudContainer.addSession(sessionName, roster);
                        }
                        // Called once after all sessions are added and before the tabs reload from
                        // the container.
                        cloudContainer.close();
                        refreshUI();
                    } else {
                        MainActivity.gLogger.putt("no sessions on CIH\n");
                        showSnackMessage("No sessions on CIH", Color.YELLOW);
                    }
                } else {
                    MainActivity.gLogger.putt("error with getting session list from CIH\n");
                    showSnackMessage(strCihMessage, getResources().getColor(R.color.colorAccent));
                }
                break;
        }
    }

    private void removeSession(String sessionName) {
        // Removes the database record and then the session's file, which is named after the
        // session with a .sql suffix in the sessions folder.
        SessionDbContainer.getInstance().removesession(sessionName, true);
        FileManager.DeleteFile(Constants.SESSIONS_PATH + "/" + sessionName + ".sql");
    }

    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage) {
        // Network failures always close the progress dialog, whichever command was pending.
        MainActivity.gLogger.putt("network error for command %d: %s\n", iCmd, strErrorMessage);
        showProgress(false, null);
        showSnackMessage("Network error: " + strErrorMessage, getResources().getColor(R.color.colorAccent));
    }

    protected void getSessions() {
        // Only the login is checked; the password is sent as loaded, even if it is null.
        if(m_strCihLogin != null) {
            showProgress(true, "Getting sessions...");
            CihEngine.getInstance().doCihGetSessionsList(this, m_strCihLogin, m_strCihPassword);
        }
        else{
            showSnackMessage("Need to login to get sessions", Color.YELLOW);
        }

    }

    private void showSnackMessage(String strMessage, int iColor) {
        CoordinatorLayout frameLayout = (CoordinatorLayout) findViewById(R.id.coordFrame);
        MobileAttendanceApp mobileAttendanceApp = (MobileAttendanceApp)getApplication();
        mobileAttendanceApp.showSnackMessage(frameLayout, strMessage, iColor);
    }

    /**
     * Passing true replaces any visible dialog with a new one showing the message; passing false
     * only dismisses the current one and leaves the field pointing at it.
     */
    private void showProgress(boolean bShow, String strMessage) {
        if (bShow) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            if (strMessage != null) {
                TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
                textProcess.setText(strMessage);
                textProcess.setTextColor(Color.argb(170, 95, 163, 208));
            }
            progressDialog = new Dialog(this);
            // Not cancellable, so the back key cannot close it; only a later showProgress(false)
            // from a response or error callback does.
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(layout);

            progressDialog.show();

            // clear the backgrounds of the dialog's parent views
            clearParentsBackgrounds(layout);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Walks up from the given view through each parent that is a View and sets its background to
     * none, so only the inflated layout's own look shows; it stops at the first parent that is not
     * a View, such as the view root, or at null.
     */
    public static void clearParentsBackgrounds(View view) {
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                view.setBackgroundResource(0);
            } else {
                view = null;
            }
        }
    }

    /**
     * Asks every tab to reload its list; does nothing if called before setupViewPager has created
     * the adapter.
     */
    public void refreshUI() {
        if(adapter != null){
            List<DeviceSessionsFragment> fragments = adapter.getFragments();
            for(DeviceSessionsFragment fr: fragments){
                fr.refreshSessionsList();
            }
        }

    }

    public void onUploadSession(SessionBasic sessionBasic) {
        // Nothing is uploaded, and no message is shown here, when the roster mapping check fails.
        if (isRosterMappingCorrect()) {
            sessionName = sessionBasic.getSessionName();
            MainActivity.gLogger.putt("AttendeeCheckinMainActivity.doUploadCheckedIn\n");
            // The absent-records database is named after the roster with an absent_ prefix, for
            // example roster "class.csv" gives SESSIONS_PATH + "/absent_class.csv".
            String strAbsentDB = Constants.SESSIONS_PATH + "/absent_" + sessionBasic.getSessionRoster();
            Session session = new Session();
            session.openSession(sessionName + ".sql");
            //create TABLE of absents on the base of loaded roster
            if (session.makeNonScannedDb(strAbsentDB)) {
                doUploadDb(strAbsentDB, sessionBasic.getSessionName());
            } else {
                MainActivity.gLogger.putt("AttendeeCheckinMainActivity No scanned records\n");
                Toast.makeText(this, "No scanned records", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean isRosterMappingCorrect() {
        return RosterEngine.getInstance().isMappingCorrect();
    }

    /**
     * Derives the upload file name from the path: the text after the last slash with "absent_"
     * removed, so ".../absent_class.csv" is sent as "class.csv".
     */
    private void doUploadDb(String strDBPath, String sessionName)
    {
        String fileName = strDBPath;
        int p = fileName.lastIndexOf('/');
        fileName = fileName.substring(p+1).replace("absent_", "");
        MainActivity.gLogger.putt("AttendeeCheckinMainActivity doUploadRoster name = %s, path = %s\n", fileName, strDBPath);
        CihEngine.getInstance().doCihUploadSession(
                this, m_strCihLogin, m_strCihPassword, strDBPath, fileName, sessionName, null);
        cih_isl_sequence_number++;

        // The dialog is shown after the request call returns; the response callbacks that dismiss
        // it are expected to arrive later.
        showProgress(true, "Uploading session...");
    }


}
