/*
 * Delivers scanner state changes and decoded barcodes to a single listener, the last entry of the
 * inherited listeners list. Both methods are synchronized on this manager, so a state change and a
 * decode never reach the listener at the same time through it.
 */
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.event.EventListener;

public class BarcodeEventManager extends EventListener<BarcodeEventListener> {

    // Only the most recently added listener is notified
    public synchronized void notifyStateChanged(EventType state) {

        // With an empty list i is -1 and nothing is sent. A null last entry is skipped, and
        // earlier listeners are not tried in its place.
        int i = listeners.size() - 1;
        if (i >= 0) {

            BarcodeEventListener listener = listeners.get(i);
            if (listener != null) {

                try {
                    listener.onStateChanged(state);

                } catch (Exception e) {
                    ATLog.exception("BarcodeEventManager", e, "ERROR. Failed to raise state changed event");
                }
            }
        }
    }

    /**
     * Follows the same last-listener rule as notifyStateChanged. An exception from the listener is
     * logged and swallowed, so the caller that reported the decode keeps running.
     */
    public synchronized void notifyDecode(BarcodeType type, String barcode) {

        int i = listeners.size() - 1;
        if (i >= 0) {

            BarcodeEventListener listener = listeners.get(i);
            if (listener != null) {

                try {
                    listener.onDecode(type, barcode);

                } catch (Exception e) {
                    ATLog.exception("BarcodeEventManager", e, "ERROR. Failed to raise decode event");
                }
            }
        }

    }

}
