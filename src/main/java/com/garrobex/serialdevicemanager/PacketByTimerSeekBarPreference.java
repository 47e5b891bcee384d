/*
 * Lets the user pick an integer from a seek bar inside a dialog and stores it as an int
 * preference, shown as milliseconds in steps of 5. The minimum and maximum come from the app's
 * custom XML attributes (0 and 1000 if absent) and the fallback from android:defaultValue (0).
 * Each time the dialog opens it reloads the persisted value; moving the bar updates currentValue
 * and the label; OK persists and refreshes the summary, and cancel restores the value read when
 * the dialog opened.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class PacketByTimerSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

        private final int defaultValue;

        private SeekBar seekBar;
        private TextView valueText;

        private int currentValue;
        private int originalValue;

        private int minValue;
        private int maxValue;

        public PacketByTimerSeekBarPreference(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Read from the app's own attribute namespace; the third argument applies only when
            // the attribute is absent.
            minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex","minValue",0);
            maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.garrobex","maxValue",1000);

            defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue",0);
        }

        @Override
        protected View onCreateDialogView() {
            currentValue = getPersistedInt(defaultValue);
            originalValue = currentValue;

            View root = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.seekbar_dialog_sdm, null);

            seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
            // Progress counts from zero; for example min 0 and max 1000 give a bar of 0..1000, and
            // a stored 20 sits at progress 20.
            seekBar.setMax(maxValue - minValue); // give it a zeroed range
            seekBar.setProgress(currentValue - minValue);
            seekBar.setOnSeekBarChangeListener(this);

            valueText = (TextView) root.findViewById(R.id.current_value);

            // in ms
            String s = currentValue > 0? Integer.toString(currentValue*5) + " ms":"Disabled";

            valueText.setText(s);

            return root;
        }

        @Override
        protected void onDialogClosed(boolean positiveResult) {
            super.onDialogClosed(positiveResult);

            // Cancel discards any slider movement and writes nothing.
            if (!positiveResult) {
                currentValue = originalValue;
                return;
            }

            // shouldPersist is false when the preference has no key or persistence is off;
            // notifyChanged still asks the list to redraw the summary.
            if (shouldPersist()) {
                persistInt(currentValue);
            }
            notifyChanged();
        }

        @Override
        public CharSequence getSummary() {
            // The XML summary must hold one integer format specifier; with "Every %d" and a stored
            // 4 the result is "Every 20 ms", and a stored 0 shows "Disabled" regardless of the
            // summary.
            String summary = super.getSummary().toString();
            int value = getPersistedInt(defaultValue);
            summary =  value > 0? String.format(summary, value*5) + " ms":"Disabled";

            return summary;
        }

        @Override
        public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
            // Undoes the zero-based offset: progress 0 maps back to minValue.
            currentValue = newValue + minValue;

            // in ms
            String s = currentValue > 0?  Integer.toString(currentValue*5)+" ms":"Disabled";
            valueText.setText(s);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {}
        @Override
        public void onStopTrackingTouch(SeekBar seek) {}

        /**
         * Sets only the in-memory value; nothing is persisted, and opening the dialog again
         * reloads the persisted value over it.
         */
        public void setCurrentValue(int i) {
            currentValue = i;
        }

        public int getCurrentValue() {
            return currentValue;
        }
}
