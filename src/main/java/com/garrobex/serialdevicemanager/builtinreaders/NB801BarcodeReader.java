/*
 * Keeps the LFR1115BarcodeReader behaviour unchanged and only reports type 17, set after the
 * superclass constructor runs.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

public class NB801BarcodeReader extends LFR1115BarcodeReader {

    NB801BarcodeReader(Context ctx) {
        super(ctx);
        this.type = 17;
        gLogger.putt("NB801BarcodeReader.TYPE: %s\n", this.type);
    } // constructor

} // NB801BarcodeReader
