/*
 * Callback that receives the reader and each direction report it produces.
 */
package com.dordavo.octane;

public interface DirectionReportListener
{
    void onDirectionReport(DordavoReader reader, DirectionReport report);
}
