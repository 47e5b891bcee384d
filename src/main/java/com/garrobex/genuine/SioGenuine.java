/*
 * Verifies an activation code for a device id against two static keys, and chooses and runs the
 * license check for a scanner from its firmware string. validateCode tries the secondary key
 * first, then the primary. verifyWithKey turns the id and code into values, feeds them through
 * three rounds of MD5 calls with the key, and compares the leading result values with the code.
 * checkScanner picks a family through ScannerTypeDetector and delegates to CheckScannerLicense.
 * Keys are static, so setKey should run before validateCode, and it affects every instance.
 */
package com.garrobex.genuine;

import com.garrobex.genuine.utils.MD5;
import com.garrobex.loggerlib.Logger;

import java.util.Arrays;

public class SioGenuine {
    /**
     * Static, yet the constructor assigns it, so each new instance replaces the logger seen by all
     * instances.
     */
    public static Logger logger = new Logger();
    /**
     * Shared by every instance and written only by setKey.
     */
    private static int[] primaryKey = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    private static int[] secondaryKey = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    public SioGenuine(Logger logger) {
        this.logger = logger;
    }

    //1 = primary 2 = secondary
    public void setKey(int nKeyId, int k1, int k2, int k3, int k4) {
        // Any id other than 1 or 2 is ignored and leaves both keys as they were.
        if (nKeyId == 1) {
            primaryKey[0] = k1;
            primaryKey[1] = k2;
            primaryKey[2] = k3;
            primaryKey[3] = k4;

        }
        else if (nKeyId == 2) {
            secondaryKey[0] = k1;
            secondaryKey[1] = k2;
            secondaryKey[2] = k3;
            secondaryKey[3] = k4;

        }
    }

    /**
     * The secondary key is tried first, so a code valid under both keys reports 2.
     */
    public int validateCode(String deviceId, String code) {
        //0 = not valid 1 = primary valid 2 = secondary valid
        return verifyWithKey(2, deviceId, code) ? 2 : verifyWithKey(1, deviceId, code) ? 1 : 0;
    }

    private boolean verifyWithKey(int key, String deviceId, String code) {
        int i;
        int[] k;

        if (key == 2)
            k = secondaryKey;
        else
            k = primaryKey;

        // The code must be exactly 19 characters, such as 1A2B-3C4D-5E6F-7A8B, whose sixteen hex
        // digits give eight values.
        if (deviceId == null || code == null || code.length() != 19)
            return false;

        // The device id is split every two characters with no separator removal, so it must be
        // plain hex; an odd trailing character is dropped because inCode has length/2 entries.
        String[] strInCode = toBytePairs(deviceId);
        String[] strCode = extractHexPairs(code);

        short[] inCode = new short[deviceId.length() / 2];
        for (i = 0; i < inCode.length; i++)
            inCode[i] = (short)Integer.parseInt(strInCode[i], 16);

        short[] code2 = new short[strCode.length];
        for (i = 0; i < code2.length; i++)
            code2[i] = (short)Integer.parseInt(strCode[i], 16);

        MD5 md = new MD5(k);

        md.a(inCode, inCode.length);
        short[] cipher = md.a();

        // There are three rounds: the id values, then the first result with its length taken from
        // the id, then the second result limited to eight values. The key is passed back before
        // each later round.
        md.a(k);
        md.a(cipher, inCode.length);
        cipher = md.a();

        md.a(k);
        md.a(cipher, 8);
        cipher = md.a();
        // The third value is lowered by 5 and wrapped into 0 to 255, so 3 becomes -2 and then 254.
        cipher[2] -= 5;
        if (cipher[2] < 0)
            cipher[2] += 256;

        // Only as many leading values as the code supplied are compared, so eight pairs compare
        // cipher[0] to cipher[7].
        short[] v = new short[code2.length];
        System.arraycopy(cipher, 0, v, 0, code2.length);

        return Arrays.equals(code2, v);

    }

    /**
     * Unlike CheckScannerLicense.toBytePairs, this keeps every pair, strips nothing and adds no
     * padding.
     */
    private static String[] toBytePairs(String strIn) {
        int i;
        String[] result = new String[strIn.length() / 2];
        for (i = 0; i < result.length; i++) {
            result[i] = String.format("%c%c", strIn.charAt(i * 2), strIn.charAt(i * 2 + 1));
        }
        return result;
    }

    /**
     * Keeps only digits and the letters A to F in either case, then pairs them; dashes vanish, and
     * an odd final digit is dropped.
     */
    private static String[] extractHexPairs(String strIn) {
        String strHex = "";
        int i;
        for (i = 0; i < strIn.length(); i++) {
            char c = strIn.charAt(i);
            if (Character.isDigit(c) || ('A' <= c && c <= 'F') || ('a' <= c && c <= 'f'))
                strHex = strHex + c;
        }

        String[] result = new String[strHex.length() / 2];
        for (i = 0; i < result.length; i++) {
            result[i] = String.format("%c%c", strHex.charAt(i * 2), strHex.charAt(i * 2 + 1));
        }
        return result;
    }

    /**
     * Returns true without any check when destype is 4, when no family matches, or for families
     * handled with no license test; otherwise it returns the result of the chosen check.
     */
    public boolean checkScanner(String strDeviceID, String strScannerFWVersion, int destype, String strOEMCode) {
        boolean blnResult = true;

        if (destype == 4)
            return blnResult;

        if (ScannerTypeDetector.isDisto(strScannerFWVersion))
            ;

        if (ScannerTypeDetector.isBlueSnap(strScannerFWVersion))
            ;

        if (ScannerTypeDetector.isItag(strScannerFWVersion))
            ;

        // The first matching branch wins, so order matters: a name starting RS3 reaches row 1
        // before isIdChampRs3 is tried, and one starting EUA reaches row 3 before isQScanner.
        if (ScannerTypeDetector.startsWithSnf(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(0, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.startsWithSuh(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(0, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isRs3(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(1, strDeviceID, strScannerFWVersion);
        }
        else if ((ScannerTypeDetector.isDb9(strScannerFWVersion)) || (ScannerTypeDetector.isBlueSnapRts(strScannerFWVersion)) || (ScannerTypeDetector.isRsa(strScannerFWVersion))) {
            blnResult = CheckScannerLicense.checkWithKey(2, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isEua(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(3, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isRs4(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(3, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isIdChamp1862(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(4, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isGps(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(5, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isNf2(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(6, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.startsWithDx1(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(7, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isEub4(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkWithKey(10, strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isIdChampRs3(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkIdChampRs3(strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isIdChamp1128(strScannerFWVersion)) {
            // accepted without a license check
            ;
        }
        else if (ScannerTypeDetector.isUhfScanner(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkScanfobUhf(strDeviceID, strScannerFWVersion);

        }
        else if (ScannerTypeDetector.isHfScanner(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkScanfobHf(strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isQScanner(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkScanfobQ(strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isScanfobI(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkScanfobI(strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isCs3070(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkCs3070(strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isScanfobGeneric(strScannerFWVersion) || ScannerTypeDetector.isScanfobJ(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkScanfobHex(strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isRestock(strScannerFWVersion)) {
            blnResult = CheckScannerLicense.checkRestock(strDeviceID, strScannerFWVersion);
        }
        else if (ScannerTypeDetector.isKdc(strScannerFWVersion)) {
            // This family checks the OEM code, not the firmware string, against the device id.
            blnResult = CheckScannerLicense.checkHexDigest(strDeviceID, strOEMCode);
        }
        else if(ScannerTypeDetector.isVWand(strScannerFWVersion))
        {
            ;
        }

        return blnResult;
    }

}
