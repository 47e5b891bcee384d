/*
 * Runs the attendance-validation screen: it shows a setup fragment first and then a session
 * fragment, and it uploads zipped session databases and log archives through CihEngine. The setup
 * fragment's onShowEventFragment callback swaps in the session fragment. doUploadGrid zips a
 * session database and starts an upload, and CihEngine reports back through onResponse or
 * onErrorResponse. Those handlers close the progress dialog, tell the session fragment the result
 * and may start a log upload. One progressDialog field is shared by both kinds of upload, and
 * strLogZipname passes the log archive path from doSendLog to the response handlers, which delete
 * it. The static upload sequence number is read from preferences in onCreate and written back in
 * onStop.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihResponseListener;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.MobileAttendanceApp;
import com.garrobex.mobileattendance.R;
import com.garrobex.utils.FileManager;
import com.garrobex.utils.Zipper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class IEEEEventValidationActivity extends AppCompatActivity implements CihResponseListener,
        IEEEEventDefaultTabRootFragment.OnFragmentCreated,
        IEEEEventValidationSetupFragment.OnShowEventFragmentListener {

    private static final String TAG = "IEEEEventValidationActivity";

    /**
     * Static, so all instances of this activity share one counter. The initial 1 is replaced in
     * onCreate by the stored value, or by 0 if none is stored.
     */
    private static int cih_isl_sequence_number = 1;
    String m_strCihLogin;
    String m_strCihPassword;

    /**
     * May hold a new setup fragment that is not attached, when the session fragment was the one
     * restored.
     */
    IEEEEventValidationSetupFragment m_frSetup;
    IEEEEventValidationSessionFragment m_frSession;

    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ieee_record_attendance_activity);
        MainActivity.gLogger.putt("IEEEEventValidationActivity.onCreate\n");

        loadPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // After a recreation the fragment manager has already restored whichever fragment was
        // showing. Adding the setup fragment only when the container is empty keeps a second copy
        // from being stacked on top.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof IEEEEventValidationSessionFragment)
            m_frSession = (IEEEEventValidationSessionFragment) current;
        m_frSetup = (current instanceof IEEEEventValidationSetupFragment) ? (IEEEEventValidationSetupFragment) current : new IEEEEventValidationSetupFragment();
        if (current == null)
            setFragment(m_frSetup, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes directly, without going through onBackPressed, so the session fragment's
        // releaseResources is not called on this path.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both callers pass false, so no transaction from this class goes on the back stack. Back then
     * leaves the activity instead of returning to the setup fragment.
     */
    private void setFragment(Fragment fragment, boolean iaAddToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (iaAddToBackStack)
            ft.replace(R.id.container, fragment).addToBackStack(null);
        else
            ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if (m_frSession != null) {
            // Runs before the default back handling, so the session fragment can release its
            // resources before the activity finishes.
            m_frSession.releaseResources();
        }
        super.onBackPressed();
    }

    @Override
    public void onShowEventFragment(HashMap<String, ArrayList<String>> map, String selectedEventGroup) {
        MainActivity.gLogger.putt("IEEEEventValidationActivity. onShowSessionFragment\n");
        // Replaces setup without a back stack entry. From here, Back exits the activity.
        m_frSession = IEEEEventValidationSessionFragment.newInstance(map, selectedEventGroup);
        setFragment(m_frSession, false);
    }

    @Override
    public void onCreated() {
        MainActivity.gLogger.putt("IEEEEventValidationActivity. onCreated\n");

        // Relies on m_frSession having been set by onShowEventFragment or by the restore in
        // onCreate, since the tab root fragment lives inside the session fragment.
        m_frSession.defaultTabRootFragmentCreated();
    }

    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
        MainActivity.gLogger.putt("IEEEEventValidationActivity. CIH response for command %d: %s, %s\n", iCmd, bResult ? "true" : "false", strCihMessage);
        switch (iCmd) {
            case Constants.CIH_CMD_UPLOAD_FILE:
                // The dialog is dismissed first, so it closes whether the upload succeeded or
                // failed.
                showProgress(Constants.CIH_CMD_UPLOAD_FILE, false, null);

                if (bResult)
                {
                    showToast("Session uploaded on CIH successfully");
                }
                else
                {
                    MainActivity.gLogger.putt("IEEEEventValidationActivity. error with uploading m_session to CIH\n");
                    showToast(strCihMessage);
                }
                // Only the server-response path reports the upload result to the session fragment.
                // onErrorResponse shows a toast only.
                m_frSession.onGridUpload(bResult);

                // Chains a log upload after each grid upload when the auto_send_log preference is
                // on.
                if (isAutoLogEnable())
                    doSendLog();
                break;
            case Constants.CIH_CMD_UPLOAD_LOG:
                showProgress(Constants.CIH_CMD_UPLOAD_LOG, false, null);
                if (bResult)
                    Toast.makeText(getApplicationContext(), "Upload log response: " + strCihMessage, Toast.LENGTH_LONG).show();
                else
                    showAlert("MobileAttendance", strCihMessage);
                // The archive made by doSendLog is removed once the server has answered, on
                // success and on failure alike.
                FileManager.DeleteFile(strLogZipname);
                break;
        }
    }

    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage) {
        MainActivity.gLogger.putt("IEEEEventValidationActivity network error for command %d: %s\n", iCmd, strErrorMessage);
        switch (iCmd) {
            case Constants.CIH_CMD_UPLOAD_FILE:
                showProgress(Constants.CIH_CMD_UPLOAD_FILE, false, null);
                showToast("Network error: " + strErrorMessage);
                break;
            case Constants.CIH_CMD_UPLOAD_LOG:
                showProgress(Constants.CIH_CMD_UPLOAD_LOG, false, null);
                showAlert("MobileAttendance", strErrorMessage);
                // Deletes the same archive on a network error, so log zips do not pile up in
                // FOLDER_PATH.
                FileManager.DeleteFile(strLogZipname);
                break;
        }
    }

    /**
     * Set by doSendLog and read only by the CIH_CMD_UPLOAD_LOG handlers. A second log upload
     * started before the first answers overwrites it.
     */
    String strLogZipname;

    /**
     * The two command branches do the same work. Both share the one progressDialog field, so
     * showing a new dialog drops the reference to any earlier one. Nothing is shown or dismissed
     * while the activity is finishing.
     */
    private void showProgress(int cmd, boolean bShow, String strMessage) {
        switch (cmd) {
            case Constants.CIH_CMD_UPLOAD_FILE:
                if (!IEEEEventValidationActivity.this.isFinishing()) {
                    if (bShow) {
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.progress_dialog, null);

                        if (strMessage != null) {
                            TextView textProcess = (TextView)layout.findViewById(R.id.textProgressProcess);
                            textProcess.setText(strMessage);
                            // Alpha 170 of 255 makes the message text partly transparent.
                            textProcess.setTextColor(Color.argb(170, 95, 163, 208));
                        }

                        progressDialog = new Dialog(IEEEEventValidationActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(layout);
                        progressDialog.show();
                        // Runs after show(), so the dialog's window frames are already ancestors
                        // of the layout and lose their backgrounds too. Only the inflated layout's
                        // own look remains.
                        clearParentsBackgrounds(layout);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
                break;
            case Constants.CIH_CMD_UPLOAD_LOG:
                if (!IEEEEventValidationActivity.this.isFinishing()) {
                    if (bShow) {
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.progress_dialog, null);

                        if (strMessage != null) {
                            TextView textProcess = (TextView)layout.findViewById(R.id.textProgressProcess);
                            textProcess.setText(strMessage);
                            textProcess.setTextColor(Color.argb(170, 95, 163, 208));
                        }

                        progressDialog = new Dialog(IEEEEventValidationActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(layout);
                        progressDialog.show();
                        clearParentsBackgrounds(layout);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
                break;
        }
    }

    // Removes the backgrounds of all ancestor views
    public static void clearParentsBackgrounds(View view) {
        // Climbs one parent per pass and clears each ancestor's background with resource 0. It
        // stops at the first parent that is not a View, which is the top of the view tree.
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                view.setBackgroundResource(0);
            } else
                view = null;
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void doUploadGrid(String strSessionDb) {
        MainActivity.gLogger.putt("IEEEEventValidationActivity doUploadGrid %s \n", strSessionDb);

        // The zip must exist before the upload call, which is given its path together with the
        // plain session name.
        String zippedDBpath = addToZip(strSessionDb);
        CihEngine.getInstance().doCihUploadGrid(this, m_strCihLogin, m_strCihPassword, zippedDBpath, strSessionDb, cih_isl_sequence_number, "1.0");
        // The current number goes out with this upload, and the next upload uses the following
        // one. For example, stored 5 sends 5 and leaves 6. The new value reaches storage only in
        // onStop.
        cih_isl_sequence_number++;
        showProgress(Constants.CIH_CMD_UPLOAD_FILE, true, "Uploading grid...");

    }

    private String addToZip(String strSessionDb) {
        MainActivity.gLogger.putt("IEEEEventValidationActivity.addToZip\n");
        // Both paths start out the same. For a session "s1" they become FOLDER_PATH/s1.sql, and
        // the zip path turns into FOLDER_PATH/s1.zip.
        String strDBnameZip = Constants.FOLDER_PATH + "/" + strSessionDb + ".sql";
        String dbPath = Constants.FOLDER_PATH + "/" + strSessionDb + ".sql";
        // replace sql by zip
        strDBnameZip = strDBnameZip.replace(".sql", ".zip");

        String[] strFiles = {dbPath};
        Zipper.addToZip(strFiles, strDBnameZip);
        return strDBnameZip;
    }

    private void loadPreferences() {
        // The same private "MA-prefs" file that savePreferences writes.
        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", MODE_PRIVATE);

        // Either credential is null when the key is missing. The null is passed unchanged to
        // CihEngine on upload.
        m_strCihLogin = mySharedPrefs.getString("cih_user", null);
        m_strCihPassword = mySharedPrefs.getString("cih_pass", null);

        cih_isl_sequence_number = mySharedPrefs.getInt("cih_isl_sequence_number", 0);
    }

    private void savePreferences() {
        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", MODE_PRIVATE);
        SharedPreferences.Editor pref = mySharedPrefs.edit();

        pref.putInt("cih_isl_sequence_number", cih_isl_sequence_number);
        // commit writes synchronously. Only the sequence number is stored, because the credentials
        // are read here but never changed.
        pref.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.gLogger.putt("IEEEEventValidationActivity. onStop\n");
        savePreferences();

    }

    void doSendLog() {
        MainActivity.gLogger.putt("doSendLog\n");
        Calendar Cal = Calendar.getInstance();
        // Builds a timestamp of four-digit year, month and day, an underscore, then hour, minute
        // and second, each two digits with zero padding.
        String strTime = String.format("%tY%tm%td_%tH%tM%tS", Cal, Cal, Cal, Cal, Cal, Cal);

        String strLognamePath = MainActivity.gLogger.getFilename();
        String strLogname = strLognamePath.substring(strLognamePath.lastIndexOf("/") + 1);
        MainActivity.gLogger.putt("log name: %s\n", strLogname);

        // The archive name joins device id, timestamp and log file name, and the ".txt" part then
        // becomes ".zip". For example, log "log.txt" on device D becomes
        // FOLDER_PATH/D_<time>_log.zip.
        strLogZipname = String.format("%s/%s_%s_%s", Constants.FOLDER_PATH, Constants.DEVICE_ID, strTime, strLogname);
        strLogZipname = strLogZipname.replace(".txt", ".zip");
        MainActivity.gLogger.putt("zip name: %s\n", strLogZipname);

        // The logger is closed so its file is complete on disk while it is zipped, then reopened
        // under the same name. Anything logged in between is not written to the log file.
        MainActivity.gLogger.close();

        // The device database goes into the same archive as the log.
        String[] strFiles = {strLognamePath, Constants.DEVICE_DB};
        Zipper.addToZip(strFiles, strLogZipname);

        MainActivity.gLogger.open(MainActivity.gLogger.getFilename(), true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These credentials come from the default shared preferences, not from "MA-prefs", and
        // default to empty strings.
        String m_strIslLogin = prefs.getString("auto_send_log_name", "");
        String m_strLogPassword = prefs.getString("auto_send_log_password", "");
        // The dialog goes up before the request is sent, so an answer that arrives quickly still
        // finds a dialog to dismiss.
        showProgress(Constants.CIH_CMD_UPLOAD_LOG, true, "Sending log to\n"+ MobileAttendanceApp.CIH_DOMAIN);
        CihEngine.getInstance().doCihUploadLog(this, m_strIslLogin, m_strLogPassword, strLogZipname);
    }

    private void showAlert(String strTitle, String strContent) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strContent);
        // An empty listener is enough, since clicking an AlertDialog button closes the dialog by
        // itself.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    private boolean isAutoLogEnable() {
        // Defaults to false, so no log is sent until the setting has been turned on.
        boolean auto_send_log = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_send_log", false);
        return auto_send_log;
    }

}
