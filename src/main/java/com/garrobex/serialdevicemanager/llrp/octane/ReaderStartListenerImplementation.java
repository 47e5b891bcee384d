/*
 * Logs a line with the reader's host name whenever a reader reports that it has started; the start
 * event itself is not inspected.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.DordavoReader;
import com.dordavo.octane.ReaderStartEvent;
import com.dordavo.octane.ReaderStartListener;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class ReaderStartListenerImplementation implements ReaderStartListener {
    @Override
    public void onReaderStart(DordavoReader reader,
            ReaderStartEvent readerEvent) {
    	SdmHandler.gLogger.putt("llrplib:[%s] Reader_Started\n", reader.getHostname());
    }
}
