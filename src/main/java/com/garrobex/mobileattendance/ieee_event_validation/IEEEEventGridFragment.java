/*
 * Records scanned attendees as rows of a GridMagic table whose columns are six fixed fields
 * followed by the event's own headers. The factory passes the extra headers and an event group
 * name through arguments, and onCreate builds the full header list. onCreateView creates the grid,
 * lays out the headers and reloads a saved list if one was named through setLastSession.
 * gridAddRow creates a named list on first use, and isCreated stays true after a load or creation
 * until deleteGrid clears it.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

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

public class IEEEEventGridFragment extends Fragment {

	/**
	 * Fixed leading columns; the event headers are appended after these six.
	 */
	private static final String[] m_straGridHeaderStandart = new String[]{"N", "Member_ID", "Badge", "First_Name" ,"Last_Name", "Company_Name"};

	private GridMagic m_Grid;
	private String [] newHeaders;
	private String m_strLastSession;
	private String eventGroupName;
	private boolean isCreated;

	public static IEEEEventGridFragment newInstance(String [] headers, String eventName) {
		IEEEEventGridFragment fragment = new IEEEEventGridFragment();

		Bundle args = new Bundle();
		args.putSerializable("event_headers_list", headers);
		args.putString("event_group_for_grid_name", eventName);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.gLogger.putt("IEEEEventGridFragment.onCreate\n");

		// Example: headers {Type} become {"Type"} with quotes and are appended after the six fixed
		// names, giving seven columns.
		String [] headers = (String [])getArguments().getSerializable("event_headers_list");
		eventGroupName = getArguments().getString("event_group_for_grid_name");
		String [] newHeaders2 = addQuotsToHeaders(headers);
		newHeaders = concat(m_straGridHeaderStandart, newHeaders2);
	}

	public String getCurrentSession(){
		return m_Grid.getCurrentListname();
	}

	/**
	 * Wraps each header in double quotes, so Type becomes "Type"; the fixed headers stay unquoted.
	 */
	private String[] addQuotsToHeaders(String [] streg){
		String[] straRes = new String[streg.length];
		for(int i = 0; i < streg.length; i++){
			straRes[i] = "\"" + streg[i] + "\"";
		}
		return straRes;
	}

	/**
	 * Returns a new array holding all of A followed by all of B, so lengths 6 and 1 give 7.
	 */
	public String[] concat(String[] A, String[] B) {
		int aLen = A.length;
		int bLen = B.length;
		String[] C= new String[aLen+bLen];
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);
		return C;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.gLogger.putt("IEEEEventGridFragment. onCreateView\n");
		View rootView = inflater.inflate(R.layout.ieee_record_attendance_session_grid_tab, container, false);
		// The column count comes from the combined header list, so onCreate must already have run.
		m_Grid = new GridMagic(getActivity(), 1, newHeaders.length);
		m_Grid.setWindow(getActivity().getWindow());
		m_Grid.setTextSize(30);
		m_Grid.setIM((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		m_Grid.getView().setBackgroundColor(Color.rgb(220, 220, 220));
		setupGrid();
		m_Grid.setBackground();
		// The load runs after the headers are laid out, and it only finds a list if setLastSession
		// was called before the view was created.
		loadLastSession();
		LinearLayout llMain = (LinearLayout)rootView.findViewById(R.id.llMain);
		llMain.addView(m_Grid.getView());
		return rootView;
	}

	private void loadLastSession(){

		MainActivity.gLogger.putt("IEEEEventGridFragment. loadLastSession: %s\n", m_strLastSession);

		// isCreated becomes true only when the load succeeds; a null name skips the load entirely.
		if(m_strLastSession != null && m_Grid.load(m_strLastSession)){
			isCreated = true;
			MainActivity.gLogger.putt("session %s loaded successfully\n", m_strLastSession);
		}else{
			MainActivity.gLogger.putt("unable to load session %s\n", m_strLastSession);
		}
	}

	public void setLastSession(String strSessionName)
	{
		m_strLastSession = strSessionName;
	}

	public void setupGrid(){
		MainActivity.gLogger.putt("IEEEEventGridFragment. setupGrid\n");
		m_Grid.initHeader(this.newHeaders.length);
		int iI;
		for(iI = 0; iI < this.newHeaders.length; iI++)
			m_Grid.setHeader(iI, this.newHeaders[iI]);
		m_Grid.prepareHeadersInGrid();
		m_Grid.refresh();
	}

	/**
	 * Doubles each single quote in place in the caller's array, so O'Neil becomes O''Neil. It then
	 * creates a list if none exists, appends a row, and writes the cells into that new row at
	 * getCurrentRow() minus one.
	 */
	public void gridAddRow(String[] straRow) {
		MainActivity.gLogger.putt("IEEEEventGridFragment. gridAddRow\n");
		for(int i = 0; i < straRow.length; i++) {
			if ( straRow[i].contains("'")){
				straRow[i] = straRow[i].replaceAll("\'", "\'\'");
			}
		}
		createGridIfNone();
		m_Grid.addRow();
		m_Grid.setRow(m_Grid.getCurrentRow()-1, 1, straRow);
	}

	/**
	 * Builds the list name from the device id and the group name with slashes removed, so IEEE/A
	 * becomes IEEEA; a null group name contributes an empty string.
	 */
	private String generateGridName(){
		String strName = "";
		String eventName;
		if(this.eventGroupName != null){
			eventName = this.eventGroupName.replace("/", "");
		}
		else
			eventName = "";
		strName = MGListContainer.getDefaultListName(Constants.DEVICE_ID, eventName);
		return strName;
	}

	private void createGridIfNone() {
		// An empty current list name means no list exists yet, so the first added row creates one.
		if(m_Grid.getCurrentListname().length() == 0) {
			MainActivity.gLogger.putt("IEEEEventGridFragment. createGridIfNone\n");
			String strListname = generateGridName();
			m_Grid.createGrid(strListname);
			isCreated = true;
		}
	}

	public void uploadGrid() {
		MainActivity.gLogger.putt("IEEEEventGridFragment. uploadGrid\n");
		if(m_Grid != null){
			// The host must be IEEEEventValidationActivity, which performs the upload using the
			// current list name.
			IEEEEventValidationActivity parentActivity = (IEEEEventValidationActivity)getActivity();
			parentActivity.doUploadGrid(m_Grid.getCurrentListname());
		}
	}

	public boolean isGrigCreated(){return this.isCreated;}

	public void deleteGrid()
	{
		MainActivity.gLogger.putt("IEEEEventGridFragment. deleteGrid\n");
		// Clears the flag so isGrigCreated reports false afterwards; m_Grid must already exist,
		// which holds after onCreateView.
		isCreated = false;
		m_Grid.deleteDB();
	}
}
