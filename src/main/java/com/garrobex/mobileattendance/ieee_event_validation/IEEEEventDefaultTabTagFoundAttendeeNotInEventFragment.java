/*
 * Shows an attendee who was found but is not in the event, using the same argument-passing
 * lifecycle as the in-event view. newInstance puts the map into the argument Bundle and onCreate
 * restores it. onCreateView looks up five text views and onActivityCreated fills them. The
 * in-event view's event-type field has no counterpart here.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.util.HashMap;

public class IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment extends Fragment {

    TextView tvMemberID;
    TextView tvBadge;
    TextView tvFistName;
    TextView tvLastName;
    TextView tvCompany;
    String sessionName;
    String roleType;
    HashMap<String,String> data;

    /**
     * Stores the map under event_data as a Serializable, so it is kept when the framework
     * recreates the fragment from its arguments.
     */
    public static IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment newInstance(HashMap<String,String> eventData) {
        IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment fragment = new IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment();

        MainActivity.gLogger.putt("IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment. newInstance\n");

        Bundle args = new Bundle();
        args.putSerializable("event_data", eventData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment.onCreate\n");

        // Requires the arguments set by newInstance; without them getArguments returns null.
        data = (HashMap<String,String>)getArguments().getSerializable("event_data");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment.onCreateView\n");
        View v = inflater.inflate(R.layout.session_tab_found_tag_not_in_event_fragment, container, false);
        tvMemberID = (TextView)v.findViewById(R.id.tvMemberID);
        tvBadge = (TextView)v.findViewById(R.id.tvBadge);
        tvFistName = (TextView)v.findViewById(R.id.tvFistName);
        tvLastName = (TextView)v.findViewById(R.id.tvLastName);
        tvCompany = (TextView)v.findViewById(R.id.tvCompany);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment.onActivityCreated\n");

        // Reads the same fixed keys that getAttendeeFromEvent fills; an absent key gives null,
        // which shows as empty text.
        if(data != null){
            tvMemberID.setText(data.get("Member_ID"));
            tvBadge.setText(data.get("Badge"));
            tvFistName.setText(data.get("First_Name"));
            tvLastName.setText(data.get("Last_Name"));
            tvCompany.setText(data.get("Company_Name"));
        }
    }

}
