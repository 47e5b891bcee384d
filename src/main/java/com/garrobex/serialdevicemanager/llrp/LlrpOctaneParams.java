package com.garrobex.serialdevicemanager.llrp;

/**
 * Placement and location/direction timing of an xArray / xSpan reader.
 */
public class LlrpOctaneParams implements Cloneable {
    /**
     * Plain ints only, so the field copy done by super.clone() gives a fully independent object.
     */
    public int iHeightCm = 250;
    public int iFacilityXLocationCm = 0;
    public int iFacilityYLocationCm = 0;
    public int iOrientationDegrees = 0;
    public int iComputeWindowSeconds = 3;
    public int iTagAgeIntervalSeconds = 3;
    public int iUpdateIntervalSeconds = 3;

    @Override
    public LlrpOctaneParams clone() {
        try {
            return (LlrpOctaneParams) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot run, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
