/*
 * Records attendance for the session scheduled in this device's room by turning barcode and NFC
 * scan broadcasts into rows of an attendee grid, and shows session status in a two-tab pager. A
 * session engine, built with this fragment as its callback, reports status changes through tick.
 * Each change updates the panel colors, the countdown and the default tab's child view, and at the
 * lapse boundaries the grid is uploaded. Each accepted scan looks up the attendee and role through
 * the engine, appends a row to the grid fragment, bumps the counters and rewrites the parameter
 * and summary tables stored beside the grid. The counters, scanned tag list and last grid name
 * live in shared preferences so they survive a restart; loadPreferences needs m_activity from
 * onAttach, and the engine only exists after onActivityCreated.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.grid.GridManager;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implements the engine callbacks: tick with a session and time for status changes, tick with a
 * string for countdown text, and upload.
 */
public class IEEERecordAttendanceSessionFragment extends Fragment implements IEEESessionCountdown {
    /**
     * Roles that count as members of the session's subgroup; any other non-null role still counts
     * as an attendee in scannedGuests but not toward the quorum.
     */
    public static final String ACTIVITY_ROLE_CHAIR = "Chair";
    public static final String ACTIVITY_ROLE_CORRESPONDING_MEMBER = "Corresponding Member";
    public static final String ACTIVITY_ROLE_MEMBER = "Member";
    public static final String ACTIVITY_ROLE_SECRETARY = "Secretary";
    public static final String ACTIVITY_ROLE_VICE_CHAIR = "Vice-Chair";

    /**
     * Keys of the attendee summary map built in prepareAttendeeSummaryReport; because that map is
     * a LinkedHashMap, the entries keep this order.
     */
    public static final String EMAIL_DATA_ACTIVITY_NAME = "Activity Name:";
    public static final String EMAIL_DATA_ACTIVITY_ID = "Activity ID:";
    public static final String EMAIL_DATA_TOTAL_MEMBERS_NUMBER = "Number of Members in Activity =";
    public static final String EMAIL_DATA_PRESENT_MEMBERS_NUMBER = "Number of Members Present =";
    public static final String EMAIL_DATA_QUORUM = "Quorum Present =";
    public static final String EMAIL_DATA_NUMBER_ATTENDEES = "Number of attendees =";


    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Room read from preferences; it selects which sessions the engine loads, appears in the
     * no-session message and is sent as ReaderID.
     */
    String storedRoom;
    /**
     * Holds the most recently started countdown.
     */
    CountDownTimer timer;

    /**
     * Pager adapter backed by two parallel lists, so a fragment's index is both its page position
     * and the index of its tab title.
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
         * Appends to both lists together to keep them aligned.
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


    private ViewPagerAdapter adapter;
    private LinearLayout m_llSessionInfo;
    private TextView m_textSessionName;
    private TextView m_textSessionRoom;
    private TextView m_textSessionEndTime;
    private TextView textCountDown;
    private IEEESession m_ieeeSession;
    private Button btnWriteReport;
    // databases names:
    private String m_strSessionListDBName;
    private String m_strSubgroupActiveDBName;
    private String m_strSubgroupListDBName;

    private IEEERecordAttendanceSessionGridFragment m_frListView;
    // save last grid name to shared prefs and set it on application start:
    private String m_strLastGrid;
    private IEEESessionEngine m_ieeeEngine;
    /**
     * Accepted scans whose role is one of the five member roles; feeds the quorum percentage.
     */
    private int countOfScannedMembers;
    /**
     * Every attendee whose scan was accepted, members included; reported as the number of
     * attendees.
     */
    private int scannedGuests;
    /**
     * Tags accepted for the current grid, used to reject repeats even when the grid fragment does
     * not report them; persisted as a string set.
     */
    private ArrayList<String> scannedSessionTags = new ArrayList<>();

    /**
     * Fresh instance used on first creation; onCreateView swaps in the restored child when one
     * exists.
     */
    private IEEERecordAttendanceSessionDefaultTabRootFragment m_frDefault =
            new IEEERecordAttendanceSessionDefaultTabRootFragment();


