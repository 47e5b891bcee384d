/*
 * Adds a selected flag to SelectionMask6cItem; the flag starts false, and toString prints it
 * before the inherited text, as in "false, <item text>".
 */
package com.ellevio.lib.dev.rfid.param;

import java.util.Locale;

public class SelectionMask6c extends SelectionMask6cItem {

    private boolean selected;

    public SelectionMask6c() {
        selected = false;
    }

    @Override public String toString() {
        return String.format(Locale.US, "%s, %s", selected, super.toString());
    }

}
