/*
 * Turns each direction report from a reader into a DirectionData object and hands it to LLRPhelper
 * for delivery. Before that, it logs the tag's EPC as compact hex, together with the first-seen
 * and last-read sector numbers.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.DirectionReport;
import com.dordavo.octane.DirectionReportListener;
import com.dordavo.octane.DordavoReader;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.llrp.DirectionData;
import com.garrobex.serialdevicemanager.llrp.LLRPhelper;

public class DirectionReportListenerImplementation implements DirectionReportListener  {
    @Override
    public void onDirectionReport(DordavoReader reader, DirectionReport directionReport) {
        DirectionData dd;
        String theHostName; 

        theHostName = reader.getHostname();
        SdmHandler.gLogger.putt("llrplib.Direction: EPC:%s  First sector:%d Last sector:%d \n", directionReport.getTag().toCompactHexString(), directionReport.getFirstSeenSector(),directionReport.getLastReadSector());

        // The host name is read once from the reader and stored with the report, so receivers can
        // tell which reader sent the direction.
        dd = new DirectionData(theHostName,directionReport);
        // 15 = direction report message
        LLRPhelper.SendMessLLRP(15,0, dd);
    }
}
