/*
 * Lets the user pick a power value from a seek bar inside a dialog and stores it as an int
 * preference. The range comes from the app's custom attributes (0 to 30 if absent) and can also be
 * changed in code through setMinValue and setMaxValue; android:defaultValue, or 15, is used when
 * nothing is stored. Opening the dialog loads the persisted value, moving the bar updates
 * currentValue and the label, OK persists and refreshes the summary, and cancel restores the value
 * read when the dialog opened.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class PowerSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private final int defaultValue;

    private SeekBar seekBar;
    private TextView valueText;

    private int currentValue;
    private int originalValue;

    private int minValue;
    private int maxValue;

    public PowerSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex","minValue",0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex","maxValue",30);

        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue",15);
    }

    @Override
    protected View onCreateDialogView() {
        currentValue = getPersistedInt(defaultValue);
        originalValue = currentValue;

        View root = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.seekbar_dialog_sdm, null);

        seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        // With the defaults the bar spans 0..30; if minValue were 10, a stored 15 would sit at
        // progress 5.
        seekBar.setMax(maxValue - minValue); // give it a zeroed range
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = (TextView) root.findViewById(R.id.current_value);
        valueText.setText(Integer.toString(currentValue));

        return root;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            // Cancel drops the slider's value without touching storage.
            currentValue = originalValue;
            return;
        }
        if (shouldPersist()) {
            persistInt(currentValue);
        }
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        String summary = super.getSummary().toString();
        int value = getPersistedInt(defaultValue);
        // The summary text from XML must contain one integer specifier; "%d dBm" with a stored 15
        // reads "15 dBm".
        return String.format(summary, value);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Uses the current minValue, so changing it while the dialog is open shifts how progress
        // maps to a value.
        currentValue = newValue + minValue;
        valueText.setText(Integer.toString(currentValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {}
    @Override
    public void onStopTrackingTouch(SeekBar seek) {}



    /**
     * Takes effect the next time the dialog view is built, because the bar's range is set only in
     * onCreateDialogView.
     */
    public void setMaxValue(int i) {
        maxValue = i;
    }

    public void setMinValue(int i) {
        minValue = i;
    }

    /**
     * Changes only the in-memory value; nothing is persisted, and opening the dialog again reloads
     * the stored value over it.
     */
    public void setCurrentValue(int i) {
        currentValue = i;
    }

    public int getCurrentValue() {
        return currentValue;
    }
}
