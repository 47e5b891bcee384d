/*
 * Lists the sessions held by the SessionDbContainer singleton and lets the user create, open,
 * delete or upload them. updateView fetches a fresh list from the container each time, builds a
 * new SessionAdapter over it and shows the empty-list text when there are no sessions. The create
 * dialog fills a spinner with roster files, and its listener stores the chosen roster and whether
 * its mapping checks out in the fields roster and isMappingOk, which the Done button reads.
 * Selecting, removing or uploading comes back through the SessionAdapter.OnSelected callbacks,
 * which hand the session to the hosting SessionManagerActivity or change the container and
 * refresh.
 */
package com.garrobex.mobileattendance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.session.SessionBasic;
import com.garrobex.session.SessionDbContainer;
import com.garrobex.utils.FileManager;

import java.util.ArrayList;
import java.util.List;

public class LocalSessionsFragment extends DeviceSessionsFragment implements SessionAdapter.OnSelected{

	RecyclerView m_recyclerView;
	SessionDbContainer m_container;
	/**
	 * The list from the last updateView call, whose positions match the adapter now shown; upload
	 * callbacks index into it.
	 */
	ArrayList<SessionBasic> m_sessions;

	TextView tvLocalSession;

	//select roster if creating session
	String roster;
	/**
	 * Written by the spinner listener in the create dialog and read by its Done button, so it
	 * holds the check for the most recently selected roster.
	 */
	boolean isMappingOk=false;
	/**
	 * Name from the "last_used_db" preference, or null when that key was never saved.
	 */
	String m_strRoster;

	/**
	 * Reads through the inherited m_activity, so that field must already be set when onCreateView
	 * calls this.
	 */
	private void loadPreferences(){
		SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
		m_strRoster=mySharedPrefs.getString("last_used_db", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v=inflater.inflate(R.layout.single_device_sessions_fragment, container, false);
		loadPreferences();
		// Only this view is kept here, because the recycler and button are looked up in
		// onActivityCreated through getView().
		tvLocalSession=(TextView) v.findViewById(R.id.tvLocalSessionEmptyText);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MainActivity.gLogger.putt("LocalSessionsFragment.onActivityCreated\n");
		View v = getView();

		m_recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		m_recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(m_activity);
		m_recyclerView.setLayoutManager(llm);			    

		// Runs only after m_recyclerView is assigned, because updateView skips the adapter when
		// the recycler is still null.
		updateView();		
		
		FloatingActionButton fabAddSession = (FloatingActionButton) v.findViewById(R.id.fabAddSession);
		fabAddSession.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSession();
			}
		});		
	}

	@Override
	public void refreshSessionsList()
	{
		MainActivity.gLogger.putt("LocalSessionsFragment.refreshSessionsList\n");
		updateView();
	}

	/**
	 * A new adapter is built on each call instead of notifying the old one, so every change to the
	 * container shows up after this refresh.
	 */
	private void updateView(){	
		if(null != m_recyclerView){
			m_container = SessionDbContainer.getInstance();
			m_sessions = m_container.getAllSessions();
			SessionAdapter adapter = new SessionAdapter(this, m_sessions,false);
			m_recyclerView.setAdapter(adapter);
		}
		setLocalSessionTextViewVisibility();
	}

	@Override
	public void addSession(){
		MainActivity.gLogger.putt("LocalSessionsFragment.addSession\n");
		showCreateSessionDialog();
	}

	protected void showCreateSessionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.AppCompatAlertDialogStyle);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.session_create_dialog, null);
		//input session name
		final AppCompatEditText edtSessionName=(AppCompatEditText) dialoglayout.findViewById(R.id.edtSessionName);

		//select roster from spinner
		final AppCompatSpinner spSessionRoster = (AppCompatSpinner) dialoglayout.findViewById(R.id.spSessionRoster);
		// The roster choices are the file names found in ROSTER_PATH, and the spinner positions
		// match this list's indexes.
		final List<String> rosterList = FileManager.getFilesListForFolder(Constants.ROSTER_PATH);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rosterList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSessionRoster.setAdapter(adapter);
		// Each selection opens that roster through RosterEngine and checks its mapping, and the
		// result decides whether Done will create a session.
		spSessionRoster.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				roster=rosterList.get(position);
				//test mapping
				RosterEngine.getInstance().openRoster(roster);
				if(!RosterEngine.getInstance().isMappingCorrect()){
					isMappingOk=false;
					Toast.makeText(getActivity(),"DB mapping not correct", Toast.LENGTH_SHORT).show();
				} else {
					isMappingOk=true;
					Toast.makeText(getActivity(),"DB mapping correct", Toast.LENGTH_SHORT).show();				
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		//set generate new session name
		edtSessionName.setText(com.garrobex.mobileattendance.MobileAttendanceApp.generateSessionName());


		builder.setView(dialoglayout);
		// Not cancelable, so the dialog closes only through Cancel or Done.
		builder.setCancelable(false);
		builder.setTitle("Please enter new sessions name and select roster");
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		@Override
			public void onClick(DialogInterface dialog, int which) {
				//Do nothing
			}
		});
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no valid roster only a toast is shown; the dialog still closes because the
				// AlertDialog buttons dismiss it, and no session is added.
				if(!isMappingOk || roster==null){
					Toast.makeText(getActivity(),"Please select correct roster", Toast.LENGTH_SHORT).show();
					return;
				}
				SessionBasic session = new SessionBasic();
				String strSession = edtSessionName.getText().toString();
				session.setSessionName(strSession);
				session.setSessionStatus(1);
				session.setSessionRoster(roster);
				// m_container was set by an earlier updateView; the following updateView loads the
				// list again so the new session shows up.
				m_container.addSession(session);
				updateView();
			}
		});
		builder.show(); 

	}

	/**
	 * INVISIBLE hides the empty text but keeps its layout space.
	 */
	private void setLocalSessionTextViewVisibility(){
		if(m_sessions.size()>0)
			tvLocalSession.setVisibility(View.INVISIBLE);
		else
			tvLocalSession.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSessionSelected(SessionBasic session){
		MainActivity.gLogger.putt("LocalSessionsFragment.onSessionSelected\n");
		Intent intent = new Intent();
		// The whole SessionBasic object goes in as the extra under the key "session_name" for the
		// calling activity's result.
		intent.putExtra("session_name", session);
		((SessionManagerActivity)getActivity()).setResult(Activity.RESULT_OK,intent);
		getActivity().finish();
	}

	@Override
	public void onRemoveSelected(int position) {
		MainActivity.gLogger.putt("LocalSessionsFragment.onRemoveSelected\n");
		//delete file
		String sessionName = SessionDbContainer.getInstance().getSessionName(position);
		FileManager.DeleteFile(Constants.SESSIONS_PATH + "/" + sessionName+".sql");	
		SessionDbContainer.getInstance().removesession(position);
		updateView();
	}

	@Override
	public void onUploadSelected(int position) {
		MainActivity.gLogger.putt("LocalSessionsFragment.onUploadSelected \n");
		((SessionManagerActivity)getActivity()).onUploadSession(m_sessions.get(position));

	}
}
