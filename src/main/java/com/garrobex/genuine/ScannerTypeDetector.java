/*
 * Classifies a device or firmware name into families by substring tests, one static predicate per
 * family, each returning false for null. A test with indexOf(...) == 0 demands a prefix, while one
 * with >= 0 accepts the text anywhere, so families overlap. SioGenuine.checkScanner resolves these
 * overlaps by testing families in a fixed order and taking the first match.
 */
package com.garrobex.genuine;

public class ScannerTypeDetector  {

    /**
     * Predicates read entries by position, for example index 12 in startsWithDx1 and 16 in isEub4,
     * so inserting or reordering entries changes what they match.
     */
    public static final String[] typeNames =
    {        "SNF"
            ,"SUH"
            ,"RS3"
            ,"DB9"
            ,"AMS"
            ,"Scanfob"
            ,"EUA"
            ,"RS4"
            ,"idChamp-1862"
            ,"DISTO"
            ,"GPS"
            ,"NF2"
            ,"DX1"
            ,"RSA"
            ,"RTS"
            ,"ITAG"
            ,"EUB4"

    };

    /**
     * Matches typeNames[1] anywhere, whereas startsWithSuh needs it at the start; since
     * checkScanner tests startsWithSuh first, only names holding it elsewhere reach the UHF check.
     */
    public static final boolean isUhfScanner(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf(typeNames[1]) >= 0) || (strType.indexOf("Scanfob-UHF") >= 0) || (strType.indexOf("Scanfob-Ui") >= 0) ||
                (strType.indexOf("TERTIUM_BB") >= 0))
            return true;
        else
            return false;
    }

    /**
     * Likewise matches typeNames[0] anywhere, while startsWithSnf needs it first and is tested
     * earlier in checkScanner.
     */
    public static final boolean isHfScanner(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf(typeNames[0]) >= 0) || (strType.indexOf("Scanfob-HF") >= 0) || (strType.indexOf("Scanfob-Ni") >= 0))
            return true;
        else
            return false;
    }

    public static final boolean isScanfobI(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("Scanfob-i") >= 0) || (strType.indexOf("Scanfob-3002i") >= 0) || (strType.indexOf("OPN-3002i") >= 0))
            return true;
        else
            return false;
    }

    /**
     * True for names that hold the generic prefix or the other literal, are at most 25 characters
     * long, and are free of every listed sub-family prefix, so those sub-families never fall into
     * the generic check. The 25-character limit is the exact complement of the length test in
     * isCs3070.
     */
    public static final boolean isScanfobGeneric(String strType) {
        if(strType  == null) return false;
        if (((strType.indexOf(typeNames[5]) >= 0) || (strType.indexOf("Scanfob-") >= 0) || (strType.indexOf("OPN2006") >= 0))
                && (strType.length() <= 25) && (strType.indexOf("Scanfob-!") == -1) && (strType.indexOf("Scanfob-q") == -1) &&
                (strType.indexOf("Scanfob-UHF") == -1) && (strType.indexOf("Scanfob-HF") == -1) &&
                (strType.indexOf("Scanfob-i") == -1) && (strType.indexOf("Scanfob-j") == -1) && (strType.indexOf("Scanfob-Ni") == -1) && (strType.indexOf("Scanfob-Ui") == -1) && (strType.indexOf("Scanfob-CS3070") == -1))
            return true;
        else
            return false;
    }

    /**
     * Requires the prefix and more than 25 characters; the form checkCs3070 builds, the prefix
     * plus sixteen hex digits, is 31 characters.
     */
    public static boolean isCs3070(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("Scanfob-CS3070-") >= 0) && (strType.length() > 25) )
            return true;
        else
            return false;
    }

    /**
     * Needs the j prefix at position 0, a form that isScanfobGeneric excludes, which is why
     * checkScanner tests the two together.
     */
    public static boolean isScanfobJ(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("Scanfob-j") == 0 ))
            return true;
        else
            return false;
    }

    public static final boolean isRestock(String strType) {
        if(strType  == null) return false;
        if (strType.indexOf("Restock-") >= 0)
            return true;
        else
            return false;
    }

    public static final boolean isKdc(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("KDC20") >= 0) || (strType.indexOf("KDC300") >= 0))
            return true;
        else
            return false;
    }

    public static final boolean isBlueSnap(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("BlueSnapSP-") >= 0) || (strType.indexOf("BlueSnap") >= 0))
            return true;
        else
            return false;
    }

    /**
     * Matches the literal anywhere or a name ending in -1128; checkScanner accepts such names
     * without any license check.
     */
    public static final boolean isIdChamp1128(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("idChamp-1128") >= 0) || (strType.endsWith("-1128")))
            return true;
        else
            return false;
    }

    public static final boolean isVWand(String strType)
    {
        if(strType  == null) return false;

        return strType.contains("vWand");
    }

    public static final boolean startsWithSnf(String strType) {
        if(strType  == null) return false;
        if (strType.indexOf(typeNames[0]) == 0)
            return true;
        else
            return false;
    }

    public static final boolean startsWithDx1(String strType) {
        if(strType  == null) return false;

        if (strType.indexOf(typeNames[12]) == 0)
            return true;
        else
            return false;
    }

    /**
     * Names starting with RS420 are rejected before the prefix tests.
     */
    public static final boolean isNf2(String strName)
    {
        if(strName  == null) return false;

        if (strName.indexOf("RS420") == 0) return false;

        if (strName.indexOf(typeNames[11]) == 0 || strName.indexOf("idChamp NF2-5011") == 0 || strName.indexOf("EM-NF2") == 0 || strName.indexOf("idChamp EM-NF2") == 0)
            return true;
        return false;
    }


    public static final boolean startsWithSuh(String strType) {
        if(strType  == null) return false;

        if (strType.indexOf(typeNames[1]) == 0)
            return true;
        else
            return false;
    }

    public static final boolean isRs3(String strType) {
        if(strType  == null) return false;
        if (strType.indexOf(typeNames[2]) == 0 || strType.indexOf("EM-RS3") == 0 || strType.indexOf("idChamp EM-RS3") == 0)
            return true;
        else
            return false;
    }

    public static final boolean isIdChampRs3(String strType) {
        if(strType  == null) return false;

        if (strType.indexOf("idChampRS3") >= 0)
            return true;
        else
            return false;
    }

    /**
     * RS420 is refused first because it begins with typeNames[7] and would otherwise count as this
     * family.
     */
    public static final boolean isRs4(String strName)
    {
        if(strName  == null) return false;
        if (strName.indexOf("RS420") == 0)
            return false;

        if (strName.indexOf(typeNames[7]) == 0 || strName.indexOf("EM-RS4") == 0 || strName.indexOf("idChamp EM-RS4") == 0)
            return true;

        return false;
    }

    public static final boolean isDb9(String strType) {
        if(strType  == null) return false;
        if (strType.indexOf(typeNames[3]) == 0)
            return true;
        else
            return false;
    }

    public static final boolean isEua(String strType) {
        if(strType  == null) return false;
        if (strType.indexOf(typeNames[6]) == 0)
            return true;
        else
            return false;
    }

    public static final boolean isEub4(String strType) {
        if(strType  == null) return false;
        if (strType.indexOf(typeNames[16]) == 0)
            return true;
        else
            return false;
    }

    /**
     * typeNames[6] is matched anywhere here, so names starting with it also pass isEua;
     * checkScanner tests isEua first and sends them to key row 3.
     */
    public static final boolean isQScanner(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf(typeNames[6]) >= 0) || (strType.indexOf("qIDmini") >= 0) || (strType.indexOf("Scanfob-q") == 0))
            return true;
        else
            return false;
    }

    /**
     * One literal must start the name, while the other two may appear anywhere.
     */
    public static final boolean isIdChamp1862(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("1862U") == 0) || (strType.indexOf(typeNames[8]) >= 0) || (strType.indexOf("idC-1862") >= 0))
            return true;
        else
            return false;
    }

    public static final boolean isRsa(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("idChamp Ultra-RSA") >= 0) || (strType.indexOf("RSA") == 0))
            return true;
        else
            return false;
    }

    /**
     * Only the all-upper and all-lower spellings are matched.
     */
    public static final boolean isDisto(String strType) {
        if(strType  == null) return false;
        if ((strType.indexOf("DISTO") >= 0) || (strType.indexOf("disto") >= 0))
            return true;
        else
            return false;
    }


    public static final boolean isGps(String strType) {
        if(strType  == null) return false;
        if (strType.indexOf(typeNames[10]) >= 0)
            return true;
        else
            return false;
    }

    /**
     * True when both substrings appear anywhere or the name starts with RTS; in checkScanner this
     * shares key row 2 with isDb9 and isRsa.
     */
    public static final boolean isBlueSnapRts(String strType) {
        if(strType  == null) return false;
        if ((((strType.indexOf("BlueSnap") >= 0) && (strType.indexOf("RTS") >= 0)))
                || (strType.indexOf("RTS") == 0))
            return true;
        else
            return false;
    }


    /**
     * Upper-cases first, so any capitalisation of the four letters at the start matches.
     */
    public static final boolean isItag(String strType) {
        if(strType  == null) return false;
        if (strType.toUpperCase().indexOf("ITAG") == 0)
            return true;
        else
            return false;
    }
}
