// Stand-in for the Octane SDK's AntennaStatusGroup: the status of each antenna port.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntennaStatusGroup implements Iterable<AntennaStatus> {
    private final List<AntennaStatus> statuses = new ArrayList<AntennaStatus>();

    public void add(AntennaStatus status) {
        statuses.add(status);
    }

    public Iterator<AntennaStatus> iterator() {
        return statuses.iterator();
    }
}
