/*
 * Serializable value type for one class session, compared and hashed on all five strings; toString
 * gives only the class name, which is what widgets that display items through toString will show.
 */
package com.garrobex.mobileattendance.national_lutheran;

import java.io.Serializable;

public class AttendeeClass implements Serializable {
    private String className, classID, startTime, endTime, timeZone;

    public AttendeeClass(String className, String classID, String startTime, String endTime, String timeZone){
        this.className = className;
        this.classID = classID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;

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

    /**
     * Changing the zone changes equals and hashCode, so an instance already held in a hash-based
     * collection will no longer be found there.
     */
    public void setTimeZone(String TZ){
           this.timeZone = TZ;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof AttendeeClass))
            return false;
        AttendeeClass attendeeClass = (AttendeeClass)obj;
        // Each comparison calls equals on this object's argument's fields, so all five fields must
        // be non-null; any mismatch yields false.
        return ( !(attendeeClass.className.equals(className)) || !(attendeeClass.classID.equals(classID)) || !attendeeClass.startTime.equals(startTime) || !attendeeClass.endTime.equals(endTime) || !attendeeClass.timeZone.equals(timeZone) ) ? false : true;
    }

    @Override
    public int hashCode() {
        // The 17/31 multiply-and-add mixes the same five fields equals compares, keeping equal
        // objects on equal hashes; a null field throws here.
        int result = 17; // start with prime constant
        result = 31 * result +className.hashCode();
        result = 31 * result +classID.hashCode();
        result = 31 * result + startTime.hashCode();
        result = 31 * result + endTime.hashCode();
        result = 31 * result + timeZone.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return className;
    }
}
