/*
 * Result screen for a badge that has already been checked in: it inflates the already-scanned
 * layout and sets its label text in code, replacing any text the layout defines. It takes no
 * arguments and keeps no state.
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

public class IEEERecordAttendanceSessionDefaultTabTagAlreadyScannedFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabTagNotFoundFragment.onCreateView\n");
        View view = inflater.inflate(R.layout.session_tab_fragment_tag_already_scanned, container, false);
        TextView tvLable = view.findViewById(R.id.tvLable);
        tvLable.setText("Already checked-in");
        return view;
    }
}
