package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;

/**
 * Shows the scans of the connected scanners while it is open (they are not posted meanwhile).
 * Tapping one stores it as the heartbeat tag ("heartbeat_tag") and closes the screen.
 */
public class MonitorEPCActivity extends MainBroadcastActivity {
    String address;
    ArrayList<String> scans = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    TextView heartbeatView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = getIntent().getStringExtra("adderess");
        SdmHandler.gLogger.putt("MonitorEPCActivity.onCreate [%s]\n", address);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        heartbeatView = new TextView(this);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Shows an empty value when no heartbeat tag has been stored yet.
        heartbeatView.setText("Heartbeat tag: " + sharedPref.getString("heartbeat_tag", ""));
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, scans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // The position indexes scans directly, because the adapter is built on that same
                // list.
                editor.putString("heartbeat_tag", scans.get(position));
                // commit is synchronous, so the tag is stored before finish and the caller can
                // read it as soon as it gets the result.
                editor.commit();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        layout.addView(heartbeatView);
        layout.addView(listView);
        setContentView(layout);

        // Registered for the whole life of the activity. The resume and pause broadcasts decide
        // whether scans are delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, new IntentFilter("scan_data_event"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for scans to be routed here for as long as the screen is in front.
        sendScanState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gives scans back to normal handling as soon as the screen leaves the front.
        sendScanState(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    // Mode 1 marks the request as coming from this screen.
    void sendScanState(boolean flag) {
        Intent intent = new Intent("ability_to_receive_scan_event");
        intent.putExtra("is_can_receive", flag);
        intent.putExtra("mode", 1);
        intent.putExtra("address", address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("scan_data");
            SdmHandler.gLogger.putt("MonitorEPCActivity scan [%s] %s\n", intent.getStringExtra("device_name"), data);
            // Each distinct value is listed once, in the order it was first seen.
            if (!scans.contains(data)) {
                scans.add(data);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
