/*
 * A dialog preference with a seek bar for choosing an integer between minValue and maxValue. Those
 * limits are read from XML attributes in the app namespace. Each step is shown as five seconds,
 * and the value 0 is shown as "disabled". The value is persisted only when the dialog is
 * confirmed, and cancelling restores the value read when the dialog opened.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class StreamMonitorSeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private SeekBar 	seekBar;
	private TextView 	valueText;

	private int currentValue;
	private int originalValue;
	private final int defaultValue;
	private int minValue;
	private int maxValue;

	public StreamMonitorSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex",
				"minValue", 0);
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex",
				"maxValue", 36);//3 minutes
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
				"defaultValue", 0);
	}

	@Override
	protected View onCreateDialogView() {
		currentValue = getPersistedInt(defaultValue);
		originalValue = currentValue;

		LayoutInflater inflater =
				(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.seekbar_dialog_sdm, null);

		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// SeekBar progress starts at 0, so it holds value - min. For example, with min 2 and max
		// 36 the range is 0 to 34, and a value of 10 sits at progress 8.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		valueText = (TextView) view.findViewById(R.id.current_value);

		String s = currentValue > 0 ? (Integer.toString(currentValue * 5)) + " sec" : "disabled";
		valueText.setText(s);

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			if (shouldPersist()) {
				persistInt(currentValue);
			}
			notifyChanged();
		} else {
			// Undoes the seek-bar moves, so getCurrentValue again returns the value persisted
			// before the dialog opened.
			currentValue = originalValue;
		}
	}

	@Override
	public CharSequence getSummary() {
		String summary = super.getSummary().toString();
		int value = getPersistedInt(defaultValue);

		// The summary text must contain an int format specifier. For a stored value of 12 and a
		// summary of "%d", this returns "60 sec".
		String s = (value > 0) ? String.format(summary, value * 5) + " sec" : "disabled";
		return s;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
		// Adds min back, so progress 0 means the minimum value.
		currentValue = progress + minValue;
		String s = (currentValue > 0) ? Integer.toString(currentValue * 5) + " sec" : "disabled";
		valueText.setText(s);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) { }

	@Override
	public void onStopTrackingTouch(SeekBar seek) { }

	public void setCurrentValue(int newValue) {
		currentValue = newValue;
	}

	public int getCurrentValue() {
		return currentValue;
	}
}
