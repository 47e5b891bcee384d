// Stand-in for the Octane SDK's TxPowerTableEntry: one row of the reader's transmit power table: power in dBm at a reader power index.
package com.dordavo.octane;

import org.llrp.ltk.types.UnsignedShort;

public class TxPowerTableEntry {
    public UnsignedShort index;
    public double dbm;
}
