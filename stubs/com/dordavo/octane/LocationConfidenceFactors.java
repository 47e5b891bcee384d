// Stand-in for the Octane SDK's confidence of an xArray location: read count and data values.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class LocationConfidenceFactors {
    private short readCount;
    private final List<Integer> data = new ArrayList<Integer>();

    public short getReadCount() { return readCount; }
    public void setReadCount(short readCount) { this.readCount = readCount; }
    public List<Integer> getData() { return data; }
}
