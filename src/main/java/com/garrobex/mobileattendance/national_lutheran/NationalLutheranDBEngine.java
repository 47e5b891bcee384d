/*
 * Looks up badge scans against two SQLite files under Constants.ROSTER_PATH: a class database
 * (tables Classes and Class_Roster) and an employee database (table main). The open methods must
 * run before lookups, header reads or getAttendeeClasses, because both helper fields stay null
 * until then; the static header and file checks use their own instance or none. getAttendeeByTag
 * tries the current class's roster first, then the employee table, and builds an Attendee stamped
 * with the current time and a lateness flag from isLate. getAttendeeClasses and
 * getAttendeeClassFromGrid build AttendeeClass objects, the first keeping only classes currently
 * in progress.
 */
package com.garrobex.mobileattendance.national_lutheran;

import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;
import com.garrobex.utils.FileManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class NationalLutheranDBEngine {

    /**
     * Helper for Employee_DB.sql; null until openRosterEmployee first creates it.
     */
    private SQLiteHelper m_sqlDBEmployee;
    /**
     * Helper for Class_DB.sql; null until openRosterClass first creates it.
     */
    private SQLiteHelper m_sqlDBClass;

    /**
     * Minute-precision pattern used both for the attendee timestamp and, as the same literal, for
     * parsing class start and end times.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    public static final String CLASS_TABLE_CLASS_ROSTER  = "Class_Roster";
    public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID  = "Badge_ID";
    public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID  = "Class_ID";
    public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_FIST_NAME = "First_Name";
    public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_LAST_NAME = "Last_Name";
    public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_DEPARTMENT = "Department";
    public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_LOCATION = "Location";
    public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_JOB_TITLE = "Job_Title";
    public static final String CLASS_TABLE_CLASSES  = "Classes";
    public static final String CLASS_COLUMN_START_DATE_TIME = "Start_Datetime";
    public static final String CLASS_COLUMN_CLASS_ID = "Class_ID";
    public static final String CLASS_COLUMN_CLASS_NAME = "Class_Name";
    public static final String CLASS_COLUMN_CLOSE_DATE_TIME = "Close_Datetime";
    public static final String CLASS_COLUMN_TIMEZONE = "Timezone";
    public static final String CLASS_DB_NAME = "Class_DB.sql";

    public static final String EMPLOYEE_TABLE_NAME = "main";
    public static final String EMPLOYEE_COLUMN_BADGE_ID  = "Badge_ID";
    public static final String EMPLOYEE_COLUMN_FIST_NAME = "First_Name";
    public static final String EMPLOYEE_COLUMN_LAST_NAME = "Last_Name";
    public static final String EMPLOYEE_COLUMN_DEPARTMENT = "Department";
    public static final String EMPLOYEE_COLUMN_LOCATION = "Location";
    public static final String EMPLOYEE_COLUMN_JOB_TITLE = "Job_Title";
    public static final String EMPLOYEE_DB_NAME = "Employee_DB.sql";


    /**
     * The class roster is searched first, so a badge listed for this class comes back with walkup
     * false; only when that misses is the whole employee table searched, which gives walkup true.
     * Returns null when neither database matches.
     */
    public Attendee getAttendeeByTag(AttendeeClass currentAttendeeClass, String strTagId) throws ParseException {

        MainActivity.gLogger.putt("NationalLutheranDBEngine.getAttendeeByTag strTagId = %s\n", strTagId);

        Attendee attendee;

        attendee = foundAttendeeInClassDB(currentAttendeeClass, strTagId);
        if (null != attendee)
            return attendee;

        attendee = foundAttendeeInEmployeeDB(currentAttendeeClass, strTagId);
        if (null != attendee)
            return attendee;

        return null;
    }

    // doubles single quotes so a value can be used inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Example: O'Neil becomes O''Neil, so the quote no longer ends the literal in the LIKE
        // clauses built below; a null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private Attendee foundAttendeeInClassDB(AttendeeClass currentAttendeeClass, String strTagId) throws ParseException{
        MainActivity.gLogger.putt("NationalLutheranDBEngine.foundAttendeeInClassDB strTagId = %s\n", strTagId);
        // Matches on both badge and the current class ID; because the operator is LIKE, a % or _
        // inside either value acts as a wildcard.
        Cursor cursor = m_sqlDBClass.selectCursor(CLASS_TABLE_CLASS_ROSTER, "*", CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID
                + " LIKE '" + escapeSqlLiteral(strTagId) + "' AND "
                + CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID + " LIKE '" + escapeSqlLiteral(currentAttendeeClass.getClassID()) + "'", false);
        // Any non-null cursor is treated as a hit, and only its first row is read.
        if (cursor != null) {
            MainActivity.gLogger.putt("NationalLutheranDBEngine.foundAttendeeInClassDB ATTENDEE FOUND\n");
            cursor.moveToFirst();
            String firstName, lastName, department, location, jobTitle;
            firstName = cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_FIST_NAME));
            // Each roster value has its quotes doubled and a missing value becomes the text NULL,
            // so the Attendee never receives a null name, department, location or title.
            firstName = firstName == null ? "NULL" : firstName.replaceAll("'", "''");
            lastName = cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_LAST_NAME));
            lastName = lastName == null ? "NULL" : lastName.replaceAll("'", "''");
            department = cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_DEPARTMENT));
            department = department == null ? "NULL" : department.replaceAll("'", "''");
            location = cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_LOCATION));
            location = location == null ? "NULL" : location.replaceAll("'", "''");
            jobTitle = cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_JOB_TITLE));
            jobTitle = jobTitle == null ? "NULL" : jobTitle.replaceAll("'", "''");

            // Found in this class's own roster, so the attendee is not a walkup.
            boolean isWalkup = false;
            String curDate;

            Calendar cal = Calendar.getInstance();

            cal.setTime(new Date());
            SimpleDateFormat ft = new SimpleDateFormat (DATE_FORMAT);

            // The timestamp text uses the device's default zone; a scan at 09:07 local time gives
            // text ending in 09:07.
            curDate = ft.format(cal.getTime());

            // format() set the formatter's calendar to the same instant, so curTime and curDate
            // describe one moment; isLate compares it by epoch milliseconds, so the zone used here
            // does not skew the result.
            Calendar curTime = ft.getCalendar();

            // Closed before constructing the Attendee because every needed value has already been
            // copied out of the row.
            cursor.close();

            return new Attendee(
                                currentAttendeeClass,
                                strTagId,
                                lastName,
                                firstName,
                                department,
                                location,
                                jobTitle,
                                curDate,
                                isWalkup,
                                isLate(currentAttendeeClass, curTime));
        }
        return null;
    }


    /**
     * Parses minute-precision text as a wall time in tz; text that does not match the pattern
     * throws ParseException to the caller.
     */
    public static  Date getSomeDate(String dateText, TimeZone tz) throws ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(tz);
        Date date = dateFormat.parse(dateText);

        return date;
    }


    private Attendee foundAttendeeInEmployeeDB(AttendeeClass currentAttendeeClass, String strTagId) throws ParseException{
        MainActivity.gLogger.putt("NationalLutheranDBEngine.foundAttendeeInEmployeeDB strTagId = %s\n", strTagId);
        // Matched on badge only, across every employee whatever the class.
        Cursor cursor = m_sqlDBEmployee.selectCursor(EMPLOYEE_TABLE_NAME, "*", EMPLOYEE_COLUMN_BADGE_ID
                + " LIKE '" + escapeSqlLiteral(strTagId) + "'", false);
        if (cursor != null) {
            MainActivity.gLogger.putt("NationalLutheranDBEngine.foundAttendeeInEmployeeDB ATTENDEE FOUND\n");
            cursor.moveToFirst();
            String firstName, lastName, department, location, jobTitle;
            firstName = cursor.getString(cursor.getColumnIndex(EMPLOYEE_COLUMN_FIST_NAME));
            firstName = firstName == null ? "NULL" : firstName.replaceAll("'", "''");
            lastName = cursor.getString(cursor.getColumnIndex(EMPLOYEE_COLUMN_LAST_NAME));
            lastName = lastName == null ? "NULL" : lastName.replaceAll("'", "''");
            department = cursor.getString(cursor.getColumnIndex(EMPLOYEE_COLUMN_DEPARTMENT));
            department = department == null ? "NULL" : department.replaceAll("'", "''");
            location = cursor.getString(cursor.getColumnIndex(EMPLOYEE_COLUMN_LOCATION));
            location = location == null ? "NULL" : location.replaceAll("'", "''");
            jobTitle = cursor.getString(cursor.getColumnIndex(EMPLOYEE_COLUMN_JOB_TITLE));
            jobTitle = jobTitle == null ? "NULL" : jobTitle.replaceAll("'", "''");

            // Not on this class's roster, so the attendee is marked as a walkup.
            boolean isWalkup = true;
            String curDate;

            Calendar cal = Calendar.getInstance();

            cal.setTime(new Date());
            SimpleDateFormat ft = new SimpleDateFormat (DATE_FORMAT);

            curDate = ft.format(cal.getTime());

            Calendar curTime = ft.getCalendar();

            cursor.close();

            return new Attendee(
                    currentAttendeeClass,
                    strTagId,
                    lastName,
                    firstName,
                    department,
                    location,
                    jobTitle,
                    curDate,
                    isWalkup,
                    isLate(currentAttendeeClass, curTime));
        }
        return null;
    }

    /**
     * The first call builds the helper for the employee file; later calls close any open handle
     * and reopen the same path, so repeated calls act as a reopen. Returns whether the database
     * ended up open.
     */
    public boolean openRosterEmployee(){
        MainActivity.gLogger.putt("IEEEValidationSetupDataProvider openRosterEmployee\n");
        if (m_sqlDBEmployee == null) {
            m_sqlDBEmployee = new SQLiteHelper(Constants.ROSTER_PATH + "/" + EMPLOYEE_DB_NAME, false, true);
        }
        else {
            closeRosterEmployee();
            m_sqlDBEmployee.openDB(Constants.ROSTER_PATH + "/" + EMPLOYEE_DB_NAME, true);
        }
        return m_sqlDBEmployee.isOpened();
    }

    /**
     * Same create-or-reopen sequence as openRosterEmployee, for the class file.
     */
    public boolean openRosterClass(){
        MainActivity.gLogger.putt("IEEEValidationSetupDataProvider openRosterClass\n");
        if (m_sqlDBClass == null) {
            m_sqlDBClass = new SQLiteHelper(Constants.ROSTER_PATH + "/" + CLASS_DB_NAME, false, true);
        }
        else {
            closeRosterClass();
            m_sqlDBClass.openDB(Constants.ROSTER_PATH + "/" + CLASS_DB_NAME, true);
        }
        return m_sqlDBClass.isOpened();
    }

    /**
     * Does nothing when the helper was never created or is already closed.
     */
    public void closeRosterEmployee(){
        MainActivity.gLogger.putt("IEEEValidationSetupDataProvider closeRosterEmployee\n");
        if (m_sqlDBEmployee != null && m_sqlDBEmployee.isOpened()) {
            m_sqlDBEmployee.closeDB();
        }
    }

    public void closeRosterClass(){
        MainActivity.gLogger.putt("IEEEValidationSetupDataProvider closeRosterClass\n");
        if (m_sqlDBClass != null && m_sqlDBClass.isOpened()) {
            m_sqlDBClass.closeDB();
        }
    }


    /**
     * Requires openRosterEmployee first; until then m_sqlDBEmployee is null and this call throws
     * NullPointerException.
     */
    public String[] getHeadersEmployee(String tableName){
        String headers[];
        MainActivity.gLogger.putt("IEEEValidationSetupDataProvider getHeadersEmployee \n");

        headers = m_sqlDBEmployee.getHeader(tableName);
        return  headers;
    }

    /**
     * Requires openRosterClass first, for the same reason as getHeadersEmployee.
     */
    public String[] getHeadersClass(String tableName){
        String headers[];
        MainActivity.gLogger.putt("IEEEValidationSetupDataProvider getHeadersClass \n");
        headers = m_sqlDBClass.getHeader(tableName);
        return  headers;
    }

    /**
     * Uses a throwaway instance so no prior open is needed; the file is closed before the headers
     * are examined.
     */
    public static boolean isEmployeeHeadersOK() {
        String headersArray[];
        boolean result = false;
        NationalLutheranDBEngine dataProvider = new NationalLutheranDBEngine();

        dataProvider.openRosterEmployee();

        headersArray= dataProvider.getHeadersEmployee(EMPLOYEE_TABLE_NAME);

        dataProvider.closeRosterEmployee();

        // Null or empty headers fail; otherwise all six employee columns must be present by exact,
        // case-sensitive name, and extra columns are allowed.
        if (headersArray != null && headersArray.length > 0) {
            List<String> headers = Arrays.asList(headersArray);
            result = headers.contains(NationalLutheranDBEngine.EMPLOYEE_COLUMN_BADGE_ID) &&
                       headers.contains(NationalLutheranDBEngine.EMPLOYEE_COLUMN_DEPARTMENT) &&
                         headers.contains(NationalLutheranDBEngine.EMPLOYEE_COLUMN_FIST_NAME) &&
                           headers.contains(NationalLutheranDBEngine.EMPLOYEE_COLUMN_LAST_NAME) &&
                              headers.contains(NationalLutheranDBEngine.EMPLOYEE_COLUMN_JOB_TITLE) &&
                                 headers.contains(NationalLutheranDBEngine.EMPLOYEE_COLUMN_LOCATION);

        }
        return result;
    }

    /**
     * Checks only that the file exists, not its schema; isClassHeadersOK checks the tables.
     */
    public static boolean isClassDBExist() {
        return FileManager.isFilePresent(Constants.ROSTER_PATH + "/" + CLASS_DB_NAME);
    }


    public static boolean isEmployeeDBExist() {
        return FileManager.isFilePresent(Constants.ROSTER_PATH + "/" + EMPLOYEE_DB_NAME);
    }

    /**
     * Both tables must pass. Classes needs four columns, and Timezone is not among them, matching
     * getAttendeeClasses, which reads Timezone only when present; Class_Roster needs all seven
     * roster columns.
     */
    public static boolean isClassHeadersOK() {
        String headersArrayClassesTable[];
        String headersArrayClassRosterTable[];
        boolean isClassesTableHeaderOk = false;
        boolean isClassRosterTableHeaderOk = false;
        NationalLutheranDBEngine dataProvider = new NationalLutheranDBEngine();

        dataProvider.openRosterClass();

        headersArrayClassesTable= dataProvider.getHeadersClass(CLASS_TABLE_CLASSES);
        headersArrayClassRosterTable= dataProvider.getHeadersClass(CLASS_TABLE_CLASS_ROSTER);

        dataProvider.closeRosterClass();

        if (headersArrayClassesTable != null && headersArrayClassesTable.length > 0) {
            List<String> headers = Arrays.asList(headersArrayClassesTable);
            isClassesTableHeaderOk = headers.contains(NationalLutheranDBEngine.CLASS_COLUMN_CLASS_ID) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_COLUMN_CLASS_NAME) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_COLUMN_START_DATE_TIME) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_COLUMN_CLOSE_DATE_TIME);
        }
        if (headersArrayClassRosterTable != null && headersArrayClassRosterTable.length > 0) {
            List<String> headers = Arrays.asList(headersArrayClassRosterTable);
            isClassRosterTableHeaderOk = headers.contains(NationalLutheranDBEngine.CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_TABLE_CLASS_ROSTER_COLUMN_DEPARTMENT) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_TABLE_CLASS_ROSTER_COLUMN_FIST_NAME) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_TABLE_CLASS_ROSTER_COLUMN_LAST_NAME) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_TABLE_CLASS_ROSTER_COLUMN_JOB_TITLE) &&
                    headers.contains(NationalLutheranDBEngine.CLASS_TABLE_CLASS_ROSTER_COLUMN_LOCATION);

        }
        return isClassRosterTableHeaderOk && isClassesTableHeaderOk;
    }

    /**
     * Late means the current instant is strictly more than 15 minutes past the class start.
     * Example: a start of 09:00 gives a cutoff of 09:15, so a scan at 09:15 is on time and one at
     * 09:16 is late.
     */
    private boolean isLate(AttendeeClass currentAttendeeClass, Calendar curTime) throws ParseException {
        boolean isLate = false;
        String classStartTime = currentAttendeeClass.getStartTime();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The class timezone is an offset appended to GMT, so -05:00 becomes GMT-05:00; an ID
        // TimeZone cannot parse falls back to GMT, and null, empty or NULL keep the device's
        // default zone.
        if ( currentAttendeeClass.getTimeZone() != null && !currentAttendeeClass.getTimeZone().equals("NULL") && !currentAttendeeClass.getTimeZone().equals("")) {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT" + currentAttendeeClass.getTimeZone()));
        }

        Date dateClassStart = null;

        // An unparseable start time is only logged and leaves the attendee not late, rather than
        // failing the scan.
        try {
            dateClassStart = sdf.parse(classStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dateClassStart != null) {
            // 15 * 60 * 1000 = 900000 ms, the 15-minute grace period.
            Date dateClassStartPlus15mins = new Date(dateClassStart.getTime() + 15 * 60 * 1000);

            isLate = dateClassStartPlus15mins.getTime() < curTime.getTime().getTime();
        }
        return isLate;
    }

    /**
     * Decides whether a class is running now, reading start and end with the same timezone rule as
     * isLate.
     */
    private boolean isClassStartDateEndDataOk(AttendeeClass attendeeClass) {
        Date dateClassStart;
        Date dateClassEnd;
        String classStartTime = attendeeClass.getStartTime();
        String classEndTime = attendeeClass.getEndTime();
        SimpleDateFormat sdfFullDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (attendeeClass.getTimeZone() != null && !attendeeClass.getTimeZone().equals("NULL") && !attendeeClass.getTimeZone().equals(""))
            sdfFullDateTime.setTimeZone(TimeZone.getTimeZone("GMT" + attendeeClass.getTimeZone()));

        try {
            dateClassStart = sdfFullDateTime.parse(classStartTime);
            dateClassEnd = sdfFullDateTime.parse(classEndTime);

        } catch (ParseException e) {
            // Either bound failing to parse, including the NULL placeholder, drops the class.
            return false;
        }

        // Both bounds are inclusive: a class starting exactly now or ending exactly now is kept.
        Date currentDate = new Date();

        //the class is kept only when it has started and not yet ended
        boolean isClassStartDateEndDataOk = (dateClassStart.compareTo(currentDate) <= 0
                && dateClassEnd.compareTo(currentDate) >= 0);

        return isClassStartDateEndDataOk;
    }


    /**
     * Requires openRosterClass first. Reads every Classes row, replaces null fields with the text
     * NULL, and returns only classes in progress; with no cursor or no kept rows the set is empty.
     */
    public Set<AttendeeClass> getAttendeeClasses(){
        Set<AttendeeClass> classesSet = new HashSet <>();

        Cursor cursor = m_sqlDBClass.selectCursor(CLASS_TABLE_CLASSES, "*", null, false);
        if (cursor != null) {
            MainActivity.gLogger.putt("NationalLutheranDBEngine.getAttendeeClasses\n");
            // moveToNext from the cursor's initial position also visits the first row.
            while (cursor.moveToNext()) {
                String className = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_CLASS_NAME));
                if (className == null)
                    className = "NULL";

                String classID = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_CLASS_ID));
                if (classID == null)
                    classID = "NULL";

                String startDate = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_START_DATE_TIME));
                if (startDate == null)
                    startDate = "NULL";

                String closeDate = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_CLOSE_DATE_TIME));
                if (closeDate == null)
                    closeDate = "NULL";

                String timezone = "NULL";

                // getColumnIndex gives -1 for a missing column, so a database without Timezone
                // still loads with timezone NULL; only a positive index is read.
                if (cursor.getColumnIndex(CLASS_COLUMN_TIMEZONE) > 0){
                    timezone = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_TIMEZONE));
                    if (timezone == null)
                        timezone = "NULL";
                }

                AttendeeClass attendeeClass = new AttendeeClass(className, classID, startDate, closeDate, timezone);
                if(isClassStartDateEndDataOk(attendeeClass)){
                    classesSet.add(attendeeClass);
                }

            }
            cursor.close();
        }
        return  classesSet;
    }


    /**
     * Reads class details from the first row of table data in the SQLite file at gridFullPath,
     * which is opened and closed within this call. Returns null when the cursor is null or the
     * table has no rows.
     */
    public static AttendeeClass getAttendeeClassFromGrid(String gridFullPath) {
        AttendeeClass attendeeClass = null;
        SQLiteHelper sqlGrid;
        sqlGrid = new SQLiteHelper(gridFullPath, false, true);

        Cursor cursor = sqlGrid.selectCursor("data", "*", null, false);

        if(cursor != null){
            if(cursor.moveToFirst()){
                String className = cursor.getString(cursor.getColumnIndex("Class_Name"));
                String classID = cursor.getString(cursor.getColumnIndex("Class_ID"));

                String startTime = cursor.getString(cursor.getColumnIndex("Start_Time"));

                // Everything from the first opening parenthesis onward is cut from the start time.
                if(startTime.indexOf("(")>0){
                    startTime = startTime.substring(0, startTime.indexOf("("));
                }

                String endTime = cursor.getString(cursor.getColumnIndex("End_Time"));

                String timeZone = null;

                // The end time's parenthesised part becomes the timezone: a value ending in
                // 17:00(-05:00) gives timeZone -05:00 and an end ending in 17:00, and isLate later
                // turns that offset into GMT-05:00.
                if(endTime.indexOf("(") > 0  && endTime.indexOf(")") > 0)
                    timeZone = endTime.substring(endTime.indexOf("(") + 1, endTime.indexOf(")"));

                if(endTime.indexOf("(")>0){
                    endTime = endTime.substring(0, endTime.indexOf("("));
                }
                // With no parentheses the timezone is stored as NULL, which the date checks treat
                // as the device's default zone.
                attendeeClass = new AttendeeClass(className, classID, startTime, endTime, timeZone == null? "NULL" : timeZone);
            }
            cursor.close();
        }

        sqlGrid.closeDB();
        return attendeeClass;
    }


}
