/*
 * Shows a dialog that lets the user pick one child event from a chosen event group and reports the
 * choice to the fragment that opened it. newInstance packs the group-to-children map, the selected
 * group and the per-event status map into arguments. onCreate unpacks them and picks the selected
 * group's children for the spinner. On Add, the chosen event is marked "Added" in the status map,
 * and the map is returned through the target fragment's onActivityResult together with the event
 * name minus its group prefix. On No, RESULT_CANCELED is sent with a null intent. The caller must
 * set a target fragment before showing the dialog.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddAttendeeToEventDialogFragment extends DialogFragment {
    /**
     * Intent extra carrying the updated event status map.
     */
    public static final String EVENT_DATA = "events_data";
    /**
     * Intent extra carrying the chosen event with the group's leading characters dropped.
     */
    public static final String EVENT_EXTRACTED_CHILD = "event_extracted_child";
    HashMap<String, ArrayList<String>> eventGroupChildMap;
    HashMap<String, String> eventData;
    String selectedGroup;
    ArrayList<String> eventChildList;
    Spinner spinnerChildGroupEvent;

    /**
     * Arguments are kept when the framework re-creates the fragment, so the data travels through
     * the Bundle rather than through fields set by the caller.
     */
    public static AddAttendeeToEventDialogFragment newInstance(HashMap<String, ArrayList<String>> eventGroupChildMap, String selectedGroup, HashMap<String, String> eventData) {
        AddAttendeeToEventDialogFragment f = new AddAttendeeToEventDialogFragment();

        // Supply the group/child map, selected group and event data as arguments.
        Bundle args = new Bundle();
        args.putSerializable("group_child_map", eventGroupChildMap);
        args.putString("selected_group", selectedGroup);
        args.putSerializable("event_data", eventData);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("AddAttendeeToEventDialogFragment.onCreate\n");
        eventGroupChildMap = (HashMap) getArguments().getSerializable("group_child_map");
        eventData = (HashMap) getArguments().getSerializable("event_data");
        selectedGroup = getArguments().getString("selected_group");
        // Must be non-null, because onCreateDialog builds the spinner adapter from this list.
        eventChildList = eventGroupChildMap.get(selectedGroup);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_fragment_with_spinner, null);
        final Spinner spinnerChildGroupEvent = (Spinner) v.findViewById(R.id.spinnerChildGrroupEvent);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, eventChildList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerChildGroupEvent.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Attendee to event");
        builder.setMessage("");
        builder.setView(v)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.gLogger.putt("AddAttendeeToEventDialogFragment Add\n");
                        // User clicked Add button
                        AddAttendeeToEventDialogFragment.this.dismiss();
                        Intent intent = new Intent();
                        // Reads the spinner's current item. For example, with the group
                        // "Day1_Lunch_" and the item "Day1_Lunch_Meat", the extracted child is
                        // "Meat".
                        String selectedEvent = spinnerChildGroupEvent.getItemAtPosition(spinnerChildGroupEvent.getSelectedItemPosition()).toString();
                        String extractedChild = extractDifference(selectedEvent, selectedGroup);
                        ArrayList<String> listChildEvent = eventGroupChildMap.get(selectedGroup);
                        // The event is marked only if it appears in the selected group's list, and
                        // the value stored is the string "Added".
                        for (String child : listChildEvent) {
                            if (child.equals(selectedEvent))
                                eventData.put(selectedEvent, "Added");
                        }

                        intent.putExtra(EVENT_DATA, eventData);
                        intent.putExtra(EVENT_EXTRACTED_CHILD, extractedChild);
                        // The result is delivered by calling the target directly, right after
                        // dismiss, instead of going through an activity.
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, intent);
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.gLogger.putt("AddAttendeeToEventDialogFragment No\n");
                AddAttendeeToEventDialogFragment.this.dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_CANCELED, null);
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Drops the first group.length() characters of child, or returns child whole when it equals
     * the group. It does not check that child starts with group, and child must be at least as
     * long as group or substring throws.
     */
    private String extractDifference(String child, String group) {
        if (child.equals(group))
            return child;

        return child.substring(group.length(), child.length());
    }
}
