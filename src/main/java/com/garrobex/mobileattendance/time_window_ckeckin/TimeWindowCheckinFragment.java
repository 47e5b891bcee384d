/*
 * Hosts a two-page ViewPager: a default tab that shows the last scanned tag, and a grid tab that
 * lists accepted check-ins. Scans from a barcode or NFC reader arrive as local broadcasts while
 * the fragment is started. A tag is accepted only if the current clock time falls inside a
 * start/end window read from shared preferences; an accepted tag is appended to the grid and shown
 * on the default tab. In onStop the grid's current session name is saved to the same preferences,
 * so the next onCreateView reopens that session. Upload results passed in through onGridUpload can
 * delete the grid's session.
 */
package com.garrobex.mobileattendance.time_window_ckeckin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Container fragment
 * contains two fragments in viewPager
 */
public class TimeWindowCheckinFragment extends Fragment  {

    ViewPager viewPager;
    TabLayout tabLayout;

    private TimeWindowCheckinGridTabFragment m_frListView; // grid fragment
    protected TimeWindowCheckinActivity m_activity;

    private ViewPagerAdapter adapter;
    private String m_strLastGrid; // last grid session name

    /**
     * These initial values are overwritten by loadPreferences before they are shown or compared,
     * and loadPreferences falls back to its own different defaults.
     */
    private String startTime="18:00:00", endTime="22:00:00";

    /**
     * In onCreateView this is replaced by the instance the child fragment manager already holds,
     * if there is one, so the adapter and this field refer to the same live fragment.
     */
    private TimeWindowCheckinDefaultTabFragment m_frDefaultTab = new TimeWindowCheckinDefaultTabFragment(); // default tab

    /**
     * Puts the "Start scan" prompt on the default tab. It reads the tab through the adapter, so it
     * only works after setupViewPager has run in onCreateView.
     */
    public void defaultTabRootFragmentCreated() {
        showStartScanTagFragmentInDefaultTab();
    }

    private void showStartScanTagFragmentInDefaultTab() {
        // Position 0 is always m_frDefaultTab, because setupViewPager adds it first.
        Fragment fragment = adapter.mFragmentList.get(0);
        TimeWindowCheckinDefaultTabFragment fr = (TimeWindowCheckinDefaultTabFragment) fragment;
        fr.setAttendeeText("Start scan");
    }

