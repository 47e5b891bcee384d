/*
 * Shows one attendance session as a grid with one row for each checked-in attendee. onCreate reads
 * the session and last-list settings from the fragment arguments. onCreateView builds the column
 * headers from the GeneralDBEngine mapping names, creates the GridMagic view and can reload a
 * saved list. The first added row creates a list named from the session title and device ID and
 * writes the session details into its params table. A row count that is a multiple of
 * GeneralMainFragment.intUploadByCount hands the list to the hosting GeneralMainActivity for
 * upload. Public methods that use m_Grid need onCreateView to have run first, because that is
 * where m_Grid is built.
 */
package com.garrobex.mobileattendance.general_attendee;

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
import com.garrobex.grid.GridManager;
import com.garrobex.grid.MGListContainer;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.utils.FileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralGridTabFragment extends Fragment{

	/**
	 * Header of the timestamp column. It is always added, unlike the mapped columns, and
	 * prepareAttendeeArray finds its cell by this name.
	 */
	public static final String TIMESTAMP = "TimeStamp";
	
	
	private GridMagic m_Grid;
	/**
	 * Set true after a successful load or createGridIfNone and false by deleteGrid; isGrigCreated
	 * reports it.
	 */
	private boolean isCreated; // show if grid created or not
	
	private String m_strLastSession;
	
	private boolean isLoadLastSession; // flag to try to load last session after creating
	
	private AttendeeSession attendeeClass; // top level class for attendee. Used to extract params of session
	/**
	 * Column names in display order, built by prepareHeaders; their count sets the number of grid
	 * columns.
	 */
	private String gridHeaders[];
	
	/**
	 * Returns a new instance of this fragment for the given attendee session.
	 */
	public static GeneralGridTabFragment newInstance(AttendeeSession attendeeClass, String lastSession, boolean isLoadLastSession) {
		GeneralGridTabFragment fragment = new GeneralGridTabFragment();
		// These keys must match the ones onCreate reads back; the session goes in with
		// putSerializable, so AttendeeSession must be Serializable.
		Bundle args = new Bundle();
		args.putString("general_last_grid_name", lastSession);
		args.putSerializable("general_attendee_session", attendeeClass);
		args.putBoolean("general_is_load_session", isLoadLastSession);
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {		
		// Values are read from the arguments Bundle rather than passed to the constructor, because
		// the framework hands the same arguments back when it recreates the fragment.
		super.onCreate(savedInstanceState);
		MainActivity.gLogger.putt("GeneralGridTabFragment.onCreate\n");

		
		
		//get last session name
		m_strLastSession = getArguments().getString("general_last_grid_name");
		
		//get attendee session
		attendeeClass = (AttendeeSession)getArguments().getSerializable("general_attendee_session");

		//get if need to load last session or not
		isLoadLastSession = getArguments().getBoolean("general_is_load_session");
		
	}
	
	public String getCurrentSession(){
		return m_Grid.getCurrentListname();
	}
	
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.gLogger.putt("GeneralGridTabFragment. onCreateView\n");
		View rootView = inflater.inflate(
				R.layout.ieee_record_attendance_session_grid_tab, container, false);

		// Must run before GridMagic is built, since gridHeaders.length gives its column count.
		prepareHeaders();
		
		m_Grid = new GridMagic(getActivity(), 1, gridHeaders.length);
		m_Grid.setWindow(getActivity().getWindow());
		m_Grid.setTextSize(30);
		m_Grid.setIM((InputMethodManager) getActivity().getSystemService(
									getActivity().INPUT_METHOD_SERVICE));
		
		m_Grid.getView().setBackgroundColor(Color.rgb(220, 220, 220));
	
		// Headers are put in place before the optional load and before the view is added to the
		// layout.
		setupGrid();
		
		m_Grid.setBackground();
		
		// If the load fails it is only logged: the grid stays empty, isCreated stays false and the
		// first gridAddRow creates a new list.
		if(isLoadLastSession)
			tryToLoadLastSession(); // try to load last session if newly created
			
		LinearLayout llMain = (LinearLayout)rootView.findViewById(R.id.llMain);
		llMain.addView(m_Grid.getView());
		
		
		return rootView;
	}
	
	
	
	/**
	 * A LinkedHashMap keeps insertion order, so putParams writes Session Title, Date, Start Time,
	 * End Time, TimeZone in that order.
	 */
	private Map<String, String> prepareParamsData(AttendeeSession attendeeSession){
		MainActivity.gLogger.putt("prepareParamsData\n");

		Map<String,String> m_paramsData = new LinkedHashMap<String, String>();

		m_paramsData.put("Session Title", attendeeSession.getSessionTitle());
		m_paramsData.put("Date", attendeeSession.getDate());
		m_paramsData.put("Start Time", attendeeSession.getStartTime());
		m_paramsData.put("End Time", attendeeSession.getEndTime());
		m_paramsData.put("TimeZone", attendeeSession.getTimeZone());

		return m_paramsData;
	}
	
	
	/**
	 * Fixed order: N, scan ID, TimeStamp, last name, first name, attendee extras, session title,
	 * date, start, end, session extras; each null mapping is skipped. Example: with only scan ID
	 * and first name mapped, the headers are N, scan ID, TimeStamp, first name, which gives 4
	 * columns.
	 */
	private void prepareHeaders(){

		
		ArrayList<String> tmpList = new ArrayList<String>();
		
		tmpList.add("N"); // number of row
		if(GeneralDBEngine.AttendeeMapping.m_strScanID!=null)
			tmpList.add(GeneralDBEngine.AttendeeMapping.m_strScanID);
		tmpList.add(TIMESTAMP);

		if(GeneralDBEngine.AttendeeMapping.m_strLastName!=null)
			tmpList.add(GeneralDBEngine.AttendeeMapping.m_strLastName);
		if(GeneralDBEngine.AttendeeMapping.m_strFirstName!=null)
			tmpList.add(GeneralDBEngine.AttendeeMapping.m_strFirstName);

		if(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns!=null){
			if(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns.length>0){
				for(String strTemp:GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns)
					tmpList.add(strTemp);
			}
		}

		if(GeneralDBEngine.SessionMapping.m_strSessionTitle!=null)
			tmpList.add(GeneralDBEngine.SessionMapping.m_strSessionTitle);
		if(GeneralDBEngine.SessionMapping.m_strSessionDate!=null)
			tmpList.add(GeneralDBEngine.SessionMapping.m_strSessionDate);
		if(GeneralDBEngine.SessionMapping.m_strSessionStartTime!=null)
			tmpList.add(GeneralDBEngine.SessionMapping.m_strSessionStartTime);
		if(GeneralDBEngine.SessionMapping.m_strSessionEndTime!=null)
			tmpList.add(GeneralDBEngine.SessionMapping.m_strSessionEndTime);

		if(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns!=null){
			if(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns.length>0){
				for(String strTemp:GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns)
					tmpList.add(strTemp);
			}
		}
		
		// toArray fills the correctly sized array passed in and returns that same array.
		String[] headers = new String[tmpList.size()];
		gridHeaders = tmpList.toArray(headers);


	}
	


	
	/**
	 * try to load last session from list of DB sessions
	 */
	private void tryToLoadLastSession() {
		MainActivity.gLogger.putt("GeneralGridTabFragment. tryToLoadLastSession: %s\n", m_strLastSession);
		
		// load returns true only when the named list was found and loaded.
		if (m_Grid.load(m_strLastSession)) {
			isCreated = true;
			MainActivity.gLogger.putt("session %s loaded successfully\n", m_strLastSession);
		}
		else
			MainActivity.gLogger.putt("unable to load session %s\n", m_strLastSession);
		
	}
	
	
	
	public void setupGrid() {
		MainActivity.gLogger.putt("GeneralGridTabFragment. setupGrid\n");
		
		
		// The header count is fixed with initHeader before each name is set by index;
		// prepareHeadersInGrid and refresh then show them.
		m_Grid.initHeader(gridHeaders.length);
		for (int i = 0; i < gridHeaders.length; i++)
			m_Grid.setHeader(i, gridHeaders[i]);
		
		m_Grid.prepareHeadersInGrid();
		m_Grid.refresh();
	}
	
	
	
	
	/**
	 * Creates the list on the first call, appends a row, fills it from the attendee, then may
	 * trigger an upload.
	 */
	public void gridAddRow(Attendee attendee){
		MainActivity.gLogger.putt("GeneralGridTabFragment. gridAddRow\n");

		//check if grid is exists
		createGridIfNone();

		//add row to grid
		m_Grid.addRow();


		//set data
		String[] attendeeArray = prepareAttendeeArray(attendee);
		// The row just added is at getCurrentRow() - 1. The value array is indexed by header
		// position, so its slot for the N column stays null.
		m_Grid.setRow(m_Grid.getCurrentRow() - 1, 1,attendeeArray);
		

		
		//check if need to upload, then upload
		
		boolean isNeedToUpload = checkAutoUploadRows();
		
		// Checked after the row is filled, so the upload includes the newest attendee.
		if(isNeedToUpload){
			uploadGrid();
		}
		
		
		
	}
	
	/**
	 * A value of zero or less turns automatic upload off. Example with a count of 5: rows 5 and 10
	 * give true, row 7 gives false.
	 */
	private boolean checkAutoUploadRows(){
		int rowCount = m_Grid.getCurrentRow();
		if(GeneralMainFragment.intUploadByCount>0){
			if(( rowCount%GeneralMainFragment.intUploadByCount ) == 0){
				//need to upload
				MainActivity.gLogger.putt ("GeneralGridTabFragment. needs upload grid by count. grid rows = %d, set to = %d\n", rowCount,GeneralMainFragment.intUploadByCount);
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Places each attendee field by looking up its mapped header name, so any column without a
	 * match stays null. It reads the grid's current headers, so a loaded list's columns decide the
	 * positions.
	 */
	private String[] prepareAttendeeArray(Attendee attendee){
		String[] gridHeader = m_Grid.getHeaders(); // current header
		String[] valuesToInsert = new String[m_Grid.getHeaders().length];
		
		List<String> mainHeaderList = Arrays.asList(gridHeader);
		
		
		int index;
		
		
			
		index = -1;
		// indexOf returns the first match. If two mappings share a name, each assignment writes
		// the same cell and the later one wins; for example, last name overwrites first name.
		if(mainHeaderList.contains(GeneralDBEngine.AttendeeMapping.m_strScanID)){
			index = mainHeaderList.indexOf(GeneralDBEngine.AttendeeMapping.m_strScanID);
			if(index>-1)
				valuesToInsert[index] = attendee.getBadgeID();
		}
		
		index = -1;
		index = mainHeaderList.indexOf(TIMESTAMP);
		if(index>-1)
			valuesToInsert[index] = attendee.getCheckinTimestamp();
		
		index = -1;
		if(mainHeaderList.contains(GeneralDBEngine.AttendeeMapping.m_strFirstName)){
			index = mainHeaderList.indexOf(GeneralDBEngine.AttendeeMapping.m_strFirstName);
			if(index>-1)
				valuesToInsert[index] = attendee.getFirstName();
		}
		
		index = -1;
		if(mainHeaderList.contains(GeneralDBEngine.AttendeeMapping.m_strLastName)){
			index = mainHeaderList.indexOf(GeneralDBEngine.AttendeeMapping.m_strLastName);
			if(index>-1)
				valuesToInsert[index] = attendee.getLastName();
		}
		
		
		
		index = -1;
		if(mainHeaderList.contains(GeneralDBEngine.SessionMapping.m_strSessionTitle)){
			index = mainHeaderList.indexOf(GeneralDBEngine.SessionMapping.m_strSessionTitle);
			if(index>-1)
				valuesToInsert[index] = attendee.getSessionTitle();
		}
		
		index = -1;
		if(mainHeaderList.contains(GeneralDBEngine.SessionMapping.m_strSessionDate)){
			index = mainHeaderList.indexOf(GeneralDBEngine.SessionMapping.m_strSessionDate);
			if(index>-1)
				valuesToInsert[index] = attendee.getSessionDate();
		}
		
		index = -1;
		if(mainHeaderList.contains(GeneralDBEngine.SessionMapping.m_strSessionStartTime)){
			index = mainHeaderList.indexOf(GeneralDBEngine.SessionMapping.m_strSessionStartTime);
			if(index>-1)
				valuesToInsert[index] = attendee.getStarTime();
		}
		
		index = -1;
		if(mainHeaderList.contains(GeneralDBEngine.SessionMapping.m_strSessionEndTime)){
			index = mainHeaderList.indexOf(GeneralDBEngine.SessionMapping.m_strSessionEndTime);
			if(index>-1)
				valuesToInsert[index] = attendee.getEndTime();
		}
		
		
		
		// A session extra is written only when its name is a header and the attendee's map holds
		// that key; a null map or a missing key leaves the cell null.
		index = -1;
		if(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns!=null){
			if(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns.length >0){
				for(int i=0; i<GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns.length; i++){
					if(mainHeaderList.contains(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns[i])){
						Map<String, String> sessionAdditionalColumnWithValue = 
								attendee.getSessionAdditionalColumnWithValue();
						if(sessionAdditionalColumnWithValue!=null){
							if(sessionAdditionalColumnWithValue.containsKey(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns[i])){
								String tmpValue = sessionAdditionalColumnWithValue.get(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns[i]);
								index = mainHeaderList.indexOf(GeneralDBEngine.SessionMapping.m_strSessionAdditionalColumns[i]);
								if (index > -1)
									valuesToInsert[index] = tmpValue;
							}
						}
					}
				}
			}
		}
		
		
		// Attendee extras run after session extras, so a name found in both lists ends up with the
		// attendee's value.
		index = -1;
		if(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns!=null){
			if(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns.length >0){
				for(int i=0; i<GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns.length; i++){
					if(mainHeaderList.contains(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns[i])){
						Map<String, String> attendeeAdditionalColumnWithValue = 
								attendee.getAttendeeAdditionalColumnWithValue();
						if(attendeeAdditionalColumnWithValue!=null){
							if(attendeeAdditionalColumnWithValue.containsKey(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns[i])){
								String tmpValue = attendeeAdditionalColumnWithValue.get(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns[i]);
								index = mainHeaderList.indexOf(GeneralDBEngine.AttendeeMapping.m_strAttendeeAdditionalColumns[i]);
								if (index > -1)
									valuesToInsert[index] = tmpValue;
							}
						}
					}
				}
			}
		}

		
		return valuesToInsert;
		
	}
	
	public void clearTable(String strTable){
		m_Grid.clearTable(strTable);
	}
	
	
	/**
	 * Does nothing before onCreateView has built the grid. The params table is cleared first, so
	 * repeated calls replace the entries instead of adding to them.
	 */
	public void putParams(Map<String, String> m_paramsData){
		if(m_Grid!=null){
			MainActivity.gLogger.putt("GeneralGridTabFragment. putParams\n");

			clearTable(GridManager.DB_PARAMS_TABLE_NAME); // clear old data

			List<String> strCols = new ArrayList<String>(m_paramsData.keySet()); 

			for(int i=0; i<strCols.size(); i++)
				m_Grid.setParam(strCols.get(i), m_paramsData.get(strCols.get(i)));
		}
	}
	
	
	/**
	 * Built from the session title and Constants.DEVICE_ID by MGListContainer, so the same session
	 * on the same device gives the same name.
	 */
	private String generateGridName(){
		
		String strName = MGListContainer.getDefaultListName(attendeeClass.getSessionTitle(), Constants.DEVICE_ID);
		
		return strName;
	}
	
	
	/**
	 * An empty current list name means no list exists yet, so only the first row creates one and
	 * writes its params.
	 */
	public void createGridIfNone(){
		if(m_Grid.getCurrentListname().length()==0){
			MainActivity.gLogger.putt("GeneralGridTabFragment. createGridIfNone\n");

			String strListname = generateGridName();
			m_Grid.createGrid(strListname);

			putParams(prepareParamsData(attendeeClass));

			isCreated = true;
		}
		
	}
	
	
	
	/**
	 * Needs at least one row and a non-empty list name, and passes that name to the activity for
	 * upload; otherwise it shows a toast. The cast requires the host activity to be a
	 * GeneralMainActivity.
	 */
	public void uploadGrid(){
		MainActivity.gLogger.putt("GeneralGridTabFragment. uploadGrid\n");

		if(m_Grid!=null && m_Grid.getRowCount()>0 && m_Grid.getCurrentListname()!=null && m_Grid.getCurrentListname().length()>0){
			MainActivity.gLogger.putt("GeneralGridTabFragment. uploadGrid m_Grid !=null\n");


			
			GeneralMainActivity activity = (GeneralMainActivity)getActivity();
			if(activity!=null)
				activity.doUploadGrid(m_Grid.getCurrentListname());
			else
				MainActivity.gLogger.putt("GeneralGridTabFragment. uploadGrid activity IS NULL!!!!!!!!!\n");



		}


		else{
			MainActivity.gLogger.putt("GeneralGridTabFragment. uploadGrid grid is empty\n");
			Toast.makeText(getActivity(), "Grid is empty", Toast.LENGTH_LONG).show();
		}


	}
	
	
	public boolean isGrigCreated(){
		return isCreated;
	}

	
	/**
	 * The .sql file path is built from the current list name, so the name is read before the
	 * grid's database and rows are removed.
	 */
	public void deleteGrid(){
		MainActivity.gLogger.putt("GeneralGridTabFragment. deleteGrid\n");

		isCreated = false;
		
		FileManager.DeleteFile(Constants.FOLDER_PATH + "/" +  getCurrentSession() + ".sql");
		
		m_Grid.deleteDB();
		
		m_Grid.removeRows();
		m_Grid.refresh();
	}
	
	

}
