/*
 * Lets the user pick a class from the roster database before attendance starts, or resume a grid
 * left from an earlier session. When the activity is created, onActivityCreated loads the last
 * grid name from preferences. It then checks that both database files exist and have correct
 * headers, and fills the list with classes from NationalLutheranDBEngine. Tapping a row stores it
 * in selectedClass, and the Proceed button sets the host timer and passes the class on through
 * OnSelectClassListener. If a grid file named by the saved preference still exists, a dialog
 * offers to continue or upload it, and row taps show that dialog instead of selecting.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.utils.FileManager;

import java.util.ArrayList;
import java.util.Set;

//*****************************************************************************
public class NationalLutheranSetupFragment extends Fragment {

    ListView listView;
    private Button btnProcced;
    private TextView tvClassName;
    /**
     * Stays null until a row is tapped, and handleProccedButton will not proceed while it is null.
     */
    private AttendeeClass selectedClass;
    /**
     * The host activity, cast to the callback interface in onAttach, receives the chosen class.
     */
    private OnSelectClassListener mListener;
    /**
     * Kept from onAttach and cast to NationalLutheranMainActivity for the timer and upload calls,
     * so the host must be that class.
     */
    Activity m_activity;
    /**
     * Name of the last session's grid file without its .sql suffix, looked up under
     * Constants.FOLDER_PATH; it is empty when none is saved.
     */
    String m_strLastGrid;

    //**********************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("NationalLutheranSetupFragment.onCreate\n");
        setHasOptionsMenu(true);
    }

    //**********************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("NationalLutheranSetupFragment.onCreateView\n");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.national_lutheran_setup, container, false);

        tvClassName = (TextView)v.findViewById(R.id.textViewSelectedClass);

        btnProcced = (Button)v.findViewById(R.id.buttonProceed);
        btnProcced.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleProccedButton();
            }
        });

        return v;
    }

    //**********************************************************************
    // Container Activity must implement this interface
    public interface OnSelectClassListener {
        void onStartShowMainFragment(AttendeeClass attendeeClass, boolean bContinueGrid);
    }

    //**********************************************************************
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_activity = activity;
        MainActivity.gLogger.putt("NationalLutheranSetupFragment.onAttach\n");
        try {
            // Fails at once with a clearer message when the host does not implement the callback,
            // since every selection is delivered through it.
            mListener = (OnSelectClassListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectClassistener");
        }

    }

    //**********************************************************************
    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.gLogger.putt("NationalLutheranSetupFragment.onDetach\n");
    }

    //**********************************************************************
    private void loadPreferences() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        // The default is empty, so the length checks in onActivityCreated treat a missing
        // preference as no leftover grid.
        m_strLastGrid = sharedPref.getString("national_lutheran_attendee_last_grid", "");
    }

    //**********************************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("NationalLutheranSetupFragment.onActivityCreated\n");

        // Must run before the leftover-grid checks below, which call length() on m_strLastGrid and
        // would throw on null.
        loadPreferences();

        // Short-circuits, so headers are checked only when both files exist and these checks raise
        // at most one exit alert.
        if(checkDBIsPresent() && checkDBHeaders()) {

            NationalLutheranDBEngine dbEngine = new NationalLutheranDBEngine();
            dbEngine.openRosterClass();

            Set<AttendeeClass> list = dbEngine.getAttendeeClasses();

            // Copied into a list because the adapter takes a List; the row order follows the set's
            // iteration order.
            ArrayList<AttendeeClass> classList = new ArrayList<AttendeeClass>(list);

            listView = (ListView) getView().findViewById(R.id.listClasses);

            // With no classes, the selection label, its caption and Proceed are hidden, and the
            // list shows the empty view instead.
            if (classList.size() == 0) {

                getView().findViewById(R.id.ll2).setVisibility(View.GONE);
                getView().findViewById(R.id.textView2).setVisibility(View.GONE);

                listView.setEmptyView(getView().findViewById(android.R.id.empty));
                btnProcced.setVisibility(View.GONE);
            } else {

                getView().findViewById(android.R.id.empty).setVisibility(View.GONE);

                final ClassAdapter adapter = new ClassAdapter(getActivity(), android.R.layout.simple_list_item_1, classList);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // While an unsent grid file exists, a tap selects nothing and reopens the
                        // continue-or-upload dialog instead.
                        if (m_strLastGrid.length() > 0 && FileManager.isFilePresent(Constants.FOLDER_PATH + "/" + m_strLastGrid+".sql")) {
                            oldGridExistShowNotify();
                        } else {
                            selectedClass = (AttendeeClass) parent.getItemAtPosition(position);
                            tvClassName.setText(selectedClass.getClassName());
                            // The green background marks that a class is chosen and Proceed will
                            // accept it.
                            tvClassName.setBackgroundColor(Color.GREEN);
                        }
                    }
                });
            }
        }
        // Runs even when the database checks failed, so the leftover-grid dialog can appear
        // alongside the exit alert.
        if(m_strLastGrid.length() > 0 && FileManager.isFilePresent(Constants.FOLDER_PATH + "/"+m_strLastGrid+".sql")){
            oldGridExistShowNotify();
        }
    }

    //**********************************************************************
    private void oldGridExistShowNotify(){
        // Reads the class details back from the leftover grid file itself, so the dialog describes
        // the grid that would be resumed.
        AttendeeClass  attendeeClass = NationalLutheranDBEngine.getAttendeeClassFromGrid(Constants.FOLDER_PATH + "/" + m_strLastGrid + ".sql");

        String timezone = null;
        // The time zone is shown only when it is set and is not the literal text NULL. For
        // example, start 08:00 with zone EST prints Start time: 08:00 (EST), while an empty zone
        // prints just 08:00.
        if( attendeeClass.getTimeZone() != null && !attendeeClass.getTimeZone().equals("NULL") && !attendeeClass.getTimeZone().equals("")) timezone = attendeeClass.getTimeZone();

        showLoadLastGridAlert(m_strLastGrid, "You have not uploaded grid with class:\n" + "Class name: " + attendeeClass.getClassName() + "\nClass ID: " +  attendeeClass.getClassID() + "\nStart time: " + attendeeClass.getStartTime() + (timezone == null ? "" : " (" + timezone + ")") + "\nEnd time: " + attendeeClass.getEndTime() + (timezone == null ? "" : " (" + timezone + ")"), attendeeClass);
    }
    //**********************************************************************
    // Offers to continue or upload the grid left from the last session
    private void showLoadLastGridAlert(final String lastGrid, String strContent, final AttendeeClass attendeeClass) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(strContent);
        // Not cancellable, so the user has to choose Continue or Upload now.
        alertDialog.setCancelable(false);// default true
        alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            // Continue restarts the host timer from the saved class end time and zone, then opens
            // the main screen with bContinueGrid true, unlike Proceed, which passes false.
            public void onClick(DialogInterface dialog, int which) {
                ((NationalLutheranMainActivity) m_activity).setTimer(attendeeClass.getEndTime(), attendeeClass.getTimeZone());

                mListener.onStartShowMainFragment(attendeeClass, true);
            }
        });
        alertDialog.setNeutralButton("Upload now", new DialogInterface.OnClickListener() {
            // Hands the leftover grid name to the host for upload and does not open the main
            // screen.
            public void onClick(DialogInterface dialog, int which) {
                ((NationalLutheranMainActivity) m_activity).doUploadGrid(lastGrid);
            }
        });
        alertDialog.show();
    }
    //**********************************************************************
    private void showExitAlert(String strContent) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(strContent);
        // Not cancellable, so the only way out is OK, which finishes the host activity.
        alertDialog.setCancelable(false);// default true
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        alertDialog.show();
    }

    //**********************************************************************
    private boolean checkDBHeaders() {
        MainActivity.gLogger.putt("NationalLutheranSetupFragment.checkDBHeaders\n");
        new NationalLutheranDBEngine();

        boolean retVal = true;
        // Both header checks run before their results are combined, so each is computed even when
        // the other fails.
        boolean isClassOK = NationalLutheranDBEngine.isClassHeadersOK();
        boolean isEmloyeeOK = NationalLutheranDBEngine.isEmployeeHeadersOK();

        // One alert covers either failure, and the false return tells onActivityCreated to skip
        // loading classes.
        if (!(isEmloyeeOK && isClassOK)) {
            showExitAlert("DB headers not correct.\nCan't start task");
        }
        retVal =  isClassOK && isEmloyeeOK;

        return retVal;
    }

    //**********************************************************************
    private boolean checkDBIsPresent() {
        MainActivity.gLogger.putt("NationalLutheranSetupFragment.checkDBIsPresent\n");

        // The employee database is checked first; if it is missing, the class database is not
        // checked and only one alert appears.
        if (!NationalLutheranDBEngine.isEmployeeDBExist()) {
            showExitAlert("Employee DB file not found");
            return false;
        }
        if (!NationalLutheranDBEngine.isClassDBExist()) {
            showExitAlert("Class DB file not found");
            return false;
        }
        return true;
    }

    //**********************************************************************
    private void handleProccedButton() {
        MainActivity.gLogger.putt("IEEEEventValidationSetupFragment. handleProccedButton\n");
        // Without a selection only a toast appears. With one, the timer is set from the class end
        // time and zone before the host switches screens.
        if (selectedClass != null) {

            ((NationalLutheranMainActivity) m_activity).setTimer(selectedClass.getEndTime(), selectedClass.getTimeZone());

            // Passing false marks a fresh start rather than resuming the leftover grid.
            mListener.onStartShowMainFragment(selectedClass, false);
        } else {
            Toast.makeText(getActivity(), "Please select class", Toast.LENGTH_SHORT).show();
        }
    }

    //**********************************************************************
}
//**************************************************************************
