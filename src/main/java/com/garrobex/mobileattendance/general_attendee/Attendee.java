package com.garrobex.mobileattendance.general_attendee;

import java.util.Map;

/**
 * One check-in: the attendee found in AttendeeListDB for a session, with the check-in time stamp.
 * The session fields are read through the session.
 */
public class Attendee {

	/**
	 * Session fields are not copied. The session getters below read through this reference on
	 * every call, so a null session makes them throw NullPointerException.
	 */
	private AttendeeSession session;
	private String badgeID, lastName, firstName, checkinTimestamp;
	/**
	 * The map is stored as passed, so later changes the caller makes to it show up in
	 * getAttendeeAdditionalColumnWithValue.
	 */
	private Map<String, String> attendeeAdditionalColumnWithValue;

	public Attendee(AttendeeSession session, String badgeID, String lastName, String firstName, String checkinTimestamp,
					Map<String, String> attendeeAdditionalColumnWithValue) {
		this.session = session;
		this.badgeID = badgeID;
		this.lastName = lastName;
		this.firstName = firstName;
		this.checkinTimestamp = checkinTimestamp;
		this.attendeeAdditionalColumnWithValue = attendeeAdditionalColumnWithValue;
	}

	public String getBadgeID() {
		return badgeID;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCheckinTimestamp() {
		return checkinTimestamp;
	}

	public Map<String, String> getAttendeeAdditionalColumnWithValue() {
		return attendeeAdditionalColumnWithValue;
	}

	public Map<String, String> getSessionAdditionalColumnWithValue() {
		return session.getAdditionalColumnWithValue();
	}

	public String getSessionTitle() {
		return session.getSessionTitle();
	}

	public String getSessionDate() {
		return session.getDate();
	}

	public String getStarTime() {
		return session.getStartTime();
	}

	public String getEndTime() {
		return session.getEndTime();
	}
}
