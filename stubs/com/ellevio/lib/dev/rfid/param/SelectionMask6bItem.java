// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.param): one 6B selection mask entry.
package com.ellevio.lib.dev.rfid.param;

public class SelectionMask6bItem {
}
