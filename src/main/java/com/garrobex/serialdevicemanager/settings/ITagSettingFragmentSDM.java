/*
 * Builds a settings screen for one device, looked up by address in DeviceListSingleton, and sets
 * its name, action, warning distance and alarm widgets from the device's scanner parameters.
 * setAddress must run before onCreate, because setupPreferences and updateSubtitle use the device
 * it finds. Each preference change becomes an SdmHandler.sendITagCmd call with a command number
 * and value, or a name update in the device list. A local broadcast receiver follows
 * connection-state messages for this address and enables or disables the search, alarm and
 * distance widgets. Back press commits, unregisters the receiver, resets an active search toggle,
 * sets the activity result and finishes.
 */
package com.garrobex.serialdevicemanager.settings;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.ListPreferenceShowValueInSummary;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ITagSettingFragmentSDM extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ITagSettingActivitySDM.OnBackPressedListener {
    /**
     * Keys of the preferences in the XML resource; onSharedPreferenceChanged branches on the ones
     * it handles.
     */
    public static String SEARCH_PREF_KEY = "pref_itag_search_sdm";
    public static String NAME_PREF_KEY = "pref_itag_name_sdm";
    public static String ACTION_PREF_KEY = "pref_itag_action_sdm";
    public static String ALARM_SWITCH_PREF_KEY = "pref_itag_alarm_switch_sdm";
    public static String WARNING_DISTANCE_PREF_KEY = "pref_itag_warning_distance_sdm";

    String deviceAddress;
    SioDevice device;
    DeviceListSingleton deviceList;
    ScannerParams scannerParams;
    String deviceName;
    SdmHandler handler;
    SwitchPreference alarmSwitch;
    ListPreferenceShowValueInSummary actionList;
    ListPreferenceShowValueInSummary distanceList;
    EditTextPreference nameEdit;
    Preference searchPref;
    IntentFilter filter;

    SioDeviceAccessorSettings accessor;
    boolean linkLossEnabled;

    boolean alarmEnabled = false;
    int warningDistance = 0;

    int streamMonitorTime = 0;
    /**
     * Selects the value of the next search command: true sends 1 and false sends 0, flipping after
     * each click.
     */
    boolean searchToggle = true; // perform search
    SearchableList<BuiltInScannerSettings> builtInScanners = null;
    /**
     * Called by the host activity before the fragment is created by the system, so it reads only
     * singletons and the device, not the fragment's context.
     */
    void setAddress(String address){
        deviceAddress= address;
        deviceList = DeviceListSingleton.getInstance();
        device = deviceList.getDevice(deviceAddress);
        deviceName = device.getDeviceName();
        scannerParams = device.getScannerParams();
        handler = SdmSingleton.getInstance();
        // Any nonzero auto-off time turns the alarm switch on, and the other two parameters are
        // later used as list indices.
        alarmEnabled = scannerParams.auto_off_time!=0;
        streamMonitorTime = scannerParams.stream_monitor_time;
        warningDistance = scannerParams.rfid_reader_power;
        SdmHandler.gLogger.putt("ITagSettingFragmentSDM.setAddress[%s] bAlarmSwitch=%B iButtonAction=%d iWarnDistanc=%d bLINK_LOSS_SERVICE=%B\n",
                deviceAddress,alarmEnabled,streamMonitorTime,warningDistance,linkLossEnabled);
    }

    boolean isLinkLossServicePresent(){
        // Returns false when the accessor finds no BLE device for this device; otherwise it
        // reports whether that device lists the fixed service UUID.
        accessor = SioDeviceAccessorSettings.getDevice();
        boolean bLINK_LOSS_SERVICE = false;
        LeDevice bleDevice = accessor.getBleDevice(device);
        if (bleDevice != null){
            bLINK_LOSS_SERVICE = bleDevice.isServicePresent("00001803-0000-1000-8000-00805f9b34fb");
        }
        return bLINK_LOSS_SERVICE;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource is added before setupPreferences, which looks the widgets up by key.
        addPreferencesFromResource(R.xml.itag_pref_sdm);
        loadPreferences();
        filter = new IntentFilter("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE");
        receiver = new SdmBcastReceiver();
        // The receiver is unregistered in onBackPressed2 and in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        setupPreferences();
        updateSubtitle(device);
    }

    private void updateSubtitle(SioDevice device) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The address is shown in opaque green, followed by the connection state name in brackets.
        String addressText = String.format("%s", device.getDeviceAddr());
        SpannableString ssDeviceAddr = new SpannableString(addressText);
        ssDeviceAddr.setSpan(new ForegroundColorSpan(0xff00ff00), 0, ssDeviceAddr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String stateText = String.format("[%s]", BluetoothThread.getStateName(device.getDeviceState()));
        SpannableStringBuilder biggerText = new SpannableStringBuilder(stateText);
        // The small size span is put on biggerText, but the subtitle joins the plain stateText, so
        // the state text is shown without it.
        biggerText.setSpan(new AbsoluteSizeSpan(8), 0, stateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setSubtitle((Spanned) TextUtils.concat(ssDeviceAddr, " ", stateText));
    }

    void setupPreferences(){
        nameEdit = (EditTextPreference)findPreference(NAME_PREF_KEY);
        nameEdit.setText(deviceName);
        nameEdit.setSummary(deviceName);
//////////////////////////////////////////////////// search /////////////////////////////////////////////////////////////////
        searchPref = findPreference(SEARCH_PREF_KEY);
        searchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clicks alternate: the first sends command 1 with 1, the next with 0, and so on.
                handler.sendITagCmd(deviceAddress,1,searchToggle?1:0);
                searchToggle = !searchToggle;
                return true;
            }
        });
        int devState = device.getDeviceState();
        // Search is enabled only in state 3, the value the receiver below calls connected;
        // otherwise it keeps its resource default.
        if (devState == 3){
            searchPref.setEnabled(true);
        }
