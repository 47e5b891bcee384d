/*
 * Looks up attendee records in two SQLite databases under the roster path. The attendee database
 * maps a scanned tag to a member ID and names. The event database is then searched by those three
 * values to build the fields shown and recorded for the event. setAttendeeDB and setEventDB must
 * be called before the lookups, since each opens the helper its lookup uses, and releaseResources
 * closes whichever helpers are open. getAttendeeByTag returns names with single quotes already
 * doubled, and getAttendeeFromEvent relies on this when it splices them into its SQL.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;
import com.garrobex.mobileattendance.ieee_recordattendance.IEEESession;
import com.garrobex.mobileattendance.ieee_recordattendance.IEEESessionCountdown;
import com.garrobex.mobileattendance.ieee_recordattendance.IEEESessionTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class IEEEEventSessionEngine {
    /**
     * Same text as the key getAttendeeFromEvent uses for the badge.
     */
    public static final String BADGE = "Badge";
    /**
     * Column names in the event database's Sheet1 table; these differ from the keys of the
     * returned maps.
     */
    private static final String EVENT_DB_SIGNUPMEMBERID = "SignupMemberID";
    private static final String EVENT_DB_FIRST_NAME = "First_Given_Name";
    private static final String EVENT_DB_LAST_NAME = "Sort_Last_Name";
    private static final String EVENT_DB_COPMANY_NAME = "Company_Name";
    private static final String SUBGROUP_ACTIVE_TABLE = "Sheet1";
    private static final String SUBGROUP_LIST_TABLE = "Sheet1";
    private static final String EVENT_LIST_TABLE = "Sheet1";
    private static final String SUBGROUP_LIST_COL_SUBGROUP_ID = "SUBGROUP_ID";
    private static final String SUBGROUP_LIST_COL_NAME = "NAME";
    private SQLiteHelper m_sqlEventDB;
    private SQLiteHelper m_sqlAttendeeDB;
    private int             m_iCurrentSessionPos = 0;
    private ArrayList<IEEESession> m_ieeeSessions;
    private boolean m_bIsSessionActive;
    private IEEESessionTimer m_sessionTimer;
    private IEEESessionCountdown m_countDown;

    /**
     * Matches the tag against TagID in the data table and returns Member_ID, First_Name and
     * Last_Name from the first row. Null is returned only when selectCursor returns null.
     */
    public HashMap<String,String> getAttendeeByTag(String strTagId){
        MainActivity.gLogger.putt("IEEEEventSessionEngine.getAttendeeByTag strTagId = %s\n", strTagId);
        // single quotes are doubled so the tag id cannot break out of the SQL literal
        String strWhere = "TagID LIKE '" + String.valueOf(strTagId).replace("'", "''") + "'";
        Cursor cur = m_sqlAttendeeDB.selectCursor("data", "*", strWhere, false);
        if(cur != null){
            cur.moveToFirst();
            HashMap<String,String> map = new HashMap<>();
            String strMemberID = cur.getString(cur.getColumnIndex("Member_ID"));
            map.put("Member_ID", strMemberID);
            String strFisrtName = cur.getString(cur.getColumnIndex("First_Name"));
            // Doubles single quotes in the names, so O'Brien becomes O''Brien, letting
            // getAttendeeFromEvent place them directly inside its quoted literals.
            strFisrtName = strFisrtName.replaceAll("\'", "\''");
            map.put("First_Name", strFisrtName);
            String strLastName = cur.getString(cur.getColumnIndex("Last_Name"));
            strLastName = strLastName.replaceAll("\'", "\''");
            map.put("Last_Name", strLastName);

            cur.close();

            return map;
        }

        return null;
    }

    /**
     * Finds the event row whose member ID, first name and last name match the attendee map. It
     * returns an ordered map of Member_ID, Badge, First_Name, Last_Name and Company_Name, then one
     * entry for each event header in the given order.
     */
    public HashMap<String,String> getAttendeeFromEvent(Map<String, String> mapAttendeeData, String [] eventHeaders, String strBadge){
        MainActivity.gLogger.putt("IEEEEventSessionEngine.getAttendeeFromEvent strTagId\n");
        // Only the member ID is escaped here; the names are expected to arrive already escaped, as
        // getAttendeeByTag returns them.
        String strMemberIDValue = String.valueOf(mapAttendeeData.get("Member_ID")).replace("'", "''");
        // Column names are double-quoted as SQL identifiers, and values are single-quoted as
        // literals.
        String strWhere = String.format("\"%s\" LIKE '%s' AND \"%s\" LIKE '%s' AND \"%s\" LIKE '%s'", EVENT_DB_SIGNUPMEMBERID, strMemberIDValue, EVENT_DB_FIRST_NAME, mapAttendeeData.get("First_Name"), EVENT_DB_LAST_NAME, mapAttendeeData.get("Last_Name"));
        Cursor cur = m_sqlEventDB.selectCursor(EVENT_LIST_TABLE, "*", strWhere, false);
        if(cur != null){
            cur.moveToFirst();
            HashMap<String,String> map = new LinkedHashMap<>();
            String strMemberID = cur.getString(cur.getColumnIndex(EVENT_DB_SIGNUPMEMBERID));
            map.put("Member_ID", strMemberID);
            // The badge comes from the caller, not from the event database.
            map.put("Badge", strBadge);
            String strFisrtName = cur.getString(cur.getColumnIndex(EVENT_DB_FIRST_NAME));
            if(strFisrtName == null)
                strFisrtName = "NULL";
            map.put("First_Name", strFisrtName);
            String strLastName = cur.getString(cur.getColumnIndex(EVENT_DB_LAST_NAME));
            if(strLastName == null)
                strLastName = "NULL";
            map.put("Last_Name", strLastName);
            String strCompanyName = cur.getString(cur.getColumnIndex(EVENT_DB_COPMANY_NAME));
            if(strCompanyName == null)
                strCompanyName = "NULL";
            map.put("Company_Name", strCompanyName);


            // Header values are copied with no null replacement. A header equal to a fixed key
            // overwrites that value but keeps its earlier position in the LinkedHashMap.
            for(String hdr:eventHeaders){
                String data = cur.getString(cur.getColumnIndex(hdr));
                map.put(hdr, data);
            }

            cur.close();

            return map;
        }
        return null;
    }

    public void setEventDB(String strDB){
        MainActivity.gLogger.putt("IEEESessionEngine.setEventDB strDB = %s\n", strDB);
        // The file name is resolved relative to Constants.ROSTER_PATH.
        m_sqlEventDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
    }

    public void setAttendeeDB(String strDB){
        MainActivity.gLogger.putt("IEEESessionEngine.setAttendeeDB strDB = %s\n", strDB);
        m_sqlAttendeeDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
    }

    /**
     * Checks each helper for null and open state, so it can be called before either setter without
     * error.
     */
    public void releaseResources(){
        MainActivity.gLogger.putt("IEEESessionEngine.releaseResources\n");
        if(m_sqlEventDB != null && m_sqlEventDB.isOpened())
            m_sqlEventDB.closeDB();
        if(m_sqlAttendeeDB != null && m_sqlAttendeeDB.isOpened())
            m_sqlAttendeeDB.closeDB();
    }

}
