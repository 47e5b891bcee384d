/*
 * Reads two SQLite roster files under Constants.ROSTER_PATH and decides whether a scanned badge
 * may check in to a session. One file is an employee database with a main table; the other holds
 * the Sessions and Session_Roster tables. Session rows become AttendeeClass objects, are filtered
 * to those whose start/close window contains the current time, and are mapped to one of SCENARIO_1
 * to SCENARIO_12 from their Type, Require_Check_Out, Walkup and Lateness columns. getAttendeeByTag
 * combines the employee lookup, the scenario and roster membership to return an Attendee, mark it
 * as walk-up or late, or report the badge through an AttendeeFoundListener. Each instance holds
 * both database helpers, and most query methods open them on demand; SQL NULLs in session rows are
 * carried as the string "NULL", which the scenario, time-zone and walk-up checks test for.
 */
package com.garrobex.mobileattendance.timetrack;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class TimeTrackDBEngine  {

	/**
	 * File names of the two databases; each is opened at Constants.ROSTER_PATH + "/" + name.
	 */
	public static final String EMPLOYEE_DB_TIME_TRACK_NAME = "Employee_DB_TimeTrack.sql";
	public static final String SESSION_LIST_DB_NAME="SessionListDB.sql";

	/**
	 * Employee table and the two columns isEmployeeHeadersOK requires; Picture_URL is optional and
	 * is only probed by isEmployeeDBHasPicColumn and getEmployeeDBHasPicSet.
	 */
	public static final String EMPLOYEE_TIME_TRACK_TABLE_NAME = "main";
	public static final String EMPLOYEE_TIME_TRACK_COLUMN_BADGE_ID = "Badge_ID";
	public static final String EMPLOYEE_TIME_TRACK_COLUMN_NAME = "Name";
	public static final String EMPLOYEE_TIME_TRACK_COLUMN_PIC = "Picture_URL";
	/**
	 * Sessions table columns; all nine must be present for isClassHeadersOK to pass, and
	 * getAttendeeClassFromCursor reads each of them by name.
	 */
	public static final String CLASS_TABLE_CLASSES = "Sessions";
	public static final String CLASS_COLUMN_CLASS_ID = "Session_ID";
	public static final String CLASS_COLUMN_CLASS_NAME = "Session_Name";
	public static final String CLASS_COLUMN_START_DATE_TIME = "Start_Datetime";
	public static final String CLASS_COLUMN_CLOSE_DATE_TIME = "Close_Datetime";
	public static final String CLASS_COLUMN_TIMEZONE = "Timezone";
	public static final String CLASS_COLUMN_REQUIRE_CHECK_OUT = "Require_Check_Out";
	public static final String CLASS_COLUMN_WALKUP = "Walkup";
	public static final String CLASS_COLUMN_LATENESS = "Lateness";
	public static final String CLASS_COLUMN_TYPE = "Type";
	/**
	 * Session_Roster columns; all six must be present for isClassHeadersOK to pass, though the
	 * lookups here filter only on badge and session ID.
	 */
	public static final String CLASS_TABLE_CLASS_ROSTER = "Session_Roster";
	public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID = "Badge_ID";
	public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID = "Session_ID";
	public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_NAME = "Name";
	public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_COMPANY = "Company";
	public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_EMPLOYEE_NUMBER = "Employee_Number";
	public static final String CLASS_TABLE_CLASS_ROSTER_COLUMN_DEPARTMENT = "Department";
	/**
	 * The only Type values getScenarioFromAttendeeClass recognises; any other type, including the
	 * "NULL" placeholder, yields a null scenario.
	 */
	public static final String CLASS_VALUE = "Class";
	public static final String SESSION_VALUE = "Session";


	/**
	 * Minute-precision pattern shared by session times, attendee timestamps and the lateness
	 * check, so seconds are never stored or compared.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";


	
	/**
	 * Helpers for the session and employee databases; each stays null until its first open, and is
	 * then reused and reopened in place rather than rebuilt.
	 */
	private SQLiteHelper m_sqlDBClass;
	private SQLiteHelper m_sqlDBEmployee;
	
	
	/**
	 * The first call builds the helper on the employee file. Later calls close any open connection
	 * and reopen the same file, so repeated calls refresh the connection rather than stacking
	 * them. Returns whether the file ended up open.
	 */
	public boolean openRosterEmployee(){
		MainActivity.gLogger.putt("TimeTrackDBEngine openRosterEmployee\n");
		if(m_sqlDBEmployee == null){
			m_sqlDBEmployee = new SQLiteHelper(Constants.ROSTER_PATH + "/" + EMPLOYEE_DB_TIME_TRACK_NAME, false, true);
		}else{
			closeRosterEmployee();
			m_sqlDBEmployee.openDB(Constants.ROSTER_PATH + "/" + EMPLOYEE_DB_TIME_TRACK_NAME, true);
		}
		return m_sqlDBEmployee.isOpened();
	}
	
	/**
	 * Does nothing when the helper was never built or is already closed; the helper object is kept
	 * so the next open can reuse it.
	 */
	public void closeRosterEmployee(){
		MainActivity.gLogger.putt("TimeTrackDBEngine closeRosterEmployee\n");

		if(m_sqlDBEmployee != null && m_sqlDBEmployee.isOpened()){
			m_sqlDBEmployee.closeDB();
		}
	}
	
	/**
	 * Unlike getHeadersClass, this does not open the database; openRosterEmployee must have built
	 * the helper first, otherwise the call on a null helper throws NullPointerException.
	 */
	public String[] getHeadersEmployee(String tableName){
		MainActivity.gLogger.putt("TimeTrackDBEngine getHeadersEmployee \n");
		return m_sqlDBEmployee.getHeader(tableName);
	}
	
	/**
	 * Works on its own throwaway instance, so the shared instance's connections are untouched.
	 * Passes only when the main table's headers include both Badge_ID and Name; a null or empty
	 * header array fails the check.
	 */
	public static boolean isEmployeeHeadersOK(){
		boolean headersEmployeesOK = true;
		
		TimeTrackDBEngine dataProvider = new TimeTrackDBEngine();
		dataProvider.openRosterEmployee();
		/* Employee_DB */
        String[] headersArray = dataProvider.getHeadersEmployee(EMPLOYEE_TIME_TRACK_TABLE_NAME);
        if (headersArray != null && headersArray.length > 0) {
            List<String> headers = Arrays.asList(headersArray);
            headersEmployeesOK =
                    headers.contains(EMPLOYEE_TIME_TRACK_COLUMN_BADGE_ID)
                            && headers.contains(EMPLOYEE_TIME_TRACK_COLUMN_NAME);

        } else {
            headersEmployeesOK = false;
        }

		dataProvider.closeRosterEmployee();
		return headersEmployeesOK;
	}
	
	/**
	 * Checks only that the file exists; the schema inside it is checked separately by
	 * isEmployeeHeadersOK.
	 */
	public static boolean isEmployeeDBExist(){
		boolean result = false;
		
		result = FileManager.isFilePresent(Constants.ROSTER_PATH + "/" + EMPLOYEE_DB_TIME_TRACK_NAME);
		return result;
	}
	
	public static boolean isClassDBExist(){
		boolean result = false;
		
		result = FileManager.isFilePresent(Constants.ROSTER_PATH + "/" + SESSION_LIST_DB_NAME);
		return result;
	}
	
	
	/**
	 * Same open-or-reopen pattern as openRosterEmployee, applied to the session file.
	 */
	public boolean openRosterClass(){
		MainActivity.gLogger.putt("TimeTrackDBEngine openRosterClass\n");
		if(m_sqlDBClass == null){
			m_sqlDBClass = new SQLiteHelper(Constants.ROSTER_PATH + "/" + SESSION_LIST_DB_NAME, false, true);
		}else{
			closeRosterClass();
			m_sqlDBClass.openDB(Constants.ROSTER_PATH + "/" + SESSION_LIST_DB_NAME, true);
		}
		return m_sqlDBClass.isOpened();
	}
	
	public void closeRosterClass(){
		MainActivity.gLogger.putt("TimeTrackDBEngine closeRosterClass\n");

		if(m_sqlDBClass != null && m_sqlDBClass.isOpened()){
			m_sqlDBClass.closeDB();
		}
	}
	
	/**
	 * Opens the session database on demand, so it can be called before openRosterClass.
	 */
	public String[] getHeadersClass(String tableName){
		MainActivity.gLogger.putt("TimeTrackDBEngine getHeadersClass \n");
		if(m_sqlDBClass == null || !m_sqlDBClass.isOpened()){
			openRosterClass();
		}
		return m_sqlDBClass.getHeader(tableName);
	}
	
	/**
	 * Uses a throwaway instance and reads both header arrays before closing its connection.
	 * Returns true only when Sessions has all nine session columns and Session_Roster has all six
	 * roster columns; extra columns do not matter.
	 */
	public static boolean isClassHeadersOK(){

        boolean isClassesTableHeaderOk = true;
		boolean isClassRosterTableHeaderOk = true;
		
		TimeTrackDBEngine dataProvider = new TimeTrackDBEngine();

        dataProvider.openRosterClass();

		String[] headersArrayClassesTable = dataProvider.getHeadersClass(CLASS_TABLE_CLASSES);
		String[] headersArrayClassRosterTable  = dataProvider.getHeadersClass(CLASS_TABLE_CLASS_ROSTER);
		dataProvider.closeRosterClass();

		if (headersArrayClassesTable != null && headersArrayClassesTable.length > 0) {
			List<String> headers = Arrays.asList(headersArrayClassesTable);
			isClassesTableHeaderOk =
					headers.contains(CLASS_COLUMN_CLASS_ID)
			&& headers.contains(CLASS_COLUMN_CLASS_NAME)
			&& headers.contains(CLASS_COLUMN_START_DATE_TIME)
			&& headers.contains(CLASS_COLUMN_CLOSE_DATE_TIME)
			&& headers.contains(CLASS_COLUMN_TIMEZONE)
			&& headers.contains(CLASS_COLUMN_REQUIRE_CHECK_OUT)
			&& headers.contains(CLASS_COLUMN_WALKUP)
			&& headers.contains(CLASS_COLUMN_LATENESS)
			&& headers.contains(CLASS_COLUMN_TYPE);

		} else {
            isClassesTableHeaderOk= false;
        }
		if (headersArrayClassRosterTable != null && headersArrayClassRosterTable .length > 0) {
			List<String> headers = Arrays.asList(headersArrayClassRosterTable);
			isClassRosterTableHeaderOk  =
					headers.contains(CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID)
			&& headers.contains(CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID)
			&& headers.contains(CLASS_TABLE_CLASS_ROSTER_COLUMN_DEPARTMENT)
			&& headers.contains(CLASS_TABLE_CLASS_ROSTER_COLUMN_COMPANY)
			&& headers.contains(CLASS_TABLE_CLASS_ROSTER_COLUMN_EMPLOYEE_NUMBER)
			&& headers.contains(CLASS_TABLE_CLASS_ROSTER_COLUMN_NAME);


		} else {
            isClassRosterTableHeaderOk= false;
        }
		return isClassRosterTableHeaderOk && isClassesTableHeaderOk;
	}

	/**
	 * Lazily created shared instance; the static header checks build their own instances instead,
	 * so their open and close calls never affect this one.
	 */
	public static TimeTrackDBEngine instance;

	public static TimeTrackDBEngine getInstance() {
		if (instance == null) {
			instance = new TimeTrackDBEngine();
		}
		return instance;
	}

	/**
	 * Private, so outside code reaches the engine through getInstance.
	 */
	private TimeTrackDBEngine() {

	}

	/*
	* get AttendeeClass object with data from db Sessions
	* */

	private AttendeeClass getAttendeeClassByName(String strClassName) {
		if(m_sqlDBClass == null || !m_sqlDBClass.isOpened()){
			openRosterClass();
		}
		// Exact match on Session_Name with quotes escaped; when several rows share the name only
		// the first row is used, and no match returns null.
		String where = CLASS_COLUMN_CLASS_NAME
				+ "='" + escapeSqlValue(strClassName) + "'";
		AttendeeClass attendeeClass = null;
		Cursor cursor = m_sqlDBClass.selectCursor(CLASS_TABLE_CLASSES, "*", where, false);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeClassByName\n");
				attendeeClass = getAttendeeClassFromCursor(cursor);
			}
			cursor.close();
		}
		return attendeeClass;
	}


	/*returns the Scenario for the class settings or null if the class type is unknown*/
	public Scenario getScenarioFromAttendeeClass (AttendeeClass attendeeClass){
		// A null class maps to a null scenario.
		if(attendeeClass == null) return null;

		String require_Check_Out = attendeeClass.getRequire_Check_Out();
		String walkup = attendeeClass.getWalkup();
		String lateness = attendeeClass.getLateness();

		// For Type "Class" with Require_Check_Out exactly "1": Walkup>0 gives 1 when Lateness>0,
		// else 8; Walkup absent or ≤0 gives 6 when Lateness>0, else 5. With any other check-out
		// value, the same splits give 2/3 and 7/4. "Absent" means null or "NULL".
		if (attendeeClass.getType().equals(CLASS_VALUE)){

			//чекин-чекаут да
			if(require_Check_Out != null && require_Check_Out.equals("1")){

				if (walkup != null && !walkup.equals("NULL") ){
					// Once past the "NULL" test, Walkup and Lateness must be integer text;
					// Integer.parseInt throws NumberFormatException otherwise, and this method
					// lets it propagate to the caller.
					int walkupInt = Integer.parseInt(walkup);
					if (walkupInt > 0){

						if (lateness != null && !lateness.equals("NULL") ){
							int latenessInt = Integer.parseInt(lateness);

							// Example: Require_Check_Out "1", Walkup "5" and Lateness "10" arrive
							// here and return SCENARIO_1; with Lateness "0" or "-3" the same class
							// gets SCENARIO_8.
							if (latenessInt > 0){
								return Scenario.SCENARIO_1;
							} else {
								return Scenario.SCENARIO_8; // if lateness case 0 or <
							}

						} else {
							return Scenario.SCENARIO_8; // if lateness case NULL
						}

					} else {// if walkup case 0 or <

						if (lateness != null && !lateness.equals("NULL") ){
							int latenessInt = Integer.parseInt(lateness);

							if (latenessInt > 0){
								return Scenario.SCENARIO_6;
							} else {
								return Scenario.SCENARIO_5; // if lateness case 0 or <
							}

						} else {
							return Scenario.SCENARIO_5; // if lateness case NULL
						}

					}

				}else {  // if walkup case NULL
					if (lateness != null && !lateness.equals("NULL") ){
						int latenessInt = Integer.parseInt(lateness);

						if (latenessInt > 0){
							return Scenario.SCENARIO_6;
						} else {
							return Scenario.SCENARIO_5; // if lateness case 0 or <
						}

					} else {
						return Scenario.SCENARIO_5; // if lateness case NULL
					}
				}


				//чекин-чекаута нет
			}else {

				// Without check-out, a Walkup of "0" is treated the same as "NULL": both lead to 7
				// or 4 depending on Lateness.
				if (walkup != null && !walkup.equals("NULL") ){
					int walkupInt = Integer.parseInt(walkup);
					if (walkupInt > 0){

						if (lateness != null && !lateness.equals("NULL") ){
							int latenessInt = Integer.parseInt(lateness);

							if (latenessInt > 0){
								return Scenario.SCENARIO_2;
							} else {
								return Scenario.SCENARIO_3; // if lateness case 0 or <
							}

						} else {
							return Scenario.SCENARIO_3; // if lateness case NULL
						}

					} else {// if walkup case 0 or <

						if (lateness != null && !lateness.equals("NULL") ){
							int latenessInt = Integer.parseInt(lateness);

							if (latenessInt > 0){
								return Scenario.SCENARIO_7;
							} else {
								return Scenario.SCENARIO_4; // if lateness case 0 or <
							}

						} else {
							return Scenario.SCENARIO_4; // if lateness case NULL
						}

					}

				}else {  // if walkup case NULL
					if (lateness != null && !lateness.equals("NULL") ){
						int latenessInt = Integer.parseInt(lateness);

						if (latenessInt > 0){
							return Scenario.SCENARIO_7;
						} else {
							return Scenario.SCENARIO_4; // if lateness case 0 or <
						}

					} else {
						return Scenario.SCENARIO_4; // if lateness case NULL
					}
				}

			}
		} else 	if (attendeeClass.getType().equals(SESSION_VALUE)){
			// For Type "Session", Walkup is never read. Check-out "1" gives 9 when Lateness>0,
			// else 12; otherwise 11 when Lateness>0, else 10.
			if(require_Check_Out != null && require_Check_Out.equals("1")){ //чекин-чекаут да
				if (lateness != null && !lateness.equals("NULL") ){
					int latenessInt = Integer.parseInt(lateness);

					if (latenessInt > 0){
						return Scenario.SCENARIO_9;
					} else {
						return Scenario.SCENARIO_12; // if lateness case 0 or <
					}

				} else {
					return Scenario.SCENARIO_12; // if lateness case NULL
				}

			} else {//чекин-чекаута нет
				if (lateness != null && !lateness.equals("NULL") ){
					int latenessInt = Integer.parseInt(lateness);

					if (latenessInt > 0){
						return Scenario.SCENARIO_11;
					} else {
						return Scenario.SCENARIO_10; // if lateness case 0 or <
					}

				} else {
					return Scenario.SCENARIO_10; // if lateness case NULL
				}
			}
		}

		// Reached only when Type is neither "Class" nor "Session".
		return null;
	}

	/**
	 * Checks only the employee database file; the session file's presence is not part of this
	 * result.
	 */
	public boolean checkDBIsPresent(){
		boolean result = true;
		MainActivity.gLogger.putt("TimeTrackDBEngine.checkDBIsPresent\n");

		if(!isEmployeeDBExist()){
			return false;

		}
		return result;
	}
	
	/**
	 * Opens the employee database on demand. Returns false when it still fails to open, when the
	 * main table reports no headers, or when no header equals Picture_URL exactly.
	 */
	public boolean isEmployeeDBHasPicColumn(){

		if(m_sqlDBEmployee == null || !m_sqlDBEmployee.isOpened()){
			openRosterEmployee();
		}

        if (m_sqlDBEmployee.isOpened()) {

            String[] headers = m_sqlDBEmployee.getHeader(EMPLOYEE_TIME_TRACK_TABLE_NAME);
            if (headers != null) {
                for (String header : headers) {
                    if (header.equals(EMPLOYEE_TIME_TRACK_COLUMN_PIC)) {
                        MainActivity.gLogger.putt("isEmployeeDBHasPicColumn has pic items to download\n");
                        return true;
                    }
                }
            }
        }
		return false;
	}

	/**
	 * Opens the employee database on demand and collects the distinct non-null Picture_URL values
	 * from the main table. Returns null when the helper yields no cursor and an empty set when
	 * there are zero rows; the same URL used by several employees appears once.
	 */
	public Set<String> getEmployeeDBHasPicSet(){

		if(m_sqlDBEmployee == null || !m_sqlDBEmployee.isOpened()){
			openRosterEmployee();
		}
		/*collect picture URLs from the main table*/
		Cursor imageCursor =  m_sqlDBEmployee.selectColumnCursor(EMPLOYEE_TIME_TRACK_TABLE_NAME, EMPLOYEE_TIME_TRACK_COLUMN_PIC, null);
		Set<String> picSet = new HashSet<String>();

		if (imageCursor == null) {
			MainActivity.gLogger.putt("getEmployeeDBHasPicSet no pic items \n");
			return null;
		} else if (imageCursor.getCount() > 0) {
			MainActivity.gLogger.putt("getEmployeeDBHasPicSet has pic items to download\n");
			// A fresh cursor sits before the first row, so moveToNext also visits row one.
			while (imageCursor.moveToNext()) {
				String picUrl = imageCursor.getString(0);
				if (picUrl != null) {
					picSet.add(picUrl);
				}
			}
			imageCursor.close();
		}
		return picSet;
	}

	/**
	 * Returns the classes from the Sessions table that pass the date check.
	 *
	 * @return    Set of classes
	 */
	public Set<AttendeeClass> getAttendeeClasses() {
		if(m_sqlDBClass == null || !m_sqlDBClass.isOpened()){
			openRosterClass();
		}
		Set<AttendeeClass> classesSet = new HashSet<AttendeeClass>();

		// Reads every Sessions row with no WHERE clause; the date window is applied in Java row by
		// row, so sessions not yet started, already closed, or with unparseable times are left out
		// of the set.
		Cursor cursor = m_sqlDBClass.selectCursor(CLASS_TABLE_CLASSES, "*", null, false);
		if (cursor != null) {
			MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeClasses\n");
			while (cursor.moveToNext()) {
				AttendeeClass rosterClass = getAttendeeClassFromCursor(cursor);
				if (isClassStartDateEndDataOk(rosterClass)) {
					classesSet.add(rosterClass);
				}
			}
			cursor.close();
		}
		return classesSet;
	}




	/**
	 * Reads the nine session columns by name into an AttendeeClass and substitutes "NULL" for each
	 * SQL NULL, so objects built here never carry a Java null. The named columns must exist, which
	 * isClassHeadersOK verifies.
	 */
	private AttendeeClass getAttendeeClassFromCursor(Cursor cursor) {
		String class_name = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_CLASS_NAME));
		if (class_name == null) {
			class_name = "NULL";
		}
		String class_id = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_CLASS_ID));
		if (class_id == null) {
			class_id = "NULL";
		}
		String start_date = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_START_DATE_TIME));
		if (start_date == null) {
			start_date = "NULL";
		}
		String close_date = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_CLOSE_DATE_TIME));
		if (close_date == null) {
			close_date = "NULL";
		}
		String time_zone = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_TIMEZONE));
		if (time_zone == null) {
			time_zone = "NULL";
		}
		String require_Check_Out = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_REQUIRE_CHECK_OUT));
		if (require_Check_Out == null) {
			require_Check_Out = "NULL";
		}
		String walkup = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_WALKUP));
		if (walkup == null) {
			walkup = "NULL";
		}
		String lateness = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_LATENESS));
		if (lateness == null) {
			lateness = "NULL";
		}
		String type = cursor.getString(cursor.getColumnIndex(CLASS_COLUMN_TYPE));
		if (type == null) {
			type = "NULL";
		}
		AttendeeClass rosterClass = new AttendeeClass(class_name, class_id, start_date, close_date, time_zone,
				require_Check_Out, walkup, lateness, type);
		return rosterClass;
	}


	/**
	 * Keeps a session when start ≤ now ≤ close. Example: start 09:00 and close 17:00 with Timezone
	 * "+02:00"; at 12:00 GMT+02:00 the row is kept, and at 17:01 it is dropped because its close
	 * is before now.
	 */
	private boolean isClassStartDateEndDataOk(AttendeeClass attendeeClass) {
		String classStartTime = attendeeClass.getStartTime();
		String classEndTime = attendeeClass.getEndTime();
		final SimpleDateFormat sdfFullDateTime = new SimpleDateFormat(DATE_FORMAT);
		// An empty or "NULL" Timezone leaves the device default zone. Otherwise the value is
		// appended to "GMT", so "+03:00" becomes GMT+03:00, and an ID Java does not recognise
		// falls back to GMT.
		if (attendeeClass.getTimeZone() != null && !attendeeClass.getTimeZone().equals("NULL") && !attendeeClass.getTimeZone().equals("")) {
			sdfFullDateTime.setTimeZone(TimeZone.getTimeZone("GMT" + attendeeClass.getTimeZone()));
		}
		Date dateClassStart;
		Date dateClassEnd;
		try {
			dateClassStart = sdfFullDateTime.parse(classStartTime);
			dateClassEnd = sdfFullDateTime.parse(classEndTime);

		} catch (java.text.ParseException e) {
			return false;
		}
		Date date = new Date();
		boolean result;
		// A class is excluded when its start is after now or its end is before
		// now. Both parse in the row's Timezone (a GMT offset) when set, else in the device zone.
		// Unparseable dates, including the "NULL" placeholder, drop the row.
		if (dateClassStart.compareTo(date) > 0 || dateClassEnd.compareTo(date) < 0) {
			result = false;
		} else {
			result = true;
		}

		return result;
	}
	/**
	 * Parses a DATE_FORMAT string in the given zone; text that does not match throws
	 * ParseException.
	 */
	public static Date getSomeDate(String dateText, TimeZone timeZone) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(timeZone);
		return sdf.parse(dateText);
	}

	public Attendee getAttendeeByTag(String strTagId, AttendeeClass attendeeClass, AttendeeFoundListener listener) {
		MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag strTagId = %s, class = %s\n", strTagId, attendeeClass);
		// Only the employee database is opened here. The roster lookup in foundAttendeeInClassDB
		// uses m_sqlDBClass, which must already be open; getAttendeeClasses and
		// getAttendeeClassByID open it.
		if(m_sqlDBEmployee == null || !m_sqlDBEmployee.isOpened()){
			openRosterEmployee();
		}
		Attendee resultAttendee = null;

		/* 1. Find attendee data in main db
		*     Not found: onAttendeeNotFoundInEmployeeDB event
		* 2. Get scenario of the attendee class
		* 3. If scenario = 9 or 11
		* 		return attendee with lateness set
		*    if scenario = 10 or 12
		*		return attendee
		*    else
		*		check attendee in class roster db:
		*		found - return attendee (lateness set for scenarios 1,2,6,7)
		*		not found, scenario 1,2,3,8 - return attendee as walkup (lateness set for scenarios 1,2)
		*		not found, other scenarios - onAttendeeRejected event
		* */

		LinkedHashMap<String,String> resultAttendeeFieldss = foundAttendeeInEmployeeDB(strTagId);
		// Badge not in the employee table: the listener receives a fresh Attendee stamped with the
		// current time, and the caller receives null.
		if (resultAttendeeFieldss == null) {
			listener.onAttendeeNotFoundInEmployeeDB(createAttendee(strTagId, attendeeClass), attendeeClass);
			return null;

		} else {
			//Attendee found in main db
			Scenario scenario = getScenarioFromAttendeeClass(attendeeClass);
			MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag scenario = %s\n", scenario);
			if (scenario == Scenario.SCENARIO_9 || scenario == Scenario.SCENARIO_11 ) {
				MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag scenario 9 or 11\n");
				resultAttendee = createAttendee(strTagId, attendeeClass);
				// Late when now is at or after start plus Lateness minutes; see isLate.
				String lateString =  isLate(attendeeClass)?"Yes":"No";
				resultAttendee.setLate(lateString);

			} else if  (scenario == Scenario.SCENARIO_10 || scenario == Scenario.SCENARIO_12 ) {
				MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag scenario 10 or 12\n");
				resultAttendee = createAttendee(strTagId, attendeeClass);

			}else {

				resultAttendee = foundAttendeeInClassDB(attendeeClass, strTagId);
				if (resultAttendee != null) {
					if (scenario == Scenario.SCENARIO_1 || scenario == Scenario.SCENARIO_2
							|| scenario == Scenario.SCENARIO_6 || scenario == Scenario.SCENARIO_7) {
						MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag scenario 1,2,6,7\n");
						String lateString = isLate(attendeeClass) ? "Yes" : "No";
						resultAttendee.setLate(lateString);
					}

				} else {

					// Scenarios 1, 2, 3 and 8 admit badges missing from the roster as walk-ups;
					// scenarios 4, 5, 6 and 7, and a null scenario, reject them.
					if (resultAttendee == null && (scenario == Scenario.SCENARIO_1 || scenario == Scenario.SCENARIO_2
							|| scenario == Scenario.SCENARIO_3 || scenario == Scenario.SCENARIO_8)) {
						// attendee notFoundInClass, but gained permits && scenario 1,2,3,8

						MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag scenario 1,2,3,8..\n");
						resultAttendee = createAttendee(strTagId, attendeeClass); //need set walkup
						resultAttendee.setWalkup("Yes");
						if (scenario == Scenario.SCENARIO_1 || scenario == Scenario.SCENARIO_2){
							MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag scenario 1,2\n");
							String lateString = isLate(attendeeClass) ? "Yes" : "No";
							resultAttendee.setLate(lateString);
						}

					} else {
						resultAttendee = createAttendee(strTagId, attendeeClass);
						// A rejected attendee reaches only the listener: the caller gets null, and
						// the attendee never receives employee fields.
						resultAttendee.setRejected("Yes");
						listener.onAttendeeRejected(resultAttendee, attendeeClass);
						return null;
					}

				}
			}
		}
		// Employee columns from the main table are attached to every attendee this method returns,
		// walk-ups included.
		if (resultAttendee !=null) {
			resultAttendee.setEmployeeFields(resultAttendeeFieldss);
		}
		return resultAttendee;
	}

	/**
	 * Kiosk form: the session has already been chosen by the user, so an unknown or rejected badge
	 * only gives null.
	 */
	public Attendee getAttendeeByTag(String strTagId, AttendeeClass attendeeClass) {
		return getAttendeeByTag(strTagId, attendeeClass, new AttendeeFoundListener() {
			@Override
			public void onAttendeeNotFoundInEmployeeDB(Attendee attendee, AttendeeClass attendeeClass) {
				MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag not in employee DB\n");
			}

			@Override
			public void onAttendeeRejected(Attendee attendee, AttendeeClass attendeeClass) {
				MainActivity.gLogger.putt("TimeTrackDBEngine.getAttendeeByTag rejected\n");
			}
		});
	}

	/**
	 * Opens the employee database if needed and runs the same badge lookup getAttendeeByTag uses,
	 * without looking at sessions or rosters.
	 */
	public boolean isScanInEmployeeDB(String strTagId) {
		if(m_sqlDBEmployee == null || !m_sqlDBEmployee.isOpened()){
			openRosterEmployee();
		}
		return foundAttendeeInEmployeeDB(strTagId) != null;
	}

	public AttendeeClass getAttendeeClassByID(String strClassID) {
		if(m_sqlDBClass == null || !m_sqlDBClass.isOpened()){
			openRosterClass();
		}
		// Exact match on Session_ID with quotes escaped; only the first matching row is used, and
		// no match returns null.
		String where = CLASS_COLUMN_CLASS_ID + "='" + escapeSqlValue(strClassID) + "'";
		AttendeeClass attendeeClass = null;
		Cursor cursor = m_sqlDBClass.selectCursor(CLASS_TABLE_CLASSES, "*", where, false);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				attendeeClass = getAttendeeClassFromCursor(cursor);
			}
			cursor.close();
		}
		return attendeeClass;
	}

	/**
	 * IDs of the current sessions the badge may check in to: those whose roster lists it, and
	 * those whose scenario takes badges off the roster (walk-up classes 1, 2, 3, 8 and the
	 * sessions 9 to 12), i.e. every session getAttendeeByTag would not reject.
	 */
	public Set<String> getListOfAllowedSessionsIDs(String strTagId) {
		Set<String> sessionsIDs = new HashSet<String>();
		// getAttendeeClasses opens the session database used by the roster query below, and limits
		// the loop to sessions whose time window contains now, so past and future sessions are
		// never listed.
		for (AttendeeClass attendeeClass : getAttendeeClasses()) {
			Scenario scenario = getScenarioFromAttendeeClass(attendeeClass);
			boolean allowed = scenario == Scenario.SCENARIO_1 || scenario == Scenario.SCENARIO_2
					|| scenario == Scenario.SCENARIO_3 || scenario == Scenario.SCENARIO_8
					|| scenario == Scenario.SCENARIO_9 || scenario == Scenario.SCENARIO_10
					|| scenario == Scenario.SCENARIO_11 || scenario == Scenario.SCENARIO_12;
			if (!allowed) {
				// The roster match uses LIKE, which SQLite compares case-insensitively for ASCII
				// letters by default, so the badge "ab12" matches a row holding "AB12".
				String strQuery = CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID + " LIKE '" + escapeSqlValue(strTagId) + "'"
						+ " AND " + CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID + " LIKE '" + escapeSqlValue(attendeeClass.getClassID()) + "'";
				Cursor cursor = m_sqlDBClass.selectCursor(CLASS_TABLE_CLASS_ROSTER, "*", strQuery, false);
				if (cursor != null) {
					allowed = true;
					cursor.close();
				}
			}
			if (allowed) {
				sessionsIDs.add(attendeeClass.getClassID());
			}
		}
		MainActivity.gLogger.putt("TimeTrackDBEngine.getListOfAllowedSessionsIDs %s: %s\n", strTagId, sessionsIDs);
		return sessionsIDs;
	}

	/**
	 * Stamps the Attendee with the current time in the session's zone; the last constructor
	 * argument is passed as an empty string.
	 */
	public Attendee createAttendee(String strTagId, AttendeeClass attendeeClass){
		return new Attendee(attendeeClass, strTagId,  getTimeStamp(attendeeClass), "");
	}

	/**
	 * Formats now to minute precision in the session's Timezone when one is set, else in the
	 * device zone. Example: at 12:00 GMT with Timezone "+02:00", the time part reads 14:00.
	 */
	private String getTimeStamp(AttendeeClass attendeeClass){
		Calendar calendar = Calendar.getInstance();
		Date trialTime = new Date();
		calendar.setTime(trialTime);
		final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		if (attendeeClass.getTimeZone() != null && !attendeeClass.getTimeZone().equals("NULL") && !attendeeClass.getTimeZone().equals("")) {
			sdf.setTimeZone(TimeZone.getTimeZone("GMT" + attendeeClass.getTimeZone()));
		}

		return sdf.format(calendar.getTime());
	}


	/**
	 * Looks up the badge in Session_Roster for this session's ID through m_sqlDBClass, which this
	 * method does not open. The Attendee it returns carries only the session, the tag and a fresh
	 * timestamp.
	 */
	private Attendee foundAttendeeInClassDB(AttendeeClass attendeeClass, String strTagId) {
		MainActivity.gLogger.putt("NationalLutheranDBEngine.foundAttendeeInClassDB strTagId = %s\n", strTagId);
		String strName = null;
		Attendee resultAttendee = null;

		// Open cursor to query class roster table
		String strQuery = CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID
				+ " LIKE " + "'" + escapeSqlValue(strTagId) + "'"
				+ " AND " +
				CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID +
				" LIKE " + "'" + escapeSqlValue(attendeeClass.getClassID()) + "'";
		Cursor cursor = m_sqlDBClass.selectCursor(CLASS_TABLE_CLASS_ROSTER, "*", strQuery, false);
		if (cursor != null) {
			MainActivity.gLogger.putt("NationalLutheranDBEngine.foundAttendeeInClassDB ATTENDEE FOUND\n");
			cursor.moveToFirst();

			strName = cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_NAME));
			if (strName != null) {
				strName.replaceAll("'", "''");

			}
			cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_COMPANY));
			cursor.getString(cursor.getColumnIndex(CLASS_TABLE_CLASS_ROSTER_COLUMN_EMPLOYEE_NUMBER));
			resultAttendee = new Attendee(attendeeClass, strTagId, getTimeStamp(attendeeClass), "");

		}
		return resultAttendee;

	}

	/**
	 * True for any Walkup other than null, "NULL" or exactly "0", so "-1" counts as allowed here.
	 * getScenarioFromAttendeeClass, by contrast, treats any value ≤ 0 as no walk-up.
	 */
	private boolean isClassAllowWalkup(AttendeeClass attendeeClass){
		boolean result = false;
		String walkUp = attendeeClass.getWalkup();
		if (walkUp!= null && !walkUp.equals("NULL") && !walkUp.equals("0")){
			result = true;
		}
		return result;
	}

	/**
	 * Maps column name to value for the first matching main-table row, keeping column order;
	 * column 0 is left out and SQL NULLs become "NULL". Returns null when the helper yields no
	 * cursor. m_sqlDBEmployee must already be open.
	 */
	private LinkedHashMap<String,String> foundAttendeeInEmployeeDB(String barCode) {
		MainActivity.gLogger.putt("TimeTrackDBEngine.foundAttendeeInEmployeeDB strTagId = %s\n", barCode);
		String strQuery = EMPLOYEE_TIME_TRACK_COLUMN_BADGE_ID
				+ " LIKE " + "'" + escapeSqlValue(barCode) + "'";
		Cursor cursor = m_sqlDBEmployee.selectCursor(EMPLOYEE_TIME_TRACK_TABLE_NAME, "*", strQuery, false);
		if (cursor != null) {
			MainActivity.gLogger.putt("TimeTrackDBEngine.foundAttendeeInEmployeeDB ATTENDEE FOUND\n");
			cursor.moveToFirst();


			int columnCount = cursor.getColumnCount();
			LinkedHashMap<String,String> mapColumnValueMap = new LinkedHashMap<String, String>();

			for (int index = 1; index < columnCount; index++) {
				String columnName = cursor.getColumnName(index);
				String columnValue = cursor.getString(index);
				if (columnValue == null) {
					columnValue = "NULL";
				}
				mapColumnValueMap.put(columnName,columnValue);

			}
			cursor.close();
			return mapColumnValueMap;
		}
		return null;
	}

	/**
	 * Builds the same kind of map as foundAttendeeInEmployeeDB, but from a Session_Roster table
	 * read through the employee helper, and filters on both the badge and the session ID.
	 */
	private LinkedHashMap<String,String> foundAttendeeInClassEmployeeDB(String barCode, AttendeeClass attendeeClass) {
		MainActivity.gLogger.putt("TimeTrackDBEngine.foundAttendeeInEmployeeDB strTagId = %s\n", barCode);
		String strQuery = CLASS_TABLE_CLASS_ROSTER_COLUMN_BADGE_ID
				+ " LIKE " + "'" + escapeSqlValue(barCode) + "'"
				+ " AND " +
				CLASS_TABLE_CLASS_ROSTER_COLUMN_CLASS_ID +
				" LIKE " + "'" + escapeSqlValue(attendeeClass.getClassID()) + "'";
		Cursor cursor = m_sqlDBEmployee.selectCursor(CLASS_TABLE_CLASS_ROSTER, "*", strQuery, false);
		if (cursor != null) {
			MainActivity.gLogger.putt("TimeTrackDBEngine.foundAttendeeInClassEmployeeDB ATTENDEE FOUND\n");
			cursor.moveToFirst();

			int columnCount = cursor.getColumnCount();
			LinkedHashMap<String,String> mapColumnValueMap = new LinkedHashMap<String, String>();

			for (int index = 1; index < columnCount; index++) {
				String columnName = cursor.getColumnName(index);
				String columnValue = cursor.getString(index);
				if (columnValue == null) {
					columnValue = "NULL";
				}
				mapColumnValueMap.put(columnName,columnValue);

			}
			cursor.close();
			return mapColumnValueMap;
		}
		return null;
	}


	/**
	 * Late when now ≥ start + Lateness minutes, with both sides in the session's zone. Now is
	 * formatted to minutes and parsed back, which drops seconds. Example: start 09:00 with
	 * Lateness "10" and a scan at 09:10:45 gives now 09:10, and 09:10 ≤ 09:10 makes it late; a
	 * scan at 09:09:59 is not late.
	 */
	private boolean isLate(AttendeeClass attendeeClass) {
		boolean result;
		Date curDate = null;
		String curDateStr ;
		if (attendeeClass.getTimeZone() != null && !attendeeClass.getTimeZone().equals("NULL") && !attendeeClass.getTimeZone().equals("")) {

			Calendar calendar = Calendar.getInstance();
			Date trialTime = new Date();
			calendar.setTime(trialTime);
			final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT" + attendeeClass.getTimeZone()));

			curDateStr = sdf.format(calendar.getTime());
			MainActivity.gLogger.putt("TimeTrackDBEngine curDateStr %s \n", curDateStr);

		} else{
			Calendar calendar = Calendar.getInstance();
			Date trialTime = new Date();
			calendar.setTime(trialTime);
			final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			curDateStr = sdf.format(calendar.getTime());
			MainActivity.gLogger.putt("TimeTrackDBEngine curDateStr %s \n", curDateStr);
		}

		try {
			final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			// The "now" string is parsed back in the same zone it was formatted in, so it lies on
			// the same time axis as the class start time.
			if (attendeeClass.getTimeZone() != null && !attendeeClass.getTimeZone().equals("NULL") && !attendeeClass.getTimeZone().equals("")) {
				sdf.setTimeZone(TimeZone.getTimeZone("GMT" + attendeeClass.getTimeZone()));
			}
			curDate = sdf.parse(curDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		result = false;
		String classStartTime = attendeeClass.getStartTime();
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

		if (attendeeClass.getTimeZone() != null && !attendeeClass.getTimeZone().equals("NULL") && !attendeeClass.getTimeZone().equals("")) {

			TimeZone tZone = TimeZone.getTimeZone("GMT" + attendeeClass.getTimeZone());
			dateFormat.setTimeZone(tZone);

		}

		Date dateClassStart = null;
		int lateValue = 0;
		try {
			// An unparseable start leaves dateClassStart null, so the result stays false; the
			// ParseException is only printed.
			dateClassStart = dateFormat.parse(classStartTime);
			lateValue = Integer.parseInt(attendeeClass.getLateness());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dateClassStart != null) {
			// Converts minutes to milliseconds: a Lateness of 10 gives 600000 ms added to the
			// start.
			long lateMin = lateValue * 1000 * 60;
			long classStartPlusLate = dateClassStart.getTime() + lateMin;
			Date dateClassStartPlusMins = new Date(classStartPlusLate);

			if (dateClassStartPlusMins.compareTo(curDate) <= 0) { // if current date >= class start date plus lateness
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	// doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSqlValue(String value) {
		// Null passes through unchanged; concatenated into a WHERE clause by the callers here, it
		// becomes the text 'null'. For example, O'Brien becomes O''Brien.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

}
