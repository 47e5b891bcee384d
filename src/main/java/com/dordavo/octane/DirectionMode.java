/*
 * Direction RF modes, each holding an LLRP mode value built from its code when the class loads.
 */
package com.dordavo.octane;

import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionRFMode;

public enum DirectionMode
{
    HighPerformance(1),
    HighSensitivity(0);

    private final DordavoDirectionRFMode llrpRfMode;

    DirectionMode(int value)
    {
        llrpRfMode = new DordavoDirectionRFMode(value);
    }

    DordavoDirectionRFMode getLlrpRfMode() {
        return llrpRfMode;
    }
}
