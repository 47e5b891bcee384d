/*
 * Hosts the record-attendance flow. It starts with the setup fragment in the container, swaps to
 * the session fragment when setup calls onShowSessionFragment, and uploads data through CihEngine.
 * doUploadGrid zips a grid's .sql file and sends it with the stored login and an increasing
 * sequence number, while a non-cancelable progress dialog is shown. onResponse and onErrorResponse
 * close that dialog and report the result. For a successful or failed grid response they also pass
 * the result to the session fragment and may start doSendLog, which zips the log file and device
 * database and uploads them. The sequence number is loaded from "MA-prefs" in onCreate and saved
 * in onStop.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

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
import com.garrobex.mobileattendance.MobileAttendanceApp;
import com.garrobex.mobileattendance.R;
import com.garrobex.utils.FileManager;
import com.garrobex.utils.Zipper;

import java.util.Calendar;

import static com.garrobex.mobileattendance.MainActivity.gLogger;

public class IEEERecordAttendanceActivity extends AppCompatActivity implements CihResponseListener,  IEEERecordAttendanceSetupFragment.OnShowSessionFragmentListener,
        IEEERecordAttendanceSessionDefaultTabRootFragment.OnFragmentCreated{

    /**
     * Both fragments exist from onCreate on, so callbacks like onBackPressed can call m_frSession
     * even before it is shown.
     */
    IEEERecordAttendanceSetupFragment m_frSetup;
    IEEERecordAttendanceSessionFragment m_frSession;

    Dialog progressDialog;

    //CIH login

    String m_strCihLogin;
    String m_strCihPassword;
    /**
     * Static, so it is shared across instances. loadPreferences overwrites it, giving 0 on first
     * run, not 1.
     */
    private static int cih_isl_sequence_number = 1;

    /**
     * Path of the last log zip built by doSendLog. Both log callbacks delete this file.
     */
    String strLogZipname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ieee_record_attendance_activity);

        gLogger.putt("IEEERecordAttendanceActivity.onCreate\n");

        loadPreferences();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // After recreation the container already holds a fragment. That one is reused, and the
        // other field gets a fresh instance.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        m_frSetup = (current instanceof IEEERecordAttendanceSetupFragment) ? (IEEERecordAttendanceSetupFragment) current : new IEEERecordAttendanceSetupFragment();
        m_frSession = (current instanceof IEEERecordAttendanceSessionFragment) ? (IEEERecordAttendanceSessionFragment) current : new IEEERecordAttendanceSessionFragment();

        // Only an empty container gets the setup fragment, which avoids stacking a second copy
        // after rotation.
        if (current == null) {
            setFragment(m_frSetup, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Session resources are released before finishing, the same as on the back key.
            m_frSession.releaseResources();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the container content. Every call in this class passes false, so back leaves the
     * activity rather than returning to setup.
     */
    private void setFragment(Fragment fragment, boolean iaAddToBackStack) {

        gLogger.putt("IEEERecordAttendanceActivity. setFragment\n");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (iaAddToBackStack) {
            ft.replace(R.id.container, fragment).addToBackStack(null);
        } else {
            ft.replace(R.id.container, fragment);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {

        gLogger.putt("IEEERecordAttendanceActivity. onBackPressed\n");
        m_frSession.releaseResources();
        super.onBackPressed();
    }

    @Override
    public void onShowSessionFragment() {

        gLogger.putt("IEEERecordAttendanceActivity. onShowSessionFragment\n");
        setFragment(m_frSession, false);
    }

    @Override
    public void onCreated() {

        gLogger.putt("IEEERecordAttendanceActivity. onCreated\n");
        m_frSession.defaultTabRootFragmentCreated();
    }

//  CIH callbacks

    private static final int CIH_SEND_RFID_GRID = 7;
    private static final int CIH_SEND_LOG_ZIP = 8;

    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage) {


        gLogger.putt("IEEERecordAttendanceActivity. CIH response for command %d: %s, %s\n", iCmd, (bResult ? "true" : "false"), strCihMessage);

        Toast toast;
        switch(iCmd) {

//            Send grid to cih

            case CIH_SEND_RFID_GRID: {

                // The progress dialog is closed before any toast or alert, so the alert is not
                // hidden behind it.
                showProgress(CIH_SEND_RFID_GRID, false, null);

                if (bResult) {

                    showToast("Session uploaded on CIH successfully");

                } else {

                    gLogger.putt("IEEERecordAttendanceActivity. error with uploading m_session to CIH\n");
                    showAlert("MobileAttendance", strCihMessage);

                }

                // The session fragment is told the outcome on success and on failure alike, but
                // not on a network error.
                m_frSession.onGridUpload(bResult);


                // The log is sent only when the preference is on and no session is running. A
                // missing engine counts as running, so no log is sent then.
                if( isAutoLogEnable() && !isSessionActive() ) {
                    doSendLog();
                }



            }
            break;

            case CIH_SEND_LOG_ZIP: {

                showProgress(CIH_SEND_LOG_ZIP, false, null);

                if(bResult) {

                    toast = Toast.makeText( getApplicationContext(), "Upload log response: " + strCihMessage, Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    showAlert("MobileAttendance", strCihMessage);
                }

                // The zip is deleted whatever the result, so a failed upload has to build a new
                // one.
                FileManager.DeleteFile(strLogZipname);

            }
            break;

        }
    }

    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage) {

        gLogger.putt("IEEERecordAttendanceActivity network error for command %d: %s\n", iCmd, strErrorMessage);

        switch(iCmd) {

            // A network error on a grid upload only shows a toast. The session fragment is not
            // told and no log is sent.
            case CIH_SEND_RFID_GRID:
                showProgress(CIH_SEND_RFID_GRID, false, null);
                showToast("Network error: " + strErrorMessage);
                break;

            case CIH_SEND_LOG_ZIP:
                showProgress(CIH_SEND_LOG_ZIP, false, null);
                showAlert("MobileAttendance", strErrorMessage);
                FileManager.DeleteFile(strLogZipname);
                break;


        }
    }

    /**
     * Acts only for the two upload commands. The isFinishing check keeps a dialog from being shown
     * or dismissed on a closing activity. Each show replaces progressDialog, so only the latest
     * dialog can be dismissed.
     */
    private void showProgress (int cmd, boolean bShow, String strMessage) {

        switch (cmd) {

            case CIH_SEND_RFID_GRID:
            case CIH_SEND_LOG_ZIP:
                if (!isFinishing()) {
                    if (bShow) {
                        LayoutInflater inflater = getLayoutInflater();
                        View myview = inflater.inflate(R.layout.progress_dialog, null);
                        if (strMessage != null) {
                            TextView textProcess = (TextView) myview.findViewById(R.id.textProgressProcess);
                            textProcess.setText(strMessage);
                            textProcess.setTextColor(Color.argb(170, 95, 163, 208));
                        }
                        progressDialog = new Dialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(myview);
                        progressDialog.show();
                        // Runs after show() because only then does the view have window parents
                        // whose backgrounds can be cleared.
                        clearParentsBackgrounds(myview);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Walks up the ancestors, removing each View parent's background with resource 0, and stops at
     * the first parent that is not a View, such as the window root.
     */
    public static void clearParentsBackgrounds(View view) {

        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View)parent;
                view.setBackgroundResource(0);
            } else {
                view = null;
            }
        }
    }

    private void showToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void doUploadGrid(String gridName) {

        gLogger.putt("IEEERecordAttendanceActivity doUploadGrid %s \n", gridName);

        // For gridName "abc" the file FOLDER_PATH/abc.sql is zipped into FOLDER_PATH/abc.zip, and
        // that zip path is sent.
        String zippedDBpath = addToZip(gridName);
        CihEngine.getInstance().doCihUploadGrid(this, m_strCihLogin, m_strCihPassword, zippedDBpath, gridName, cih_isl_sequence_number, "1.1");
        // Raised after each request so the next upload gets a new number, but it is persisted only
        // in onStop.
        cih_isl_sequence_number++;
        showProgress(CIH_SEND_RFID_GRID, true, "Uploading grid...");

    }

    private void loadPreferences() {

        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", MODE_PRIVATE);
        m_strCihLogin = mySharedPrefs.getString("cih_user", null);
        m_strCihPassword = mySharedPrefs.getString("cih_pass", null);
        // Login and password are null when never stored, and are passed to CihEngine as they are.
        cih_isl_sequence_number = mySharedPrefs.getInt("cih_isl_sequence_number", 0);

    }

    private void savePreferences() {

        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", MODE_PRIVATE);
        SharedPreferences.Editor pref = mySharedPrefs.edit();

        pref.putInt("cih_isl_sequence_number", cih_isl_sequence_number);
        // commit() writes synchronously, so the number is on disk before onStop returns.
        pref.commit();
    }

    private String addToZip(String dbName) {

        gLogger.putt("IEEERecordAttendanceActivity.addToZip\n");

        String strDBnameZip = com.garrobex.mobileattendance.Constants.FOLDER_PATH + "/" + dbName + ".sql";

        String dbPath = com.garrobex.mobileattendance.Constants.FOLDER_PATH + "/" + dbName + ".sql";
        // replace also changes any ".sql" inside FOLDER_PATH itself, not only the file extension.
        strDBnameZip = strDBnameZip.replace(".sql", ".zip");
        String[] strFiles = new String[] { dbPath };
        Zipper.addToZip(strFiles, strDBnameZip);
        return strDBnameZip;
    }


    @Override
    protected void onStop() {
        super.onStop();

        gLogger.putt("IEEERecordAttendanceActivity. onStop\n");
        savePreferences();

    }


    private boolean isAutoLogEnable() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean auto_send_log = prefs.getBoolean("auto_send_log", false);
        return auto_send_log;
    }

    /**
     * Returns the engine's state, or true when there is no engine.
     */
    private boolean isSessionActive() {

        IEEESessionEngine engine = IEEESessionEngine.getInstance();
        if (engine != null) {

            if (engine.isSessionActive()) {

                return true;
            } else {

                return false;
            }
        }

        return true;
    }

    void doSendLog() {

        gLogger.putt("doSendLog\n");

        Calendar Cal = java.util.Calendar.getInstance();
        // Builds a timestamp in the form yyyyMMdd_HHmmss from one Calendar value passed six times.
        String strTime = String.format("%tY%tm%td_%tH%tM%tS", Cal, Cal, Cal, Cal, Cal, Cal);
        String strLognamePath = gLogger.getFilename();
        // Keeps only the text after the last "/", so ".../dir/app.txt" gives "app.txt".
        String strLogname = strLognamePath.substring(strLognamePath.lastIndexOf("/") + 1);
        gLogger.putt("log name: %s\n", strLogname);

        // Gives FOLDER_PATH/DEVICE_ID_time_app.txt, then the replace turns it into "...app.zip".
        strLogZipname = String.format("%s/%s_%s_%s", Constants.FOLDER_PATH, Constants.DEVICE_ID, strTime, strLogname);
        strLogZipname = strLogZipname.replace(".txt", ".zip");
        gLogger.putt("zip name: %s\n", strLogZipname);
        // The logger is closed so the zipped log is complete, then reopened in append mode, so
        // logging before open is lost.
        gLogger.close();
        String[] strFiles = new String[]{strLognamePath, Constants.DEVICE_DB };
        Zipper.addToZip(strFiles, strLogZipname);
        gLogger.open(gLogger.getFilename(), true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Credentials come from the default preferences, with "" when unset.
        String m_strLogIslLogin = prefs.getString("auto_send_log_name", "");
        String m_strLogPassword = prefs.getString("auto_send_log_password", "");

        showProgress(CIH_SEND_LOG_ZIP, true, "Sending log to\n" + MobileAttendanceApp.CIH_DOMAIN);
        CihEngine.getInstance().doCihUploadLog(this, m_strLogIslLogin, m_strLogPassword, strLogZipname);
    }



    private void showAlert(String strTitle, String strContent) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strContent);
        // The OK button has no action of its own beyond closing the dialog.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    public void refreshScannedCount() {

        // m_frSession is set in onCreate, so the check only matters when this is called before
        // that.
        if (m_frSession != null) {

            m_frSession.refreshScannedCount();
        }
    }

}
