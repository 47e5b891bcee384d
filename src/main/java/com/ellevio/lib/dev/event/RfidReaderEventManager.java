/*
 * Forwards RFID reader events to a single listener, the last entry of the inherited listeners
 * list. The four events are connection state, action state, a read tag and an access result.
 * Unlike BarcodeEventManager these methods are not synchronized, so calls from different threads
 * can reach the listener at the same time. Each call catches any exception thrown by the listener
 * and logs it together with the event's arguments, so a failing listener never stops the reader
 * code that raised the event.
 */
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.event.EventListener;

public class RfidReaderEventManager extends EventListener<RfidReaderEventListener> {

    private final static String TAG = RfidReaderEventManager.class.getSimpleName();

    // Only the most recently added listener is notified
    public void notifyReaderStateChanged(ATRfidReader reader, ConnectionState state) {

        // When the list is empty, i is -1 and the event is dropped. A null last entry is skipped
        // without falling back to an earlier listener.
        int i = listeners.size() - 1;
        if (i >= 0) {

            RfidReaderEventListener listener = listeners.get(i);
            if (listener != null) {

                try {
                    listener.onReaderStateChanged(reader, state);

                } catch (Exception e) {
                    ATLog.exception(TAG, e, "ERROR. Failed to raise RFID Reader state changed (%s, %s)", reader, state);
                }
            }

        }
    }

    public void notifyReaderActionChanged(ATRfidReader reader, ActionState action) {

        int i = listeners.size() - 1;
        if (i >= 0) {

            RfidReaderEventListener listener = listeners.get(i);
            if (listener != null) {

                try {
                    listener.onReaderActionChanged(reader, action);

                } catch (Exception e) {
                    ATLog.exception(TAG, e, "ERROR. Failed to raise RFID Reader action changed (%s, %s)", reader, action);
                }
            }

        }

    }

    /**
     * rssi and tagFreq arrive here as floats; the listener receives them unchanged.
     */
    public void notifyReaderReadTag(ATRfidReader reader, String tag, float rssi, float tagFreq) {

        int i = listeners.size() - 1;
        if (i >= 0) {

            RfidReaderEventListener listener = listeners.get(i);
            if (listener != null) {

                try {
                    listener.onReaderReadTag(reader, tag, rssi, tagFreq);

                } catch (Exception e) {
                    // %.2f prints both floats with two decimals, so an rssi of -61.5 appears in
                    // the log as -61.50.
                    ATLog.exception(TAG, e, "ERROR. Failed to raise RFID Reader read tag (%s, %s, %.2f, %.2f)", reader, tag, rssi, tagFreq);
                }
            }
        }
    }

    /**
     * The access result passes the epc and password strings to the listener as given, which may
     * include null; String.format prints a null as "null" in the log message.
     */
    public void notifyReaderResult(ATRfidReader reader, ResultCode result, ActionState state, String epc, String password, float rssi, float tagFreq) {

        int i = listeners.size() - 1;
        if (i >= 0) {

            RfidReaderEventListener listener = listeners.get(i);
            if (listener != null) {

                try {
                    listener.onReaderResult(reader, result, state, epc, password, rssi, tagFreq);

                } catch (Exception e) {
                    ATLog.exception(TAG, e, "ERROR. Failed to raise RFID Reader result (%s, %s, %s, %s, %s, %.2f, %.2f)", reader, result, state, epc, password, rssi, tagFreq);
                }
            }
        }

    }

}