//////////////////////////////////////////////////// action settings /////////////////////////////////////////////////////////////////
        String[] actions = getResources().getStringArray(R.array.itag_actions_value);
        List<String> actionsList = new ArrayList<String>();
        for (String val : actions) {
            actionsList.add(val);
        }
        // Built-in scanners add entries after the resource actions, each labelled with the scanner
        // name plus " trigger".
        if (handler.isCurrentDeviceHasBuiltInScanner()){
            builtInScanners = handler.getBuiltInScannersSettingsList();
            if (builtInScanners != null && builtInScanners.size() > 0){
                for (BuiltInScannerSettings val : builtInScanners){
                    actionsList.add(val.toString()+" trigger");
                }
            }
        }
        String[] aList = actionsList.toArray(new String[actionsList.size()]);
        actionList = (ListPreferenceShowValueInSummary) findPreference(ACTION_PREF_KEY);
        actionList.setEntries(aList);
        // Entries and values are the same strings, so findIndexOfValue later gives the position of
        // the chosen label.
        actionList.setEntryValues(aList);
        // The stored parameter is used directly as an index, so it must fall within the built
        // list.
        actionList.setValueIndex(streamMonitorTime);
        distanceList = (ListPreferenceShowValueInSummary) findPreference(WARNING_DISTANCE_PREF_KEY);
        distanceList.setValueIndex(warningDistance);
        alarmSwitch = (SwitchPreference) findPreference(ALARM_SWITCH_PREF_KEY);
        alarmSwitch.setChecked(alarmEnabled);
        // The alarm switch and distance list are usable only when that service is found; the
        // search entry is not affected.
        boolean linkLoss = isLinkLossServicePresent();
        alarmSwitch.setEnabled(linkLoss);
        distanceList.setEnabled(linkLoss);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ITagSettingActivitySDM) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes are only acted on while the
        // screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Second unregister point; the back path also unregisters, so either route removes the
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        updateSummary(pref);
        if (key.equals(NAME_PREF_KEY)) {
            String deviceName = nameEdit.getText();
            // Renames the device in DeviceListSingleton as soon as the text is accepted.
            deviceList.updateName(deviceAddress, deviceName);
        } else if (key.equals(ALARM_SWITCH_PREF_KEY)) {
            alarmEnabled = alarmSwitch.isChecked();
            handler.sendITagCmd(deviceAddress, 2, alarmEnabled ? 1 : 0);
        } else if (key.equals(ACTION_PREF_KEY)) {
            // The position in the action list, including any scanner trigger entries, is sent as
            // the value of command 5.
            streamMonitorTime = actionList.findIndexOfValue(actionList.getValue());
            handler.sendITagCmd(deviceAddress, 5, streamMonitorTime);
            // Index 2 shows a toast that a scanner must be connected.
            if (streamMonitorTime==2) {
                Toast.makeText(getActivity().getApplicationContext(), "Scanner must be connected", Toast.LENGTH_LONG).show();
            }
        } else if (key.equals(WARNING_DISTANCE_PREF_KEY)) {
            // The position in the distance list is sent as the value of command 3.
            warningDistance = distanceList.findIndexOfValue(distanceList.getValue());
            handler.sendITagCmd(deviceAddress, 3, warningDistance);
        }   // else nothing
    }

    @Override
    public void onBackPressed2() {
        commitPreferences();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // If the last search click sent 1, command 1 with 0 is sent, matching what a second click
        // would send.
        if  (!searchToggle){
            handler.sendITagCmd(deviceAddress,1,0);
        }
        ((ITagSettingActivitySDM) getActivity()).setResultData(deviceAddress,true);
        getActivity().finish();
    }

    public void loadPreferences() {
        getPreferenceManager().getSharedPreferences();
    }
    public void commitPreferences() {
        getPreferenceManager().getSharedPreferences().edit().commit();
    }

    private void updateSummary(Preference pref) {
        if (pref instanceof ListPreferenceShowValueInSummary) {
            ListPreferenceShowValueInSummary listPref = (ListPreferenceShowValueInSummary) pref;
            pref.setSummary(listPref.getEntry());
        }
        // Text preferences show their current text; list preferences show their selected entry.
        if(pref instanceof EditTextPreference) {
            EditTextPreference txtPref = (EditTextPreference) pref;
            pref.setSummary(txtPref.getText());
        }
    }


    SdmBcastReceiver receiver = null;
    class SdmBcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Messages for other devices are ignored, and a missing state extra is read as 0,
            // which disables the widgets.
            if (action.equals("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE")) {
                String address = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");
                if (deviceAddress.equals(address)) {
                    int state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                    SdmHandler.gLogger.putt("ITagSettingFragmentSDM.setAddress[%s] CONNECTION_STATE=%d\n",deviceAddress,state);
                    updateSubtitle(device);

                    boolean linkLoss =isLinkLossServicePresent();
                    boolean connected = (state == 3);
                    searchPref.setEnabled(connected);
                    // Alarm and distance need both a connection and the service, while search
                    // needs only the connection.
                    alarmSwitch.setEnabled(connected && linkLoss);
                    distanceList.setEnabled(connected && linkLoss);
                }
            }
        }
    }
}
