/*
 * Supplies a blank placeholder page for the session's default tab by inflating
 * session_tab_empty_fragment without attaching it. It holds no state and sets no listeners.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobileattendance.R;

import static com.garrobex.mobileattendance.MainActivity.gLogger;

public class IEEERecordAttendanceSessionDefaultTabEmptyFragment  extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        gLogger.putt("IEEERecordAttendanceSessionDefaultTabEmptyFragment. onCreateView\n");

        View view = inflater.inflate(R.layout.session_tab_empty_fragment, container, false);
        return view;
    }
}
