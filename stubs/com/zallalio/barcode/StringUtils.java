// Stand-in for the barcode SDK's StringUtils (com.zallalio.barcode): guesses the charset of
// barcode bytes that carry no ECI marker.
package com.zallalio.barcode;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {
	static final String AUTO = "AUTO";
	// tried in this order for "AUTO"
	static final String[] AUTO_CHARSETS = {"UTF-8", "GB18030", "Shift_JIS"};
	static final String FALLBACK = "ISO-8859-1";

	/**
	 * ECIs names the charsets to try in order ("AUTO" stands for UTF-8, GB18030, Shift_JIS); null
	 * means UTF-8. The first that decodes the bytes without error is returned, else ISO-8859-1.
	 */
	public static String guessEncoding(byte[] bytes, String[] ECIs) {
		List<String> candidates = new ArrayList<String>();
		if (ECIs == null) {
			candidates.add("UTF-8");
		} else {
			for (String eci : ECIs) {
				if (AUTO.equalsIgnoreCase(eci)) {
					candidates.addAll(Arrays.asList(AUTO_CHARSETS));
				} else {
					candidates.add(eci);
				}
			}
		}
		for (String name : candidates) {
			if (decodes(bytes, name)) {
				return name;
			}
		}
		return FALLBACK;
	}

	private static boolean decodes(byte[] bytes, String charsetName) {
		try {
			Charset.forName(charsetName).newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// unknown charset name
			return false;
		}
	}
}
