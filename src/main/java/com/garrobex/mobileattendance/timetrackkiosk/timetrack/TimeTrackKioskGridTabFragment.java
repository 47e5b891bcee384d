/*
 * Shows the kiosk's attendance records in an on-screen grid backed by a named list, and keeps that
 * grid in step with uploads. newInstance stores the last session name and a load flag as
 * arguments, onCreate reads them back, and onCreateView builds the grid, sets its header and loads
 * that session when asked. Rows are added one attendee at a time, and a list is created first if
 * none is current. uploadGrid hands an attendee to the hosting activity. onAttendeeUpload then
 * removes the matching row on success or writes the message into its Comment cell on failure.
 */
package com.garrobex.mobileattendance.timetrackkiosk.timetrack;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrobex.grid.GridMagic;
import com.garrobex.grid.MGListContainer;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.timetrack.Attendee;
import com.garrobex.mobileattendance.timetrack.AttendeeClass;
import com.garrobex.utils.FileManager;

import java.util.ArrayList;
import java.util.List;

public class TimeTrackKioskGridTabFragment extends Fragment {

    /**
     * Built in onCreateView. Most methods dereference it without a null check, so they must run
     * only after the view has been created.
     */
    private GridMagic m_Grid;

    /**
     * Set once a list is created or the last session loads, cleared by deleteGrid, and reported by
     * isGrigCreated.
     */
    private boolean isCreated = false;

    private String m_strLastSession;
    private boolean isLoadLastSession;


    /**
     * The trailing numbers are each field's index in the values passed to setRow, which leave out
     * the leading "N" column. In rows returned by selectRows the same fields sit one place later,
     * so Comment is data[7].
     */
    public static final String SESSION_NAME = "Class_Name";//0
    public static final String BADGE_ID = "CardID";//1
    public static final String TIMESTAMP = "Timestamp";//2
    public static final String WALKUP = "Walkup";//3
    public static final String LATE = "Late";//4
    public static final String REJECTED = "Rejected";//5
    public static final String COMMENT = "Comment";//6

    /**
     * This order fixes the grid width (8) and the index layout used by both prepareAttendeeArray
     * and getAllAttendee, so all three must change together.
     */
    private static final String[] m_straGridHeaderStandart = {
            "N",
            SESSION_NAME,
            BADGE_ID,
            TIMESTAMP,
            WALKUP,
            LATE,
            REJECTED,
            COMMENT
    };

    /**
     * Values are passed as arguments rather than fields because the arguments Bundle is kept when
     * Android re-creates the fragment. onCreate reads them back from it.
     */
    public static TimeTrackKioskGridTabFragment newInstance(String lastSession, boolean isLoadLastSession) {
        TimeTrackKioskGridTabFragment f = new TimeTrackKioskGridTabFragment();

        // Supply the last session name and load flag as arguments.
        Bundle args = new Bundle();
        args.putString("time_track_last_grid_name", lastSession);
        args.putBoolean("time_track_is_load_session", isLoadLastSession);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment.onCreate\n");
        // getArguments() is only non-null when the fragment was built through newInstance.
        m_strLastSession = this.getArguments().getString("time_track_last_grid_name");
        isLoadLastSession = this.getArguments().getBoolean("time_track_is_load_session");
    }

