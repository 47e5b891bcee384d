// Stand-in for the Octane SDK's KeepaliveConfig: whether the reader sends keepalives, how often,
// and its link monitor (link down after a number of unanswered keepalives).
package com.dordavo.octane;

public class KeepaliveConfig {
    private boolean enabled;
    private long periodInMs;
    private boolean linkMonitorModeEnabled;
    private int linkDownThreshold;

    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public long getPeriodInMs() { return periodInMs; }
    public void setPeriodInMs(long periodInMs) { this.periodInMs = periodInMs; }
    public boolean getIsLinkMonitorModeEnabled() { return linkMonitorModeEnabled; }
    public void setLinkMonitorModeEnabled(boolean enabled) { this.linkMonitorModeEnabled = enabled; }
    public int getLinkDownThreshold() { return linkDownThreshold; }
    public void setLinkDownThreshold(int linkDownThreshold) { this.linkDownThreshold = linkDownThreshold; }
}
