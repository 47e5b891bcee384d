/*
 * Runs a general attendance session screen: it opens on a setup fragment, swaps in a main fragment
 * once a session is chosen, and at the session's end time has that fragment send its grid. An
 * upload zips the grid's .sql file and sends it through CihEngine, using credentials and a
 * sequence number read from the "MA-prefs" preferences. CihEngine answers through onResponse or
 * onErrorResponse, and both dismiss the progress dialog shown when the upload started. The timer,
 * barcode results and upload responses all act on the shared m_mainFragment, and pausing or
 * exiting stores its current session as the last grid. Leaving the screen needs two back or home
 * presses within two seconds.
 */
package com.garrobex.mobileattendance.general_attendee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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


public class GeneralMainActivity extends AppCompatActivity implements CihResponseListener, GeneralDefaultTabFragment.OnFragmentCreated, GeneralSetupFragment.OnSelectClassListener
{
	/**
	 * Holds the most recently created progress dialog so the response callbacks can dismiss it;
	 * each show replaces the reference.
	 */
	private Dialog progressDialog;
	/**
	 * Set by askTapBackAgain and cleared two seconds later by a posted runnable; while it is true,
	 * back or home exits the screen.
	 */
	private boolean m_doubleBackToExitPressedOnce = false;

	/**
	 * Null until onStartShowMainFragment creates it, or until onCreate finds one already restored
	 * in the container; most callers check it for null first.
	 */
	private GeneralMainFragment m_mainFragment;

	//General common variables
	private String m_strCihLogin;
	private String m_strCihPassword;
	/**
	 * Loaded from preferences with a default of 0 and sent with each grid upload.
	 */
	private int cih_isl_sequence_number;
	/**
	 * Session name saved on pause or exit; when an upload succeeds with no main fragment present,
	 * it names the .sql file to delete.
	 */
	private String m_strLastGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_window_checkin_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must run before any upload can start so the CIH credentials and sequence number are in
		// place.
		loadPreferences();


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		// After recreation the fragment manager restores the container's fragment, so it is reused
		// instead of stacking a new setup fragment; only an empty container gets a fresh
		// GeneralSetupFragment.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
		if (current instanceof GeneralMainFragment) {
			m_mainFragment = (GeneralMainFragment) current;
		} else if (current == null) {
			GeneralSetupFragment setupFragment = new GeneralSetupFragment();
			setFragment(setupFragment, false);
		}

