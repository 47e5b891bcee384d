/*
 * Holds one attendance scan: the session it was taken for, plus badge ID, timestamp and comment,
 * all fixed at construction. Walkup, late, rejected and the employee fields are set afterwards. It
 * is Serializable so it can be put into a Bundle, as ProblemAttendeeFragment does.
 */
package com.garrobex.mobileattendance.timetrack;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Attendee  implements Serializable {

    private AttendeeClass session;
    private String badgeID;
    private String timeStamp;
    private String comment;

    /**
     * Walkup, late and rejected are kept as strings, not booleans, and stay null until their
     * setters run.
     */
    private String walkup;
    private String late;
    private String rejected;
    /**
     * Stays null until setEmployeeFields is called. A LinkedHashMap keeps insertion order, so
     * toString lists the fields in the order they were put.
     */
    private LinkedHashMap<String, String> employeeFields;


    public Attendee(AttendeeClass session,
                    String badgeID,
                    String timeStamp,
                    String comment) {
        this.session = session;
        this.badgeID = badgeID;
        this.timeStamp = timeStamp;
        this.comment = comment;
    }

    public String getComment(){
        return comment;
    }

    public String getBadgeID() {
        return badgeID;
    }

    public String getTimeStamp() {
        return timeStamp;
    }


    public AttendeeClass getSession() {
        return session;
    }

    public LinkedHashMap<String, String> getEmployeeFields() {
        return employeeFields;
    }

    public void setEmployeeFields(LinkedHashMap<String, String> employeeFields) {
        this.employeeFields = employeeFields;
    }

    public String getWalkup() {
        return walkup;
    }

    public void setWalkup(String walkup) {
        this.walkup = walkup;
    }

    public String getLate() {
        return late;
    }

    public void setLate(String late) {
        this.late = late;
    }

    public String getRejected() {
        return rejected;
    }

    public void setRejected(String rejected) {
        this.rejected = rejected;
    }

    @Override
    public String toString() {
        return "Attendee{" +
                "session=" + session +
                ", badgeID='" + badgeID + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", comment='" + comment + '\'' +
                ", walkup='" + walkup + '\'' +
                ", late='" + late + '\'' +
                ", rejected='" + rejected + '\'' +
                ", employeeFields=" + employeeFields +
                '}';
    }
}
