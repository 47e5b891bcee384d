/*
 * Decides whether a scan string should be passed on, remembering in an in-memory map the last time
 * each distinct string was accepted. acceptScanData is the entry point: a first sighting is
 * recorded and accepted, and a repeat is judged against filterMode and timeoutSeconds, with its
 * stored time refreshed only when it is let through. clear, reset and removeEntry drop remembered
 * strings so they count as new again.
 */
package com.garrobex.serialdevicemanager.settings;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

public class DataFilterSDM {
	/**
	 * A repeat can be accepted again only when filterMode is 2 and timeoutSeconds is not -1; every
	 * other combination rejects all repeats.
	 */
	int filterMode = 0;
	int timeoutSeconds = 60;

	private HashMap<String, Long> lastSeenTimes = new HashMap<String, Long>();

	public void setFilterMode(int mode) {
		filterMode = mode;
	}

	public void setTimeoutSeconds(int timeout) {
		timeoutSeconds = timeout;
	}

	public boolean acceptScanData(String incomingScanData) {
		boolean allow = true;

		long now = Calendar.getInstance().getTimeInMillis();

		Long lastSeenTime = findLastSeenTime(incomingScanData);

		// With filterMode 2 and timeoutSeconds 60, a string first seen at 0 ms is accepted at
		// 61000 ms (61000 - 60000 >= 0) and its time becomes 61000; at 30000 ms it is rejected and
		// the stored time stays 0, so the wait counts from the last acceptance.
		if (lastSeenTime != null) {
			long pastTime = lastSeenTime;
			//skip check in "post_once" mode
			boolean timeElapsed = (filterMode == 2) ||
					timeoutSeconds == -1;
					if (timeElapsed) {
						timeElapsed = timeoutSeconds != -1 && now - timeoutSeconds * 1000 >= pastTime;
					}

					if (timeElapsed) {
						
						gLogger.putt("old data received long time ago\n");
						
						updateEntry(incomingScanData, now);
					} else {
						
						allow = false;
					}
		} else {
			
			insertEntry(incomingScanData, now);
		}

		return allow;
	}

	public void reset() {
		clear();
	}

	public void clear() {
		lastSeenTimes.clear();
	}

	public int getEntryCount() {
		if (lastSeenTimes != null) return lastSeenTimes.size();
		else return 0;
	}

	protected Long findLastSeenTime(String incomingScanData) {
		gLogger.putt("getFilterTime\n");
		for (Map.Entry<String, Long> entry : lastSeenTimes.entrySet()) {
			if (incomingScanData.contentEquals(entry.getKey())) {
				
				Date d = new Date(entry.getValue());
				gLogger.putt("this key is detected in map at: %s\n", d.toString());
				
				return entry.getValue();
			}
		}
		return null;
	}

	protected void insertEntry(String incomingScanData, long lastTime) {
		gLogger.putt("insertData\n");

		lastSeenTimes.put(incomingScanData, lastTime);

		gLogger.putt("key is inserted\n");
	}

	protected void updateEntry(String key, long lastTime) {
		gLogger.putt("updateFilterTime\n");

		for (Map.Entry<String, Long> entry : lastSeenTimes.entrySet()) {
			if (key.contentEquals(entry.getKey())) {
				gLogger.putt("this key is detected. need to remove it\n");
				lastSeenTimes.remove(entry.getKey());
				break;
			}
		}
		lastSeenTimes.put(key, lastTime);
	}

	public void removeEntry(String incomingScanData) {
		gLogger.putt("remove key: %s\n", incomingScanData);
		for (Map.Entry<String, Long> entry : lastSeenTimes.entrySet()) {
			if (incomingScanData.contentEquals(entry.getKey())) {
				gLogger.putt("this key is detected. need to remove it\n");
				lastSeenTimes.remove(entry.getKey());
				break;
			}
		}
	}

}
