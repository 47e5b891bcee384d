/*
 * Scan-prompt screen that the root fragment places in its container: it inflates
 * session_tab_start_scan_fragment and keeps no arguments or state, so each swap builds a fresh
 * instance.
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

public class IEEERecordAttendanceSessionDefaultTabStartScanFragment  extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabStartScanFragment. onCreateView\n");
        View view = inflater.inflate(R.layout.session_tab_start_scan_fragment, container, false);
        TextView tvLable = view.findViewById(R.id.tvLable);
        return view;
    }
}
