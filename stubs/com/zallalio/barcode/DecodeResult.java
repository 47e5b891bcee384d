// Stand-in for the barcode SDK's DecodeResult (com.zallalio.barcode): the text decoded from a
// barcode and the charsets used, joined with ';'.
package com.zallalio.barcode;

public class DecodeResult {
	public final String decodedString;
	public final String encodings;

	public DecodeResult(String decodedString, String encodings) {
		this.decodedString = decodedString;
		this.encodings = encodings;
	}
}
