/*
 * Holds one tag read: the tag ID, its RSSI and the antenna number, all fixed at construction.
 */
package com.ellevio.lib.dev.rfid.arguments;

import java.util.Locale;

public class ReadTagEventArgs {

	private final String	tagId;
	private final int		rssi;
	private final int		antenna;
	
	public ReadTagEventArgs(String tagId, int rssi, int antenna) {
		this.tagId = tagId;
		this.rssi = rssi;
		// Only the low six bits of the antenna are kept, so 65 (0x41) is stored as 1.
		this.antenna = antenna & 0x3F;
	}
	
	public String getTagId() {
		return tagId;
	}
	
	public int getRssi() {
		return rssi;
	}
	
	public int getAntenna() {
		return antenna;
	}
	
	@Override
	public String toString() {
		return String.format(Locale.US, "[%s], %d, %d", tagId, rssi, antenna);
	}
}