		setRfidDevice();



	}


	private String loadOrganizationName() {
		MainActivity.gLogger.putt("MainActivity loadPreferences\n");

		SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences(
				"MA-prefs", Context.MODE_PRIVATE);

		return mySharedPrefs.getString("pref_organization_name", "My Organization Attendee");
	}

	/******************** RFID **************************************/
	void setRfidDevice() {

		// Reads the device list from the static MainActivity instance; a null or empty list only
		// produces a toast, and setup continues.
		MainActivity mMain = MainActivity.mMainActivity;
		if (mMain.mConnectedDevices != null
				&& mMain.mConnectedDevices.size() > 0) {
			MainActivity.gLogger.putt("GeneralMainActivity connected devices: %d\n", mMain.mConnectedDevices.size());
		}
		else{
			MainActivity.gLogger.putt("GeneralMainActivity no connected devices\n");
			Toast.makeText(this, "no connected devices", Toast.LENGTH_LONG).show();
		}
	}
	/******************** END RFID **************************************/




	private void setFragment(Fragment fragment, boolean iaAddToBackStack)
	{
		// Each call replaces whatever fragment is in the container; with false, the previous
		// fragment is not kept for back navigation.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if(iaAddToBackStack)
		{
			ft.replace(R.id.container, fragment).addToBackStack(null);
		}
		else
		{
			ft.replace(R.id.container, fragment);
		}

		ft.commit();


	}

	//TIMER
	private Timer mTimer;
	/**
	 * Each setTimer call creates a new task, because a TimerTask can be scheduled only once.
	 */
	private TimerTask mMyTimerTask;


	void setTimer(AttendeeSession session){

		MainActivity.gLogger.putt("GeneralMainActivity setTimer endTime =%s, timeZone = %s\n", session.getEndTime(), session.getTimeZone());



		// Any earlier timer is cancelled first, so only the latest session's end time can trigger
		// an upload.
		if(mTimer != null){
			mTimer.cancel();
		}
		mTimer = new Timer();
		mMyTimerTask = new MyTimerTask();


		// The pattern is the date format followed directly by the time format, so it matches the
		// date-plus-end-time string parsed below.
		DateFormat df = new SimpleDateFormat(GeneralDBEngine.SessionDateFormat.m_strSessionDateormat
				+ GeneralDBEngine.SessionDateFormat.m_strSessionTimeFormat);

		df.setTimeZone(TimeZone.getTimeZone(session.getTimeZone()));


		Date finalEndTime = null;
		try {

			// The parse input is the session's date followed directly by its end time, read in
			// the session's time zone; if the parse fails, finalEndTime stays null and no upload
			// is scheduled.
			finalEndTime = df.parse(session.getDate() + session.getEndTime());




		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// schedule(task, Date) fires once; if the end time has already passed, java.util.Timer
		// runs the task right away.
		if (finalEndTime != null) {
			showSnackBarInfinity("Uploading starts at: " + finalEndTime.toString());

			MainActivity.gLogger.putt("GeneralMainActivity setTimer endTime =%s\n", df.format(finalEndTime));


			mTimer.schedule(mMyTimerTask, finalEndTime);
		}

		// Logs the device's current time in the session's zone, for comparison with the end time
		// logged above.
		MainActivity.gLogger.putt("GeneralMainActivity setTimer deviceTime =%s\n", df.format(new Date()));
	}

	private void closeTimer() {
		MainActivity.gLogger.putt("GeneralMainActivity closeTimer\n");
		// cancel drops the pending task; the field is nulled so the next setTimer starts with a
		// fresh Timer.
		if (mTimer != null) {
			MainActivity.gLogger.putt("GeneralMainActivity TIMER != null\n");
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Timer calls run() on its own background thread, so the work is posted to the UI thread
	 * before the fragment is touched.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			GeneralMainActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MainActivity.gLogger.putt("DemoOrg MyTimerTask  run\n");
					// If no main fragment exists when the timer fires, nothing is sent.
					if(m_mainFragment != null)
					{
						MainActivity.gLogger.putt("DemoOrg MyTimerTask  run send grid\n");
						m_mainFragment.sendGrid();
					}
				}

			});
		}
	}

	/**
	 * Zips the grid, requests the upload, advances the sequence number, then shows a blocking
	 * progress dialog; the result arrives later through onResponse or onErrorResponse.
	 */
	public void doUploadGrid(String gridName){
		MainActivity.gLogger.putt("GeneralMainActivity doUploadGrid %s \n", gridName);
		//add .sql file to .zip
		String zippedDBpath = addToZip(gridName);

		//upload db to CIH
		CihEngine.getInstance().doCihUploadGrid(
				this,
				m_strCihLogin,
				m_strCihPassword,
				zippedDBpath, gridName, cih_isl_sequence_number, "1.0");

		// The sequence number is incremented after every upload request, whatever the result, and
		// written back to preferences so each new activity continues from the last value used.
		cih_isl_sequence_number++;
		getApplicationContext().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
				.putInt("cih_isl_sequence_number", cih_isl_sequence_number).commit();

		//Show please wait dialog
		showProgress(Constants.CIH_CMD_UPLOAD_FILE, true, "Uploading grid...");

	}


	/**
	 * Only the upload command and the value 8 show or hide a dialog, in the same way; any other
	 * cmd does nothing.
	 */
	private void showProgress(int cmd, boolean bShow, String strMessage) {
		switch (cmd) {
			case Constants.CIH_CMD_UPLOAD_FILE: {
				// A finishing activity gets no dialog, since showing one on a closing window
				// fails.
				if (!isFinishing()) {
					if (bShow) {

						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.progress_dialog, null);
						if (strMessage != null) {
							TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
							textProcess.setText(strMessage);
							textProcess.setTextColor(Color.argb(170,95,163,208));
						}

						progressDialog = new Dialog(this);
						progressDialog.setCancelable(false);
						// requestWindowFeature must come before setContentView; Android throws if
						// the order is reversed.
						progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.setContentView(layout);

						progressDialog.show();

						// Runs after show, when the layout sits inside the dialog window, so the
						// window's own backgrounds around it are cleared.
						clearParentsBackgrounds(layout);
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
				break;
			}
			case 8: {
				if (!isFinishing()) {
					if (bShow) {

						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.progress_dialog, null);
						if (strMessage != null) {
							TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
							textProcess.setText(strMessage);
							textProcess.setTextColor(Color.argb(170,95,163,208));
						}

						progressDialog = new Dialog(this);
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
	}


	/**
	 * For a grid named "Math", FOLDER_PATH/Math.sql is packed into FOLDER_PATH/Math.zip, and the
	 * zip path is returned for the upload.
	 */
	private String addToZip(String gridName)
	{
		MainActivity.gLogger.putt("GeneralMainActivity.addToZip\n");
		String strDBnameZip = Constants.FOLDER_PATH + "/" + gridName + ".sql";

		String dbPath = Constants.FOLDER_PATH + "/" + gridName + ".sql";//.sql

		strDBnameZip = strDBnameZip.replace(".sql", ".zip");
		String[] strFiles = new String[1];
		strFiles[0] = dbPath;
		Zipper.addToZip(strFiles, strDBnameZip);

		return strDBnameZip;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{


		int id = item.getItemId();

		switch (id)
		{
		// The toolbar's back arrow follows the same two-press rule as the hardware back key.
		case android.R.id.home:
			MainActivity.gLogger.putt("GeneralMainActivity onOptionsItemSelected home\n");
			if(m_doubleBackToExitPressedOnce)
			{
				MainActivity.gLogger.putt("GeneralMainActivity onOptionsItemSelected home twice\n");
				doExit();
				finish();
			}
			else
			{
				askTapBackAgain();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);


		}
	}

	public void showNotFound(String msg)
	{
		Dialog1 dlg1 = Dialog1.newInstance(msg);
		dlg1.show(getSupportFragmentManager(), "dlg1");
		// The Handler is bound to the calling thread's looper, so this must be called from the UI
		// thread.
		Handler handler = new Handler();
		final Runnable r = new Runnable()
		{
			public void run()
			{
				// The visibility check skips dismissing a dialog the user already closed during
				// the five seconds.
				if (dlg1.isVisible())
					dlg1.dismiss();
			}
		};

		handler.postDelayed(r, 5000);
	}

	public void showSnackBar(String msg)
	{
		// Both snackbar helpers need a view with id coordinator in the current layout.
		Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_LONG);
		snackbar.show();

	}

	public void showSnackBarInfinity(String msg)
	{
		// An indefinite snackbar stays until it is swiped away or replaced by another snackbar.
		Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_INDEFINITE);
		snackbar.show();

	}

	/**
	 * The message travels in the arguments bundle, so it survives when the system recreates the
	 * fragment through its no-argument constructor.
	 */
	public static class Dialog1 extends
			DialogFragment
	{
		public static Dialog1 newInstance(String st)
		{
			Dialog1 dialog = new Dialog1();
			Bundle args = new Bundle();
			args.putString("msg", st);
			dialog.setArguments(args);
			return dialog;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState)
		{
			View v = inflater.inflate(R.layout.not_found_dialog, null);
			TextView tv = (TextView)v.findViewById(R.id.tv_title);

			String msg = getArguments().getString("msg");

			tv.setText(msg);

			return v;
		}
	}

	//=======PREFERENCES ===============

	public void loadPreferences()
	{
		// Missing credentials load as null, the sequence number as 0 and the last grid as an empty
		// string.
		SharedPreferences mySharedPrefs = getApplicationContext()
				.getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);

		MainActivity.gLogger.putt("GeneralMainActivity loadPreferences\n");

		// Get CIH Username from preferences
		m_strCihLogin = mySharedPrefs.getString("cih_user", null);

		// Get CIH Password from preferences
		m_strCihPassword = mySharedPrefs.getString("cih_pass", null);

		cih_isl_sequence_number = mySharedPrefs.getInt("cih_isl_sequence_number", 0);

		m_strLastGrid = mySharedPrefs.getString("pref_general_attendee_last_grid", "");


	}

	private void savePreferences()
	{
		// Only the last grid is written; commit writes synchronously before returning.
		MainActivity.gLogger.putt("GeneralMainActivity savePreferences\n");
		SharedPreferences mySharedPrefs = getSharedPreferences("MA-prefs",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mySharedPrefs.edit();

		editor.putString("pref_general_attendee_last_grid", m_strLastGrid);

		editor.commit();
	}

	@Override
	public void onBackPressed() {

		MainActivity.gLogger.putt("GeneralMainActivity.onBackPressed\n");

		// On a second press within two seconds, doExit saves state and then the default back
		// handling runs; otherwise the first press only arms the flag.
		if (m_doubleBackToExitPressedOnce) {
			MainActivity.gLogger.putt("GeneralMainActivity onBackPressed twice\n");
			doExit();
			super.onBackPressed();

		} else
			askTapBackAgain();
		MainActivity.gLogger.putt("GeneralMainActivity.onBackPressed - finish\n");
	}

	private void askTapBackAgain()
	{
		this.m_doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please click BACK again to exit "+loadOrganizationName()+" Task", Toast.LENGTH_SHORT).show();

		// After 2000 ms the flag clears, so the two presses must fall within that window.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				m_doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	/**
	 * The timer is cancelled first so no upload fires during exit, and the current session is read
	 * before saving so it becomes the stored last grid.
	 */
	private void doExit() {
		MainActivity.gLogger.putt("GeneralMainActivity.doExit\n");

		closeTimer();

		if(m_mainFragment != null)
		{
			m_strLastGrid = m_mainFragment.getCurrentSession();
		}

		savePreferences();

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves only while a main fragment exists, so the setup screen keeps the previously stored
		// last grid.
		if(m_mainFragment != null)
		{
			m_strLastGrid = m_mainFragment.getCurrentSession();
			savePreferences();
		}
	}

	@Override
	protected void onDestroy() {
		MainActivity.gLogger.putt("GeneralMainActivity.onDestroy\n");

		super.onDestroy();
		// Cancelling here stops a pending end-of-session task from firing after the activity is
		// gone.
		closeTimer();

	}

	/**
	 * Builds the same dialog as the command-based version but without the finishing check; the
	 * response callbacks use it to hide the dialog.
	 */
	private void showProgress(boolean bShow, String strMessage) {
		if (bShow) {

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.progress_dialog, null);
			if (strMessage != null) {
				TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
				textProcess.setText(strMessage);
				textProcess.setTextColor(Color.argb(170,95,163,208));
			}

			progressDialog = new Dialog(this);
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

	// Clears the background of every parent view up the hierarchy
	public static void clearParentsBackgrounds(View view) {
		// Walks upward until it reaches a parent that is not a View, which ends the loop at the
		// top of the hierarchy.
		while (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof View) {
				view = (View) parent;
				view.setBackgroundResource(0);
				continue;
			} else {
				break;
			}
		}
	}

	/************************************** CIH STUFF ********************************************************/
	@Override
	public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
		MainActivity.gLogger.putt("GeneralMainActivity CIH response for command %d: %s, %s\n", iCmd, bResult ? "true" : "false", strCihMessage);

		// Only the upload command is handled; responses for other commands are logged and ignored.
		switch (iCmd) {
			case Constants.CIH_CMD_UPLOAD_FILE:
				showProgress(false, null);

				if (bResult) {
					showSnackBar("Attendees uploaded on CIH successfully");

					// On success the user is asked whether to continue, and then either the main
					// fragment is told about the upload or the last grid's file is removed.
					showContinueDialog();


					if(m_mainFragment != null)
					{
						m_mainFragment.onGridUpload(bResult);

						m_mainFragment.defaultTabRootFragmentCreated();


					}

					else
					{
						//Delete old session DB file
						String strDBnameSql = Constants.FOLDER_PATH + "/" + m_strLastGrid +".sql";//.sql
						File file = new File(strDBnameSql);
						file.delete();
					}


				} else {
					MainActivity.gLogger.putt("GeneralMainActivity error with uploading m_session to CIH\n");
					// On failure the server's message is shown and the local files are left in
					// place.
					showSnackBar(strCihMessage);
				}
				break;

		}
	}

	private void showContinueDialog()
	{
		// "Yes" only logs and keeps the current screen; "NO" returns to a new setup fragment.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Message
		alertDialog.setMessage("Do you want to continue session?");

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.gLogger.putt("GeneralMainActivity Do you want to continue class YES\n");
			}
		});

		// Setting NO Button
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.gLogger.putt("GeneralMainActivity Do you want to continue class NO\n");

				GeneralSetupFragment setupFragment = new GeneralSetupFragment();
				setFragment(setupFragment, false);
			}



		});

		// Showing Alert Dialog
		alertDialog.show();
	}


	void showAlertDialog(String msg)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(msg);
		// A null listener means "Ok" just closes the dialog.
		alertDialog.setPositiveButton("Ok", null);
		alertDialog.show();
	}

	@Override
	public void onErrorResponse(int iCmd, String strErrorMessage) {
		MainActivity.gLogger.putt("GeneralMainActivity network error for command %d: %s\n", iCmd, strErrorMessage);

		// Any network error hides the progress dialog, whatever command was running.
		showProgress(false, null);
		showSnackBar("Network error: " + strErrorMessage);
	}

	@Override
	public void onCreated()
	{
		// Uses m_mainFragment without a null check, so this callback needs the main fragment to be
		// set already.
		m_mainFragment.defaultTabRootFragmentCreated();
	}

	@Override
	public void onStartShowMainFragment(AttendeeSession className, boolean isLoadLastSession)
	{
		// Called by the setup fragment; the new fragment becomes the shared reference that timer,
		// scan and upload callbacks use.
		this.m_mainFragment = GeneralMainFragment.newInstance(className, isLoadLastSession);


		setFragment(m_mainFragment, false);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// barcode scan request
		if (requestCode == Constants.REQUEST_BARCODE_SCAN) {

			if (resultCode == RESULT_OK) {

				MainActivity.gLogger.putt("GeneralMainActivity REQUEST_BARCODE_SCAN\n");
				String contents = data.getStringExtra("SCAN_RESULT");

				m_mainFragment.processNewData(contents);

			}
		}
	}

	void startCameraScan()
	{
		// An implicit scan intent; if no installed app handles it, startActivityForResult throws
		// ActivityNotFoundException and an install prompt is shown.
		Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			startActivityForResult(intentScan, Constants.REQUEST_BARCODE_SCAN);
		} catch (ActivityNotFoundException anfe) {
			//on catch, show the download dialog

			android.support.v7.app.AlertDialog.Builder  downloadDialog = new android.support.v7.app.AlertDialog.Builder(this);
			downloadDialog.setTitle("Install Barcode Scanner?");
			downloadDialog.setMessage("This application can use the camera for Barcode Scanning. Would you like to install the camera scanner?");
			downloadDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// If no app store can open the search, the fallback is
					// askForDownloadCameraApp.
					Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						//ask for download camera app
						askForDownloadCameraApp();
					}
				}
			});
			downloadDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			downloadDialog.show();
		}
	}

	protected void askForDownloadCameraApp() {
		MainActivity.gLogger.putt("askForDownloadCameraApp\n");
		android.support.v7.app.AlertDialog.Builder downloadDialog = new android.support.v7.app.AlertDialog.Builder(this);
		downloadDialog.setTitle("Mobile Attendance");
		downloadDialog.setMessage("Market app not found on this device\nDo you want to download scanner app directly using the browser app?");
		// Offers a direct download in a browser; if no browser handles the link, only a toast is
		// shown.
		downloadDialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

				Uri uri = Uri.parse("https://zxing.googlecode.com/files/BarcodeScanner4.31.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				}
				// if user doesn't have any browser installed, show toast
				catch (ActivityNotFoundException anfe) {
					Toast.makeText(GeneralMainActivity.this, "Note: Default browser not found!", Toast.LENGTH_LONG).show();
				}
			}
		});
		downloadDialog.setNegativeButton("Discard", null);
		downloadDialog.show();
	}


}
