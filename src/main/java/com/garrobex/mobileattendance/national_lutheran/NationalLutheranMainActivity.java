/*
 * Runs an attendance session: an empty container first gets a setup fragment, whose class choice
 * comes back through onStartShowMainFragment and swaps in the main fragment that m_mainFragment
 * then tracks. setTimer schedules a Timer that makes the main fragment send its grid at an end
 * time; doUploadGrid zips that grid's .sql file and hands it to CihEngine with stored credentials
 * and a sequence number, showing a progress dialog until onResponse or onErrorResponse arrives.
 * Credentials, sequence number and last grid name come from the "MA-prefs" preferences, and the
 * last grid name is written back on pause and on exit. Leaving through back or the toolbar home
 * button needs two taps within two seconds.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihResponseListener;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.utils.Zipper;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as listener for three things: CIH upload results, the default tab fragment being created
 * and the setup fragment picking a class.
 */
public class NationalLutheranMainActivity extends AppCompatActivity implements
        CihResponseListener,
        NationalLutheranDefaultTabFragment.OnFragmentCreated,
        NationalLutheranSetupFragment.OnSelectClassListener {


    /**
     * Null until the setup fragment reports a class or the activity is recreated with a main
     * fragment already in the container; the timer, exit, pause and response paths check it for
     * null first.
     */
    private NationalLutheranMainFragment m_mainFragment;
    /**
     * Set by askTapBackAgain and cleared by a delayed task after 2000 ms; a back or home tap that
     * finds it true exits.
     */
    private boolean m_doubleBackToExitPressedOnce = false;

    /**
     * Shared by both showProgress overloads; each show overwrites it, so a hide only dismisses the
     * dialog created most recently.
     */
    private Dialog progressDialog;


    /**
     * Loaded from preferences, refreshed from the main fragment on pause and exit, and used by
     * onResponse to find the .sql file when no main fragment exists.
     */
    private String m_strLastGrid;
    /**
     * Both credentials default to null when never stored and are passed to CihEngine unchanged.
     */
    private String m_strCihLogin;
    private String m_strCihPassword;


    /**
     * Starts at 0 when no value has been stored.
     */
    private int cih_isl_sequence_number;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_window_checkin_main);

        // The keep-screen-on flag only applies while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadPreferences();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The home arrow is handled in onOptionsItemSelected as a two-tap exit rather than as
            // up navigation.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            setTitle(loadOrganizationName());


            // After a configuration change the fragment manager restores the old fragment, so the
            // setup fragment is added only when the container is empty; a restored main fragment
            // is picked up again so m_mainFragment is not left null.
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
            if (current instanceof NationalLutheranMainFragment) {
                m_mainFragment = (NationalLutheranMainFragment) current;
            } else if (current == null) {
                NationalLutheranSetupFragment setupFragment = new NationalLutheranSetupFragment();
                setFragment(setupFragment, false);
            }

            // Only reports the device state; nothing is assigned here.
            setRfidDevice();

    }
    /**
     * Falls back to "My Organization Attendee" when no organization name is stored; used for the
     * title and the exit prompt.
     */
    private String loadOrganizationName() {
        MainActivity.gLogger.putt("MainActivity loadPreferences\n");

        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", Activity.MODE_PRIVATE);

        return mySharedPrefs.getString("pref_organization_name", "My Organization Attendee");

    }

    /**
     * Reads the device list from the static MainActivity.mMainActivity, so that activity must
     * already exist; the result only goes to the log or a long toast.
     */
    void setRfidDevice() {
        MainActivity mMain = MainActivity.mMainActivity;
        if (mMain.mConnectedDevices != null && mMain.mConnectedDevices.size() > 0) {
            MainActivity.gLogger.putt("NationalLutheranMainActivity connected devices: %d\n", mMain.mConnectedDevices.size());

        } else {
            MainActivity.gLogger.putt("NationalLutheranMainActivity no connected devices\n");
            Toast.makeText(this, "no connected devices", Toast.LENGTH_LONG).show();


        }

    }


    /**
     * Replaces whatever is in the container; each call in this class passes false, so swaps leave
     * no history that a back press could pop.
     */
    private void setFragment(Fragment fragment, boolean iaAddToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(iaAddToBackStack) {

            fragmentTransaction.replace(R.id.container, fragment).addToBackStack(null);

        } else {
            fragmentTransaction.replace(R.id.container, fragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Cancels any earlier timer first so at most one grid send is pending, then parses endTime as
     * "yyyy-MM-dd HH:mm".
     */
    void setTimer(String endTime, String timeZone) {

        MainActivity.gLogger.putt("NationalLutheranMainActivity setTimer endTime =%s, timeZone = %s\n", endTime, timeZone);
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mMyTimerTask = new MyTimerTask();

        Date date = null;
        // Without a usable offset the format keeps the device's default time zone, so a null,
        // "NULL" or empty timeZone means the end time is read as local time.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // timeZone is an offset such as "+02:00"
        if (timeZone != null && !timeZone.equals("NULL") && !timeZone.equals("")) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
        }
        try {
            // On a parse failure date stays null and nothing is scheduled, though the old timer
            // has already been cancelled.
            date = dateFormat.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            // Date.toString prints the instant in the device's zone, so the shown time can differ
            // from endTime when an offset was given.
            showSnackBarInfinity("Uploading starts at: " + date.toString());

            MainActivity.gLogger.putt("NationalLutheranMainActivity setTimer endTime =%s\n", dateFormat.format(date));
            // Timer runs a task whose date is already in the past immediately, so a stale end time
            // sends the grid at once.
            mTimer.schedule(mMyTimerTask, date);
        }

        // Logged in the same format and zone as the end time so the two can be compared.
        MainActivity.gLogger.putt("NationalLutheranMainActivity setTimer deviceTime =%s\n", dateFormat.format(new Date()));

    }

    /**
     * Null until setTimer runs and again after closeTimer.
     */
    private Timer mTimer;
    private TimerTask mMyTimerTask;

    // Sends the current grid on the UI thread once the scheduled end time is reached.
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Timer tasks run on the Timer's own background thread, so the fragment call is posted
            // to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.gLogger.putt("NationalLutheran MyTimerTask  run\n");
                    // While the setup fragment is still showing there is no main fragment, and a
                    // firing timer does nothing.
                    if (m_mainFragment != null) {
                        MainActivity.gLogger.putt("NationalLutheran MyTimerTask  run send grid\n");
                        m_mainFragment.sendGrid();
                    }

                }
            });
        }

    }

    /**
     * Cancelling drops any pending task; nulling the field makes a second call a no-op.
     */
    private void closeTimer() {
        MainActivity.gLogger.putt("NationalLutheranMainActivity closeTimer\n");
        if(mTimer != null) {
            MainActivity.gLogger.putt("NationalLutheranMainActivity TIMER != null\n");

            mTimer.cancel();

            mTimer = null;
        }
    }

    /**
     * The result arrives later through onResponse or onErrorResponse, because this activity is
     * passed as the listener.
     */
    public void doUploadGrid(String gridName) {
        MainActivity.gLogger.putt("NationalLutheranMainActivity doUploadGrid %s \n", gridName);

         // For gridName "Math" this zips FOLDER_PATH/Math.sql into FOLDER_PATH/Math.zip.
         String zippedDBpath = addToZip(gridName);

        CihEngine.getInstance().doCihUploadGrid(this, m_strCihLogin, m_strCihPassword, zippedDBpath, gridName, cih_isl_sequence_number, "1.0");
        // The sequence number goes up once per upload request, whatever the result, and is
        // written back to preferences so each new activity continues from the last value used.
        cih_isl_sequence_number++;
        getSharedPreferences("MA-prefs", Activity.MODE_PRIVATE).edit()
                .putInt("cih_isl_sequence_number", cih_isl_sequence_number).commit();

        // This is the command id that onResponse checks to end this progress dialog.
        showProgress(Constants.CIH_CMD_UPLOAD_FILE, true, "Uploading grid...");


    }

    /**
     * Only the upload command and the value 8 produce a dialog, and both build it the same way;
     * any other command does nothing.
     */
    private void showProgress(int cmd, boolean bShow, String strMessage) {
        LayoutInflater inflater;
        View layout;
        TextView textProcess;

        switch (cmd) {
            case Constants.CIH_CMD_UPLOAD_FILE:
                // Once the activity is finishing, the dialog is neither shown nor dismissed.
                if (!isFinishing()) {
                    if (bShow) {
                        inflater = getLayoutInflater();
                        layout = inflater.inflate(R.layout.progress_dialog, null);
                        if (strMessage != null) {
                            textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
                            textProcess.setText(strMessage);
                            textProcess.setTextColor(Color.argb(170, 95, 163, 208));
                        }
                        // Not cancelable, so only a later call with bShow false or the hide in a
                        // response callback removes it.
                        progressDialog = new Dialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(layout);
                        progressDialog.show();
                        // Must run after setContentView, because only then does the layout have
                        // parents inside the dialog window to clear.
                        clearParentsBackgrounds(layout);
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                break;
            case 8:
                if (!isFinishing()) {
                    if (bShow) {
                        inflater = getLayoutInflater();
                        layout = inflater.inflate(R.layout.progress_dialog, null);
                        if (strMessage != null) {
                            textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
                            textProcess.setText(strMessage);
                            textProcess.setTextColor(Color.argb(170, 95, 163, 208));
                        }
                        progressDialog = new Dialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(layout);
                        progressDialog.show();
                        clearParentsBackgrounds(layout);
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Both paths begin identical; replacing ".sql" with ".zip" on one of them gives the archive
     * name next to the source file.
     */
    private String addToZip(String gridName) {

        MainActivity.gLogger.putt("NationalLutheranMainActivity.addToZip\n");
        String strDBnameZip = Constants.FOLDER_PATH + "/" + gridName + ".sql";
        String dbPath = Constants.FOLDER_PATH + "/" + gridName + ".sql";

        strDBnameZip = strDBnameZip.replace(".sql", ".zip");
        String[] strFiles = new String[1];
        strFiles[0] = dbPath;

        // The archive holds exactly one entry, the grid's .sql file.
        Zipper.addToZip(strFiles, strDBnameZip);

        return strDBnameZip;

    }

    /**
     * Mirrors onBackPressed for the toolbar arrow; the second tap runs doExit, which already calls
     * finish.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            MainActivity.gLogger.putt("NationalLutheranMainActivity onOptionsItemSelected home\n");

            if (m_doubleBackToExitPressedOnce) {
                MainActivity.gLogger.putt("NationalLutheranMainActivity onOptionsItemSelected home twice\n");
                doExit();
                finish();
            } else {
                askTapBackAgain();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows the message in a dialog and closes it after 5000 ms unless the user has already closed
     * it, which the isVisible check detects.
     */
    public void showNotFound(String msg) {
        final Dialog1 dlg1 = Dialog1.newInstance(msg);
        dlg1.show(getSupportFragmentManager(), "dlg1");
        // A Handler made without a Looper binds to the calling thread, so this must be called from
        // the main thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dlg1.isVisible()) {
                    dlg1.dismiss();
                }
            }
        };
        handler.postDelayed(runnable, 5000);
    }

    public static class Dialog1 extends DialogFragment {
        /**
         * The message travels in the arguments Bundle so a fragment recreated by the system still
         * has it.
         */
        public static Dialog1 newInstance(String msg) {
            Dialog1 dialog = new Dialog1();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.not_found_dialog, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_title);
            String msg = getArguments().getString("msg");
            tv.setText(msg);
            return v;
        }
    }

    public void showSnackBar(String msg) {
        // Both snackbars attach to the coordinator view; a new snackbar replaces the one showing,
        // which is how the indefinite one is cleared.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
    public void showSnackBarInfinity(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }
    /**
     * Called from onCreate before the upload code can read these fields; missing keys give null
     * credentials, sequence 0 and an empty last grid.
     */
    public void loadPreferences() {

        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", Activity.MODE_PRIVATE);

        MainActivity.gLogger.putt("NationalLutheranMainActivity loadPreferences\n");
        m_strCihLogin = mySharedPrefs.getString("cih_user", null /* default value*/);
        m_strCihPassword = mySharedPrefs.getString("cih_pass", null /* default value*/);


        cih_isl_sequence_number = mySharedPrefs.getInt("cih_isl_sequence_number", 0/* default value*/);

        m_strLastGrid =  mySharedPrefs.getString("national_lutheran_attendee_last_grid", ""/* default value*/);



    }
    /**
     * Writes only the last grid name; the sequence number is stored separately in doUploadGrid,
     * and commit writes synchronously.
     */
    private void savePreferences() {
        MainActivity.gLogger.putt("NationalLutheranMainActivity savePreferences\n");

        SharedPreferences mySharedPrefs = this.getSharedPreferences("MA-prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPrefs.edit();
        editor.putString("national_lutheran_attendee_last_grid", m_strLastGrid);

        editor.commit();

    }

    /**
     * On the second tap doExit saves state and finishes, then the framework back handling runs as
     * well.
     */
    @Override
    public void onBackPressed() {
        MainActivity.gLogger.putt("NationalLutheranMainActivity.onBackPressed\n");

        if (m_doubleBackToExitPressedOnce) {
            MainActivity.gLogger.putt("NationalLutheranMainActivity onBackPressed twice\n");
            doExit();
            super.onBackPressed();
        } else {
            askTapBackAgain();

        }
        MainActivity.gLogger.putt("NationalLutheranMainActivity.onBackPressed - finish\n");
    }

    /**
     * Example: taps at 0 ms and 1500 ms exit; taps at 0 ms and 2500 ms only show the prompt twice,
     * since the flag was reset at 2000 ms.
     */
    private void askTapBackAgain() {

        m_doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit " + loadOrganizationName() + " Task", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                m_doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * The timer is cancelled so no send fires after leaving, and the current session is read
     * before saving so the stored name is the latest one.
     */
    private void doExit() {
        MainActivity.gLogger.putt("NationalLutheranMainActivity.doExit\n");
        closeTimer();
        if(m_mainFragment != null) {
            m_strLastGrid = m_mainFragment.getCurrentSession();
        }
        savePreferences();

        finish();

    }

    /**
     * During setup no main fragment exists, so the stored last grid is left as it was.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (m_mainFragment != null) {
            m_strLastGrid = m_mainFragment.getCurrentSession();

            savePreferences();


        }
    }


    @Override
    protected void onDestroy() {
        MainActivity.gLogger.putt("NationalLutheranMainActivity.onDestroy\n");
        super.onDestroy();
        // Without this the Timer's thread would keep the pending task alive after the activity is
        // gone.
        closeTimer();

    }

    /**
     * Used by the response callbacks to hide the dialog whatever command showed it.
     */
    private void showProgress(boolean bShow, String strMessage) {
        LayoutInflater inflater;
        View layout;
        TextView textProcess;

        if (bShow) {
            inflater = getLayoutInflater();
            layout = inflater.inflate(R.layout.progress_dialog, null);
            if (strMessage != null) {
                textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
                textProcess.setText(strMessage);
                textProcess.setTextColor(Color.argb(170, 95, 163, 208));
            }
            progressDialog = new Dialog(this);
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(layout);
            progressDialog.show();
            clearParentsBackgrounds(layout);

        } else if (progressDialog != null) {
            progressDialog.dismiss();

        }
    }
    // Removes the background of every ancestor view so the dialog content shows without a frame.
    public static void clearParentsBackgrounds(View view) {
        // Climbs until the parent is no longer a View, the window root, clearing each View
        // ancestor; the starting view keeps its own background.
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
    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
        MainActivity.gLogger.putt("NationalLutheranMainActivity CIH response for command %d: %s, %s\n", iCmd, bResult ? "true" : "false" , strCihMessage);
        // Only the grid upload is handled; other responses are just logged.
        if (iCmd == Constants.CIH_CMD_UPLOAD_FILE) {
            showProgress(false, null);
            if (bResult) {
                showSnackBar("Attendees uploaded on CIH successfully");
                showContinueDialog();

                if (m_mainFragment != null) {
                    m_mainFragment.onGridUpload(bResult);
                    m_mainFragment.defaultTabRootFragmentCreated();
                } else {
                    File file = new File(Constants.FOLDER_PATH + "/" + m_strLastGrid + ".sql");
                    file.delete();
                }

            } else {

                MainActivity.gLogger.putt("NationalLutheranMainActivity error with uploading m_session to CIH\n");
                // On failure the CIH message is shown as is.
                showSnackBar(strCihMessage);
            }

        }
    }

    /**
     * "Yes" only logs and keeps the current main fragment; "NO" goes back to class selection by
     * placing a new setup fragment in the container.
     */
    private void showContinueDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Do you want to continue class?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                MainActivity.gLogger.putt("NationalLutheranMainActivity Do you want to continue class YES\n");

            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                MainActivity.gLogger.putt("NationalLutheranMainActivity Do you want to continue class NO\n");
                NationalLutheranSetupFragment setupFragment = new NationalLutheranSetupFragment();
                setFragment(setupFragment, false);



            }
        });
        alertDialog.show();

    }

    /**
     * Unlike onResponse this ignores iCmd, so any network error hides the progress dialog.
     */
    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage) {
        MainActivity.gLogger.putt("NationalLutheranMainActivity network error for command %d: %s\n", iCmd, strErrorMessage);
        showProgress(false, null);
        showSnackBar("Network error: " + strErrorMessage);
    }

    /**
     * Relies on m_mainFragment already being set by onStartShowMainFragment.
     */
    @Override
    public void onCreated() {
        m_mainFragment.defaultTabRootFragmentCreated();
    }

    @Override
    public void onStartShowMainFragment(AttendeeClass className, boolean isLoadLastSession) {

        m_mainFragment = NationalLutheranMainFragment.newInstance(className, isLoadLastSession);
        setFragment(m_mainFragment, false);

    }

}
