/*
 * Callbacks a session timer uses to report ticks and to request an upload for a subgroup.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

public interface IEEESessionCountdown {
    void tick(IEEESession session, String strTime);
    void tick(String strTime);
    void upload(String strSubgroupID);
}
