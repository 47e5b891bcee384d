// Stand-in for the barcode SDK's command tables (com.zallalio.barcode.BCRConstants). Each table
// is indexed by the setting value, as BCRManager uses it. The entries are the stand-in reader's
// own command words ("<READTIME3>"), not a real engine's codes; the stand-in reader (BCR) takes
// any command.
package com.zallalio.barcode;

public class BCRConstants {
	public static final String[] NUM_INPUT = commands("NUM", 10);
	public static final String[] CMD_ALL_READABLE = commands("ALL_READABLE", 2);
	public static final String[] CMD_READABLE_ENABLE = commands("READABLE_ENABLE", BCRConfig.BCRCodeType.CODETYPE_MAX);
	public static final String[] CMD_GS1_CONVERSION = commands("GS1_CONVERSION", 2);
	public static final String[] CMD_READMODE_MDL2001 = commands("READMODE_MDL2001", 2);
	public static final String[] CMD_READMODE = commands("READMODE", 2);
	public static final String[] CMD_READTIME = commands("READTIME", 11);
	public static final String[] CMD_FLAG = commands("FLAG", 3);
	public static final String[] CMD_REDUNDANCY = commands("REDUNDANCY", 9);
	public static final String[] CMD_MARGIN = commands("MARGIN", 8);
	public static final String[] CMD_ANGLE = commands("ANGLE", 2);
	public static final String[] CMD_FIXED_LENGTH = commands("FIXED_LENGTH", BCRConfig.BCRCodeLengthType.CODE_MAX);
	public static final String[] CMD_MIN_LENGTH = commands("MIN_LENGTH", BCRConfig.BCRCodeLengthType.CODE_MAX);
	public static final String[] CMD_MAX_LENGTH = commands("MAX_LENGTH", BCRConfig.BCRCodeLengthType.CODE_MAX);
	public static final String[] CMD_UPC_A_LZ_TRANS = commands("UPC_A_LZ_TRANS", 2);
	public static final String[] CMD_UPC_E_LZ_TRANS = commands("UPC_E_LZ_TRANS", 2);
	public static final String[] CMD_EAN8_CD_TRANS = commands("EAN8_CD_TRANS", 2);
	public static final String[] CMD_EAN13_CD_TRANS = commands("EAN13_CD_TRANS", 2);
	public static final String[] CMD_CODE39_ASCII = commands("CODE39_ASCII", 2);
	public static final String[] CMD_CODE39_CD_CHECK = commands("CODE39_CD_CHECK", 2);
	public static final String[] CMD_CODE39_CD_TRANS = commands("CODE39_CD_TRANS", 2);
	public static final String[] CMD_CODE39_STSP_TRANS = commands("CODE39_STSP_TRANS", 2);
	public static final String[] CMD_CODE39_CONCATENATION = commands("CODE39_CONCATENATION", 2);
	public static final String[] CMD_CODABAR_ABC_CX_CONVERSION = commands("CODABAR_ABC_CX_CONVERSION", 2);
	public static final String[] CMD_CODABAR_CD_CHECK = commands("CODABAR_CD_CHECK", 2);
	public static final String[] CMD_CODABAR_CD_TRANS = commands("CODABAR_CD_TRANS", 2);
	public static final String[] CMD_CODABAR_STSP_TRANS = commands("CODABAR_STSP_TRANS", 2);
	public static final String[] CMD_CODE25S_CD_TRANS = commands("CODE25S_CD_TRANS", 2);
	public static final String[] CMD_CODE25S_CD_CHECK = commands("CODE25S_CD_CHECK", 2);
	public static final String[] CMD_CODE25S_SPACE_CHECK = commands("CODE25S_SPACE_CHECK", 2);
	public static final String[] CMD_CODE128_CONVERSION = commands("CODE128_CONVERSION", 2);
	public static final String[] CMD_CODE128_CONCATENATION = commands("CODE128_CONCATENATION", 2);
	public static final String[] CMD_IATA_CD_CHECK = commands("IATA_CD_CHECK", 2);
	public static final String[] CMD_IATA_CD_TRANS = commands("IATA_CD_TRANS", 2);
	public static final String[] CMD_MSI_CD_CHECK = commands("MSI_CD_CHECK", 2);
	public static final String[] CMD_MSI_CD_TRANS = commands("MSI_CD_TRANS", 2);
	public static final String[] CMD_UK_CD_TRANS = commands("UK_CD_TRANS", 2);
	public static final String[] CMD_TELEPEN_CONVERSION_MODE = commands("TELEPEN_CONVERSION_MODE", 2);
	// CODE11_Option's check setting defaults to 3
	public static final String[] CMD_CODE11_CD_CHECK = commands("CODE11_CD_CHECK", 4);
	public static final String[] CMD_CODE11_CD_TRANS = commands("CODE11_CD_TRANS", 2);
	public static final String[] CMD_KOREANPA_CD_TRANS = commands("KOREANPA_CD_TRANS", 2);

	// commands BCRSendCommandWithBlackList refuses; the stand-in reader has none to refuse
	public static final String[] BLACKLIST_2D = {};
	public static final String[] BLACKLIST_1D = {};

	private static String[] commands(String name, int count) {
		String[] table = new String[count];
		for (int i = 0; i < count; i++) {
			table[i] = "<" + name + i + ">";
		}
		return table;
	}
}
