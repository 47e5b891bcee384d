/*
 * Builds the data-filter settings screen from an XML preference resource, but keeps the two
 * duplicate-handling modes and the delay in its own fields rather than in the widgets.
 * loadSettings fills those fields from shared preferences before the widgets are set from them.
 * saveSettings writes them back under separate keys, and only when the host activity reports back
 * through onBackRequested. Enabling either mode unchecks the other, swaps which of the seconds
 * editor and the clear-list button is shown, and asks SdmSingleton to reopen its data filter. A
 * second activity edits tag filters; when it returns, the tag type is reloaded and the enabled
 * filter counts from DataFilterSingleton are shown.
 */
package com.garrobex.serialdevicemanager.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import com.garrobex.serialdevicemanager.ListPreferenceShowValueInSummary;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.DataFilterSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

/**
 * Acts as the host activity's back listener, so leaving the screen goes through onBackRequested
 * and saves the fields.
 */
public class DataFilterSettingsFragmentSDM extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, DataFilterSettingsActivitySDM.OnBackPressedListener {
    /**
     * Defaults used by loadSettings when no stored value exists: see-as-new on,
     * never-post-duplicate off, delay 0 seconds.
     */
    private boolean seeAsNewEnabled = true;
    private boolean noDuplicatePostEnabled = false;
    private int seeAsNewSeconds = 0;
    /**
     * String array read from resources in loadSettings; its first entry is the default tag filter
     * type and is treated as the disabled mode in updateTagFiltersSummary.
     */
    String[] filterPatterns;

    CheckBoxPreference noDuplicatePostPref;
    CheckBoxPreference seeAsNewPref;
    EditTextPreference seeAsNewValuePref;
    Preference clearCachePref;

