/*
 * Loads a room's session schedule from a roster SQLite file, picks the session running now or else
 * the next one later today, and drives a session timer for it. Lookups against the attendee,
 * subgroup-list and active-subgroup databases resolve tag IDs to members, role columns and session
 * names. Timer ticks come back through the IEEESessionCountdown methods, update the active flag
 * and are forwarded to the callback given to the constructor. Callers must set the databases and
 * call getSessionListFromDb and startSessionTimer before proceedSessionsList. releaseResources
 * dismisses the timer and closes the stored databases.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class IEEESessionEngine implements IEEESessionCountdown {

    /**
     * Table and column names of the session-list sheet; the session-list, subgroup-list and
     * active-subgroup tables all share the name Sheet1, each in its own database file.
     */
    public static final String SESSION_LIST_TABLE         = "Sheet1";
    public static final String SESSION_LIST_COL_DATE      = "DATE";
    public static final String SESSION_LIST_COL_NAME      = "NAME";
    public static final String SESSION_LIST_COL_ROOM      = "ROOM";
    public static final String SESSION_LIST_COL_START_TIME= "START_TIME";
    public static final String SESSION_LIST_COL_LAPSE1    = "LAPSE1";
    public static final String SESSION_LIST_COL_LAPSE2    = "LAPSE2";
    public static final String SESSION_LIST_COL_SUBGROUP_ID = "SUBGROUP_ID";
    public static final String SESSION_LIST_COL_EMAIL1    = "EMAIL1";
    public static final String SESSION_LIST_COL_EMAIL2    = "EMAIL2";
    public static final String SESSION_LIST_COL_EMAIL3    = "EMAIL3";

    public static final String SUBGROUP_LIST_TABLE        = "Sheet1";
    public static final String SUBGROUP_LIST_COL_NAME     = "NAME";
    public static final String SUBGROUP_LIST_COL_SUBGROUP_ID = "SUBGROUP_ID";

    /**
     * Besides these identifying columns, the active-subgroup table has one column per subgroup,
     * named by its subgroup ID and holding the member's role; getAttendeeRoleTypeInGroup and
     * getMemberCountBySubgroupID select that column by name.
     */
    public static final String SUBGROUP_ACTIVE_TABLE        = "Sheet1";
    public static final String SUBGROUP_ACTIVE_COL_MEMBERID = "MEMBER_ID";
    public static final String SUBGROUP_ACTIVE_COL_FIRST_NAME = "FIRST_NAME";
    public static final String SUBGROUP_ACTIVE_COL_LAST_NAME  = "LAST_NAME";

    /**
     * Date and start time are joined with a space and parsed together, so a start time must look
     * like "02:30 PM": hh is the 12-hour clock and the AM/PM marker decides the half of the day.
     */
    public static final String SESSION_LIST_COL_DATE_FORMAT = "dd.MM.yyyy";
    public static final String SESSION_LIST_COL_START_TIME_FORMAT = "hh:mm a";
    public static final String SESSION_DATE_TIME_FORMAT = SESSION_LIST_COL_DATE_FORMAT + " " + SESSION_LIST_COL_START_TIME_FORMAT;
    private static final String FIRST_EVENT_PREFIX = "Meeting Registration";

    /**
     * Long-lived helpers opened by the set...DB methods and closed in releaseResources; each must
     * be set before the lookups that use it run.
     */
    private SQLiteHelper m_sqlSubgroupListDB, m_sqlSubgroupActiveDB;
    private SQLiteHelper m_sqlEventDB;

    private SQLiteHelper m_sqlAttendeeDB;

    /**
     * Replaced as a whole on each successful getSessionListFromDb; getCurrentSession indexes into
     * it with m_iCurrentSessionPos.
     */
    private ArrayList<IEEESession> m_ieeeSessions;

    private int    m_iCurrentSessionPos = 0;

    /**
     * Set only in tick from the session status; it stays false until the first tick arrives.
     */
    private boolean m_bIsSessionActive;

    /**
     * Holds the most recently constructed engine; getInstance returns null before any
     * construction.
     */
    private static IEEESessionEngine instance = null;

    private IEEESessionTimer    m_sessionTimer;
    /**
     * Receives every tick and upload after this engine has handled it.
     */
    private IEEESessionCountdown m_countDown;

    public IEEESessionEngine(IEEESessionCountdown countdown_clb) {
         m_countDown = countdown_clb;
         instance = this;
    }

    public static IEEESessionEngine getInstance() {
        return instance;
    }

    /**
     * Must run before proceedSessionsList and releaseResources, since both call the timer.
     */
    public void startSessionTimer() {
        MainActivity.gLogger.putt("IEEESessionEngine.startSessionTimer\n");

        m_sessionTimer = new IEEESessionTimer(this);
    }

    // doubles the quote character so the value can be placed inside a quoted SQL literal or identifier
    private static String escapeSql(String value, char quote) {
        // Null passes through as null. Example with a single quote: it's becomes it''s, so the
        // literal 'it''s' holds the original text.
        if(value == null) return null;
        String strQuote = String.valueOf(quote);
        return value.replace(strQuote, strQuote + strQuote);
    }

    /**
     * Opens the named file under the roster path, reads every row whose ROOM matches strRoom, and
     * replaces m_ieeeSessions with one IEEESession per row. Returns false, leaving the previous
     * list untouched, if the file does not open or no cursor comes back. SQLite LIKE ignores ASCII
     * case and treats % and _ as wildcards, and escapeSql only doubles the quote, so such
     * characters in strRoom still act as wildcards.
     */
    public boolean getSessionListFromDb(String strDB, String strRoom) {
        MainActivity.gLogger.putt("IEEESessionEngine.getSessionListFromDb strDB = %s\n",strDB);

        // create instance and open a database
        SQLiteHelper sqlSessionListDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
        // if db is not opened return false
        if(!sqlSessionListDB.isOpened()) return false;

        ArrayList<String> emails;

        // get the cursor
        Cursor cursorRoomResult = sqlSessionListDB.selectCursor(SESSION_LIST_TABLE,
                                                                "*",
                                                                SESSION_LIST_COL_ROOM + " LIKE \"" + escapeSql(strRoom, '"') + "\"",
                                                                false);

        // if the cursor is null return false
        if(cursorRoomResult == null) return false;

        // move to first row in the cursor
        cursorRoomResult.moveToFirst();

        emails = new ArrayList<String>();
        m_ieeeSessions = new ArrayList<IEEESession>();

        String strTemp;
        // moveToFirst has already placed the cursor on the first row; each pass reads one row, and
        // the trailing moveToNext ends the loop after the last.
        do {
            IEEESession s = new IEEESession();
            // One list is reused for every row; clearing it keeps one row's addresses out of the
            // next, while setEmails has already copied the previous contents into that session's
            // own array.
            emails.clear();
            //
            s.setDate(cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_DATE)));
            s.setRoom(cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_ROOM)));
            s.setStartTime(cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_START_TIME)));
            s.setLapse1(cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_LAPSE1)));
            s.setLapse2(cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_LAPSE2)));
            s.setSubgroupID(cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_SUBGROUP_ID)));
            s.setName(cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_NAME)));

            // Up to three addresses per session; a value is kept only if it is non-null and
            // contains '@', so blank or placeholder cells are dropped.
            strTemp = cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_EMAIL1));
            if(strTemp != null && strTemp.contains("@"))
                emails.add(strTemp);
            //
            strTemp = cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_EMAIL2));
            if(strTemp != null && strTemp.contains("@"))
                emails.add(strTemp);
            //
            strTemp = cursorRoomResult.getString(cursorRoomResult.getColumnIndex(SESSION_LIST_COL_EMAIL3));
            if(strTemp != null && strTemp.contains("@"))
                emails.add(strTemp);
            //
            s.setEmails(emails);

            m_ieeeSessions.add(s);

        } while (cursorRoomResult.moveToNext());

        cursorRoomResult.close();
        sqlSessionListDB.closeDB();

        return true;
    }


    /**
     * Valid only after getSessionListFromDb; the position is 0 until setCurrentSession changes it.
     */
    public IEEESession getCurrentSession() {
        return m_ieeeSessions.get(m_iCurrentSessionPos);
    }

    /**
     * indexOf compares with equals, which IEEESession does not override, so only an object taken
     * from m_ieeeSessions itself is found. Any other object gives -1, and getCurrentSession then
     * throws IndexOutOfBoundsException.
     */
    public void setCurrentSession(IEEESession session) {
        m_iCurrentSessionPos = m_ieeeSessions.indexOf(session);
    }

    /**
     * Returns the session starting soonest after now on today's date, or null if none qualifies.
     * Example: at 09:00 with sessions at 10:30 and 14:00 today, the differences are 5,400,000 and
     * 18,000,000 ms, so 10:30 wins; a session at 08:00 or on another day is skipped. Each time a
     * closer candidate is found, its name is overwritten from the subgroup list, which needs
     * m_sqlSubgroupListDB set.
     */
    public IEEESession getNearestSession() {
        IEEESession nearestSession = null;
        MainActivity.gLogger.putt("IEEESessionEngine.getNearestSession\n");

        String strDateTime;
        String strNextName, strNextDate, strNextStart, strNextLapse1, strNextLapse2,
                      strNextSubgroup;
        // simple date format
        SimpleDateFormat sdf = new SimpleDateFormat(IEEESessionEngine.SESSION_DATE_TIME_FORMAT);

        // setup default long value for DifferenceTime of previous Session
        long lPreviousDiffTime = (long)24 * 60 * 60 * 1000;
        // get current date and time formated
        Date currDate = new Date(Calendar.getInstance().getTimeInMillis());
        for (IEEESession nextSession : m_ieeeSessions) {

            // Rows whose date or start cell holds the text "null", in any case, are skipped before
            // anything is parsed.
            if(nextSession.getDate().equalsIgnoreCase("null")    ||
               nextSession.getStartTime().equalsIgnoreCase("null"))
                continue;

            //retrieve variables
            strNextName = nextSession.getName();
            strNextDate = nextSession.getDate();
            strNextStart= nextSession.getStartTime();
            strNextLapse1 = nextSession.getLapse1();
            strNextLapse2 = nextSession.getLapse2();
            strNextSubgroup = nextSession.getSubgroupID();
            // check if null
            if(    strNextName == null   || strNextDate == null
                || strNextLapse1 == null || strNextLapse2 == null
                || strNextStart == null || strNextSubgroup == null)
                continue;
            // merge date and time
            strDateTime = strNextDate + " " + strNextStart;

            // continue
            try {
                Date dateSessionBegin = sdf.parse(strDateTime);

                // compare date portion
                if ((compareToDay(currDate, dateSessionBegin) == 0) &&
                    (dateSessionBegin.getTime() > currDate.getTime())) {

                    // caclulate different time between session and currtime
                    long lDiffTime = dateSessionBegin.getTime() - currDate.getTime();
                    //
                    if (lDiffTime < lPreviousDiffTime) {
                        lPreviousDiffTime = lDiffTime;
                        nearestSession = nextSession;
                        // replace the name of session from subgroup list
                        String xName = getSubgroupListSessionName(nearestSession.getSubgroupID());
                        nearestSession.setName(xName);
                    }

                }
            }
            catch (ParseException e) {
                // oh! , unable to parse date
                MainActivity.gLogger.putt("IEEESessionEngine.getNearestSession. Unable to parse date: %s\n", e.toString());
                e.printStackTrace();
            }
                }

        return nearestSession;
            }

    /**
     * Returns the first session in list order whose window runs from its start to start plus
     * LAPSE2 minutes, both ends inclusive, or null if there is none. Example: a start of 10:00
     * with LAPSE2 "90" gives 90 * 1000 * 60 = 5,400,000 ms, so 10:00 through 11:30 counts as
     * active. A matching session gets its name from the subgroup list before it is returned.
     */
    private IEEESession getActiveSession() {

        Date currDate = new Date(Calendar.getInstance().getTimeInMillis());
        SimpleDateFormat sdfFullDateTime = new SimpleDateFormat(IEEESessionEngine.SESSION_DATE_TIME_FORMAT);

        Date dateSessionBegin, dateSessionEnds;
        long lLapse2;

        String strDateSessionBegin;
        MainActivity.gLogger.putt("IEEESessionEngine.getActiveSession\n");
        //
        for(IEEESession session : m_ieeeSessions) {
            if(session.getDate().equalsIgnoreCase("null") ||
               session.getStartTime().equalsIgnoreCase("null"))
                continue;

            strDateSessionBegin = session.getDate() + " " + session.getStartTime();
            try {
                dateSessionBegin = sdfFullDateTime.parse(strDateSessionBegin);

                // calculate the date of session ends as milliseconds summary start and end time
                lLapse2 = Integer.parseInt(session.getLapse2()) * 1000 * 60;
                dateSessionEnds = new Date(dateSessionBegin.getTime() + lLapse2);

                if(dateSessionBegin.getTime() <= currDate.getTime() &&
                   currDate.getTime() <= dateSessionEnds.getTime()) {

                    // replace the name of session from subgroup list
                    String xName = getSubgroupListSessionName(session.getSubgroupID());
                    session.setName(xName);

                    MainActivity.gLogger.putt("We are in active session: %s!!!\n", session.getName());

                    return session;

                }

            } catch (ParseException e) {

                MainActivity.gLogger.putt("parse exception: %s\n", e.toString());
                e.printStackTrace();

            } catch (NumberFormatException e) {

                MainActivity.gLogger.putt("parse number exception: %s\n", e.toString());
                e.printStackTrace();

            }
        }
        //
        MainActivity.gLogger.putt("no active session\n");
        return null;
    }

    /**
     * Prefers a session running now over the next one later today; whichever is found becomes the
     * current session and is handed to the timer. When neither exists it returns null without
     * touching the timer. Requires the list to be loaded and startSessionTimer to have been
     * called.
     */
    public IEEESession proceedSessionsList() {
        MainActivity.gLogger.putt("IEEESessionEngine.proceedSessionsList\n");
        // check if we have some active session
        IEEESession session = getActiveSession();
        if(session != null) {

            MainActivity.gLogger.putt("IEEESessionEngine.proceedSessionsList session!=null\n");
            setCurrentSession(session);
            //
            m_sessionTimer.run(session);

        } else {

            MainActivity.gLogger.putt("IEEESessionEngine.proceedSessionsList else\n");
            //
            session = getNearestSession();
            if(session != null) {
                MainActivity.gLogger.putt("IEEESessionEngine.proceedSessionsList have session today\n");
                setCurrentSession(session);

                m_sessionTimer.run(session);
            }
        }

        return session;
    }

    public boolean isSessionActive() {
        return m_bIsSessionActive;
    }

    /**
     * Searches the table "data" in the attendee database by TagID and returns the Member_ID of the
     * first matching row, or null if no cursor comes back. LIKE makes the tag comparison ignore
     * ASCII case.
     */
    public String getAttendeeIdByTag(String strTagId) {
        MainActivity.gLogger.putt("IEEESessionEngine.getAttendeeIdByTag strTagId = %s\n",strTagId);

        String strMemberID, strWhere;

        // fill the SQL query string
        strWhere = "TagID LIKE '" + escapeSql(strTagId, '\'') + "'";

        Cursor cursor = m_sqlAttendeeDB.selectCursor("data",
                                                     "*",
                                                     strWhere,
                                                     false);
        // check if attendee cursor is null
        if(cursor == null) return null;

        cursor.moveToFirst();
        strMemberID = cursor.getString(cursor.getColumnIndex("Member_ID"));

        cursor.close();
        return strMemberID;
    }

    /**
     * Finds the row matching member ID, first name and last name in the active-subgroup table and
     * returns that row's value in the column named strSubgroup, the member's role there. A SQL
     * NULL cell comes back as the text "NULL", and a missing cursor as null. The subgroup name is
     * an identifier, so it is double-quoted with doubled double quotes, while the values go into
     * single-quoted literals.
     */
    public String getAttendeeRoleTypeInGroup(String strMemberID, String strFirstName, String strLastName, String strSubgroup) {
        String strWhere = String.format("\"%s\" LIKE '%s' AND \"%s\" LIKE '%s' AND \"%s\" LIKE '%s'",
                                           SUBGROUP_ACTIVE_COL_MEMBERID, escapeSql(strMemberID, '\'')
                                         , SUBGROUP_ACTIVE_COL_FIRST_NAME, escapeSql(strFirstName, '\'')
                                         , SUBGROUP_ACTIVE_COL_LAST_NAME,  escapeSql(strLastName, '\''));

        MainActivity.gLogger.putt("IEEESessionEngine.getAttendeeRoleTypeInGroup strWhere = %s\n", strWhere);

        String strRoleType;

        Cursor cursor = m_sqlSubgroupActiveDB.selectCursor(SUBGROUP_ACTIVE_TABLE,
                                                           "\"" + escapeSql(strSubgroup, '"') + "\"",
                                                           strWhere,
                                                           false);
        // check if activeSubgroup cursor is null
        if(cursor == null) return null;

        cursor.moveToFirst();

        // Column 0 is the only selected column, the subgroup's role column.
        strRoleType = cursor.getString(0);
        if(strRoleType == null) strRoleType = "NULL";

        cursor.close();
        return strRoleType;

    }

    /**
     * Returns every column of the first attendee row matching the tag except column 0, in table
     * order, with SQL NULL cells turned into "NULL". Example: a row of five columns yields an
     * array of four, where array index i-1 holds cursor column i.
     */
    public String[] getAttendeeByTag(String strTagId) {

        MainActivity.gLogger.putt("IEEESessionEngine.getAttendeeByTag strTagId = %s\n",strTagId);
        // fill the SQL query string
        String strWhere = "TagID LIKE '" + escapeSql(strTagId, '\'') + "'";

        Cursor cursor = m_sqlAttendeeDB.selectCursor("data",
                                                     "*",
                                                     strWhere,
                                                     false);
        // check if cursor is valid
        if(cursor == null) return null;

        cursor.moveToFirst();

        // set the array for returning result
        // -1 because the first column is skipped
        String[] straattendee = new String[cursor.getColumnCount()-1];
        //
        String strTemp;

        // fill the array by values from the first record,
        // starting from column index 1
        for (int i = 1; i < cursor.getColumnCount(); i++) {
            strTemp = cursor.getString(i);
            if(strTemp == null) strTemp = "NULL";

            // -1 because the first column is skipped
            straattendee[i-1] = strTemp;
        }

        cursor.close();
        return straattendee;
    }

    /**
     * Opens the session-list file and returns the distinct ROOM values of rows matching both
     * subgroup and date, in no set order, since they pass through a HashSet. Returns null when the
     * file does not open, no cursor comes back or nothing matches.
     */
    public String[] getRoomsBySubgroupIDAndDate(String strDB, String strSubgroupID, String strDate) {

        MainActivity.gLogger.putt("IEEESessionEngine.getRoomsBySubgroupID subgroupID = %s\n",strSubgroupID);

        SQLiteHelper sqlSessionListDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
        String[] straReaders = null;

        if(sqlSessionListDB.isOpened()) {

            Cursor cursorRoomsResult = sqlSessionListDB.selectCursor(IEEESessionEngine.SESSION_LIST_TABLE,
                                                                   SESSION_LIST_COL_ROOM,
                                                                   IEEESessionEngine.SESSION_LIST_COL_SUBGROUP_ID + " LIKE \"" + escapeSql(strSubgroupID, '"') + "\"" +
                                                                           " AND " +
                                                                           IEEESessionEngine.SESSION_LIST_COL_DATE + " LIKE \"" + escapeSql(strDate, '"') + "\"",
                                                                   false);

            if(cursorRoomsResult != null && cursorRoomsResult.getCount() > 0) {

                String strTempReader;
                HashSet<String> readers = new HashSet<>();
                //
                while (cursorRoomsResult.moveToNext()) {
                    strTempReader = cursorRoomsResult.getString(0);
                    readers.add(strTempReader);
                }

                // convert set<String> to String[]
                straReaders = readers.toArray(new String[readers.size()]);

                cursorRoomsResult.close();
                sqlSessionListDB.closeDB();
            }

        }

        return straReaders;
    }

    /**
     * Counts rows of the active-subgroup table whose cell in the strSubgroup column is Member,
     * Chair, Corresponding Member, Secretary or Vice-Chair; other roles and empty cells are not
     * counted. Returns -1 when no cursor comes back, which keeps a failed query distinct from zero
     * members.
     */
    public int getMemberCountBySubgroupID(String strSubgroup) {
        MainActivity.gLogger.putt("IEEESessionEngine.getMemberCountBySubgroupID strSubgroup = %s\n", strSubgroup);

        int count = 0;
        // The same escaped name serves both as the selected column and in each condition.
        String strColumn = escapeSql(strSubgroup, '"');
        //
        Cursor cursor = m_sqlSubgroupActiveDB.selectCursor(SUBGROUP_ACTIVE_TABLE     ,
                                                           "\"" + strColumn + "\"" ,
                                                           "\"" + strColumn + "\" LIKE \"Member\" OR \"" +
                                                                  strColumn + "\" LIKE \"Chair\" OR \"" +
                                                                  strColumn + "\" LIKE \"Corresponding Member\" OR \"" +
                                                                  strColumn + "\" LIKE \"Secretary\" OR \"" +
                                                                  strColumn + "\" LIKE \"Vice-Chair\"",
                                                           false           );

        // check if cursor is valid
        if(cursor == null) return -1;

        count = cursor.getCount();

        cursor.close();
        return count;
    }

    /**
     * Each set...DB method opens the named file under the roster path and keeps the helper until
     * releaseResources.
     */
    public void setSubgroupListDB(String strDB) {

        MainActivity.gLogger.putt("IEEESessionEngine.setSubgroupListDB strDB = %s\n", strDB);
        m_sqlSubgroupListDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
    }

    public void setSubgroupActiveDB(String strDB) {

        MainActivity.gLogger.putt("IEEESessionEngine.setSubgroupActiveDB strDB = %s\n", strDB);

        m_sqlSubgroupActiveDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
    }

    public void setAttendeeDB(String strDB) {
        MainActivity.gLogger.putt("IEEESessionEngine.setAttendeeDB strDB = %s\n", strDB);

        m_sqlAttendeeDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
    }

    /**
     * Returns the NAME of the first subgroup-list row whose SUBGROUP_ID matches; it is used to
     * overwrite a session's name. Returns null if no cursor comes back.
     */
    private String getSubgroupListSessionName(String strSubgroupId) {
        MainActivity.gLogger.putt("IEEESessionEngine.getSubgroupListSessionName strSubgroupId = %s\n", strSubgroupId);
        String strName;

        Cursor cursor = m_sqlSubgroupListDB.selectCursor(IEEESessionEngine.SUBGROUP_LIST_TABLE,
                                                SUBGROUP_LIST_COL_NAME,
                                                SUBGROUP_LIST_COL_SUBGROUP_ID + " LIKE '" + escapeSql(strSubgroupId, '\'') + "'",
                                                false);

        // check if cursor is valid
        if(cursor == null) return null;

        cursor.moveToFirst();
        strName = cursor.getString(cursor.getColumnIndex(SUBGROUP_LIST_COL_NAME));

        cursor.close();
        return strName;
    }

    /**
     * Compares calendar days only, by formatting both dates as fixed-width yyyyMMdd digits in the
     * default time zone. Such strings sort in day order, so 0 means the same day and the sign
     * gives the order. If either date is null it returns 0, treating them as the same day.
     */
    private static int compareToDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd");
            return sdf.format(date1).compareTo(sdf.format(date2));
        }
        return 0;
    }

    /**
     * Dismisses the timer first, so startSessionTimer must have run. Each database is closed only
     * if it was set and is still open, so unset databases are passed over.
     */
    public void releaseResources() {
        MainActivity.gLogger.putt("IEEESessionEngine.releaseResources\n");

        m_sessionTimer.dismiss();
        //
        if(m_sqlSubgroupActiveDB                          != null &&
                                             m_sqlSubgroupActiveDB.isOpened()) m_sqlSubgroupActiveDB.closeDB();
        //
        if(m_sqlSubgroupListDB != null && m_sqlSubgroupListDB.isOpened()) m_sqlSubgroupListDB.closeDB();
        //
        if(m_sqlAttendeeDB     != null && m_sqlAttendeeDB.isOpened()) m_sqlAttendeeDB.closeDB();
    }

    ///////////////////////// countdown timer_clb implemetation  ///////////////////////

    @Override
    public void tick(IEEESession session, String strTime) {

        // START and IN_LAPSE1 mark the session active, while OUT and IN_LAPSE2 mark it inactive;
        // an unknown status leaves the flag as it was. The flag is updated before the callback
        // runs, so the callback already sees the new isSessionActive value.
        int iSessionStatus = session.getSessionStatus();

         switch (iSessionStatus) {
             case IEEESession.STATUS_OUT:
                 m_bIsSessionActive = false;
             break;
             case IEEESession.STATUS_START:
                 m_bIsSessionActive = true;
             break;
             case IEEESession.STATUS_IN_LAPSE1:
                 m_bIsSessionActive = true;
             break;
             case IEEESession.STATUS_IN_LAPSE2:
                 m_bIsSessionActive = false;
             break;
             default:
         }
         // pass it further to the caller
        m_countDown.tick(session, strTime);
    }

    /**
     * Ticks without a session and upload requests change no state here and go straight to the
     * constructor's callback.
     */
    @Override
    public void tick(String strTime) {
        // pass it further to the caller
        m_countDown.tick(strTime);
    }

    @Override
    public void upload(String strSubgroupID) {
        // pass it further to the caller
        m_countDown.upload(strSubgroupID);
    }

    /**
     * Opens the named file under the roster path and, if it opens, reads the header of its Sheet1
     * table; the list returned is the one created on the first line.
     */
    public ArrayList<ArrayList<String>>  getListOfEventsFromDB(String strDB) {
        // create instance and open a database
        ArrayList<ArrayList<String>> listEvents = new ArrayList<ArrayList<String>>();
        SQLiteHelper sqlEventDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strDB, false, true);
        if(sqlEventDB.isOpened()) {
            sqlEventDB.getHeader("Sheet1");
        }

        return listEvents;
    }

}
