package com.garrobex.serialdevicemanager.llrp;

import com.dordavo.octane.DirectionReport;

/**
 * One xSpan direction report with the address of the reader that sent it.
 */
public class DirectionData {
    public String address;
    public DirectionReport directionReport;

    /**
     * The report is stored as given. The fields are public and can be changed afterwards.
     */
    public DirectionData(String address, DirectionReport directionReport) {
        this.address = address;
        this.directionReport = directionReport;
    }
}
