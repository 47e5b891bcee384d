package com.garrobex.serialdevicemanager.utilssio;

import com.garrobex.scanners.RfidScanner;

/**
 * Hex text to bytes, e.g. an EPC typed by the user.
 */
public class DataConverter {
    public static byte[] hexStringToByteArray(String s) {
        // Odd-length or non-hex input is handled by RfidScanner's rules.
        return RfidScanner.hexStringToByteArray(s);
    }
}
