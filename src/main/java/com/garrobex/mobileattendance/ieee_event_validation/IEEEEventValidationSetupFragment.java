/*
 * Setup screen that picks the event database and event group before a validation session starts.
 * The user chooses a database in DBChooserFragment; the "Sheet1" headers of that database are
 * parsed into a group-to-children map, and the group names fill the list. Tapping a group selects
 * it. Proceed checks that Attendee_DB.sql exists in the roster directory, then passes the map and
 * group to the host through OnShowEventFragmentListener. The chosen database name is kept in
 * "MA-prefs" under "ieee_event_db", the key the session screen reads.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class IEEEEventValidationSetupFragment extends Fragment {

    private String strDBEvent;
    private LinearLayout llEventName;

    /**
     * The host activity, cast in onAttach; it receives the map and group when Proceed succeeds.
     */
    private OnShowEventFragmentListener mListener;
    Activity m_activity;
    /**
     * Request code on the DB chooser's target fragment, checked in onActivityResult.
     */
    public static final int REQUEST_CHOOSE_SESSION_DB = 1;
    /**
     * Stays null until a list item is tapped and is reset when another database is chosen, so
     * Proceed cannot reuse a group from the old database.
     */
    private String selectedEventGroup;
    ListView listView;
    /**
     * Parsed group-to-children map; its keys fill the list and it is handed on by
     * handleProccedButton.
     */
    HashMap<String, ArrayList<String>> map;

    ImageButton btnEventDB;
    private TextView tvDBEvent;
    private TextView tvEvent;
    private Button btnProcced;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.onCreate\n");

        //used to tell the activity we have options menu items
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.onCreateView\n");

        View v = inflater.inflate(R.layout.ieee_event_validation, container, false);

        tvDBEvent = (TextView) v.findViewById(R.id.textDBEvent);
        tvEvent = (TextView) v.findViewById(R.id.textViewSelectedEvent);
        llEventName = (LinearLayout) v.findViewById(R.id.ll2);

        btnProcced = (Button) v.findViewById(R.id.buttonProceed);
        btnProcced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleProccedButton();
            }
        });

        btnEventDB = (ImageButton) v.findViewById(R.id.imageButtonEventDB);
        btnEventDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog(REQUEST_CHOOSE_SESSION_DB);
            }
        });

        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_activity = activity;

        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.onAttach\n");

        // Rethrows the cast failure with a message naming the interface the host must implement.
        try {
            mListener = (OnShowEventFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnShowEventFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.onDetach\n");
    }

    /**
     * An empty string means no database has been chosen yet; initEventsList then only shows a
     * toast.
     */
    private void loadPreferences() {
        SharedPreferences mySharedPrefs = getActivity().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        strDBEvent = mySharedPrefs.getString("ieee_event_db", "");
    }

    private void savePreferences(){
        SharedPreferences mySharedPrefs = getActivity().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        //Editor used for writing and saving changes to shared preferences
        SharedPreferences.Editor pref = mySharedPrefs.edit();

        // Called from onPause, so the last chosen database is saved whenever the screen leaves the
        // foreground.
        pref.putString("ieee_event_db", strDBEvent);

        //Commits your edits to the editor
        pref.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.onActivityCreated\n");
        // Preferences are loaded first, because initEventsList reads strDBEvent.
        loadPreferences();

        listView = (ListView) getView().findViewById(R.id.listEvents);
        initEventsList();
        if(!strDBEvent.equals("")){
            tvDBEvent.setText(removeSQLExtension(strDBEvent));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        savePreferences();
    }

    private void showChooseDialog(int requestCode) {

        DialogFragment fragment = new DBChooserFragment();
        fragment.setTargetFragment(this, requestCode);
        fragment.show(getFragmentManager(), fragment.getClass().getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chooser returns a name without an extension, e.g. "Conf", which is stored as
        // "Conf.sql". The old selection and its label are cleared before the list is rebuilt from
        // the new database.
        if (requestCode == REQUEST_CHOOSE_SESSION_DB && resultCode == Activity.RESULT_OK) {
            String dbName = data.getStringExtra("db_name_from_intent");
            if(dbName != null){
                tvDBEvent.setText(dbName);
                strDBEvent = dbName + ".sql";
                selectedEventGroup = null;
                tvEvent.setText("");
                initEventsList();
            }
        }
    }

    private void showAlert(String strContent)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(strContent);
        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        alertDialog.show();
    }

    private void initEventsList()
    {
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.initEventsList\n");

        if( !strDBEvent.equals("") )
        {
            MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.initEventsList db =%s\n",strDBEvent);

            // Column headers of the "Sheet1" table are the source of the event groups.
            String[] headers  = getHeaders(strDBEvent,"Sheet1");
            if( headers != null) {

                MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.initEventsList headers ok\n");

                map =  new HeadersParser().parseHeaders(headers);
            }
            else{
                showAlert("File not found <" + removeSQLExtension(strDBEvent) + ">: Can't get headers");
                MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.initEventsList cant get HEADERS!%s\n");
            }

            if (map != null){

                MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.initEventsList events ok\n");

                // The list shows the map's keys in key-set order, which HashMap does not fix.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.keySet()));
                listView.setAdapter(adapter);
            }else{
                showAlert("File not found <" + removeSQLExtension(strDBEvent) + ">: Can't get Events");
                MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.initEventsList cant get EVENS!!!%s\n");
            }
            // Tapping a row records the group, shows its name and marks the name bar green.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedEventGroup = (String) parent.getItemAtPosition(position);
                    tvEvent.setText(selectedEventGroup);
                    llEventName.setBackgroundColor(Color.GREEN);
                }
            });
        }
        else{
            Toast.makeText(getActivity(), "Please select DB", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the roster, reads the table's headers and closes it again. The caller treats a null
     * result as an unreadable file.
     */
    public static String[] getHeaders(String db, String table){
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.getHeadersList for DB = %s\n", db);

        String[] headers = null;
        IEEEValidationSetupDataProvider dataProvider = new IEEEValidationSetupDataProvider();
        dataProvider.openRoster(db);
        headers = dataProvider.getHeaders(table);
        dataProvider.closeRoster();
        return headers;
    }

    private void handleProccedButton() {
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment. handleProccedButton\n");

        // The attendee database is checked first, because the session engine opens that fixed file
        // name.
        if(!isDBExist("Attendee_DB.sql")){
            Toast.makeText(getActivity(), "Attendee DB not founded!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (map != null && selectedEventGroup != null)
            mListener.onShowEventFragment(map, selectedEventGroup);
        else
            Toast.makeText(getActivity(), "Please select event", Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans Constants.ROSTER_PATH for an exact file name match. listFiles returns null when the
     * path is not a readable directory, and that case gives false.
     */
    private boolean isDBExist(String dbName){
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment.isDBExist\n");
        File currentDir = new File(Constants.ROSTER_PATH);
        File [] files = currentDir.listFiles();
        if( files != null ) {
            for (File file : files) {
                if (file.getName().equals(dbName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every ".sql" occurrence, not only a trailing one; e.g. "Conf.sql" gives "Conf". Null
     * gives the text "NULL".
     */
    private static String removeSQLExtension(String dbName) {
        if(dbName != null){
            return dbName.replace(".sql", "");
        }
        return "NULL";
    }

    /**
     * Implemented by the host activity, which receives the map and group to start the session
     * screen.
     */
    public interface OnShowEventFragmentListener {
        void onShowEventFragment(HashMap<String, ArrayList<String>> eventGroupChildMap, String selectedEventGroup);
    }

}
