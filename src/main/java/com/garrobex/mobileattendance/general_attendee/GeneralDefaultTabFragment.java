package com.garrobex.mobileattendance.general_attendee;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

/**
 * Default tab of the general check-in: shows the last checked-in attendee or a status text. The
 * host activity must implement OnFragmentCreated.
 */
public class GeneralDefaultTabFragment extends Fragment {

    OnFragmentCreated mListener;
    TextView tvTagID;

    public interface OnFragmentCreated {
        public void onCreated();
    }

    /**
     * Fails at attach time if the host does not implement OnFragmentCreated, so the later call in
     * onActivityCreated needs no check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentCreated) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentCreated");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("GeneralDefaultTabFragment. onCreateView\n");
        View rootView = inflater.inflate(R.layout.time_window_checkin_main_fragment, container, false);
        tvTagID = (TextView) rootView.findViewById(R.id.tvId);
        return rootView;
    }

    /**
     * The host is told only after onCreateView has set tvTagID, so its onCreated can already write
     * text into it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("GeneralDefaultTabFragment. onActivityCreated\n");
        mListener.onCreated();
    }

    /**
     * Does nothing while the fragment is not added. Otherwise it shows badge, first and last name,
     * time stamp and session title, one per line.
     */
    void setAttendeeInMainFragment(Attendee attendee) {
        if (this.isAdded()) {
            MainActivity.gLogger.putt("GeneralDefaultTabFragment. setAttendeeInMainFragment tagId = %s\n", attendee.getBadgeID());
            tvTagID.setText("Badge ID: " + attendee.getBadgeID() + "\n" +
                    "First Name: " + attendee.getFirstName() + "\n" +
                    "Last Name: " + attendee.getLastName() + "\n" +
                    "Timestamp: " + attendee.getCheckinTimestamp() + "\n" +
                    "Session: " + attendee.getSessionTitle());
        }
    }

    /**
     * Uses the same isAdded guard as above. The text replaces any attendee shown before.
     */
    void setAttendeeText(String text) {
        if (this.isAdded()) {
            MainActivity.gLogger.putt("GeneralDefaultTabFragment. setAttendeeText text = %s\n", text);
            tvTagID.setText(text);
        }
    }
}
