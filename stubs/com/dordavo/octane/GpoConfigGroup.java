// Stand-in for the Octane SDK's GpoConfigGroup: one GpoConfig per GPO port.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpoConfigGroup implements Iterable<GpoConfig> {
    private final List<GpoConfig> gpoConfigs = new ArrayList<GpoConfig>();

    public GpoConfigGroup(int gpos) {
        for (int i = 0; i < gpos; i++) {
            gpoConfigs.add(new GpoConfig());
        }
    }

    public Iterator<GpoConfig> iterator() {
        return gpoConfigs.iterator();
    }
}
