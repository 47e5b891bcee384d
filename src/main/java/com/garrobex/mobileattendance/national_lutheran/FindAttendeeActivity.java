/*
 * Search activity that returns a picked suggestion to its caller. It starts with RESULT_CANCELED;
 * when an ACTION_VIEW intent arrives, it queries the suggestion URI, copies the first row's text-1
 * and text-2 columns into result extras, sets RESULT_OK and finishes. ACTION_SEARCH intents are
 * only logged. On API 11 and up the search box is an action-bar SearchView; below that, the
 * SearchManager dialog is used, and its dismissal starts a timer that closes the activity.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.util.Timer;
import java.util.TimerTask;

public class FindAttendeeActivity extends AppCompatActivity {
    String strItemDBFile ="";
    String strTable = "mainFTS";
    String strUPCField = "";
    String strDescField = "";
    String strUPC = "";
    TimerTask taskDismiss = null;
    Timer timerDismiss = null;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_item1);
        // Any exit that never reaches an ACTION_VIEW intent returns RESULT_CANCELED with no
        // extras.
        setResult(RESULT_CANCELED);
        // Typing on the keyboard starts a local search without first opening the search box.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        handleIntent(getIntent());
        // Build.VERSION.SDK is the API level as a string, hence the parse.
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            setupSearchManager();
            onSearchRequested();
        }
    }
    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Links the SearchView to this activity's searchable configuration, and opens it expanded
        // and focusable so typing can begin immediately.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if(item.getItemId() == R.id.search) {
            onSearchRequested();
            return true;
        }
        return false;

    }
    @Override
    protected void onNewIntent(final Intent intent) {
        // Storing the new intent keeps later getIntent calls pointing at the latest request rather
        // than the launching one.
        setIntent( intent );
        handleIntent( intent );
    }

    private void handleIntent( Intent intent ) {
        if ( Intent.ACTION_SEARCH.equals( intent.getAction() ) ) {
            String        strQuery        = intent.getStringExtra( SearchManager.QUERY );
            MainActivity.gLogger.putt("Search query: %s\n",strQuery);
        } else if ( Intent.ACTION_VIEW.equals( intent.getAction() ) ) {
            // Stopped before finishing so a pending dismiss task cannot call finish a second time.
            stopDismissTimer();
            Uri uri = intent.getData();
            MainActivity.gLogger.putt("last path segment\n",uri.getLastPathSegment());
            Cursor        cursor        = managedQuery( uri, null, null, null, null );
            cursor.moveToFirst();
            int        dIndex        = cursor.getColumnIndex( SearchManager.SUGGEST_COLUMN_TEXT_1 );
            int        uIndex        = cursor.getColumnIndex( SearchManager.SUGGEST_COLUMN_TEXT_2 );
            String     strDescription = "";
            String     strUPC         = "";
            // getColumnIndex returns -1 for an absent column, in which case that extra stays an
            // empty string.
            if( dIndex != -1) {
                strDescription = cursor.getString(dIndex);
            }
            if( uIndex != -1) {
                strUPC         = cursor.getString( uIndex );
            }
            MainActivity.gLogger.putt("Found description: %s\n",strDescription);
            MainActivity.gLogger.putt("Found UPC: %s\n",strUPC);
            Intent	resIntent = new Intent();
            resIntent.putExtra("com.garrobex.mobilegrid.upc",strUPC);
            resIntent.putExtra("com.garrobex.mobilegrid.description",strDescription);
            setResult(RESULT_OK,resIntent);
            finish();
        }
    }
    protected void setupSearchManager(){
        MainActivity.gLogger.putt("Description field: %s\n",SearchAttendeeDataProvider.m_strDescField);
        MainActivity.gLogger.putt("Description UPC: %s\n",SearchAttendeeDataProvider.m_strUPCField);
        handleIntent( getIntent() );
        SearchManager	mSearchManager = (SearchManager) this.getSystemService(SEARCH_SERVICE);
        mSearchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void	onDismiss()
            {
                // Waits 20 ms after the dialog closes, then finishes unless a selection has
                // already stopped the timer.
                startDismissTimer(20);
            }
        });
        mSearchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
            @Override
            public void	onCancel()
            {
                MainActivity.gLogger.putt("search canceled\n");
                // A cancelled search finishes at once with the default RESULT_CANCELED.
                stopDismissTimer();
                finish();
            }
        });
    }
    private void startDismissTimer( int iDelay){
        taskDismiss = new TimerTask() {
            @Override
            public void run() {
                stopDismissTimer();
                finish();
            }		 };
        timerDismiss = new Timer();
        // Fixed-rate with a 10,000 ms period, but the task cancels its own timer on its first run,
        // so finish is called only once.
        timerDismiss.scheduleAtFixedRate(taskDismiss,iDelay,10000);
    }
    /**
     * Null checks let this run before any timer was started; purge drops the cancelled task from
     * the timer's queue.
     */
    private void stopDismissTimer(){
        if ( taskDismiss != null ){
            taskDismiss.cancel();
        }
        if ( timerDismiss != null ){
            timerDismiss.cancel();
            timerDismiss.purge();
        }
    }
}
