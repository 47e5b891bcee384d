/*
 * Lets the user set a signal-strength threshold and turn each of four antennas on or off for one
 * LLRP reader, and lists live tags that pass those thresholds. onCreate loads the saved antenna
 * index and the reader's LlrpParams through the SioLLRP singleton, then wires the seek bar,
 * antenna spinner, header toggles and tag list to those params. Tag reports arrive as local
 * broadcasts; the receiver adds, updates or drops entries in tagList, and refreshTagList rebuilds
 * the list rows from it. Threshold and antenna changes go to the reader at once through SioLLRP,
 * and settings are saved when the screen is left. onResume and onPause broadcast whether this
 * screen is open to receive LLRP data for the address.
 */
package com.garrobex.serialdevicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LLRP_TYPE;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;
import com.garrobex.serialdevicemanager.llrp.TagData;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four antenna slots share one 0-based index across thresholdViews, headerViews and the
 * llrpParams arrays; selectedAntenna picks the slot the seek bar edits.
 */
public class ThresholdLlrpRSSI extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Caches a row's four TextViews so getView looks them up once per inflated row; it is attached
     * to the row with setTag.
     */
    class ViewHolder {
        private TextView tagNumberView;
        private TextView tagEpcView;
        private TextView tagRssiView;
        private TextView tagAntennaView;
    }

    /**
     * Row count comes from the SimpleAdapter data list (tagRows), while the text for each row is
     * read from tagList at the same position, so refreshTagList adds one row per tag it keeps.
     */
    private class ThresholdItemAdaptor extends SimpleAdapter {
        public ThresholdItemAdaptor(Context context, List<? extends Map<String, ?>> data, int resource,
                                    String[] from, int[] to) {
            super(context, data, resource,from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled convertView already carries its ViewHolder; only a fresh row is inflated
            // and given one.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.threshold_tag_sdm, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tagNumberView = (TextView) rowView.findViewById(R.id.tvTagN);
                viewHolder.tagEpcView = (TextView) rowView.findViewById(R.id.tvTagEPC);
                viewHolder.tagRssiView = (TextView) rowView.findViewById(R.id.tvTagRssi);
                viewHolder.tagAntennaView = (TextView) rowView.findViewById(R.id.tvTagAnt);
                rowView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();

            // With an empty tagList the row is returned without setting any text.
            if (tagList == null || tagList.size() <= 0 || position > tagList.size()) {
                return rowView;
            }

            TagData tagData= tagList.get(position);
            if (tagData != null) {
                // Row number and antenna are shown 1-based: position 0 with antenna index 2
                // displays as "1" and "3".
                holder.tagNumberView.setText(String.format("%d", (position + 1)));
                holder.tagEpcView.setText(String.format("%s", tagData.epc_data));
                holder.tagRssiView.setText(String.format("%d", tagData.rssi));
                holder.tagAntennaView.setText(String.format("%d", tagData.antenna + 1));
            }
            return rowView;
        }
    }

    /**
     * Tags currently passing their antenna's threshold, looked up both by EPC string and by index.
     */
    SearchableList<TagData> tagList;
    /**
     * Spinner labels; the position in this array is the 0-based antenna index.
     */
    String[] antennaNames = {"ANT #1","ANT #2","ANT #3","ANT #4",};

    String deviceAddress = "";
    TextView[] thresholdViews;
    TextView[] headerViews;
    /**
     * Restored from preferences in loadSettings and saved again in saveSettings.
     */
    int selectedAntenna;
    /**
     * Number of antenna slots drawn by the loop at the end of onCreate, matching the four-element
     * view arrays.
     */
    int antennaCount = 4;
    LLRP_TYPE llrpType = LLRP_TYPE.LLRP;
    LlrpParams llrpParams = null;

    /**
     * The seek bar covers minDbm to maxDbm, so progress 0 to 100 maps to -100 to 0 dBm.
     */
    private int minDbm;
    private int maxDbm;
    private SeekBar seekBar;

    ArrayList<Map<String, Object>> tagRows;
    SimpleAdapter tagAdapter;
    ListView tagListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threshold_rssi_sdm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Registered before any tag events can be handled; it is unregistered on back, on the home
        // button or in onDestroy.
        IntentFilter tagIntentFilter  = new IntentFilter("llrp_tag_data_event");
        LocalBroadcastManager.getInstance(this).registerReceiver(tagReceiver, tagIntentFilter);

        deviceAddress = getIntent().getStringExtra("address");

        // The extra is an ordinal of LLRP_TYPE; it has to be a valid index into values().
        int type =getIntent().getIntExtra("llrptype",0);
        llrpType  = LLRP_TYPE.values()[type];
        SdmHandler.gLogger.putt("ThresholdRSSI.onCreate. Address: %s\n", deviceAddress);

        // showDeviceSubtitle reads the device's name and state, so getDevice has to return a
        // device for this address.
        showDeviceSubtitle(DeviceListSingleton.getInstance().getDevice(deviceAddress));

        // loadSettings has to run before selectedAntenna and llrpParams are read below; if SioLLRP
        // knows no params for the address, fresh ones are built next.
        loadSettings();

        if(llrpParams == null) {
            SdmHandler.gLogger.putt("ThresholdRSSI.onCreate. mLlrpParams == null !!!!\n", deviceAddress);
            llrpParams  = new LlrpParams(deviceAddress,llrpType);
        }
        tagList  = new SearchableList<>();

        thresholdViews = new TextView[4];
        thresholdViews[0] = (TextView) findViewById(R.id.tvTh0);
        thresholdViews[1] = (TextView) findViewById(R.id.tvTh1);
        thresholdViews[2] = (TextView) findViewById(R.id.tvTh2);
        thresholdViews[3] = (TextView) findViewById(R.id.tvTh3);

        headerViews = new TextView[4];
        headerViews[0] = (TextView) findViewById(R.id.tvThHead0);
        headerViews[1] = (TextView) findViewById(R.id.tvThHead1);
        headerViews[2] = (TextView) findViewById(R.id.tvThHead2);
        headerViews[3] = (TextView) findViewById(R.id.tvThHead3);
        headerViews[0].setOnClickListener(this);
        headerViews[1].setOnClickListener(this);
        headerViews[2].setOnClickListener(this);
        headerViews[3].setOnClickListener(this);

        maxDbm = 0;
        minDbm = -100;
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Progress is threshold minus minDbm: a threshold of -65 dBm sits at progress 35 of a
        // maximum of 100.
        seekBar.setMax(maxDbm - minDbm);
        // Progress is set before the listener is attached, so this first position does not send a
        // threshold to the reader.
        seekBar.setProgress(llrpParams.rssiThresholds[selectedAntenna]- minDbm);
        seekBar.setOnSeekBarChangeListener(this);

        tagRows = new ArrayList<>();
        String[] from = { "N", "EPC", "RSSI", "ANTENNA",};
        int[] to = { R.id.tvN, R.id.tvEPC, R.id.tvRssi, R.id.tvAnt,};

        tagAdapter = new ThresholdItemAdaptor(this, tagRows, R.layout.threshold_tag_sdm, from, to);
        tagListView = (ListView)findViewById(R.id.lvThresholdData);
        tagListView.setAdapter(tagAdapter);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<> (this,android.R.layout.simple_spinner_item, antennaNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spAntennas = (Spinner)findViewById(R.id.spinnerAnt);
        spAntennas.setAdapter(spinnerArrayAdapter);

        spAntennas.setPrompt("Antenna");
        spAntennas.setSelection(selectedAntenna);

        // Paints the chosen antenna's threshold label green and the others black, then moves the
        // seek bar to that antenna's threshold; when the progress changes, onProgressChanged fires
        // and resends that value.
        spAntennas.setOnItemSelectedListener(  new Spinner.OnItemSelectedListener () {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAntenna=position;

                thresholdViews[0].setTextColor(0xff000000);
                thresholdViews[1].setTextColor(0xff000000);
                thresholdViews[2].setTextColor(0xff000000);
                thresholdViews[3].setTextColor(0xff000000);
                thresholdViews[selectedAntenna].setTextColor(0xff00ff00);
                thresholdViews[selectedAntenna].setText(String.format("%d dBm",llrpParams.rssiThresholds[selectedAntenna]));
                seekBar.setProgress(llrpParams.rssiThresholds[selectedAntenna] - minDbm);

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // Shows each antenna's threshold and paints its header green when enabled, white when
        // disabled.
        for (int i = 0; i < antennaCount; ++i) {
            thresholdViews[i].setText(String.format("%d dBm", llrpParams.rssiThresholds[i]));
            if(llrpParams.antennaEnabled[i]) {
                headerViews[i].setBackgroundColor(0xff00ff00);
            }
            else {
                headerViews[i].setBackgroundColor(0xffffffff);
            }
        }
    }

    /**
     * Sets the action bar subtitle to the device name in green, a space, then the connection state
     * name from BluetoothThread.getStateName in brackets.
     */
    private void showDeviceSubtitle(SioDevice device) {

        ActionBar ab = getSupportActionBar();

        String address = String.format("%s", device.getDeviceName());
        SpannableString coloredAddress = new SpannableString(address);
        coloredAddress.setSpan(new ForegroundColorSpan(Color.GREEN), 0, coloredAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String state = String.format("[%s]", BluetoothThread.getStateName(device.getDeviceState()));
        SpannableStringBuilder ssb = new SpannableStringBuilder(state);
        ssb.setSpan(new AbsoluteSizeSpan(8), 0, state.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab.setSubtitle(TextUtils.concat(coloredAddress, " ", state));
    }


    /**
     * Tells the data source, by address, that this screen is open; onPause sends the matching
     * false, tying the flow of LLRP data to the foreground.
     */
    @Override
    protected void onResume() {
        SdmHandler.gLogger.putt("ThresholdRSSI.onResume\n");
        super.onResume();
        Intent intent = new Intent("ability_to_receive_llrp_data");
        intent.putExtra("is_opened", true);
        intent.putExtra("address",deviceAddress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        SdmHandler.gLogger.putt("ThresholdRSSI.onPause\n");
        super.onPause();
        Intent intent = new Intent("ability_to_receive_llrp_data");
        intent.putExtra("is_opened", false);
        intent.putExtra("address", deviceAddress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Saves, stops tag updates and finishes; clearing tagReceiver marks it as already unregistered
     * for the same check on the home button.
     */
    @Override
    public void onBackPressed() {
        SdmHandler.gLogger.putt("ThresholdRSSI.onBackPressed\n");
        saveSettings();
        if (tagReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tagReceiver);
            tagReceiver = null;
        }
        finish();
    }

    /**
     * Saves again so settings persist when the activity ends by a path other than back or home.
     */
    @Override
    public void onDestroy() {
        SdmHandler.gLogger.putt("ThresholdRSSI.onDestroy\n");
        saveSettings();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tagReceiver);
        super.onDestroy();
    }

    /**
     * Runs on every change, including during a drag, converting progress to dBm and sending it
     * with a 1-based antenna: progress 40 on index 1 stores -60 and sends antenna 2, -60.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int rssi, boolean fromUser) {
        llrpParams.rssiThresholds[selectedAntenna] = rssi + minDbm;
        thresholdViews[selectedAntenna].setText(String.format("%d dBm",llrpParams.rssiThresholds[selectedAntenna]));
        sendThreshold(selectedAntenna + 1, llrpParams.rssiThresholds[selectedAntenna]);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saving and pruning the list wait until the drag ends; refreshTagList then drops tags below
     * the new threshold.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        saveSettings();
        refreshTagList();
    }

    /**
     * Only the selected antenna goes to the default preferences; thresholds and enable flags live
     * in llrpParams and are saved through SioLLRP.saveLlrpParams.
     */
    public void saveSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("current_antenna",selectedAntenna);
        // commit writes synchronously, so the value is stored before SioLLRP saves its params.
        editor.commit();
        SioLLRP.getInstance().saveLlrpParams();

    }

    /**
     * The antenna index defaults to 0 on first run; a null result from addrToLlrpParams is handled
     * in onCreate.
     */
    public void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        selectedAntenna = prefs.getInt("current_antenna", 0);
        llrpParams = SioLLRP.getInstance().addrToLlrpParams(deviceAddress);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // The up arrow does the same as back: save, stop tag updates, finish.
        if (item.getItemId() == android.R.id.home) {
            saveSettings();
            if (tagReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(tagReceiver);
                tagReceiver = null;
            }
            finish();
            res = true;
        }
        else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }


    /**
     * Handles only events for this activity's address, with a 1-based antenna extra converted to
     * 0-based; readings from an antenna outside 0 to 3 or one that is disabled are ignored. With a
     * threshold of -60, a known tag reading -60 is removed, one reading -59 is replaced with the
     * new reading, and an unknown tag is added only above -60.
     */
    private BroadcastReceiver tagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("llrp_tag_data_event".equals(intent.getAction())) {
                String address = intent.getStringExtra("address");
                if(address.equals(deviceAddress)) {
                    String epc = intent.getStringExtra("epc");
                    int rssi = intent.getIntExtra("rssi", 0);
                    int antenna = intent.getIntExtra("antenna", 0) - 1;
                    if ((antenna >= 0) && (antenna < 4)) {
                        if (llrpParams.antennaEnabled[antenna]) {
                            TagData tag = tagList.get(epc);
                            if (tag != null) {
                                if (rssi <= llrpParams.rssiThresholds[antenna]) {
                                    tagList.remove(epc);
                                }
                                else {
                                    tagList.set(epc, new TagData("", epc, "", antenna,rssi));
                                }
                            }
                            else {
                                if (rssi > llrpParams.rssiThresholds[antenna]) {
                                    tagList.add(new TagData("", epc, "", antenna,rssi));
                                }
                            }
                            SdmHandler.gLogger.putt("ThresholdRSSI.Message(size:%d) tag:%s rssi:%d[%d] antenna:%d\n", tagList.size(), epc, rssi, llrpParams.rssiThresholds[antenna], antenna);
                            refreshTagList();
                        }
                    }
                }
            }
        }
    };

    /**
     * Each header view's tag holds its antenna index as a string read with Integer.decode; a
     * non-numeric tag leaves -1 and the click is ignored. A valid click flips the flag, recolours
     * the header, sends a 1-based enable command and prunes the list.
     */
    @Override
    public void onClick(View v) {
        int antenna  = -1;
        try {
            antenna  = Integer.decode((String) v.getTag());
        }
        catch (NumberFormatException nfe) {

        }
        if(antenna>=0) {
            llrpParams.antennaEnabled[antenna] = !llrpParams.antennaEnabled[antenna];
            if (llrpParams.antennaEnabled[antenna]) {
                headerViews[antenna].setBackgroundColor(0xff00ff00);
            } else {
                headerViews[antenna].setBackgroundColor(0xffffffff);
            }
            setAntennaEnabled(antenna + 1, llrpParams.antennaEnabled[antenna]);
            refreshTagList();
        }

    }

    /**
     * Walks tagList from the last index down so removing the current entry does not disturb the
     * indexes still to visit. It keeps tags at or above their antenna's threshold on an enabled
     * antenna and removes the rest; the maps added to tagRows only set the row count.
     */
    private void refreshTagList() {
        int sz = tagList.size();
        // tagRows is rebuilt and the adapter notified even when tagList is empty.
        tagRows.clear();
        if (sz > 0) {
               for (int i = sz - 1; i > -1; --i) {
                TagData tagData = tagList.get(i);
                if(tagData.rssi >= llrpParams.rssiThresholds[tagData.antenna] && llrpParams.antennaEnabled[tagData.antenna]) {
                    Map<String, Object> m = new HashMap<>();
                    tagRows.add(m);
                }
                else {
                    tagList.remove(tagData.epc_data);
                }
           }
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * The antenna is 1-based here and rssi is in dBm.
     */
    void sendThreshold(int antenna, int rssi) {
        SioLLRP.getInstance().thresholdRSSI(this.deviceAddress ,antenna, rssi);
    }

    /**
     * The antenna is 1-based here, as in sendThreshold.
     */
    void setAntennaEnabled(int antenna, boolean enable) {
        SioLLRP.getInstance().enableAntenna(this.deviceAddress,antenna,enable);
    }
 }
