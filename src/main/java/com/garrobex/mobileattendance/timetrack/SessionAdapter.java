/*
 * Adapts a list of AttendeeClass sessions to rows showing class name, start time and end time,
 * with an optional timezone suffix. The constructor points originalList and displayedList at the
 * same list. getCount, getItem and getView read only displayedList, so the filter changes the
 * visible rows by replacing that reference. The filter keeps sessions whose class name starts with
 * the typed text, ignoring case.
 */
package com.garrobex.mobileattendance.timetrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter  extends ArrayAdapter<AttendeeClass> 
{
	List<AttendeeClass> originalList;
	/**
	 * Replaced by publishResults. Until the first filter it is the same object as originalList.
	 */
	List<AttendeeClass> displayedList;
	/**
	 * One holder shared by the adapter and reassigned on each getView call from the row's tag.
	 */
	ViewHolder viewHolder;
	private static class ViewHolder
	{
        private TextView className;
        private TextView startTime;
        private TextView endTime;
	}

	public SessionAdapter(Context context, int textViewResourceId,List<AttendeeClass> objects) 
	{
		super(context, textViewResourceId, objects);
		this.originalList = objects;
		this.displayedList = objects;
	}

	@Override
	public int getCount() { return displayedList.size();	}

	@Override
	public AttendeeClass getItem(int position) { return displayedList.get(position); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated only when there is none to recycle. Its holder is stored as the
		// tag so recycled rows skip the findViewById lookups.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(getContext()).
					inflate(R.layout.class_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.className = (TextView) convertView.findViewById(R.id.tvClassName);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			convertView.setTag(viewHolder);
		} 
		else 
			viewHolder = (ViewHolder) convertView.getTag();

        String timezone = null;
		AttendeeClass item = displayedList.get(position);
		if (item != null) 
		{
	        // The suffix is added only for a real value. Null, the literal "NULL" and "" all give
	        // no suffix, while "09:00" with "EST" shows "09:00(EST)".
	        if (item.getTimeZone() != null && !item.getTimeZone().equals("NULL") && !item.getTimeZone().equals(""))
	            timezone = item.getTimeZone();
			
	        viewHolder.className.setText(item.getClassName());
			viewHolder.startTime.setText(item.getStartTime() + (timezone == null ? "" : "("+timezone+")"));
			viewHolder.endTime.setText(item.getEndTime() + (timezone == null ? "" : "("+timezone+")"));
		}
		return convertView;
	}

	@Override
	public Filter getFilter() 
	{

		Filter filter = new Filter() 
		{

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				// Swaps in the filtered or full list, then notifies the view so getCount reports
				// the new size.
				displayedList = (ArrayList<AttendeeClass>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults results = new FilterResults();
				ArrayList<AttendeeClass> FilteredArrList = new ArrayList<AttendeeClass>();
	            
				// Covers a null originalList by copying the list currently shown.
				if (originalList == null) 
					originalList = new ArrayList<AttendeeClass>(displayedList);
	 
				/********
				 * 
				 * If constraint is null return the original list
				 * 
				 ********/
				if (constraint == null || constraint.length() == 0) 
				{
					// An empty or null constraint restores the whole original list.
					results.count = originalList.size();
					results.values = originalList;
				} 
				else 
				{
					// Lowercased once before the loop. Constraint "Ma" keeps "Math 101" and
					// "MAGIC" but not "Algebra".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < originalList.size(); i++) 
					{
						AttendeeClass data = originalList.get(i);
						if (data.getClassName().toLowerCase() .startsWith(constraint.toString())) 
							   FilteredArrList.add(originalList.get(i));
					}
					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
				}
				return results;
		   }
		};
		return filter;
	}
}