    Preference tagFiltersPref;
    ListPreferenceShowValueInSummary tagTypePref;
    /**
     * Holds the stored tag filter type and is pushed into tagTypePref by updateTagFiltersSummary.
     */
    String tagFilterType = "Disable";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the preference manager, which exists after super.onCreate, and must run before the
        // widgets below are set from the loaded fields.
        loadSettings();
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preference_data_filter_sdm);

        // Both mode listeners add and remove preferences in this category to show the widgets that
        // belong to the active mode.
        PreferenceCategory category = ((PreferenceCategory) findPreference("filter_type_pref_category"));

        noDuplicatePostPref = (CheckBoxPreference) findPreference("pref_data_filter_no_dup_post_db_sdm");
        noDuplicatePostPref.setChecked(noDuplicatePostEnabled);
        noDuplicatePostPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean)newValue;
                noDuplicatePostEnabled = enabled;
                // Unchecking only clears this field; the other mode is not switched back on, so
                // both modes can end up off.
                if (enabled){
                    seeAsNewEnabled = false;
                    // setChecked does not call the other box's change listener, so the other
                    // mode's field is cleared directly just above.
                    seeAsNewPref.setChecked(false);
                    category.removePreference(seeAsNewValuePref);
                    // In never-post mode the clear-list button replaces the seconds editor, and
                    // its count is refreshed after the filter is reopened.
                    category.addPreference(clearCachePref);
                    SdmSingleton.getInstance().reopenDataFilter();
                    int cnt = getNeverPostCount();
                    clearCachePref.setSummary(String.format("Clear list of Never post duplicate [%d]", cnt));
                }
                // Returning true lets the checkbox store the new value.
                return true;
            }
        });

        seeAsNewPref = (CheckBoxPreference) findPreference("pref_data_filter_see_as_new_sdm");
        seeAsNewPref.setChecked(seeAsNewEnabled);
        seeAsNewPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean)newValue;
                seeAsNewEnabled = enabled;
                if (enabled){
                    // Mirror of the other listener: the seconds editor is shown and the clear-list
                    // button is hidden.
                    noDuplicatePostEnabled = false;
                    noDuplicatePostPref.setChecked(false);
                    category.addPreference(seeAsNewValuePref);
                    category.removePreference(clearCachePref);
                    SdmSingleton.getInstance().reopenDataFilter();
                }
                return true;
            }
        });

        seeAsNewValuePref = (EditTextPreference) findPreference("pref_data_filter_see_as_new_value_sdm");
        // The summary is built from the loaded integer, not from the editor's text; later edits
        // update it in onSharedPreferenceChanged.
        seeAsNewValuePref.setSummary("Post same scan value after: " + String.valueOf(seeAsNewSeconds) + " (sec)");

        clearCachePref = findPreference("pref_clear_cash_never_post_btn");
        clearCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearNeverPostList();
                return true;
            }
        });
        // get count of list
        int cnt = getNeverPostCount();
        clearCachePref.setSummary(String.format("Clear list of Never post duplicate [%d]", cnt));

        // Sets the first layout: with see-as-new off (for example, both modes off), the clear-list
        // button stays and the seconds editor is removed; otherwise the button is removed.
        if (!seeAsNewEnabled){
            category.removePreference(seeAsNewValuePref);
        }
        else{
            category.removePreference(clearCachePref);
        }
        ///////////////////////////// tags edit button //////////////////////////////////////////////////////
        tagFiltersPref = findPreference("pref_tag_filters_btn");
        tagFiltersPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openTagFilters();
                return true;
            }
        });

        tagTypePref = (ListPreferenceShowValueInSummary) findPreference("pref_tag_type_filters_sdm");
        // boot is true here, so the disabled-mode toast is not shown when the screen opens.
        updateTagFiltersSummary(true);
    }

    /**
     * Size of the never-post list as reported by SdmSingleton; the clear-list summary and dialog
     * both use it.
     */
    int getNeverPostCount(){
        int result = SdmSingleton.getInstance().getFilterSize();
        return result;
    }

    protected void clearNeverPostList(){
        int cnt = getNeverPostCount();
        // With an empty list no dialog is shown, only a short toast.
        if (cnt == 0){
            Toast.makeText(getActivity(), "List is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Clear cache");
        String msg = String.format("Do you want to clear the list of duplicates tags filter (%d)?",cnt);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The summary count is read again after clearing, so it shows whatever the engine
                // reports afterwards.
                SdmSingleton.getInstance().clearDataInDataFilterEngine();
                int cnt = getNeverPostCount();
                clearCachePref.setSummary(String.format("Clear list of Never post duplicate [%d]", cnt));
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * The host must be DataFilterSettingsActivitySDM; any other activity makes the cast fail.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the back pressed listener to us
        ((DataFilterSettingsActivitySDM) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void onBackRequested() {
        // Fields are written before finishing, so the back key is the path that persists changes
        // from this screen.
        saveSettings();
        getActivity().finish();
    }

    public void saveSettings(){
        SharedPreferences myPrefs = getPreferenceManager().getSharedPreferences();
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean("filter_see_as_new_sdm", seeAsNewEnabled);
        editor.putBoolean("filter_never_post_dup_db_sdm", noDuplicatePostEnabled);
        // The delay is parsed from the editor text: "15" stores 15, while "abc", an empty string
        // or null store 0.
        String s = seeAsNewValuePref.getText();
        if (s != null && s.length() > 0){
            try{
                seeAsNewSeconds = Integer.parseInt(s);
            }
            catch(NumberFormatException e){
                seeAsNewSeconds = 0;
            }
        }
        else{
            seeAsNewSeconds = 0;
        }
        editor.putInt("filter_see_as_new_value_sdm", seeAsNewSeconds);
        // commit writes synchronously before the activity finishes.
        editor.commit();
    }

    // loadSettings
    public void loadSettings(){
        SharedPreferences myPrefs = getPreferenceManager().getSharedPreferences();
        noDuplicatePostEnabled = myPrefs.getBoolean("filter_never_post_dup_db_sdm", noDuplicatePostEnabled);
        seeAsNewEnabled = myPrefs.getBoolean("filter_see_as_new_sdm", seeAsNewEnabled);
        seeAsNewSeconds = myPrefs.getInt("filter_see_as_new_value_sdm", seeAsNewSeconds);
// read tags type filter type
        filterPatterns = this.getResources().getStringArray(R.array.tag_filter_pattern_list_sdm);
        String def = filterPatterns.length > 0 ? filterPatterns[0] : "";
        // Falls back to the first pattern entry, or to an empty string if the array is empty.
        tagFilterType = myPrefs.getString("pref_tag_type_filters_sdm", def);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onStop, so summaries follow changes made while the
        // screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop(){
     super.onStop();
     // Asks the singleton to reopen the data filter each time the screen stops.
     SdmSingleton.getInstance().reopenDataFilter();
     getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);

        updateSummary(pref);

        if(pref instanceof EditTextPreference) {
            // The seconds summary shows the raw text as typed, without the numeric parsing done in
            // saveSettings.
            if (pref.getKey().equals("pref_data_filter_see_as_new_value_sdm")){
                String s = ((EditTextPreference) pref).getText();
                pref.setSummary("Post same scan value after: " + s + " (sec)");
            }
        }
    }

    private void updateSummary(Preference pref) {
        if (pref instanceof ListPreferenceShowValueInSummary) {
            ListPreferenceShowValueInSummary listPref = (ListPreferenceShowValueInSummary) pref;
            pref.setSummary(listPref.getEntry());
        }
    }

    /**
     * Passes the current tag type to TagFiltersSettings and uses request code 1, which
     * onActivityResult handles.
     */
    void openTagFilters(){
        Intent intent = new Intent(this.getActivity(), TagFiltersSettings.class);
        intent.putExtra("filter_pattern",tagTypePref.getValue());
        startActivityForResult(intent, 1 );
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        SdmHandler.gLogger.putt("DataFilterSettingsFragment.onActivityResult:%d\n", reqCode );
        switch (reqCode) {
            case 1:
                loadSettings();
                updateTagFiltersSummary(false);
                break;
        }
    }

    /**
     * boot set to false enables the warning toast; onCreate passes true to suppress it.
     */
    void updateTagFiltersSummary(boolean boot){
        tagTypePref.setValue(tagFilterType);
        DataFilterSingleton dfSingle = DataFilterSingleton.getInstance(getActivity());
        // Filter group 0 is shown as Ignore and group 1 as Allow; the logged line also includes
        // totals.
        long cnt0 = dfSingle.getFilterCount(0);
        long cnt0_en = dfSingle.getFilterEnabledCount(0);
        long cnt1 = dfSingle.getFilterCount(1);
        long cnt1_en = dfSingle.getFilterEnabledCount(1);
        String summary = String.format("Ignore:[%d]%d Allow:[%s]%d",cnt0,cnt0_en,cnt1,cnt1_en);
        SdmHandler.gLogger.putt("DataFilterSettingsFragment.updateTagFiltersSummary\n%s\n", summary);
        // Only enabled counts are shown: 2 enabled Ignore filters and 1 enabled Allow filter give
        // "Ignore:2 Allow:1".
        summary = String.format("Ignore:%d Allow:%d",cnt0_en,cnt1_en);
        tagFiltersPref.setSummary(summary);
        if (!boot){
            // The toast appears only when the type equals the first pattern entry and at least one
            // filter of either group is enabled.
            if (tagFilterType.equals(filterPatterns[0])){
                if (cnt0_en > 0 || cnt1_en > 0){
                    String msg = "Note!\n'Tag Filter Mode' is Disabled.\nTo enable please select the type";
                    SdmHandler.gLogger.putt("DataFilterSettingsFragment.updateTagFiltersSummary: %s\n", msg);
                    Toast.makeText(getActivity().getApplicationContext(),msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
