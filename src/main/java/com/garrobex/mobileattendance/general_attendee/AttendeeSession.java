package com.garrobex.mobileattendance.general_attendee;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * One session row of SessionListDB: title, date, start, end, time zone and the additional columns
 * with their values. Serializable so it can travel in fragment arguments.
 */
public class AttendeeSession implements Serializable {

	/**
	 * Serializable only holds if the runtime type of additionalColumnWithValue is serializable as
	 * well; otherwise writing the object throws NotSerializableException.
	 */
	private String sessionTitle, date, startTime, endTime, timeZone;
	private Map<String, String> additionalColumnWithValue;

	public AttendeeSession(String sessionTitle, String date, String startTime, String endTime, String timeZone,
						   Map<String, String> additionalColumnWithValue) {
		this.sessionTitle = sessionTitle;
		this.date = date;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeZone = timeZone;
		this.additionalColumnWithValue = additionalColumnWithValue;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	public String getDate() {
		return date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public Map<String, String> getAdditionalColumnWithValue() {
		return additionalColumnWithValue;
	}

	/**
	 * Two sessions are equal only when all six fields are equal, including the additional-columns
	 * map. hashCode uses the same fields, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AttendeeSession)) return false;
		AttendeeSession that = (AttendeeSession) o;
		return Objects.equals(sessionTitle, that.sessionTitle) && Objects.equals(date, that.date)
				&& Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime)
				&& Objects.equals(timeZone, that.timeZone)
				&& Objects.equals(additionalColumnWithValue, that.additionalColumnWithValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sessionTitle, date, startTime, endTime, timeZone, additionalColumnWithValue);
	}

	/**
	 * Returns only the title, so two different sessions that share a title print the same.
	 */
	@Override
	public String toString() {
		return sessionTitle;
	}
}
