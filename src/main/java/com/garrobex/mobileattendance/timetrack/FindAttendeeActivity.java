/*
 * Runs a search screen whose result is the suggestion the user picks. A picked suggestion arrives
 * as an ACTION_VIEW intent, either at launch or later through onNewIntent. handleIntent queries
 * that intent's data URI, takes the first row's text-1 and text-2 columns, returns them as extras
 * with RESULT_OK and finishes. Plain ACTION_SEARCH queries are only logged. From API 11 a
 * SearchView in the action bar is used. Below that the search dialog opens at once, and a timer
 * closes the activity after the dialog is dismissed.
 */
package com.garrobex.mobileattendance.timetrack;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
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

public class FindAttendeeActivity  extends AppCompatActivity {

    String strItemDBFile = "";
    String strTable = "mainFTS";
    String strUPCField = "";
    String strDescField = "";
    String strUPC = "";

    /**
     * The task and timer are shared by startDismissTimer and stopDismissTimer. Each start replaces
     * both.
     */
    TimerTask taskDismiss = null;
    Timer timerDismiss = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_item1);

        // set the result to CANCELED.  This will cause nothing to be returned
        // if the search is canceled
        setResult (RESULT_CANCELED);

        // This action enables type to search with the search dialog when the user
        // is just using the activity.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

        // The launch intent is handled first, so an activity started by a picked suggestion sets
        // its result and finishes straight away.
        handleIntent(getIntent());


        // Build.VERSION.SDK is a string, hence the parse. From API 11 the home button is shown and
        // search happens in the SearchView built in onCreateOptionsMenu.
        if (Integer.parseInt (Build.VERSION.SDK) >= 11)
        {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

        }

        else
        {
            // Older platforms register the dismiss and cancel listeners first, then open the
            // search dialog.
            setupSearchManager();
            onSearchRequested();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view is cast to the support SearchView. setSearchableInfo ties
        // it to this activity's searchable configuration, which supplies the suggestions.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        // The view starts expanded and focusable, so the user can type without tapping the icon
        // first.
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(false);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes without a result, keeping the RESULT_CANCELED set in onCreate. It does not
        // return, so control falls through to the final return false.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        if (item.getItemId() == R.id.search)
        {
            onSearchRequested();
            return true;
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Keep the new intent so later calls to getIntent() return it.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        // A typed query is only logged; the activity stays open and no result is set.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String strQuery = intent.getStringExtra(SearchManager.QUERY);
            MainActivity.gLogger.putt("Search query: %s\n", strQuery);
        }
        else if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            // A suggestion was picked, so any pending dismiss timer is stopped before the activity
            // finishes with a result.
            stopDismissTimer();

            Uri data = intent.getData();
            MainActivity.gLogger.putt("last path segment\n", data.getLastPathSegment());

            // managedQuery ties the cursor to the activity's lifecycle. Only the first row is
            // read.
            Cursor c = managedQuery(data, null, null, null, null);
            c.moveToFirst();

            // getColumnIndex returns -1 for a column the cursor lacks. In that case the matching
            // value stays an empty string.
            int nameIdx = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            int idIdx = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);

            String strDescription = "", strUPC = "";
            if (nameIdx != -1)
                strDescription = c.getString(nameIdx);
            if (idIdx != -1)
                strUPC = c.getString(idIdx);

            MainActivity.gLogger.putt("Found description: %s\n", strDescription);
            MainActivity.gLogger.putt("Found UPC: %s\n", strUPC);

            Intent resIntent = new Intent ();
            // The caller reads back these two keys: the UPC from text 2 and the description from
            // text 1.
            resIntent.putExtra("com.garrobex.mobilegrid.upc", strUPC);
            resIntent.putExtra("com.garrobex.mobilegrid.description", strDescription);
            setResult (RESULT_OK, resIntent);
            finish();
        }
    }

    protected void setupSearchManager()
    {
        MainActivity.gLogger.putt ("Description field: %s\n", SearchAttendeeDataProvider.m_strDescField);
        MainActivity.gLogger.putt ("Description UPC: %s\n", SearchAttendeeDataProvider.m_strUPCField);

        handleIntent(getIntent());

        SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Dismiss fires when the dialog closes for any reason. It starts the timer, and a later
        // ACTION_VIEW stops it before finishing.
        mSearchManager.setOnDismissListener(new SearchManager.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Timer delays are in milliseconds, so the activity closes 20 ms after the dismiss
                // unless a suggestion intent stops the timer first.
                startDismissTimer(20);
            }
        });

        // Cancel ends the search with no result and drops any pending dismiss timer.
        mSearchManager.setOnCancelListener(new SearchManager.OnCancelListener() {

            @Override
            public void onCancel() {
                MainActivity.gLogger.putt ("search canceled\n");
                stopDismissTimer();
                finish();
            }
        });

    }



    /**
     * Schedules taskDismiss after iDelay ms and then every 10 s. The task cancels its own timer
     * when it runs, so it fires once unless stopped earlier.
     */
    private void startDismissTimer (int iDelay)
    {
        taskDismiss = new TimerTask() {

            @Override
            public void run() {
                stopDismissTimer();
                finish();
            }
        };

        timerDismiss = new Timer();
        timerDismiss.scheduleAtFixedRate(taskDismiss, iDelay, 10000);
    }

    /**
     * Fields still null are skipped. purge removes canceled tasks from the timer's queue. The
     * fields are not reset, so a later stop cancels the same objects again.
     */
    private void stopDismissTimer ()
    {
        if (taskDismiss != null)
            taskDismiss.cancel();

        if (timerDismiss != null)
        {
            timerDismiss.cancel();
            timerDismiss.purge();
        }
    }
}
