/*
 * Converts each location report into a LocationData record and passes it to LLRPhelper. The
 * handler takes the EPC as compact hex, the X and Y position in centimetres, the read count from
 * the confidence factors and the report's timestamp as a Date. It logs these values, then bundles
 * them with the reader's host name.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.DordavoReader;
import com.dordavo.octane.LocationReport;
import com.dordavo.octane.LocationReportListener;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.llrp.LLRPhelper;
import com.garrobex.serialdevicemanager.llrp.LocationData;

import java.util.Date;

public class LocationReportListenerImplementation implements LocationReportListener {
    @Override
    public void onLocationReported(DordavoReader reader,
            LocationReport locationChanged) {
        LocationData ld;
        String theHostName;
		String epcLoc;
		int xLoc;
		int yLoc;
		short thePer;
		Date dtLoc;

		theHostName = reader.getHostname();
		epcLoc = locationChanged.getEpc().toCompactHexString();
		xLoc = locationChanged.getLocationXCm();
		yLoc = locationChanged.getLocationYCm();
		// thePer holds the read count as a short, and the log line widens it to int so that it
		// matches %d.
		thePer = locationChanged.getConfidenceFactors().getReadCount();
		dtLoc = locationChanged.getTimestamp().getTimestamp();

		SdmHandler.gLogger.putt("llrplib.Location: X:%d Y:%d Count:%d  EPC:%s\n",xLoc,yLoc,(int) thePer,epcLoc);

		ld = new LocationData(theHostName,epcLoc,xLoc,yLoc,thePer,dtLoc);
		// 14 = location report message
		LLRPhelper.SendMessLLRP(14,0, ld);

    }
}
