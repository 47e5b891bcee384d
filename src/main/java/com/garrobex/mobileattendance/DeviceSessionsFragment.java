/*
 * Base fragment for session screens: on attach it takes the host context as its interaction
 * listener, throwing a RuntimeException if the host does not implement it, and keeps the activity.
 * It clears the listener on detach, and subclasses supply session adding and list refreshing.
 */
package com.garrobex.mobileattendance;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

public abstract class DeviceSessionsFragment extends Fragment
{
	/**
	 * Set in onAttach(Context) and nulled in onDetach, so it is null outside the attached period.
	 */
	protected OnFragmentInteractionListener m_listener;
	protected Activity 						m_activity;	
	
	public interface OnFragmentInteractionListener 
	{
        void onFragmentInteraction(Uri uri);
        void OnGetSessions();
    }
	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) 
		{
			m_listener = (OnFragmentInteractionListener) context;
		} 
		else 
		{
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		MainActivity.gLogger.putt("DeviceSessionsFragment.onAttach\n");
		m_activity = activity;
	}	
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		m_listener = null;
	}	
	
	public abstract void addSession();
	public abstract void refreshSessionsList();
}
