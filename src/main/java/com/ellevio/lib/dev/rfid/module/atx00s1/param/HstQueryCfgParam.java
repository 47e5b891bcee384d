/*
 * Maps bits 4–8 of a query register to three enums: target in bit 4, session in bits 5–6 and
 * select in bits 7–8. setValue decodes a raw int through each enum's fromCode, and getValue
 * encodes the enums back into a raw int. Bits 0–3 and the bits above bit 8 are never set.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgSel;
import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgSession;
import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgTarget;
import com.ellevio.lib.diagnostics.ATLog;

import java.util.Locale;

public class HstQueryCfgParam {

    private static final String TAG = HstQueryCfgParam.class.getSimpleName();

    private HstQueryCfgTarget target;
    private HstQueryCfgSession session;
    private HstQueryCfgSel select;
	
	public HstQueryCfgParam() {
	    
	    // 0x00C0 decodes to A, S2 and All1. The assignments below then set select to All, so
	    // getValue() returns 0x40.
	    setValue(0x00C0);
	    
	    target = HstQueryCfgTarget.A;
	    session = HstQueryCfgSession.S2;
	    select = HstQueryCfgSel.All;
	}
	
	@Override
	public String toString() {
	    
	    return String.format(Locale.US, "%s, %s, %s", target, session, select);
	}
	
	public int getValue() {

	    int ret = 0;
	    
	    try {
	        ret = 0;
	        ret |= (target.getCode() & 1) << 4;
	        ret |= ((session.getCode() & 3) << 5);
	        ret |= ((select.getCode() & 3) << 7);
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
	        // Example: 0xC0 >> 4 is 0xC, so target code 0 is A; the next shift gives 6, and its &
	        // 3 is 2, so session is S2.
	        int nSelect = value >> 4; 
	        target = HstQueryCfgTarget.fromCode(nSelect & 1);
	        nSelect >>= 1;
	        session = HstQueryCfgSession.fromCode(nSelect & 3);
	        nSelect >>= 2;
	        // fromCode falls back to a default instead of throwing, so any int produces valid
	        // enums.
	        select = HstQueryCfgSel.fromCode(nSelect & 3);
	    }
	    catch ( Exception ex ) {

            ATLog.error(TAG, "ERROR. setValue(0x%08X) - Failed to convert value [%s]", value, toString());
	        return;
	    }
	    
        ATLog.info(TAG, "INFO. setValue(0x%08X) - [%s]", value, toString());
	}
}
