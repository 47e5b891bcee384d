/*
 * Holds the attendance grid for the current session, a GridMagic table with fixed columns stored
 * under a list name built from room, device ID and subgroup. On view creation it builds the
 * headers, reloads the list named by setLastSession, and compares the subgroup in that name with
 * the session engine's current session; when they differ, a non-empty grid is uploaded and an
 * empty one is deleted. Scans then call isBadgeAlreadyScanned and gridAddRow, which creates the
 * list on first use, while putParams and putMapToEmailData refill side tables before uploadGrid
 * passes the list name to the activity.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.garrobex.grid.GridMagic;
import com.garrobex.grid.GridManager;
import com.garrobex.grid.MGListContainer;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IEEERecordAttendanceSessionGridFragment extends Fragment {
    /**
     * Column order of the grid; gridAddRow writes the caller's array from column 1, so "N" is not
     * part of that array and the member fields follow in this order.
     */
    private static final String[] m_straGridHeader = new String[]{
            "N", "Member_ID", "Badge", "First_Name", "Last_Name", "Company_Name", "Activity_Role"
    };
    /**
     * findValue searches by header name, so this string must match an entry in the header array.
     */
    private static final String BADGE_COLUMN = "Badge";
    private static final int FROM_START_POSITION = 0;
    private GridMagic m_Grid;
    IEEERecordAttendanceActivity m_activity;
    private String m_strLastSession;
    private String eventRoom;
    private String subgroupID;
    /**
     * True once a list has been loaded or created; deleteGrid resets it.
     */
    private boolean isCreated;

    public static IEEERecordAttendanceSessionGridFragment newInstance(String room) {
        IEEERecordAttendanceSessionGridFragment myFragment = new IEEERecordAttendanceSessionGridFragment();

        Bundle args = new Bundle();
        args.putString("room", room);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // room may be null; generateGridName then uses an empty string.
        eventRoom = getArguments().getString("room", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. onCreateView\n");
        View rootView = inflater.inflate(R.layout.ieee_record_attendance_session_grid_tab, container, false);

        m_Grid = new GridMagic(getActivity(), 1, m_straGridHeader.length);
        m_Grid.setWindow(getActivity().getWindow());
        m_Grid.setTextSize(30);
        m_Grid.setIM((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        m_Grid.getView().setBackgroundColor(Color.rgb(220, 220, 220));
        // Headers are set up before the last session is loaded.
        setupGrid();
        m_Grid.setBackground();

        // Loads whatever name setLastSession stored before the view was created.
        if (loadLastSession()) {

            IEEESessionEngine e = IEEESessionEngine.getInstance();


            if (e != null) {

                IEEESession s = e.getCurrentSession();

                if (s != null) {
                    String strSubgroupID = s.getSubgroupID();
                    MainActivity.gLogger.putt("current active session SubgroupID: %s\n", strSubgroupID);
                    // An empty last-session name counts as a different session. Otherwise the
                    // subgroup parsed from the stored name must equal the current session's
                    // subgroup for the loaded grid to be kept.
                    if (m_strLastSession.length() > 0 &&
                            (getSubgroupIdFromgridName(m_strLastSession).equals(strSubgroupID))) {
                        MainActivity.gLogger.putt("session is same, continue\n");
                    } else {
                        if (!m_Grid.isGridEmpty()) {
                            MainActivity.gLogger.putt("session is different and grid is not empty. upload now\n");
                            // The previous session's list is handed to the engine for upload; the
                            // grid itself is not cleared here.
                            e.upload(m_strLastSession);
                        } else {
                            MainActivity.gLogger.putt("session is different but grid is empty. just remove it.\n");
                            // An empty grid for an old session is discarded, and the stored name
                            // is cleared so the next row creates a fresh list.
                            deleteGrid();
                            setLastSession("");
                        }
                        // Both branches change the stored rows, so the activity recounts scans.
                        m_activity.refreshScannedCount();
                    }
                }
            }
        }
        LinearLayout llMain = (LinearLayout) rootView.findViewById(R.id.llMain);
        llMain.addView(m_Grid.getView());
        return rootView;
    }

    private String getSubgroupIdFromgridName(String s) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment.getSubgroupIdFromgridName s=%s\n", s);

        // Returns the text between the first two "__" markers. For "abc__S12__x", i is 3 and end
        // is 8, substring gives "__S12" and replaceFirst leaves "S12". If there is no marker, or
        // the marker is at index 0, the whole string comes back unchanged.
        int i = s.indexOf("__");
        int end = -1;

        if (i > 0)
            end = s.indexOf("__", i + 1);

        if (i > 0 && end > 0) {
            s = s.substring(i, end);
            s = s.replaceFirst("__", "");
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment.getSubgroupIdFromgridName  OK s=%s\n", s);
        }

        return s;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment.onAttach\n");
        // The host must be an IEEERecordAttendanceActivity; any other activity makes this cast
        // throw.
        m_activity = (IEEERecordAttendanceActivity) activity;
    }

    public void setLastSession(String strSessionName) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment.setLastSession: %s\n",

                strSessionName);
        m_strLastSession = strSessionName;
    }

    public String getCurrentGridName() {
        return m_Grid.getCurrentListname();
    }

    private boolean loadLastSession() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. loadLastSession: %s\n", m_strLastSession);
        // isCreated is set only when the load succeeds, so a failed load leaves it unchanged.
        if (m_Grid.load(m_strLastSession)) {
            isCreated = true;
            MainActivity.gLogger.putt("session %s loaded successfully\n", m_strLastSession);
            return true;
        }
        MainActivity.gLogger.putt("unable to load session %s\n", m_strLastSession);
        return false;
    }

    public void setupGrid() {
        int i;

        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. setupGrid\n");
        m_Grid.initHeader(m_straGridHeader.length);
        for (i = 0; i < m_straGridHeader.length; i++) {
            m_Grid.setHeader(i, m_straGridHeader[i]);
        }
        m_Grid.prepareHeadersInGrid();
        m_Grid.refresh();
    }

    public void gridAddRow(String[] straRow) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. gridAddRow\n");
        createGridIfNone();
        m_Grid.addRow();
        // Fills the row just added, taken as getCurrentRow() - 1, starting at column 1.
        m_Grid.setRow(m_Grid.getCurrentRow() - 1, 1, straRow);
    }

    private String generateGridName() {
        String room = this.eventRoom;
        String subGroup = this.subgroupID;
        // Null room or subgroup becomes empty so a name can still be built; with no subgroup the
        // second part is "_" + "" + "_", that is "__".
        if (room == null) {
            room = "";
        }
        if (subGroup == null) {
            subGroup = "";
        }
        String strName = MGListContainer.getDefaultListName(room + "_" + Constants.DEVICE_ID, "_" + subGroup + "_");
        return strName;
    }

    public void createGridIfNone() {
        // An empty current list name means nothing has been loaded or created yet, so the first
        // added row triggers creation.
        if (m_Grid.getCurrentListname().length() == 0) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. createGridIfNone\n");
            String strListname = generateGridName();
            m_Grid.createGrid(strListname);
            isCreated = true;
        }
    }

    public void clearTable(String strTable) {
        m_Grid.clearTable(strTable);
    }

    public boolean putMapToEmailData(Map<String, String> attachEmailFilesMap) {
        if (m_Grid != null) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. putMapToEmailData\n");
            // The email table is cleared first, so each call replaces earlier entries instead of
            // appending.
            clearTable(GridManager.DB_EMAIL_DATA_TABLE_NAME);
            return m_Grid.putMapToEmailData(attachEmailFilesMap);
        }
        return false;
    }

    public boolean isBadgeAlreadyScanned(String badge) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. isBadgeAlreadyScanned %s\n", badge);
        if (m_Grid != null) {
            // -1 means no match; the search covers the Badge column from the first row. It returns
            // false when the grid has not been built yet.
            if (m_Grid.findValue(badge, BADGE_COLUMN, FROM_START_POSITION, false) != -1) {
                MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. isBadgeAlreadyScanned true\n");
                return true;
            }
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. isBadgeAlreadyScanned false\n");
            return false;
        }
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. isBadgeAlreadyScanned false2\n");
        return false;
    }

    public void putParams(Map<String, String> params) {
        if (m_Grid != null) {

            MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. putParams\n");

            // Params are replaced as a whole set: the table is cleared and then each map entry is
            // written.
            clearTable(GridManager.DB_PARAMS_TABLE_NAME);
            // Keys are copied to a list for indexed access, and rows are written in the map's
            // iteration order.
            List<String> keysList = new ArrayList<String>(params.keySet());

            for (int i = 0; i < keysList.size(); i++) {
                m_Grid.setParam(keysList.get(i), params.get(keysList.get(i)));

            }
        }
    }

    public void uploadGrid() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. uploadGrid\n");
        if (m_Grid != null) {
            // Only the list name is passed; the upload itself is handled by the activity.
            m_activity.doUploadGrid(m_Grid.getCurrentListname());
        }
    }

    public boolean isGridCreated(){
        return isCreated;
    }

    public void deleteGrid() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionGridFragment. deleteGrid\n");
        // Clears the in-memory grid and then deletes its stored database; the stored last-session
        // name is left for the caller to reset.
        m_Grid.clearGrid();
        m_Grid.deleteDB();
        isCreated = false;
    }

    /**
     * Stored only; it takes effect the next time createGridIfNone builds a list name, not for a
     * list that already exists.
     */
    public void setSubgruopID(String subgroupID) {
        this.subgroupID = subgroupID;
    }
}
