/*
 * Holds private min and max ints, both initialised to 0.
 */
package com.ellevio.lib.dev.barcode.type;

public class RangeIntValue {

    private int min = 0;
    private int max = 0;

}
