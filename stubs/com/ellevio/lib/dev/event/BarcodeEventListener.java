// Stand-in for the ATID handheld library (com.ellevio.lib.dev.event): barcode scanner events.
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;

public interface BarcodeEventListener {
    void onStateChanged(EventType state);

    void onDecode(BarcodeType type, String barcode);
}
