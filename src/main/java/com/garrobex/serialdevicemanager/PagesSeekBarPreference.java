/*
 * Lets the user pick a count from a seek bar inside a dialog and stores it as an int preference.
 * The range comes from the app's custom minValue and maxValue attributes (1 and 17 if absent),
 * with android:defaultValue (2) as the fallback when nothing is stored. Opening the dialog loads
 * the persisted value, moving the bar updates it live, OK persists and refreshes the summary, and
 * cancel restores the value read when the dialog opened.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class PagesSeekBarPreference extends  DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private final int defaultValue;

    private SeekBar seekBar;
    private TextView valueText;

    private int currentValue;
    private int originalValue;

    private int minValue;
    private int maxValue;

    public PagesSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex","minValue",1);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex","maxValue",17);

        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue",2);
    }

    @Override
    protected View onCreateDialogView() {
        currentValue = getPersistedInt(defaultValue);
        originalValue = currentValue;

        View root = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.seekbar_dialog_sdm, null);

        seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        // With the defaults 1 and 17 the bar spans 0..16, and a stored 2 appears at progress 1.
        seekBar.setMax(maxValue - minValue); // give it a zeroed range
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = (TextView) root.findViewById(R.id.current_value);
        // Shows the real value, not the offset progress.
        valueText.setText(Integer.toString(currentValue));

        return root;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            // Cancel leaves the stored preference unchanged.
            currentValue = originalValue;
            return;
        }

        // notifyChanged runs even when persistence is off, so the summary is still redrawn.
        if (shouldPersist()) {
            persistInt(currentValue);
        }
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        String summary = super.getSummary().toString();
        int value = getPersistedInt(defaultValue);
        // The XML summary needs one integer specifier; "%d pages" with a stored 2 reads "2 pages".
        return String.format(summary, value);
    }


    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Adds minValue back, so progress 0 means 1 under the default range.
        currentValue = newValue + minValue;
        valueText.setText(Integer.toString(currentValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {}
    @Override
    public void onStopTrackingTouch(SeekBar seek) {}

    /**
     * Changes only the in-memory value; nothing is persisted, and the next dialog opening reloads
     * the stored value over it.
     */
    public void setCurrentValue(int i) {
        currentValue = i;
    }

    public int getCurrentValue() {
        return currentValue;
    }
}
