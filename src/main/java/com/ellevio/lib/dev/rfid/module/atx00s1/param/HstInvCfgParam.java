/*
 * Packs a 16-bit register value: a 6-bit field in bits 0–5, an 8-bit field in bits 6–13 and flags
 * in bits 14 and 15. setValue unpacks an int into these fields and getValue packs them back.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

import com.ellevio.lib.diagnostics.ATLog;

import java.util.Locale;

public class HstInvCfgParam {

    private static final String TAG = HstInvCfgParam.class.getSimpleName();

	private int		bitsLow6;
	private int		byteMid8;
	private boolean	flagHigh;
	private boolean flagTop;
	
	public HstInvCfgParam() {
	    
	    setValue(1);
	    
	    // These assignments replace what setValue(1) set, so the fields end as 1, 0, false, false
	    // and getValue() returns 1.
	    bitsLow6 = 1;
	    byteMid8 = 0;
	    flagHigh = false;
	    flagTop = false; 
	}
	
	public int getBitsLow6() {
	    
	    return bitsLow6;
	}
	
	public void setByteMid8(int value) {

	    // Stored unmasked; getValue() keeps only its low eight bits.
	    byteMid8 = value;
	}
	
	@Override
	public String toString() {
	    
	    return String.format(Locale.US, "%d, %d, %s, %s", bitsLow6, byteMid8, flagHigh, flagTop);
	}
	
	public int getValue() {

	    int ret = 0;
	    
	    try {
	        ret = 0;
	        ret |= bitsLow6 & 0x3F;
	        ret |= (byteMid8 & 0xFF) << 6;
	        // Example: bitsLow6 1, byteMid8 1 and flagHigh true pack to 1 | 0x40 | 0x4000 =
	        // 0x4041.
	        ret |= (flagHigh) ? 0x4000 : 0;
	        ret |= (flagTop) ? 0x8000 : 0;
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
	        bitsLow6 = (value >> 0) & 0x3F;
	        // For 0x4041, shifting right by 6 gives 0x101, and the mask keeps 1.
	        byteMid8 = (value >> 6) & 0xFF;
	        flagHigh = ((value >> 14) & 1) > 0;
	        flagTop = ((value >> 15) & 1) > 0;
	    }
	    catch ( Exception ex ) {

            ATLog.error(TAG, "ERROR. setValue(0x%08X) - Failed to convert value [%s]", value, toString());
	        return;
	    }
	    
        ATLog.info(TAG, "INFO. setValue(0x%08X) - [%s]", value, toString());
	}
}
