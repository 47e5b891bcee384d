/*
 * Runs an attendance kiosk screen: a two-tab pager holds a default view and an attendee grid, and
 * scans from a reader or NFC arrive as local broadcasts while the fragment is started. Each
 * scanned tag is checked against the time-track database, the user picks one of the sessions the
 * tag is allowed to join, and the resulting attendee is added as a grid row and uploaded. The host
 * activity must be a TimeTrackKioskMainActivity, attached before the view is built, because its
 * shared preferences supply the last session name. That name is read when the view is created and
 * written back on stop. Menu actions upload or delete the whole grid through the host activity and
 * the grid fragment.
 */
package com.garrobex.mobileattendance.timetrackkiosk.timetrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.timetrack.Attendee;
import com.garrobex.mobileattendance.timetrack.AttendeeClass;
import com.garrobex.mobileattendance.timetrack.FindAttendeeActivity;
import com.garrobex.mobileattendance.timetrack.OnCancelListener;
import com.garrobex.mobileattendance.timetrack.ProblemAttendeeFragment;
import com.garrobex.mobileattendance.timetrack.Scenario;
import com.garrobex.mobileattendance.timetrack.SessionAdapter;
import com.garrobex.mobileattendance.timetrack.TimeTrackDBEngine;
import com.garrobex.mobileattendance.timetrack.TimeTrackDefaultTabFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as the OnCancelListener for the problem and tag-found overlays, so closing one of them
 * comes back here to remove the overlays and, when an attendee is supplied, to record it.
 */
public class TimeTrackKioskMainFragment extends Fragment implements OnCancelListener {

    public static final String TIME_TRACK_SESSION= "TIME_TRACK_SESSION";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Set in onAttach and used only for the "MA-prefs" shared preferences, so onAttach must run
	 * before loadPreferences or savePreferences.
	 */
	protected TimeTrackKioskMainActivity m_activity;
    /**
     * Session name carried across stops: read from preferences in onCreateView, handed to the new
     * grid fragment, then refreshed from the grid in onStop and saved. It is an empty string when
     * nothing was saved yet.
     */
    private String m_strLastGrid;
    ViewPager viewPager;
    /**
     * Built at field initialisation, so it exists before the view; setupViewPager registers it as
     * tab index 0.
     */
    private TimeTrackDefaultTabFragment m_frDefaultTab = new TimeTrackDefaultTabFragment();
    private ViewPagerAdapter adapter;
    /**
     * Stays null until onCreateView runs, which is why the public accessors below check it before
     * delegating.
     */
    private TimeTrackKioskGridTabFragment gridFragment;
    TabLayout tabLayout;


    /**
     * Reaches the default tab through adapter index 0, so it only works after setupViewPager has
     * built the adapter.
     */
    public void defaultTabRootFragmentCreated(){
        showStartScanTagFragmentInDefaultTab();
    }

    /**
     * Returns null, not an empty list, while the grid fragment has not been created yet.
     */
    public List<Attendee> getAllAttendee(){
        if(gridFragment != null){
            return gridFragment.getAllAttendee();
        }
        return null;
    }

    private void showStartScanTagFragmentInDefaultTab(){

        // Index 0 is the default tab only because setupViewPager adds it first; changing that
        // order would make this cast fail.
        Fragment fragment = adapter.mFragmentList.get(0);
        TimeTrackDefaultTabFragment fr = (TimeTrackDefaultTabFragment)fragment;
        fr.setAttendeeText("Start scan");
    }

	/**
	 * The arguments Bundle is empty; all state comes from preferences and the host activity once
	 * attached.
	 */
	public static TimeTrackKioskMainFragment newInstance() {
		TimeTrackKioskMainFragment myFragment = new TimeTrackKioskMainFragment();
		Bundle args = new Bundle();	
		myFragment.setArguments(args);
		return myFragment;
	}
	
