package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one attendee record as rows of column name and value.
 */
public class NFCAssociationCardListAdapter extends BaseAdapter {

    private List<Map.Entry<String, String>> mData;

    /**
     * Entries are copied once, so later changes to data are not shown. Row order is the HashMap's
     * iteration order, not insertion order.
     */
    public NFCAssociationCardListAdapter(HashMap<String, String> data) {
        mData = new ArrayList<Map.Entry<String, String>>(data.entrySet());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given. Every row uses simple_list_item_2, so a recycled view
     * always has both text fields.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getKey());
        ((TextView) v.findViewById(android.R.id.text2)).setText(getItem(position).getValue());
        return v;
    }
}
