/*
 * Shows a single tag text view and tells its host activity, through OnFragmentCreated, once the
 * activity has been created. onAttach casts the activity to that interface and throws if it does
 * not implement it. onActivityCreated fires the callback, which the check-in activity passes on to
 * its main fragment. Both setters write the same TextView and do nothing while the fragment is not
 * added.
 */
package com.garrobex.mobileattendance.time_window_ckeckin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class TimeWindowCheckinDefaultTabFragment extends Fragment{

	TextView						tvTagID;
	OnFragmentCreated 				mListener;

	public interface OnFragmentCreated {
		void onCreated();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (OnFragmentCreated) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentCreatedE");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. onCreateView\n");
		View view = inflater.inflate(R.layout.time_window_checkin_main_fragment, container, false);

		tvTagID	= (TextView) view.findViewById(R.id.tvId);

		return view;
	}

	public void onActivityCreated (Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. onActivityCreated\n");
		mListener.onCreated();
	}



	void setAttendeeTagIdFragment(String tagId){
		// tvTagID exists only after onCreateView, so updates made while the fragment is detached
		// are dropped.
		if (isAdded()) {
			MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. setTagFoundFragment tagId = %s\n", tagId);
			tvTagID.setText(tagId);
		}
	}

	void setAttendeeText(String text){
		if (isAdded()) {
			MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. setAttendeeText text = %s\n", text);
			tvTagID.setText(text);
		}
	}
}
