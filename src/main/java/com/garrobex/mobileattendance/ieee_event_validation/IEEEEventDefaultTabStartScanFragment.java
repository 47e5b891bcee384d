/*
 * Supplies the prompt view that the root fragment places in its container while it waits for a tag
 * scan. It only inflates session_tab_start_scan_fragment and returns it, reading no arguments and
 * keeping no state, so any new instance can replace a result view.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class IEEEEventDefaultTabStartScanFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEEEventDefaultTabStartScanFragment. onCreateView\n");
        View v = inflater.inflate(R.layout.session_tab_start_scan_fragment, container, false);
        v.findViewById(R.id.tvLable);
        return v;
    }
}
