/*
 * Hosts the container root_frag_view, whose single child fragment is swapped to show the outcome
 * of a badge scan: member details, unknown badge, already scanned, attendance closed, scan prompt
 * or no active session. On attach the host activity must implement OnFragmentCreated, and it is
 * called back once the activity is created, which signals that the container view exists. Each
 * show or set method replaces the current child, does nothing when the fragment is not added, and
 * commits while allowing state loss.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class IEEERecordAttendanceSessionDefaultTabRootFragment extends Fragment {
    TextView tvLable;
    /**
     * Assigned in onAttach and used once, in onActivityCreated, to notify the host.
     */
    OnFragmentCreated mListener;

    /**
     * Callback the host activity must implement; onCreated fires after this fragment's layout,
     * including root_frag_view, has been inflated.
     */
    public interface OnFragmentCreated {
        void onCreated();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is checked at attach time, so a host without the interface fails
            // immediately with a ClassCastException that names the activity, rather than failing
            // later when onCreated is called.
            mListener = (OnFragmentCreated) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentCreatedE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. onCreateView\n");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; the layout must contain root_frag_view, which every swap method targets.
        View view = inflater.inflate(R.layout.session_tab_root_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. onActivityCreated\n");
        // mListener is set here because onAttach always runs before onActivityCreated and throws
        // rather than leaving the field unassigned.
        mListener.onCreated();
    }

    void setTagFoundFragment(String sessionName, String[] data, String roleType) {
        // When the fragment is not added the call is ignored, so a result arriving while detached
        // is dropped rather than queued.
        if (isAdded()) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. setTagFoundFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // replace removes whatever child is currently in root_frag_view, so only one result
            // screen shows at a time; the session name, row array and role reach the new fragment
            // through its arguments.
            transaction.replace(R.id.root_frag_view, IEEERecordAttendanceSessionDefaultTabTagFoundFragment.newInstance(sessionName, data, roleType));
            // commitAllowingStateLoss lets the swap happen even after the activity has saved its
            // state, where commit() would throw IllegalStateException; the swap may then be
            // missing if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    void setTagNotFoundFragment() {
        if (isAdded()) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. setTagNotFoundFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Shows the unknown-badge screen; no data is passed.
            transaction.replace(R.id.root_frag_view, new IEEERecordAttendanceSessionDefaultTabTagNotFoundFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    void setTagAlreadyScannedFragment() {
        if (isAdded()) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. setTagAlreadyScannedFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Shows the duplicate-scan screen; no data is passed.
            transaction.replace(R.id.root_frag_view, new IEEERecordAttendanceSessionDefaultTabTagAlreadyScannedFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    void showAttendanceClosedFragment() {
        if (isAdded()) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. showAttendanceClosedFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Shows the attendance-closed screen in the same container.
            transaction.replace(R.id.root_frag_view, new IEEERecordAttendanceSessionAttendanceClosedFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    void showScanTagFragment() {
        if (isAdded()) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. showScanTagFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Shows the prompt to scan a badge.
            transaction.replace(R.id.root_frag_view, new IEEERecordAttendanceSessionDefaultTabStartScanFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    void showNoActiveSessionFragment() {
        if (isAdded()) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSessionDefaultTabRootFragment. showNoActiveSessionFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Shows the empty screen used when there is no active session.
            transaction.replace(R.id.root_frag_view, new IEEERecordAttendanceSessionDefaultTabEmptyFragment());
            transaction.commitAllowingStateLoss();
        }
    }
}
