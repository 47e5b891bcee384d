// Stand-in for the ATID handheld library (com.ellevio.lib.dev.barcode.type): barcode scanner states.
package com.ellevio.lib.dev.barcode.type;

public enum EventType {
}
