// Stand-in for the Octane SDK's callback for xArray location reports.
package com.dordavo.octane;

public interface LocationReportListener {
    void onLocationReported(DordavoReader reader, LocationReport report);
}
