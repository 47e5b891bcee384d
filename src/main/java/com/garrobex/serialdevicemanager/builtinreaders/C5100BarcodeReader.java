/*
 * Reuses LFR1102BarcodeReader's behaviour for the C5100 barcode slot, only reporting type 15,
 * which maps to the C5100 barcode name.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class C5100BarcodeReader extends LFR1102BarcodeReader {
    C5100BarcodeReader(Context context) {
        super(context);
        type = 15;
        SdmHandler.gLogger.putt("C5100BarcodeReader.TYPE: %s\n", type);
    }
}