	// *****************************************************************************************************************
    // Life cycle 	
    // *****************************************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);				
		MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onCreate\n");
		// Needed so the framework calls onCreateOptionsMenu, onPrepareOptionsMenu and
		// onOptionsItemSelected on this fragment.
		setHasOptionsMenu(true);		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onCreateView\n");		
        // Must come before the grid fragment is created, since m_strLastGrid is its starting
        // session, and it depends on m_activity from onAttach.
        loadPreferences();
		 View v = inflater.inflate(R.layout.time_track_kiosk_main_fragment, container, false);
        // A fresh grid fragment is made on every view creation, opened on the last saved session.
        gridFragment = TimeTrackKioskGridTabFragment.newInstance(m_strLastGrid,true);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager1);
        // Needs gridFragment already set, because the adapter takes both tab fragments at once.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs1);
        // Tab captions come from ViewPagerAdapter.getPageTitle, so they read "Default view" and
        // "Attendee list".
        tabLayout.setupWithViewPager(viewPager);
		return v;
	}

	private void showScnerioDataPrompt(Scenario scenario){
        Scenario.ScenarioData scenarioData = Scenario.getScenarioData(scenario);
        if(scenarioData != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Scenario params:");
            alertDialog.setMessage("Session Type: " + scenarioData.type + "\nCheck-Out Required: " + scenarioData.checkOut +
                    "\nWalk-Up: " + (scenarioData.walup == null ? "Not supported" : scenarioData.walup) +
                    "\nLate: " + scenarioData.late +
               "\nRoster: " + scenarioData.roster + "\n");
            alertDialog.setPositiveButton("Ok", null);
            alertDialog.show();
        }
    }

	@Override
    public void onStart() {
        super.onStart();
		MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onStart\n");
        // One filter covers both scan sources; onReceive tells them apart by action and reads a
        // different extra for each.
        IntentFilter filter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
        filter.addAction("com.garrobex.mobileattendance.scandata_event");
        // Paired with the unregister in onStop, so scans are handled only between onStart and
        // onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scanReceiver, filter);
     }

    @Override
    public void onStop() {
        super.onStop();
		MainActivity.gLogger.putt("TimeWindowCheckinFragment.onStop\n");
        // Takes the session currently shown in the grid before saving it, so the next onCreateView
        // reopens the same session. This relies on onCreateView having set gridFragment.
        m_strLastGrid = gridFragment.getCurrentSession();
        savePreferences();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scanReceiver);
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onAttach\n");		
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		m_activity = (TimeTrackKioskMainActivity)activity;
     }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the find-attendee request with returned data is handled. The result code is not
        // consulted; the presence of the extra decides.
        if (requestCode == Constants.REQUEST_FIND_ITEM && data != null) {
            MainActivity.gLogger.putt("TimeTrackKioskMainFragment REQUEST_FIND_ITEM\n");
            // The chosen code goes through processNewData exactly like a scanned tag, so manual
            // lookup and scanning share one path.
            String strUpc = data.getExtras().getString("com.garrobex.mobilegrid.upc");
            if (strUpc != null) {
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment Result from FindItemActivity: %s\n", strUpc);
                processNewData(strUpc);
            }
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
		MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onDetach\n");		
    }
	
	// *****************************************************************************************************************
    // Methods for Save/Load Settings
    // *****************************************************************************************************************    
    private void loadPreferences() {
        MainActivity.gLogger.putt("TimeTrackKioskMainFragment.loadPreferences\n");
        // Mode 0 is private mode, and the "" default means that on a first run the grid is opened
        // with an empty session name.
        m_strLastGrid = m_activity.getSharedPreferences("MA-prefs", 0).getString("PREF_TIME_TRACK_KIOSK_ATTENDEE_LAST_GRID", "");

    }    
    private void savePreferences() {
		MainActivity.gLogger.putt("TimeTrackKioskMainFragment.savePreferences\n");		
		SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs", 0);
		SharedPreferences.Editor pref = mySharedPrefs.edit();
		pref.putString("PREF_TIME_TRACK_KIOSK_ATTENDEE_LAST_GRID", m_strLastGrid);
		// commit writes to disk synchronously before returning, so the value is stored by the time
		// onStop continues.
		pref.commit();
	}

    private void setupViewPager(ViewPager viewPager) {

        // The child fragment manager keeps the tab fragments owned by this fragment rather than by
        // the activity.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Order sets the tab indices: 0 is the default view and 1 is the grid. Other methods and
        // the scan receiver rely on these indices.
        adapter.addFragment(m_frDefaultTab, "Default view");
        adapter.addFragment(gridFragment, "Attendee list");
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns "" when the grid is not ready, the same value as the stored preference default.
     */
    public String getCurrentSession() {
        MainActivity.gLogger.putt("TimeTrackKioskMainFragment.getCurrentGridName\n");
        if(gridFragment != null) {
            return gridFragment.getCurrentSession();
        }
        return "";
    }
    /**
     * Keeps fragments and titles in two parallel lists, where the same index names the same tab in
     * both.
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

        /**
         * Appends to both lists together so they always have equal length and getPageTitle matches
         * getItem.
         */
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
     * A scan cancelled with no attendee is dropped: both possible overlays are removed and nothing
     * reaches the grid.
     */
    @Override
    public void onCancel(String scan) {
        onFragmentDetached("TimeTrackKioskTagFoundAttendeeFragment");
        onFragmentDetached("ProblemAttendeeFragment");
    }

    @Override
    public void onCancel(Attendee kioskAttendee) {
        onFragmentDetached("TimeTrackKioskTagFoundAttendeeFragment");
        onFragmentDetached("ProblemAttendeeFragment");
        gridFragment.gridAddRow(kioskAttendee);
        gridFragment.uploadGrid(kioskAttendee);
    }

    /**
     * Looks the overlay up by tag in the activity's fragment manager and does nothing when it is
     * absent. commitNow removes it before returning, and it cannot be combined with a back-stack
     * entry, hence disallowAddToBackStack.
     */
    public void onFragmentDetached(String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .disallowAddToBackStack()
                    .remove(fragment)
                    .commitNow();
        }
    }

    /**
     * Shows the unknown-scan overlay on top of the activity's container, with this fragment as its
     * cancel listener. The tag matches the one that onFragmentDetached and onUserInteraction look
     * up, and the back-stack entry lets Back close it too.
     */
    public void onAttendeeNotFoundInEmployeeDB(String scan){

        Fragment fr = ProblemAttendeeFragment.newInstance(this, scan, "Unknown Scan\nPlease Contact Admin");
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .add(R.id.container, fr, "ProblemAttendeeFragment")
                .commit();
    }
    /**
     * Offers the tag's allowed sessions in a searchable list, then asks for confirmation before
     * recording the attendee. Only Yes in the inner dialog leads to uploadAttendee.
     */
    private void showSelectSession(final String tagID, Set<String> sessions){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose session");

        final EditText input = new EditText(getActivity());
        input.setHint(R.string.tap_to_search_session);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);

        builder.setView(input);

        List<AttendeeClass> list = new ArrayList<>();
        for(String session: sessions){
            // Session IDs that the database cannot resolve are dropped, so the list can be shorter
            // than the set, or even empty.
            AttendeeClass sessionAttendee = TimeTrackDBEngine.getInstance().getAttendeeClassByID(session);
            if(sessionAttendee != null){
                list.add(sessionAttendee);
            }
        }
        final SessionAdapter adapter = new SessionAdapter(getActivity(), android.R.layout.simple_list_item_1, list);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes the item at the clicked position as the adapter currently presents it,
                // which may be after filtering.
                final AttendeeClass classAttendee = adapter.getItem(which);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
                // Not cancelable, so the dialog closes only through Yes or No.
                builderInner.setCancelable(false);
                builderInner.setTitle(classAttendee.getClassName());
                builderInner.setMessage("Confirm Selected Session");
                builderInner.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uploadAttendee(tagID, classAttendee);
                    }
                });
                builderInner.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderInner.show();
            }
        });

        // Filter the session list as the user types
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on each change using the whole current text, not just the typed
                // characters.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a plain message that the user has to dismiss with OK, since tapping outside does not
     * close it.
     */
    private void showAlert(String strContent){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(strContent);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }
    private void uploadAttendee(String tagID, AttendeeClass attendeeClass){
        // The attendee is resolved for this tag within the chosen session class, so the same tag
        // can give different records per session.
        Attendee attendee = TimeTrackDBEngine.getInstance().getAttendeeByTag(tagID, attendeeClass);

        // Both the attendee and its employee fields must be present; otherwise only a snackbar is
        // shown and the grid is untouched.
        if(attendee != null && attendee.getEmployeeFields() != null) {

            gridFragment.gridAddRow(attendee);
            gridFragment.uploadGrid(attendee);
        }
        else{
            ((TimeTrackKioskMainActivity)getActivity()).showSnackBar("Scan ignored. Session doesn't supported by this tag");
        }

    }
    /**
     * Decides what a scan leads to. If the database is present and the tag is known with sessions
     * {A, B}, the session picker opens. A known tag with no sessions gets an alert, and an unknown
     * tag gets the problem overlay. When checkDBIsPresent is false, nothing further happens for
     * that scan.
     */
    private void processNewData( String strTagID ){

        MainActivity.gLogger.putt("TimeTrackKioskMainFragment.processNewData\n");
        if (strTagID != null) {
            if(TimeTrackDBEngine.getInstance().checkDBIsPresent()){
                if(TimeTrackDBEngine.getInstance().isScanInEmployeeDB(strTagID)){
                    Set<String> sessionsSet = TimeTrackDBEngine.getInstance().getListOfAllowedSessionsIDs(strTagID);
                    if(sessionsSet.size() > 0){
                        showSelectSession(strTagID, sessionsSet);
                    }
                    else{
                        showAlert("No sessions available for check-in, please contact your administrator if you think you received this message in error");
                    }
                }
                else{
                    onAttendeeNotFoundInEmployeeDB(strTagID);
                }

            }

        }else{                                            
            MainActivity.gLogger.putt("TimeTrackKioskMainFragment.processNewData Scan is NULL\n");
            ((TimeTrackKioskMainActivity)getActivity()).showSnackBar("Scan is NULL");
        } 		
    }

  /**
   * Passes user interaction on to whichever of the two overlays is currently present, by the same
   * tags used elsewhere in this class.
   */
  public void onUserInteraction(){

      ProblemAttendeeFragment fr = (ProblemAttendeeFragment)getActivity().getSupportFragmentManager().findFragmentByTag("TimeTrackKioskTagFoundAttendeeFragment");
      if(fr != null){
          fr.onUserInteraction();
      }
      ProblemAttendeeFragment frTagNotFound = (ProblemAttendeeFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ProblemAttendeeFragment");
      if(frTagNotFound != null){
          frTagNotFound.onUserInteraction();
      }
    }

    /**
     * Reads the tag from the extra that belongs to the broadcast's action and shows its source in
     * a snackbar. An action matching neither branch leaves the tag null, which is only logged.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tagID = null;
            if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_event")) {
                tagID = intent.getStringExtra("com.garrobex.mobileattendance.scandata");
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onReceive  SCAN_DATA_EVENT scan =%s\n", tagID);
                ((TimeTrackKioskMainActivity) getActivity()).showSnackBar("Reader scan: " + tagID);
            } else if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_nfc_event")) {
                tagID = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onReceive SCAN_NFC_EVENT scan =%s\n",tagID);
                ((TimeTrackKioskMainActivity) getActivity()).showSnackBar("NFC scan: " + tagID);
            }
            if (tagID != null) {                    
                processNewData(tagID);                                  
            }else{                                          
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onReceive tagId == null\n");
            }
            // Return to the default tab after a scan
            if(viewPager.getCurrentItem() == 1){
                viewPager.setCurrentItem(0);
            }

        }
    };

    /**
     * The attendee chosen in the search screen comes back through onActivityResult under
     * REQUEST_FIND_ITEM.
     */
    protected void doFindItem(){
        MainActivity.gLogger.putt("TimeTrackKioskMainFragment doFindItem\n");
        Intent fiIntent = new Intent(getActivity(), FindAttendeeActivity.class);
        startActivityForResult(fiIntent, Constants.REQUEST_FIND_ITEM);
    }
    private void setFragment(Fragment fragment, boolean iaAddToBackStack) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (iaAddToBackStack) {
            ft.replace(R.id.container, fragment).addToBackStack(null);
        } else {
            ft.replace(R.id.container, fragment);
        }
        ft.commit();
    }

    private void showAttendeeInEventFragmentInDefaultTab(Attendee kioskAttendee){
        Fragment fragment = adapter.mFragmentList.get(0);
        TimeTrackDefaultTabFragment fr = (TimeTrackDefaultTabFragment)fragment;
        fr.setAttendeeInMainFragment(kioskAttendee);
    }


    // *****************************************************************************************************************
    // Public Methods for Main activity
    // *****************************************************************************************************************
    // Upload selected grid
    public void sendGrid(Attendee kioskAttendee) {
        // Uploads only when the grid has been created. The snackbar needs an attached activity,
        // which is why getActivity is checked there.
        MainActivity.gLogger.putt("TimeTrackKioskMainFragment.sendGrid \n");
        if(gridFragment != null && gridFragment.isGrigCreated()){
            this.gridFragment.uploadGrid(kioskAttendee);
        }
        else{
            MainActivity.gLogger.putt("sendGrid. grid not created!!!\n");
            if(getActivity() != null){
                ((TimeTrackKioskMainActivity)getActivity()).showSnackBar("Grid is empty. Nothing to upload");
            }
        }
    }
    /**
     * Passes the upload outcome and message straight on to the grid fragment, which must already
     * exist.
     */
    public void onAttendeeUpload(Attendee kioskAttendee, boolean bRes, String msg)
    {
        MainActivity.gLogger.putt("TimeTrackKioskMainFragment.onAttendeeUpload result = %b\n",bRes);
        gridFragment.onAttendeeUpload(kioskAttendee, bRes, msg);
    }

    // *****************************************************************************************************************
    // Options Menu
    // *****************************************************************************************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items from time_track_menu keep their inflated visibility until onPrepareOptionsMenu
        // adjusts them.
        inflater.inflate(R.menu.time_track_menu, menu);
    } // End onCreateOptionsMenu

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem uploadItem = menu.findItem(R.id.action_upload);

        // The three checks run in order and the last matching one wins. With data present, delete
        // and upload are shown; if the grid is not created or holds no rows, both are hidden. When
        // gridFragment is null, the inflated defaults stay.
        if(gridFragment != null && !gridFragment.isGrigCreated()){
            deleteItem.setVisible(false);
            uploadItem.setVisible(false);

        }
        if(gridFragment != null && !gridFragment.isGridHasData()){
            deleteItem.setVisible(false);
            uploadItem.setVisible(false);

        }
        if(gridFragment != null  && gridFragment.isGridHasData()){
            deleteItem.setVisible(true);
            uploadItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled action returns true to consume the selection; other items fall through to
        // the superclass.
        if (id == R.id.action_upload) {
            MainActivity.gLogger.putt("TimeTrackKioskMainFragment onOptionsItemSelected action_upload\n");
            // Asks for confirmation only when the grid exists; otherwise the snackbar explains
            // that there is nothing to upload.
            if(gridFragment.isGrigCreated()){
                showDialogToUpload();
            }
            else{
                ((TimeTrackKioskMainActivity)getActivity()).showSnackBar("Grid is empty. Nothing to upload");
            }
            return true;
        }else if (id == R.id.menu_search) {
            MainActivity.gLogger.putt("TimeTrackKioskMainFragment onOptionsItemSelected find_item\n");
            doFindItem();
            return true;
        } else if (id == R.id.action_delete) {
            MainActivity.gLogger.putt("TimeTrackKioskMainFragment onOptionsItemSelected action_delete\n");
            if(gridFragment.isGrigCreated()){
                // The row count goes into the warning text: for example, a grid with 3 rows
                // produces "App has 3 not uploaded Attendee(s)". An empty grid opens no dialog at
                // all.
                if(gridFragment.getAllAttendee() != null && gridFragment.getAllAttendee().size() > 0){
                    showDialogBeforeDelete(gridFragment.getAllAttendee().size());

                }
            }
            else{
                ((TimeTrackKioskMainActivity)getActivity()).showSnackBar("Grid is empty. Nothing to delete");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    } // End onOptionsItemSelected

    /**
     * On Yes the host activity uploads the whole grid, showing the given progress text; NO just
     * closes the dialog.
     */
    private void showDialogToUpload(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Do you want to upload all attendees?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment showDialogToUpload YES\n");
                ((TimeTrackKioskMainActivity)getActivity()).doUploadAllGrid("Uploading all attendee...");
            }
        });
        alertDialog.setNegativeButton("NO", null);
        alertDialog.show();
    } // End showDialogToUpload

    /**
     * Offers two outcomes rather than yes and no. "Upload Attendee" starts the full upload through
     * the host activity, while "Delete" clears the grid through the grid fragment.
     */
    private void showDialogBeforeDelete( int notUploadedAttendee){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Note. App has "+notUploadedAttendee+" not uploaded Attendee(s).\nDo you want to delete it?");
        alertDialog.setPositiveButton("Upload Attendee", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment showDialogToUpload YES\n");
                ((TimeTrackKioskMainActivity)getActivity()).doUploadAllGrid("Uploading all attendee...");
            }
        });
        alertDialog.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment showDialogToUpload YES\n");
                gridFragment.deleteGrid();
            }
        });

        alertDialog.show();
    } // End showDialogBeforeDelete

    private void showDialogToDeleteGrid(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Do you want to delete grid?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.gLogger.putt("TimeTrackKioskMainFragment showDialogToDeleteGrid YES\n");
                gridFragment.deleteGrid();
            }
        });
        alertDialog.setNegativeButton("NO", null);
        alertDialog.show();
    }





}
