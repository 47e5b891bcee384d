/*
 * The select field of the query register as a 2-bit code. fromCode searches the constants one by
 * one and returns All for any code outside 0–3.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.type;

public enum HstQueryCfgSel {

    All(0),
    All1(1),
    NotSL(2),
    SL(3);
    
    private final int code;
    
    private HstQueryCfgSel(int code) {
        
        this.code = code;
    }
    
    public int getCode() {
        
        return this.code;
    }
    
    public static HstQueryCfgSel fromCode(int code) {

        HstQueryCfgSel[] typeArr = HstQueryCfgSel.values();
        for ( HstQueryCfgSel type : typeArr ) {
            
            if ( type.getCode() == code ) {

                return type;
            }
        }
        
        // The fallback has the same code as a real 0, so an invalid input cannot be told apart
        // after decoding.
        return All;
    }
}
