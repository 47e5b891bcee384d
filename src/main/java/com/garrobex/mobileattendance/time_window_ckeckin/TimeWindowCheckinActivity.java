/*
 * Runs a check-in screen that hosts a TimeWindowCheckinFragment and uploads a zipped grid file to
 * CIH, either on demand from the toolbar or once a day from a Timer. onCreate loads the
 * credentials, the sequence number and the window end time from "MA-prefs", then setTimer
 * schedules the daily task one minute after that end time. The task switches to the UI thread and
 * calls the fragment's sendGrid. doUploadGrid zips the grid, passes it to CihEngine with this
 * activity as listener, stores the next sequence number and shows a progress dialog. onResponse
 * and onErrorResponse dismiss that dialog and report the result in a snackbar, and exiting takes
 * two back or home taps within two seconds.
 */
package com.garrobex.mobileattendance.time_window_ckeckin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimeWindowCheckinActivity extends AppCompatActivity  implements CihResponseListener, TimeWindowCheckinDefaultTabFragment.OnFragmentCreated
{

	/**
	 * CMD_PROGRESS selects a branch of the three-argument showProgress and is also the only
	 * command id that onResponse acts on.
	 */
	private final static int 	CMD_PROGRESS 			        = 7;
	private final static int 	CMD_PROGRESS_PREVENT_PHONE 		= 8;

    /**
     * Taken from the container when the fragment manager has restored it, otherwise created in
     * onCreate; callers still null-check it before use.
     */
    private TimeWindowCheckinFragment       m_Fragment;
	private String							m_strCihLogin;
	private String 							m_strCihPassword;
	/**
	 * Armed by askTapBackAgain and cleared 2000 ms later; while it is true, the next back or home
	 * tap exits.
	 */
	private boolean 						m_doubleBackToExitPressedOnce = false;
	/**
	 * Holds only the most recently shown dialog, so a dismiss reaches that one alone.
	 */
	private Dialog 							progressDialog;
	/**
	 * Sent with each upload and incremented afterwards; it is read from preferences and written
	 * back after each increment, so a restart resumes from the stored value.
	 */
	private	int								cih_isl_sequence_number;

	/**
	 * Read from preferences, replaced in doExit by the fragment's current session, and written
	 * back by savePreferences.
	 */
	private String							m_strLastGrid;
	private String 							startTime;
	/**
	 * Expected as "HH:mm:ss"; getHour and getMinute read digits at fixed positions, so other
	 * shapes fail to parse.
	 */
	private String 							endTime;

	/**
	 * Runs MyTimerTask daily on its own background thread; it is cancelled and nulled by
	 * closeTimer.
	 */
	private Timer 					        mTimer;
	private TimerTask 						mMyTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_window_checkin_main);
		// Keeps the display on while this window is visible, so the screen stays awake until the
		// scheduled upload.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must run before setTimer, which reads endTime from the loaded preferences.
		loadPreferences();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		// After a configuration change the fragment manager has already restored the fragment, so
		// reusing it avoids putting a second copy in the container.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
		if (current instanceof TimeWindowCheckinFragment) {
			m_Fragment = (TimeWindowCheckinFragment) current;
		} else {
			m_Fragment = new TimeWindowCheckinFragment();
			setFragment(m_Fragment, false);
		}
		setTimer(endTime);

		setRfidDevice();
	}


	/**
	 * Only logs and warns; it needs MainActivity.mMainActivity to be non-null, or the first access
	 * throws NullPointerException.
	 */
	void setRfidDevice(){
		MainActivity mMain = MainActivity.mMainActivity;
		if (mMain.mConnectedDevices != null && mMain.mConnectedDevices.size() > 0) {
			MainActivity.gLogger.putt("TimeWindowCheckinActivity connected devices: %d\n", mMain.mConnectedDevices.size());
		} else {
			MainActivity.gLogger.putt("TimeWindowCheckinActivity no connected devices\n");
			Toast.makeText(this, "no connected devices", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * replace removes whatever fragment is in the container; with the flag set, a back press pops
	 * the transaction instead.
	 */
	private void setFragment(Fragment fragment, boolean iaAddToBackStack){

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (iaAddToBackStack)
			ft.replace(R.id.container, fragment).addToBackStack(null);
		else
			ft.replace(R.id.container, fragment);
		ft.commit();

	}

    /**
     * The number sent is the value before the increment; it is advanced and committed straight
     * after the call, before any response, so a failed upload still uses up its number.
     */
    public void doUploadGrid(String gridName) {
		MainActivity.gLogger.putt("TimeWindowCheckinActivity doUploadGrid %s \n", gridName);

        String zippedDBpath = addToZip(gridName);

		CihEngine.getInstance().doCihUploadGrid(this,
												m_strCihLogin,
												m_strCihPassword,
												zippedDBpath,
												gridName,
												cih_isl_sequence_number,
												"1.0");

		cih_isl_sequence_number++ ;
		getSharedPreferences("MA-prefs", 0).edit().putInt("cih_isl_sequence_number", cih_isl_sequence_number).commit();
        // Stays up until onResponse or onErrorResponse dismisses it, since the dialog is not
        // cancelable.
        showProgress(CMD_PROGRESS, true,"Uploading grid...");

    }


	/**
	 * Both cases behave the same; any other iCmd does nothing. The isFinishing check keeps a
	 * dialog from being shown for an activity that is closing.
	 */
	private void showProgress(int iCmd, boolean bShow, String strMessage) {
		switch (iCmd) {
			default:
				break;

			case CMD_PROGRESS_PREVENT_PHONE:
				if (!isFinishing()) {
					if (bShow) {
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.progress_dialog, null);
						if (strMessage != null) {
							TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
							textProcess.setText(strMessage);
							// Alpha 0xaa is 170 of 255, so the text is partly transparent.
							textProcess.setTextColor(Color.argb(0xaa, 0x5f, 0xa3, 0xd0));
						}

						progressDialog = new Dialog(this);
						progressDialog.setCancelable(false);
						progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.setContentView(layout);

						progressDialog.show();
						// Runs after show, so the dialog window's views already sit above layout
						// and their backgrounds can be cleared.
						clearParentsBackgrounds(layout);          // make progress bar visible
					} else {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				} // if (!isFinishing())
				break;

			case CMD_PROGRESS:      // same as CMD_PROGRESS_PREVENT_PHONE
				if (!isFinishing()) {
					if (bShow) {
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.progress_dialog, null);
						if (strMessage != null) {
							TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
							textProcess.setText(strMessage);
							textProcess.setTextColor(Color.argb(0xaa, 0x5f, 0xa3, 0xd0));
						}
						progressDialog = new Dialog(this);
						progressDialog.setCancelable(false);
						progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.setContentView(layout);
						progressDialog.show();

						clearParentsBackgrounds(layout);          // make progress bar visible
					} else {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				} // if (!isFinishing())
				break;
		}
	}


	/**
	 * For gridName "day1" this zips FOLDER_PATH/day1.sql into FOLDER_PATH/day1.zip and returns the
	 * zip path.
	 */
	private String addToZip(String gridName) {
		MainActivity.gLogger.putt("TimeWindowCheckinActivity.addToZip\n");

        String strDBnameZip = Constants.FOLDER_PATH + "/" +
                gridName + ".sql";
        String dbPath = Constants.FOLDER_PATH + "/" + gridName +
                ".sql";
        // replace acts on every ".sql" in the whole path, including any in FOLDER_PATH or
        // gridName, not only the suffix.
        strDBnameZip = strDBnameZip.replace(".sql", ".zip");
        String[] strFiles = {dbPath};
        Zipper.addToZip(strFiles, strDBnameZip);
        return strDBnameZip;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ieee_even_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Home follows the same double-tap rule as the back button.
		if (id == android.R.id.home) {

			MainActivity.gLogger.putt("TimeWindowCheckinActivity onOptionsItemSelected home\n");
			if (m_doubleBackToExitPressedOnce) {
				MainActivity.gLogger.putt("TimeWindowCheckinActivity onOptionsItemSelected home twice\n");
				doExit();
				finish();
			}
			else {
				askTapBackAgain();
			}
			return true;
		}

		if (id == R.id.action_upload) {
			MainActivity.gLogger.putt("TimeWindowCheckinActivity onOptionsItemSelected action_upload\n");
			// Uploads only after the user confirms in a dialog.
			showDialogToUpload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDialogToUpload() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(TimeWindowCheckinActivity.this);

		alertDialog.setMessage("Do you want to upload grid now?");
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					// Yes hands off to the fragment's sendGrid; NO has a null listener and only
					// closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.gLogger.putt("TimeWindowCheckinActivity showDialogToUpload YES\n");
						m_Fragment.sendGrid();
					}
				});


        alertDialog.setNegativeButton("NO", null);
		alertDialog.show();
	}


	public void showSnackBar(String msg){

		Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_LONG).show();
	}

    /**
     * LENGTH_INDEFINITE keeps the message up until another snackbar replaces it, as with the
     * upload-time notice from setTimer.
     */
    public void showSnackBarInfinity(String msg){

        Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * Missing keys give null credentials, sequence number 0, an empty last grid and a window of
     * 05:30:00 to 21:30:00.
     */
    public void loadPreferences(){
		SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", 0);
		MainActivity.gLogger.putt("TimeWindowCheckinActivity loadPreferences\n");
		m_strCihLogin = mySharedPrefs.getString("cih_user", null);
		m_strCihPassword = mySharedPrefs.getString("cih_pass", null);
		cih_isl_sequence_number = mySharedPrefs.getInt("cih_isl_sequence_number", 0);

        // savePreferences writes back the last grid and sequence number; login and password are
        // read-only here.
        m_strLastGrid = mySharedPrefs.getString("oshu_attendee_last_grid","");
        startTime = mySharedPrefs.getString("oshu_attendee_start_time","05:30:00");
        endTime = mySharedPrefs.getString("oshu_attendee_end_time","21:30:00");

	}

    /**
     * commit writes to disk synchronously before returning.
     */
    private void savePreferences(){
		MainActivity.gLogger.putt("TimeWindowCheckinActivity savePreferences\n");
		SharedPreferences mySharedPrefs = getSharedPreferences("MA-prefs", 0);
		SharedPreferences.Editor editor = mySharedPrefs.edit();

        editor.putString("oshu_attendee_last_grid", m_strLastGrid);
		editor.putInt("cih_isl_sequence_number", cih_isl_sequence_number);
		editor.commit();
	}



	@Override
	public void onBackPressed() {

		MainActivity.gLogger.putt("TimeWindowCheckinActivity.onBackPressed\n");
		// The first tap only arms the flag; a second tap within 2 s saves, cancels the timer and
		// finishes.
		if (m_doubleBackToExitPressedOnce) {
			MainActivity.gLogger.putt("TimeWindowCheckinActivity onBackPressed twice\n");
			doExit();
			super.onBackPressed();
		}
		else {
			askTapBackAgain();
		}
		MainActivity.gLogger.putt("TimeWindowCheckinActivity.onBackPressed - finish\n");
	}

	private void askTapBackAgain(){
		m_doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please click BACK again to exit Time Window Check-in task", Toast.LENGTH_SHORT).show();

		// The Handler belongs to the thread that calls this method, the UI thread here, and it
		// clears the flag after 2000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				m_doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	/**
	 * Records the fragment's current session as the last grid before saving, and cancels the timer
	 * so no daily upload fires after exit.
	 */
	private void doExit(){
		MainActivity.gLogger.putt("TimeWindowCheckinActivity.doExit\n");

		if(m_Fragment != null) {
            m_strLastGrid = m_Fragment.getCurrentSession();
        }
        savePreferences();
		closeTimer();
		finish();
	}

	@Override
	protected void onDestroy() {

		MainActivity.gLogger.putt("TimeWindowCheckinActivity.onDestroy\n");
		// closeTimer nulls mTimer, so calling it again after doExit is harmless.
		closeTimer();
		super.onDestroy();
	}



	/**
	 * Does the same as the three-argument overload but skips the isFinishing check; the response
	 * callbacks use it to dismiss the dialog.
	 */
	private void showProgress(boolean bShow, String strMessage){
		if (bShow) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.progress_dialog, null);

			if (strMessage != null) {
				TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
				textProcess.setText(strMessage);
				textProcess.setTextColor(Color.argb(0xaa, 0x5f, 0xa3, 0xd0));
			}

			progressDialog = new Dialog(this);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(layout);

			progressDialog.show();
			clearParentsBackgrounds(layout);          // make progress bar visible
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}


	/**
	 * Walks upward from the view's parent and clears each ancestor's background; it stops at the
	 * first parent that is not a View, so the view itself keeps its own background.
	 */
	public static void clearParentsBackgrounds(View view) {
		while (view != null) {
			ViewParent viewParent = view.getParent();
			if (viewParent instanceof View) {
				view = (View) viewParent;
				view.setBackgroundResource(0);
			} else {
				view = null;
			}
		}
	}



	@Override
	public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
		MainActivity.gLogger.putt("TimeWindowCheckinActivity CIH response for command %d: %s, %s\n", iCmd, bResult? "true": "false", strCihMessage);

 		// Responses for other commands are only logged.
 		if (iCmd == CMD_PROGRESS) {
            showProgress(false,null);
            if (bResult) {
                showSnackBar("Session uploaded on CIH successfully");
            }
            else {
                MainActivity.gLogger.putt("TimeWindowCheckinActivity error with uploading m_session to CIH\n");
                showSnackBar(strCihMessage);
            }
            if(m_Fragment !=null){
                // The fragment is told the result first, then asked to refresh its default tab.
                m_Fragment.onGridUpload(bResult);
                m_Fragment.defaultTabRootFragmentCreated();
            }
        }
	}

	@Override
	public void onErrorResponse(int iCmd, String strErrorMessage) {
		MainActivity.gLogger.putt("TimeWindowCheckinActivity network error for command %d: %s\n", iCmd, strErrorMessage);

		// Dismisses the dialog for any command, but the fragment is not told of the failure.
		showProgress(false,null);
		showSnackBar("Network error: " + strErrorMessage);
	}

	/**
	 * Called from the default-tab fragment's onActivityCreated and passed on to the main fragment,
	 * which onCreate has already set.
	 */
	@Override
	public void onCreated() {
		m_Fragment.defaultTabRootFragmentCreated();
	}

    /**
     * For endTime "21:30:00" the first run is at 21:31:00 today. If that time has already passed,
     * Timer runs the task at once, then every 86,400,000 ms.
     */
    private void setTimer(String endTime){
		MainActivity.gLogger.putt("TimeWindowCheckinActivity setTimer endTime =%s\n", endTime);
        // Cancelling first keeps two timers from firing if this method is called again.
        if (mTimer != null)
			mTimer.cancel();

		mTimer = new Timer();
		mMyTimerTask = new MyTimerTask();

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, getHour(endTime));
		// Calendar is lenient by default, so "23:59:00" gives minute 60, which rolls over to 00:00
		// the next day.
		cal.set(Calendar.MINUTE, getMinute(endTime)+1);
		cal.set(Calendar.SECOND, 0);

		Date time = cal.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String uploadingTime = dateFormat.format(time);
		showSnackBarInfinity("Uploading starts at: " + uploadingTime);
        MainActivity.gLogger.putt("TimeWindowCheckinActivity setTimer endTime =%s\n", uploadingTime);
        long dayMilliseconds = 24 * 60 * 60 * 1000;
		mTimer.schedule(mMyTimerTask, time, dayMilliseconds);



	}

	private void closeTimer(){
		MainActivity.gLogger.putt("TimeWindowCheckinActivity closeTimer\n");
		if (mTimer != null) {
			MainActivity.gLogger.putt("TimeWindowCheckinActivity TIMER != null\n");
			mTimer.cancel();
			mTimer = null;
		}

	}

	private int getHour(String endTime){
		// "05:30:00" gives 5 here and 30 from getMinute; a shorter string throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		return Integer.parseInt(endTime.substring(0,2));
	}

	private int getMinute(String endTime){
		return Integer.parseInt(endTime.substring(3,5));
	}

    class MyTimerTask extends TimerTask {
        public void run() {
            // run is called on the Timer's background thread, so sendGrid is posted to the UI
            // thread, where views can be touched.
            TimeWindowCheckinActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
												MainActivity.gLogger.putt("TimeWindowCheckinActivity MyTimerTask  run\n");
												if (m_Fragment != null) {
                                                    MainActivity.gLogger.putt("TimeWindowCheckinActivity MyTimerTask  run send grid\n");
                                                    m_Fragment.sendGrid();
												}
                                            }
                                        }
            );


        }
    }
}
