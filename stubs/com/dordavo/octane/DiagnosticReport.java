// Stand-in for the Octane SDK's DiagnosticReport: the metric values of one reader diagnostic
// report, in order.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticReport {
    private final List<Long> metrics = new ArrayList<Long>();

    public void addMetric(long metric) {
        metrics.add(metric);
    }

    public List<Long> getMetrics() {
        return metrics;
    }
}
