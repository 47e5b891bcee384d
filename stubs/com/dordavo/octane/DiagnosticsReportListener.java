// Stand-in for the Octane SDK's callback for diagnostic reports.
package com.dordavo.octane;

public interface DiagnosticsReportListener {
    void onDiagnosticsReported(DordavoReader reader, DiagnosticReport report);
}
