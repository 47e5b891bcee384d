/*
 * Binds AttendeeClass items to class_list_item rows, reusing recycled row views through a
 * ViewHolder stored in each row's tag so the three TextViews are looked up only once per row.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrobex.mobileattendance.R;

import java.util.ArrayList;

public class ClassAdapter extends ArrayAdapter<AttendeeClass> {

    private static class ViewHolder {
        private TextView className, startTime, endTime;
    }

    /**
     * Shared and reassigned on every getView call, so it only refers to the row currently being
     * bound.
     */
    ViewHolder viewHolder;

    public ClassAdapter(Context context, int textViewResourceId, ArrayList<AttendeeClass> items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.class_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.className = convertView.findViewById(R.id.tvClassName);
            viewHolder.startTime = convertView.findViewById(R.id.tvStartTime);
            viewHolder.endTime = convertView.findViewById(R.id.tvEndTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AttendeeClass item = getItem(position);

        // A null item leaves a recycled row still showing its previous text.
        if (item!= null) {
            String timezone = null;
            if (item.getTimeZone() != null && !item.getTimeZone().equals("NULL") && !item.getTimeZone().equals("")) {
                timezone = item.getTimeZone();
            }
            viewHolder.className.setText(item.getClassName());
            // Unlike Attendee, the zone is appended with no space, e.g. "9:00(EST)"; null, empty
            // or "NULL" zones add nothing.
            viewHolder.startTime.setText(item.getStartTime() + (timezone == null? "" : "(" + timezone + ")"));
            viewHolder.endTime.setText(item.getEndTime()+ (timezone == null? "" : "(" + timezone + ")"));
        }

        return convertView;
    }
}
