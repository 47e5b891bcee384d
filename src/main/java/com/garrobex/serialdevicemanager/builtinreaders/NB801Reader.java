/*
 * Reuses the LFR1115TabletReader RFID logic unchanged and sets type 16 after the superclass
 * constructor; scan data is still posted with type 11.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

public class NB801Reader extends LFR1115TabletReader {
    NB801Reader(Context ctx) {
        super(ctx);
        this.type = 16;
        gLogger.putt("NB801Reader.TYPE: %s\n", this.type);
    } // constructor

} // NB801Reader
