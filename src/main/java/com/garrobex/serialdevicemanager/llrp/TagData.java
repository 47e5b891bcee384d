package com.garrobex.serialdevicemanager.llrp;

/**
 * One tag read by an LLRP reader: reader address, EPC, TID, antenna and peak RSSI.
 */
public class TagData {
    public String address;
    public String epc_data;
    public String tid_data;
    public int antenna;
    public int rssi;

    public TagData(String address, String epc, String tid, int antenna, int rssi) {
        this.address = address;
        this.epc_data = epc;
        this.tid_data = tid;
        this.antenna = antenna;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // The EPC alone is the display text and SearchableList key, so two reads of one tag share
        // a key.
        return epc_data;
    }
}
