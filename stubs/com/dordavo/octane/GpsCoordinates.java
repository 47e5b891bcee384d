// Stand-in for the Octane SDK's GpsCoordinates: latitude and longitude in degrees.
package com.dordavo.octane;

public class GpsCoordinates {
    private double latitude;
    private double longitude;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
