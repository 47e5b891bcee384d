// Stand-in for the Octane SDK's GpoConfig: settings of one GPO port.
package com.dordavo.octane;

public class GpoConfig {
    private int port;
    private GpoMode mode;
    private long pulseDurationMs;

    public int getPortNumber() { return port; }
    public void setPort(int port) { this.port = port; }
    public GpoMode getMode() { return mode; }
    public void setMode(GpoMode mode) { this.mode = mode; }
    public long getPulseDurationMs() { return pulseDurationMs; }
    public void setPulseDurationMs(long pulseDurationMs) { this.pulseDurationMs = pulseDurationMs; }
}
