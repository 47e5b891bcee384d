package com.garrobex.serialdevicemanager.llrp;

import java.util.Date;

/**
 * One xArray location report; listed by EPC (toString).
 */
public class LocationData {
    public String address;
    public String epc_data;
    public int x;
    public int y;
    public short readCount;
    public Date localDateTime;

    /**
     * The Date reference is kept as passed, not copied.
     */
    public LocationData(String address, String epc, int x, int y, short readCount, Date localDateTime) {
        this.address = address;
        this.epc_data = epc;
        this.x = x;
        this.y = y;
        this.readCount = readCount;
        this.localDateTime = localDateTime;
    }

    @Override
    public String toString() {
        // The EPC alone is the display text and the SearchableList lookup key.
        return epc_data;
    }
}
