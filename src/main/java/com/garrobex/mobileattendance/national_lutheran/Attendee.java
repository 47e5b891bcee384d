/*
 * Read-only record of one attendee's badge, name, work details, scan timestamp and walk-up and
 * late flags, tied to an AttendeeClass that supplies the class name, id and times.
 */
package com.garrobex.mobileattendance.national_lutheran;

public class Attendee {
    private String badgeID, firstName, lastName, department, location, jobTitle, timeStamp;
    private AttendeeClass attendeeClass ;
    private boolean late, walkup;

    /**
     * Package-private constructor; note that lastName comes before firstName in the argument
     * order.
     */
    Attendee (AttendeeClass attendeeClass, String badgeID, String lastName, String firstName, String department, String location, String jobTitle, String timeStamp, boolean walkup, boolean late){
        this.attendeeClass = attendeeClass;
        this.badgeID = badgeID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.department = department;
        this.location = location;
        this.jobTitle = jobTitle;
        this.timeStamp = timeStamp;
        this.walkup = walkup;
        this.late = late;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBadgeID() {
        return badgeID;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getDepartment() {
        return department;
    }

    public String getLocation() {
        return location;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getClassName() {
        return attendeeClass.getClassName();
    }

    public String getClassID() {
        return attendeeClass.getClassID();
    }

    /**
     * Appends the time zone in parentheses after a single space, e.g. start "9:00" with zone "EST"
     * gives "9:00 (EST)"; a null, empty or literal "NULL" zone returns the bare time.
     */
    public String getStarTime() {
        if (attendeeClass.getTimeZone() == null || attendeeClass.getTimeZone().equals("NULL") || attendeeClass.getTimeZone().equals(""))
            return attendeeClass.getStartTime();
        return attendeeClass.getStartTime() + " (" + attendeeClass.getTimeZone() + ")";
    }

    public String getEndTime() {
        if (attendeeClass.getTimeZone() == null || attendeeClass.getTimeZone().equals("NULL") || attendeeClass.getTimeZone().equals(""))
            return attendeeClass.getEndTime();
        return attendeeClass.getEndTime() + " (" + attendeeClass.getTimeZone() + ")";
    }

    public boolean isWalkup() {
        return walkup;
    }

    public boolean isLate() {
        return late;
    }

}
