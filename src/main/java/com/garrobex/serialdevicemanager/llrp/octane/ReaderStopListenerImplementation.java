/*
 * Reports a reader stop in two places: a bare line on standard output without the host name, and a
 * log line through SdmHandler that includes the host name.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.DordavoReader;
import com.dordavo.octane.ReaderStopEvent;
import com.dordavo.octane.ReaderStopListener;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class ReaderStopListenerImplementation implements ReaderStopListener {
    @Override
    public void onReaderStop(DordavoReader reader,
            ReaderStopEvent readerEvent) {
    	System.out.println("Reader_Stopped");
    	SdmHandler.gLogger.putt("llrplib:[%s] Reader_Stopped\n", reader.getHostname());
    }
}
