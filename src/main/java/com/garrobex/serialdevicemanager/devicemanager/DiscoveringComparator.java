package com.garrobex.serialdevicemanager.devicemanager;

import java.util.Comparator;

/**
 * Orders devices by discover time, earliest first, so devices seen in the running scan come
 * before those stamped Long.MAX_VALUE (not seen yet).
 */
public class DiscoveringComparator implements Comparator<SioDevice> {
    @Override
    public int compare(SioDevice d1, SioDevice d2) {
        // Long.compare is used because an int-cast subtraction against Long.MAX_VALUE would lose
        // the sign.
        return Long.compare(d1.getDiscoverTime(), d2.getDiscoverTime());
    }
}
