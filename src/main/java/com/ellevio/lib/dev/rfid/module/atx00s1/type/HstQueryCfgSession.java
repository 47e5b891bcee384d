/*
 * The session field of the query register, codes 0–3. fromCode returns the constant with a
 * matching code, or S0 when there is no match.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.type;

public enum HstQueryCfgSession {
    
    S0(0),
    S1(1),
    S2(2),
    S3(3);

    private final int code;
    
    private HstQueryCfgSession(int code) {
        
        this.code = code;
    }
    
    public int getCode() {
        
        return this.code;
    }
    
    public static HstQueryCfgSession fromCode(int code) {

        HstQueryCfgSession[] typeArr = HstQueryCfgSession.values();
        for ( HstQueryCfgSession type : typeArr ) {
            
            if ( type.getCode() == code ) {

                return type;
            }
        }
        
        // HstQueryCfgParam masks the code with 3 first, so from there this fallback is never
        // reached.
        return S0;
    }
}
