/*
 * Shows a tab page built from the red-background session layout, with a label saying the previous
 * RFID session is closed. It inflates the layout into the container without attaching it, sets the
 * label text, and keeps no state of its own.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.R;

import static com.garrobex.mobileattendance.MainActivity.gLogger;

public class IEEERecordAttendanceSessionAttendanceClosedFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        gLogger.putt("IEEERecordAttendanceSessionAttendanceClosedFragment. onCreateView\n");

        View view = inflater .inflate(R.layout.session_tab_fragment_red_background, container, false);
        TextView tvLable = (TextView)view.findViewById(R.id.tvLable);
        tvLable.setText("Previous RFID Session is Closed");

        return view;
    }
}
