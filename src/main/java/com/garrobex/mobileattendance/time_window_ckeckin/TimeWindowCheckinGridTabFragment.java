/*
 * Shows the check-in list as a GridMagic grid with the columns N, ID and Date_Time. It tries to
 * reopen the session whose name came from the arguments or from setLastSession, and creates a
 * newly named session if that fails. The parent fragment adds rows, reads the session name back to
 * save it, starts uploads through the hosting activity and deletes the session afterwards.
 * isCreated records whether a session has been loaded or created, and the parent uses it to decide
 * whether to upload.
 */
package com.garrobex.mobileattendance.time_window_ckeckin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.garrobex.grid.GridMagic;
import com.garrobex.grid.MGListContainer;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

/**
 * fragment for grid view
 */
public class TimeWindowCheckinGridTabFragment extends Fragment {

    /**
     * This is null until onCreateView runs. Only getCurrentSession and uploadGrid check for null;
     * the other methods assume the view has been created.
     */
    private GridMagic m_Grid;

    private boolean isCreated; // is grid created
    private String m_strLastSession; // name of session

    private static final String[] m_straGridHeaderStandart = new String[]{"N", "ID", "Date_Time"}; // grid headers

    /**
     * The name is passed in the arguments Bundle, so it is kept when the framework recreates the
     * fragment. onCreate reads it back.
     */
    public static TimeWindowCheckinGridTabFragment newInstance(String lastSession) {

        TimeWindowCheckinGridTabFragment f = new TimeWindowCheckinGridTabFragment();

        // Supply as arguments
        Bundle args = new Bundle();
        args.putString("oshu_last_grid_name", lastSession);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment.onCreate\n");
        // setLastSession can later replace this value; loadLastSession uses whichever value was
        // stored last.
        m_strLastSession = getArguments().getString("oshu_last_grid_name");// get saved session name (if exists)
    }

    public String getCurrentSession() {
        if (m_Grid == null) {
            MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment.getCurrentSession m_Grid == null\n");
            return "";
        }
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment.getCurrentSession name = %s\n", m_Grid.getCurrentListname());
        return m_Grid.getCurrentListname();
    }  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. onCreateView\n");
        View rootView = inflater.inflate(R.layout.ieee_record_attendance_session_grid_tab, container, false);

        // The column count is taken from the header array, so adding a header widens the grid.
        m_Grid = new GridMagic(getActivity(), 1, m_straGridHeaderStandart.length); // setup grid
        m_Grid.setWindow(getActivity().getWindow());
        m_Grid.setTextSize(30);
        m_Grid.setIM((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        m_Grid.getView().setBackgroundColor(Color.rgb(220, 220, 220));
        // The headers are set up before the session is loaded, so loaded rows fill a grid that
        // already has its columns.
        setupGrid();
        m_Grid.setBackground();

        loadLastSession(); // load previously created grid with saved data
        LinearLayout llMain = (LinearLayout) rootView.findViewById(R.id.llMain);
        llMain.addView(m_Grid.getView());

        return rootView;
    }

    private void loadLastSession() {
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. loadLastSession: %s\n", m_strLastSession);
        // If load returns false, a new session is created so that rows can still be added.
        if (m_Grid.load(m_strLastSession)) { // if successful
            isCreated = true;
            MainActivity.gLogger.putt("session %s loaded successfully\n", m_strLastSession);
        } else {
            MainActivity.gLogger.putt("unable to load session %s\n", m_strLastSession);
            createGridIfNone(); // create new session instead
        }
    }

    public void setLastSession(String strSessionName) {
        m_strLastSession = strSessionName;
    }

    public void setupGrid() {
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. setupGrid\n");

        m_Grid.initHeader(m_straGridHeaderStandart.length);

        for (int i = 0; i < m_straGridHeaderStandart.length; i++) {
            m_Grid.setHeader(i, m_straGridHeaderStandart[i]);
        }
        m_Grid.prepareHeadersInGrid();

        m_Grid.refresh();

    }

    /**
     * Add a new row to the grid.
     * The new row consists of two entries
     * @param straRow row values
     */
    public void gridAddRow(String[] straRow) {
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. gridAddRow\n");
        // This runs first so a row is never added when there is no named session.
        createGridIfNone();
        m_Grid.addRow();
        // getCurrentRow() - 1 is used as the index of the row just added. Starting at column 1
        // skips "N", so a two-value row fills ID and Date_Time.
        m_Grid.setRow(m_Grid.getCurrentRow() - 1, 1, straRow);

    }

    private String generateGridName() {
        // The session name is built by the grid library from Constants.DEVICE_ID.
        String strName = MGListContainer.getDefaultListName("", Constants.DEVICE_ID);
        return strName;
    }

    /**
     * Create a new grid, if non-existent.
     */
    public void createGridIfNone() {
        // An empty list name is taken to mean there is no session. A non-empty name is kept, so
        // repeated calls create at most one session.
        if (m_Grid.getCurrentListname().length() == 0) {
            MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. createGridIfNone\n");
            // no list name
            String strListname = generateGridName();
            m_Grid.createGrid(strListname);
            isCreated = true;
        }
    }

    public void uploadGrid() {
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. uploadGrid\n");
        if (m_Grid != null) {
            MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. uploadGrid m_Grid !=null\n");
            TimeWindowCheckinActivity activity = (TimeWindowCheckinActivity) getActivity();
            if (activity != null)
                activity.doUploadGrid(m_Grid.getCurrentListname());
            else
                MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. uploadGrid activity IS NULL!!!!!!!!!\n");
        }
    }

    public boolean isGrigCreated(){
        return isCreated;
    }

    public void deleteGrid() {
        MainActivity.gLogger.putt("TimeWindowCheckinGridTabFragment. deleteGrid\n");
        // Clearing isCreated stops the parent from uploading again until a session is loaded or
        // created. Then the stored data, the rows on screen and the view are cleared in that
        // order.
        isCreated = false;
        m_Grid.deleteDB();
        m_Grid.removeRows();
        m_Grid.refresh();
    }
 }
