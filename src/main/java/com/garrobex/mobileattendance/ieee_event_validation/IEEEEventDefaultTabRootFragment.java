/*
 * Hosts a single container, root_frag_view, whose content is swapped between a scan prompt, an
 * attendee-in-event view, an attendee-not-in-event view and a tag-not-found message. The hosting
 * activity must implement OnFragmentCreated. Once the activity is created, the fragment calls
 * onCreated to signal that the swap methods can now be used. Each swap builds a new child
 * fragment, passes any attendee map through that fragment's factory, and replaces whatever the
 * container held.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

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

import java.util.HashMap;

public class IEEEEventDefaultTabRootFragment extends Fragment {

    TextView tvLable;

    /**
     * Callback the activity implements to learn that this fragment's view exists and its container
     * can take replacements.
     */
    public interface OnFragmentCreated {
        void onCreated();
    }

    OnFragmentCreated mListener;

    /**
     * Casts the activity to the callback up front. A host without the interface then fails at
     * attach time with a message naming it, instead of failing later in onActivityCreated.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentCreated) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentCreatedE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEEEventDefaultTabRootFragment. onCreateView\n");
        // The inflated layout must contain R.id.root_frag_view, the container every swap method
        // targets.
        View v = inflater.inflate(R.layout.session_tab_root_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("IEEEEventDefaultTabRootFragment. onActivityCreated\n");
        // Runs only after the view hierarchy is built, so a listener that calls a swap method
        // right away finds the container in place.
        mListener.onCreated();
    }

    /**
     * The isAdded check skips the transaction while the fragment is not attached to an activity,
     * so a result that arrives then is dropped rather than shown.
     */
    void setAttendeeInEventFoundFragment(HashMap<String, String> eventData) {
        if(isAdded()) {
            MainActivity.gLogger.putt("IEEEEventDefaultTabRootFragment. setTagFoundFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.root_frag_view, IEEEEventDefaultTabTagFoundAttendeeInEventFragment.newInstance(eventData));
            // Allowing state loss lets the swap go through even after the activity has saved its
            // state, at the cost that the new child may not come back after recreation.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same guarded replacement as the in-event case, but the target view has no event-type field.
     */
    void setAttendeeNOTInEventFoundFragment(HashMap<String, String> eventData) {
        if(isAdded()) {
            MainActivity.gLogger.putt("IEEEEventDefaultTabRootFragment. setTagFoundFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.root_frag_view, IEEEEventDefaultTabTagFoundAttendeeNotInEventFragment.newInstance(eventData));
            transaction.commitAllowingStateLoss();
        }
    }

    void setTagNotFoundFragment() {
        if(isAdded()) {
            MainActivity.gLogger.putt("IEEEEventDefaultTabRootFragment. setTagNotFoundFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.root_frag_view, new IEEEEventDefaultTabTagNotFoundFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Puts the scan prompt back into the container, using the same guarded transaction that
     * tolerates state loss.
     */
    void showScanTagFragment() {
        if(isAdded()) {
            MainActivity.gLogger.putt("IEEEEventDefaultTabRootFragment. showScanTagFragment\n");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.root_frag_view, new IEEEEventDefaultTabStartScanFragment());
            transaction.commitAllowingStateLoss();
        }
    }
}