    // broadcast receiver
    private BroadcastReceiver scanReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // tagId stays null if the extra is missing. In that case processNewData is skipped and
            // only a log line is written.
            String tagId = null;
            if(intent.getAction().equals("com.garrobex.mobileattendance.scandata_event")) { // scan from barcode reader
                tagId = intent.getStringExtra("com.garrobex.mobileattendance.scandata");
                MainActivity.gLogger.putt("TimeWindowCheckinFragment.onReceive  SCAN_DATA_EVENT scan =%s\n",tagId);
                ((TimeWindowCheckinActivity)getActivity()).showSnackBar("Reader scan: " + tagId);
            }else
            if(intent.getAction().equals("com.garrobex.mobileattendance.scandata_nfc_event")) { // scan form NFC reader
                tagId = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");
                MainActivity.gLogger.putt("TimeWindowCheckinFragment.onReceive SCAN_NFC_EVENT scan =%s\n",tagId);
                ((TimeWindowCheckinActivity)getActivity()).showSnackBar("NFC scan: " + tagId);
            }
            if(tagId != null)
                processNewData(tagId); // process new tag ID
            else
                MainActivity.gLogger.putt("TimeWindowCheckinFragment.onReceive tagId == null\n");
            // Every received scan, whether accepted, rejected or null, brings the pager back to
            // the default tab so the result is visible.
            if(viewPager.getCurrentItem() == 1) viewPager.setCurrentItem(0); // switch to default tab
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onCreate\n");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onCreateView\n");
        // This must run first: it fills m_strLastGrid, which is used below to create or update the
        // grid fragment, and the start and end times shown in tvScanIntervalTime.
        loadPreferences();
        View v = inflater.inflate(R.layout.time_window_checkin_u_main_fragment, container, false); 
        // FragmentPagerAdapter tags the pages it adds as "android:switcher:<pager id>:<position>".
        // After recreation the child manager already holds those pages and does not call getItem
        // again, so the existing instances are looked up and reused here.
        Fragment existingDefault = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager1 + ":0");
        if (existingDefault instanceof TimeWindowCheckinDefaultTabFragment)
            m_frDefaultTab = (TimeWindowCheckinDefaultTabFragment) existingDefault;
        Fragment existingGrid = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager1 + ":1");
        if (existingGrid instanceof TimeWindowCheckinGridTabFragment) {
            m_frListView = (TimeWindowCheckinGridTabFragment) existingGrid; // reuse grid kept by child manager
            m_frListView.setLastSession(m_strLastGrid); // its arguments hold the name from when it was first made
        } else
            m_frListView = TimeWindowCheckinGridTabFragment.newInstance(m_strLastGrid);
        TextView tvScanIntervalTime = (TextView)v.findViewById(R.id.tvScanTimeInterval);
        tvScanIntervalTime.setText(" Scans are accepted between:\n" + startTime + " and " + endTime);

        // setup  ViewPager

        viewPager = (ViewPager) v.findViewById(R.id.viewpager1);
        // setupViewPager reads m_frDefaultTab and m_frListView, so it has to come after both have
        // been resolved above.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs1);
        tabLayout.setupWithViewPager(viewPager);
        return v;
    } 

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onStart\n");

        IntentFilter filter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event"); // nfc scanner
        filter.addAction("com.garrobex.mobileattendance.scandata_event"); // barcode scanner
        // The receiver is registered here and unregistered in onStop, so scans are handled only
        // while the fragment is started.
        LocalBroadcastManager.getInstance(TimeWindowCheckinFragment.this.getActivity()).registerReceiver((scanReceiver), filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onStop\n");

        // The grid may have created a new session since it was loaded, so its current name is read
        // back before saving. If the grid's view was never created, this returns "" and "" is
        // saved.
        m_strLastGrid = m_frListView.getCurrentSession(); // get session name from grid

        savePreferences(); // save session name
        LocalBroadcastManager.getInstance(TimeWindowCheckinFragment.this.getActivity()).unregisterReceiver(scanReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onAttach\n");
        // The host must be a TimeWindowCheckinActivity, or this cast throws. loadPreferences and
        // savePreferences both depend on m_activity.
        m_activity = (TimeWindowCheckinActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onDetach\n");
    }

    private void loadPreferences() { // load saved session name and scan time interval
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.loadPreferences\n");
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs", 0);

        // If loading the session with this name fails, the grid tab creates a new session instead
        // (see loadLastSession).
        m_strLastGrid = mySharedPrefs.getString("oshu_attendee_last_grid", "");
        // savePreferences writes only the grid name, so the time window comes either from values
        // stored elsewhere or from these defaults.
        startTime = mySharedPrefs.getString("oshu_attendee_start_time", "05:30:00");
        endTime = mySharedPrefs.getString("oshu_attendee_end_time", "21:30:00");

        MainActivity.gLogger.putt("TimeWindowCheckinFragment.loadPreferences startTime =%s\n", startTime);
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.loadPreferences endTime =%s\n", endTime);
    }

    private void savePreferences() { // save session name
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.savePreferences\n");
        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs", 0);
        SharedPreferences.Editor pref = mySharedPrefs.edit();
        pref.putString("oshu_attendee_last_grid", m_strLastGrid);
        // commit writes synchronously, so the name is stored before onStop goes on to unregister
        // the receiver.
        pref.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onActivityCreated\n");
        getView();
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager nests both tabs in this fragment so they are restored with
        // it. The order of the addFragment calls fixes positions 0 and 1, which the receiver and
        // showAttendeeInEventFragmentInDefaultTab rely on.
        adapter = new ViewPagerAdapter(getChildFragmentManager()); 
        adapter.addFragment(m_frDefaultTab, "Default view"); // individual view
        adapter.addFragment(m_frListView, "Check-In list"); // grid
        viewPager.setAdapter(adapter);
    }

    public String getCurrentSession() {
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.getCurrentGridName\n");
        // m_frListView is null until onCreateView has run.
        if (m_frListView != null)
            return m_frListView.getCurrentSession();
        return "";

    }

    /*-----
     ViewPager
     ------*/
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are parallel: index i holds the fragment and the title for page i.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with that page's tag exists
            // yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    private void processNewData(String strTagID) { // each scan/swipe is saved to DB
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.processNewData\n");
        if(strTagID != null) {
            // A rejected scan only shows a snackbar; nothing is added to the grid.
            if(isScanInTimeInverval()){ // check if current time is within defined limits
                MainActivity.gLogger.putt("TimeWindowCheckinFragment.processNewData isScanInTimeInverval\n");
                // The row is {tag, timestamp}. gridAddRow writes it from column 1 onward, after
                // the "N" column.
                m_frListView.gridAddRow(new String[]{strTagID, getDateTime()}); // add to grid and save to DB
                showAttendeeInEventFragmentInDefaultTab(strTagID); // show id in default tab
            }else {
                MainActivity.gLogger.putt("TimeWindowCheckinFragment.processNewData NOT in isScanInTimeInverval\n");
                ((TimeWindowCheckinActivity)getActivity()).showSnackBar("Scan rejected (outside allowed time interval)");
            }
        }
        else{
            MainActivity.gLogger.putt("TimeWindowCheckinFragment.processNewData Scan is NULL\n");
            ((TimeWindowCheckinActivity)getActivity()).showSnackBar("Scan is NULL");
        }
    }

    /**
     * Obtains current timestamp as a string
     * in format: yyyy-MM-dd HH:mm:ss
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * All three strings are parsed with the same "HH:mm:ss" pattern, so they land on the same base
     * day and only the time of day is compared. The window is half-open, [start, end). With a
     * start of 05:30:00 and an end of 21:30:00, 05:30:00 and 21:29:59 pass and 21:30:00 fails. If
     * start is later than end, for example 22:00:00 to 02:00:00, no time meets both tests, so
     * every scan is rejected. An unparsable stored time also rejects every scan.
     */
    private boolean isScanInTimeInverval() {
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.isScanInTimeInverval\n");
        SimpleDateFormat parser=new SimpleDateFormat("HH:mm:ss");
        try {
            Date start=parser.parse(startTime);
            Date end=parser.parse(endTime);
            Date timeNow = parser.parse(getTimeNow());
            return (timeNow.equals(start) || timeNow.after(start)) && timeNow.before(end);
        }
        catch(ParseException e) {
            MainActivity.gLogger.putt("TimeWindowCheckinFragment.isScanInTimeInverval ParseException\n");
            return false;
        }
    }

    /**
     * Both this formatter and the parser in isScanInTimeInverval use the default time zone, so the
     * time round-trips unchanged.
     */
    private String getTimeNow(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date).toString();
    }

    private void showAttendeeInEventFragmentInDefaultTab(String tagId) { // show id in default tab
        Fragment fragment = adapter.mFragmentList.get(0);
        TimeWindowCheckinDefaultTabFragment fr = (TimeWindowCheckinDefaultTabFragment) fragment;
        fr.setAttendeeTagIdFragment(tagId);
    }

    public void sendGrid() {
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.sendGrid \n");
        // isGrigCreated is false after deleteGrid, until a load or createGridIfNone sets it again.
        // While it is false, nothing is uploaded.
        if(m_frListView.isGrigCreated()){
            m_frListView.uploadGrid();
        }
        else
            MainActivity.gLogger.putt("sendGrid. grid not created!!!\n");
    }

    public void onGridUpload(boolean bRes) {
        MainActivity.gLogger.putt("TimeWindowCheckinFragment.onGridUpload result = %b\n",bRes);
        // On success, the session's database and rows are removed. createGridIfNone then starts a
        // new session only if the grid reports an empty list name.
        if(bRes) // delete session if upload successful
            m_frListView.deleteGrid();
        m_frListView.createGridIfNone(); // create session if it does not exist
    }
}
