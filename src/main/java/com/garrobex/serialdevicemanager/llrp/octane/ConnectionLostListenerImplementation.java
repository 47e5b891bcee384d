/*
 * Reacts to a lost reader connection by logging it, then sending a "Lost" message through
 * LLRPhelper, then disconnecting the reader.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.ConnectionLostListener;
import com.dordavo.octane.DordavoReader;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.llrp.LLRPhelper;

public class ConnectionLostListenerImplementation implements ConnectionLostListener{

    @Override
    public void onConnectionLost(DordavoReader reader) {
    	SdmHandler.gLogger.putt("llrplib:[%s] Connection Lost: Disconnecting\n", reader.getHostname());
    	// 4 = connection lost message
    	LLRPhelper.SendMessLLRPstr(reader.getHostname(),4, 0,"Lost");
    	// Disconnecting comes last, so the log line and the message both go out before the reader
    	// is torn down.
    	reader.disconnect();
    }
}
