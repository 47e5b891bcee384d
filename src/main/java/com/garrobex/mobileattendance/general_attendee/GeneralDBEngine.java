/*
 * Looks up attendees by scanned badge tag and lists today's sessions, using two SQLite files under
 * the roster folder: one for attendees and one for sessions. Each file has a main table plus
 * mapping, params and additional_visible_columns tables. The mapping table turns logical keys into
 * real column names, which are cached in the static AttendeeMapping and SessionMapping holders,
 * and params supplies the formats cached in SessionDateFormat. Callers open a database, then load
 * mapping, extra columns and formats before lookups and header checks, because those read the
 * statics.
 */
package com.garrobex.mobileattendance.general_attendee;

import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;
import com.garrobex.utils.DateUtils;
import com.garrobex.utils.FileManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class GeneralDBEngine
{
	/**
	 * Both database files are resolved relative to Constants.ROSTER_PATH by the open and exists
	 * methods.
	 */
	public static final String ATTENDEE_LIST_DB_NAME = "AttendeeListDB.sql";
    public static final String SESSION_LIST_DB_NAME = "SessionListDB.sql";

    /**
     * Both files name their data table main, so one constant per file is kept only for readability
     * at the call sites.
     */
    public static final String ATTENDEE_DB_TABLE_MAIN = "main";
	public static final String SESSION_DB_TABLE_MAIN = "main";
	/**
	 * The mapping table holds KEY/VALUE rows, where KEY is a logical name such as Badge_ID and
	 * VALUE is the real column name in main.
	 */
	public static final String DB_TABLE_MAPPING = "mapping";
	/**
	 * The params table holds param/value rows: format and time zone settings in the session file,
	 * and session details in a grid file.
	 */
	public static final String DB_TABLE_PARAMS = "params";
    public static final String DB_TABLE_ADDITIONAL_COLUMNS = "additional_visible_columns";


	/**
	 * These are mapping-table keys, not column names; getMappingColumn looks each one up to find
	 * the actual column.
	 */
	public final static String ATTENDEE_COLUMN_BADGE_ID = "Badge_ID";
	public final static String ATTENDEE_COLUMN_FIST_NAME = "First_Name";
	public final static String ATTENDEE_COLUMN_LAST_NAME = "Last_Name";

	
	/**
	 * Mapping-table keys for the session file, resolved into SessionMapping by
	 * isSessionMappingCorrect.
	 */
	public final static String SESSION_COLUMN_TITLE = "Session_Title";
	public final static String SESSION_COLUMN_DATE = "Date";
	public final static String SESSION_COLUMN_START_TIME = "Start_Time";
    public final static String SESSION_COLUMN_START_TIME_FORMAT = "Start_Time_Format";
	public final static String SESSION_COLUMN_DATE_FORMAT = "Date_Format";
	public final static String SESSION_COLUMN_END_TIME = "End_Time";
    public final static String SESSION_COLUMN_END_TIME_FORMAT = "End_Time_Format";


	/**
	 * Null until openAttendee first runs; the is...Exist and mapping methods call openAttendee
	 * themselves when this is null or closed.
	 */
	private SQLiteHelper m_sqlDBAttendeeList;
    private SQLiteHelper m_sqlDBSessionList;

    /**
     * Lazily created by getInstance; every caller of getInstance shares this object and so shares
     * its two database helpers.
     */
    static GeneralDBEngine instance = null;

    public static final GeneralDBEngine getInstance()
    {
        if(instance == null)
        {
            instance = new GeneralDBEngine();
        }
        return instance;
    }

	private GeneralDBEngine()
	{
	}
	
	/**
	 * Delegates to foundAttendeeInAttendeeDB and returns its result unchanged, which is null when
	 * no attendee is found.
	 */
	public Attendee getAttendeeByTag(AttendeeSession cls, String strTagId) throws ParseException {

        MainActivity.gLogger.putt("GeneralDBEngine.getAttendeeByTag strTagId = %s\n", strTagId);
	    Attendee emp = foundAttendeeInAttendeeDB(cls,strTagId);
        if(null!=emp)
        {
            return emp;
        }

		return null;
	}

	/**
	 * Matches the tag against the mapped scan-ID column with LIKE. SQLite LIKE ignores ASCII case
	 * and treats % and _ as wildcards, so tags ab12 and AB12 find the same row. Requires the
	 * AttendeeMapping names and SessionDateFormat values to be loaded beforehand.
	 */
	private Attendee foundAttendeeInAttendeeDB(AttendeeSession attendeeClass, String strTagId) throws ParseException {

        MainActivity.gLogger.putt("GeneralDBEngine.foundAttendeeInClassDB strTagId = %s\n", strTagId);
	    Cursor cursor = this.m_sqlDBAttendeeList.selectCursor(ATTENDEE_DB_TABLE_MAIN,"*",
                AttendeeMapping.m_strScanID + " LIKE '" + escapeSqlLiteral(strTagId) + "'",false);
		if(cursor != null )
		{
            MainActivity.gLogger.putt("GeneralDBEngine.foundAttendeeInClassDB ATTENDEE FOUND\n");
			// Only the first matching row is read; any further rows with the same tag are ignored.
			cursor.moveToFirst();
            String strFirstname = cursor.getString(cursor.getColumnIndex(AttendeeMapping.m_strFirstName));
            if(strFirstname == null)
            {
                // A null name becomes the four-letter text NULL, so the Attendee never gets a null
                // first or last name.
                strFirstname = "NULL";
            }else {
                // The Attendee receives names with quotes already doubled, so O'Neil is stored as
                // O''Neil.
                strFirstname = strFirstname.replaceAll("'", "''");
            }

            String strLastname = cursor.getString(cursor.getColumnIndex(AttendeeMapping.m_strLastName));
            if(strLastname == null)
            {
                strLastname = "NULL";
            } else {
                strLastname = strLastname.replaceAll("'", "''");
            }


            // Stays null when no extra columns are configured, so the Attendee gets null rather
            // than an empty map.
            Map<String,String> attendeeAdditionalColumns = null;
           if(AttendeeMapping.m_strAttendeeAdditionalColumns != null
                   && AttendeeMapping.m_strAttendeeAdditionalColumns.length > 0) {
               attendeeAdditionalColumns = new HashMap<String,String>();
               for(int i=0;i< AttendeeMapping.m_strAttendeeAdditionalColumns.length; i ++) {

                   // Extra column values are stored as read, without the quote doubling used for
                   // the names.
                   String columnValue = cursor.getString(cursor.getColumnIndex(AttendeeMapping.m_strAttendeeAdditionalColumns[i]));
                   attendeeAdditionalColumns.put(AttendeeMapping.m_strAttendeeAdditionalColumns[i],columnValue);
               }
           }

			// The cursor is closed before building the result, because only plain strings are
			// passed on.
			cursor.close();

            // The check-in time is the device's current time, not anything stored in the row.
            String timeStamp = getTimeStamp(); // generate stamp for checkin
			return new Attendee(attendeeClass, strTagId, strLastname, strFirstname, timeStamp, attendeeAdditionalColumns);
		}
		
		return null;
	}

    // doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private String getTimeStamp() {
	    // Date and time patterns are joined with a space, unlike isSessionForToday, which joins
	    // them with nothing between. Both patterns and the zone must be loaded by getDateFormat,
	    // getTimeFormat and getTimeZone first.
	    SimpleDateFormat dateTimeFormatLocal = new SimpleDateFormat(SessionDateFormat.m_strSessionDateormat + " " + SessionDateFormat.m_strSessionTimeFormat);
	    dateTimeFormatLocal.setTimeZone(TimeZone.getTimeZone(SessionDateFormat.m_strTimeZone));
	    return dateTimeFormatLocal.format(new Date());
    }



	/**
	 * The first call builds the helper for the file. Later calls close it if open, then reopen the
	 * same path, so a second call gives a fresh connection. Returns whether the helper reports
	 * itself open.
	 */
	public boolean openAttendee()
	{
        MainActivity.gLogger.putt("GeneralDBEngine openAttendee\n");
		if(m_sqlDBAttendeeList == null) {
			this.m_sqlDBAttendeeList = new SQLiteHelper(Constants.ROSTER_PATH + "/" + ATTENDEE_LIST_DB_NAME,false,true);
		} else {
			closeAttendee();
			this.m_sqlDBAttendeeList.openDB(Constants.ROSTER_PATH + "/" + ATTENDEE_LIST_DB_NAME,true);
		}

		return this.m_sqlDBAttendeeList.isOpened();
	}

    /**
     * Same reuse-or-create sequence as openAttendee, applied to the session file.
     */
    public boolean openSession()
    {

        MainActivity.gLogger.putt("GeneralDBEngine openRosterClass\n");

        if(m_sqlDBSessionList == null) {
            this.m_sqlDBSessionList = new SQLiteHelper(Constants.ROSTER_PATH + "/" + SESSION_LIST_DB_NAME,false,true);
        } else {
            closeSession();
            this.m_sqlDBSessionList.openDB(Constants.ROSTER_PATH + "/" + SESSION_LIST_DB_NAME,true);
        }

        return this.m_sqlDBSessionList.isOpened();
    }
    /**
     * Only closes when a helper exists and is open, so calling it before any open, or twice, does
     * nothing.
     */
    public void closeAttendee()
    {
        MainActivity.gLogger.putt("GeneralDBEngine closeAttendee\n");
        if(this.m_sqlDBAttendeeList != null && this.m_sqlDBAttendeeList.isOpened()) {
            this.m_sqlDBAttendeeList.closeDB();
        }
    }

    public void closeSession()
    {
        MainActivity.gLogger.putt("GeneralDBEngine closeSession\n");
        if(this.m_sqlDBSessionList != null && this.m_sqlDBSessionList.isOpened()) {
            this.m_sqlDBSessionList.closeDB();
        }
    }
	
	/**
	 * Needs openAttendee to have run first, since the helper field is null until then.
	 */
	public String[] getAttendeeHeader(String table)
	{
        MainActivity.gLogger.putt("GeneralDBEngine getHeadersEmployee \n");

		return this.m_sqlDBAttendeeList.getHeader(table);
		
	}

    public String[] getSessionHeader(String table)
    {
        MainActivity.gLogger.putt("GeneralDBEngine getHeadersClass \n");

        return this.m_sqlDBSessionList.getHeader(table);

    }
	
	/**
	 * Uses a private instance, so the shared instance's connection is not closed or reopened. The
	 * mapped names must be loaded by isAttendeeMappingCorrect and getAttendeeAdditionalColumns
	 * first, so the check tests the real column names. Returns false for a missing or empty
	 * header.
	 */
	public static boolean isAttendeeHeadersOK() {
        MainActivity.gLogger.putt("GeneralDBEngine isAttendeeHeadersOK \n");

		GeneralDBEngine dataProvider = new GeneralDBEngine();
		dataProvider.openAttendee();
		String[] header = dataProvider.getAttendeeHeader(ATTENDEE_DB_TABLE_MAIN);
		dataProvider.closeAttendee();
		
		boolean isEmployeeTableHeaderOk = false;
		if(header!= null && header.length>0) {
			
			List<String> headers = Arrays.asList(header);
			
			isEmployeeTableHeaderOk  = headers.contains(AttendeeMapping.m_strScanID) &&
					headers.contains(AttendeeMapping.m_strLastName) &&
					headers.contains(AttendeeMapping.m_strFirstName) &&
                    isAttendeeAdditionalColumnsOk(header);
		}
		return isEmployeeTableHeaderOk;
	}

    /**
     * With no extra columns configured this returns true. Otherwise it stops and returns false at
     * the first configured name missing from the header, logging that name.
     */
    private static boolean isAttendeeAdditionalColumnsOk(String[] header) {
        MainActivity.gLogger.putt("GeneralDBEngine isAttendeeAdditionalColumnsOk \n");

        if(AttendeeMapping.m_strAttendeeAdditionalColumns != null
                && AttendeeMapping.m_strAttendeeAdditionalColumns.length > 0) {
            boolean isOk = true;
            for(int i=0;i< AttendeeMapping.m_strAttendeeAdditionalColumns.length; i ++) {
                isOk =  Arrays.asList(header).contains(AttendeeMapping.m_strAttendeeAdditionalColumns[i]);
                if (!isOk) {
                    MainActivity.gLogger.putt("GeneralDBEngine isAttendeeAdditionalColumnsOk not found %s\n", AttendeeMapping.m_strAttendeeAdditionalColumns[i]);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only checks that the file is present at the expected path; it does not open or validate it.
     */
    public static boolean isSessionDBExist() {
         return FileManager.isFilePresent(Constants.ROSTER_PATH + "/" + GeneralDBEngine.SESSION_LIST_DB_NAME);
    }

    static public boolean isAttendeeDBExist() {
        return FileManager.isFilePresent(Constants.ROSTER_PATH + "/" + GeneralDBEngine.ATTENDEE_LIST_DB_NAME);
    }

	/**
	 * Same private-instance pattern as isAttendeeHeadersOK, requiring title, date, start and end
	 * columns plus every configured extra session column.
	 */
	public static boolean isSessionHeadersOK() {
		GeneralDBEngine dataProvider = new GeneralDBEngine();
		dataProvider.openSession();
		String[] header = dataProvider.getSessionHeader(SESSION_DB_TABLE_MAIN);
		dataProvider.closeSession();

		boolean isClassesTableHeaderOk = false;
		if(header!= null && header.length>0) {

			List<String> headers = Arrays.asList(header);

			isClassesTableHeaderOk  = headers.contains(SessionMapping.m_strSessionTitle) &&
                    headers.contains(SessionMapping.m_strSessionDate) &&
                    headers.contains(SessionMapping.m_strSessionStartTime) &&
					headers.contains(SessionMapping.m_strSessionEndTime) && isSessionAdditionalColumnsOk(header);
		}
		return isClassesTableHeaderOk;
	}
    private static boolean isSessionAdditionalColumnsOk(String[] header) {

        MainActivity.gLogger.putt("GeneralDBEngine isSessionAdditionalColumnsOk \n");

        if(SessionMapping.m_strSessionAdditionalColumns != null
                && SessionMapping.m_strSessionAdditionalColumns.length > 0) {
            boolean isOk = true;
            for(int i=0;i< SessionMapping.m_strSessionAdditionalColumns.length; i ++) {
                isOk =  Arrays.asList(header).contains(SessionMapping.m_strSessionAdditionalColumns[i]);
                if (!isOk) {
            MainActivity.gLogger.putt("GeneralDBEngine isSessionAdditionalColumnsOk not found %s\n", SessionMapping.m_strSessionAdditionalColumns[i]);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Parses date plus start and date plus end with no separator, so the stored date and time
     * strings must fit the joined pattern directly. A parse failure logs and returns false,
     * leaving the session out of the list.
     */
    private boolean isSessionForToday(AttendeeSession sessionToCompate ) {

        Date dateSessionStart=null,dateSessionEnd=null;

        SimpleDateFormat dateFormatLocal = new SimpleDateFormat(SessionDateFormat.m_strSessionDateormat + SessionDateFormat.m_strSessionTimeFormat);
        dateFormatLocal.setTimeZone(TimeZone.getTimeZone(SessionDateFormat.m_strTimeZone));
        try
        {
            dateSessionStart = dateFormatLocal.parse(sessionToCompate.getDate() + sessionToCompate.getStartTime());
            dateSessionEnd = dateFormatLocal.parse(sessionToCompate.getDate() + sessionToCompate.getEndTime());

        } catch (ParseException e) {

            MainActivity.gLogger.putt("GeneralDBEngine isScanWithinSession ParseException %s\n", e.getMessage());
            return false;
        }
        Calendar dStart = Calendar.getInstance();
        dStart.setTime(dateSessionStart);
        Calendar dEnd = Calendar.getInstance();
        dEnd.setTime(dateSessionEnd);
        Calendar dDevice = Calendar.getInstance();
        Date date = new Date();
        dDevice.setTime(date);

        // The session counts as today when the device's day equals either its start day or its end
        // day.
        boolean isTheSameDay = isSameDay(dDevice,dStart)||isSameDay(dDevice,dEnd);
        boolean isNotExpired = isEndTimeNotExpired(dDevice, dEnd);
        return isTheSameDay && isNotExpired;
    }

    /**
     * Two calendars are the same day when era, year and day-of-year all match. Null for either one
     * throws IllegalArgumentException rather than returning false.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {

        MainActivity.gLogger.putt("GeneralDBEngine isSameDay day %s\n", Calendar.DAY_OF_YEAR);

        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * If the day-of-month values differ, this returns true at once; only the day-of-month field is
     * compared, not the month or year. On an equal day it compares hours, then minutes. With end
     * 17:00, a device time of 16:59 gives true and 17:00 gives false, because equal minutes do not
     * count as not expired.
     */
    public static boolean isEndTimeNotExpired(Calendar cal1, Calendar cal2) {

        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if(cal1.get(Calendar.DATE) != cal2.get(Calendar.DATE)){
            return true;
        }else {
            if(cal1.get(Calendar.HOUR_OF_DAY) < cal2.get(Calendar.HOUR_OF_DAY)) {
                return true;
            } else {
                if(cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)) {
                    return cal1.get(Calendar.MINUTE) < cal2.get(Calendar.MINUTE);
                } else {
                    return false;
                }
            }
        }


    }

	/**
	 * Needs openSession, isSessionMappingCorrect, getSessionAdditionalColumns and the three format
	 * loaders to have run first. Each row becomes an AttendeeSession that is kept only if
	 * isSessionForToday accepts it. An unreadable table yields an empty set, not null.
	 */
	public Set<AttendeeSession> getAttendeeSessions() {

        Set<AttendeeSession> setClasess = new HashSet<AttendeeSession>();

		Cursor cursor = m_sqlDBSessionList.selectCursor(SESSION_DB_TABLE_MAIN,"*",null,false);
		
		if(cursor != null)
		{
            MainActivity.gLogger.putt("GeneralDBEngine.getAttendeeSessions\n");

			while(cursor.moveToNext()) {
				String SessionTitle = cursor.getString(cursor.getColumnIndex(SessionMapping.m_strSessionTitle ));
				String SessionDate = cursor.getString(cursor.getColumnIndex(SessionMapping.m_strSessionDate));
				String SessionStartTime = cursor.getString(cursor.getColumnIndex(SessionMapping.m_strSessionStartTime));
				String SessionEndTime = cursor.getString(cursor.getColumnIndex(SessionMapping.m_strSessionEndTime));

                // Extra column values are read before the null check below, so they are read even
                // for rows that end up skipped.
                Map<String,String> sessionAdditionalColumns = null;
                if(SessionMapping.m_strSessionAdditionalColumns != null
                        && SessionMapping.m_strSessionAdditionalColumns.length > 0) {
                    sessionAdditionalColumns = new HashMap<String,String>();
                    for(int i=0;i< SessionMapping.m_strSessionAdditionalColumns.length; i ++) {
                        String columnValue = cursor.getString(cursor.getColumnIndex(SessionMapping.m_strSessionAdditionalColumns[i]));
                        sessionAdditionalColumns.put(SessionMapping.m_strSessionAdditionalColumns[i],columnValue);
                    }
                }

				// Rows missing any of the four required values are silently skipped.
				if(SessionTitle != null  && SessionDate!= null && SessionStartTime != null && SessionEndTime != null) {

                    // Every session read here gets the time zone loaded by getTimeZone, not a
                    // value from its own row.
                    AttendeeSession attendeeClass = new AttendeeSession(SessionTitle, SessionDate, SessionStartTime, SessionEndTime,SessionDateFormat.m_strTimeZone,sessionAdditionalColumns);
                    boolean isToday = isSessionForToday(attendeeClass);
                    if (isToday) {
                        setClasess.add(attendeeClass);
                    }
                }
			}
			cursor.close();
		}
		
		return setClasess;
	}
	
	/**
	 * Opens its own helper at the given path and closes it before returning, independent of the
	 * shared connections. moveToFirst only confirms params has at least one row; each value then
	 * comes from a separate getParamsValue query. Returns null when params is empty or unreadable,
	 * and the session carries no extra columns.
	 */
	public static AttendeeSession getAttendeeSessionFromGrid(String strGridFullDBPath) {
        AttendeeSession attendeeSession = null;
        SQLiteHelper sqlDBClassesList = new SQLiteHelper(strGridFullDBPath,false,true);
        Cursor cursor = sqlDBClassesList.selectCursor(DB_TABLE_PARAMS, "*", null,false);

        if(cursor != null)
        {
            if(cursor.moveToFirst()){
                // The params keys here contain spaces and mixed case; LIKE is case-insensitive for
                // ASCII, so a stored key such as session title also matches.
                String gridClassTitle = getParamsValue("Session Title", sqlDBClassesList);
                String gridClassStartTime = getParamsValue("Start Time", sqlDBClassesList);
                String gridClassEndTime = getParamsValue("End Time", sqlDBClassesList);
                String gridClassDate = getParamsValue("Date", sqlDBClassesList);
                String gridClassTimeZone = getParamsValue("TimeZone", sqlDBClassesList);

                attendeeSession = new AttendeeSession(gridClassTitle,
                        gridClassDate, gridClassStartTime,
                        gridClassEndTime, gridClassTimeZone,null);
            }
            cursor.close();
        }
        sqlDBClassesList.closeDB();
         return attendeeSession;
    }

    /**
     * Opens the attendee file itself when needed, so it can be called before openAttendee.
     */
    public boolean isAttendeeParamsTableExist() {
        boolean bResult =false;
        if(m_sqlDBAttendeeList == null || !m_sqlDBAttendeeList.isOpened()) {
            openAttendee();
        }
        if(this.m_sqlDBAttendeeList.isTablePresent(DB_TABLE_PARAMS)) {
            bResult = true;
        }
        return bResult;
    }
    
    /**
     * Overwrites the shared static list used by header checks and attendee lookups, so it must run
     * before them for extra columns to be read.
     */
    public void getAttendeeAdditionalColumns() {
        if(m_sqlDBAttendeeList == null || !m_sqlDBAttendeeList.isOpened()) {
            openAttendee();
        }
        AttendeeMapping.m_strAttendeeAdditionalColumns = parseAdditionalColumns(m_sqlDBAttendeeList);
    }
    
    /**
     * Overwrites the shared static list read by getAttendeeSessions and isSessionHeadersOK.
     */
    public void getSessionAdditionalColumns() {
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }
        SessionMapping.m_strSessionAdditionalColumns = parseAdditionalColumns(m_sqlDBSessionList);
    }

    public boolean isSessionAdditColumsTableExist() {
        boolean bResult =false;
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }
        if(this.m_sqlDBSessionList.isTablePresent(DB_TABLE_ADDITIONAL_COLUMNS)) {
            bResult = true;
        }
        return bResult;
    }


    public boolean isAttendeeAdditColumsTableExist() {
        boolean bResult =false;
        if(m_sqlDBAttendeeList == null || !m_sqlDBAttendeeList.isOpened()) {
            openAttendee();
        }
        if(this.m_sqlDBAttendeeList.isTablePresent(DB_TABLE_ADDITIONAL_COLUMNS)) {
            bResult = true;
        }
        return bResult;
    }

    public boolean isSessionParamsTableExist() {
        boolean bResult =false;
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }
        if(this.m_sqlDBSessionList.isTablePresent(DB_TABLE_PARAMS)) {
            bResult = true;
        }
        return bResult;
    }


    public boolean isAttendeeMappingTableExist() {

        boolean bResult =false;
        if(m_sqlDBAttendeeList == null || !m_sqlDBAttendeeList.isOpened()) {
            openAttendee();
        }
        if(this.m_sqlDBAttendeeList.isTablePresent(DB_TABLE_MAPPING)) {
            bResult = true;
        }
        return bResult;
    }

    public boolean isSessionMappingTableExist() {

        boolean bResult =false;
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }
        if(this.m_sqlDBSessionList.isTablePresent(DB_TABLE_MAPPING)) {
            bResult = true;
        }
        return bResult;
    }



    /**
     * isOpened is checked again after openAttendee because opening can fail. The three statics are
     * assigned even when some lookups return null, and the result is true only if all three
     * resolved.
     */
    public boolean isAttendeeMappingCorrect() {
        boolean bResult = false;
        if(m_sqlDBAttendeeList == null || !m_sqlDBAttendeeList.isOpened()) {
            openAttendee();
        }

        if(this.m_sqlDBAttendeeList.isOpened() && this.m_sqlDBAttendeeList.isTablePresent(DB_TABLE_MAPPING)) {
            AttendeeMapping.m_strScanID = getMappingColumn(ATTENDEE_COLUMN_BADGE_ID, this.m_sqlDBAttendeeList);
            AttendeeMapping.m_strFirstName = getMappingColumn(ATTENDEE_COLUMN_FIST_NAME, this.m_sqlDBAttendeeList);
            AttendeeMapping.m_strLastName = getMappingColumn(ATTENDEE_COLUMN_LAST_NAME, this.m_sqlDBAttendeeList);


            if(AttendeeMapping.m_strScanID != null
                    &&  AttendeeMapping.m_strFirstName !=null
                    &&  AttendeeMapping.m_strLastName !=null
                    ) {
                    bResult = true;
            }

        }
        return bResult;
    }
    /**
     * Works like isAttendeeMappingCorrect, but for the four session keys; all four must resolve
     * for a true result.
     */
    public boolean isSessionMappingCorrect() {
        boolean bResult = false;
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }

        if(this.m_sqlDBSessionList.isOpened() && this.m_sqlDBSessionList.isTablePresent(DB_TABLE_MAPPING)) {
            SessionMapping.m_strSessionTitle =  getMappingColumn(SESSION_COLUMN_TITLE,this.m_sqlDBSessionList );
            SessionMapping.m_strSessionDate =  getMappingColumn(SESSION_COLUMN_DATE,this.m_sqlDBSessionList );
            SessionMapping.m_strSessionStartTime =  getMappingColumn(SESSION_COLUMN_START_TIME,this.m_sqlDBSessionList );
            SessionMapping.m_strSessionEndTime =  getMappingColumn(SESSION_COLUMN_END_TIME,this.m_sqlDBSessionList );


            if(SessionMapping.m_strSessionTitle != null
                    &&  SessionMapping.m_strSessionDate != null
                    &&  SessionMapping.m_strSessionStartTime != null
                    &&  SessionMapping.m_strSessionEndTime != null
                    ) {
                bResult = true;
            }

        }
        return bResult;
    }

    /**
     * Returns the VALUE of the first row whose KEY matches, with every double quote removed, so a
     * stored value of "Badge" becomes Badge. Returns null when no row matches or the select gives
     * nothing.
     */
    public String getMappingColumn(String strMapKey, SQLiteHelper db) {
        String strValue = null;
        MainActivity.gLogger.putt("getMappingColumn: %s\n", strMapKey);
        ArrayList<String[]> listResult = db.select(DB_TABLE_MAPPING,"VALUE","KEY LIKE '" + strMapKey + "'",false);
        if(listResult != null && listResult.size() > 0) {
            strValue = listResult.get(0)[0].replace("\"","");
        }
        return strValue;
    }

    /**
     * Same first-row, quote-stripping lookup as getMappingColumn, but against the params table's
     * param column; it is static so getAttendeeSessionFromGrid can use it with its own helper.
     */
    public static String getParamsValue(String strMapKey, SQLiteHelper db) {
        String strValue = null;
        MainActivity.gLogger.putt("getParamsValue: %s\n", strMapKey);
        ArrayList<String[]> listResult = db.select(DB_TABLE_PARAMS,"VALUE","param LIKE '" + strMapKey + "'",false);
        if(listResult != null && listResult.size() > 0) {
            strValue = listResult.get(0)[0].replace("\"","");
        }
        return strValue;
    }


    /**
     * Returns the ColumnName values of additional_visible_columns as an array, in whatever order
     * the helper's selectColumn gives them.
     */
    public String[] parseAdditionalColumns(SQLiteHelper db) {
        MainActivity.gLogger.putt("parseAdditionalColumns: %s\n");

        return db.selectColumn(DB_TABLE_ADDITIONAL_COLUMNS,"ColumnName",null);
    }

    /**
     * Converts the stored zone through DateUtils before caching it. When no timezone row exists
     * the cached value is left as it was, which is null on first use.
     */
    public void getTimeZone() {
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }
        ArrayList<String[]> listResult = this.m_sqlDBSessionList.select(DB_TABLE_PARAMS,"value","param LIKE 'timezone'",false);
        if(listResult != null && listResult.size() > 0) {
            String cihTimezone = DateUtils.convertTimeZoneFromCIH(listResult.get(0)[0]);
            SessionDateFormat.m_strTimeZone = cihTimezone;
        }
    }
    /**
     * Only the first matching row is used; with no row, the cached date pattern is not changed.
     */
    public void getDateFormat() {
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }
        ArrayList<String[]> listResult = this.m_sqlDBSessionList.select(DB_TABLE_PARAMS,"value","param LIKE 'date_format'",false);
        if(listResult != null && listResult.size() > 0) {
            String format = DateUtils.convertDateFormatFromCIH(listResult.get(0)[0]);
            SessionDateFormat.m_strSessionDateormat = format;
        }
    }
    /**
     * Stores the converted time pattern, which getTimeStamp and isSessionForToday append after the
     * date pattern.
     */
    public void getTimeFormat() {
        if(m_sqlDBSessionList == null || !m_sqlDBSessionList.isOpened()) {
            openSession();
        }
        ArrayList<String[]> listResult = this.m_sqlDBSessionList.select(DB_TABLE_PARAMS,"value","param LIKE 'time_format'",false);
        if(listResult != null && listResult.size() > 0) {
            String format = DateUtils.convertTimeFormatFromCIH(listResult.get(0)[0]);
            SessionDateFormat.m_strSessionTimeFormat = format;
        }
    }

    /**
     * Process-wide real column names for the attendee main table, written by
     * isAttendeeMappingCorrect and getAttendeeAdditionalColumns; all fields start null.
     */
    public static class AttendeeMapping {
		public static String m_strScanID = null;
		public static String m_strFirstName = null;
		public static String m_strLastName = null;
        public static String[] m_strAttendeeAdditionalColumns = null;
	}

	/**
	 * Process-wide real column names for the session main table, written by
	 * isSessionMappingCorrect and getSessionAdditionalColumns.
	 */
	public static class SessionMapping {
		public static String m_strSessionTitle = null;
		public static String m_strSessionDate = null;
		public static String m_strSessionStartTime = null;
		public static String m_strSessionEndTime = null;
        public static String[] m_strSessionAdditionalColumns = null;
	}

    /**
     * Process-wide date pattern, time pattern and zone ID, written by getDateFormat, getTimeFormat
     * and getTimeZone and read when parsing sessions and stamping check-ins.
     */
    public static class SessionDateFormat {
        public static String m_strSessionDateormat = null;
        public static String m_strSessionTimeFormat = null;
        public static String m_strTimeZone = null;
    }

}
