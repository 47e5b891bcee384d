/*
 * Edits seven Octane LLRP values for the reader whose address the host activity holds. onCreate
 * snapshots that device's current parameters, or defaults if no device matches, and writes them
 * into EditTextPreferences whose summaries show the text. While the fragment is resumed, a
 * shared-preference listener refreshes a summary whenever its value is edited. applyParams runs
 * from onPause, onDestroy and the host activity; it parses each field with a fallback and, only if
 * some value differs from the onCreate snapshot, sends the full set to SioLLRP.setOctaneParams for
 * this address.
 */
package com.garrobex.serialdevicemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LLRP_TYPE;
import com.garrobex.serialdevicemanager.llrp.LlrpOctaneParams;

public class OctaneLlrpSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    SdmHandler sdmHandler; // handler to application object shared across acivities
    SioDevice device; // device object
    /**
     * Snapshot from onCreate that applyParams compares against; it is a clone, so it holds the
     * values as they were at creation rather than tracking the device's live object.
     */
    LlrpOctaneParams llrpParams ;


    EditTextPreference heightPref;
    EditTextPreference facilityXPref;
    EditTextPreference facilityYPref;
    EditTextPreference orientationPref;
    EditTextPreference computeWindowPref;
    EditTextPreference tagAgePref;
    EditTextPreference updateIntervalPref;

    String address = "";
    LLRP_TYPE llrpType = LLRP_TYPE.LLRP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the host to be OctaneLlrpSettingsActivity with both fields already filled in.
        address = ((OctaneLlrpSettingsActivity)getActivity()).address;
        llrpType = ((OctaneLlrpSettingsActivity)getActivity()).llrpType;

        // Must precede the findPreference calls below; the keys they use have to exist in this XML
        // or the casts yield null preferences.
        addPreferencesFromResource(R.xml.octane_pref_sdm);

        sdmHandler = SdmSingleton.getInstance();

        device = DeviceListSingleton.getInstance().getDevice(address);
        // No device for this address means the screen starts from a fresh LlrpOctaneParams.
        if ( device != null)
            llrpParams = device.getLlrpReaderParams().octaneParams.clone();
        else
            llrpParams = new LlrpOctaneParams();

        heightPref = (EditTextPreference)findPreference("preference_iheightcm");
        facilityXPref = (EditTextPreference)findPreference("preference_facility_xlocation");
        facilityYPref = (EditTextPreference)findPreference("preference_facility_ylocation");

        orientationPref = (EditTextPreference)findPreference("preference_orientation_degrees");
        computeWindowPref = (EditTextPreference)findPreference("preference_compute_window");
        tagAgePref = (EditTextPreference) findPreference("preference_tag_age_interval");
        updateIntervalPref = (EditTextPreference)findPreference("preference_update_reports");

        // EditTextPreference.setText also persists into the default SharedPreferences, so these
        // shared keys are overwritten with this device's values; the listener is not yet
        // registered, which is why summaries are set by hand below.
        heightPref.setText(String.valueOf(llrpParams.iHeightCm));
        facilityXPref.setText(String.valueOf(llrpParams.iFacilityXLocationCm));
        facilityYPref.setText(String.valueOf(llrpParams.iFacilityYLocationCm));

        orientationPref.setText(String.valueOf(llrpParams.iOrientationDegrees));
        computeWindowPref.setText(String.valueOf(llrpParams.iComputeWindowSeconds));
        tagAgePref.setText(String.valueOf(llrpParams.iTagAgeIntervalSeconds));
        updateIntervalPref.setText(String.valueOf(llrpParams.iUpdateIntervalSeconds));

        // show default
        updateSummary(heightPref);
        updateSummary(facilityXPref);
        updateSummary(facilityYPref);

        updateSummary(orientationPref);
        updateSummary(computeWindowPref);
        updateSummary(tagAgePref);
        updateSummary(updateIntervalPref);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register a listener
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister listener
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key that is not on this screen, and updateSummary's
        // instanceof test then skips it.
        Preference p = findPreference(key);
        updateSummary(p);
    }

    private void updateSummary(Preference preference) {
        if (preference instanceof EditTextPreference) {
            EditTextPreference ln = (EditTextPreference)preference;
            preference.setSummary(ln.getText().toString());
        }
    }

    /**
     * Builds a fresh parameter set from the current texts; the snapshot is not replaced after
     * saving, so every later call with the same edits calls setOctaneParams again.
     */
    public void applyParams() {
        LlrpOctaneParams newParams = new LlrpOctaneParams();
        // Empty or non-numeric text falls back per field: height 250, the X and Y locations and
        // the orientation 0, and the three second-based values 3. For example, a height of "abc"
        // saves as 250.
        newParams.iHeightCm = parseIntOrDefault(heightPref.getText(),250);
        newParams.iFacilityXLocationCm = parseIntOrDefault(facilityXPref.getText(),0);
        newParams.iFacilityYLocationCm = parseIntOrDefault(facilityYPref.getText(),0);
        newParams.iOrientationDegrees = parseIntOrDefault(orientationPref.getText(),0);
        newParams.iComputeWindowSeconds = parseIntOrDefault(computeWindowPref.getText(),3);
        newParams.iTagAgeIntervalSeconds = parseIntOrDefault(tagAgePref.getText(),3);
        newParams.iUpdateIntervalSeconds = parseIntOrDefault(updateIntervalPref.getText(),3);

        // A difference in any single field is enough to send all seven values together.
        if (  llrpParams.iHeightCm != newParams.iHeightCm ||
                llrpParams.iFacilityXLocationCm != newParams.iFacilityXLocationCm ||
                llrpParams.iFacilityYLocationCm != newParams.iFacilityYLocationCm ||
                llrpParams.iOrientationDegrees != newParams.iOrientationDegrees ||
                llrpParams.iComputeWindowSeconds != newParams.iComputeWindowSeconds ||
                llrpParams.iTagAgeIntervalSeconds != newParams.iTagAgeIntervalSeconds ||
                llrpParams.iUpdateIntervalSeconds != newParams.iUpdateIntervalSeconds ) {
            // a change was made, save the params
            SioLLRP sioLLRP = SioLLRP.getInstance();
            sioLLRP.setOctaneParams(address, newParams);
        }

    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, padded ("5 "), decimal or
     * out-of-int-range text, so each of these returns defaultn; "+5" and "-5" parse normally.
     */
    public static int parseIntOrDefault(String s, int defaultn) {
        int n = defaultn;
        try {
            n = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            // use default
        }
        return n;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Runs even after onPause already applied, so a repeated save can happen when both fire.
        applyParams();
    }


    @Override
    public void onPause(){
        super.onPause();
        // Saves when the screen loses focus, including when the location picker opens on top of
        // it.
        applyParams();
    }

    public void openLocationPicker() {
        startLocationActivity(address);
    }

    /**
     * Uses an explicit component inside this app's package with the reader address as an extra;
     * because the call is made on the fragment, the result comes back to this fragment's
     * onActivityResult.
     */
    private void startLocationActivity(String addr) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(getActivity().getPackageName(), LlrpLocationActivity.class.getName()));
        intent.putExtra("address", addr);

        // This request code is the one checked in onActivityResult.
        startActivityForResult(intent, ConstantsSdm.REQUEST_LLRP_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsSdm.REQUEST_LLRP_LOCATION) {
            getActivity();
        }
    }
}
