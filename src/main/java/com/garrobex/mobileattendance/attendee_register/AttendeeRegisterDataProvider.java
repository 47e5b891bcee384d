package com.garrobex.mobileattendance.attendee_register;

/**
 * Data source of the attendee register screens. AttendeeDetailActivity only declares a field of
 * this type and never uses it.
 */
public class AttendeeRegisterDataProvider {
}