    /**
     * Host activity, cast in onAttach; needed for shared preferences and for running tick work on
     * the UI thread.
     */
    protected IEEERecordAttendanceActivity m_activity;

    /**
     * Receives both scan actions registered in onStart, so it only gets them between onStart and
     * onStop.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag_id = null;

            // The extra key differs per action, so the tag is read according to which action
            // arrived; with any other action tag_id stays null.
            if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_event")) {
                tag_id = intent.getStringExtra("com.garrobex.mobileattendance.scandata");
                MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onReceive  SCAN_DATA_EVENT scan =%s\n",
                        tag_id);

            } else if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_nfc_event")) {
                tag_id = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");
                MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onReceive SCAN_NFC_EVENT scan =%s\n",
                        tag_id);
            }

            // Scans are only processed while the engine reports an active session; otherwise the
            // default tab shows the no-active-session view and the tag is dropped.
            if ((null != m_ieeeEngine) && m_ieeeEngine.isSessionActive()) {
                if (null != tag_id) {
                    processNewData(tag_id);
                } else {
                    MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onReceive tagId == null\n");
                }
            } else {
                showNoActiveSessionFragmentInDefaultTab();
            }

            // Jumps back from the attendee list to the default tab so the result view just set
            // there is visible.
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onCreate\n");

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onCreateView\n");
        // load saved preferences:

        loadPreferences();

        // loadPreferences must run before this line, because storedRoom is read from preferences,
        // and loadPreferences needs m_activity, which onAttach sets.
        // After a restore the child manager already holds the pages; reuse them.
        Fragment existing = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>" and, when a
        // fragment with that tag already exists, reattaches it instead of calling getItem, so the
        // fields must point at those instances or later calls would reach fragments that are not
        // on screen.
        if (existing instanceof IEEERecordAttendanceSessionDefaultTabRootFragment)
            m_frDefault = (IEEERecordAttendanceSessionDefaultTabRootFragment) existing;
        existing = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        m_frListView = (existing instanceof IEEERecordAttendanceSessionGridFragment)
                ? (IEEERecordAttendanceSessionGridFragment) existing
                : IEEERecordAttendanceSessionGridFragment.newInstance(storedRoom);
        View v = inflater.inflate(R.layout.ieee_record_attendance_session, container, false);

        // Hands the grid fragment the grid name saved in onStop so it can carry on with that grid.
        m_frListView.setLastSession(m_strLastGrid);
        // init pager adapter
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onStart\n");

        IntentFilter filter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
        filter.addAction("com.garrobex.mobileattendance.scandata_event");
        // Registered here and unregistered in onStop, so scans arriving while the fragment is
        // stopped are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scanReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onStop\n");

        // Captures the grid name before saving so the next onCreateView restores it.
        m_strLastGrid = m_frListView.getCurrentGridName();
        savePreferences();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scanReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onAttach\n");
        // Throws ClassCastException when hosted by any other activity.
        m_activity = (IEEERecordAttendanceActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onDetach\n");
    }

    // load DB names, last grid, room and scan counters from shared prefs

    private void loadPreferences() {
        // Reads everything from the "MA-prefs" file; the subgroup DB names and room default to
        // empty strings and the session list DB to a fixed file name.
        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences(
                "MA-prefs", Context.MODE_PRIVATE);

        m_strSessionListDBName = mySharedPrefs.getString("ieee_session_list_db", "RFID Session List.sql");
        m_strSubgroupActiveDBName = mySharedPrefs.getString("ieee_subgroup_active_db", "");
        m_strSubgroupListDBName = mySharedPrefs.getString("ieee_subgroup_list_db", "");
        m_strLastGrid = mySharedPrefs.getString("ieee_last_grid", "");

        storedRoom = mySharedPrefs.getString("ieee_room", "");

        countOfScannedMembers = mySharedPrefs.getInt(
                "ieee_scanned_members_number", 0);

        scannedGuests = mySharedPrefs.getInt(
                "ieee_total_scanned_members", 0);

        // getStringSet returns the null default when the key was never written, so the in-memory
        // list is only replaced once a set has been saved; restored tags follow the set's order,
        // not scan order.
        Set<String> defaultSet = null;
        Set<String> sessionTagsSet = mySharedPrefs.getStringSet(
                "ieee_total_scanned_session_tags", defaultSet);

        if (null != sessionTagsSet) {
            scannedSessionTags.clear();
            scannedSessionTags.addAll(sessionTagsSet);
        }

        MainActivity.gLogger.putt("load last grid: %s  scannedTad =%d\n", m_strLastGrid,
                scannedSessionTags.size());
    }

    /**
     * Writes only the grid name, counters and tags; the DB names and room are read by
     * loadPreferences but not written here.
     */
    private void savePreferences() {
        SharedPreferences mySharedPrefs = m_activity.getSharedPreferences(
                "MA-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = mySharedPrefs.edit();
        pref.putString("ieee_last_grid", m_strLastGrid);
        pref.putInt("ieee_scanned_members_number", countOfScannedMembers);
        pref.putInt("ieee_total_scanned_members", scannedGuests);

        // Copies the list into a new set so the stored value is separate from the live list;
        // duplicates collapse.
        Set<String> sessionTagSet = new HashSet<>();
        sessionTagSet.addAll(scannedSessionTags);
        pref.putStringSet("ieee_total_scanned_session_tags", sessionTagSet);

        // commit writes synchronously, so the values are stored before processNewData goes on to
        // update the grid tables.
        pref.commit();
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.savePreferences\n");
        MainActivity.gLogger.putt("save last grid: %s\n", m_strLastGrid);
    }

    /**
     * Runs after onCreateView, so the views looked up here exist; the countdown stays hidden until
     * a session state shows it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onActivityCreated\n");

        View v = getView();
        m_llSessionInfo = (LinearLayout) v.findViewById(R.id.llSessionInfo);
        m_textSessionName = (TextView) v.findViewById(R.id.textSessionName);
        m_textSessionRoom = (TextView) v.findViewById(R.id.textSessionRoom);
        m_textSessionEndTime = (TextView) v.findViewById(R.id.textSessionEnd);
        textCountDown = (TextView)v.findViewById(R.id.textCountDown);
        textCountDown.setVisibility(View.GONE);

        // initialize engine and DB
        m_ieeeEngine = new IEEESessionEngine(this);

        m_ieeeEngine.startSessionTimer();

        // The subgroup and attendee databases are only configured when the session list for the
        // room loads; if it does not, no session panel is drawn here.
        if (m_ieeeEngine.getSessionListFromDb(m_strSessionListDBName, storedRoom)) {
            // Set subgroupID DB:
            m_ieeeEngine.setSubgroupActiveDB(m_strSubgroupActiveDBName);
            m_ieeeEngine.setSubgroupListDB(m_strSubgroupListDBName);
            m_ieeeEngine.setAttendeeDB("Attendee_DB.sql");

            // A null result is shown right away as the gray no-session panel.
            if (null == m_ieeeEngine.proceedSessionsList()) {
                updateSessionInfoUI(null, null);
            }
        }
    }

    /**
     * Chooses one of three looks: gray with the room and today's date in day.month.year form when
     * there is no session, green when the engine reports an active session, yellow when it does
     * not; message fills the end-time line. With a non-null session but no engine, no branch runs
     * and the views keep their content.
     */
    private void updateSessionInfoUI(IEEESession session, String message) {
        if (null == session) {
            MainActivity.gLogger.putt("updateSessionInfoUI. session == null\n");
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Date date = new Date();

            m_textSessionName.setText("");
            m_textSessionName.setBackgroundColor(Color.GRAY);
            m_textSessionRoom.setText("No sessions assigned to room:\n" + storedRoom +
                    "\nfor remainder of " + sdf.format(date));
            m_textSessionRoom.setBackgroundColor(Color.GRAY);
            m_textSessionEndTime.setText("");
            m_textSessionEndTime.setBackgroundColor(Color.GRAY);
            m_llSessionInfo.setBackgroundColor(Color.GRAY);
            textCountDown.setVisibility(View.GONE);

        } else if ((null != m_ieeeEngine) && m_ieeeEngine.isSessionActive()) {
            MainActivity.gLogger.putt("updateSessionInfoUI. session active'%s'" +
                            " starts at %s %s\n", session.getName(), session.getDate(),
                    session.getStartTime());

            m_textSessionName.setText(session.getName());
            m_textSessionRoom.setText(session.getRoom());
            m_textSessionEndTime.setText(message);

            m_textSessionName.setBackgroundColor(Color.GREEN);
            m_textSessionRoom.setBackgroundColor(Color.GREEN);
            m_textSessionEndTime.setBackgroundColor(Color.GREEN);
            m_llSessionInfo.setBackgroundColor(Color.GREEN);

            textCountDown.setVisibility(View.VISIBLE);

        } else if (null != m_ieeeEngine && !m_ieeeEngine.isSessionActive()) {
            // session inactive
            MainActivity.gLogger.putt("updateSessionInfoUI. nearest session '%s'" +
                            " starts at %s %s\n", session.getName(), session.getDate(),
                    session.getStartTime());

            m_textSessionName.setText(session.getName());
            m_textSessionRoom.setText(session.getRoom());
            m_textSessionEndTime.setText(message);

            m_textSessionName.setBackgroundColor(Color.YELLOW);
            m_textSessionRoom.setBackgroundColor(Color.YELLOW);
            m_textSessionEndTime.setBackgroundColor(Color.YELLOW);
            m_llSessionInfo.setBackgroundColor(Color.YELLOW);

            textCountDown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the engine was never created.
     */
    public void releaseResources() {

        if (null != m_ieeeEngine) {
            m_ieeeEngine.releaseResources();
        }
    }

    /**
     * Page 0 is the default tab and page 1 the attendee list; the scan receiver and every show
     * helper rely on these positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(m_frDefault, "Default view");
        adapter.addFragment(m_frListView, "Attendees list");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void tick(final IEEESession session, final String strTime) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (session.getSessionStatus()) {
                    case 0:
                        // The nearest session may be null, in which case updateSessionInfoUI draws
                        // the gray panel and the countdown text is cleared.
                        IEEESession nextSession = m_ieeeEngine.getNearestSession();

                        MainActivity.gLogger.putt("session STATUS_OUT \n", session.getName());
                        updateSessionInfoUI(nextSession, "Next Session starts at "
                                + strTime);

                        if (null != nextSession) {
                            startCountDown(textCountDown, "Next Session starts in ",
                                    nextSession.getDate() + " " + nextSession.getStartTime());
                        } else {
                            textCountDown.setText("");
                        }

                        break;

                    case 1:
                        MainActivity.gLogger.putt("session STATUS_START \n", session.getName());
                        updateSessionInfoUI(session, "Session ends at " + strTime);
                        // Switches the default tab to the scan prompt now that scanning is open.
                        showStartScanTagFragmentInDefaultTab();

                            if (null != session) {
                                // send to count down:
                                String date = calculateTimeLapse1(session);
                                if (date != null) {
                                    startCountDown(textCountDown, "Lapse 1 ends in ",
                                            date);
                                }
                            } else {
                                textCountDown.setText("");
                            }

                        break;

                    case 2:
                        MainActivity.gLogger.putt("session STATUS_IN_LAPSE1 \n", session.getName());
                        updateSessionInfoUI(session, "Session ends at " + strTime);

                        if (null != session) {
                            // send time to count down:
                            String date = calculateTimeLapse2(session);
                            if (date != null) {
                                startCountDown(textCountDown, "Lapse 2 ends in ", date);
                            }
                        } else{
                          textCountDown.setText("");
                        }

                        // Interim upload: the parameters go out with SessionClosedForReaderID
                        // false while scanning can continue.
                        sendGrid(false);
                        break;

                    case 3:
                        MainActivity.gLogger.putt("session STATUS_IN_LAPSE2 \n", session.getName());

                        // Final upload with SessionClosedForReaderID true; if it succeeds,
                        // onGridUpload clears the counters and deletes the grid.
                        sendGrid(true);

                        IEEESession nextSess = m_ieeeEngine.getNearestSession();

                        if (null != nextSess) {
                            updateSessionInfoUI(nextSess, "Next session starts at "
                                    + nextSess.getStartTime());
                            // Advances the engine's session list once the closed session has been
                            // reported.
                            m_ieeeEngine.proceedSessionsList();
                        } else {
                            updateSessionInfoUI(null, null);
                        }
                        // Whichever branch ran, the default tab shows that attendance is closed.
                        showAttendanceClosedFragmentInDefaultTab();
                        break;
                }
            }
        });
    }

    /**
     * Builds "dd.MM.yyyy hh:mm a" text from the session date and 12-hour start time, adds lapse1
     * minutes and formats it back the same way for startCountDown. For a start of 10:30 AM and
     * lapse1 "15", 15 × 60 × 1000 = 900000 ms is added, giving 10:45 AM the same day. Parsing uses
     * the default locale, so the AM/PM text must match it, and a non-numeric lapse throws
     * NumberFormatException, which is not caught here.
     */
    private String calculateTimeLapse1(IEEESession session) {

        SimpleDateFormat sdfFullDateTime = new SimpleDateFormat("dd.MM.yyyy hh:mm a");

        String strDateSessionBegin = session.getDate() + " " + session.getStartTime();
        Date sessionBegin = null;

        try {
            MainActivity.gLogger.putt("IEEESessionTimer. run, try block\n");
            sessionBegin = sdfFullDateTime.parse(strDateSessionBegin);
            // The minutes are multiplied as int before the cast to long, so lapse values must stay
            // below 35792 minutes to avoid wrapping.
            Date dateWirthLapse = new Date(sessionBegin.getTime() +
                    (long) (Integer.parseInt(session.getLapse1()) * 1000 * 60));

            return sdfFullDateTime.format(dateWirthLapse);

        } catch (ParseException e) {
            MainActivity.gLogger.putt("IEEESessionTimer. parse exception: %s\n", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as calculateTimeLapse1 but with lapse2; both offsets are counted from the session
     * start time.
     */
    private String calculateTimeLapse2(IEEESession session) {

        SimpleDateFormat sdfFullDateTime = new SimpleDateFormat("dd.MM.yyyy hh:mm a");

        String strDateSessionBegin = session.getDate() + " " + session.getStartTime();
        Date sessionBegin = null;

        try {
            MainActivity.gLogger.putt("calculateTimeLapse2. run, try block\n");
            sessionBegin = sdfFullDateTime.parse(strDateSessionBegin);
            Date dateWirthLapse = new Date(sessionBegin.getTime() +
                    (long) (Integer.parseInt(session.getLapse2()) * 1000 * 60));

            return sdfFullDateTime.format(dateWirthLapse);

        } catch (ParseException e) {
            MainActivity.gLogger.putt("calculateTimeLapse2. parse exception: %s\n", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void tick(final String time) {
        textCountDown.post(new Runnable() {
            @Override
            public void run() {
                textCountDown.setText(time);
            }
        });
    }

    @Override
    public void upload(String strGridName) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.upload\n");
        sendGrid(true);
    }

    /**
     * Picks the default tab's first child view once its root exists; a missing engine counts as no
     * active session.
     */
    public void defaultTabRootFragmentCreated() {
        if ((null != m_ieeeEngine) && m_ieeeEngine.isSessionActive()) {
            showStartScanTagFragmentInDefaultTab();
        } else {
            showNoActiveSessionFragmentInDefaultTab();
        }
    }

    /**
     * Accepts a tag only when neither the grid nor scannedSessionTags has it. An accepted tag with
     * a known role increments scannedGuests, and countOfScannedMembers too when the role is a
     * member role; the row plus role goes into the grid, then preferences, parameters and summary
     * are written in that order.
     */
    private void processNewData(String strTagID) {

        // If tag is found in grid list => {ALREADY SCANNED or MEMBER ATTENDED!}
        if (!m_frListView.isBadgeAlreadyScanned(strTagID) && !isTagIdFoundInList(strTagID)) {
            // Row fields used here: index 0 is the member ID, 2 and 3 the first and last name.
            String strRow[] = m_ieeeEngine.getAttendeeByTag(strTagID);

            if (null != strRow) {
                MainActivity.gLogger.putt("detected MemberID =%s\n", strRow[0]);
                IEEESession ieeeSession = m_ieeeEngine.getCurrentSession();
                // Single quotes are doubled as in a quoted SQL literal; the doubled names only go
                // to the role lookup, while the grid receives the row as returned.
                String firstName = strRow[2].replaceAll("'","''");
                String lastName = strRow[3].replaceAll("'","''");
                String strRoleType = m_ieeeEngine.getAttendeeRoleTypeInGroup(strRow[0], firstName, lastName,
                        ieeeSession.getSubgroupID());

                MainActivity.gLogger.putt("role type =%s\n", strRoleType);

                if (null != strRoleType) {
                    if (strRoleType.equals(ACTIVITY_ROLE_MEMBER) || strRoleType.equals(ACTIVITY_ROLE_CHAIR)
                            || strRoleType.equals(ACTIVITY_ROLE_CORRESPONDING_MEMBER)
                            || strRoleType.equals(ACTIVITY_ROLE_SECRETARY) || strRoleType.equals(ACTIVITY_ROLE_VICE_CHAIR)) {

                        countOfScannedMembers++;
                    }
                } else {
                    // When no role is found, the scan stops before any counter or tag changes, so
                    // the same tag can be scanned again.
                    MainActivity.gLogger.putt("Can't get role typ\n");
                    Toast.makeText(this.getActivity(), "Can't get role type", Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached for any non-null role, member or not.
                scannedGuests++;
                scannedSessionTags.add(strTagID);

                // creating array with role to write it to grid:
                String[] newRowWithRole = Arrays.copyOf(strRow, strRow.length + 1);
                newRowWithRole[newRowWithRole.length - 1] = strRoleType;
                m_frListView.setSubgruopID(ieeeSession == null ? "" : ieeeSession.getSubgroupID());

                m_frListView.gridAddRow(newRowWithRole);
                showTagFoundFragmentInDefaultTab(ieeeSession.getName(), strRow, strRoleType);

                // gridAddRow may have just created the grid, so its name is read again before
                // saving.
                m_strLastGrid = m_frListView.getCurrentGridName();

                // Saving after every scan keeps counters and tags on disk if the app stops before
                // the upload.
                savePreferences();
                // Rewrites the stored tables with the session still open and the new counts.
                insertParamsData(false);
                insertEmailData();
            } else {
                MainActivity.gLogger.putt("processNewData strRow == null\n");

                // Unknown tag: nothing is counted or recorded.
                showTagNotFoundFragmentInDefaultTab();
            }

        } else {
            MainActivity.gLogger.putt("Tag is already scanned!!! %s\n", strTagID);
            showTagAlreadyScannedFragmentInDefaultTab();
        }
    }

    /**
     * Linear search of the tags accepted since the last reset.
     */
    private boolean isTagIdFoundInList(String tagId) {
        return scannedSessionTags.contains(tagId);
    }

    /**
     * Each show helper takes page 0 from the adapter and casts it to the root fragment, which
     * holds because setupViewPager adds m_frDefault first; they all need onCreateView to have
     * built the adapter.
     */
    private void showTagFoundFragmentInDefaultTab(String sessionName, String[] data, String roleType) {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEERecordAttendanceSessionDefaultTabRootFragment fr =
                (IEEERecordAttendanceSessionDefaultTabRootFragment) fragment;
        fr.setTagFoundFragment(sessionName, data, roleType);
    }

    private void showTagNotFoundFragmentInDefaultTab() {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEERecordAttendanceSessionDefaultTabRootFragment fr =
                (IEEERecordAttendanceSessionDefaultTabRootFragment) fragment;
        fr.setTagNotFoundFragment();
    }

    private void showTagAlreadyScannedFragmentInDefaultTab() {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEERecordAttendanceSessionDefaultTabRootFragment fr =
                (IEEERecordAttendanceSessionDefaultTabRootFragment) fragment;
        fr.setTagAlreadyScannedFragment();
    }

    private void showAttendanceClosedFragmentInDefaultTab() {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEERecordAttendanceSessionDefaultTabRootFragment fr =
                (IEEERecordAttendanceSessionDefaultTabRootFragment) fragment;
        fr.showAttendanceClosedFragment();
    }

    private void showStartScanTagFragmentInDefaultTab() {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEERecordAttendanceSessionDefaultTabRootFragment fr =
                (IEEERecordAttendanceSessionDefaultTabRootFragment) fragment;
        fr.showScanTagFragment();
    }

    private void showNoActiveSessionFragmentInDefaultTab() {
        Fragment fragment = adapter.mFragmentList.get(0);
        IEEERecordAttendanceSessionDefaultTabRootFragment fr =
                (IEEERecordAttendanceSessionDefaultTabRootFragment) fragment;
        fr.showNoActiveSessionFragment();
    }

    /**
     * Quorum is members present over subgroup members as a percentage with two decimals: 7 of 20
     * gives 700 / 20 = 35.00%, and a subgroup of 0 members gives 0.00% instead of a division by
     * zero. The decimal separator follows the default locale. The attendee count comes from the
     * scannedGuests field, not from a parameter.
     */
    private Map<String, String> prepareAttendeeSummaryReport(String activityName,
                                                             String activityID,
                                                             int countOfMember,
                                                             int countOfScannedMembers) {
        MainActivity.gLogger.putt("prepareAttendeeSummaryReport activityName =%s; activityID =%s countOfScannedMembers = %d, countOfMember =%d\n",
                activityName, activityID, countOfScannedMembers, countOfMember);
        float percent = 0;

        if (0 != countOfMember) {
            percent = (float) countOfScannedMembers * 100 / (float) countOfMember;
        }


        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(EMAIL_DATA_ACTIVITY_NAME, activityName);
        map.put(EMAIL_DATA_ACTIVITY_ID, activityID);
        map.put(EMAIL_DATA_TOTAL_MEMBERS_NUMBER, String.valueOf(countOfMember));
        map.put(EMAIL_DATA_PRESENT_MEMBERS_NUMBER, String.valueOf(countOfScannedMembers));
        map.put(EMAIL_DATA_QUORUM, String.format("%.02f", percent) + "%");
        map.put(EMAIL_DATA_NUMBER_ATTENDEES, String.valueOf(scannedGuests));

        return map;
    }


    /**
     * Collects the session parameters written beside the grid: emails joined with ", ", the rooms
     * holding the same subgroup on the same date each in double quotes, the subgroup's member
     * count, this room as ReaderID and whether the session is closed for it. With rooms A and B,
     * ReaderIDs becomes "A", "B"; a null or empty array leaves the field empty.
     */
    private Map<String, String> prepareParamsData(boolean isSessionClosed) {

        MainActivity.gLogger.putt("prepareParamsData\n");

        IEEESession ieeeSession = m_ieeeEngine.getCurrentSession();
        String emails = "";
        String[] emailsArray = ieeeSession.getEmails();

        if (null != emailsArray && emailsArray.length > 0) {
            emails = emailsArray[0];
            for (int i = 1; i < emailsArray.length; i++) {
                emails = emails + ", " + emailsArray[i];
            }
        }
        MainActivity.gLogger.putt("emails: %s\n", emails);
        String strRooms = "";

        String rooms[] = m_ieeeEngine.getRoomsBySubgroupIDAndDate(m_strSessionListDBName,
                ieeeSession.getSubgroupID(), ieeeSession.getDate());

        if (null != rooms) {
            for (int i = 0; i < rooms.length; i++) {
                if (0 == i) {
                    strRooms = "\"" + rooms[i] + "\"";
                } else {
                    strRooms = strRooms + ", " + "\"" + rooms[i] + "\"";
                }
            }
        }

        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("SessionName", ieeeSession.getName());
        map.put("SubgroupID", ieeeSession.getSubgroupID());
        map.put("SubgroupMembersCount", String.valueOf(m_ieeeEngine.getMemberCountBySubgroupID(ieeeSession.getSubgroupID())));
        map.put("ReaderID", storedRoom);
        map.put("SessionClosedForReaderID", String.valueOf(isSessionClosed));
        map.put("ReaderIDs", strRooms);
        map.put("Emails", emails);
        map.put("SessionStartDateTime",
                ieeeSession.getDate() + " " + ieeeSession.getStartTime());
        // Names the email data table as an extra table to go with the grid data.
        map.put("ExtraDataTables", GridManager.DB_EMAIL_DATA_TABLE_NAME);

        return map;
    }


    /**
     * Recomputes the summary from the current counters and the subgroup's member count; the
     * boolean result is only logged, so a failed write is not retried here.
     */
    private void insertEmailData() {

        MainActivity.gLogger.putt("insertEmailData\n");
        MainActivity.gLogger.putt("insertEmailData countOfScannedMembers = %d\n",
                countOfScannedMembers);
        IEEESession ieeeSession = m_ieeeEngine.getCurrentSession();


        boolean isInserted = m_frListView.putMapToEmailData(
                prepareAttendeeSummaryReport(ieeeSession.getName(),
                        ieeeSession.getSubgroupID(),
                        m_ieeeEngine.getMemberCountBySubgroupID(ieeeSession.getSubgroupID()),
                        countOfScannedMembers));
        if (isInserted) {
            MainActivity.gLogger.putt("Email data written\n");
        } else {
            MainActivity.gLogger.putt("Problem with writing email data!\n");
        }

    }

    /**
     * The grid fragment stores the map; isSessionClosed ends up as SessionClosedForReaderID.
     */
    private void insertParamsData(boolean isSessionClosed) {
        m_frListView.putParams(prepareParamsData(isSessionClosed));
    }

    /**
     * Both branches write the parameters and summary before uploadGrid so the upload carries
     * current figures; when no grid exists yet an empty one is created first, so a session without
     * scans still reports its counts.
     */
    private void sendGrid(boolean isSessionClosed) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.sendGrid, close session: %d\n",
                isSessionClosed ? 1 : 0);

        if (m_frListView.isGridCreated()) {
            MainActivity.gLogger.putt("sendGrid. grid is created!!!\n");
            insertParamsData(isSessionClosed);
            insertEmailData();
            m_frListView.uploadGrid();
        } else {
            MainActivity.gLogger.putt("sendGrid. grid not created!!!\n");
            MainActivity.gLogger.putt("sendGrid. WE WANT CREATE EMPTY GRID AND SEND IT!!!\n");
            m_frListView.createGridIfNone();
            insertParamsData(isSessionClosed);
            insertEmailData();
            m_frListView.uploadGrid();
        }

    }

    /**
     * Clears only the in-memory counters and tags; preferences keep the old values until the next
     * savePreferences.
     */
    public void refreshScannedCount() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.refreshScannedCount\n");

        countOfScannedMembers = 0;
        scannedGuests = 0;

        scannedSessionTags.clear();

    }

    /**
     * On success, resets counters and tags and deletes the local grid so the next session starts
     * empty; on failure nothing changes. The reset is not saved to preferences here.
     */
    public void onGridUpload(boolean bRes) {

        MainActivity.gLogger.putt("IEEERecordAttendanceSessionFragment.onGridUpload\n");

        if (bRes) {
            countOfScannedMembers = 0;
            scannedGuests = 0;
            scannedSessionTags.clear();
            // non saved changes will be lost
            m_frListView.deleteGrid();
        }


    }

    /**
     * Parses strTimeout in the same format as the lapse helpers and counts down from now to it in
     * one-second steps, writing "event: HH:MM:SS" into v. With 3725000 ms left: 1 hour, 62 − 60 =
     * 2 minutes and 3725 − 3720 = 5 seconds, shown as 01:02:05. A parse error only prints the
     * stack trace and leaves v visible with its old text.
     */
    private void startCountDown(final TextView v, final String strEvent, String strTimeout) {
        SimpleDateFormat sdfFullDateTime = new SimpleDateFormat("dd.MM.yyyy hh:mm a");

        v.setVisibility(View.VISIBLE);

        try {
            Date event = sdfFullDateTime.parse(strTimeout);

            // A target already in the past gives a non-positive duration, and CountDownTimer then
            // calls onFinish at once, hiding the view.
            timer =  new CountDownTimer(event.getTime() - Calendar.getInstance().getTimeInMillis(), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    String strResult = String.format("%s: %02d:%02d:%02d",
                            strEvent,
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    );

                    v.setText(strResult);
                }
                @Override
                public void onFinish() {
                    // Hides the countdown when it reaches zero; the next status change that starts
                    // a countdown shows it again.
                    v.setVisibility(View.GONE);
                }
            }.start();


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
