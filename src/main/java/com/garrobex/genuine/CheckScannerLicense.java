/*
 * Checks a license string against a device name by deriving an expected value from the name and a
 * static key array, then comparing the two ignoring case. Apart from checkIdChampRs3, which
 * compares two name pairs directly, each check builds an MD5 from a key and feeds the name values
 * with md.a(data, n). It then reads md.a(), passes the key again with md.a(key), feeds that result
 * in, and formats the second result as hex after a fixed prefix. Most checks split the name with
 * toBytePairs, while checkWithKey reads its raw bytes instead.
 */
package com.garrobex.genuine;

import com.garrobex.genuine.utils.MD5;

public class CheckScannerLicense {

    /**
     * checkScanfobHex, checkScanfobI and checkScanfobQ share scanfobKey, and checkScanfobUhf and
     * checkScanfobHf share uhfKey, so one device yields the same ten hex digits under each prefix
     * of a group.
     */
    private static int[] scanfobKey = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    private static int[] uhfKey = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    private static int[] restockKey = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    private static int[] nf2Key = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    private static int[] backupKey = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    private static int[] cs3070Key = {0x00000000, 0x00000000, 0x00000000, 0x00000000};

    /**
     * The row is picked by the table argument of checkWithKey; SioGenuine.checkScanner uses rows 0
     * to 7 and 10.
     */
    private static int[][] keyTable = {
// 0
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000

            },

// 1
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000
            },

// 2
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000
            },

// 3
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000
            },
// 4
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000

            },
// 5
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000

            },
// 6
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000

            },
// 7
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000
            },
// 8
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000
            },
// 9
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000
            },
