/*
 * Shows a problem message about an attendee, or about an unmatched scan, and reports through
 * OnCancelListener when it closes. It closes either on the submit button or by itself 2 s after
 * onCreate. The factories put the attendee, message and scan into the arguments Bundle, which
 * onCreate reads back. The listener goes into a static field instead, so every instance shares it
 * and the latest newInstance call replaces it. cancel hands back the attendee when one was given,
 * and the scan otherwise.
 */
package com.garrobex.mobileattendance.timetrack;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

public class ProblemAttendeeFragment extends Fragment {

    public static final String TAG = "ProblemAttendeeFragment";

    Handler handler;

    Attendee attendee;
    /**
     * A scan that matched no employee; set instead of attendee, and handed back on cancel.
     */
    String scan;
    String msg;
    /**
     * Static, so it is not stored in the arguments and not restored with them.
     */
    static OnCancelListener m_cancelListener;
    Button btn_submit;


    public static ProblemAttendeeFragment newInstance(OnCancelListener cancelListener,
                                                      Attendee attendee,
                                                      String msg)
    {
        ProblemAttendeeFragment f = new ProblemAttendeeFragment();
        MainActivity.gLogger.putt("ProblemAttendeeFragment. newInstance\n");

        Bundle args = new Bundle();
        args.putSerializable("attendee", attendee);
        args.putString("msg", msg);
        m_cancelListener = cancelListener;
        f.setArguments(args);

        return f;
    }

    public static ProblemAttendeeFragment newInstance(OnCancelListener cancelListener,
                                                      String scan,
                                                      String msg)
    {
        // The cast selects the attendee overload, giving a null attendee. The scan is then added
        // to the same arguments Bundle.
        ProblemAttendeeFragment f = newInstance(cancelListener, (Attendee) null, msg);
        f.getArguments().putString("scan", scan);
        return f;
    }

    /**
     * Only removes the pending auto-close. It is not a Fragment callback, so whatever hosts this
     * fragment has to call it.
     */
    public void onUserInteraction() {
        if (handler!=null) {
            handler.removeCallbacks(runnableAutoClose);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.gLogger.putt("ProblemAttendeeFragment.onCreate\n");
        attendee = (Attendee)getArguments().getSerializable("attendee");
        scan = getArguments().getString("scan");
        msg = getArguments().getString("msg");
        handler = new Handler();
        // The 2 s auto-close counts from creation, not from when the view appears.
        handler.postDelayed(runnableAutoClose, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback keeps a destroyed fragment from reporting a cancel later.
        if (handler!=null) handler.removeCallbacks(runnableAutoClose);
    }

    // Closes the message automatically if the user does not react in time
    Runnable runnableAutoClose = new Runnable() {
        @Override
        public void run() {
            // When no listener has been set, the timeout closes nothing and reports nothing.
            if (m_cancelListener!=null) cancel();
        }
    };

    private void cancel() {
        // The attendee takes priority; a scan is reported only when the attendee is null.
        if (attendee != null) m_cancelListener.onCancel(attendee);
        else m_cancelListener.onCancel(scan);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.gLogger.putt("ProblemAttendeeFragment.onCreateView\n");
        View view = inflater.inflate(R.layout.fragment_attendee_not_found_timetrack, container,  false);
        TextView tv = (TextView) view.findViewById(R.id.msg);
        tv.setText(msg);
        // Kept in a field because its click listener is attached in onActivityCreated, which runs
        // after onCreateView.
        btn_submit = (Button)view.findViewById(R.id.btn_submit);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.gLogger.putt("ProblemAttendeeFragment.onActivityCreated\n");
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auto-close is removed first, so a button press reports the cancel only once.
                if (handler!=null) handler.removeCallbacks(runnableAutoClose);
                if (m_cancelListener!=null) cancel();
            }
        });
    }
}
