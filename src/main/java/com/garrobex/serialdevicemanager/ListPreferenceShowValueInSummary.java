package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference that shows the chosen entry as its summary.
 */
public class ListPreferenceShowValueInSummary extends ListPreference {

    public ListPreferenceShowValueInSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceShowValueInSummary(Context context) {
        super(context);
    }

    @Override
    public void setValue(String value) {
        // The summary is set after super.setValue, so getEntry already returns the new value. A
        // value not among the entries gives a null summary.
        super.setValue(value);
        setSummary(getEntry());
    }
}
