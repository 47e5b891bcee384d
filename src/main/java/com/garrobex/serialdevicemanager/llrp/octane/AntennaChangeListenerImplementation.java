/*
 * Logs each antenna change that a reader reports, writing the reader's host name, the antenna port
 * and the event type through the shared SdmHandler logger; nothing is passed on to other code.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.AntennaChangeListener;
import com.dordavo.octane.AntennaEvent;
import com.dordavo.octane.DordavoReader;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class AntennaChangeListenerImplementation implements AntennaChangeListener {
    @Override
    public void onAntennaChange(DordavoReader reader,
            AntennaEvent changeEvent) {
    	SdmHandler.gLogger.putt("llrplib:[%s] Antenna Change--port: %s  state: %s\n", reader.getHostname(),changeEvent.getAntennaPort(), changeEvent.getEventType().toString());
    }
}
