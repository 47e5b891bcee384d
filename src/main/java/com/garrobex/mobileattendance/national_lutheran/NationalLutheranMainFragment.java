/*
 * Records attendance for one attendee class in two tabs: a default tab that shows the latest
 * scanned attendee and a grid tab that lists the recorded attendees. Tag IDs come from local
 * broadcasts (reader or NFC) or from the find activity's result. A non-null tag ID is looked up in
 * the database and then either added to the grid and shown in the default tab, or reported as not
 * found with an optional sound. The grid is uploaded from a confirmed menu action, and also on a
 * repeating Handler runnable whose interval in minutes is read from shared preferences. The grid's
 * current session name is saved in onStop and read back in onCreateView before the grid tab is
 * built.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;
import com.garrobex.utils.SoundManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.garrobex.mobileattendance.MainActivity.gLogger;

public class NationalLutheranMainFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them together
     * with Constants.REQUEST_FIND_ITEM.
     */
    public static final int REQUEST_GRID_SETTINGS = 2;
    public static final int REQUEST_SOUND_SETTINGS = 3;

    /**
     * Keys in the "MA-prefs" file; of these, only PREF_UPLOAD_ROW_COUNT and
     * PREF_UPLOAD_TIME_INTERVAL are read here, as strings parsed in getGridSettings.
     */
    public static String PREF_UPLOAD_ROW_COUNT_ENABLE = "nat_lut_upload_count_enable";
    public static String PREF_UPLOAD_ROW_COUNT = "nat_lut_upload_count_value";
    public static String PREF_UPLOAD_WITH_SESSION_END = "upload_grid_with_session_end";
    public static String PREF_UPLOAD_TIME_INTERVAL_ENABLE = "nat_lut_upload_timer_enable";
    public static String PREF_UPLOAD_TIME_INTERVAL = "nat_lut_upload_time_value";


    /**
     * Static, so every instance shares them; intUploadByTimer is in minutes, and both are 0 when
     * the preference is missing or not a number.
     */
    public static int intUploadByCount;
    public static int intUploadByTimer;

    /**
     * Set in onAttach; loadPreferences and savePreferences read preferences through it, so they
     * rely on onAttach having run.
     */
    protected NationalLutheranMainActivity m_activity;

    private AttendeeClass attendeeClass;
    /**
     * Name of the last grid session; read in onCreateView, passed to the new grid tab, then
     * refreshed from the grid and saved in onStop.
     */
    private String m_strLastGrid;
    private boolean isScanNotFoundSoundEnable;
    private String strScanNotFoundSound;
    /**
     * Can be replaced by ViewPagerAdapter.instantiateItem with the instance the FragmentManager
     * actually shows.
     */
    private NationalLutheranGridTabFragment gridFragment;
    private NationalLutheranDefaultTabFragment m_frDefaultTab = new NationalLutheranDefaultTabFragment();

    private boolean isLoadLastSession;

    private ViewPagerAdapter adapter;

    /**
     * Shows the idle prompt in the default tab; it reaches the tab through adapter, so it needs
     * setupViewPager to have run.
     */
    public void defaultTabRootFragmentCreated() {
        showStartScanTagFragmentInDefaultTab();
    }

    private void showStartScanTagFragmentInDefaultTab() {
        // Position 0 is the default tab because setupViewPager adds it first; the cast fails if
        // that order changes.
        Fragment fragment = adapter.mFragmentList.get(0);
        NationalLutheranDefaultTabFragment frStartScan = (NationalLutheranDefaultTabFragment) fragment;
        frStartScan.setAttendeeText("Start scan");
    }

    /**
     * Arguments go into a Bundle so the fragment can be recreated with them; attendeeClass must be
     * Serializable for putSerializable.
     */
    public static NationalLutheranMainFragment newInstance(AttendeeClass attendeeClass, boolean isLoadLastSession) {
        NationalLutheranMainFragment myFragment = new NationalLutheranMainFragment();

        Bundle args = new Bundle();
        args.putSerializable("attendeeClass", attendeeClass);
        args.putBoolean("isLoadLastSession", isLoadLastSession);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gLogger.putt("NationalLutheranMainFragment.onCreate\n");

        // getArguments is only filled when the fragment was built through newInstance.
        attendeeClass = (AttendeeClass) getArguments().getSerializable("attendeeClass");
        isLoadLastSession = getArguments().getBoolean("isLoadLastSession");

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        gLogger.putt("NationalLutheranMainFragment.onCreateView\n");

        // Must come before the grid tab is created so m_strLastGrid holds the saved session, or ""
        // if none was saved.
        loadPreferences();

        View v = inflater.inflate(R.layout.national_lutheran_main_fragment, container, false);
        // A new grid fragment is made on every onCreateView; instantiateItem may swap in the
        // instance the FragmentManager already holds.
        gridFragment = NationalLutheranGridTabFragment.newInstance(attendeeClass, m_strLastGrid, isLoadLastSession);

        TextView tcClassName = (TextView) v.findViewById(R.id.tvClassName);
        tcClassName.setText("Attendee class: " + attendeeClass.getClassName());

        viewPager = (ViewPager) v.findViewById(R.id.viewpager1);
        // setupViewPager reads gridFragment and m_frDefaultTab, so gridFragment has to be assigned
        // before this call.
        setupViewPager(viewPager);

        //Позволят организовать данные в виде вкладок
        tabLayout = (TabLayout) v.findViewById(R.id.tabs1);
        tabLayout.setupWithViewPager(viewPager);

        // Settings are loaded before the timer starts; stopping first removes any pending run, so
        // only one upload chain is left queued.
        getGridSettings();
        getSoundSettings();
        stopAutoUploadTimer();
        startAutoUploadTimer();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        gLogger.putt("NationalLutheranMainFragment.onStart\n");

        // Listens for both scan actions; registered here and unregistered in onStop, so scans are
        // only handled while the fragment is started.
        IntentFilter intentFilter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
        intentFilter.addAction("com.garrobex.mobileattendance.scandata_event");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                scanReceiver, intentFilter);

        stopAutoUploadTimer();
        // onCreateView already started the timer; stopping first keeps onStart from queuing a
        // second chain.
        startAutoUploadTimer();

    }

    @Override
    public void onStop() {
        super.onStop();
        gLogger.putt("TimeWindowCheckinFragment.onStop\n");

        // Captured from the grid before saving so the next onCreateView resumes the same session.
        m_strLastGrid = gridFragment.getCurrentSession();
        savePreferences();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scanReceiver);

        // The timer is stopped on every onStop and restarted in onStart.
        stopAutoUploadTimer();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        gLogger.putt("NationalLutheranMainFragment.onAttach\n");
        // Throws ClassCastException if the host activity is not a NationalLutheranMainActivity.
        m_activity = (NationalLutheranMainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        gLogger.putt("NationalLutheranMainFragment.onDetach\n");
    }

    private void loadPreferences() {
        gLogger.putt("NationalLutheranMainFragment.loadPreferences\n");

        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs",
                Context.MODE_PRIVATE);
        // Returns "" when no session has been saved yet.
        m_strLastGrid = mySharedPrefs.getString("national_lutheran_attendee_last_grid", "");
    }

    private void savePreferences() {
        gLogger.putt("NationalLutheranMainFragment.savePreferences\n");
        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor pref = mySharedPrefs.edit();
        pref.putString("national_lutheran_attendee_last_grid", m_strLastGrid);

        // commit writes synchronously, so the session name is stored before onStop returns.
        pref.commit();
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the tabs are nested inside this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        adapter.addFragment(m_frDefaultTab, "Default view");
        adapter.addFragment(gridFragment, "Attendee list");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists, fragments and titles, indexed by tab position in the order
     * addFragment was called.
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
         * FragmentPagerAdapter can return a fragment the FragmentManager restored instead of
         * calling getItem. The list and gridFragment are pointed at that instance so later
         * gridAddRow, uploadGrid and deleteGrid calls reach the tab on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            if (fragment instanceof NationalLutheranGridTabFragment)
                gridFragment = (NationalLutheranGridTabFragment) fragment;
            return fragment;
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
     * Returns "" when there is no grid tab yet.
     */
    public String getCurrentSession() {
        gLogger.putt("NationalLutheranMainFragment.getCurrentGridName\n");
        if (gridFragment != null)
            return gridFragment.getCurrentSession();
        else
            return "";
    }

    /**
     * Opens both roster tables, looks up the tag within this fragment's attendeeClass, closes the
     * tables, then either records the attendee or reports the miss. A ParseException shows a
     * message and returns without changing the grid.
     */
    private void processNewData(String strTagID) {
        gLogger.putt("NationalLutheranMainFragment.processNewData\n");

        if (strTagID != null) {

            gLogger.putt("NationalLutheranMainFragment.processNewData isScanInTimeInverval\n");

            // Look up the attendee by the scanned tag
            NationalLutheranDBEngine dbEngine = new NationalLutheranDBEngine();
            dbEngine.openRosterClass();
            dbEngine.openRosterEmployee();

            Attendee attendee;
            try {
                attendee = dbEngine.getAttendeeByTag(attendeeClass, strTagID);

                dbEngine.closeRosterEmployee();
                dbEngine.closeRosterClass();
            } catch (ParseException e) {
                ((NationalLutheranMainActivity) getActivity()).showSnackBar("Can't found attendee\nParsing date problem");
                return;
            }

            // Found: a row is added to the grid and the attendee is shown in the default tab. Not
            // found: the optional sound plays and a message names the badge ID.
            if (attendee != null) {
                gridFragment.gridAddRow(attendee);
                showAttendeeInEventFragmentInDefaultTab(attendee);
            } else {
                // If enabled, play the "not found" sound
                if (isScanNotFoundSoundEnable)
                    SoundManager.doPlaysound(getActivity(), strScanNotFoundSound, true);

                ((NationalLutheranMainActivity) getActivity()).showNotFound("Attendee with Badge ID\n" + strTagID + "\nnot found");
            }

        } else {
            gLogger.putt("NationalLutheranMainFragment.processNewData Scan is NULL\n");
            ((NationalLutheranMainActivity) getActivity()).showSnackBar("Scan is NULL");
        }
    }

    /**
     * Relies on the same position-0 default tab as showStartScanTagFragmentInDefaultTab.
     */
    private void showAttendeeInEventFragmentInDefaultTab(Attendee attendee) {
        Fragment fragment = adapter.mFragmentList.get(0);
        NationalLutheranDefaultTabFragment fr = (NationalLutheranDefaultTabFragment) fragment;
        fr.setAttendeeInMainFragment(attendee);
    }

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Uploads only when the grid tab exists and reports a created grid; otherwise shows a message,
     * but only while attached to an activity.
     */
    public void sendGrid() {
        gLogger.putt("NationalLutheranMainFragment.sendGrid \n");

        if (gridFragment != null && gridFragment.isGrigCreated()) {
            gridFragment.uploadGrid();
        } else {

            gLogger.putt("sendGrid. grid not created!!!\n");

            if (getActivity() != null)
                ((NationalLutheranMainActivity) getActivity()).showSnackBar("Grid is empty. Nothing to upload");
        }
    }

    /**
     * Only a successful upload deletes the local grid; after a failure the grid stays for another
     * attempt.
     */
    public void onGridUpload(boolean bRes) {
        gLogger.putt("NationalLutheranMainFragment.onGridUpload result = %b\n", bRes);
        if (bRes) {
            // Если закачка прошла успешно, удаляем локальный грид
            gridFragment.deleteGrid();
        }
    }

    Timer timer;
    TimerTask timerTask;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment, and runnableCode runs there.
     */
    Handler handler = new Handler();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.nathional_lutheran_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Upload and delete only open a confirmation dialog when the grid exists; otherwise a
        // snackbar explains why nothing happens.
        if (id == R.id.action_upload) {
            gLogger.putt("NationalLutheranMainFragment onOptionsItemSelected action_upload\n");

            // check is grid exists
            if (gridFragment.isGrigCreated()) {
                showDialogToUpload();
            } else {
                ((NationalLutheranMainActivity) getActivity()).showSnackBar("Grid is empty. Nothing to upload");
            }
            return true;
        }

        if (id == R.id.action_delete) {
            gLogger.putt("NationalLutheranMainFragment onOptionsItemSelected action_delete\n");

            // check is grid exists
            if (gridFragment.isGrigCreated()) {
                showDialogToDeleteGrid();
            } else {
                ((NationalLutheranMainActivity) getActivity()).showSnackBar("Grid is empty. Nothing to delete");
            }
            return true;
        }

        if (id == R.id.menu_search) {
            gLogger.putt("NationalLutheranMainFragment onOptionsItemSelected find_item\n");

            doFindItem();
            return true;
        }

        if (id == R.id.action_grid_settings) {
            gLogger.putt("NationalLutheranMainFragment onOptionsItemSelected action_grid_settings\n");
            doOpenGridSettings();
            return true;
        }

        if (id == R.id.action_sound_settings) {
            gLogger.putt("NationalLutheranMainFragment onOptionsItemSelected action_sound_settings\n");
            doOpenSoundSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void doOpenGridSettings() {
        gLogger.putt("NationalLutheranMainFragment doOpenGridSettings\n");

        Intent fiIntent = new Intent(getActivity(), GridPreferenceActivity.class);
        startActivityForResult(fiIntent, REQUEST_GRID_SETTINGS);
    }

    private void doOpenSoundSettings() {
        gLogger.putt("NationalLutheranMainFragment doOpenSoundSettings\n");

        Intent fiIntent = new Intent(getActivity(), SoundPreferenceActivity.class);
        startActivityForResult(fiIntent, REQUEST_SOUND_SETTINGS);
    }

    protected void doFindItem() {
        gLogger.putt("NationalLutheranMainFragment doFindItem\n");

        Intent fiIntent = new Intent(getActivity(), FindAttendeeActivity.class);
        startActivityForResult(fiIntent, Constants.REQUEST_FIND_ITEM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A find result's UPC goes through processNewData like a scan. New grid settings restart
        // the timer so a changed interval takes effect at once. New sound settings are simply
        // reloaded.
        switch (requestCode) {
            case Constants.REQUEST_FIND_ITEM:
                if (data != null) {
                    gLogger.putt("MainActivity REQUEST_FIND_ITEM\n");
                    Bundle bundle = data.getExtras();
                    String strUpc = bundle.getString("com.garrobex.mobilegrid.upc");
                    bundle.getString("com.garrobex.mobilegrid.description");
                    if (strUpc != null) {
                        gLogger.putt("MainActivity Result from FindItemActivity: %s\n", strUpc);
                        processNewData(strUpc);
                    }
                }
                break;
            case REQUEST_GRID_SETTINGS:
                getGridSettings();
                stopAutoUploadTimer();
                startAutoUploadTimer();
                break;
            case REQUEST_SOUND_SETTINGS:
                getSoundSettings();
                break;
        }
    }

    /**
     * Missing values leave the not-found sound disabled with "" as its name.
     */
    private void getSoundSettings() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isScanNotFoundSoundEnable = pref.getBoolean("chb_scan_not_founf_national_lutheran", false);
        strScanNotFoundSound = pref.getString("pref_scan_not_founf_national_lutheran", "");
    }


    /**
     * Uploads, then re-posts itself with the same delay, so it keeps repeating until
     * stopAutoUploadTimer removes it; an interval of 5 gives 5 * 60 * 1000 = 300000 ms between
     * runs.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            gLogger.putt("NationalLutheranMainFragment autoupload run\n");
            gridFragment.uploadGrid();
            handler.postDelayed(runnableCode, intUploadByTimer * 60 * 1000);
        }
    };

    /**
     * Posts nothing when the interval is 0, the value used for a missing or non-numeric
     * preference, so auto upload is off.
     */
    private void startAutoUploadTimer() {
        if (intUploadByTimer > 0)
            handler.postDelayed(runnableCode, intUploadByTimer * 60 * 1000);
    }

    /**
     * removeCallbacks drops every pending post of runnableCode, so stop followed by start leaves
     * at most one queued.
     */
    private void stopAutoUploadTimer() {
        handler.removeCallbacks(runnableCode);
    }

    /**
     * Both values are stored as strings and parsed here; for example "15" gives a 15-minute upload
     * interval, and "abc" gives 0, which turns the timer off.
     */
    private void getGridSettings() {
        SharedPreferences pref = getActivity().getSharedPreferences("MA-prefs",
                Context.MODE_PRIVATE);

        String uploadByCount = pref.getString(PREF_UPLOAD_ROW_COUNT, "0");
        String uploadByTimer = pref.getString(PREF_UPLOAD_TIME_INTERVAL, "0");

        try {
            intUploadByTimer = Integer.parseInt(uploadByTimer);
        } catch (NumberFormatException e) {
            intUploadByTimer = 0;
        }

        try {
            intUploadByCount = Integer.parseInt(uploadByCount);
        } catch (NumberFormatException e) {
            intUploadByCount = 0;
        }
    }

    /**
     * Reads the tag ID from the extra that matches the action; tagId stays null if the action
     * matches neither or the extra is missing.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String tagId = null;
            if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_event")) {
                String scanValue = intent.getStringExtra("com.garrobex.mobileattendance.scandata");
                tagId = scanValue;
                gLogger.putt("NationalLutheranMainFragment.onReceive  SCAN_DATA_EVENT scan =%s\n", scanValue);
                ((NationalLutheranMainActivity) getActivity()).showSnackBar("Reader scan: " + scanValue);
            } else if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_nfc_event")) {
                String scanValue = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");
                tagId = scanValue;
                gLogger.putt("NationalLutheranMainFragment.onReceive SCAN_NFC_EVENT scan =%s\n", scanValue);
                ((NationalLutheranMainActivity) getActivity()).showSnackBar("NFC scan: " + scanValue);
            }

            if (tagId != null) {
                processNewData(tagId);
            } else {
                gLogger.putt("NationalLutheranMainFragment.onReceive tagId == null\n");
            }

            // Возвращаемся с вкладки "Attendee list" на вкладку по умолчанию
            if (viewPager.getCurrentItem() == 1)
                viewPager.setCurrentItem(0);

        }
    };

    /**
     * Yes calls sendGrid, which checks again that the grid exists; NO just closes the dialog.
     */
    private void showDialogToUpload() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Do you want to upload grid now?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gLogger.putt("NationalLutheranMainFragment showDialogToUpload YES\n");
                sendGrid();
            }
        });

        alertDialog.setNegativeButton("NO", null);
        alertDialog.show();
    }

    /**
     * Yes deletes the local grid without uploading it first.
     */
    private void showDialogToDeleteGrid() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Do you want to delete grid?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gLogger.putt("NationalLutheranMainFragment showDialogToDeleteGrid YES\n");
                gridFragment.deleteGrid();
            }
        });

        alertDialog.setNegativeButton("NO", null);
        alertDialog.show();
    }
}
