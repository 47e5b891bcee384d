// Stand-in for the Octane SDK's AntennaHubStatusGroup: the fault status of each antenna hub.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntennaHubStatusGroup implements Iterable<AntennaHubStatus> {
    private final List<AntennaHubStatus> statuses = new ArrayList<AntennaHubStatus>();

    public void add(AntennaHubStatus status) {
        statuses.add(status);
    }

    public Iterator<AntennaHubStatus> iterator() {
        return statuses.iterator();
    }
}
