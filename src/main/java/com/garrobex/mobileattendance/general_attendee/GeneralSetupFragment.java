package com.garrobex.mobileattendance.general_attendee;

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

/**
 * First screen of the general check-in: checks the attendee and session DBs in the roster folder,
 * loads their mapping, lists today's sessions and starts the main fragment for the chosen one. A
 * grid left from the last session is offered to continue or upload first.
 */
public class GeneralSetupFragment extends Fragment {

    ListView listView;
    private Button btnProcced;
    private TextView tvSessionName;
    private AttendeeSession selectedSession;
    private OnSelectClassListener mListener;
    Activity m_activity;
    /**
     * Stored grid name without folder or ".sql". It is empty when no grid was saved.
     */
    String m_strLastGrid;

    public interface OnSelectClassListener {
        void onStartShowMainFragment(AttendeeSession attendeeSession, boolean isLoadLastSession);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("GeneralSetupFragment.onCreate\n");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("GeneralSetupFragment.onCreateView\n");
        View v = inflater.inflate(R.layout.national_lutheran_setup, container, false);

        tvSessionName = (TextView) v.findViewById(R.id.textViewSelectedClass);

        btnProcced = (Button) v.findViewById(R.id.buttonProceed);
        btnProcced.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleProccedButton();
            }
        });
        return v;
    }

    /**
     * m_activity is later cast to GeneralMainActivity in the dialog and proceed handlers. The host
     * must therefore be that class as well as an OnSelectClassListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_activity = activity;
        MainActivity.gLogger.putt("GeneralSetupFragment.onAttach\n");
        try {
            mListener = (OnSelectClassListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectClassListener");
        }
    }

    /**
     * Must run before isLastGridPresent. The "" default keeps m_strLastGrid non-null for its
     * length() call.
     */
    private void loadPreferences() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        m_strLastGrid = sharedPref.getString(Constants.PREF_GENERAL_ATTENDEE_LAST_GRID, "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("GeneralSetupFragment.onActivityCreated\n");

        loadPreferences();

        // Each check shows its own exit alert on failure. Because of short-circuiting, the mapping
        // is not checked when a DB file is missing.
        if (checkDBIsPresent() && checkDBMapping()) {

            GeneralDBEngine dbEngine = GeneralDBEngine.getInstance();
            dbEngine.openSession();
            // Copied into a new ArrayList, so the adapter holds its own list.
            ArrayList<AttendeeSession> sessionList = new ArrayList<AttendeeSession>(dbEngine.getAttendeeSessions());

            listView = (ListView) getView().findViewById(R.id.listClasses);

            // With no sessions, the selection label row, its caption and the proceed button are
            // hidden, and only the empty view remains.
            if (sessionList.size() == 0) {
                getView().findViewById(R.id.ll2).setVisibility(View.GONE);
                getView().findViewById(R.id.textView2).setVisibility(View.GONE);
                listView.setEmptyView(getView().findViewById(android.R.id.empty));
                btnProcced.setVisibility(View.GONE);
            } else {
                getView().findViewById(android.R.id.empty).setVisibility(View.GONE);

                final SessionAdapter adapter = new SessionAdapter(getActivity(), android.R.layout.simple_list_item_1, sessionList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // While the last grid is still on disk no new session can be chosen.
                        if (isLastGridPresent()) {
                            oldGridExistShowNotify();
                        } else {
                            // The choice is kept until another row is clicked. The green label
                            // marks that a session has been chosen.
                            selectedSession = (AttendeeSession) parent.getItemAtPosition(position);
                            tvSessionName.setText(selectedSession.getSessionTitle());
                            tvSessionName.setBackgroundColor(Color.GREEN);
                        }
                    }
                });
            }
        }
        // Runs whether or not the DB checks passed.
        if (isLastGridPresent()) {
            oldGridExistShowNotify();
        }
    }

    /**
     * True only when the stored name is non-empty and its file exists. For example, a name "grid1"
     * checks FOLDER_PATH + "/grid1.sql".
     */
    private boolean isLastGridPresent() {
        return m_strLastGrid.length() > 0 && FileManager.isFilePresent(Constants.FOLDER_PATH + "/" + m_strLastGrid + ".sql");
    }

    /**
     * The dialog cannot be dismissed: the user must either continue the stored session or upload
     * its grid.
     */
    private void oldGridExistShowNotify() {
        final AttendeeSession session = GeneralDBEngine.getAttendeeSessionFromGrid(Constants.FOLDER_PATH + "/" + m_strLastGrid + ".sql");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("You have not uploaded grid with session:\n" + "Session: " + session.getSessionTitle()
                + "\nDate: " + session.getDate() + "\nStart time: " + session.getStartTime() + "\nEnd time: " + session.getEndTime());
        alertDialog.setCancelable(false);
        // The timer is set before the main fragment starts, here with isLoadLastSession true.
        alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((GeneralMainActivity) m_activity).setTimer(session);
                mListener.onStartShowMainFragment(session, true);
            }
        });
        alertDialog.setNeutralButton("Upload now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((GeneralMainActivity) m_activity).doUploadGrid(m_strLastGrid);
            }
        });
        alertDialog.show();
    }

    /**
     * Not cancelable. OK finishes the whole activity, since setup cannot go on.
     */
    private void showExitAlert(String strContent) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(strContent);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        alertDialog.show();
    }

    private boolean checkDBIsPresent() {
        MainActivity.gLogger.putt("GeneralSetupFragment.checkDBIsPresent\n");
        if (!GeneralDBEngine.isAttendeeDBExist()) {
            showExitAlert("Attendee DB file not found");
            return false;
        }
        if (!GeneralDBEngine.isSessionDBExist()) {
            showExitAlert("Session DB file not found");
            return false;
        }
        return true;
    }

    /**
     * Loads the column mapping, additional columns and date/time formats of both DBs, then checks
     * that the mapped columns are in the tables.
     */
    private boolean checkDBMapping() {
        MainActivity.gLogger.putt("GeneralSetupFragment.checkDBMapping\n");
        GeneralDBEngine dbEngine = GeneralDBEngine.getInstance();

        // Both mapping tables must exist and be correct. If not, none of the optional tables below
        // are read.
        if (!dbEngine.isAttendeeMappingTableExist() || !dbEngine.isAttendeeMappingCorrect()
                || !dbEngine.isSessionMappingTableExist() || !dbEngine.isSessionMappingCorrect()) {
            showExitAlert("DB mapping not correct.\nCan't start task");
            return false;
        }
        // Additional columns and session params come from optional tables, so each loader runs
        // only when its table exists.
        if (dbEngine.isAttendeeAdditColumsTableExist()) {
            dbEngine.getAttendeeAdditionalColumns();
        }
        if (dbEngine.isSessionAdditColumsTableExist()) {
            dbEngine.getSessionAdditionalColumns();
        }
        if (dbEngine.isSessionParamsTableExist()) {
            dbEngine.getTimeZone();
            dbEngine.getDateFormat();
            dbEngine.getTimeFormat();
        }

        // The header check comes last because it compares the tables against the mapping and
        // additional columns loaded above.
        if (!(GeneralDBEngine.isAttendeeHeadersOK() && GeneralDBEngine.isSessionHeadersOK())) {
            showExitAlert("DB headers not correct.\nCan't start task");
            return false;
        }
        return true;
    }

    /**
     * Without a chosen session only a toast is shown. A chosen session gets its timer set before
     * the main fragment starts with isLoadLastSession false.
     */
    private void handleProccedButton() {
        MainActivity.gLogger.putt("GeneralSetupFragment. handleProccedButton\n");
        if (selectedSession != null) {
            ((GeneralMainActivity) m_activity).setTimer(selectedSession);
            mListener.onStartShowMainFragment(selectedSession, false);
        } else {
            Toast.makeText(getActivity(), "Please select session", Toast.LENGTH_SHORT).show();
        }
    }
}
