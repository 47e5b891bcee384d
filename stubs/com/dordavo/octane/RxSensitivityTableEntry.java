// Stand-in for the Octane SDK's RxSensitivityTableEntry: one row of the reader's receive sensitivity table: sensitivity in dBm at a reader sensitivity index.
package com.dordavo.octane;

import org.llrp.ltk.types.UnsignedShort;

public class RxSensitivityTableEntry {
    public UnsignedShort index;
    public double dbm;
}
