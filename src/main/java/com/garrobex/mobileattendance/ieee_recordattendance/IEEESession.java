/*
 * Holds one scheduled session row: its date, room, reader ID, start time, two lapse values,
 * subgroup ID, name and contact emails. It also carries a mutable status, which the engine's tick
 * reads to decide whether attendance is open. All text fields are stored exactly as given; only
 * the emails are converted, from a list to an array.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import com.garrobex.mobileattendance.MainActivity;

import java.util.ArrayList;

public class IEEESession {
    private String m_strName;
    private String m_strDate;
    private String m_strRoom;
    private String m_strReaderID;
    private String m_strStartTime;
    private String m_strLapse1;
    private String m_strLapse2;
    private String m_strSubgroupID;
    private String[] m_strEmails;

    /**
     * Every new session starts as STATUS_OUT until something calls setSessionStatus.
     */
    private int m_iSessionStatus = STATUS_OUT;

    /**
     * Status codes; the engine treats START and IN_LAPSE1 as active, and OUT and IN_LAPSE2 as
     * inactive.
     */
    public static final int STATUS_OUT   = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_IN_LAPSE1 = 2;
    public static final int STATUS_IN_LAPSE2 = 3;

    public String getDate() {
        return m_strDate;
    }

    public void setDate(String strDate) {
        this.m_strDate = strDate;
    }

    public String getRoom() {
        return m_strRoom;
    }

    public void setRoom(String strRoom) {
        this.m_strRoom = strRoom;
    }

    public String getReaderID() {
        return m_strReaderID;
    }

    public void setReaderID(String strReaderID) {
        m_strReaderID = strReaderID;
    }

    public String getStartTime() {
        return m_strStartTime;
    }

    public void setStartTime(String strStartTime) {
        m_strStartTime = strStartTime;
    }

    public String getLapse1() {
        return m_strLapse1;
    }

    public void setLapse1(String strLapse1) {
        this.m_strLapse1 = strLapse1;
    }

    public String getLapse2() {
        return m_strLapse2;
    }

    public void setLapse2(String strLapse2) {
        this.m_strLapse2 = strLapse2;
    }

    public String getSubgroupID() {
        return m_strSubgroupID;
    }

    public void setSubgroupID(String strSubgroupID) {
        m_strSubgroupID = strSubgroupID;
    }

    public String getName() {
        return m_strName;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public String[] getEmails() {
        return m_strEmails;
    }

    /**
     * An empty list leaves the existing array unchanged, so a fresh session keeps null emails. The
     * array is filled from the list's current content, so the caller may clear and reuse the list
     * afterwards.
     */
    public void setEmails(ArrayList<String> emails) {
        if(emails.size() > 0) {
            MainActivity.gLogger.putt("setEmails: %d\n", emails.size());
            m_strEmails = new String[emails.size()];
            m_strEmails = emails.toArray(m_strEmails);
        }
    }

    public void setSessionStatus(int iSessionStatus) {
        this.m_iSessionStatus = iSessionStatus;
    }

    public int getSessionStatus() {
        return this.m_iSessionStatus;
    }
}
