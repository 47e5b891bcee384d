/*
 * Keeps a generic list of listener objects, where add, remove and clear are synchronized on the
 * instance so concurrent callers change the list one at a time.
 */
package com.ellevio.lib.event;

import java.util.ArrayList;

public class EventListener<TEventListener> {

	protected ArrayList<TEventListener> listeners = null;
	
	public EventListener() {
		listeners = new ArrayList<TEventListener>();
	}

	public synchronized void addListener(TEventListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(TEventListener listener) {
		listeners.remove(listener);
	}	
	
	public synchronized void clearListeners() {
		listeners.clear();
	}	

}
