/*
 * Handles a reader's buffer overflow notice by logging only the reader's host name through the
 * shared logger; the event object is not read, so no overflow details are recorded.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.BufferOverflowEvent;
import com.dordavo.octane.BufferOverflowListener;
import com.dordavo.octane.DordavoReader;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class BufferOverflowListenerImplementation implements BufferOverflowListener {
    @Override
    public void onBufferOverflow(DordavoReader reader,
            BufferOverflowEvent changeEvent) {
    	SdmHandler.gLogger.putt("llrplib:[%s] Buffer_Overflow--\n", reader.getHostname());
    }
}
