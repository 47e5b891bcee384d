/*
 * Android fragment that shows and maintains one class's attendance grid. newInstance packs the
 * class, the last session name and a load flag into the arguments, and onCreate reads them back.
 * onCreateView then builds the GridMagic, writes the fixed header and, if asked, reloads the last
 * session before adding the grid view to the layout. gridAddRow creates a named grid on first use,
 * fills the new row from an Attendee, and starts an upload through the host activity when the row
 * count reaches a multiple of the shared upload-by-count setting. m_Grid is assigned only in
 * onCreateView, and every method except uploadGrid uses it without a null check.
 */
package com.garrobex.mobileattendance.national_lutheran;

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
import com.garrobex.utils.FileManager;

/**
 * Tab fragment holding the attendance grid.
 */
public class NationalLutheranGridTabFragment extends Fragment {
    public static final String CLASS_NAME = "Class_Name";
    public static final String CLASS_ID = "Class_ID";
    public static final String BADGE_ID = "Badge_ID";
    public static final String LAST_NAME = "Last_Name";
    public static final String FIRST_NAME = "First_Name";
    public static final String DEPARTMENT = "Department";
    public static final String LOCATION = "Location";
    public static final String JOB_TITLE = "Job_Title";
    public static final String START_TIME = "Start_Time";
    public static final String END_TIME = "End_Time";
    public static final String TIMESTAMP = "TimeStamp";
    public static final String WALKUP = "Walkup";
    public static final String LATE = "Late";

    /**
     * Column order must match prepareAttendeeArray, which fills columns 1 to 13 in the same order.
     * Column 0 ("N") gets no attendee value. The array length (14) sets both the grid's column
     * count and the number of header cells.
     */
    private static final String[] m_straGridHeaderStandart = new String[]{"N", CLASS_NAME, CLASS_ID, BADGE_ID,
            LAST_NAME, FIRST_NAME, DEPARTMENT, LOCATION, JOB_TITLE, START_TIME, END_TIME, TIMESTAMP, WALKUP, LATE};

    /** Main grid for the current tab. */
    private GridMagic m_Grid;

    /**
     * Set true after a successful load or by createGridIfNone, and reset to false by deleteGrid.
     * Read by isGrigCreated.
     */
    private boolean isCreated;
    /** Current active (last used) session. */
    private String m_strLastSession;
    private boolean isLoadLastSession;
    /** Current class, grid will be associated with. */
    private AttendeeClass attendeeClass;

    /**
     * The argument keys here must be the same strings onCreate reads. AttendeeClass is stored with
     * putSerializable, so it travels as a Serializable copy inside the Bundle.
     */
    public static NationalLutheranGridTabFragment newInstance(AttendeeClass attendeeClass, String lastSession,
                                               boolean isLoadLastSession){
        NationalLutheranGridTabFragment fragment = new NationalLutheranGridTabFragment();
        Bundle args = new Bundle();
        args.putString("national_lutheran_last_grid_name", lastSession);
        args.putSerializable("national_lutheran_attendee_class", attendeeClass);
        args.putBoolean("national_lutheran_is_load_session", isLoadLastSession);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("NationalLutheranGridTabFragment.onCreate\n");
        // Reading state from the arguments rather than from constructor fields lets the values
        // survive when the system recreates the fragment.
        m_strLastSession = getArguments().getString("national_lutheran_last_grid_name");
        attendeeClass = (AttendeeClass) getArguments().getSerializable("national_lutheran_attendee_class");
        isLoadLastSession = getArguments().getBoolean("national_lutheran_is_load_session");
    }

    /**
     * Get current (active) session grid name.
     * @return current active grid name
     */
    public String getCurrentSession(){
        return m_Grid.getCurrentListname();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("NationalLutheranGridTabFragment. onCreateView\n");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.ieee_record_attendance_session_grid_tab, container, false);

