package com.garrobex.sionfclib;

// Defines differences in  NTAG21X base on TagMifareUltralight
public class TagNTAG21X extends TagMifareUltralight{

    /**
     * -1 means no page limit is set.
     */
    protected static int noPageLimit=-1;

    protected TagNTAG21X(){
        // No interface is passed, so any base behaviour that uses tagInterface cannot be used on
        // this instance.
        super(null);
    }


}
