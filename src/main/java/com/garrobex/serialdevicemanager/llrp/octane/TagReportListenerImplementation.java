/*
 * Collects every tag in a tag report into TagData objects and sends them to LLRPhelper as one
 * list, so each report yields at most one message. For each tag, it records the reader's host
 * name, the EPC and TID as compact hex, the antenna port and the peak RSSI cast to int. It also
 * logs the same fields.
 */
package com.garrobex.serialdevicemanager.llrp.octane;

import com.dordavo.octane.DordavoReader;
import com.dordavo.octane.Tag;
import com.dordavo.octane.TagReport;
import com.dordavo.octane.TagReportListener;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.llrp.LLRPhelper;
import com.garrobex.serialdevicemanager.llrp.TagData;

import java.util.ArrayList;
import java.util.List;

public class TagReportListenerImplementation implements TagReportListener {
    @Override
    public void onTagReported(DordavoReader reader, TagReport report) {
        List<Tag> tags;

        String epcStr;
        String tidStr;

        short theChan;
        int theRssi;
        TagData td;
        List<TagData> dataTags;
        String theHostName;

        tags = report.getTags();
        dataTags = new ArrayList<TagData>();
        theHostName = reader.getHostname();
        if (tags.size() > 0) {
	        for (Tag tag : tags) {
	            // antenna port is only reported when present
	            if (tag.isAntennaPortNumberPresent()) theChan = tag.getAntennaPort();
	            else theChan = (short) -1;
	
	            theRssi = (int) tag.getPeakRssi();
	            epcStr = tag.getEpc().toCompactHexString();
	            tidStr = tag.getTid().toCompactHexString();
	            SdmHandler.gLogger.putt("llrplib. EPC:%s Tid:%s Ant:%d RSSI:%d\n", epcStr, tidStr, (int) theChan, theRssi);
	
	            td = new TagData(theHostName, epcStr, tidStr, theChan, theRssi);
	            dataTags.add(td);
	        }
	
	        // 11 = tag data message
	        if (dataTags.size() > 0) LLRPhelper.SendMessLLRP(11, 0, dataTags);
        }
    }

}
