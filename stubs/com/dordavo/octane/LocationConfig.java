// Stand-in for the Octane SDK's xArray location settings: timing and which reports are sent.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class LocationConfig {
    private short computeWindowSeconds;
    private short tagAgeIntervalSeconds;
    private short updateIntervalSeconds;
    private boolean entryReportEnabled;
    private boolean exitReportEnabled;
    private boolean updateReportEnabled;
    private boolean diagnosticReportEnabled;
    private final List<Short> disabledAntennaList = new ArrayList<Short>();
    private final List<Integer> locationAlgorithmControl = new ArrayList<Integer>();
    private double txPowerInDbm;
    // Max power unless told otherwise.
    private boolean maxTxPower = true;

    public short getComputeWindowSeconds() { return computeWindowSeconds; }
    public void setComputeWindowSeconds(short s) { this.computeWindowSeconds = s; }
    public short getTagAgeIntervalSeconds() { return tagAgeIntervalSeconds; }
    public void setTagAgeIntervalSeconds(short s) { this.tagAgeIntervalSeconds = s; }
    public short getUpdateIntervalSeconds() { return updateIntervalSeconds; }
    public void setUpdateIntervalSeconds(short s) { this.updateIntervalSeconds = s; }
    public boolean getIsEntryReportEnabled() { return entryReportEnabled; }
    public void setIsEntryReportEnabled(boolean b) { this.entryReportEnabled = b; }
    public boolean getIsExitReportEnabled() { return exitReportEnabled; }
    public void setIsExitReportEnabled(boolean b) { this.exitReportEnabled = b; }
    public boolean getIsUpdateReportEnabled() { return updateReportEnabled; }
    public void setIsUpdateReportEnabled(boolean b) { this.updateReportEnabled = b; }
    public boolean getIsDiagnosticReportEnabled() { return diagnosticReportEnabled; }
    public void setIsDiagnosticReportEnabled(boolean b) { this.diagnosticReportEnabled = b; }
    public List<Short> getDisabledAntennaList() { return disabledAntennaList; }
    public List<Integer> getLocationAlgorithmControl() { return locationAlgorithmControl; }
    public double getTxPowerInDbm() { return txPowerInDbm; }
    public boolean getIsMaxTxPower() { return maxTxPower; }
}
