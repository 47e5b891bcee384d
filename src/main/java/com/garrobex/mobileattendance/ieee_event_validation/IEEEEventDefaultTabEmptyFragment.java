/*
 * Shows an empty placeholder tab by inflating session_tab_empty_fragment and logging each view
 * creation; it holds no state.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class IEEEEventDefaultTabEmptyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEEEventDefaultTabEmptyFragment. onCreateView\n");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.session_tab_empty_fragment, container, false);
        return view;
    }
}
