/*
 * Binds a list of SessionBasic records to card rows in a RecyclerView, showing each session's
 * name, roster, date and a status icon. Row taps and long-press menu choices are not handled here
 * but passed to the OnSelected listener given at construction, with either the session itself or
 * its adapter position. The sessions list is shared by reference with the caller, so it must be
 * changed through addSession, which calls notifyDataSetChanged, for the rows to stay in step with
 * it.
 */
package com.garrobex.mobileattendance;

import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.session.SessionBasic;

import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

    /**
     * Callbacks for row actions: a tap passes the session object, while the menu actions pass only
     * the adapter position, so the receiver must look up the row itself.
     */
    public interface OnSelected {
        void onSessionSelected(SessionBasic session);
        void onRemoveSelected(int adapterPosition);
        void onUploadSelected(int adapterPosition);
    }

    OnSelected listener;
    List<SessionBasic> sessions;
    /**
     * When true, long-press shows the short overflow menu instead of the full one; it is fixed at
     * construction and read by every view holder.
     */
    boolean isShowShortVersionOfContextMenu = false;

    SessionAdapter(OnSelected listener, List<SessionBasic> sessions, boolean isShowShortVersionOfContextMenu){
        this.listener = listener;
        this.sessions = sessions;
        this.isShowShortVersionOfContextMenu = isShowShortVersionOfContextMenu;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing; onBindViewHolder and addSession
        // still expect a non-null list.
        if(sessions==null) return 0;
        return sessions.size();
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_info, viewGroup, false);
        SessionViewHolder pvh = new SessionViewHolder(v, listener);
        return pvh;
    }

    @Override
    public void onBindViewHolder(SessionViewHolder personViewHolder, int i) {

        personViewHolder.sessionName.setText(sessions.get(i).getSessionName());
        personViewHolder.rosterName.setText(sessions.get(i).getSessionRoster());
        personViewHolder.sessionDate.setText(sessions.get(i).getSessionDate());

        int iStatus = sessions.get(i).getSessionStatus();
        // Status codes 2 to 9 pick their own icon; any other code, including 1, 0 or unknown
        // values, keeps this new-session icon. Codes 5 and 9 both map to the upload-failure icon.
        int iStatusRes = R.drawable.ic_session_new;

        // map session status code to its icon
        switch (iStatus) {
            case 2:
                iStatusRes = R.drawable.ic_session_waiting;
                break;
            case 3:
                iStatusRes = R.drawable.ic_session_uploading;
                break;
            case 4:
                iStatusRes = R.drawable.ic_session_uploaded;
                break;
            case 5:
                iStatusRes = R.drawable.ic_session_upload_fail;
                break;
            case 6:
                iStatusRes = R.drawable.ic_session_server_error;
                break;
            case 7:
                iStatusRes = R.drawable.ic_session_discarded;
                break;
            case 8:
                iStatusRes = R.drawable.ic_session_edit;
                break;
            case 9:
                iStatusRes = R.drawable.ic_session_upload_fail;
                break;
        }

        personViewHolder.sessionStatus.setImageResource(iStatusRes);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Inner (non-static) class so it can read the enclosing adapter's sessions list and menu flag;
     * the card is the only view that gets click and long-click listeners.
     */
    public class SessionViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        OnSelected listener;
        CardView cv;
        TextView sessionName;
        TextView rosterName;
        TextView sessionDate;
        ImageView sessionStatus;
        SessionViewHolder(View itemView, OnSelected listener) {
            super(itemView);
            this.listener = listener;
            cv = (CardView)itemView.findViewById(R.id.cv);
            sessionName = (TextView)itemView.findViewById(R.id.session_name);
            rosterName = (TextView)itemView.findViewById(R.id.roster_name);
            sessionDate = (TextView)itemView.findViewById(R.id.session_date);
            sessionStatus = (ImageView)itemView.findViewById(R.id.sessions_status_image);

            cv.setOnClickListener(this);
            cv.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the session by the holder's current position in the shared list, so the
            // listener receives the object rather than an index.
            listener.onSessionSelected(sessions.get(getPosition()));
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Items other than delete and upload are ignored but still reported as handled by
            // returning true.
            if (menuItem.getItemId() == R.id.delete_session) {
                listener.onRemoveSelected(getAdapterPosition());
            } else if (menuItem.getItemId() == R.id.upload_session) {
                listener.onUploadSelected(getAdapterPosition());
            }
            return true;
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the card registers this listener, so the check guards against reuse on another
            // view; the menu is anchored to the card and this holder handles its item clicks.
            if(v==cv) {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                if (isShowShortVersionOfContextMenu) {
                    popup.inflate(R.menu.session_overflow_menu_short);
                } else {
                    popup.inflate(R.menu.session_overflow_menu);
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
            }
            // Returning true consumes the long click, so the click listener does not also fire
            // after the menu opens.
            return true;
        }
    }

    public void addSession(SessionBasic session) {
        MainActivity.gLogger.putt("SessionAdapter.addSession\n");
        // Appends to the same list the caller passed in, then redraws every row since the inserted
        // position is not reported on its own.
        sessions.add(session);
        notifyDataSetChanged();
    }
}
