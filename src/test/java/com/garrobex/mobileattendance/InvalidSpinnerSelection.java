package com.garrobex.mobileattendance;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * Robolectric's own shadow calls onItemSelected with whatever position setSelection gets, -1
 * included. Android's spinner keeps its selection for a position below 0 and calls no listener,
 * so this one passes only real positions on.
 */
@Implements(AbsSpinner.class)
public class InvalidSpinnerSelection extends ShadowAbsSpinner {

    /**
     * Runs after the framework's own setSelection. A position below 0 never reaches the parent
     * shadow, so no listener is called.
     */
    @Override
    @Filter(order = Filter.Order.AFTER)
    protected void setSelection(int position) {
        if (position >= 0)
            super.setSelection(position);
    }
}
