/*
 * Shows the file names passed in the "missed_files" intent extra as rows of a GridMagic grid and
 * can upload that grid to CIH. onCreate loads preferences, builds the header, creates a named grid
 * list and adds one row per file. doUploadGrid zips the grid's .sql file, sends it through
 * CihEngine, moves the stored sequence number on and shows a blocking progress dialog. CihEngine
 * then reports back through onResponse or onErrorResponse. Both close the dialog, and a successful
 * upload also deletes the zip and .sql files and finishes the activity. Credentials, the list name
 * prefix and the sequence number all come from the "MA-prefs" preferences.
 */
package com.garrobex.mobileattendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihResponseListener;
import com.garrobex.grid.GridMagic;
import com.garrobex.grid.MGListContainer;
import com.garrobex.utils.FileManager;
import com.garrobex.utils.Zipper;

import java.util.ArrayList;

public class MissedImagesActivity extends AppCompatActivity implements CihResponseListener {

	/**
	 * Loaded from preferences in loadPreferences and written back after each upload.
	 */
	int cih_isl_sequence_number;
	String m_strCihLogin, m_strCihPassword;    
	
	/**
	 * Set by addToZip and read in onResponse to delete the files after a successful upload.
	 */
	String strGridZippath;
	String strGridPath;
	
	/**
	 * The header length also sets the grid's column count; column 0 is the "N" column and file
	 * names go in column 1.
	 */
	private static final String[] m_straGridHeaderStandart = new String[] {"N", "Files not found on server during image download"};
	private String m_strIslPrefix;

	Dialog progressDialog;

