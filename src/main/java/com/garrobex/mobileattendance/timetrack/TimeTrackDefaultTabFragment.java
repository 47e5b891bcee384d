/*
 * Fragment that shows either a web page or a badge-info text view. It picks a web page when shared
 * preferences "MA-prefs" hold a non-empty URL under DEFAULT_TIMETRACK_WEB_PAGE. The host activity
 * must implement OnFragmentCreated; onAttach enforces this and onActivityCreated calls it. A
 * FrameLayout is the root so onConfigurationChanged can drop its child and rebuild it from the
 * current preference. setAttendeeInMainFragment and setAttendeeText write only while the fragment
 * is added and a text view was found.
 */
package com.garrobex.mobileattendance.timetrack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class TimeTrackDefaultTabFragment extends Fragment
{
	/**
	 * Assigned only when the text layout is inflated. The two setters check it for null, so
	 * nothing is written while the web page is shown.
	 */
	TextView					tvTagID;
	FrameLayout					frameLayout;
	WebView 					myWebView;
	
	/**
	 * Key under which the page URL is read from "MA-prefs".
	 */
	public static final String 	DEFAULT_TIMETRACK_WEB_PAGE = "com.garrobex.mobileattendance.timetrack_WEB_PAGE";
	
	/**
	 * Set in onAttach and invoked once from onActivityCreated.
	 */
	OnFragmentCreated	mListener;  	// Our parent's handler - must implement our interface

	// Container Activity must implement this interface
	public interface OnFragmentCreated 
	{
		public void onCreated();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try { mListener = (OnFragmentCreated) activity; } 
		catch (ClassCastException e) {	throw new ClassCastException(activity.toString() + " must implement OnFragmentCreatedE"); }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. onCreateView\n");
		frameLayout = new FrameLayout(getActivity());
		View view;
		
		// A null or empty URL selects the text layout; any other value loads that URL in the
		// WebView.
		if (getDefaultPageURL() != null && getDefaultPageURL().length() > 0) 
		{
		  view = inflater.inflate(R.layout.timetrack_default_webview_main_fragment, container, false);
		  myWebView = (WebView) view.findViewById(R.id.webview);
		  myWebView.setInitialScale(1);

		  WebSettings webSettings = myWebView.getSettings();
		  webSettings.setJavaScriptEnabled(true);

		  myWebView.getSettings().setJavaScriptEnabled(true);
		  myWebView.getSettings().setUseWideViewPort(true);
		  myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		  // LOAD_NO_CACHE makes each load, including the rebuild on configuration change, fetch
		  // the page again.
		  myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		  myWebView.loadUrl(getDefaultPageURL());
		}
		else
		{
		  view = inflater.inflate(R.layout.time_window_checkin_main_fragment, container, false);
		  tvTagID = (TextView) view.findViewById(R.id.tvId);  
		}
		frameLayout.addView(view);

		// The frame is the root so its content can be swapped on configuration changes
		return frameLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	        super.onConfigurationChanged(newConfig);
			// Clearing first keeps a single child in the frame after the rebuild.
			frameLayout.removeAllViews();
	        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			if (getDefaultPageURL() != null && getDefaultPageURL().length() > 0) 
			{
				  // Inflated without a parent because addView attaches it to the frame below.
				  view = inflater.inflate(R.layout.timetrack_default_webview_main_fragment, null);
				  myWebView = (WebView) view.findViewById(R.id.webview);
				  myWebView.setInitialScale(1);

				  WebSettings webSettings = myWebView.getSettings();
				  webSettings.setJavaScriptEnabled(true);

				  myWebView.getSettings().setJavaScriptEnabled(true);
				  myWebView.getSettings().setUseWideViewPort(true);
				  myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				  myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				  myWebView.loadUrl(getDefaultPageURL());
			}
			else
			{
				  view = inflater.inflate(R.layout.time_window_checkin_main_fragment, null);
				  tvTagID = (TextView) view.findViewById(R.id.tvId);  
			}
			frameLayout.addView(view);
	}
	
	private String getDefaultPageURL() 
	{
		// Read from the app-private preferences file. The callers read it twice per build, so both
		// reads see the same stored value unless it changes in between.
		SharedPreferences sp = getActivity().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
		return sp.getString(DEFAULT_TIMETRACK_WEB_PAGE,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. onActivityCreated\n");
        mListener.onCreated();
	}
	
	public void setAttendeeInMainFragment(Attendee attendee)
	{
    	if (isAdded())
    	{
			MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. setTagFoundFragment tagId = %s\n", attendee.getBadgeID());
			if (tvTagID  != null) 
				tvTagID.setText("Badge ID: " +attendee.getBadgeID()+"\nTimestamp: "+attendee.getTimeStamp()+"\nSession: "+attendee.getSession());
    	}
	}
	
	 public void setAttendeeText(String TagID)
	 {
		 if (isAdded())
		 {
			 MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. setAttendeeText text = %s\n",TagID);
			 // Replaces the whole text with the given string, unlike setAttendeeInMainFragment,
			 // which formats three labelled lines.
			 if (tvTagID  != null)
				 tvTagID.setText(TagID);
		 }
	 }
}
