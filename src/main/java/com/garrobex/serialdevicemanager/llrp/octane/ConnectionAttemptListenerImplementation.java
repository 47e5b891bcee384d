/*
 * Logs each connection attempt that a reader reports, recording only the reader's host name; the
 * event argument is ignored and no message is sent to other code.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.ConnectionAttemptEvent;
import com.dordavo.octane.ConnectionAttemptListener;
import com.dordavo.octane.DordavoReader;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class ConnectionAttemptListenerImplementation implements ConnectionAttemptListener {
    @Override
    public void onConnectionAttempt(DordavoReader reader,
            ConnectionAttemptEvent connectEvent) {
    	SdmHandler.gLogger.putt("llrplib:[%s] Connection_Attempt\n", reader.getHostname());
    }
}
