/*
 * A dialog preference picks a whole-number step with a seek bar and shows it as milliseconds at
 * 100 ms per step. The constructor reads the minimum, maximum and default from XML attributes;
 * onCreateDialogView loads the persisted value and positions the bar; onProgressChanged tracks the
 * live value. onDialogClosed persists it only when the dialog is confirmed, and getSummary formats
 * the persisted value, times 100, into the summary text.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class TimingSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Used when nothing is persisted yet; taken from android:defaultValue, else 4.
     */
    private final int defaultValue;

    private int maxValue = 0;
    private int minValue  = 0;

    private int currentValue;
    private int savedValue;


    private SeekBar seekBar;
    private TextView valueView;


    public TimingSeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Minimum and maximum default to 0 and 15, giving 0 to 1500 ms.
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex", "minValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex", "maxValue", 15);
        defaultValue =  attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue", 4);
    }


    @Override
    protected View onCreateDialogView() {
        this.currentValue = this.getPersistedInt(defaultValue);
        this.savedValue = this.currentValue;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.seekbar_dialog_sdm, null);

        this.seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        this.seekBar.setMax(this.maxValue - this.minValue);
        // The bar is offset by minValue: with a minimum of 2, a maximum of 15 and a value of 4,
        // the bar's maximum is 13 and its progress 2.
        this.seekBar.setProgress(this.currentValue - this.minValue);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.valueView = (TextView) view.findViewById(R.id.current_value);
        this.valueView.setText(Integer.toString(this.currentValue * 100) + " ms");
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
       // Cancelling persists nothing; the next onCreateDialogView reloads the persisted value.
       if (!positiveResult) {
            this.savedValue = this.currentValue;
            return;
        }

        if (this.shouldPersist()) {
            this.persistInt(this.currentValue);
        }
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        // The summary string needs a set summary with one integer format specifier; a persisted 4
        // formats as 400.
        return String.format(super.getSummary().toString(), 100 * this.getPersistedInt(defaultValue));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
        this.currentValue = val + this.minValue;
        this.valueView.setText(Integer.toString(this.currentValue * 100) + " ms");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sets the value a confirmed close would persist; opening the dialog resets it from storage.
     */
    public void setCurrentValue(int val) {
        this.currentValue = val;
    }

    public int getCurrentValue() {
        return this.currentValue;
    }

}
