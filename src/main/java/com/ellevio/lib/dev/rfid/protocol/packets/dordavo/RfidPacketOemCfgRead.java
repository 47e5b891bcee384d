/*
 * Pairs an OEM configuration address and value, both ints left at zero by the implicit
 * constructor, and prints them as "address, value".
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import java.util.Locale;

public class RfidPacketOemCfgRead {

    private static final String logTag = RfidPacketOemCfgRead.class.getSimpleName();

    private int cfgAddress;

    private int cfgValue;

    @Override public String toString() {
        return String.format(Locale.US,
                "%s, %d",
                cfgAddress,
                cfgValue);
    }
}
