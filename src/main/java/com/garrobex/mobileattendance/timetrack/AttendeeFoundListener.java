/*
 * Callbacks for a scanned attendee who is not among the employees, or who is rejected, passed
 * together with the class.
 */
package com.garrobex.mobileattendance.timetrack;

public interface AttendeeFoundListener {

    void onAttendeeNotFoundInEmployeeDB(Attendee attendee, AttendeeClass attendeeClass);
    void onAttendeeRejected(Attendee attendee, AttendeeClass attendeeClass);

}
