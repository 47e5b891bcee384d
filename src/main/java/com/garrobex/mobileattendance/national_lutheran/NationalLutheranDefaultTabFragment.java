/*
 * Shows the latest scan result in a single TextView and tells the host activity when it is ready.
 * The host must implement OnFragmentCreated, which onAttach enforces; onCreateView binds the text
 * view, and onActivityCreated then calls onCreated, so the host can push text once the view
 * exists. Both setters do nothing while the fragment is not added.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class NationalLutheranDefaultTabFragment extends Fragment {

    OnFragmentCreated mListener;
    TextView tvTagID;

    public interface OnFragmentCreated {
        public void onCreated();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time rather than
            // at the later callback.
            mListener = (OnFragmentCreated) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentCreatedE");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. onCreateView\n");
        View rootView = inflater.inflate(
                R.layout.time_window_checkin_main_fragment, container, false);
        tvTagID = (TextView)rootView.findViewById(R.id.tvId);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. onActivityCreated\n");
        // Runs after onCreateView, so tvTagID is already bound when the host reacts.
        mListener.onCreated();
    }

    /**
     * Writes badge, first and last name, timestamp and walkup Yes or No as five lines; calls made
     * while the fragment is detached are dropped.
     */
    void setAttendeeInMainFragment(Attendee attendee) {
        if (this.isAdded()) {
            MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. setTagFoundFragment tagId = %s\n", attendee.getBadgeID());
            tvTagID.setText("Badge ID: " + attendee.getBadgeID() + "\n"+
                                    "First Name: " + attendee.getFirstName() + "\n" +
                                    "Last Name: " + attendee.getLastName() + "\n" +
                                    "Timestamp: " + attendee.getTimeStamp() + "\n" +
                                    "Walkup: " + (attendee.isWalkup() ? "Yes" : "No"));
        }
    }

    void setAttendeeText(String text) {
        if (this.isAdded()) {
            MainActivity.gLogger.putt("TimeWindowCheckinDefaultTabFragment. setAttendeeText text = %s\n", text);
            tvTagID.setText(text);
        }
    }

}
