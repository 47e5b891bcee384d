/*
 * Stores the notification sound picked for the scan-not-found setting. Checking the box opens the
 * system ringtone picker. onActivityResult then saves the picked URI under
 * PREF_SOUND_FILE_ON_SCAN_NOT_FOUND in default shared preferences and shows its title as the
 * checkbox summary. On creation, the summary is restored from the saved URI.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

//**************************************************************************
//**************************************************************************
public class SoundPreferenceFragment extends PreferenceFragment {

    /**
     * Default shared preferences key that holds the picked sound URI as a string; an empty value
     * means none is chosen.
     */
    public static final String PREF_SOUND_FILE_ON_SCAN_NOT_FOUND = "pref_scan_not_founf_national_lutheran";
    /**
     * Must match the checkbox key in preference_sound_national_lutheran for findPreference to
     * return it.
     */
    public static final String CHEXBOX_SOUND_FILE_ON_SCAN_NOT_FOUND = "chb_scan_not_founf_national_lutheran";

    /**
     * Request code that ties the picker result back to this setting in onActivityResult.
     */
    public static final int ACTIVITY_SET_RINGTONE_FOR_SCAN_NOT_FOUND = 1;

    CheckBoxPreference sound_file_on_not_found_scan;

    String strSoundOnNotFoundScanUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_sound_national_lutheran);


        sound_file_on_not_found_scan = (CheckBoxPreference)findPreference(CHEXBOX_SOUND_FILE_ON_SCAN_NOT_FOUND);
        // Only a change to checked opens the picker; unchecking leaves the stored URI as it was.
        // Returning true lets the checkbox state change either way.
        sound_file_on_not_found_scan.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if(newValue instanceof Boolean){
                    Boolean boolVal = (Boolean) newValue;

                    if(boolVal) doShowSoundList(ACTIVITY_SET_RINGTONE_FOR_SCAN_NOT_FOUND);

                }

                return true;
            }
        });

        strSoundOnNotFoundScanUri = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREF_SOUND_FILE_ON_SCAN_NOT_FOUND, "");

        if(strSoundOnNotFoundScanUri==null) strSoundOnNotFoundScanUri = "";

        // A saved URI is turned into its ringtone title; if the ringtone cannot be resolved, the
        // summary is left blank.
        if(strSoundOnNotFoundScanUri.length()>0){
            Uri uri = Uri.parse(strSoundOnNotFoundScanUri);
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
            String strTitle = (ringtone != null) ? ringtone.getTitle(getActivity().getApplicationContext()) : "";
            sound_file_on_not_found_scan.setSummary(strTitle);
        }
        else {
            sound_file_on_not_found_scan.setSummary("");
        }

    }
    //**********************************************************************
    private void doShowSoundList(int activityID){
        Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        // Limits the picker to notification sounds.
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

        startActivityForResult(i, activityID);
    }
    //**********************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        switch (requestCode) {

            case ACTIVITY_SET_RINGTONE_FOR_SCAN_NOT_FOUND:

                // A cancelled picker leaves the stored URI and the summary unchanged.
                if (resultCode == getActivity().RESULT_OK) {

                    Uri sound_file_Iri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // The picker returns a null URI when Silent is chosen, and nothing is saved in
                    // that case.
                    if (sound_file_Iri != null) {
                        MainActivity.gLogger.putt("SoundPreferenceFragment.sound_file_Iri=%s\n", sound_file_Iri.toString());

                        String strSoundOnScanUri = sound_file_Iri.toString();

                        String title = RingtoneManager.getRingtone(getActivity().getApplicationContext(), sound_file_Iri).getTitle(getActivity().getApplicationContext());

                        sound_file_on_not_found_scan.setSummary(title);

                        saveSoundFileName(PREF_SOUND_FILE_ON_SCAN_NOT_FOUND, strSoundOnScanUri);
                    }
                }
                break;


        }
    }
    //***************************************************************************
    private void saveSoundFileName(String strPref, String strSoundPathName){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor prefEditor = pref.edit();

        prefEditor.putString(strPref, strSoundPathName);
        MainActivity.gLogger.putt("SoundPreferenceFragment.save saveSoundFileName=%s\n", strSoundPathName);
        // commit writes synchronously, so the value is stored before this method returns.
        prefEditor.commit();
    }

}//**************************************************************************
//**************************************************************************
