/*
 * Holds one reader's settings; every antenna starts enabled with a -100 RSSI threshold.
 */
package com.garrobex.serialdevicemanager.llrp;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Per-reader settings; the 32-entry arrays hold antenna n at index n - 1.
 */
public class LlrpParams implements Cloneable  {
    public String address;
    public LLRP_TYPE type;
    public int[] rssiThresholds;
    public boolean[] antennaEnabled;
    public LlrpOctaneParams octaneParams;

    /**
     * Delegates to copy, so both give the same partly shared result.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public LlrpParams(String add, LLRP_TYPE ty){
        address = add;
        type = ty;
        rssiThresholds = new int[32];
        antennaEnabled = new boolean[32];
        for (int i = 0; i < 32; i++){
            rssiThresholds[i] =  -100;
            antennaEnabled[i] = true;
        }
        octaneParams = new LlrpOctaneParams();
    }

    @Override
    public String toString(){
        return address;
    }

    /**
     * super.clone copies fields shallowly, so the copy shares the rssiThresholds and
     * antennaEnabled arrays with the original and only octaneParams is cloned. A
     * CloneNotSupportedException yields null.
     */
    public LlrpParams copy() {
        LlrpParams newPar = null;
        try {
            newPar = (LlrpParams)super.clone();
            newPar.octaneParams = octaneParams.clone();
        }catch(CloneNotSupportedException e){
            SdmHandler.gLogger.putt("LLRPReader:create:LlrpParams== null!\n");
        }
        return newPar;
    }

}
