/*
 * Dialog that lists the roster databases passing a header check picked by requestType and hands
 * the chosen name back to its target fragment. newInstance stores requestType in the arguments and
 * onCreate reads it back. onCreateView collects the roster file names and starts
 * DBRecordCheckHeadersTask, which filters them off the main thread. Its onPostExecute then either
 * fills the list with the ".sql" text stripped, or shows a toast and dismisses. A click dismisses
 * the dialog and calls the target fragment's onActivityResult with the name under DB_NAME, so the
 * caller must set a target fragment before showing it.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.RosterEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.garrobex.mobileattendance.MainActivity.gLogger;

public class DBChooserDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the picked name, which is the displayed name with ".sql" already
     * removed.
     */
    public static final String DB_NAME = "com.garrobex.mobileattendance.ieee_recordattendance.dbname";

    ListView lvDBnames;
    List<String> listDBnames;
    /**
     * 1, 2 or 3 picks the header check in doInBackground; -1 means no argument was given.
     */
    int requestType;

    ProgressBar progressBar;

    /**
     * someInt becomes requestType. The caller still has to set the target fragment that receives
     * the result.
     */
    public static DBChooserDialogFragment newInstance(int someInt) {

        DBChooserDialogFragment myFragment = new DBChooserDialogFragment();
        Bundle args = new Bundle();

        args.putInt("requestType", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Defaults to -1 when the argument is missing, so doInBackground returns an empty list and
        // the dialog shows the toast and closes.
        requestType = getArguments().getInt("requestType", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        gLogger.putt("DBChooserFragment.onCreateView\n");
        // requestFeature has to run before the dialog gets its content, and DialogFragment only
        // sets that content after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_list_fragment, null, false);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        lvDBnames = (ListView)view.findViewById(R.id.lvNames);
        List<String> dbNames = listFilesForFolder(new File(Constants.ROSTER_PATH));
        // The list stays empty behind the progress bar until the task's onPostExecute installs the
        // adapter.
        new DBRecordCheckHeadersTask(dbNames, requestType).execute();

        return view;
    }

    private void setupListViewAdapter(ArrayList<String> dbNames) {

        // Kept as a field because the click handler reads the displayed text, so the result
        // carries the name without ".sql".
        listDBnames = removeSQLExtension(dbNames);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listDBnames);
        lvDBnames.setAdapter(adapter);

        lvDBnames.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        gLogger.putt("DBChooserFragment.onActivityCreated\n");
        TextView tvTitle = (TextView) getDialog().findViewById(R.id.dialogTitle);
        tvTitle.setText("DB Names List");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

        dismiss();
        Intent intent = new Intent();
        intent.putExtra(DB_NAME, parent.getItemAtPosition(position).toString());
        // Dismisses first, then delivers RESULT_OK. getTargetFragment() must not be null here.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    /**
     * Collects only the bare file names, with no directory, of the files returned by
     * RosterEngine.getRostersList.
     */
    private List<String> listFilesForFolder(final File folder) {

        List<String> list = new ArrayList<>();

        for (final File fileEntry : RosterEngine.getRostersList()) {
            list.add(fileEntry.getName());
        }

        return list;
    }

    /**
     * String.replace drops every ".sql" in a name, not only a suffix: "a.sql" becomes "a", and
     * "my.sqlite" becomes "myite". An empty input gives an empty list.
     */
    private static List<String> removeSQLExtension(List<String> dbNames) {

        ArrayList<String> clone = new ArrayList<>(dbNames.size());
        for( String item: dbNames ) clone.add( new String(item) );

        List<String> list = new ArrayList<>();
        if(clone.size() > 0 ) {

            String newStr;
            for (String fileEntry : clone) {

                newStr = fileEntry.replace(".sql", "");
                list.add(newStr);
            }
        }

        return list;
    }

    class DBRecordCheckHeadersTask extends AsyncTask<Void, Void, ArrayList<String>> {

        List<String> dbNames;
        int type;

        DBRecordCheckHeadersTask(List<String> dbNames, int type) {

            this.dbNames = dbNames;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {

            ArrayList<String> dbWithCorrectHeaders = new ArrayList<>();

            // A null or empty name list, or type -1, skips all checks and returns an empty list.
            if ((dbNames != null) && (dbNames.size() > 0) && (type != -1)) {

                // Each branch keeps, in their original order, the names for which one static
                // header check of IEEERecordAttendanceSetupFragment returns true. Any other type,
                // such as 4, keeps none.
                if (type == 1) {

                    for (int index = 0; index < dbNames.size(); index++) {

                        if (IEEERecordAttendanceSetupFragment.isSessionHeadersOK(dbNames.get(index))) {
                            dbWithCorrectHeaders.add(dbNames.get(index));
                            gLogger.putt("DBRecordCheckHeadersTask isSessionHeadersOK OK\n");
                        } else {
                            gLogger.putt("DBRecordCheckHeadersTask isSessionHeadersOK not OK\n");
                        }
                    }
                } else if (type == 2) {

                    for (int index = 0; index < dbNames.size(); index++) {

                        if (IEEERecordAttendanceSetupFragment.isSubgroupActiveHeadersOK(dbNames.get(index))) {
                            dbWithCorrectHeaders.add(dbNames.get(index));
                            gLogger.putt("DBRecordCheckHeadersTask isSubgroupActiveHeadersOK OK\n");
                        } else {
                            gLogger.putt("DBRecordCheckHeadersTask isSubgroupActiveHeadersOK not OK\n");
                        }
                    }
                } else if (type == 3) {

                    for (int index = 0; index < dbNames.size(); index++) {

                        if (IEEERecordAttendanceSetupFragment.isSubgroupListHeadersOK(dbNames.get(index))) {
                            dbWithCorrectHeaders.add(dbNames.get(index));
                            gLogger.putt("DBRecordCheckHeadersTask isSubgroupListHeadersOK OK\n");
                        } else {
                            gLogger.putt("DBRecordCheckHeadersTask isSubgroupListHeadersOK not OK\n");
                        }
                    }
                }
            }

            return dbWithCorrectHeaders;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // The fragment may have been detached while the task ran, so there is no context for a
            // toast or adapter and the result is dropped.
            if (getActivity() == null) {
                return;
            }

            // An empty result dismisses the dialog with a toast instead of showing an empty list.
            // The progress bar is hidden in both cases.
            if ((strings != null) && (strings.size() > 0)) {

                setupListViewAdapter(strings);
            } else
            {
                Toast.makeText(getActivity(), "Correct DB for this task not found!", Toast.LENGTH_LONG).show();
                dismiss();
            }

            progressBar.setVisibility(View.GONE);
        }
    }
}
