package com.garrobex.serialdevicemanager.devicemanager;

/**
 * Converts a hex UID to the posting formats of RfidScanner.
 */
public interface iSioUtils {
    public String hexToGenProb1(String hexUid);

    public String hexToRFIDJournal2013(String hexUid);
}
