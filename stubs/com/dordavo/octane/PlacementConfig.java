// Stand-in for the Octane SDK's placement of an xArray: height, position in the facility and
// orientation.
package com.dordavo.octane;

public class PlacementConfig {
    private short heightCm;
    private int facilityXLocationCm;
    private int facilityYLocationCm;
    private short orientationDegrees;

    public short getHeightCm() { return heightCm; }
    public void setHeightCm(short heightCm) { this.heightCm = heightCm; }
    public int getFacilityXLocationCm() { return facilityXLocationCm; }
    public void setFacilityXLocationCm(int x) { this.facilityXLocationCm = x; }
    public int getFacilityYLocationCm() { return facilityYLocationCm; }
    public void setFacilityYLocationCm(int y) { this.facilityYLocationCm = y; }
    public short getOrientationDegrees() { return orientationDegrees; }
    public void setOrientationDegrees(short degrees) { this.orientationDegrees = degrees; }
}
