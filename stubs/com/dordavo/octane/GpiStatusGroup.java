// Stand-in for the Octane SDK's GpiStatusGroup: the state of each GPI port.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpiStatusGroup implements Iterable<GpiStatus> {
    private final List<GpiStatus> statuses = new ArrayList<GpiStatus>();

    public void add(GpiStatus status) {
        statuses.add(status);
    }

    public Iterator<GpiStatus> iterator() {
        return statuses.iterator();
    }
}
