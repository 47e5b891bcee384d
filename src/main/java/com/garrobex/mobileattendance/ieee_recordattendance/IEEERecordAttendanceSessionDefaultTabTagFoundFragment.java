/*
 * Displays the member record for a scanned badge. newInstance packs the session name, a row array
 * and the role type into arguments; onCreate reads them back, onCreateView binds the views and
 * hides the extra fields, and onActivityCreated fills in the text. A tap counter on the first-name
 * view reveals the hidden session, member ID and badge fields on every third tap.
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

public class IEEERecordAttendanceSessionDefaultTabTagFoundFragment extends Fragment {
    TextView tvActiveName;
    TextView tvActiveName1;
    TextView tvMemberID;
    TextView tvMemberID1;
    TextView tvBadge;
    TextView tvBadge1;
    TextView tvFistName;
    TextView tvLastName;
    TextView tvCompany;
    TextView tvActiveRole;
    String sessionName;
    String data[];
    String roleType;

    /**
     * Values travel in the arguments bundle because the framework recreates fragments through the
     * no-argument constructor and restores only the arguments, so the record survives recreation.
     */
    public static IEEERecordAttendanceSessionDefaultTabTagFoundFragment newInstance(String sessionName, String data[], String roleType) {
        IEEERecordAttendanceSessionDefaultTabTagFoundFragment f = new IEEERecordAttendanceSessionDefaultTabTagFoundFragment();
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabTagFoundFragment. newInstance\n");
        Bundle args = new Bundle();
        args.putString("session_name", sessionName);
        args.putStringArray("row_data", data );
        args.putString("role_type", roleType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabTagFoundFragment.onCreate\n");

        sessionName = getArguments().getString("session_name");
        // data is null when the caller passed a null array; onActivityCreated checks for this
        // before indexing.
        data = getArguments().getStringArray("row_data");
        roleType = getArguments().getString("role_type");
    }

    /**
     * Tap counter for the first-name view; as an instance field it keeps counting while this
     * fragment instance lives.
     */
    int i = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabTagFoundFragment.onCreateView\n");
        View view = inflater.inflate(R.layout.session_tab_found_tag_fragment, container, false);
        tvActiveName = view.findViewById(R.id.tvActiveName);
        tvActiveName1 = view.findViewById(R.id.tvActiveName1);
        tvMemberID = view.findViewById(R.id.tvMemberID);
        tvMemberID1 = view.findViewById(R.id.tvMemberID1);
        tvBadge = view.findViewById(R.id.tvBadge);
        tvBadge1 = view.findViewById(R.id.tvBadge1);
        tvFistName = view.findViewById(R.id.tvFistName);
        tvFistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1 and 2 hide the fields, tap 3 shows them, and taps 4 and 5 hide them
                // again, so the extra fields stay visible only until the next tap.
                i++;
                if (i != 0 && i%3 == 0) {
                    showAdditionalFields();
                } else {
                    hideAdditionalFields();
                }
            }
        });
        tvLastName = view.findViewById(R.id.tvLastName);
        tvCompany = view.findViewById(R.id.tvCompany);
        tvActiveRole = view.findViewById(R.id.tvActiveRole);
        // The extra fields start hidden, so only the name, company and role show until the third
        // tap.
        hideAdditionalFields();
        return view;
    }

    private void hideAdditionalFields() {
        tvActiveName.setVisibility(View.GONE);
        tvMemberID.setVisibility(View.GONE);
        tvBadge.setVisibility(View.GONE);
        tvActiveName1.setVisibility(View.GONE);
        tvMemberID1.setVisibility(View.GONE);
        tvBadge1.setVisibility(View.GONE);
    }

    private void showAdditionalFields() {
        tvActiveName.setVisibility(View.VISIBLE);
        tvMemberID.setVisibility(View.VISIBLE);
        tvBadge.setVisibility(View.VISIBLE);
        tvActiveName1.setVisibility(View.VISIBLE);
        tvMemberID1.setVisibility(View.VISIBLE);
        tvBadge1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabTagFoundFragment.onActivityCreated\n");
        // onActivityCreated runs after onCreateView, so the views are bound; the session name is
        // set even when data is null.
        tvActiveName.setText(sessionName);
        // Indices 0 to 4 are member ID, badge, first name, last name and company, so a non-null
        // array must have at least five entries. The role is shown only when data is present, and
        // the views ending in 1 receive no text here.
        if (data != null) {
            tvMemberID.setText(data[0]);
            tvBadge.setText(data[1]);
            tvFistName.setText(data[2]);
            tvLastName.setText(data[3]);
            tvCompany.setText(data[4]);
            tvActiveRole.setText(roleType);
        }
    }
}
