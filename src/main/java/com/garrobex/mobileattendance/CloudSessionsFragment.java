package com.garrobex.mobileattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.session.CloudSessionsContainer;
import com.garrobex.session.SessionBasic;
import com.garrobex.session.SessionDbContainer;

import java.util.ArrayList;

/**
 * Lists the sessions stored on CIH. The add button asks the hosting SessionManagerActivity to get
 * the list (CIH command 6), which fills CloudSessionsContainer and refreshes this tab. Picking a
 * cloud session makes it a local one and returns it like LocalSessionsFragment does.
 */
public class CloudSessionsFragment extends DeviceSessionsFragment implements SessionAdapter.OnSelected {

	RecyclerView m_recyclerView;
	ArrayList<SessionBasic> m_sessions;
	TextView tvEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.single_device_sessions_fragment, container, false);
		tvEmpty = (TextView) v.findViewById(R.id.tvLocalSessionEmptyText);
		tvEmpty.setText(R.string.no_cloud_sessions);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.gLogger.putt("CloudSessionsFragment.onActivityCreated\n");
		View v = getView();

		m_recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		m_recyclerView.setHasFixedSize(true);
		m_recyclerView.setLayoutManager(new LinearLayoutManager(m_activity));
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
	public void addSession() {
		MainActivity.gLogger.putt("CloudSessionsFragment.addSession\n");
		m_listener.OnGetSessions();
	}

	@Override
	public void refreshSessionsList() {
		MainActivity.gLogger.putt("CloudSessionsFragment.refreshSessionsList\n");
		updateView();
	}

	private void updateView() {
		if (m_recyclerView == null)
			return;
		m_sessions = CloudSessionsContainer.getInstance().getAllSessions();
		m_recyclerView.setAdapter(new SessionAdapter(this, m_sessions, true));
		tvEmpty.setVisibility(m_sessions.size() > 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onSessionSelected(SessionBasic session) {
		MainActivity.gLogger.putt("CloudSessionsFragment.onSessionSelected %s\n", session.getSessionName());
		SessionDbContainer local = SessionDbContainer.getInstance();
		if (local.getSessionStatusByName(session.getSessionName()) == -1)
			local.addSession(session.getSessionName(), SessionBasic.STATUS_NOTUPLOADED, session.getSessionRoster());
		Intent intent = new Intent();
		intent.putExtra("session_name", session);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	// takes the session off this device's copy of the cloud list only
	@Override
	public void onRemoveSelected(int position) {
		MainActivity.gLogger.putt("CloudSessionsFragment.onRemoveSelected\n");
		CloudSessionsContainer.getInstance().getAllSessions().remove(position);
		CloudSessionsContainer.getInstance().save();
		updateView();
	}

	@Override
	public void onUploadSelected(int position) {
		// cloud sessions are already on CIH; the short menu has no upload
	}
}
