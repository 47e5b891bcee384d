/*
 * Runs one attendance-validation session for a chosen event group. Each barcode or NFC scan
 * broadcast is looked up through the session engine, checked against the group's child events, and
 * the result is shown on the first pager tab; accepted attendees also get a row on the grid tab.
 * The group-to-children map and the selected group come in through the fragment arguments, and
 * onCreate flattens every group's children into events. The grid's session string is saved to
 * shared preferences in onStop and resumed in onCreateView when it contains the cleaned group
 * name. Scans are heard only between onStart and onStop.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IEEEEventValidationSessionFragment extends Fragment  {

    /**
     * Request code set with setTargetFragment on the add-attendee dialog, so onActivityResult can
     * recognise that dialog's result.
     */
    private static final int REQUEST_ADD_ATTENDEE_FRAGMENT = 1;

    /**
     * Set by the cast in onAttach. loadPreferences reads shared preferences through it, so the
     * fragment must be attached before onCreateView runs.
     */
    protected IEEEEventValidationActivity m_activity;

    private ViewPagerAdapter adapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    private Set<String> scannedTagsSet = new HashSet<>();
    private int countOfScannedMembers;

    private Button btnWriteReport;
    /**
     * The fresh instance is replaced in onCreateView when the child fragment manager already holds
     * a restored page 0.
     */
    private IEEEEventDefaultTabRootFragment m_frDefault = new IEEEEventDefaultTabRootFragment();

    // Event groups
    // [key][value] --> [child-1 ... child-n]
    HashMap<String, ArrayList<String>> eventGroupChildMap;

    // Extracted from Map
    // [value] [child-1 ... child-n]
    String events[]; // all child in single container

    /**
     * Key into eventGroupChildMap; isAttendeeInEvent reads this group's child list to decide
     * whether a scanned attendee belongs.
     */
    String selectedEventGroup;

    /**
     * Built in onCreate from all child event names. It holds the session rows, and onStop reads
     * its current session into m_strLastGrid.
     */
    private IEEEEventGridFragment m_frListView;
    /**
     * Loaded from preferences with an empty-string default and written back in onStop.
     */
    String m_strLastGrid;

    private TextView textEventName;
    private IEEEEventSessionEngine m_ieeeEngine;

    /**
     * Event database file name from the setup screen's preference, defaulting to "Event Attendee
     * Data.sql" when none was saved.
     */
    private String m_strEventDBName;

    /**
     * Puts the map (as Serializable) and the group name into the arguments so onCreate can read
     * them back after the fragment is recreated.
     */
    public static IEEEEventValidationSessionFragment newInstance(HashMap<String, ArrayList<String>> dataList, String selectedEventGroup) {
        IEEEEventValidationSessionFragment f = new IEEEEventValidationSessionFragment();
        Bundle args = new Bundle();
        args.putSerializable("hash_map_event",dataList);
        args.putString("selected_event_group",selectedEventGroup);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onCreate\n");
        // Unchecked cast: the argument has to be the HashMap stored by newInstance.
        eventGroupChildMap = (HashMap<String,ArrayList<String>>)getArguments().getSerializable("hash_map_event");
        selectedEventGroup = getArguments().getString("selected_event_group");

        ArrayList<String> values = new ArrayList<>();

        /* Iterate groups and extract all values from child container  */
        for (Map.Entry<String, ArrayList<String>> entry : eventGroupChildMap.entrySet()) {
            values.addAll(entry.getValue());
        }

        /* Convert array list to array */
        events = values.toArray(new String[0]);
        m_frListView = IEEEEventGridFragment.newInstance(events,selectedEventGroup);

        //used to tell the activity we have options menu items
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onCreateView\n");
        // Has to run before the session check below, because it fills m_strLastGrid.
        loadPreferences();

        View v =  inflater.inflate(R.layout.ieee_event_session, container, false);
        // Pages that the pager restored after recreation take the place of the fresh instances.
        Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager1 + ":0");
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>" and reuses
        // a tagged fragment instead of calling getItem. Without this swap, the adapter's list
        // would hold fresh, unattached instances, and the show* methods would drive fragments that
        // are not on screen.
        if (restored != null) m_frDefault = (IEEEEventDefaultTabRootFragment) restored;
        restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager1 + ":1");
        if (restored != null) m_frListView = (IEEEEventGridFragment) restored;
        // Removes / ( ) & and : from the group name; e.g. "Day 1: Talks (A&B)" becomes "Day 1
        // Talks AB". If the saved grid string contains it, the grid resumes that session;
        // otherwise a new session starts.
        String evenNameWithoutSymbols = selectedEventGroup.replaceAll("/","").replaceAll("\\(","")
                .replaceAll("\\)","").replaceAll("&","").replaceAll(":","");
        if( m_strLastGrid.contains(evenNameWithoutSymbols)){
            MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onCreateView try to load event session\n");
            m_frListView.setLastSession(m_strLastGrid);
        }
        else{
            MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onCreateView start new event session\n");
        }

        //used to tell the activity we have options menu items
        setHasOptionsMenu(true);

        // The pager is set up only after the restored-fragment swap, so the adapter is built with
        // the instances that are actually shown.
        viewPager = (ViewPager) v.findViewById(R.id.viewpager1);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs1);
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onStart\n");
        // One receiver handles both the NFC and the barcode action. It is registered here and
        // unregistered in onStop, so scans are processed only while the fragment is started.
        IntentFilter filterNFC = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
        filterNFC.addAction("com.garrobex.mobileattendance.scandata_event"); // Add intent filter for barcode scanner
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scanReceiver, filterNFC);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onStop\n");
        // Reads the grid's session and persists it before unregistering; the next onCreateView
        // compares this value against the group name.
        m_strLastGrid = m_frListView.getCurrentSession();
        savePreferences();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scanReceiver); // Unregistered local receiver
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onAttach\n");
        // Throws ClassCastException if the host is any other activity.
        m_activity = (IEEEEventValidationActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onDetach\n");
    }

    private void loadPreferences(){
        // Same "MA-prefs" file and "ieee_event_db" key that the setup fragment writes when a
        // database is chosen.
        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        m_strEventDBName = mySharedPrefs.getString("ieee_event_db", "Event Attendee Data.sql");
        m_strLastGrid = mySharedPrefs.getString("ieee_event_last_grid","");
    }

    private void savePreferences(){
        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        //Editor used for writing and saving changes to shared preferences
        SharedPreferences.Editor pref = mySharedPrefs.edit();
        // commit writes synchronously, so the session string is stored before onStop continues.
        pref.putString("ieee_event_last_grid",m_strLastGrid);
        //Commits your edits to the editor
        pref.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onActivityCreated\n");

        textEventName =  (TextView) getView().findViewById(R.id.textEventName);
        textEventName.setText(selectedEventGroup);
        // The engine is created after the view exists and before onStart registers the receiver.
        // Its attendee database name is the same file the setup screen checks for before opening
        // this session.
        m_ieeeEngine = new IEEEEventSessionEngine();
        m_ieeeEngine.setEventDB(m_strEventDBName);
        m_ieeeEngine.setAttendeeDB("Attendee_DB.sql");
    }

    /**
     * The engine exists only after onActivityCreated, hence the null check.
     */
    public void releaseResources() {
        if (null != m_ieeeEngine){
            m_ieeeEngine.releaseResources();
        }
    }

    /**
     * Page order matters: index 0 is the default tab and index 1 the grid. The receiver and the
     * show* methods use these indexes.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(m_frDefault , "Default view");
        adapter.addFragment(m_frListView , "Attendees list");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps parallel fragment and title lists; addFragment appends to both, so a position indexes
     * matching entries.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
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

    /**
     * Picks the extra key by the intent action and toasts the scanned ID. It then processes the
     * tag and, if the grid tab is showing, switches back to the default tab so the outcome is
     * visible.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tagID = null;
            // The filter registered in onStart admits only these two actions; tagID stays null if
            // the extra is absent.
            if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_event")) {
                tagID = intent.getStringExtra("com.garrobex.mobileattendance.scandata");
                MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onReceive  SCAN_DATA_EVENT scan =%s\n", tagID);
                Toast.makeText(getActivity(), "Reader scan: " + tagID, Toast.LENGTH_LONG).show();
            }else if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_nfc_event")) {
                tagID = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");
                MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onReceive SCAN_NFC_EVENT scan =%s\n", tagID);
                Toast.makeText(getActivity(), "NFC scan: " + tagID, Toast.LENGTH_LONG).show();
            }
            if(tagID != null)
                processNewData(tagID);
            else
                MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onReceive tagId == null\n");
            // After every scan, including a null tag, the view returns to tab 0, where the result
            // fragments appear.
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            }
        }
    };

    /**
     * Shows the scan prompt on page 0 through the adapter, so it only works once setupViewPager
     * has run.
     */
    public void defaultTabRootFragmentCreated() {
        showStartScanTagFragmentInDefaultTab();

    }

    /**
     * Four outcomes. An unknown tag gives an alert. A known attendee with no event data shows the
     * tag-not-found page. An attendee marked for the group gets a grid row and the found page.
     * Otherwise the not-in-event page shows and the add-to-event dialog opens.
     */
    private void processNewData(String strTagID) {

        // find the attendee by tag
        HashMap<String, String> attendee = m_ieeeEngine.getAttendeeByTag(strTagID);
        if(attendee != null){
            // find the attendee inside the events
            HashMap<String, String> eventData = m_ieeeEngine.getAttendeeFromEvent(attendee, events, strTagID);
            if(eventData != null && selectedEventGroup != null){
                // check if the attendee is in the event
                String event = isAttendeeInEvent(eventData, selectedEventGroup);

                if(event != null) {
                    // The row is taken from eventData before ieee_event_type is added, so the grid
                    // row never carries that key. Column order follows HashMap value order.
                    m_frListView.gridAddRow(eventData.values().toArray(new String[0]));
                    eventData.put("ieee_event_type",event);
                    showAttendeeInEventFragmentInDefaultTab(eventData);
                }else{
                    showAttendeeNOTInEventFragmentInDefaultTab(eventData);
                    showAddAttendeeToEventDialog(eventGroupChildMap, this.selectedEventGroup, eventData);
                }

            }
            else{
                MainActivity.gLogger.putt("processNewData strRow == null\n");
                showTagNotFoundFragmentInDefaultTab();
            }
        }else{
           showDialog("Attendee ID " + strTagID + " not found in database");
        }

    }

    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Walks the group's children in list order and returns for the first child whose value in
     * eventData contains "Yes". E.g. group "Workshop", children ["Workshop AM","Workshop PM"],
     * data {"Workshop PM":"Yes"} returns " PM". Returns null when no child matches; the group must
     * be a key of eventGroupChildMap.
     */
    private String isAttendeeInEvent(Map<String, String> eventData, String eventGroup) {
        ArrayList<String> events = eventGroupChildMap.get(eventGroup);
        for (String event : events) {
            if (eventData.get(event) != null && eventData.get(event).contains("Yes")) {
                return extractDifference(event, eventGroup);
            }
        }
        return null;
    }

    /**
     * Returns the part of child after the group prefix, or child itself when the two are equal. It
     * assumes child starts with group; a child shorter than group throws
     * StringIndexOutOfBoundsException.
     */
    private String extractDifference(String child, String group) {
        if(child.equals(group)) {
            return child;
        }
        return child.substring(group.length(), child.length());
    }

    /**
     * Each of these helpers casts adapter page 0. They depend on setupViewPager having run and on
     * the restored-fragment swap in onCreateView.
     */
    private void showAttendeeInEventFragmentInDefaultTab(HashMap<String, String> eventData ) {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEEEventDefaultTabRootFragment fr = (IEEEEventDefaultTabRootFragment) fragment;
        fr.setAttendeeInEventFoundFragment(eventData);
    }

    private void showAttendeeNOTInEventFragmentInDefaultTab( HashMap<String, String> eventData) {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEEEventDefaultTabRootFragment fr = (IEEEEventDefaultTabRootFragment) fragment;
        fr.setAttendeeNOTInEventFoundFragment(eventData);
    }

    private void showTagNotFoundFragmentInDefaultTab() {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEEEventDefaultTabRootFragment fr = (IEEEEventDefaultTabRootFragment) fragment;
        fr.setTagNotFoundFragment();
    }

    private void showStartScanTagFragmentInDefaultTab() {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEEEventDefaultTabRootFragment fr = (IEEEEventDefaultTabRootFragment) fragment;
        fr.showScanTagFragment();
    }


    private void showAddAttendeeToEventDialog( HashMap<String, ArrayList<String>> eventGroupChildMap,
                                               String selectedGroup, HashMap<String, String> eventData) {
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment showAddAttendeeToEventDialog\n");

        // The dialog receives the full map, the group and the scanned row; its result comes back
        // to onActivityResult under REQUEST_ADD_ATTENDEE_FRAGMENT.
        DialogFragment fragment = AddAttendeeToEventDialogFragment.newInstance(eventGroupChildMap, selectedGroup, eventData);
        fragment.setTargetFragment(this, REQUEST_ADD_ATTENDEE_FRAGMENT);
        fragment.show(getFragmentManager(), fragment.getClass().getName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ieee_even_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The upload action sends the grid; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_upload) {
            // Single click to trigger upload
            Toast.makeText(getActivity(), "Upload pressed", Toast.LENGTH_SHORT).show();
            sendGrid(); // Upload the collected grid
            return true; // Indicate that the event has been consumed
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment onActivityResult resultCode = %d ,requestCode = %d\n", resultCode, requestCode);

        // Only an OK result with data is used. As in processNewData, the row is added before
        // ieee_event_type is put, and the type is the extracted child returned by the dialog.
        if (requestCode == REQUEST_ADD_ATTENDEE_FRAGMENT && resultCode == Activity.RESULT_OK) {
            MainActivity.gLogger.putt("IEEEEventValidationSessionFragment onActivityResult REQUEST_ADD_ATTENDEE_FRAGMENT\n");

            if(data != null) {
                HashMap<String, String> eventData = (HashMap<String, String>) data.getSerializableExtra("events_data");
                String[] evenRow = eventData.values().toArray(new String[0]);
                m_frListView.gridAddRow(evenRow);
                String extractedChild = data.getStringExtra("event_extracted_child");
                eventData.put("ieee_event_type",extractedChild);
                showAttendeeInEventFragmentInDefaultTab(eventData);
            }
        }
    }

    /**
     * Uploads only when the grid fragment reports its grid exists; otherwise it only logs.
     */
    public void sendGrid() {
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.sendGrid \n");
        if ( m_frListView.isGrigCreated() )
            m_frListView.uploadGrid();
        else
            MainActivity.gLogger.putt("sendGrid. grid not created!!!\n");
    }

    /**
     * Deletes the grid only after a successful upload, so a failed upload keeps its rows for
     * another try.
     */
    public void onGridUpload(boolean bRes) {
        MainActivity.gLogger.putt("IEEEEventValidationSessionFragment.onGridUpload\n");
        if( bRes == true){
            m_frListView.deleteGrid();
        }
    }

}
