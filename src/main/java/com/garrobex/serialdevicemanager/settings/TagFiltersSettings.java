/*
 * Shows and edits the tags of one filter table, IGNORE or ALLOW, picked by a spinner. On each
 * selection applyFilterMode reloads rows from DataFilterSingleton into a SearchableList and wraps
 * them in a new TagFilterAdaptor with this activity as listener. Its add, update and remove
 * callbacks write each change back to the same table and refresh the toolbar count. While resumed
 * with the collect checkbox on, the activity broadcasts that it accepts scans, and a scanned tag
 * not yet in the table opens the add dialog prefilled. The ringtone picker's result is handed to
 * the adaptor for the open dialog.
 */
package com.garrobex.serialdevicemanager.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.DataFilterSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.Arrays;
import java.util.List;

public class TagFiltersSettings extends MainBroadcastActivity implements TagFilterAdaptor.TagFilterInterface {

    ListView listView;
    DataFilterSingleton dataFilter;
    Toolbar toolbar;
    /**
     * Index of the current table: 0 is IGNORE and 1 is ALLOW, matching filterModes and the spinner
     * position.
     */
    int filterMode = 0;
    /**
     * Collect checkbox state, saved under "tag_filter_collect_sdm" in onPause.
     */
    boolean collectEnabled;
    /**
     * Backing list of the current adaptor; replaced on every mode change.
     */
    public SearchableList<FilterTagRow> tagRows;
    Spinner modeSpinner;
    private ArrayAdapter<FilterTagRow> adapter;
    CheckBox collectCheckBox;
    List<String> filterPatterns;
    boolean destroyed = false;

    public static final String[] filterModes = {"MODE: IGNORE", "MODE: ALLOW"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_filters_settings_sdm);

