/*
 * Offers to upload the app's log and, on consent, asks for a name and then a password, zips the
 * log file with the device database and optionally a logcat dump, and uploads the archive through
 * CihEngine. Both prompts share one dialog builder. The name and the logcat choice persist in the
 * "MA-prefs" shared preferences. The upload result arrives through onResponse or onErrorResponse.
 * Either handler reports the outcome and deletes the zip, and the dialog it shows finishes the
 * activity.
 */
package com.garrobex.mobileattendance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihResponseListener;
import com.garrobex.utils.FileManager;
import com.garrobex.utils.LogcatWriter;
import com.garrobex.utils.Zipper;

import java.io.File;
import java.util.Calendar;

@SuppressLint("DefaultLocale")
public class ForceCloseActivity extends AppCompatActivity implements
		CihResponseListener {
	/**
	 * Keys in the "MA-prefs" store for the name attached to uploaded logs and for the
	 * include-logcat choice.
	 */
	private final String PREF_LOG_ASSOCIATE_NAME = "log_associate_name", PREF_INCLUSE_SYS_LOG =
			"include_system_log";
	private static final String TAG = "MobileAttendance";
	View layout;
	private String m_strDeviceId;
	private String m_strLogname;
	/**
	 * Name sent as the upload login. It is read from the "isl_user" extra, but onCreate then
	 * replaces it with the stored preference.
	 */
	private String m_strIslLogin;
	private String m_strTitle;
	private String m_strMessage;
	private String m_strLogPassword;
	/**
	 * Archive path built in the password prompt's OK handler. The response handlers delete it once
	 * the upload ends.
	 */
	private String strZipname;
	/**
	 * One builder serves both prompts. Each prompt resets the view, message and buttons before
	 * calling show, so the prompt that ran last defines the dialog.
	 */
	private AlertDialog.Builder dlgAskLogPassword = null;
	/**
	 * Whether the logcat dump goes into the archive. It is true when nothing is stored.
	 */
	private boolean m_bSysLog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forcecloseactivity);
		Intent intent = getIntent();

		m_strDeviceId = intent.getStringExtra("deviceid");
		m_strLogname = intent.getStringExtra("logname");
		m_strIslLogin = intent.getStringExtra("isl_user");
		m_strTitle = intent.getStringExtra("title");
		m_strMessage = intent.getStringExtra("message");
		// This runs after the extras are read, so the stored name replaces any "isl_user" extra.
		// The stored name is an empty string when none was saved.
		loadPreferences();
		MainActivity.gLogger.putt("RegisterActivity.onCreate\n");
		Log.i(TAG, "ForceClose.onCreate");
		setTitle(m_strTitle);
		TextView textMessage = (TextView) findViewById(R.id.textMessage);
		textMessage.setText(m_strMessage);

		Button btnYes = (Button) findViewById(R.id.buttonYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Yes");
				// With no name, the name prompt comes first, and its OK chains into the password
				// prompt.
				if (m_strIslLogin == null || m_strIslLogin.length() == 0) {
					askForIslLogin();
				} else {
					askForLogPassword();
				}
			}
		});

		Button btnNo = (Button) findViewById(R.id.buttonNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "No");
				finish();
			}
		});
		// Both prompts are only reachable from the Yes click, so this builder exists before either
		// prompt uses it.
		dlgAskLogPassword = new AlertDialog.Builder(this);

	}

	private void askForIslLogin() {
		final EditText editPassword;
		final CheckBox checkSendLogcat;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.log_password, (ViewGroup) findViewById(R.id.llLogPassword));
		editPassword = (EditText) layout.findViewById(R.id.editLogPassword);
		checkSendLogcat = (CheckBox) layout.findViewById(R.id.checkSendLogcat);

		// Plain text input, so the typed name stays visible. The logcat checkbox is hidden here;
		// only the password prompt shows it.
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		checkSendLogcat.setVisibility(View.GONE);

		dlgAskLogPassword.setCancelable(true);
		dlgAskLogPassword.setView(layout);
		dlgAskLogPassword.setMessage("Please enter a name to associate with log files");
		dlgAskLogPassword.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_strIslLogin = editPassword.getText().toString();
						// An empty name only shows a toast. The dialog still closes, so the user
						// has to press Yes again.
						if (m_strIslLogin != null && m_strIslLogin.length() > 0) {
							// The name is stored before the password step, so it is kept even if
							// that step is cancelled.
							savePreferences();
							askForLogPassword();
						} else {
							Toast.makeText(getApplicationContext(),
									"Name is required to send log.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		dlgAskLogPassword.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dlgAskLogPassword.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void askForLogPassword() {
		MainActivity.gLogger.putt("ForceCLoseActivity.doSendLog\n");
		final EditText editPassword;
		final CheckBox checkSendLogcat;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.log_password,
				(ViewGroup) findViewById(R.id.llLogPassword));
		editPassword = (EditText) layout.findViewById(R.id.editLogPassword);
		checkSendLogcat = (CheckBox) layout.findViewById(R.id.checkSendLogcat);
		// The checkbox starts from the stored or last confirmed logcat choice.
		checkSendLogcat.setChecked(m_bSysLog);

		dlgAskLogPassword.setCancelable(true);
		dlgAskLogPassword.setView(layout);
		dlgAskLogPassword.setMessage("Please enter password for Log");
		dlgAskLogPassword.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_strLogPassword = editPassword.getText().toString();
						// A password equal to the name is rejected, and the name prompt reopens so
						// both can be entered again.
						if (m_strLogPassword.equals(m_strIslLogin)) { // m_strLogPassword == cih upload password.
							Toast.makeText(
									getApplicationContext(),
									"CIH name must be different from log upload password",
									Toast.LENGTH_LONG).show();
							askForIslLogin();
						} else {
							// The choice changes only on OK. It is written to preferences by
							// savePreferences, for example in onDestroy.
							m_bSysLog = checkSendLogcat.isChecked();

							Calendar Cal = Calendar.getInstance();
							// Produces YYYYMMDD_HHMMSS from one Calendar read. Each %t conversion
							// takes its own argument, which is why the same instance is passed six
							// times.
							String strTime = String.format(
									"%tY%tm%td_%tH%tM%tS", Cal, Cal, Cal, Cal,
									Cal, Cal);

							// Keeps the part after the last "/". With no slash, lastIndexOf
							// returns -1, so the whole name is kept.
							String strLogname = m_strLogname
									.substring(m_strLogname.lastIndexOf("/") + 1);
							MainActivity.gLogger.putt("log name: %s\n", strLogname);
							Log.i(TAG, "log name: " + strLogname);

							String strCrash = "";
							// The crash title set by GlobalExceptionHandler contains "Force
							// Close", so crash uploads get the "Crash_" prefix.
							if (m_strTitle.indexOf("Force Close") > -1) {
								strCrash = "Crash_";
							}
							// Example: device "D1" and log ".../ma_log.txt" give FOLDER_PATH +
							// "/Crash_D1_YYYYMMDD_HHMMSS_ma_log.txt". The next step turns that
							// into "..._ma_log.zip". Note that replace changes every ".txt" in the
							// path, not only the last one.
							strZipname = String.format("%s/%s%s_%s_%s",
									Constants.FOLDER_PATH, strCrash, m_strDeviceId,
									strTime, strLogname);
							strZipname = strZipname.replace(".txt", ".zip");
							Log.i(TAG, "zip name: " + strZipname);
							MainActivity.gLogger.putt("zip name: %s\n", strZipname);
							// The logger is closed while its file is zipped. It is reopened on the
							// same filename once the archive is written, so later putt calls have
							// a file.
							MainActivity.gLogger.close();

							if (m_bSysLog) {
								String[] strFiles = { m_strLogname, "/sdcard/Logcat.txt",
										Constants.DEVICE_DB };
								// The dump is written as "Logcat.txt", and the list reads it from
								// "/sdcard/Logcat.txt". The dump is deleted after zipping, so it
								// does not stay on storage.
								LogcatWriter.doWriteLogcat("Logcat.txt");
								Zipper.addToZip(strFiles, strZipname);
								File logcat = new File("/sdcard/Logcat.txt");
								if (logcat.exists()) {
									logcat.delete();
								}
							} else {
								String strFiles[] = { m_strLogname, Constants.DEVICE_DB };
								Zipper.addToZip(strFiles, strZipname);
							}

							MainActivity.gLogger.open(MainActivity.gLogger.getFilename(),
									true);
							// The upload starts only after the archive exists and the logger is
							// open again.
							doSendLog(strZipname);
						}
					}
				});
		dlgAskLogPassword.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dlgAskLogPassword.show();
	}

	/**
	 * Shows the progress dialog, then starts the upload with this activity as the response
	 * listener and the name and password as credentials.
	 */
	void doSendLog(String strFileForUpload) {
		MainActivity.gLogger.putt("doSendLog: %s\n", strFileForUpload);
		showProgress(true, "Sending log to\n" + MobileAttendanceApp.CIH_DOMAIN);
		CihEngine.getInstance().doCihUploadLog(this,
				m_strIslLogin, m_strLogPassword, strFileForUpload);
	}
	Dialog progressDialog;
	/**
	 * With true, builds a new non-cancelable, title-less dialog whose text, when given, is shown
	 * in green. With false, dismisses the current dialog if it is showing; a null dialog is
	 * ignored.
	 */
	private void showProgress(boolean bShow, String strMessage) {
		if (bShow) {
			final View layout = this.getLayoutInflater().inflate(R.layout.progress_dialog, null);
			if (strMessage != null) {
				TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
				textProcess.setText(strMessage);
				textProcess.setTextColor(Color.GREEN);
			}
			progressDialog = new Dialog(this);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(layout);
			progressDialog.show();
			MainActivity.clearParentsBackgrounds(layout);
		} else {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}


	/**
	 * Defaults are an empty name and logcat included, so a first run asks for a name and ticks the
	 * checkbox.
	 */
	private void loadPreferences() {
		SharedPreferences mySharedPrefs = getApplicationContext()
				.getSharedPreferences("MA-prefs", MODE_PRIVATE);
		m_strIslLogin = mySharedPrefs.getString(PREF_LOG_ASSOCIATE_NAME, "");
		m_bSysLog = mySharedPrefs.getBoolean(PREF_INCLUSE_SYS_LOG, true);
	}

	private void savePreferences() {
		SharedPreferences mySharedPrefs = getApplicationContext()
				.getSharedPreferences("MA-prefs", MODE_PRIVATE);
		SharedPreferences.Editor pref = mySharedPrefs.edit();
		pref.putString(PREF_LOG_ASSOCIATE_NAME, m_strIslLogin);
		pref.putBoolean(PREF_INCLUSE_SYS_LOG, m_bSysLog);
		// commit writes synchronously, so the values are stored before the caller continues.
		pref.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving on destroy keeps the last name and logcat choice however the activity ends.
		savePreferences();
	}

	/**
	 * Shows a message whose OK button finishes the activity, which ends the flow after a failed
	 * upload.
	 */
	private void showAlert(String strTitle, String strContent) {
		AlertDialog.Builder alertDialog;
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(strTitle);
		alertDialog.setMessage(strContent);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ForceCloseActivity.this.finish();
			}
		});
		alertDialog.show();
	}

	private void askClearLog() {
		AlertDialog.Builder dlgAskLogClear;

		dlgAskLogClear = new AlertDialog.Builder(this);
		dlgAskLogClear.setCancelable(true);
		dlgAskLogClear.setMessage("Do you want to clear Log file?");
		dlgAskLogClear.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes empties the shared log before finishing. No finishes and keeps the
						// log.
						MainActivity.gLogger.clear();
						finish();
					}
				});
		dlgAskLogClear.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dlgAskLogClear.show();
	}

	@Override
	public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
		MainActivity.gLogger.putt("CIH response for command %d: %s, %s\n", iCmd, bResult?"true":"false", strCihMessage);
		// Only the upload command is handled here. Responses for other commands are just logged.
		if (iCmd == Constants.CIH_CMD_UPLOAD_LOG) {
			showProgress(false, null);
			if (bResult) {
				Toast.makeText(getApplicationContext(), "CIH response: " + strCihMessage, Toast.LENGTH_LONG).show();
				askClearLog();
			} else {
				showAlert("MobileAttendance", strCihMessage);
			}
			// The zip is deleted on both success and failure, so each attempt builds a fresh
			// archive.
			FileManager.DeleteFile(strZipname);
		}
	}

	@Override
	public void onErrorResponse(int iCmd, String strErrorMessage) {
		// Handles an error for any command the same way: it shows the message and deletes the
		// archive.
		showAlert("MobileAttendance", strErrorMessage);
		FileManager.DeleteFile(strZipname);
	}
}
