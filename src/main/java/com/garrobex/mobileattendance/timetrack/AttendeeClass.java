/*
 * Describes the class or session that attendance is taken for: its name, ID, start and end times
 * and time zone, and string settings for check-out, walk-ups, lateness and type. Each Attendee
 * holds one, so it is Serializable to travel with the attendee. equals and hashCode both use all
 * nine fields, so two instances built from the same values count as equal and can serve as map
 * keys. Changing a field through a setter after storing an instance in a hash collection changes
 * its hash.
 */
package com.garrobex.mobileattendance.timetrack;

import java.io.Serializable;
import java.util.Objects;

public class AttendeeClass implements Serializable {

    private String className;
    private String classID;
    private String startTime;
    private String endTime;
    private String timeZone;
    private String require_Check_Out;
    private String walkup;
    private String lateness;
    private String type;


    /**
     * Name-only constructor: every other field stays null. Such an instance equals only one with
     * the same name and all other fields null.
     */
    public AttendeeClass(String className) {
        this.className = className;
    }

    /**
     * Takes the values in field order and keeps them all as raw strings, with no parsing or
     * checking of times or flags.
     */
    public AttendeeClass(String className,
                         String classID,
                         String startTime,
                         String endTime,
                         String timeZone,
                         String require_Check_Out,
                         String walkup,
                         String lateness,
                         String type) {
        this.className = className;
        this.classID = classID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;
        this.require_Check_Out = require_Check_Out;
        this.walkup = walkup;
        this.lateness = lateness;
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public String getClassID() {
        return classID;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRequire_Check_Out() {
        return require_Check_Out;
    }

    public void setRequire_Check_Out(String require_Check_Out) {
        this.require_Check_Out = require_Check_Out;
    }

    public String getWalkup() {
        return walkup;
    }

    public void setWalkup(String walkup) {
        this.walkup = walkup;
    }

    public String getLateness() {
        return lateness;
    }

    public void setLateness(String lateness) {
        this.lateness = lateness;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain AttendeeClass.
        if (o == null || getClass() != o.getClass()) return false;
        AttendeeClass that = (AttendeeClass) o;
        // Objects.equals counts two nulls as equal, so partly filled instances made with the
        // name-only constructor still compare field by field.
        return Objects.equals(className, that.className) &&
                Objects.equals(classID, that.classID) &&
                Objects.equals(startTime, that.startTime) &&
                Objects.equals(endTime, that.endTime) &&
                Objects.equals(timeZone, that.timeZone) &&
                Objects.equals(require_Check_Out, that.require_Check_Out) &&
                Objects.equals(walkup, that.walkup) &&
                Objects.equals(lateness, that.lateness) &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, keeping the two consistent as
        // hash-based collections require.
        return Objects.hash(className, classID, startTime, endTime, timeZone, require_Check_Out, walkup, lateness, type);
    }

    @Override
    public String toString() {
        return "AttendeeClass{" +
                "className='" + className + '\'' +
                ", classID='" + classID + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", require_Check_Out='" + require_Check_Out + '\'' +
                ", walkup='" + walkup + '\'' +
                ", lateness='" + lateness + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