        filterPatterns = Arrays.asList(getResources().getStringArray(R.array.tag_filter_pattern_list_sdm));
        String filterPattern = getIntent().getStringExtra("filter_pattern");
        // A "filter_pattern" extra equal to the third entry of the pattern array opens the screen
        // in ALLOW mode; any other value, or no extra, leaves IGNORE.
        if (filterPattern != null && filterPattern.equals(filterPatterns.get(2))){
            filterMode = 1;
        }

        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);

        listView = findViewById(R.id.lv_filter );
        TextView emptyView = findViewById(android.R.id.empty);
        emptyView.setText(R.string.tap_plus_to_add_tag_sdm);
        listView.setEmptyView(emptyView);

        final ArrayAdapter<String> filterModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, filterModes);
        filterModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner = (Spinner)findViewById(R.id.spinner_tag_filter);
        modeSpinner.setAdapter(filterModeAdapter);
        // No rows are loaded here. The list and adapter are built when the spinner reports this
        // selection through onItemSelected, which also uses collectCheckBox assigned further down.
        modeSpinner.setSelection(filterMode);

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SdmHandler.gLogger.putt("TagFiltersSettings.filter_spinner. old position=%d new position=%d\n", filterMode, position);
                filterMode = position;
                // Rebuilds the list and adapter for the chosen table, then relabels the collect
                // checkbox to name that table.
                applyFilterMode(position);
                if (filterMode == 0)
                    collectCheckBox.setText("Add tags read to this IGNORE list");
                else
                    collectCheckBox.setText("Add tags read to this ALLOW list");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        FloatingActionButton btnAdd = (FloatingActionButton)findViewById(R.id.fab_add_tag);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TagFilterAdaptor)adapter).showEditDialog(-1, "", "",true);
            }
        });

        dataFilter = DataFilterSingleton.getInstance(this);
        loadCollectPreference();
        collectCheckBox = (CheckBox)findViewById(R.id.chBoxTagCollect);
        collectCheckBox.setChecked(collectEnabled);
        collectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CheckBox) view).isChecked();
                // The new state is broadcast at once but saved only on pause.
                collectEnabled = checked;
                sendScanState(checked);
                Toast.makeText(TagFiltersSettings.this, "Scan a tag to add to this list. When dialog appears accept it."
                        , Toast.LENGTH_LONG).show();
            }
        });
    }

    void applyFilterMode(int mode){
        // Empties the old adapter's list before replacing it; the new adaptor gets a fresh list
        // loaded from the table.
        if (tagRows != null)
            tagRows.clear();
        tagRows = loadTagRows(mode);
        adapter = new TagFilterAdaptor(this, tagRows, dataFilter, mode);
        ((TagFilterAdaptor)adapter).setListener(this);
        listView.setAdapter(adapter);
        updateTitle();
    }

    /**
     * Reads the tag, sound_uri and enabled columns of each row; enabled is an integer, and any
     * non-zero value means selected. A null or empty cursor gives an empty list, and an exception
     * stops reading but keeps the rows already read.
     */
    private SearchableList<FilterTagRow> loadTagRows(int mode) {
        FilterTagRow newRow;
        Cursor c = dataFilter.getTableData(mode);

        SearchableList<FilterTagRow> tagList= new SearchableList<FilterTagRow>();

        SdmHandler.gLogger.putt("TagFiltersSettings. MakeLocalListEPC. Table size[%d]=%d\n", mode, dataFilter.getFilterCount(mode));
        try{
            if (c != null)
                if (c.moveToFirst()) {
                    do {
                        newRow = new FilterTagRow();
                        newRow.name = c.getString(c.getColumnIndex("tag"));
                        newRow.value = c.getString(c.getColumnIndex("sound_uri"));
                        int flag = c.getInt(c.getColumnIndex("enabled"));
                        newRow.selected = flag != 0;
                        tagList.add(newRow);
                    } while (c.moveToNext());
                }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        SdmHandler.gLogger.putt("TagFiltersSettings. MakeLocalListEPC. size=%d\n", tagList.size());

        return tagList;
    }

    private void refreshList(){
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!destroyed) {
            destroyed = true;
        }
    }

    /**
     * Counts rows that are enabled and have a non-empty name; rows (enabled "A", disabled "B",
     * enabled "") give "Filter: 1".
     */
    private void updateTitle(){
        int selCount = 0;
        FilterTagRow tr;
        for (int i = 0; i < tagRows.size(); i++) {
            tr = tagRows.get(i);
            if (tr.selected && tr.name != null)
                if (tr.name.length() > 0)
                    selCount++;
        }
        toolbar.setTitle("Filter: " + String.valueOf(selCount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 1 ties this picker, limited to notification sounds, to the branch in
     * onActivityResult.
     */
    public void openRingtonePicker(){
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            TagFilterAdaptor tfa = (TagFilterAdaptor)adapter;
            TextView tvSoundValue = tfa.soundValueView;
            // Only an OK result carrying a URI changes the dialog's sound; a cancelled picker
            // leaves the pending sound as it was.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                String ringNameValue = null;
                if (uri != null) {
                    SdmHandler.gLogger.putt("ACTIVITY_SET_RINGTONE.sound_file_Iri=%s\n", uri.toString());
                    String uriStr = uri.toString();
                    Ringtone ring = RingtoneManager.getRingtone(getApplicationContext(), uri);
                    ringNameValue = ring != null ? ring.getTitle(getApplicationContext()) : "";
                    tfa.setSound(uri);
                }
            }
        }
    }

    public void saveCollectPreference(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("tag_filter_collect_sdm", collectEnabled);
        // commit writes synchronously before onPause continues.
        spe.commit();
    }

    public void loadCollectPreference(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to off when the key was never saved.
        collectEnabled = sharedPref.getBoolean("tag_filter_collect_sdm", false);
    }

    @Override
    protected void onPause(){
        saveCollectPreference();
        // While paused, no scans are received and the producer is told to stop sending; onResume
        // reverses both.
        LocalBroadcastManager.getInstance(TagFiltersSettings.this).unregisterReceiver(scanReceiver);
        sendScanState(false);
        super.onPause();
    }

    @Override
    protected void onResume(){
        LocalBroadcastManager.getInstance(TagFiltersSettings.this).registerReceiver(scanReceiver, new IntentFilter("scan_data_event"));
        // Collecting is switched back on only if the saved checkbox state is set. collectEnabled
        // follows the checkbox and the loaded preference.
        if (collectEnabled)
            sendScanState(true);
        super.onResume();
    }

    void sendScanState(boolean flag){
        // Tells the scan producer whether this screen accepts scan events; the mode extra here is
        // always 2.
        Intent intent = new Intent("ability_to_receive_scan_event");
        intent.putExtra("is_can_receive", flag);
        intent.putExtra("mode", 2);
        LocalBroadcastManager.getInstance(TagFiltersSettings.this).sendBroadcast(intent);
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String message = intent.getStringExtra("scan_data");
            final String deviceAddress = intent.getStringExtra("device_address");
            final String deviceName = intent.getStringExtra("device_name");
            // A scanned tag already in the current table only shows a toast. Otherwise the add
            // dialog opens with it, or, if a dialog is already open, the tag fills that dialog's
            // empty field.
            if (dataFilter.isTagInTagFilrer(filterMode, message))
                Toast.makeText(TagFiltersSettings.this, String.format("'%s' is already in list", message),
                        Toast.LENGTH_SHORT).show();
            else
                ((TagFilterAdaptor)adapter).showEditDialog(-1, message, "", true);
        }
    };

    @Override
    public void onTagAdded(FilterTagRow newTag){
        // Each callback passes the current mode and the row's name, sound and enabled flag to the
        // data filter, then refreshes the list and title count.
        dataFilter.insertData(filterMode, newTag.name, newTag.value, newTag.selected);
        refreshList();
    }

    @Override
    public void onTagRemoved(FilterTagRow oldTag){
        dataFilter.removeTagFromDB(filterMode, oldTag.name);
        refreshList();
    }

    @Override
    public void onTagUpdated(FilterTagRow oldTag){
        dataFilter.updateData(filterMode, oldTag.name, oldTag.value, oldTag.selected);
        refreshList();
    }

}
