/*
 * Manages the sound setting for scans that find no match, which is a checkbox that opens the
 * system notification ringtone picker when it is switched on. The picked ringtone's URI is saved
 * as a string in default shared preferences. Its title is shown as the checkbox summary right
 * after picking, and again whenever the screen is next created. The picker is started with
 * ACTIVITY_SET_RINGTONE_FOR_SCAN_NOT_FOUND, and onActivityResult matches that code.
 */
package com.garrobex.mobileattendance.general_attendee;

import android.app.Activity;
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

public class SoundPreferenceFragment extends PreferenceFragment {
	CheckBoxPreference sound_file_on_not_found_scan;

	public static final int ACTIVITY_SET_RINGTONE_FOR_SCAN_NOT_FOUND = 1;

	/**
	 * Shared-preferences key holding the picked ringtone URI as a string; an empty string means no
	 * sound is stored.
	 */
	public static final String PREF_SOUND_FILE_ON_SCAN_NOT_FOUND_GENERAL = "pref_scan_not_found_general";

	/**
	 * Key of the checkbox preference declared in preference_sound_general.
	 */
	public static final String CHEXBOX_SOUND_FILE_ON_SCAN_NOT_FOUND_GENERAL = "chb_scan_not_found_general";
	
	String strSoundOnNotFoundScanUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference_sound_general);
		
		sound_file_on_not_found_scan = (CheckBoxPreference) findPreference(CHEXBOX_SOUND_FILE_ON_SCAN_NOT_FOUND_GENERAL);
       
		sound_file_on_not_found_scan.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	        @Override
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	            // Only a change to true opens the picker, and unchecking leaves the stored URI in
	            // place. Returning true lets the checkbox keep its new value either way.
	            if (newValue instanceof Boolean)
	            {
	                Boolean boolVal = (Boolean) newValue;	                
	                if(boolVal)
	                {
	                	doShowSoundList(ACTIVITY_SET_RINGTONE_FOR_SCAN_NOT_FOUND);
	                }	                	                
	            }	            
	            return true;
	        }
	    });
		
		strSoundOnNotFoundScanUri = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREF_SOUND_FILE_ON_SCAN_NOT_FOUND_GENERAL, "");
		if(strSoundOnNotFoundScanUri == null)
			strSoundOnNotFoundScanUri = "";
		
		if(strSoundOnNotFoundScanUri.length()>0)
		{
			Uri uri = Uri.parse(strSoundOnNotFoundScanUri);
			// If the stored URI no longer resolves to a ringtone, getRingtone returns null and the
			// summary is left blank instead of calling getTitle.
			Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
			String strTitle = (ringtone != null) ? ringtone.getTitle(getActivity().getApplicationContext()) : "";
			sound_file_on_not_found_scan.setSummary(strTitle);
		}
		else
		{
			sound_file_on_not_found_scan.setSummary("");
		}
		
	}

	private void doShowSoundList(int requestCode)
	{
		Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Restricts the picker to notification sounds.
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(i, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case ACTIVITY_SET_RINGTONE_FOR_SCAN_NOT_FOUND:
				if (resultCode == Activity.RESULT_OK)
				{
					Uri sound_file_Iri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			        // A null picked URI leaves both the summary and the saved preference
			        // unchanged.
			        if(sound_file_Iri != null)
			        {
			        	MainActivity.gLogger.putt("SoundPreferenceFragment.sound_file_Iri=%s\n", sound_file_Iri.toString());
			        	String strSoundOnScanUri = sound_file_Iri.toString();			        	
				        Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), sound_file_Iri);
				        String title = ringtone.getTitle(getActivity().getApplicationContext());
				        sound_file_on_not_found_scan.setSummary(title);
					    saveSoundFileName(PREF_SOUND_FILE_ON_SCAN_NOT_FOUND_GENERAL, strSoundOnScanUri);
			        }
				}
				break;
		}
	}		

	private void saveSoundFileName(String strPref, String strSoundPathName)
	{		
	    SharedPreferences pref;
	    SharedPreferences.Editor prefEditor;
	    
	    pref = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
	    prefEditor = pref.edit();
	
	    prefEditor.putString(strPref, strSoundPathName);
	    
	    MainActivity.gLogger.putt("SoundPreferenceFragment.save saveSoundFileName=%s\n", strSoundPathName);

	    // commit writes synchronously, so the next onCreate reads the new URI.
	    prefEditor.commit();
	}
		
}
