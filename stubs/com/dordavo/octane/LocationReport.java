// Stand-in for the Octane SDK's xArray location report of one tag.
package com.dordavo.octane;

public class LocationReport {
    private TagData epc;
    private int locationXCm;
    private int locationYCm;
    private LocationReportType reportType;
    private DordavoTimestamp timestamp;
    private final LocationConfidenceFactors confidenceFactors = new LocationConfidenceFactors();

    public TagData getEpc() { return epc; }
    public void setEpc(TagData epc) { this.epc = epc; }
    public int getLocationXCm() { return locationXCm; }
    public void setLocationXCm(int x) { this.locationXCm = x; }
    public int getLocationYCm() { return locationYCm; }
    public void setLocationYCm(int y) { this.locationYCm = y; }
    public LocationReportType getReportType() { return reportType; }
    public void setReportType(LocationReportType reportType) { this.reportType = reportType; }
    public DordavoTimestamp getTimestamp() { return timestamp; }
    public void setTimestamp(DordavoTimestamp timestamp) { this.timestamp = timestamp; }
    public LocationConfidenceFactors getConfidenceFactors() { return confidenceFactors; }
}
