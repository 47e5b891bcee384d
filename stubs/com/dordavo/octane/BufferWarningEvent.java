// Stand-in for the Octane SDK's report-buffer warning: how full the reader's buffer is.
package com.dordavo.octane;

public class BufferWarningEvent {
    private int percentFull;

    public int getPercentFull() { return percentFull; }
    public void setPercentFull(int percentFull) { this.percentFull = percentFull; }
}
