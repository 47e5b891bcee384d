// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.param): an inclusive int range.
package com.ellevio.lib.dev.rfid.param;

import java.util.Locale;

public class RangeValue {
    private final int min;
    private final int max;

    public RangeValue(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d - %d", min, max);
    }
}
