package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garrobex.mobileattendance.MainActivity;

/**
 * Asked when the attendee DB already holds tag assignments and another source DB is chosen: the
 * attendee DB is rebuilt from the source (overwrite) or the source is merged into it.
 */
public class OverwriteOrMergeAttendeeDBDialogFragment extends DialogFragment {

    public interface OnOverwriteAttendeeDB {
        void onOverwriteAttendeeDBSelected(String sourceDB);

        void onMergeAttendeeDBWithSourceDB(String sourceDB);
    }

    private OnOverwriteAttendeeDB mListener;

    /**
     * The arguments go into the Bundle rather than fields, so the framework restores them if it
     * recreates the dialog.
     */
    public static OverwriteOrMergeAttendeeDBDialogFragment newInstance(String sourceDB, int filledRows) {
        OverwriteOrMergeAttendeeDBDialogFragment f = new OverwriteOrMergeAttendeeDBDialogFragment();
        Bundle args = new Bundle();
        args.putString("source_db", sourceDB);
        args.putInt("filled_rows", filledRows);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message, instead of failing later on the first
            // button press.
            mListener = (OnOverwriteAttendeeDB) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOverwriteAttendeeDB");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once and captured by both button listeners, so each reports the same source DB.
        final String sourceDB = getArguments().getString("source_db");
        // A missing "filled_rows" argument reads as 0.
        int filledRows = getArguments().getInt("filled_rows");
        MainActivity.gLogger.putt("OverwriteOrMergeAttendeeDBDialogFragment %s, filled rows %d\n", sourceDB, filledRows);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(sourceDB);
        builder.setMessage("Attendee DB already has " + filledRows + " assigned NFC tag(s).\n"
                + "Overwrite it with the new DB or merge the new DB into it?");
        builder.setPositiveButton("Overwrite", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mListener.onOverwriteAttendeeDBSelected(sourceDB);
            }
        });
        builder.setNeutralButton("Merge", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mListener.onMergeAttendeeDBWithSourceDB(sourceDB);
            }
        });
        // A null listener only dismisses the dialog, so cancelling calls neither callback and
        // nothing changes.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
