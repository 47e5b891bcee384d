/*
 * The target field of the query register as a 1-bit code. fromCode maps 0 to A, 1 to B and any
 * other code to A.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.type;

public enum HstQueryCfgTarget {

    A(0),
    B(1);

    private final int code;
    
    private HstQueryCfgTarget(int code) {
        
        this.code = code;
    }
    
    public int getCode() {
        
        return this.code;
    }
    
    public static HstQueryCfgTarget fromCode(int code) {

        HstQueryCfgTarget[] typeArr = HstQueryCfgTarget.values();
        for ( HstQueryCfgTarget type : typeArr ) {
            
            if ( type.getCode() == code ) {

                return type;
            }
        }
        
        return A;
    }
}
