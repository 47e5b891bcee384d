package com.garrobex.serialdevicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;

/**
 * Shows the latest location (x, y in cm, read count) of each tag the Octane reader in "address"
 * reports while this screen is open.
 */
public class LlrpLocationActivity extends MainBroadcastActivity {
    String address;
    /**
     * epcs and rows are parallel: index i of each belongs to the same tag.
     */
    ArrayList<String> epcs = new ArrayList<String>();
    ArrayList<String> rows = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = getIntent().getStringExtra("address");
        SdmHandler.gLogger.putt("LlrpLocationActivity.onCreate [%s]\n", address);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        setContentView(listView);

        // Registered here and unregistered in onDestroy, so updates keep arriving while the screen
        // is paused, but the sender is told to stop then.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("llrp_location_data_event"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the sender to deliver locations for this reader while the screen is visible.
        sendLocationState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendLocationState(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    void sendLocationState(boolean opened) {
        Intent intent = new Intent("ability_to_receive_llrp_location");
        intent.putExtra("is_opened", opened);
        intent.putExtra("address", address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events from other readers are ignored. This relies on "address" being present in the
            // starting intent.
            if (!address.equals(intent.getStringExtra("address")))
                return;
            String epc = intent.getStringExtra("epc");
            // A missing coordinate or count shows as 0.
            String row = String.format("%s  X:%d Y:%d  n:%d", epc, intent.getIntExtra("x", 0),
                    intent.getIntExtra("y", 0), intent.getIntExtra("count", 0));
            // One row per tag, holding its latest location.
            int index = epcs.indexOf(epc);
            if (index < 0) {
                epcs.add(epc);
                rows.add(row);
            } else
                rows.set(index, row);
            adapter.notifyDataSetChanged();
        }
    };
}
