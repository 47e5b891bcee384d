/*
 * Callback for connection state changes; Device calls it on a background thread.
 */
package com.ellevio.lib.dev.rfid.device.event;

import com.ellevio.lib.dev.rfid.type.ConnectionState;

public interface IConnectionStateListener {
	void onStateChanged(ConnectionState state);
}
