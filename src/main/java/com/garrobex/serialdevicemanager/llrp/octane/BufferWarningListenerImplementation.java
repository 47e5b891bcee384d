/*
 * Logs a reader's buffer warning through the shared SdmHandler logger, with the reader's host name
 * and the percent-full value that the event reports.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.BufferWarningEvent;
import com.dordavo.octane.BufferWarningListener;
import com.dordavo.octane.DordavoReader;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class BufferWarningListenerImplementation implements BufferWarningListener {
    @Override
    public void onBufferWarning(DordavoReader reader,
            BufferWarningEvent changeEvent) {
    	SdmHandler.gLogger.putt("llrplib:[%s] Buffer_Warning--percent_full:%d\n", reader.getHostname(),changeEvent.getPercentFull());
    	
    }
}
