/*
 * Connects the LLRPhelper reader layer to the rest of the app. Commands for connecting, searching,
 * antenna states, RSSI thresholds and Octane parameters are first mirrored into the LlrpParams
 * held by the matching SioDevice, then passed to the helper. Helper callbacks for tags, locations,
 * directions, reader state, errors and scans come back through SioLlrpInterface and go out as
 * local broadcasts or as CallbacksSender calls. The flags set by mMessageReceiver decide which of
 * those two routes tag and location data take. Per-device settings are kept in the default
 * SharedPreferences under keys of the form device address plus suffix. The constructor loads them,
 * so only devices already in DeviceListSingleton at that moment get their stored values unless
 * loadLlrpParams runs again.
 */
package com.garrobex.serialdevicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.DirectionData;
import com.garrobex.serialdevicemanager.llrp.LLRP_TYPE;
import com.garrobex.serialdevicemanager.llrp.LLRPhelper;
import com.garrobex.serialdevicemanager.llrp.LlrpOctaneParams;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;
import com.garrobex.serialdevicemanager.llrp.LocationData;
import com.garrobex.serialdevicemanager.llrp.SioLlrpInterface;
import com.garrobex.serialdevicemanager.llrp.TagData;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SioLLRP implements SioLlrpInterface {

    /**
     * Display texts from the llrp_connection_type_sdm array. Indexes 0, 1 and 2 map to LLRP,
     * XARRAY and XSPAN in textToLlrpType and saveLlrpParams, and the text itself is what gets
     * saved, so reordering or renaming the array entries changes how stored types are read back.
     */
    public final List<String> listLlrpType;
    LLRPhelper sioLLRP;
    Context mContext;
    /**
     * These three are null until loadLlrpPreferences runs. saveLlrpPreferences writes them and
     * updateLlrpParams copies them into a params object.
     */
    public String lastLllrpAlias;
    public String lastLllrpAddress;
    public String lastLllrpType;

    /**
     * One entry per EPC string, kept by updateLocationList and filled only while the location
     * screen is open.
     */
    public SearchableList<LocationData> locationList;
    /**
     * Set by mMessageReceiver. While it is true, tag reads whose address equals sAddrThresholdLlrp
     * are broadcast instead of being sent to CallbacksSender.
     */
    boolean isThresholdLlrpOpened = false;
    String sAddrThresholdLlrp = "";

    /**
     * Set by mMessageReceiver. While it is false, onLocation forwards only the EPC and skips both
     * the broadcast and locationList.
     */
    boolean isLocationLlrpOpened = false;
    String sAddrLocationLlrp = "";


    static SioLLRP instance = null;

    public SioLLRP(Context context) {
        SdmHandler.gLogger.putt( "SioLLRP.Constructor\n");
        mContext = context;
        sioLLRP = new LLRPhelper(this);
        // This is filled before loadLlrpParams runs, because loading uses listLlrpType.get(0) as
        // the default type text.
        listLlrpType = Arrays.asList(mContext.getResources().getStringArray(R.array.llrp_connection_type_sdm));
        loadLlrpParams();

        locationList = new SearchableList<LocationData>();
        IntentFilter filter = new IntentFilter("ability_to_receive_llrp_data");
        filter.addAction("ability_to_receive_llrp_location");
        // The registration stays active until deinit unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * The context is used only when the instance is first created, and later calls ignore their
     * argument.
     */
    public static SioLLRP getInstance(Context context) {
        if (instance == null) instance = new SioLLRP(context);
        return instance;
    }

    /**
     * Returns null before the first getInstance(Context) call and after deinit.
     */
    public static SioLLRP getInstance() {
        return instance;
    }

    /**
     * Once instance is cleared, the next getInstance(Context) builds a fresh object that reloads
     * parameters and registers the receiver again.
     */
    public void deinit(){
        SdmHandler.gLogger.putt( "SioLLRP.deinit\n");
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        sioLLRP.deinit();
        instance = null;
    }

    public LlrpParams addrToLlrpParams(String deviceAddress) {
        SioDevice device = DeviceListSingleton.getInstance().getDevice(deviceAddress);
        LlrpParams params = null;
        if (device != null) {
            params = device.getLlrpReaderParams();
        }
        return params;//null if device does not exist
    }

    /**
     * Returns 0 without contacting the reader when no device matches. Otherwise it returns only
     * the result of the helper's setOctaneParams, and the 64 per-antenna results from
     * setThresholds are dropped. Elements are copied into the existing arrays, so the destination
     * lengths set the count and newParams must be at least that long.
     */
    int setLLRPparams(String deviceAddress, LlrpParams newParams) {
        int res = 0;
        LlrpParams params = addrToLlrpParams(deviceAddress);
        if (params != null) {
            // Thresholds, antenna states and Octane parameters from a copy of newParams are stored
            // on the device, then pushed to the reader and saved.
            LlrpParams copy = newParams.copy();
            System.arraycopy(copy.rssiThresholds, 0, params.rssiThresholds, 0, params.rssiThresholds.length);
            System.arraycopy(copy.antennaEnabled, 0, params.antennaEnabled, 0, params.antennaEnabled.length);
            params.octaneParams = copy.octaneParams;
            res = sioLLRP.setOctaneParams(deviceAddress, params.octaneParams);
            setThresholds(deviceAddress);//it calls sioLLRP.enableAntenna() and  sioLLRP.thresholdRSSI()
            saveLlrpParams();
        }
        return res;
    }

    /**
     * Stores a clone rather than the caller's object, so later edits by the caller do not reach
     * the device's params. Returns 0 when no device matches.
     */
    int setOctaneParams(String deviceAddress, LlrpOctaneParams newOctaneParams) {
        int res = 0;
        LlrpParams params = addrToLlrpParams(deviceAddress);
        if (params != null) {
            params.octaneParams = newOctaneParams.clone();
            res = sioLLRP.setOctaneParams(deviceAddress, params.octaneParams);
            saveLlrpParams();
        }
        return res;
    }

    /**
     * Returns 0 without contacting the reader when the helper is missing or no device has this
     * address.
     */
    public int connectLLRP(String deviceAddress) {
        int res = 0;
        if (sioLLRP != null) {
            SdmHandler.gLogger.putt( "SioLLRP.connect: %s\n", deviceAddress);

            SioDevice device = DeviceListSingleton.getInstance().getDevice(deviceAddress);
            if (device != null) {
                LlrpParams params = device.getLlrpReaderParams();
                res = sioLLRP.connect(params);
            }
        }
        return res;
    }

    public int disconnectLLRP(String deviceAddress) {
        int res = 0;
        if (sioLLRP != null) {
            SdmHandler.gLogger.putt( "SioLLRP.disconnect: %s\n", deviceAddress);
            res = sioLLRP.disconnect(deviceAddress);
        }
        return res;
    }

    public boolean stopSearchReader() {
        boolean res = false;
        if (sioLLRP != null) {
            SdmHandler.gLogger.putt( "SioLLRP.stopSearchReader.\n");
            sioLLRP.stopSearchReader();
            res = true;
        }
        return res;
    }

    public int startSearchReader(String sNetmask, LlrpParams params) {
        int res = 1;//error
        if (sioLLRP != null) {
            SdmHandler.gLogger.putt( "SioLLRP.startSearchReader: %s\n", sNetmask);
            res = sioLLRP.startSearchReader(sNetmask,params);
        }
        return res;
    }

    public boolean isSearchingReader() {
        boolean res = false;
        if (sioLLRP != null) {
            res = sioLLRP.isSearchingReader();
            SdmHandler.gLogger.putt( "SioLLRP.isSearchingReader: %s\n", res);
        }
        return res;
    }

    /**
     * numAnt is 1-based, so numAnt 1 writes rssiThresholds[0], and 0 or a value past the array
     * length throws. The helper is called even when no device matches, in which case the value
     * reaches the reader but is not stored. Nothing is written to preferences here; that waits for
     * saveLlrpParams.
     */
    public int thresholdRSSI(String deviceAddress, int numAnt, int valueRSSI) {
        int res = 1;//error
        if (sioLLRP != null) {
            SdmHandler.gLogger.putt( "SioLLRP.ThresholdRSSI: Address:%s numAnt:%d ValueRSSI:%d\n", deviceAddress, numAnt, valueRSSI);
            LlrpParams params = addrToLlrpParams(deviceAddress);
            if (params != null) {
                params.rssiThresholds[numAnt - 1] = valueRSSI;
            }
            res = sioLLRP.thresholdRSSI(deviceAddress, numAnt, valueRSSI);
        }
        return res;
    }

    /**
     * Uses the same 1-based antenna index and store-then-send order as thresholdRSSI, and it also
     * leaves the result unsaved until saveLlrpParams.
     */
    public int enableAntenna(String deviceAddress, int numAnt, boolean enableAnt) {
        int res = 1;//error
        if (sioLLRP != null) {
            SdmHandler.gLogger.putt( "SioLLRP.enableAntenna: Address:%s numAnt:%d enable:%B\n", deviceAddress, numAnt, enableAnt);
            LlrpParams params = addrToLlrpParams(deviceAddress);
            if (params != null) {
                params.antennaEnabled[numAnt - 1] = enableAnt;
            }
            res = sioLLRP.enableAntenna(deviceAddress, numAnt, enableAnt);
        }
        return res;
    }

    @Override
    public void onTagDataList(ArrayList<TagData> data){
        Intent intent;
        if (data != null) {
            SdmHandler.gLogger.putt("SioLLRP.onTagDataList: %d\n", data.size());
            for (int i = 0; i < data.size(); i++) {
                TagData item = data.get(i);
                if(isThresholdLlrpOpened && sAddrThresholdLlrp.equals(item.address)) {
                    intent = new Intent("llrp_tag_data_event");
                    intent.putExtra("address", item.address);
                    intent.putExtra("epc", item.epc_data);
                    intent.putExtra("antenna", item.antenna);
                    intent.putExtra("rssi", item.rssi);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
                else{
                    CallbacksSender.getInstance().onLlrpReaderData(item.address,item.epc_data);
                }
            }
        }
    }

    @Override
    public void onLocation(LocationData locationData) {
        SdmHandler.gLogger.putt("SioLLRP.onLocation. EPC:%s  n:%d X:%d Y:%d\n", locationData.epc_data, locationData.readCount
                , locationData.x, locationData.y);
        // Formatting with %s turns a null EPC into the text "null" instead of passing null on.
        String s = String.format("%s", locationData.epc_data);

        if(!isLocationLlrpOpened){
            CallbacksSender.getInstance().onLlrpReaderData(locationData.address, s);
            return;
        }

        Intent intent = new Intent("llrp_location_data_event");
        intent.putExtra("address", locationData.address);
        intent.putExtra("epc", locationData.epc_data);
        intent.putExtra("x", locationData.x);
        intent.putExtra("y", locationData.y);
        intent.putExtra("count", locationData.readCount);

        // The timestamp travels as its toString text rather than as an object.
        intent.putExtra("time", locationData.localDateTime.toString());
        // Reads with a count of 0 or less are still broadcast but never stored. EPCs rejected by
        // the filter table are also broadcast but kept out of locationList.
        if(locationData.readCount > 0) {//update only valid counts
            if(!SdmSingleton.getInstance().isScanFilteredByFilterTable(locationData.epc_data))
                updateLocationList(locationData);
            else
                SdmHandler.gLogger.putt("SioLLRP.onLocation. filtered: %s\n", locationData.epc_data);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Adds a new EPC or replaces the entry already held for it, so the latest report for an EPC
     * wins.
     */
    private void updateLocationList(LocationData locationData) {
        LocationData item;
        item = locationList.get(locationData.epc_data);
        if(item == null){
            locationList.add(locationData);
        }else{
            locationList.set(locationData.epc_data, locationData);
        }
    }

    public void clearLocationList() {
        locationList.clear();
    }

    public SearchableList<LocationData> getLocationList(){
        return locationList;
    }


    @Override
    public void onDirection(DirectionData data) {
        // Direction reports are never broadcast. Only a text such as "EPC:<hex> FirstSector:3
        // LasrSector:5" reaches CallbacksSender.
        String s = String.format("EPC:%s FirstSector:%d LasrSector:%d",data.directionReport.getTag().toCompactHexString(),
                data.directionReport.getFirstSeenSector(), data.directionReport.getLastReadSector());
        CallbacksSender.getInstance().onLlrpReaderData(data.address, s);
    }

    @Override
    public void onReaderState(String deviceAddress, int state, String message) {
        SdmHandler.gLogger.putt("SioLLRP.onReaderState: [%s] state:%d message:%s\n", deviceAddress, state, message);

        //state 0 is not reported while searching for readers
        if(isSearchingReader() && state == 0){
            return;
        }
        Intent intent = new Intent("llrp_reader_state_event");
        intent.putExtra("address", deviceAddress);
        intent.putExtra("state", state);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // States that get this far reach both the broadcast receivers and CallbacksSender.
        CallbacksSender.getInstance().onLlrpReaderState(deviceAddress, state, message);
    }

    @Override
    public void onError(String deviceAddress, int state, String message) {
        SdmHandler.gLogger.putt("SioLLRP.onError: [%s] state:%d message:%s\n", deviceAddress, state, message);
        Intent intent = new Intent("llrp_error_event");
        intent.putExtra("address", deviceAddress);
        intent.putExtra("state", state);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    @Override
    public void scanProgress(int device_index, int iPercent) {
        SdmHandler.gLogger.putt("SioLLRP.scanProgress: %d [%d]\n", device_index, iPercent);
        Intent intent = new Intent("llrp_scan_progress_event");
        // Receivers read device_index from "current" and iPercent from "max".
        intent.putExtra("current", device_index);
        intent.putExtra("max", iPercent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void scanFinished(int nDevicesFound, String error) {
        SdmHandler.gLogger.putt( "SioLLRP.scanFinished: [%s] Result:%d\n", error, nDevicesFound);
        Intent intent = new Intent("llrp_scan_finished_event");
        // The error text goes out under "address" and the device count under "state", the same
        // keys that reader-state events use.
        intent.putExtra("address", error);
        intent.putExtra("state", nDevicesFound);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sends all 32 antennas, enable state first and then threshold, which means 64 helper calls
     * per device. The params arrays must hold at least 32 entries. Antenna numbers passed to the
     * helper are i + 1 because the helper numbering starts at 1.
     */
    public void setThresholds(String deviceAddress){
        SdmHandler.gLogger.putt( "SioLLRP.setThresholds: %s\n", deviceAddress);
        LlrpParams params = addrToLlrpParams(deviceAddress);
        if(params != null){
            for(int i = 0; i < 32; i++){
                sioLLRP.enableAntenna(deviceAddress, i + 1, params.antennaEnabled[i]);
                sioLLRP.thresholdRSSI(deviceAddress, i + 1, params.rssiThresholds[i]);
            }
        }
    }

    /**
     * Loads saved thresholds, antenna states, type and Octane parameters of every LLRP device
     */
    public void loadLlrpParams() {
        SdmHandler.gLogger.putt( "SioLLRP.loadLlrpParams\n");
        if(mContext != null) {
            DeviceListSingleton deviceListSingleton = DeviceListSingleton.getInstance();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            LlrpParams params;

            for (int i = 0; i < deviceListSingleton.size(); i++) {
                SioDevice device = deviceListSingleton.getDevice(i);
                if(device.getDeviceType() == 5) {
                    String address = device.getDeviceAddr();
                    params = device.getLlrpReaderParams();
                    if (params != null) {
                        for (int j = 0; j < 32; j++) {
                            // Keys look like "<address>_rssi_threshold7". A missing key gives a
                            // threshold of -100 and an enabled antenna.
                            params.rssiThresholds[j] = prefs.getInt(address + "_rssi_threshold" + Integer.toString(j), -100);
                            params.antennaEnabled[j] = prefs.getBoolean(address + "_ant_enabled" + Integer.toString(j), true);
                        }

                        // If the stored text matches none of the first three listLlrpType entries,
                        // textToLlrpType falls back to LLRP.
                        String sType = prefs.getString(address + "_llrp_type", listLlrpType.get(0));//default LLRP

                        params.type = textToLlrpType(sType);
                        // The address is always replaced by the device's own address, whatever was
                        // there before.
                        params.address = address;

                        LlrpOctaneParams opParams = params.octaneParams;
                        // Defaults for missing keys are 250 cm height, position and orientation 0,
                        // and 3 seconds for each of the three intervals.
                        opParams.iHeightCm = prefs.getInt(address + "_iHeightCm", 250);
                        opParams.iFacilityXLocationCm = prefs.getInt(address + "_iFacilityXLocationCm", 0);
                        opParams.iFacilityYLocationCm  = prefs.getInt(address + "_iFacilityYLocationCm", 0);
                        opParams.iOrientationDegrees  = prefs.getInt(address + "_iOrientationDegrees", 0);

                        opParams.iComputeWindowSeconds  = prefs.getInt(address + "_iComputeWindowSeconds", 3);
                        opParams.iTagAgeIntervalSeconds  = prefs.getInt(address + "_iTagAgeIntervalSeconds", 3);
                        opParams.iUpdateIntervalSeconds  = prefs.getInt(address + "_iUpdateIntervalSeconds", 3);
                    }
                }
            }
        }
    }

    public void loadLlrpParams(String deviceAddress){
    }

    /**
     * Saves the parameters of every LLRP device
     */
    public void saveLlrpParams() {
        SdmHandler.gLogger.putt( "SioLLRP.saveLlrpParams\n");
        if(mContext != null) {
            DeviceListSingleton deviceListSingleton = DeviceListSingleton.getInstance();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            LlrpParams params;

            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < deviceListSingleton.size(); i++) {
                SioDevice device = deviceListSingleton.getDevice(i);
                if(device.getDeviceType() == 5) {
                    String address = device.getDeviceAddr();
                    params = device.getLlrpReaderParams();

                    if (params != null) {
                        for (int j = 0; j < 32; j++) {
                            editor.putInt(address + "_rssi_threshold" + Integer.toString(j), params.rssiThresholds[j]);
                            editor.putBoolean(address + "_ant_enabled" + Integer.toString(j), params.antennaEnabled[j]);
                        }

                        // Any type other than XARRAY or XSPAN is saved as the index 0 text, which
                        // mirrors the mapping in textToLlrpType.
                        String sType = listLlrpType.get(0);
                        if(params.type == LLRP_TYPE.XARRAY){
                            sType = listLlrpType.get(1);
                        }
                        else if(params.type == LLRP_TYPE.XSPAN){
                            sType = listLlrpType.get(2);
                        }

                        editor.putString(address + "_llrp_type", sType);

                        LlrpOctaneParams opParams = params.octaneParams;
                        editor.putInt(address + "_iHeightCm", opParams.iHeightCm);
                        editor.putInt(address + "_iFacilityXLocationCm", opParams.iFacilityXLocationCm);
                        editor.putInt(address + "_iFacilityYLocationCm", opParams.iFacilityYLocationCm);
                        editor.putInt(address + "_iOrientationDegrees", opParams.iOrientationDegrees);

                        editor.putInt(address + "_iComputeWindowSeconds", opParams.iComputeWindowSeconds);
                        editor.putInt(address + "_iTagAgeIntervalSeconds", opParams.iTagAgeIntervalSeconds);
                        editor.putInt(address + "_iUpdateIntervalSeconds", opParams.iUpdateIntervalSeconds);
                    }
                }
            }
            // commit writes synchronously, so the values are on disk before this method returns.
            editor.commit();
        }
    }

    /**
     * Defaults are alias "LLRP", an empty address, and the first type text.
     */
    public void loadLlrpPreferences() {
        Context context = mContext.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        lastLllrpAlias = sharedPref.getString("last_llrp_alias", "LLRP");
        lastLllrpAddress  = sharedPref.getString("last_llrp_address", "");
        lastLllrpType  = sharedPref.getString("last_llrp_type", listLlrpType.get(0));//default LLRP
    }

    public void saveLlrpPreferences() {
        SdmHandler.gLogger.putt("SdmHandler.savePreferences\n");
        Context context = mContext.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("last_llrp_alias", lastLllrpAlias);
        editor.putString("last_llrp_address", lastLllrpAddress);
        editor.putString("last_llrp_type", lastLllrpType);

        editor.commit();
    }

    /**
     * Matching is exact and case-sensitive, and any text that matches none of the entries yields
     * LLRP.
     */
    public LLRP_TYPE textToLlrpType(String text) {
        if(text.equals(listLlrpType.get(0))){
            return LLRP_TYPE.LLRP;
        }
        else if(text.equals(listLlrpType.get(1))){
            return LLRP_TYPE.XARRAY;
        }
        else if(text.equals(listLlrpType.get(2))){
            return LLRP_TYPE.XSPAN;
        }
        return LLRP_TYPE.LLRP;
    }

    /**
     * Overwrites the address and type from the last* fields, then saves. saveLlrpParams only walks
     * the device list, so this change is persisted only if params belongs to a listed device whose
     * type is 5.
     */
    public void updateLlrpParams(LlrpParams params){
        SdmHandler.gLogger.putt( "SioLLRP.updateLlrpParams. Addr:%s Type: %s\n", lastLllrpAddress, lastLllrpType);
        params.address = lastLllrpAddress;
        params.type = textToLlrpType(lastLllrpType);
        saveLlrpParams();
    }

    /**
     * The two actions are handled separately. A missing "is_opened" extra reads as false, which
     * switches that route back to CallbacksSender.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("ability_to_receive_llrp_data".equals(action)) {
                isThresholdLlrpOpened = intent.getBooleanExtra("is_opened", false);
                sAddrThresholdLlrp = intent.getStringExtra("address");
            }
            if("ability_to_receive_llrp_location".equals(action)) {
                isLocationLlrpOpened = intent.getBooleanExtra("is_opened", false);
                sAddrLocationLlrp = intent.getStringExtra("address");
            }
        }
    };
}
