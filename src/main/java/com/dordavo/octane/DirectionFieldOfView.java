/*
 * Direction field-of-view choices, each wrapping its code in the LLRP custom enumeration value.
 */
package com.dordavo.octane;

import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionFieldOfView;

public enum DirectionFieldOfView {
    READER_SELECTED(0),
    NARROW(2),
    WIDE(1);

    private final DordavoDirectionFieldOfView llrpValue;

    /**
     * Codes do not follow declaration order: NARROW is 2 and WIDE is 1, so ordinal() differs from
     * the code.
     */
    DirectionFieldOfView(int value)
    {
        llrpValue = new DordavoDirectionFieldOfView(value);
    }

    DordavoDirectionFieldOfView getLlrpValue() {
        return llrpValue;
    }
}
