/*
 * Links scanned codes to attendee rows: the user picks a source roster, a local attendee database
 * is built or merged from it, and each scan writes an NFC tag ID into the matching row's "TagID"
 * column. Scans arrive as local broadcasts through scanReceiver or from an external camera scanner
 * through onActivityResult, and all of them end in findScan. findScan looks rows up through
 * NFCAssociationDataProvider and opens a card dialog or a picker. The card dialog calls back
 * onNFCScanReceive, which writes the tag and refreshes the progress view. The chosen source name
 * and an upload sequence number are kept in shared preferences, and uploads go through CihEngine,
 * whose callbacks close the progress dialog.
 */
package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihResponseListener;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class IEEENfcAssociationScanItemActivity extends AppCompatActivity
        implements DBCardDataFragment.OnStartStopReceivingScansInIEEE, OverwriteOrMergeAttendeeDBDialogFragment.OnOverwriteAttendeeDB,
        CihResponseListener, DBChooserDialogFragment.OnDBNameChooserListener,PickAssocitionDialogFragment.OnAssociationPickedListener,
        DBCardDataFragment.OnNFCScanReceiveListener{


    public static final java.lang.String LAST_DB_TABLE = "com.garrobex.mobileattendance.nfcassociation.lastdbtable";
    /**
     * Preference key for the chosen source database file name, written by savePreferences and read
     * back by loadPreferences.
     */
    public static final java.lang.String LAST_DB = "com.garrobex.mobileattendance.nfcassociation.lastdb";
    /**
     * Cap on the columns copied from each matching row in findScan; a 45-column row yields a map
     * of only its first 30 columns.
     */
    public static final int MAX_COLUMN_TO_SHOW = 30;

    /**
     * Set when the attendee DB is created, merged or gets a tag, and cleared only by a successful
     * upload response. While it is true, back and home navigation ask before leaving.
     */
    boolean isAttendeeDBChanged = false;

    /**
     * Empty string means no source is selected; scanning, upload and the progress view all check
     * equals("") before acting.
     */
    java.lang.String dbSourceName = "";
    TextView tvDBName;
    TextView tvPercentage;
    TextView tvNumberOfFull;
    TextView tvRecentlyAssignedTitle;
    TextView tvRecentlyAssigned;

    CoordinatorLayout coordinatorLayout;

    Dialog progressDialog;

    NFCAssociationDataProvider dataProvider;
    LinearLayout llviewContainerProgress;
    ProgressBar progressBar;

    View menuSelectDB;
    View menuSendToCloud;

    Toolbar toolbar;

    /**
     * Path handed to the data provider for opening the attendee roster.
     */
    java.lang.String dbAttendeeNamePath = Constants.ATTENDEE_DB_PATH;
    /**
     * File name looked up in the roster directory by isDBExist and given to the upload call.
     */
    java.lang.String dbAttendeeName = "Attendee_DB.sql";

    /**
     * Keeps the last three "tag - name" entries for display; a fourth push drops the oldest.
     */
    SizedStack<java.lang.String> recentlyAssignedStack = new SizedStack<>(3);

    /**
     * Holds the most recent scan so onPickedAssociation, whose callback carries only the row map,
     * can still pass the scan to the card dialog.
     */
    private java.lang.String barcodeScan;



    private java.lang.String m_strCihLogin;
    private java.lang.String m_strCihPassword;
    /**
     * Static, so all instances share it; loadPreferences overwrites it, doUploadRoster increments
     * it and onPause saves it.
     */
    private static int cih_isl_sequence_number = 1;


    /**
     * Both actions carry the raw scan under different extra keys. Each path trims it with
     * extractScan and stores it in barcodeScan before the lookup, so a later pick from the picker
     * uses the same value.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.garrobex.mobileattendance.scandata_event")) {
                java.lang.String scan = intent.getStringExtra("com.garrobex.mobileattendance.scandata");
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onReceive  SCAN_DATA_EVENT scan =%s\n", scan);
                scan = extractScan(scan);
                barcodeScan = scan;
                findScan(scan);
            }else if(intent.getAction().equals("com.garrobex.mobileattendance.scandata_nfc_event")) {
                java.lang.String scan = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onReceive SCAN_NFC_EVENT scan =%s\n", scan);
                scan = extractScan(scan);
                barcodeScan = scan;
                findScan(scan);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up first because updateUI, called at the end of this method, writes to
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ieee_nfc_scan_item);
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onCreate\n");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        llviewContainerProgress = (LinearLayout) findViewById(R.id.llviewContainerProgress);
        tvDBName = (TextView) findViewById(R.id.tvDBname);
        tvPercentage =(TextView) findViewById(R.id.tvPercentege);
        tvNumberOfFull =(TextView) findViewById(R.id.tvNumberOfFull);
        tvRecentlyAssignedTitle =(TextView) findViewById(R.id.recentlyAssignedTitle);
        tvRecentlyAssigned =(TextView) findViewById(R.id.recentlyAssigned);

        dataProvider = new NFCAssociationDataProvider();

        progressBar = (ProgressBar) findViewById(R.id.progressBarCircle);


        FloatingActionButton fabCamera = (FloatingActionButton) findViewById(R.id.fabCamera);
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera scan is blocked until a source database is chosen, since findScan
                // would reject the result anyway.
                if(dbSourceName.equals("")){
                    showSnakbar("Please select database");
                }else{
                    startCameraScan();
                }
            }
        });


        // Must run before the check below because it fills dbSourceName from preferences.
        loadPreferences();
        // The progress view is restored only when a source was remembered and the attendee file is
        // still in the roster directory; otherwise the layout's default state is kept.
        if(!dbSourceName.equals("") && isDBExist(dbAttendeeName) ) {
            updateUI();

            llviewContainerProgress.setVisibility(View.VISIBLE);

        }
        // Canceled is the result unless something later sets another one.
        setResult(Activity.RESULT_CANCELED);
    }


    /**
     * Returns the text between the first and second comma, for example "A,12345,B" gives "12345".
     * With fewer than two commas the input comes back unchanged: for "12345" both indexes are -1,
     * and for "A,12345" the second index is -1.
     */
    private java.lang.String extractScan(java.lang.String scan) {
        int index1 = scan.indexOf(",");
        int index2 = scan.indexOf(",",index1+1);
        if(index1!=-1 && index2 !=-1){
            return scan.substring(index1+1, index2);
        }
        return scan;
    }

    @Override
    protected void onStart() {
        super.onStart();
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onStart\n");
        // Registration here is paired with the unregister in onStop, so broadcast scans are only
        // handled while the activity is started.
        IntentFilter filter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
        filter.addAction("com.garrobex.mobileattendance.scandata_event");
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onResume\n");
    }


    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onStop\n");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
    }


    @Override
    protected void onPause() {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onPause\n");
        // Saved before super.onPause so the selection and sequence number survive the activity
        // being killed while in the background.
        savePreferences();
        super.onPause();
    }


    private void loadPreferences() {
        // Login and password are only read here; they stay null if never stored and are passed to
        // the upload call as they are.
        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", getApplicationContext().MODE_PRIVATE);
        dbSourceName = mySharedPrefs.getString(LAST_DB, "");

        m_strCihLogin = mySharedPrefs.getString("cih_user", null);
        m_strCihPassword = mySharedPrefs.getString("cih_pass", null);
        // Falls back to 0 when no value was saved, replacing the field's initial 1.
        cih_isl_sequence_number = mySharedPrefs.getInt("cih_isl_sequence_number", 0);
    }

    private void savePreferences() {
        SharedPreferences mySharedPrefs = getApplicationContext().getSharedPreferences("MA-prefs", getApplicationContext().MODE_PRIVATE);
        SharedPreferences.Editor pref = mySharedPrefs.edit();
        pref.putString(LAST_DB, dbSourceName);

        pref.putInt("cih_isl_sequence_number", cih_isl_sequence_number);
        // commit writes synchronously, so the values are on disk before onPause returns.
        pref.commit();
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nfc_association, menu);
        menuSelectDB = findViewById(R.id.action_select_db);
        menuSendToCloud = findViewById(R.id.action_send_to_cloud);
        return true;
    }

    /**
     * Home goes through the same unsaved-changes prompt as the back key. The send-to-cloud item
     * starts an upload and then still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's up arrow, enabled in onCreate.
        if(id==android.R.id.home){
            if(isAttendeeDBChanged) {
                showPromptOnExit();
            }else{
                finish();
            }
            return true;
        }

        if (id == R.id.action_select_db) {
            FragmentManager manager = getFragmentManager();
            DBChooserDialogFragment pd = new DBChooserDialogFragment();
            pd.show(manager, "db_choose_frag");
            return true;
        }else if(id == R.id.action_send_to_cloud){
            sendDBtoCloud();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an implicit scan intent to an external barcode scanner app. If none is installed, it
     * offers a store search, and if no store app is present either, askForDownloadCameraApp offers
     * a direct download in the browser.
     */
    protected void startCameraScan() {

        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.startCameraScan\n");

        Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
        intentScan.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // camera barcode scan, handled in onActivityResult
            startActivityForResult(intentScan, Constants.REQUEST_BARCODE_SCAN);
        }
        catch (ActivityNotFoundException anfe) {
            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
            downloadDialog.setTitle("Install Barcode Scanner?");
            downloadDialog.setMessage("This application can use the camera for Barcode Scanning. Would you like to install the camera scanner?");
            downloadDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException anfe) {
                        askForDownloadCameraApp();
                        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity ActivityNotFoundException exception: %s \n", Log.getStackTraceString(anfe));
                    }
                }
            });
            downloadDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            downloadDialog.show();
        }
    }

    /**
     * Second fallback after the store is missing; if no browser handles the download link either,
     * only a snackbar is shown.
     */
    protected void askForDownloadCameraApp() {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity askForDownloadCameraApp\n");
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle("Mobile Attendance");
        downloadDialog.setMessage("Market app not found on this device\nDo you want to download scanner app directly using the browser app?");

        downloadDialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Uri uri = Uri.parse("https://zxing.googlecode.com/files/BarcodeScanner4.31.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    showSnakbar("Note: Default browser not found!");
                    MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity Default browser not found exception: %s \n", Log.getStackTraceString(anfe));
                }
            }
        });
        downloadDialog.setNegativeButton("Discard", null);
        downloadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onCreate\n");
        // Only the camera scan started in startCameraScan is handled here. A cancelled scan is
        // ignored.
        if (requestCode == Constants.REQUEST_BARCODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                MainActivity.gLogger.putt("have barcodeScan\n");
                // The scanner app returns its decoded text in "SCAN_RESULT". Unlike broadcast
                // scans, it is not passed through extractScan.
                barcodeScan  = data.getStringExtra("SCAN_RESULT");
                findScan(barcodeScan);
            }
        }
    }

    /**
     * Also updates the field, so every path that picks a source goes through here. replace strips
     * ".sql" wherever it occurs, so "Roster.sql" shows as "Roster".
     */
    private void setCurrentDBName(java.lang.String dbName){
        dbSourceName = dbName;
        if(dbSourceName.equals("")){
            tvDBName.setText(getResources().getString(R.string.please_select_db));
        }else {
            java.lang.String dbNameWithoutSQLExt =  dbSourceName.replace(".sql","");
            tvDBName.setText(dbNameWithoutSQLExt);
        }
    }

    /**
     * Integer truncation: full=3 and current=2 gives 66.66, shown as "66 %". A full of 0 shows "0
     * %" instead of dividing by zero.
     */
    private void setPercentage(int full, int current){
        int percent=0;
        if(full!=0) {
            percent = (int) (((float) current * 100.f) / (float) full);
        }
        tvPercentage.setText(String.valueOf(percent)+" %");
    }

    private void setNumberOfFull(int full, int current){
        tvNumberOfFull.setText(current + " of " + full);
    }

    /**
     * Uses its own provider instance and closes the source before checking, so the activity's open
     * rosters are not touched. Returns true only when all five column names are among the "Sheet1"
     * headers; null or empty headers give false.
     */
    public static boolean isSourceDBHeadersOK(java.lang.String dbName){
        NFCAssociationDataProvider dataProvider = new NFCAssociationDataProvider();
        dataProvider.openSourceRoster(dbName);
        java.lang.String [] headersSubgroupList = dataProvider.getSourceDBHeaders("Sheet1");
        dataProvider.closeSourceRoster();
        if(headersSubgroupList!=null && headersSubgroupList.length>0){
            List<java.lang.String> headers = Arrays.asList(headersSubgroupList);
            if(headers.contains("SignupMemberID")
                && headers.contains("Company_Name")
                && headers.contains("First_Given_Name")
                && headers.contains("Sort_Last_Name")
                && headers.contains("Badge")
                    ){
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onChooseDBName(java.lang.String name) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onChooseDBName =  %s\n",name);
        if(isDBExist(dbAttendeeName)) {
            dataProvider.openAttendeeRoster(dbAttendeeNamePath);
            int filledRows = dataProvider.getFilledRows("data", "TagID");
            dataProvider.closeAttendeeRoster();
            if(filledRows>0) {
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onChooseDBName  filledRows >0\n");
                FragmentManager fm = getFragmentManager();
                // dbSourceName is not changed on this branch; the overwrite and merge callbacks
                // set it once the user decides.
                OverwriteOrMergeAttendeeDBDialogFragment od = OverwriteOrMergeAttendeeDBDialogFragment.newInstance(name, filledRows);
                od.show(fm, "OverwriteAttenddeeDialogFragment");
            }else if(filledRows==-1){
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onChooseDBName  filledRows == -1\n");
                showSnakbar("Can't read Attendee DB");
            }else{
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onChooseDBName  db exist else\n");
                setCurrentDBName(name);
                // Both rosters are opened on the UI thread before the background task starts.
                dataProvider.openAttendeeRoster(dbAttendeeNamePath);
                dataProvider.openSourceRoster(dbSourceName);
                (new CreateAndFillDB()).execute();
            }
        }else{
            MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onChooseDBName  else\n");
            setCurrentDBName(name);
            dataProvider.openAttendeeRoster(dbAttendeeNamePath);
            dataProvider.openSourceRoster(dbSourceName);
            (new CreateAndFillDB()).execute();
        }
    }


    /**
     * Recomputes the name, percentage, count and bar from the attendee "data" table. When every
     * row has a tag, it starts an upload without asking: for 40 rows with 40 filled it uploads,
     * while for 0 rows it does not.
     */
    private void updateUI() {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.updateUI\n");
        if (dbSourceName.equals("")) {
            hideUI();
        } else {
            java.lang.String dbNameWithoutSQLExt =  dbSourceName.replace(".sql","");
            tvDBName.setText(dbNameWithoutSQLExt);
            dataProvider.openAttendeeRoster(dbAttendeeNamePath);
            int tableRows = dataProvider.getTableRows("data");
            int filledRows = dataProvider.getFilledRows("data", "TagID");
            setPercentage(tableRows,filledRows);
            setNumberOfFull(tableRows,filledRows);
            updatePrgressbar(tableRows, filledRows);

            llviewContainerProgress.setVisibility(View.VISIBLE);

            if(tableRows == filledRows && tableRows!=0) {
                sendDBtoCloud();
            }
       }
    }

    private void hideUI(){
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.hideUI\n");
        // Clearing the name here also means the next savePreferences stores an empty selection, so
        // the next onCreate starts with the progress view hidden.
        dbSourceName = "";

        tvDBName.setText(getResources().getString(R.string.please_select_db));

        llviewContainerProgress.setVisibility(View.INVISIBLE);

    }


    private void updatePrgressbar(int max, int setTo) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.updatePrgressbar\n");

        // Max is the total row count and progress the tagged count, so the bar matches the
        // percentage text.
        progressBar.setMax(max);
        progressBar.setProgress(setTo);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onDestroy\n");
        // Both rosters are closed here because several methods open them without closing.
        dataProvider.closeAttendeeRoster();
        dataProvider.closeSourceRoster();
    }






    /**
     * Matches the exact file name inside Constants.ROSTER_PATH. A missing or unreadable directory
     * makes listFiles return null, which gives false.
     */
    private boolean isDBExist(java.lang.String dbName) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.isDBExist\n");
        java.io.File currentDir = new java.io.File(Constants.ROSTER_PATH);
        java.io.File[] files = currentDir.listFiles();

        if (files != null) {
            for (java.io.File file : files) {
                if (file.getName().equals(dbName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void findScan(java.lang.String scan){
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.findScan\n");
        // Checks run in order: a source must be selected, then the attendee file must exist;
        // failing either hides the progress view, which also clears the selection.
        if(!dbSourceName.equals("")) {
            if (isDBExist(dbAttendeeName)) {
                ArrayList<HashMap<java.lang.String, java.lang.String>> list = new ArrayList<>();
                // Fetches attendee rows whose "Member_ID" equals the scan.
                Cursor crs = dataProvider.foundAssociation("data", "Member_ID", scan);
                if(crs!=null && crs.getCount() > 0){
                    while(crs.moveToNext()) {
                        int count = crs.getColumnCount();
                        if(count>MAX_COLUMN_TO_SHOW){
                            count=MAX_COLUMN_TO_SHOW;
                        }
                        HashMap<java.lang.String, java.lang.String> map = new HashMap<java.lang.String, java.lang.String>();
                        for(int i=0;i<count;i++) {
                            java.lang.String columnName = crs.getColumnName(i);
                            java.lang.String columnValue = crs.getString(i);
                            // SQL NULLs become the text "NULL" so the card always has a string for
                            // every column.
                            if(columnValue==null){
                                columnValue="NULL";
                            }
                            map.put(columnName,columnValue);
                        }
                        list.add(map);
                    }
                }else{
                    MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.findScan barcode not found!\n");
                    showSnakbar(scan + " value not found for association, please contact administrator");
                }
                if (crs != null) {
                    crs.close();
                }
                // One match opens the card directly, using the row's "N" column as its id; several
                // matches let the user pick first; no match leaves the list empty and only the
                // snackbar shows.
                if(list.size()==1){
                    showCardWithData(list.get(0),scan,list.get(0).get("N"));
                }else if(list.size()>1){
                    showPickAssociation(list);
                }
            } else {
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.findScan attendee db not exist\n");
                hideUI();
                showSnakbar("Attendee DB not exist");
            }
        }else{
            MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.findScan dbSourceName.equals(\"\")\n");
            hideUI();
            showSnakbar("Please select database");
        }
    }

    private void showPickAssociation(ArrayList<HashMap<java.lang.String, java.lang.String>> listWithCardData){
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.showPickAssociation\n");
        FragmentManager manager = getFragmentManager();
        PickAssocitionDialogFragment pad = PickAssocitionDialogFragment.newInstance(listWithCardData);
        pad.show(manager, "pick_association_dialog_frag");
    }


    /**
     * The card dialog gets the row data, the scan and the row id, and reports the assignment back
     * through onNFCScanReceive.
     */
    private void showCardWithData(HashMap<java.lang.String, java.lang.String> listWithCardData, java.lang.String scan, java.lang.String dbID){
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.showCardWithData\n");
        FragmentManager manager = getFragmentManager();
        DBCardDataFragment pd = DBCardDataFragment.newInstance(listWithCardData, scan, dbID);
        pd.show(manager, "card_dialog_frag");
    }

    private void selectDBTable(java.lang.String dbName) {
        FragmentManager manager = getFragmentManager();
        DBTableChooserDialogFragment pd = DBTableChooserDialogFragment.newInstance(dbName);
        pd.show(manager, "dbtable_dialog_frag");
    }

    /**
     * Every upload goes through this check, including the automatic one in updateUI and the one
     * from the exit prompt.
     */
    private void sendDBtoCloud(){
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.sendDBtoCloudn");
        if(dbSourceName.equals("")){
            showSnakbar("Please select database");
        }else{
            doUploadRoster();
        }
    }

    @Override
    public void onNFCScanReceive(java.lang.String nfcScan, java.lang.String dbID, java.lang.String personName) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onNFCScanReceive nfc = %s id = %s\n", nfcScan, dbID);
        dataProvider.openAttendeeRoster(dbAttendeeNamePath);
        boolean isUpdated = dataProvider.updateNFCScan("data", "N", dbID, "TagID", nfcScan);
        if(isUpdated) {
            isAttendeeDBChanged = true;
            tvRecentlyAssignedTitle.setVisibility(View.VISIBLE);
            recentlyAssignedStack.push(nfcScan + " - " + personName);
            // newest first, without reordering the stack itself
            List<java.lang.String> recentFirst = new ArrayList<>(recentlyAssignedStack);
            Collections.reverse(recentFirst);
            // After pushes A, B, C, D the stack holds B, C, D, and the text shows D, C and B, one
            // per line.
            java.lang.String list="";
            for(java.lang.String s : recentFirst){
                list +=s+"\n";
            }
            tvRecentlyAssigned.setText(list);
            showSnakbar("NFC tag " + nfcScan + " assigned");
        }else{
            showSnakbar("NFC tag not assigned !");
        }
        // Runs after every attempt, so tagging the last untagged row starts an upload at once.
        updateUI();
    }

    @Override
    public void onResponse(int iCmd, boolean bResult, java.lang.String strCihMessage)  {
        MainActivity.gLogger.putt("CIH response for command %d: %s, %s\n", iCmd, (bResult == true ? "true" : "false"), strCihMessage);

        // DB upload command
        if(iCmd == Constants.CIH_CMD_UPLOAD_FILE) {
            showProgress(false, null);
            if (bResult == true) {
                showSnakbar("Session uploaded on CIH successfully");
                isAttendeeDBChanged = false;
            } else {
                MainActivity.gLogger.putt("error with uploading m_session to CIH\n");

                showSnakbar(strCihMessage);
            }
        }
    }

    @Override
    public void onErrorResponse(int iCmd, java.lang.String strErrorMessage) {
        MainActivity.gLogger.putt("network error for command %d: %s\n", iCmd, strErrorMessage);
        showProgress(false, null);

        showSnakbar("Network error: " + strErrorMessage);
    }

    /**
     * Passes the current sequence number and then increments it, so an upload sent with 5 leaves 6
     * for the next one, and onPause saves it. The progress dialog is opened after the request
     * call, and the response callbacks dismiss it.
     */
    private void doUploadRoster() {
        MainActivity.gLogger.putt("doUploadRoster %s \n", dbAttendeeName);

        CihEngine.getInstance().doCihUploadDB(this, m_strCihLogin, m_strCihPassword, Constants.ATTENDEE_DB_PATH, dbAttendeeName, cih_isl_sequence_number, "2.1");
        cih_isl_sequence_number++;

        showProgress(true, "Uploading DB...");
    }

    /**
     * Each show builds a new non-cancelable dialog and keeps only the latest in progressDialog, so
     * a hide dismisses just that one. The message text colour is a blue with alpha 170 of 255.
     */
    private void showProgress(boolean bShow, java.lang.String strMessage) {
        if(bShow) {
            View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null);

            if(strMessage != null) {
                TextView textProcess = (TextView)layout.findViewById(R.id.textProgressProcess);
                textProcess.setText(strMessage);
                textProcess.setTextColor(Color.argb(170, 95, 163, 208));
            }

            progressDialog = new Dialog(this);
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(layout);
            progressDialog.show();

            clearParentsBackgrounds(layout);
        }
        else if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Walks up from the view, clearing the background of every ancestor that is a View. It stops
     * at the first parent that is not a View, which is the window's root.
     */
    public static void clearParentsBackgrounds(View view) {
        ViewParent parent;
        while (view != null && (parent = view.getParent()) instanceof View) {
            view = (View)parent;
            view.setBackgroundResource(0);
        }
    }


    @Override
    public void onPickedAssociation(HashMap<java.lang.String, java.lang.String> associationData) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onPickedAssociation\n");
        // The picked row's "N" value is the id, and barcodeScan supplies the scan, because this
        // callback carries only the row.
        showCardWithData(associationData, barcodeScan, associationData.get("N"));
    }

    @Override
    public void onOverwriteAttendeeDBSelected(java.lang.String sourceDB) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onOverwriteAttendeeDBSelected\n");
        setCurrentDBName(sourceDB);
        dataProvider.openAttendeeRoster(dbAttendeeNamePath);
        dataProvider.openSourceRoster(dbSourceName);
        (new CreateAndFillDB()).execute();
    }

    @Override
    public void onMergeAttendeeDBWithSourceDB(java.lang.String sourceDB) {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onMergeAttendeeDBWithSourceDB\n");
        setCurrentDBName(sourceDB);
        dataProvider.openAttendeeRoster(dbAttendeeNamePath);
        dataProvider.openSourceRoster(dbSourceName);
        (new MergeAttendeeAndSourceDB(sourceDB)).execute();
    }

    @Override
    public void onStartReceiving() {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onStartReceiving\n");
        IntentFilter filter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
        filter.addAction("com.garrobex.mobileattendance.scandata_event");
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, filter);
    }

    @Override
    public void onStopReceiving() {
        MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity.onStopReceiving\n");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
    }


    @Override
    public void onBackPressed() {
        // Leaves at once when nothing changed since the last successful upload; otherwise it asks
        // first.
        if(isAttendeeDBChanged) {
             showPromptOnExit();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * "Yes" starts an upload and stays on the screen, while "No" finishes and drops the unsent
     * changes.
     */
    private void showPromptOnExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There were changes to NFC Association.\n\n Changes will be lost with next sign-in to Cloud-In-Hand (CIH).\n\nDo you want to upload NFC Associations to CIH?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendDBtoCloud();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showSnakbar(java.lang.String message) {
        // Anchored to the coordinator layout so the snackbar takes part in its layout behaviours.
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Needs an explicit "Ok" press, so the merge summary stays up until the user reads it, unlike
     * the timed snackbars.
     */
    private void showDialog(java.lang.String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread. A
     * false result hides the progress view, which also clears the chosen source.
     */
    class CreateAndFillDB extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true, "Creating and filling DB...");
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            dataProvider.createAttendeeDB();
            // createAttendeeDB runs first; only the fill result decides success.
            return dataProvider.fillAttendeeDB();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false, null);
            if(result){
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity. CreateAndFillDB result Ok\n");
                showSnakbar("Attendee DB created and filled succesfully");
                isAttendeeDBChanged = true;
                updateUI();
            }else{
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity. CreateAndFillDB result false\n");
                showSnakbar("Problem creating Attendee database, unexpected format");
                hideUI();
            }
        }
    }

    /**
     * Merges the open source roster into the attendee DB off the UI thread. The source name is
     * kept only for the progress and error messages.
     */
    class MergeAttendeeAndSourceDB extends AsyncTask<Void, Void, Boolean> {

        java.lang.String sourceDBName;

        MergeAttendeeAndSourceDB(java.lang.String sourceDBName){
            this.sourceDBName = sourceDBName;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true, "Merging Attendee DB and " + sourceDBName + " ...");
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            return dataProvider.mergeAttendeeDB();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false, null);
            if(result){
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity. MergeAttendeeAndSourceDB result Ok\n");
                // The deleted and inserted counts are read from the provider after the merge has
                // finished, so they describe that run.
                showDialog("Merging removed " + dataProvider.getMergingDeletedRowsRowsCount() + " and added " + dataProvider.getMergingInsertedRowsCount() + " Records");
                isAttendeeDBChanged = true;
                updateUI();
            }else{
                MainActivity.gLogger.putt("IEEENfcAssociationScanItemActivity. MergeAttendeeAndSourceDB result false\n");
                showSnakbar("Problem with merging Attendee DB and " + sourceDBName);
                hideUI();
            }
        }
    }


    /**
     * A Stack with a size limit, where the bottom element at index 0 is the oldest. With maxSize 3
     * and contents a, b, c, pushing d removes a and leaves b, c, d.
     */
    public class SizedStack<T> extends Stack<T> {
        private int maxSize;

        public SizedStack(int size) {
            super();
            this.maxSize = size;
        }

        @Override
        public T push(T object) {
            //If the stack is too big, remove elements until it's the right size.
            while (this.size() >= maxSize) {
                this.remove(0);
            }
            return super.push(object);
        }
    }




}