        // The column count comes from the header array, so adding a header entry widens the grid
        // automatically.
        m_Grid = new GridMagic(getActivity(), 1, m_straGridHeaderStandart.length);
        m_Grid.setWindow(getActivity().getWindow());
        m_Grid.setTextSize(30);
        m_Grid.setIM((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        m_Grid.getView().setBackgroundColor(Color.rgb(220, 220, 220));
        // The header is set up before the optional session load and before the grid view is
        // attached to llMain.
        setupGrid();
        m_Grid.setBackground();
        if(isLoadLastSession){
            tryToLoadLastSession();
        }
        LinearLayout llMain = (LinearLayout) rootView.findViewById(R.id.llMain);
        llMain.addView(m_Grid.getView());

        return rootView;
    }

    /**
     * Try to load last active session grid.
     */
    private void tryToLoadLastSession() {
        MainActivity.gLogger.putt("NationalLutheranGridTabFragment. tryToLoadLastSession: %s\n", m_strLastSession);
        // If the load fails, only a log line is written and isCreated keeps its current value.
        if (m_Grid.load(m_strLastSession)){
            isCreated = true;
            MainActivity.gLogger.putt("session %s loaded successfully\n", m_strLastSession);
        }else{
            MainActivity.gLogger.putt("unable to load session %s\n", m_strLastSession);
        }


    }

    /**
     * Set grid (initialise it), with needed header.
     */
    public void setupGrid(){
        MainActivity.gLogger.putt("NationalLutheranGridTabFragment. setupGrid\n");
        // The header is sized and filled cell by cell, then prepareHeadersInGrid and refresh apply
        // it to the visible grid.
        m_Grid.initHeader(m_straGridHeaderStandart.length);
        for (int i = 0; i < m_straGridHeaderStandart.length; i++){
            m_Grid.setHeader(i, m_straGridHeaderStandart[i]);
        }
        m_Grid.prepareHeadersInGrid();
        m_Grid.refresh();
    }

    /**
     * Add new row to the grid.
     * @param attendee associated with grid entry
     */
    public void gridAddRow(Attendee attendee){
        MainActivity.gLogger.putt("NationalLutheranGridTabFragment. gridAddRow\n");
        // This must run before addRow so that rows always belong to a named list.
        createGridIfNone();
        m_Grid.addRow();
        String m_stra[] = prepareAttendeeArray(attendee);
        // The values go into row getCurrentRow() - 1, starting at column 1, so column 0 ("N") is
        // never overwritten by attendee data.
        m_Grid.setRow(m_Grid.getCurrentRow() - 1, 1, m_stra);
        boolean isNeedToUpload = checkAutoUploadRows();
        if(isNeedToUpload){
            uploadGrid();
        }
    }

    /**
     * Check if grid needs to be uploaded according to the upload-by-count setting.
     * @return true - grid needs to be uploaded, false otherwise
     */
    private boolean checkAutoUploadRows() {
        int rowCount = m_Grid.getCurrentRow();
        // A value of 0 or less turns auto-upload off and also prevents a modulo by zero. For
        // example, with 5 an upload starts at row counts 5, 10, 15 and so on.
        if(NationalLutheranMainFragment.intUploadByCount > 0){
            if (rowCount % NationalLutheranMainFragment.intUploadByCount == 0) {
                MainActivity.gLogger.putt("NationalLutheranGridTabFragment. needs upload grid by count. grid rows = %d, set to = %d\n",
                        rowCount, NationalLutheranMainFragment.intUploadByCount);
                return true;
            }
        }
        return false;
    }

    /**
     * Prepare string array associated with the single grid entry.
     * @param attendee is atendee associated with entry
     * @return string array
     */
    private String[] prepareAttendeeArray(Attendee attendee) {
        // The array is one shorter than the header because it skips "N", so index i lands in grid
        // column i + 1. The two boolean flags are stored as "Yes" or "No" text.
        String[] stra = new String[m_straGridHeaderStandart.length - 1];

        stra[0] = attendee.getClassName();
        stra[1] = attendee.getClassID();
        stra[2] = attendee.getBadgeID();
        stra[3] = attendee.getLastName();
        stra[4] = attendee.getFirstName();
        stra[5] = attendee.getDepartment();
        stra[6] = attendee.getLocation();
        stra[7] = attendee.getJobTitle();
        stra[8] = attendee.getStarTime();
        stra[9] = attendee.getEndTime();
        stra[10] = attendee.getTimeStamp();
        stra[11] = attendee.isWalkup()?"Yes":"No";
        stra[12] = attendee.isLate()?"Yes":"No";
        return stra;
    }

    /**
     * Generate grid name
     * @return grid name
     */
    private String generateGridName(){
        String strName;
        // The list name is built from the class name and the device ID, so the same class on the
        // same device gives the same default name.
        strName = MGListContainer.getDefaultListName(attendeeClass.getClassName(), Constants.DEVICE_ID);
        return strName;
    }

    /**
     * Create grid if it was not created yet.
     */
    public void createGridIfNone(){
        // An empty current list name is treated as "no grid yet". Once createGrid has set a name,
        // later calls do nothing.
        if(m_Grid.getCurrentListname().length() == 0){
            MainActivity.gLogger.putt("NationalLutheranGridTabFragment. createGridIfNone\n");
            String strListname = generateGridName();
            m_Grid.createGrid(strListname);
            isCreated = true;
        }
    }

    /**
     * Upload active grid.
     */
    public void uploadGrid(){
        MainActivity.gLogger.putt("NationalLutheranGridTabFragment. uploadGrid\n");
        // Nothing is uploaded when there are no rows. In that case the user sees a "Grid is empty"
        // toast instead.
        if(m_Grid != null && m_Grid.getRowCount() > 0){
            MainActivity.gLogger.putt("NationalLutheranGridTabFragment. uploadGrid m_Grid !=null\n");
            // This cast requires the host to be a NationalLutheranMainActivity. getActivity()
            // returns null when the fragment is detached, and that case is only logged.
            NationalLutheranMainActivity activity = (NationalLutheranMainActivity) getActivity();
            if(activity != null){
                activity.doUploadGrid(m_Grid.getCurrentListname());
            }else{
                MainActivity.gLogger.putt("NationalLutheranGridTabFragment. uploadGrid activity IS NULL!!!!!!!!!\n");
            }
        }else{
            MainActivity.gLogger.putt("NationalLutheranGridTabFragment. uploadGrid grid is empty\n");
            Toast.makeText(getActivity(), "Grid is empty", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Check if the current grid is created.
     * @return true - grid was created, false - otherwise
     */
    public boolean isGrigCreated(){
        return isCreated;
    }

    /**
     * Completely delete grid, associated with current active session.
     */
    public void deleteGrid() {
        MainActivity.gLogger.putt("NationalLutheranGridTabFragment. deleteGrid\n");
        isCreated = false;
        // The file path is built from getCurrentSession(), so this has to run before the database
        // and rows are cleared. The on-disk file is removed first, then the database, and finally
        // the in-memory rows, after which the view is refreshed.
        FileManager.DeleteFile(Constants.FOLDER_PATH + "/" + getCurrentSession() + ".sql");
        m_Grid.deleteDB();
        m_Grid.removeRows();
        m_Grid.refresh();
    }
}
