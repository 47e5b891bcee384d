package com.garrobex.blelib;

import com.garrobex.scanners.Constants;

/**
 * BlE_DEVICE_NAME is the same array object as Constants.BlE_DEVICE_NAME, so changing an element
 * changes both.
 */
public class ConstBleLib {
    /** Services of the BLE readers the device manager knows; used as scan filters. */
    public static final String[] mServiceUuids = {
            "175f8f23-a570-49bd-9627-815a6a27de2a", // TruConnect
            "46409be5-6967-4557-8e70-784e1e55263b", // Opticon OPN2006
            "3a1bc6e0-fb06-11e1-b9c2-0002a5d5c51b", // 1862 UHF
            "3ab10100-f831-4395-b29d-570977d5bf94", // DISTO
            "90f17e8c-01ea-4cb1-9822-c0282a797b2f", // Serial IO
            "0000ffe0-0000-1000-8000-00805f9b34fb"  // iTag
    };
    /** Device type names the user can pick for a BLE device. */
    public static final String[] BlE_DEVICE_NAME = Constants.BlE_DEVICE_NAME;
}
