/*
 * Base for connections: subclasses fill the input and output streams and report progress through
 * setState. Each real state change is stored and, if a listener is set, sent to it on a new
 * thread. A shared queue and a lock keep those deliveries one at a time.
 */
package com.ellevio.lib.dev.rfid.device;

import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.diagnostics.ATLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Device {

	private static final String TAG = Device.class.getSimpleName();
	
	protected IConnectionStateListener	connectionStateListener	= null;
	protected InputStream		inputStream		= null;
	protected OutputStream		outputStream	= null;
	protected ConnectionState	state			= ConnectionState.Disconnected;
	
	/**
	 * Changes waiting for delivery; a change is added here before its thread starts, so each
	 * thread finds at least one entry to poll.
	 */
	private final Queue<ConnectionState> pendingStates = new ConcurrentLinkedQueue<ConnectionState>();
	/**
	 * Makes the listener run for only one change at a time, even though each change gets its own
	 * thread.
	 */
	private final Object deliveryLock = new Object();
	
	public InputStream getInputStream() {
		return inputStream;
	}
	
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	protected void setState(final ConnectionState state) {

		// Setting the current state again logs nothing and notifies no one.
		if ( this.state == state ) {
			return;
		}

		ATLog.info(TAG, "INFO. setState(%s)", state);
		
		this.state = state;
		
		if( connectionStateListener == null ) {
			// The change is recorded but never delivered, and a listener set later does not
			// receive it.
			return;
		}
		
		// The listener runs on a new thread per change, so the caller is never blocked; each
		// thread delivers the oldest pending change, so changes arrive in order.
		pendingStates.add(state);
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (deliveryLock) {
					connectionStateListener.onStateChanged(pendingStates.poll());
				}
			}
		}).start();
	}

	public void setConnectionStateListener(IConnectionStateListener listener) {
		connectionStateListener = listener;
	}

}