// 10
            {
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    0x00000000
            },
    };

    CheckScannerLicense() {
    }

    /**
     * Returns false for a table outside the rows, or for a name whose default-charset bytes are
     * not exactly 17. Otherwise it compares 32 hex digits, built from bytes 1 to 16, with the key
     * after its leading dotted parts are dropped.
     */
    public static boolean checkWithKey(int table, String strDeviceName, String strKey) {
        String converted;
        if (table < 0 || table >= keyTable.length)
            return false;

        int idx3;
        // Up to two leading segments are removed: "AA.BB.CC" becomes "CC" and "AA.BB" becomes
        // "BB". A dot at position 0 is left alone, since both tests need an index above zero.
        int idx = strKey.indexOf(".");
        if (idx > 0) {
            converted = strKey.substring(idx + 1);
            idx3 = converted.indexOf(".");
            if (idx3 > 0) converted = converted.substring(idx3 + 1);
            strKey = converted;
        }

        MD5 md = new MD5(keyTable[table]);
        byte[] tmp = strDeviceName.getBytes();

        // Byte 0 is skipped, so six hex pairs joined by five colons, 17 characters in all, give
        // exactly sixteen values.
        if (tmp.length != 17) return false;
        short[] data = new short[16];

        for (int i = 1; i < 17; i++) data[i - 1] = (short)tmp[i];
        md.a(data, 16);
        short[] encrypted = md.a();
        md.a(keyTable[table]);
        md.a(encrypted, 16);
        short[] encrypted2 = md.a();
        String str = "";

        // Values from 0 to 255 give two digits each, 32 in all.
        for (int i = 0; i < 16; i++)
            str = str + String.format("%02X", encrypted2[i]);

        return str.equalsIgnoreCase(strKey);
    }

    /**
     * The key must be the fixed prefix plus pairs 4 and 5: "00:11:22:33:44:55" splits into
     * 00,11,22,33,44,55 and expects the prefix followed by 4455.
     */
    public static boolean checkIdChampRs3(String strDeviceName, String strKey) {
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);
        if (converted != null && converted.length > 5) {
            String str = "idChampRS3-" + converted[4] + converted[5];
            return str.equalsIgnoreCase(strKey);
        } else {
            return false;
        }
    }

    /**
     * Slots 6 and 7 are always 0x10, so only six device pairs count. The key is one of two
     * prefixes plus result values 3 to 7 as ten hex digits.
     */
    public static boolean checkScanfobHex(String strDeviceName, String strKey) {

        MD5 md = new MD5(scanfobKey);
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);

        int i;
        short[] data = new short[8];

        for (i = 0; i < 8; i++) {
            data[i] = (short) Integer.parseInt(converted[i], 16);
        }

        md.a(data, 8);
        short[] encrypted = md.a();
        md.a(scanfobKey);
        md.a(encrypted, 8);
        short[] encrypted2 = md.a();
        boolean bl = String.format("Scanfob-%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]).equalsIgnoreCase(strKey);
        if (!bl)
            bl = String.format("Scanfob-j%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]).equalsIgnoreCase(strKey);

        return bl;

    }

    /**
     * All eight result values are shown after 5 is taken from the third, so the key is the prefix
     * plus sixteen digits, with the offset landing in digits 5 and 6.
     */
    public static boolean checkCs3070(String strDeviceName, String strKey) {

        MD5 md = new MD5(CheckScannerLicense.cs3070Key);
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);

        int i;
        short[] data = new short[8];

        for (i = 0; i < 8; i++) {
            data[i] = (short) Integer.parseInt(converted[i], 16);
        }
        md.a(data, 8);
        short[] encrypted = md.a();
        md.a(CheckScannerLicense.cs3070Key);
        md.a(encrypted, 8);
        short[] encrypted2 = md.a();
        encrypted2[2] -= 5;
        return String.format("Scanfob-CS3070-%02X%02X%02X%02X%02X%02X%02X%02X",
                encrypted2[0],
                encrypted2[1],
                encrypted2[2],
                encrypted2[3],
                encrypted2[4],
                encrypted2[5],
                encrypted2[6],
                encrypted2[7]
        ).equalsIgnoreCase(strKey);
    }

    /**
     * Same derivation as checkScanfobHex; only the prefix differs, as it also does in
     * checkScanfobQ.
     */
    public static boolean checkScanfobI(String strDeviceName, String strKey) {

        MD5 md = new MD5(scanfobKey);
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);
        int i;
        short[] data = new short[8];

        for (i = 0; i < 8; i++) {
            data[i] = (short) Integer.parseInt(converted[i], 16);
        }

        md.a(data, 8);
        short[] encrypted = md.a();
        md.a(scanfobKey);
        md.a(encrypted, 8);
        short[] encrypted2 = md.a();

        return String.format("Scanfob-i%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]).equalsIgnoreCase(strKey);

    }

    public static boolean checkScanfobQ(String strDeviceName, String strKey) {

        MD5 md = new MD5(scanfobKey);
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);
        int i;
        short[] data = new short[8];

        for (i = 0; i < 8; i++) {
            data[i] = (short) Integer.parseInt(converted[i], 16);
        }

        md.a(data, 8);
        short[] encrypted = md.a();
        md.a(scanfobKey);
        md.a(encrypted, 8);
        short[] encrypted2 = md.a();

        return String.format("Scanfob-q%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]).equalsIgnoreCase(strKey);

    }


    public static boolean checkScanfobUhf(String strDeviceName, String strKey) {
        MD5 md = new MD5(uhfKey);
        int i;
        short[] data = new short[8];
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);

        for (i = 0; i < 8; i++) {
            data[i] = (short) Integer.parseInt(converted[i], 16);
        }
        md.a(data, 8);
        short[] encrypted = md.a();
        md.a(uhfKey);
        md.a(encrypted, 8);
        short[] encrypted2 = md.a();

        String test1 = String.format("Scanfob-UHF%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]);
        // The long prefix plus ten digits is 21 characters, so a 20-character key is checked
        // against that form with its last digit cut off; the short form is never cut.
        if (strKey.length() == 20) test1 = test1.substring(0, 20);
        String test2 = String.format("Scanfob-Ui%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]);

        return test1.equalsIgnoreCase(strKey) || test2.equalsIgnoreCase(strKey);
    }

    /**
     * Same key and derivation as checkScanfobUhf, with two other prefixes and no truncated form.
     */
    public static boolean checkScanfobHf(String strDeviceName, String strKey) {
        MD5 md = new MD5(uhfKey);
        int i;
        short[] data = new short[8];
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);

        for (i = 0; i < 8; i++) {
            data[i] = (short) Integer.parseInt(converted[i], 16);
        }
        md.a(data, 8);
        short[] encrypted = md.a();
        md.a(uhfKey);
        md.a(encrypted, 8);
        short[] encrypted2 = md.a();

        String test1 = String.format("Scanfob-HF%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]);
        String str = String.format("Scanfob-Ni%02X%02X%02X%02X%02X", encrypted2[3], encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]);
        return test1.equalsIgnoreCase(strKey) || str.equalsIgnoreCase(strKey);

    }


    /**
     * Keeps result values 4 to 7, giving the prefix plus eight hex digits.
     */
    public static boolean checkRestock(String strDeviceName, String strKey) {

        MD5 md = new MD5(restockKey);
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);

        int i;
        short[] data = new short[8];

        for (i = 0; i < 8; i++) {
            // Values pass through byte, so pairs 80 to FF turn negative: C8 parses to 200 and is
            // stored as -56, while the padding pairs stay 16.
            data[i] = (short) (byte) Integer.parseInt(converted[i], 16);
        }

        md.a(data, 8);
        short[] encrypted = md.a();
        md.a(restockKey);
        md.a(encrypted, 8);

        short[] encrypted2 = md.a();
        return String.format("Restock-%02X%02X%02X%02X", encrypted2[4], encrypted2[5], encrypted2[6], encrypted2[7]).equalsIgnoreCase(strKey);
    }

    /**
     * SioGenuine passes the OEM code as the key here; the whole 16-value result is compared as 32
     * digits.
     */
    public static boolean checkHexDigest(String strDeviceName, String strKey) {
        MD5 md = new MD5(nf2Key);
        String[] converted = CheckScannerLicense.toBytePairs(strDeviceName);
        int i;
        short[] data = new short[16];

        // Eight parsed pairs fill slots 0 to 7, slots 8 to 15 stay zero, and all sixteen are fed.
        for (i = 0; i < converted.length; i++)
            data[i] = (short) (byte) Integer.parseInt(converted[i], 16);

        md.a(data, 16);
        short[] encrypted = md.a();
        md.a(nf2Key);
        md.a(encrypted, 16);
        short[] encrypted2 = md.a();
        String str = "";

        for (i = 0; i < 16; i++)
            str = str + String.format("%02X", encrypted2[i]);
        return str.equalsIgnoreCase(strKey);
    }

    /**
     * Returns eight slots of two-character strings; colons are removed only when the name exceeds
     * six characters, and slots 6 and 7 are then set to "10", so "AA:BB:CC:DD:EE:FF" gives
     * AA,BB,CC,DD,EE,FF,10,10. The name may hold at most eight pairs, and callers that parse all
     * eight need at least six, since unset slots stay null; an odd last character is dropped.
     */
    private static String[] toBytePairs(String strIn) {
        int i;
        int nPairCount = 5;
        int paddedLength = 8;
        String[] result = new String[paddedLength];
        if (strIn.length() > (nPairCount + 1)) strIn = strIn.replaceAll(":", "");
        int codenum = strIn.length() / 2;
        for (i = 0; i < codenum; i++) {
            result[i] = String.format("%c%c", strIn.charAt(i * 2), strIn.charAt(i * 2 + 1));
        }

        result[paddedLength - 2]= "10";
        result[paddedLength - 1]= "10";
        return result;
    }
}
