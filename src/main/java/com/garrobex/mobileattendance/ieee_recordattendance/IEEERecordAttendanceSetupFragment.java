/*
 * Lets the user pick three roster database files (session event, subgroup active, subgroup list)
 * and a room, keeps those choices in shared preferences, and checks them before asking the host
 * activity to show the session screen. onAttach captures the host as the listener, and
 * onCreateView wires three chooser buttons and the proceed button. onActivityCreated restores the
 * saved choices, warns about missing files and fills the room spinner from the session database.
 * Chooser results come back through onActivityResult under the same request codes, and onPause
 * saves the choices. Proceed checks that the files exist, then checks headers and column contents,
 * then calls the listener.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IEEERecordAttendanceSetupFragment extends Fragment {
    /**
     * Each request code is passed both to the chooser dialog and as its target request code, and
     * onActivityResult switches on it to decide which label and field to update.
     */
    public static final int REQUEST_CHOOSE_SESSION_DB = 1;
    public static final int REQUEST_CHOOSE_SUBGROUP_DB = 2;
    public static final int REQUEST_CHOOSE_SUBGROUP_LIST_DB = 3;

    private Spinner roomSpinner;
	private Button btnProcced;
    private TextView tvDBSession;
    private TextView tvDBSubgroup;
    private TextView tvDBSubgroupList;

    /**
     * Set in onAttach from the host activity and called only by handleProccedButton, after every
     * file, header and column check has passed.
     */
    private OnShowSessionFragmentListener mListener;

    private List<String> readerIdList;
    /**
     * Distinct ROOM values from the session database, rebuilt on each updateReaderIdSpinner call;
     * it is null when that database yields no rows.
     */
    ArrayList<String> roomsList;
    /**
     * These three hold file names with a ".sql" suffix, relative to ROSTER_PATH, and hold "" when
     * nothing is chosen; the labels show the same names without the suffix.
     */
    private String strDBSession;
    private String strDBSubgroup;
    private String strDBSubgroupList;
    /**
     * Room restored from preferences; it is reselected in the spinner when it is still in the
     * list, and it is overwritten from the spinner on save.
     */
    private String storedSpinnerRoom;

    public static interface OnShowSessionFragmentListener {
        public void onShowSessionFragment();
    } 

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onCreate\n");

        setHasOptionsMenu(true);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onCreateView\n");

        View v =  inflater.inflate(R.layout.ieee_record_attendance_setup, container, false);

        roomSpinner = (Spinner) v.findViewById(R.id.spinnerDeviceID);

        btnProcced = (Button) v.findViewById(R.id.buttonProceed);

        btnProcced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleProccedButton();
            }
        });

        // Each of the three image buttons opens the same chooser dialog with its own request code,
        // and that code later selects which of the three fields receives the result.
        ImageButton btnSessionDB = (ImageButton)v.findViewById(R.id.imageButtonSessionDB);
        btnSessionDB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showChooseDialog(REQUEST_CHOOSE_SESSION_DB);
			}
		});
        tvDBSession = (TextView) v.findViewById(R.id.textDBSession);

        ImageButton btnSubgroupDB = (ImageButton)v.findViewById(R.id.imageButtonSubgroupDB);
        btnSubgroupDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog(REQUEST_CHOOSE_SUBGROUP_DB);
            }
        });
        tvDBSubgroup = (TextView) v.findViewById(R.id.textDBSubgroup);

        ImageButton btnSubgroupListDB = (ImageButton) v.findViewById(R.id.imageButtonSubgroupListDB);
        btnSubgroupListDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog(REQUEST_CHOOSE_SUBGROUP_LIST_DB);
            }
        });
        tvDBSubgroupList = (TextView) v.findViewById(R.id.textDBSubgroupList);

        return v;
    }
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onAttach\n");

        try {
            // The host must implement the listener; the cast is repeated in a new exception with a
            // clearer message so a wrong host fails as soon as the fragment is attached.
            mListener = (OnShowSessionFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnShowSessionFragmentListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onDetach\n");
    }

    private void loadPreferences() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment. loadPreferences\n");

        // All four values use keys with the "ieee_" prefix in the private "MA-prefs" file; a
        // missing key yields "", which the rest of the fragment treats as "not chosen".
        SharedPreferences mySharedPrefs = getActivity()
                .getSharedPreferences("MA-prefs", Activity.MODE_PRIVATE);

        strDBSession = mySharedPrefs.getString("ieee_session_list_db", "");
        strDBSubgroup = mySharedPrefs.getString("ieee_subgroup_active_db", "");
        strDBSubgroupList = mySharedPrefs.getString("ieee_subgroup_list_db", "");
        storedSpinnerRoom = mySharedPrefs.getString("ieee_room", "");
    }

    private void savePreferences() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment. savePreferences\n");

        SharedPreferences mySharedPrefs = getActivity()
                .getSharedPreferences("MA-prefs", Activity.MODE_PRIVATE);

        SharedPreferences.Editor pref = mySharedPrefs.edit();

        pref.putString("ieee_session_list_db", strDBSession);
        pref.putString("ieee_subgroup_active_db", strDBSubgroup);
        pref.putString("ieee_subgroup_list_db", strDBSubgroupList);
        // The room is read from the spinner only when it has an adapter; otherwise the loaded
        // value is written back unchanged, so a failed room load does not erase the saved room.
        if (roomSpinner != null && roomSpinner.getAdapter() != null) {
            storedSpinnerRoom = roomSpinner.getItemAtPosition(roomSpinner.getSelectedItemPosition())
                    .toString();
        }
        pref.putString("ieee_room", storedSpinnerRoom);

        // commit() writes synchronously before onPause returns.
        pref.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onActivityCreated\n");

        // This runs after onCreateView, so the labels and spinner used below already exist; the
        // checks below read the fields that loadPreferences has just set.
        loadPreferences();


        // The label is set whether or not the file exists, but the spinner is filled only when it
        // exists, because getRoomsList opens that file.
        if (!strDBSession.equals("")) {
            if (!isDatabaseExist(Constants.ROSTER_PATH + "/" + strDBSession)) {
                MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.Can't found Session Event file!\n");
                Toast.makeText(getActivity(),
                        "Can't found Session Event file " + removeSQLExtension(strDBSession)
                                + " on this device.\n Pick a new file", Toast.LENGTH_LONG).show();
                tvDBSession.setText(removeSQLExtension(strDBSession));
            } else {
                tvDBSession.setText(removeSQLExtension(strDBSession));
                updateReaderIdSpinner();
            }
        }

        // For the two subgroup files a missing file only triggers a warning; the name is still
        // shown, and handleProccedButton checks again before going on.
        if (!strDBSubgroup.equals("")) {
            if (!isDatabaseExist(Constants.ROSTER_PATH + "/" + strDBSubgroup)) {
                MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.Can't found Transformers Subgroup Active file!\n");
                Toast.makeText(getActivity(),
                        "Can't found Transformers Subgroup Active file " + removeSQLExtension(strDBSubgroup)
                                + " on this device.\n Pick a new file", Toast.LENGTH_LONG).show();
            }
            tvDBSubgroup.setText(removeSQLExtension(strDBSubgroup));
        }

        if (!strDBSubgroupList.equals("")) {
            if (!isDatabaseExist(Constants.ROSTER_PATH + "/" + strDBSubgroupList)) {
                MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.Can't found Transformers Subgroup List file!\n");
                Toast.makeText(getActivity(),
                        "Can't found Transformers Subgroup List file " + removeSQLExtension(strDBSubgroupList)
                                + " on this device.\n Pick a new file", Toast.LENGTH_LONG).show();
            }
            tvDBSubgroupList.setText(removeSQLExtension(strDBSubgroupList));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the chosen files and room for the next onActivityCreated, which
        // reloads them.
        savePreferences();
    }

    private void updateReaderIdSpinner() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.updateReaderIdSpinner\n");

        roomsList = getRoomsList(strDBSession);

        // A fresh adapter replaces any earlier one. The saved room is reselected only when it is
        // still in the new list; otherwise the spinner keeps its default first item.
        if (roomsList != null && roomsList.size() > 0) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.updateReaderIdSpinner roomsList != null && roomsList.size() > 0\n");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, roomsList);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            roomSpinner.setAdapter(adapter);

            if (!storedSpinnerRoom.equals("") && roomsList.contains(storedSpinnerRoom)) {
                MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.updateReaderIdSpinner !storedSpinnerReaderId.equals\n");
                int spinnerPosition = adapter.getPosition(storedSpinnerRoom);
                roomSpinner.setSelection(spinnerPosition);
            }
        } else {
            MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.updateReaderIdSpinner Cant get ROOM List\n");
            Toast.makeText(getActivity(), "Can't get ROOM List", Toast.LENGTH_LONG).show();
            // Clearing the adapter makes savePreferences keep the previously stored room instead
            // of reading from a stale list.
            roomSpinner.setAdapter(null);
        }
    }

    private void showChooseDialog(int requestCode) {
        DialogFragment newFragment = DBChooserDialogFragment.newInstance(requestCode);
        // Setting this fragment as the target, with the request code, ties the dialog's result to
        // this fragment's onActivityResult.
        newFragment.setTargetFragment(this, requestCode);
        newFragment.show(getFragmentManager(), newFragment.getClass().getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onActivityResult\n");
        String dbName;
        switch (requestCode) {
            case REQUEST_CHOOSE_SESSION_DB:
                if (resultCode == Activity.RESULT_OK) {
                    MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onActivityResult\n");

                    // The extra holds the name without an extension, and ".sql" is added below:
                    // "roster" becomes "roster.sql". A null name or a result other than OK leaves
                    // the earlier choice unchanged.
                    dbName = data.getStringExtra("com.garrobex.mobileattendance.ieee_recordattendance.dbname");

                    MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onActivityResult REQUEST_CHOOSE_SESSION_DB selected DB = %s\n", dbName);

                    if (dbName != null) {
                        tvDBSession.setText(dbName);
                        strDBSession = dbName + ".sql";
                        // Only the session choice refreshes the spinner, because the rooms come
                        // from that database.
                        updateReaderIdSpinner();
                    }
                }
                break;
            case REQUEST_CHOOSE_SUBGROUP_DB:
                if (resultCode == Activity.RESULT_OK) {
                    dbName = data.getStringExtra("com.garrobex.mobileattendance.ieee_recordattendance.dbname");

                    MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onActivityResult REQUEST_CHOOSE_SUBGROUP_DB selected DB = %s\n", dbName);

                    if (dbName != null) {
                        tvDBSubgroup.setText(dbName);
                        strDBSubgroup = dbName + ".sql";
                    }
                }
                break;
            case REQUEST_CHOOSE_SUBGROUP_LIST_DB:
                if (resultCode == Activity.RESULT_OK) {
                    dbName = data.getStringExtra("com.garrobex.mobileattendance.ieee_recordattendance.dbname");

                    MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.onActivityResult REQUEST_CHOOSE_SUBGROUP_LIST_DB selected DB = %s\n", dbName);

                    if (dbName != null) {
                        tvDBSubgroupList.setText(dbName);
                        strDBSubgroupList = dbName + ".sql";
                    }
                }
                break;
        }
    }

    /**
     * Opens the given session file, collects the distinct non-null ROOM values from Sheet1 and
     * closes it again. It returns null, not an empty list, when the column has no rows.
     */
    private ArrayList<String> getRoomsList(String db) {
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.getReaderIDList for DB = %s\n", db);
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(db);
        ArrayList<String> roomsList = dataProvider.getValueSet(
                "Sheet1",
                "ROOM"
        );
        dataProvider.closeRoster();

        return roomsList;
    }

    private void handleProccedButton() {
        MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment. handleProccedButton\n");

        // The checks run in a fixed order: the session, subgroup active and subgroup list files
        // under ROSTER_PATH, then the attendee database at its own full path. The first failure
        // shows a toast and stops.
        if (strDBSession.equals("") || !isDatabaseExist(Constants.ROSTER_PATH + "/" + strDBSession)) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.handleProccedButton Event Attendee DB not found!\n");
            Toast.makeText(
                    getActivity(),
                    "Event Attendee DB not found!",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        if (strDBSubgroup.equals("") || !isDatabaseExist(Constants.ROSTER_PATH + "/" + strDBSubgroup)) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.handleProccedButton Subgroup Active DB not found!\n");
            Toast.makeText(
                    getActivity(),
                    "Subgroup Active DB not found!",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        if (strDBSubgroupList.equals("") || !isDatabaseExist(Constants.ROSTER_PATH + "/" + strDBSubgroupList)) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.handleProccedButton Subgroup List DB not found!\n");
            Toast.makeText(
                    getActivity(),
                    "Subgroup List DB not found!",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        if (!isDatabaseExist(Constants.ATTENDEE_DB_PATH)) {
            MainActivity.gLogger.putt("IEEERecordAttendanceSetupFragment.handleProccedButton Attendee DB not found!\n");
            Toast.makeText(
                    getActivity(),
                    "Attendee DB not found!",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // The files are known to exist at this point, so the header and column checks below open
        // real files; the listener is called only when all of them pass.
        if (isHeadersCorrect()) {
            mListener.onShowSessionFragment();
        }
    }

    /**
     * Check all DB headers and the required Session Event column values
     */
    private boolean isHeadersCorrect() {
        // Headers are checked first (subgroup active, subgroup list, session), then the session
        // columns one by one. The first failure shows an alert and returns false, so when the
        // method reaches the end, result is true.
        if (!isSubgroupActiveHeadersOK(strDBSubgroup)) {
            showAlert("Subgroup Active DB headers not correct");
            return false;
        }
        if (!isSubgroupListHeadersOK(strDBSubgroupList)) {
            showAlert("Subgroup List DB headers not correct");
            return false;
        }
        boolean result = isSessionHeadersOK(strDBSession);
        if (!result) {
            showAlert("Session Event DB headers not correct");
            return false;
        }
        // For each column the NULL check comes before the format check, so a NULL cell is reported
        // as empty rather than being passed on to the format check.
        if (isSubgroupIDColumnHasEmptyValues(strDBSession)) {
            showAlert("Session Event DB has column : SUBGROUP_ID with empty value(s)!!!");
            return false;
        }
        if (isRoomColumnHasEmptyValues(strDBSession)) {
            showAlert("Session Event DB has column : ROOM with empty value(s)!!!");
            return false;
        }
        if (isDateColumnHasEmptyValues(strDBSession)) {
            showAlert("Session Event DB has column : DATE with empty value(s)!!!");
            return false;
        }
        if (!isDateColumnHasCorrectDateFormat(strDBSession)) {
            showAlert("Session Event DB has wrong format of date in the column: DATE !!!");
            return false;
        }
        if (isStartTimeColumnHasEmptyValues(strDBSession)) {
            showAlert("Session Event DB has column : START_TIME with empty value(s)!!!");
            return false;
        }
        if (!isStartTimeColumnHasCorrectDateFormat(strDBSession)) {
            showAlert("Session Event DB has wrong format of time in the column: START_TIME !!!");
            return false;
        }

        return result;
    }

    /**
     * Check all headers in Transformers Subgroup Active table
     */
    public static boolean isSubgroupActiveHeadersOK(String dbName) {
        // The roster is closed before the header array is inspected. A null or empty header array
        // gives false. Extra columns are allowed, and names must match exactly, case included.
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        String[] headersSubgroupActive = dataProvider.getHeaders("Sheet1");
        dataProvider.closeRoster();
        if (headersSubgroupActive != null && headersSubgroupActive.length > 0) {
            List<String> headersSubgroupActiveList = Arrays.asList(headersSubgroupActive);
            return headersSubgroupActiveList.contains("MEMBER_ID")
                    && headersSubgroupActiveList.contains("FIRST_NAME")
                    && headersSubgroupActiveList.contains("LAST_NAME");
        }
        return false;
    }

    /**
     * Check all headers in Transformers Subgroup List table
     */
    public static boolean isSubgroupListHeadersOK(String dbName) {
        // Requires only NAME and SUBGROUP_ID; a file with those plus any other columns passes.
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        String[] headersSubgroupList = dataProvider.getHeaders("Sheet1");
        dataProvider.closeRoster();
        if (headersSubgroupList != null && headersSubgroupList.length > 0) {
            List<String> headersSubgroupListList = Arrays.asList(headersSubgroupList);
            return headersSubgroupListList.contains("NAME")
                    && headersSubgroupListList.contains("SUBGROUP_ID");
        }
        return false;
    }

    /**
     * Check all headers in Session Event table
     */
    public static boolean isSessionHeadersOK(String dbName) {
        // All ten listed columns must be present; if any one is missing, the result is false.
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        String[] headersSession = dataProvider.getHeaders("Sheet1");
        dataProvider.closeRoster();
        if (headersSession != null && headersSession.length > 0) {
            List<String> headersSessionList = Arrays.asList(headersSession);
            return headersSessionList.contains("DATE")
                    && headersSessionList.contains("EMAIL1")
                    && headersSessionList.contains("EMAIL2")
                    && headersSessionList.contains("EMAIL3")
                    && headersSessionList.contains("LAPSE1")
                    && headersSessionList.contains("LAPSE2")
                    && headersSessionList.contains("NAME")
                    && headersSessionList.contains("ROOM")
                    && headersSessionList.contains("START_TIME")
                    && headersSessionList.contains("SUBGROUP_ID");
        }
        return false;
    }

    /**
     * Check whether SUBGROUP_ID column has empty values
     */
    public static boolean isSubgroupIDColumnHasEmptyValues(String dbName) {
        // Only SQL NULL cells count as empty here; a cell holding an empty string does not.
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        boolean isSubgroupIDColumnHasEmptyValues = dataProvider.isColumnHasEmptyValues(
                "Sheet1",
                "SUBGROUP_ID"
        );
        dataProvider.closeRoster();
        return isSubgroupIDColumnHasEmptyValues;
    }

    /**
     * Check whether ROOM column has empty values
     */
    public static boolean isRoomColumnHasEmptyValues(String dbName) {
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        boolean isRoomColumnHasEmptyValues = dataProvider.isColumnHasEmptyValues(
                "Sheet1",
                "ROOM"
        );
        dataProvider.closeRoster();
        return isRoomColumnHasEmptyValues;
    }

    /**
     * Check whether DATE column has empty values
     */
    public static boolean isDateColumnHasEmptyValues(String dbName) {
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        boolean isRoomColumnHasEmptyValues = dataProvider.isColumnHasEmptyValues(
                "Sheet1",
                "DATE"
        );
        dataProvider.closeRoster();
        return isRoomColumnHasEmptyValues;
    }

    /**
     * Check the format in DATE column
     */
    public static boolean isDateColumnHasCorrectDateFormat(String dbName) {
        // SimpleDateFormat is lenient by default and parses only a leading prefix, so values with
        // trailing text after a date in the dd.MM.yyyy pattern also pass. A column with no values
        // gives false.
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        boolean isRoomColumnHasEmptyValues = dataProvider.isColumnHasCorrectFormat(
                "Sheet1",
                "DATE",
                "dd.MM.yyyy"
        );
        dataProvider.closeRoster();
        return isRoomColumnHasEmptyValues;
    }

    /**
     * Check whether START_TIME column has empty values
     */
    public static boolean isStartTimeColumnHasEmptyValues(String dbName) {
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        boolean isRoomColumnHasEmptyValues = dataProvider.isColumnHasEmptyValues(
                "Sheet1",
                "START_TIME"
        );
        dataProvider.closeRoster();
        return isRoomColumnHasEmptyValues;
    }

    /**
     * Check the format in START_TIME column
     */
    public static boolean isStartTimeColumnHasCorrectDateFormat(String dbName) {
        // The pattern requires a 12-hour time plus an AM/PM marker: "09:30 AM" passes and "09:30"
        // fails. The marker text follows the default locale.
        IEEERecordDataProvider dataProvider = new IEEERecordDataProvider();
        dataProvider.openRoster(dbName);
        boolean isRoomColumnHasEmptyValues = dataProvider.isColumnHasCorrectFormat(
                "Sheet1",
                "START_TIME",
                "hh:mm a"
        );
        dataProvider.closeRoster();
        return isRoomColumnHasEmptyValues;
    }

    /**
     * Function used to show alert dialog with specific message
     */
    private void showAlert(String strContent) {
        // The dialog only shows the message; the OK button does nothing, and the caller returns
        // false right after showing it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(strContent);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        alertDialog.show();
    }

    /**
     * Function used to check that database is exist
     */
    private static boolean isDatabaseExist(String filePath) {
        // File.exists() is also true for a directory at that path.
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Function used to delete SQL extension from name
     */
    private static String removeSQLExtension(String dbName) {
        // replace removes every ".sql" occurrence, not only a trailing one: "x.sql" becomes "x",
        // and "x.sql.sql" also becomes "x". A null name is shown as the text "NULL".
        if (dbName != null) {
            dbName = dbName.replace(".sql", "");
        } else {
            return "NULL";
        }
        return dbName;
    }
}
