/*
 * Binds a list of attendees to RecyclerView cards showing name, id, check-in and check-out times,
 * coordinates and a thumbnail photo. The session constructor opens or creates a named session
 * store and loads its attendees from it. addAttendee writes through that session before updating
 * the shown list, and closeSession releases the session and empties the list. Each photo is read
 * from its stored path or, when that file is missing, from the folder HashImageTool gives for its
 * file name.
 */
package com.garrobex.mobileattendance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.session.Session;

import java.io.File;
import java.util.Arrays;
import java.util.List;

//recylerview with colecter will work folow adapter to connect list of data with view to represent it
public class AttendeeAdapter extends RecyclerView.Adapter<AttendeeAdapter.AttendeeViewHolder> {
    /**
     * Set only by the session constructor; addAttendee and getSessionName use it, so they need an
     * adapter built that way and not yet closed.
     */
    Session m_session;
    List<Attendee> attendees;
    //constructor
    AttendeeAdapter(List<Attendee> attendees) {
        this.attendees = attendees;
    }
    /**
     * The list is set to null, so getItemCount then returns 0 and the notify call redraws the view
     * empty. For an adapter built from a list, the caller's own list is cleared as well.
     */
    public void closeSession() {
        MainActivity.gLogger.putt("AttendeeAdapter.closeSession\n");

        if (m_session != null) {
            m_session.closeSession();
            m_session = null;
        }
        if (attendees != null) {
            attendees.clear();
            attendees = null;
            notifyDataSetChanged();
        }
    }

    AttendeeAdapter(String strSessionName,String[] header) {
        MainActivity.gLogger.putt("AttendeeAdapter:session  %s , headers %s\n",strSessionName, Arrays.asList(header).toString());
        if(m_session != null){
            m_session.closeSession();
        }
        m_session = new Session();
        // The store file is the session name plus .sql, e.g. Event gives Event.sql; the header is
        // used only when that file cannot be opened and a new session is created.
        if (!m_session.openSession(strSessionName+".sql")) {
            m_session.createSession(strSessionName+".sql", header);   //if session does not exists, create new session
        }
        attendees = m_session.getData();  //fill array list with data from DB session
    }

    @Override
    public int getItemCount() {
        if (attendees == null) {
            return 0;
        } else {
            return attendees.size();
        }
    }

    @Override
    public AttendeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_info_card, viewGroup, false);
        AttendeeViewHolder pvh = new AttendeeViewHolder(v);
        return pvh;
    }

    /**
     * Looks first in MEDIA_PIC_PATH, then in the hashed download folder; when neither file exists
     * it returns early and the row shows no photo, and coordinates are shown empty when null.
     */
    @Override
    public void onBindViewHolder(AttendeeViewHolder personViewHolder, int position) {
        personViewHolder.attendeeName.setText(attendees.get(position).getStrName());
        personViewHolder.attendeeId.setText(attendees.get(position).getStrId());
        String check = attendees.get(position).getStrCheckedIn();
        personViewHolder.attendeeCheckedIn.setText(check);
        personViewHolder.attendeeCheckedOut.setText(attendees.get(position).getStrCheckedOut());
        if (attendees.get(position).getStrCoordinates() != null) {
            personViewHolder.attendeeCoordinates.setText(attendees.get(position).getStrCoordinates());
        } else {
            personViewHolder.attendeeCoordinates.setText("");
        }

        // Cleared first because holders are reused: without this, a row whose photo is not found
        // would keep the picture of the attendee bound to it before.
        personViewHolder.personPhoto.setImageDrawable(null);
        if (attendees.get(position).getStrPhotoFile() != null) {
            String strFileFullName = attendees.get(position).getStrPhotoFile();
            File file = new File(strFileFullName);
            if (!file.exists()) {
                // The name getURLFile returns for the stored value is joined to the folder
                // HashImageTool gives for that name, forming the second place to look.
                String strImageName = DownloadImagesTask.getURLFile(attendees.get(position).getStrPhotoFile());
                strFileFullName = HashImageTool.getOutputFolderForFile(strImageName) + strImageName;
                MainActivity.gLogger.putt("AttendeeAdapter draw image: %s\n", strFileFullName);
                File f = new File(strFileFullName);
                if (!f.exists()){
                    return;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The file is decoded subsampled to save memory, then extractThumbnail scales and
            // centre-crops the result to 96 by 96 pixels.
            options.inSampleSize = 10;
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(strFileFullName, options), 96, 96);
            personViewHolder.personPhoto.setImageBitmap(ThumbImage);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public boolean addAttendee(Attendee attendee) {
        MainActivity.gLogger.putt("AttendeeAdapter.addAttendee\n");

        // The in-memory list is appended to only when the session accepts the record. On failure
        // it is replaced by a fresh read from the session, so the view matches what is stored, and
        // false is returned.
        if (m_session.addAttendee(attendee)) {
            attendees.add(attendee);
            notifyDataSetChanged();
            return true;
        }
        // reload list from the session
        attendees = m_session.getData();
        notifyDataSetChanged();

        return false;
    }
    public String getSessionName()
    {
        return m_session.getSessionName();
    }

    // sub class with coleter of fileds, holder of view item of list
    public static class AttendeeViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView attendeeName;
        TextView attendeeId;
        TextView attendeeCheckedIn;
        TextView attendeeCheckedOut;
        TextView attendeeCoordinates;
        ImageView personPhoto;

        /**
         * Looks up each card's views once per inflated card, so rebinding only sets values.
         */
        AttendeeViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            attendeeName = (TextView) itemView.findViewById(R.id.person_name);
            attendeeId = (TextView) itemView.findViewById(R.id.person_id);
            attendeeCheckedIn = (TextView) itemView.findViewById(R.id.person_checkedin);
            attendeeCheckedOut = (TextView) itemView.findViewById(R.id.person_checkedout);
            attendeeCoordinates = (TextView) itemView.findViewById(R.id.person_coordinates);
            personPhoto = (ImageView) itemView.findViewById(R.id.person_photo);
        }
    }


}