	private GridMagic m_Grid = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.absentfiles);
		loadPreferences();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01);		
		
		ArrayList<String> arMissedFiles = getIntent().getStringArrayListExtra("missed_files");		
		
		// Order matters here: the header is set up before the grid is added to the layout, and
		// fillGrid creates the named list before any rows are added.
		m_Grid = new GridMagic(this,1,m_straGridHeaderStandart.length);
		m_Grid.setWindow(getWindow());
		m_Grid.setTextSize(30);
		m_Grid.getView().setBackgroundColor(Color.rgb(220, 220, 220));
		setupGrid();
		m_Grid.setBackground();
		ll.addView(m_Grid.getView());

		fillGrid(arMissedFiles);
		
		m_Grid.refresh();		
	}
	
	public void setupGrid() {
		MainActivity.gLogger.putt("TimeTrackGridTabFragment. setupGrid\n");
		m_Grid.initHeader(m_straGridHeaderStandart.length);
		for (int i = 0; i < m_straGridHeaderStandart.length; i++) {
			m_Grid.setHeader(i, m_straGridHeaderStandart[i]);
		}
		m_Grid.prepareHeadersInGrid();
		m_Grid.refresh();
	}

	private void addGrid()
	{
		// The list name is built from the "list_name_prefix" preference, which is "" when unset.
		String strListname = MGListContainer.getDefaultListName(m_strIslPrefix, "");
		MainActivity.gLogger.putt("grid would be saved with nameL %s\n",strListname);
		
		m_Grid.createGrid(strListname);
	}
	
	private void fillGrid( ArrayList<String> arMissedFiles) {
		addGrid();
		for(String strFile : arMissedFiles)
		{
			m_Grid.addRow();
			// The new row is the last one: after the third addRow the count is 3, so the text goes
			// into row 2.
			int iRow = m_Grid.getRowCount()-1;
			m_Grid.setText(iRow, 1, strFile, true);
		}
	}

	/**
	 * Upload grid to CIH
	 */
    private void doUpload()
    {
    	String strListname = m_Grid.getCurrentListname();	
    	doUploadGrid(strListname);
    }
    
	public void doUploadGrid(String gridName){
		MainActivity.gLogger.putt("IEEEEventValidationActivity doUploadAttendee %s \n",gridName);
		// addToZip also records the .sql and zip paths, which the success handler deletes.
		String zippedDBpath=addToZip(gridName);
		
		// The upload uses the number from before the increment: if 4 is stored, this upload sends
		// 4 and 5 is saved.
		CihEngine.getInstance().doCihUploadGrid(this, m_strCihLogin,
				m_strCihPassword, zippedDBpath, gridName, cih_isl_sequence_number,"1.0");
		// The sequence number is written back to preferences, so each new activity continues
		// from the last value used.
		cih_isl_sequence_number++;
		getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
				.putInt("cih_isl_sequence_number", cih_isl_sequence_number).commit();
		// The grid is uploaded with the upload-file command; the same code routes the CIH responses
		// back to this progress dialog and closing logic.
		showProgress(Constants.CIH_CMD_UPLOAD_FILE,true,"Uploading grid...");
	}
	
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}  

	/**
	 * Just alert with dialog
	 * @param strTitle
	 * @param strContent
	 */
	private void showAlert( String strTitle, String strContent)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle( strTitle);
		alertDialog.setMessage(strContent);
		alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//call this to close dialog
			}
		});
		alertDialog.show();

	}

	@Override
	public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
		// Only the upload-file command is handled; responses to other commands are just logged.
		MainActivity.gLogger.putt("IEEERecordAttendanceActivity. CIH response for command %d: %s, %s\n", iCmd,
				bResult ? "true" : "false", strCihMessage);
		if (iCmd == Constants.CIH_CMD_UPLOAD_FILE) {
			showProgress(Constants.CIH_CMD_UPLOAD_FILE,false,null);
			if (bResult) {
				showToast("Uploaded on CIH successfully");
				// The files are deleted only after a successful upload, so a failed upload leaves
				// them in place.
				FileManager.DeleteFile(strGridZippath);
				FileManager.DeleteFile(strGridPath);
				finish();
			} else {
				MainActivity.gLogger.putt("IEEERecordAttendanceActivity. error with uploading m_session to CIH\n");
				showToast(strCihMessage);
			}
		} 

	}

	@Override
	public void onErrorResponse(int iCmd, String strErrorMessage) {
		MainActivity.gLogger.putt("IEEERecordAttendanceActivity network error for command %d: %s\n", iCmd,
				strErrorMessage);
		if (iCmd == Constants.CIH_CMD_UPLOAD_FILE) {
			showProgress(Constants.CIH_CMD_UPLOAD_FILE,false,null);
			showToast("Network error: " + strErrorMessage);
		}

	}
	/**
	 * Show/hide upload progress on CIH 
	 * @param cmd
	 */
	private void showProgress(int cmd, boolean bShow, String strMessage)
	{
		// Nothing is shown or dismissed once the activity is finishing, so no dialog is tied to a
		// window that is going away.
		if(cmd==Constants.CIH_CMD_UPLOAD_FILE && !isFinishing()){
			if(bShow){
				LayoutInflater inflater = getLayoutInflater();
				@SuppressWarnings("static-access")
				View layout = inflater.inflate(R.layout.progress_dialog,null);

				if( strMessage != null)
				{
					TextView textProcess = (TextView) layout.findViewById(R.id.textProgressProcess);
					textProcess.setText(strMessage);
					textProcess.setTextColor( Color.argb( 170, 95, 163, 208));
				}
				// Each show makes a new dialog, and progressDialog keeps only the latest one,
				// which is the one a hide dismisses.
				progressDialog = new Dialog(this);
				progressDialog.setCancelable(false);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(layout);
				progressDialog.show();
				// Runs after show(), once the layout is attached to the dialog window, so its
				// parent views exist.
				clearParentsBackgrounds(layout);
			}else{
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}  
		}
	}

	/**
	 * Walks up from the view, setting background resource 0 on each parent view, and stops at the
	 * first parent that is not a View.
	 */
	public static void clearParentsBackgrounds(View view) 
	{
		View currentView = view;
		while (currentView != null) {
			ViewParent viewParent = currentView.getParent();
			if (viewParent instanceof View) {
				currentView = (View) viewParent;
				currentView.setBackgroundResource(0);
			} else {
				currentView = null;
			}
		}
	}

	/**	
	 * Zip grid db to upload via CIH
	 */
	private String addToZip(String dbName) {
		MainActivity.gLogger.putt("IEEERecordAttendanceActivity.addToZip\n");
		
		// The source is FOLDER_PATH/<name>.sql, and the zip path replaces every ".sql" in it: for
		// name "a", FOLDER_PATH/a.sql becomes FOLDER_PATH/a.zip.
		String strDBnameZip=Constants.FOLDER_PATH+"/"+dbName+".sql";
		strGridPath =strDBnameZip;
		String dbPath=Constants.FOLDER_PATH+"/"+dbName+".sql";
		strDBnameZip=strDBnameZip.replace(".sql", ".zip");
		strGridZippath=strDBnameZip; 

		String[] strFiles = new String[] { dbPath };
		// The archive holds just that single .sql file.
		Zipper.addToZip(strFiles, strDBnameZip);
		return strDBnameZip;
	}
	
	private void loadPreferences(){
		SharedPreferences mySharedPrefs = getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
		m_strIslPrefix=mySharedPrefs.getString("list_name_prefix", "");
		m_strCihLogin = mySharedPrefs.getString("cih_user", null);
		m_strCihPassword = mySharedPrefs.getString("cih_pass", null);
		// Login and password are null when never saved; the sequence number starts at 0.
		cih_isl_sequence_number=mySharedPrefs.getInt("cih_isl_sequence_number", 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar back arrow just finishes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
