/*
 * Holds a 2-bit register value, default 1.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

import com.ellevio.lib.diagnostics.ATLog;

import java.util.Locale;

public class HstInvAlg2Param {

    private static String TAG = HstInvAlg2Param.class.getSimpleName();

    private int value;
    
    public HstInvAlg2Param() {
        
        value = 1;
    }
    
    @Override
    public String toString() {
        
        return String.format(Locale.US, "%d", value);
    }
    
    public int getValue() {
     
        int ret = 0;
        
        // Masked again here, so the result is always in 0–3.
        ret |= value & 3;
        
        ATLog.info(TAG, "INFO. getValue() - [0x%08X]", ret);
        return ret;
    }
    
    public void setValue(int value) {
    
        // Only the low two bits are kept, so 6 is stored as 2. The log shows the value as passed
        // in.
        this.value = value & 3;

        ATLog.info(TAG, "INFO. setValue(0x%08X) - [%s]", value, toString());
    }
}
