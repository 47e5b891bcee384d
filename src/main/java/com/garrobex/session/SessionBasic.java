/*
 * A Serializable holder for a session's name, roster, date and upload status. Status codes 0 to 9
 * map to display text by their position in STATUS_TEXT.
 */
package com.garrobex.session;

import java.io.Serializable;

public class SessionBasic implements Serializable {
    public static final int STATUS_UNDEFINED     =0;
    public static final int STATUS_NOTUPLOADED =1;
    public static final int STATUS_WAITING =2;
    public static final int STATUS_UPLOADING =3;
    public static final int STATUS_UPLOADED =4;
    public static final int STATUS_FAIL =5;
    public static final int STATUS_SERVER_ERROR =6;
    public static final int STATUS_DISCARDED =7;
    public static final int STATUS_EDITING =8;
    public static final int STATUS_CONNECTION_BROKEN =9;
    /**
     * The array is indexed by status value, so its order must match the constants. For example,
     * STATUS_FAIL (5) displays as "Network Connection Failed".
     */
    private static final String[] STATUS_TEXT = {"Undefined", "New", "Waiting for upload", "Uploading", "Uploaded",
        "Network Connection Failed", "Server error", "Discarded", "Editing", "Connection broken"};
    /**
     * Only 0 to 9 are valid. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static final String getStatusString(int iStatus) {
        return STATUS_TEXT[iStatus];
    }
    private String m_strSessionName=null;
    private String m_strRoster;
    private String m_strSessionDate;
    /**
     * New instances start as STATUS_UNDEFINED, shown as "Undefined". Name, roster and date start
     * as null.
     */
    private int m_iSessionStatus=SessionBasic.STATUS_UNDEFINED;


    public void setSessionName(final String strListName)
    {m_strSessionName=strListName;};
    public String getSessionName()
    {return m_strSessionName;}
    public void setSessionStatus(int iSessionStatus){m_iSessionStatus=iSessionStatus;};
    public int getSessionStatus(){return m_iSessionStatus;}
    public String getSessionRoster(){
        return m_strRoster;
    }
    public void setSessionRoster(String strRoster){
        m_strRoster = strRoster;
    }
    public String getSessionDate(){
        return m_strSessionDate;
    }
    public void setSessionDate(String strSessionDate){
        m_strSessionDate = strSessionDate;
    }
}