    public String getCurrentSession() {
        return m_Grid.getCurrentListname();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. onCreateView\n");
        View rootView = inflater.inflate(R.layout.ieee_record_attendance_session_grid_tab, container, false);

        // The column count is taken from the header array so that setupGrid can name every column.
        m_Grid = new GridMagic(getActivity(), 1, m_straGridHeaderStandart.length);
        m_Grid.setWindow(getActivity().getWindow());
        m_Grid.setTextSize(30);
        m_Grid.setIM((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        m_Grid.getView().setBackgroundColor(Color.rgb(220, 220, 220));
        setupGrid();
        m_Grid.setBackground();

            // The load runs after setupGrid has prepared the header and before the grid view is
            // attached to the layout.
            if (isLoadLastSession){
                tryToLoadLastSession();
            }

        LinearLayout llMain = (LinearLayout) rootView.findViewById(R.id.llMain);
        llMain.addView(m_Grid.getView());

        return rootView;
    }

    /**
     * On failure only the log records it, and isCreated stays false.
     */
    private void tryToLoadLastSession(){
        MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. tryToLoadLastSession: %s\n", m_strLastSession);
        if (m_Grid.load(m_strLastSession)){
            isCreated = true;
            MainActivity.gLogger.putt("session %s loaded successfully\n", m_strLastSession);
        }else {
            MainActivity.gLogger.putt("unable to load session %s\n", m_strLastSession);
        }
    }

    public void setupGrid() {
        MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. setupGrid\n");
        m_Grid.initHeader(m_straGridHeaderStandart.length);

        for (int i = 0; i < m_straGridHeaderStandart.length; i++) {
            m_Grid.setHeader(i, m_straGridHeaderStandart[i]);
        }

        m_Grid.prepareHeadersInGrid();


        m_Grid.refresh();

    }


    /**
     * createGridIfNone runs first so addRow has a list to add to. The values are then written to
     * row getCurrentRow() - 1 starting at column 1, which leaves the "N" column untouched.
     */
    public void gridAddRow(Attendee kioskAttendee) {
        MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. gridAddRow\n");

        createGridIfNone();

        m_Grid.addRow();

        String[] attendeeArray = prepareAttendeeArray(kioskAttendee);

        m_Grid.setRow(m_Grid.getCurrentRow() - 1, 1, attendeeArray);

    }

    // Builds the row values without the leading "N" column.
    private String[] prepareAttendeeArray(Attendee kioskAttendee) {

        // 8 headers minus "N" gives 7 slots, indexed as in the numbers beside the column
        // constants.
        String[] attendeeArray = new String[m_straGridHeaderStandart.length - 1];

        attendeeArray[0] = kioskAttendee.getSession().getClassName();
        attendeeArray[1] = kioskAttendee.getBadgeID();
        attendeeArray[2] = kioskAttendee.getTimeStamp();
        attendeeArray[3] = kioskAttendee.getWalkup();
        attendeeArray[4] = kioskAttendee.getLate();
        attendeeArray[5] = kioskAttendee.getRejected();
        attendeeArray[6] = kioskAttendee.getComment();

        return attendeeArray;
    }



    private String generateGridName() {
        String strName;
        strName = MGListContainer.getDefaultListName("TimeTrack", Constants.DEVICE_ID);

        return strName;
    }

    public void createGridIfNone() {
        // An empty current list name is taken to mean that no list exists yet. The new list's name
        // comes from MGListContainer.getDefaultListName with the device ID.
        if (m_Grid.getCurrentListname().length() == 0) {
            MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. createGridIfNone\n");
            String strListname = generateGridName();
            m_Grid.createGrid(strListname);
            isCreated = true;

        }
    }

    public void uploadGrid(Attendee kioskAttendee) {

        MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. uploadGrid\n");
        // The only requirement is that the grid has at least one row. The attendee passed in is
        // not looked up in the grid here.
        if (m_Grid != null && m_Grid.getRowCount() > 0) {
            MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. uploadGrid m_Grid !=null\n");

            // The cast requires the host to be a TimeTrackKioskMainActivity. getActivity() is null
            // while the fragment is detached, and that case is only logged.
            TimeTrackKioskMainActivity activity = (TimeTrackKioskMainActivity) getActivity();

            if (activity != null) {
                activity.doUploadAttendee(kioskAttendee);
            }else {
                MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. uploadGrid activity IS NULL!!!!!!!!!\n");
            }
        } else {
            MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. uploadGrid grid is empty\n");
            Toast.makeText(getActivity(), "Grid is empty", Toast.LENGTH_LONG).show();
        }


    }

    private boolean isGridHasTagID(String tagID) {

        boolean result = false;

        // Searches the CardID column from position 0. Any result above -1 counts as found.
        int rowPos = m_Grid.findValue(tagID, BADGE_ID, 0, false);

        if (rowPos > -1) result = true;

        return result;
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void deleteRow(Attendee kioskAttendee) {

        // The filter matches both badge and timestamp, for example CardID = 'A1' AND Timestamp =
        // 't1'. Quotes in either value are doubled, so a badge O'B becomes 'O''B'.
        String where = BADGE_ID + " = '" + escapeSql(kioskAttendee.getBadgeID()) + "' AND " + TIMESTAMP + " = '" + escapeSql(kioskAttendee.getTimeStamp()) + "'";
        int rowNumber = m_Grid.findValueWhere(where, 0, false);
        // deleteRow is given rowNumber + 1, so a match at position 0 deletes row 1. The bound
        // check keeps that index within getRowCount().
        if (rowNumber > -1 && rowNumber + 1 <= m_Grid.getRowCount()) {
            m_Grid.deleteRow(rowNumber + 1);
            m_Grid.refresh();
        }
    }

    public void onAttendeeUpload(Attendee kioskAttendee, boolean res, String msg) {
        // Results for badges that are no longer in the grid, for example after deleteGrid, are
        // ignored. The badge check is coarse, and deleteRow and setComment each do their own
        // narrower match.
        if (isGridHasTagID(kioskAttendee.getBadgeID())) {
            if (res) {
                deleteRow(kioskAttendee);
            } else {
                setComment(kioskAttendee, msg);

            }
        }
    }

    private void setComment(Attendee kioskAttendee, String comment) {
        // Matches on timestamp alone. Unlike deleteRow, the found position goes to setText
        // unshifted, and the Comment column is located by name.
        int rowID = m_Grid.findValue(kioskAttendee.getTimeStamp(), TIMESTAMP, -1, false);
        if (rowID > -1 && rowID + 1 <= m_Grid.getRowCount()) {
            m_Grid.setText(rowID, m_Grid.getColumnPos(COMMENT), comment, true);
        }

    }

    public boolean isGridHasData() {
        return (m_Grid != null && m_Grid.getRowCount() > 0);
    }

    public boolean isGrigCreated() {
        return isCreated;
    }

    /**
     * Returns null when the grid was never built and an empty list when it has no rows. Rows with
     * fewer than 8 values are skipped. The constructor takes class name, badge, timestamp and
     * comment, and the three flags are set afterwards.
     */
    public List<Attendee> getAllAttendee() {

        if (m_Grid != null) {
            ArrayList<String[]> list = m_Grid.selectRows("*", null);

            List<Attendee> kioskAttendeeList = new ArrayList<>();
            if (list != null && list.size() > 0) {

                for (String[] data : list) {

                    if (data.length >= 8) {

                        Attendee kioskAttendee = new Attendee(new AttendeeClass(data[1]), data[2], data[3], data[7]);
                        kioskAttendee.setWalkup(data[4]);
                        kioskAttendee.setLate(data[5]);
                        kioskAttendee.setRejected(data[6]);


                        //Add to list
                        kioskAttendeeList.add(kioskAttendee);
                    }
                }
            }
            return kioskAttendeeList;
        } else {
            return null;
        }
    }

    public void deleteGrid() {

        MainActivity.gLogger.putt("TimeTrackKioskGridTabFragment. deleteGrid\n");

        isCreated = false;

        // The file path is built from getCurrentSession() before deleteDB and removeRows run, so
        // it still names the list being deleted, for example FOLDER_PATH/<list>.sql.
        FileManager.DeleteFile(Constants.FOLDER_PATH + "/" + getCurrentSession() + ".sql");

        m_Grid.deleteDB();
        m_Grid.removeRows();
        m_Grid.refresh();
    }








}
