/*
 * Result screen for a badge that cannot be matched: it inflates the not-found layout and sets its
 * label in code to tell the user to see an administrator. It takes no arguments and keeps no
 * state.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class IEEERecordAttendanceSessionDefaultTabTagNotFoundFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabTagNotFoundFragment.onCreateView\n");
        View view = inflater.inflate(R.layout.session_tab_fragment_tag_not_found, container, false);
        TextView tvLable = view.findViewById(R.id.tvLable);
        tvLable.setText("Problem with Namebadge \n See Administrator");
        return view;
    }
}
