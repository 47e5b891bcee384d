// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.param): one 6C selection mask entry.
package com.ellevio.lib.dev.rfid.param;

public class SelectionMask6cItem {
    @Override
    public String toString() {
        return "";
    }
}
