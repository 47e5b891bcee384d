// Stand-in for the barcode SDK's EciSearchResult (com.zallalio.barcode): where an ECI marker
// ends in a buffer and its ECI number (-1 when none was found).
package com.zallalio.barcode;

public class EciSearchResult {
	public final int position;
	public final int eciValue;

	public EciSearchResult(int position, int eciValue) {
		this.position = position;
		this.eciValue = eciValue;
	}
}
