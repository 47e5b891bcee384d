package com.garrobex.serialdevicemanager.devicemanager;

import java.util.Comparator;

/**
 * Orders devices by their last connect time, the most recently connected first.
 */
public class ConnectionComparator implements Comparator<SioDevice> {
    @Override
    public int compare(SioDevice d1, SioDevice d2) {
        // The arguments are swapped to sort newest first. Long.compare avoids the overflow that
        // subtracting the two times could cause.
        return Long.compare(d2.getConnectTimeForCompare(), d1.getConnectTimeForCompare());
    }
}
