/*
 * Message view that setTagNotFoundFragment places in the root fragment's container. It inflates
 * its layout and writes fixed text into tvLable, where the embedded newline splits it over two
 * lines. It reads no arguments and keeps no state.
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

public class IEEEEventDefaultTabTagNotFoundFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEEEventDefaultTabTagNotFoundFragment.onCreateView\n");
        View v = inflater.inflate(R.layout.session_tab_fragment_tag_not_found, container, false);
        TextView tvLable = (TextView)v.findViewById(R.id.tvLable);
        tvLable.setText("Problem with Namebadge \n See Administrator");
        return v;
    }

}
