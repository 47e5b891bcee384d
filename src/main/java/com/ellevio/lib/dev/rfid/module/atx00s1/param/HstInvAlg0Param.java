/*
 * Packs a register value: three 4-bit fields in bits 0–11 and an 8-bit field in bits 12–19.
 * setValue splits an int into the fields and getValue joins them again, and both calls log the
 * result.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

import com.ellevio.lib.diagnostics.ATLog;

import java.util.Locale;

public class HstInvAlg0Param {

    private static final String TAG = HstInvAlg0Param.class.getSimpleName();

	private int		nibble0;
	private int		nibble1;
	private int		nibble2;
	private int		byteValue;
	
	public HstInvAlg0Param() {
	    
	    // Default 0x40F4 splits into nibble0 4, nibble1 15, nibble2 0 and byteValue 4, and
	    // getValue() rebuilds 0x40F4.
	    setValue(0x40F4);
	}
	
	@Override
	public String toString() {
	    
	    return String.format(Locale.US, "%d, %d, %d, %d", nibble0, nibble1, nibble2, byteValue);
	}
	
	public int getValue() {

	    int ret = 0;
	    try {
	        ret = 0;
	        ret |= nibble0 & 0xF;
	        ret |= ((nibble1 & 0xF) << 4);
	        ret |= ((nibble2 & 0xF) << 8);
	        // byteValue starts at bit 12, so the packed value can use up to 20 bits; bits above
	        // bit 19 are dropped.
	        ret |= ((byteValue & 0xFF) << 12);
	    }
	    catch ( Exception ex ) {

	        ATLog.error(TAG, "ERROR. getValue() - Failed to convert value [%s]", toString());
	        return 0;
	    }
	    
	    ATLog.info(TAG, "INFO. getValue() - [0x%08X]", ret);
	    return ret;
	}
	
	public void setValue(int value) {
	    
	    try {
	        nibble0 = (value >> 0) & 0xF;
	        nibble1 = (value >> 4) & 0xF;
	        nibble2 = (value >> 8) & 0xF; 
	        // Bits above bit 19 are ignored, so setValue(0x1F0000) gives byteValue 0xF0.
	        byteValue = (value >> 12) & 0xFF; 
	    }
	    catch ( Exception ex ) {

            ATLog.error(TAG, "ERROR. setValue(0x%08X) - Failed to convert value [%s]", value, toString());
	        return;
	    }
	    
        ATLog.info(TAG, "INFO. setValue(0x%08X) - [%s]", value, toString());
	}
}
