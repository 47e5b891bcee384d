// Stand-in for the barcode SDK's CharacterSetECI (com.zallalio.barcode): the ECI numbers of the
// AIM ECI assignments, each named by a charset name Charset.forName accepts.
package com.zallalio.barcode;

public enum CharacterSetECI {
	Cp437(0, 2),
	ISO8859_1(1, 3),
	ISO8859_2(4),
	ISO8859_3(5),
	ISO8859_4(6),
	ISO8859_5(7),
	ISO8859_6(8),
	ISO8859_7(9),
	ISO8859_8(10),
	ISO8859_9(11),
	ISO8859_10(12),
	ISO8859_11(13),
	ISO8859_13(15),
	ISO8859_14(16),
	ISO8859_15(17),
	ISO8859_16(18),
	SJIS(20),
	Cp1250(21),
	Cp1251(22),
	Cp1252(23),
	Cp1256(24),
	UnicodeBigUnmarked(25),
	UTF8(26),
	ASCII(27, 170),
	Big5(28),
	GB18030(29),
	EUC_KR(30);

	private final int[] values;

	CharacterSetECI(int... values) {
		this.values = values;
	}

	/** Returns null for an ECI number with no charset. */
	public static CharacterSetECI getCharacterSetECIByValue(int value) {
		for (CharacterSetECI eci : values()) {
			for (int v : eci.values) {
				if (v == value) {
					return eci;
				}
			}
		}
		return null;
	}
}
