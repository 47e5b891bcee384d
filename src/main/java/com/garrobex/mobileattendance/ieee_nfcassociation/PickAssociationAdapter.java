/*
 * Feeds a ListView with attendee rows given as column-to-value maps, drawing last and first name,
 * company, a radio button and a description button for each row. Tapping the name or the radio
 * stores that row's position as the single selection and redraws the list so only one radio is
 * checked; the description button hands the position to the OnShowCardDataPosListener supplied by
 * the owner.
 */
package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickAssociationAdapter extends BaseAdapter {

    private List<HashMap<String, String>> mData = new ArrayList();
    private Context context;
    /**
     * Starts at 0, so the first row counts as selected until the user picks another.
     */
    private int selectedPosition = 0;
    private OnShowCardDataPosListener listener;

    public PickAssociationAdapter(Context ctx, List<HashMap<String, String>> data,  OnShowCardDataPosListener listener) {
        mData = data;
        context = ctx;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.radio_btn_two_row_item, null);
            v.findViewById(R.id.rbAssociation);
            ImageButton button = (ImageButton) v.findViewById(R.id.imbDescription);
        } else {
            v = convertView;
        }

        TextView tvFirstLastName = (TextView) v.findViewById(R.id.tvFirstLastName);
        // set item number
        tvFirstLastName.setTag(Integer.valueOf(position));
        tvFirstLastName.setText(mData.get(position).get("Last_Name") + " " +mData.get(position).get("First_Name"));
        tvFirstLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickAssociationAdapter.this.selectedPosition = (Integer) view.getTag();
                // Redrawing reruns getView for visible rows, which unchecks the previously chosen
                // radio through the setChecked test below.
                PickAssociationAdapter.this.notifyDataSetChanged();
            }
        });

        TextView tvAttendeeType = (TextView) v.findViewById(R.id.tvAttendeeType);
        tvAttendeeType.setText(mData.get(position).get("Company_Name"));

        // add radio button
        RadioButton r = (RadioButton) v.findViewById(R.id.rbAssociation);
        // Set on every bind, since a recycled row may still show the check of the row it held
        // before.
        r.setChecked(position == selectedPosition);
        r.setTag(Integer.valueOf(position));
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickAssociationAdapter.this.selectedPosition = (Integer) view.getTag();
                PickAssociationAdapter.this.notifyDataSetChanged();
            }
        });

        // add description button
        ImageButton imb = (ImageButton) v.findViewById(R.id.imbDescription);
        imb.setTag(Integer.valueOf(position));
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int po = (Integer) view.getTag();
                // Only the index is passed back; the owner looks the row up in its own list.
                listener.onShowCardData(po);
            }
        });

        return v;
    }

    public interface OnShowCardDataPosListener {
        void onShowCardData(int position);
    }
}
