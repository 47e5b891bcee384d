/*
 * Serializable callback that gets back the attendee, or the raw scan, when a problem message
 * closes.
 */
package com.garrobex.mobileattendance.timetrack;

import java.io.Serializable;

public interface OnCancelListener extends Serializable {


    void onCancel(Attendee attendee);

    void onCancel(String scan);
}
