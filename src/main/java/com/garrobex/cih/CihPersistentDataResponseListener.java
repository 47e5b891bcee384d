package com.garrobex.cih;

import com.garrobex.mobileattendance.timetrack.Attendee;

/**
 * Receives the outcome of an iscanlist.persistData upload together with the attendee it was for.
 */
public interface CihPersistentDataResponseListener {
    void onResponse(int iCmd, boolean bResult, String strCihMessage, Attendee attendee);

    void onErrorResponse(int iCmd, String strErrorMessage, Attendee attendee);
}
