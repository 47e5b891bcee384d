/*
 * Shows a dialog listing roster databases whose Sheet1 headers contain at least one event group,
 * and returns the one the user taps. onCreateView collects roster file names and starts
 * DBCheckHeadersTask. That task reads each file's headers off the main thread and keeps the files
 * for which HeadersParser yields a non-empty map. onPostExecute then fills the list with the names
 * stripped of ".sql", or shows a toast and closes the dialog when no file qualifies. A tap
 * dismisses the dialog and passes the name to the target fragment's onActivityResult as RESULT_OK,
 * so the caller must set a target fragment.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.RosterEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DBChooserFragment extends DialogFragment implements ListView.OnItemClickListener {
    View view;
    /**
     * Intent extra holding the chosen name without its ".sql" part.
     */
    public static final String DB_NAME = "db_name_from_intent";
    ListView lvDBnames;
    ProgressBar progressBar;
    List<String> listDBnames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the default dialog title; the layout supplies its own title view, which is
        // filled in onActivityCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialog_list_fragment, null, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        lvDBnames = (ListView) view.findViewById(R.id.lvNames);
        // Names come from RosterEngine.getRostersList(). The header check runs asynchronously, so
        // the list starts empty while the progress bar shows.
        List<String> dbNames = listFilesForFolder(new File(Constants.ROSTER_PATH));
        new DBCheckHeadersTask().execute(dbNames);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tv = (TextView) getDialog().findViewById(R.id.dialogTitle);
        tv.setText("DB Names List");
    }

    private void setupListViewAdapter(ArrayList<String> dbNames) {
        // The adapter shows these stripped names, so the names that onItemClick hands back also
        // lack ".sql".
        listDBnames = removeSQLExtension(dbNames);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, listDBnames);
        lvDBnames.setAdapter(adapter);
        lvDBnames.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        Intent intent = new Intent();
        // Returns the tapped item's text, which is the name with ".sql" removed.
        intent.putExtra(DB_NAME, parent.getItemAtPosition(position).toString());

        getTargetFragment().onActivityResult(getTargetRequestCode(),
                Activity.RESULT_OK, intent);
    }

    private  List<String> listFilesForFolder(final File folder) {
        List<String> list = new ArrayList<String>();

        for (final File fileEntry : RosterEngine.getRostersList()) {
            list.add(fileEntry.getName());
        }
        return list;
    }

    /**
     * Returns a new list. replace removes every ".sql" occurrence, not just a trailing one, so
     * "roster.sql" becomes "roster"; an empty input gives an empty list.
     */
    private static List<String> removeSQLExtension(List<String> dbNames) {
        ArrayList<String> clone = new ArrayList<String>(dbNames.size());
        for(String item: dbNames) clone.add(new String(item));
        List<String> list = new ArrayList<String>();

        if (clone.size() > 0) {
            for (String fileName : clone) {
                fileName = fileName.replace(".sql", "");
                list.add(fileName);
            }
        }
        return list;
    }

    class DBCheckHeadersTask extends AsyncTask<List<String>, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<String> doInBackground(List<String>... params) {
            // Only the first parameter list is read.
            List<String> dbNames = params[0];
            ArrayList<String> dbWithCorrectHeaders = new ArrayList<>();

            if (dbNames != null && dbNames.size() > 0) {
                for (int i = 0; i < dbNames.size(); i++) {
                    HashMap<String, ArrayList<String>> map = null;
                    // A null header array or a null parse result drops the file without notice;
                    // only files with at least one parsed group are kept.
                    String[] headers = IEEEEventValidationSetupFragment.getHeaders(dbNames.get(i), "Sheet1");
                    if (headers != null) {
                        MainActivity.gLogger.putt(("DBCheckHeadersTask headers ok\n"));
                        HeadersParser parser = new HeadersParser();
                        map = parser.parseHeaders(headers);
                    } else {
                        MainActivity.gLogger.putt(("DBCheckHeadersTask header not OK\n"));
                    }
                    if (map != null) {
                        Set<String> event = map.keySet();
                        if (event.size() > 0) {
                            dbWithCorrectHeaders.add(dbNames.get(i));
                            MainActivity.gLogger.putt(("DBCheckHeadersTask event found\n"));
                        } else {
                            MainActivity.gLogger.putt(("DBCheckHeadersTask event not found\n"));
                        }
                    }

                }
            }
            return dbWithCorrectHeaders;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the task ran, so the result is dropped
            // rather than touching the activity or views.
            if (getActivity() == null) {
                return;
            }
            if (result != null && result.size() > 0) {
                setupListViewAdapter(result);
            } else {
                // With no usable database the dialog closes itself, and the target fragment
                // receives no result.
                Toast.makeText(getActivity(), "Correct DB for this task not found!", Toast.LENGTH_LONG).show();
                dismiss();
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
