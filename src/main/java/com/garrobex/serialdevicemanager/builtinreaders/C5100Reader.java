/*
 * Reuses LFR1102PistolReader's behaviour for the C5100 reader slot, only changing the reported
 * type to 14.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class C5100Reader extends LFR1102PistolReader {

    C5100Reader(Context context) {
        super(context);
        type = 14;
        SdmHandler.gLogger.putt("C5100Reader.TYPE: %s\n", type);
    }
}
