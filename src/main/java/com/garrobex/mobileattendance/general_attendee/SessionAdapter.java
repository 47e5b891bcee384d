/*
 * Lists attendee sessions as rows showing title, start time and end time, with an optional time
 * zone suffix, and filters them by title prefix. getCount, getItem and getView all read
 * displayedList, which starts as the same list object as originalList. The filter builds its
 * result from originalList on a worker thread, and publishResults swaps that result into
 * displayedList before redrawing. An empty or null constraint publishes originalList itself.
 */
package com.garrobex.mobileattendance.general_attendee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garrobex.mobileattendance.R;

import java.util.ArrayList;

public class SessionAdapter extends ArrayAdapter<AttendeeSession>implements Filterable
{
	/**
	 * The unfiltered source; both filter branches read it, so moving from one prefix to another
	 * always starts from the full set.
	 */
	ArrayList<AttendeeSession> originalList;
	/**
	 * What the list view shows; each published filter result replaces it as a whole.
	 */
	ArrayList<AttendeeSession> displayedList;

	public SessionAdapter(Context context, int textViewResourceId,
			ArrayList<AttendeeSession> items) {
		super(context, textViewResourceId, items);
		this.originalList = items;
        this.displayedList = items;
	}
	
	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on every call, so it
	 * carries no per-row state between calls.
	 */
	ViewHolder viewHolder;
	
	@Override
    public int getCount() {
        return displayedList.size();
    }

	@Override
    public AttendeeSession getItem(int position) {
        return displayedList.get(position);
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // New rows inflate the layout once and cache their three text views in the tag; recycled
        // rows reuse the cached views instead of looking them up again.
        if (convertView == null)
        {
        	LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.class_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.className = (TextView) v.findViewById(R.id.tvClassName);
            viewHolder.startTime = (TextView) v.findViewById(R.id.tvStartTime);
            viewHolder.endTime = (TextView) v.findViewById(R.id.tvEndTime);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        AttendeeSession s = displayedList.get(position);

        if (s != null)
        {
        	String timezone = null;
        	// The suffix is added only for a real zone: null, the literal string "NULL" and the
        	// empty string all mean none. For example, start "09:00" with zone "EST" shows as
        	// "09:00(EST)".
        	if( (s.getTimeZone() != null) && (!(s.getTimeZone().equals("NULL"))) && (!(s.getTimeZone().equals(""))) )
        		timezone = s.getTimeZone();
        	
            viewHolder.className.setText(s.getSessionTitle());
            viewHolder.startTime.setText(s.getStartTime() + (timezone == null ? "" : "("+timezone+")"));
            viewHolder.endTime.setText(s.getEndTime() + (timezone == null ? "" : "("+timezone+")"));
        }
        return v;
    }
	
	private static class ViewHolder {
        private TextView className;
        private TextView startTime;
        private TextView endTime;
    }
	
	@Override
	public Filter getFilter() {
		
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
	         @Override
	         protected void publishResults(CharSequence constraint, FilterResults results) {    
	        	 // Runs on the UI thread after performFiltering; the cast holds because both
	        	 // branches put an ArrayList<AttendeeSession> into values.
	        	 displayedList = (ArrayList<AttendeeSession>) results.values; // has the filtered values
	             notifyDataSetChanged();  // notifies the data with new filtered values
	         }
	         @Override
	         protected FilterResults performFiltering(CharSequence constraint) {
	             FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
	             ArrayList<AttendeeSession> FilteredArrList = new ArrayList<AttendeeSession>();

	             if (originalList == null) {
	                 originalList = new ArrayList<AttendeeSession>(displayedList); // saves the original data in originalList
	             }
	             /********
	              * 
	              *  If constraint(CharSequence that is received) is null or empty returns the originalList values
	              *  else does the Filtering and returns FilteredArrList(Filtered)
	              *  
	              ********/
	             if (constraint == null || constraint.length() == 0) {
	                // set the Original result to return
	                     results.count = originalList.size();            
	                     results.values = originalList;
	             } else {
	            	 // Lowercasing both the constraint and each title makes the match
	            	 // case-insensitive, and startsWith makes it a prefix match, so "ma" matches
	            	 // "Math 101" but not "Intro Math".
	            	 constraint = constraint.toString().toLowerCase();
	            	 int size = originalList.size();
	                 for (int i = 0; i < size; i++) {
	                	 String data = originalList.get(i).getSessionTitle();
	                     if (data.toLowerCase().startsWith(constraint.toString())) {  
	                         // Each match is a new AttendeeSession built from the original's
	                         // title, date, times and additional column, with null passed as the
	                         // fifth argument.
	                         FilteredArrList.add(new AttendeeSession(originalList.get(i).getSessionTitle(), originalList.get(i).getDate(), originalList.get(i).getStartTime(), originalList.get(i).getEndTime(),null, originalList.get(i).getAdditionalColumnWithValue()));
	                     }
	                 }
	                 // set the Filtered result to return
	                 results.count = FilteredArrList.size();
	                 results.values = FilteredArrList;
	             }
	             return results;
	         }
	     };
	     return filter;
	}

}
