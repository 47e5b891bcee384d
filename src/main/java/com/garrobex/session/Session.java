/*
 * Each attendance session is an SQLite database file under Constants.SESSIONS_PATH, named after
 * the session, and every Session object uses one shared SQLiteHelper. createSession builds a main
 * table from a header whose first column becomes the autoincrement key, and openSession reopens an
 * existing file. getData turns each row into an Attendee, using the column names mapped in
 * RosterEngine. addAttendee either updates check-in and location for a scan id that is already
 * stored or inserts a new row. makeNonScannedDb copies the rows whose check-in and scan columns
 * are both non-null into a separate database file.
 */
package com.garrobex.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.garrobex.mobileattendance.Attendee;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.RosterEngine;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.io.File;
import java.util.ArrayList;

public class Session {


    /**
     * Static, so all Session objects share one connection, and opening or closing through one
     * object affects the others.
     */
    private static SQLiteHelper m_sqlHelper;
    private String m_strSessionName;


    public Session() {
        // Constructing a Session closes any database the shared helper has open.
        if (m_sqlHelper!=null&&m_sqlHelper.isOpened())
        {
            m_sqlHelper.closeDB();
        }

    }
    public void createSession(String strSessionName, String[] header){
        MainActivity.gLogger.putt("Session.createSession: %s\n", strSessionName);
        if (m_sqlHelper==null) {
            m_sqlHelper = new SQLiteHelper(Constants.SESSIONS_PATH + "/" + strSessionName, true, true);
        }
        else
        {
            // closeSession also clears m_strSessionName, and createSession never sets it, so
            // getSessionName returns null until openSession is called.
            closeSession();
            m_sqlHelper.createDB(Constants.SESSIONS_PATH + "/" + strSessionName);
        }
        String[] types = new String[header.length];
        // Column 0 always gets the key type, so header needs at least one entry. For example, the
        // header {N, Name, Id} gives the types {INTEGER PRIMARY KEY AUTOINCREMENT, VARCHAR,
        // VARCHAR}.
        types[0] = "INTEGER PRIMARY KEY AUTOINCREMENT";
        for (int i = 1; i < header.length; i++)
        {
            types[i] = "VARCHAR";
        }
        m_sqlHelper.createTable("main", header, types);
    }
    public boolean openSession(String strSessionName) {
        MainActivity.gLogger.putt("Session.openSession: %s\n", strSessionName);
        // The name is stored before the open attempt, so it stays set even when openDB returns
        // false.
        m_strSessionName = strSessionName;
        if (m_sqlHelper==null) {
            m_sqlHelper = new SQLiteHelper(Constants.SESSIONS_PATH + "/" + strSessionName, false, true);
        }
        if (m_sqlHelper.isOpened()) {
            m_sqlHelper.closeDB();
        }
        return m_sqlHelper.openDB(Constants.SESSIONS_PATH + "/" + strSessionName, true);
    }
    public void closeSession(){
        if (m_sqlHelper.isOpened()) {
            m_sqlHelper.closeDB();
        }
        m_strSessionName = null;
    }
    public String getSessionName() {
        return m_strSessionName;
    }
    public ArrayList<Attendee> getData() {
        // Returns null when no database is open or RosterEngine reports a wrong mapping. Otherwise
        // it returns a list, which is empty when no cursor comes back.
        if (m_sqlHelper.isOpened()){
            RosterEngine roster = RosterEngine.getInstance();
            if (roster.isMappingCorrect()){
                ArrayList<Attendee> attendees = new ArrayList<>();
                Cursor cursor = m_sqlHelper.selectCursor("main", "*", null, false);
                if (cursor != null) {
                    MainActivity.gLogger.putt("data from session: %d\n", cursor.getCount());
                    cursor.moveToFirst();
                    do {
                        String[] header = cursor.getColumnNames();
                        // Column lookups ignore case. Name and image columns may be missing (-1)
                        // and are then skipped, but the scan and check-in positions are used
                        // without a check, so those columns must exist.
                        int iNamePos = getColumnPos(RosterEngine.Mapping.m_strColumnName, header);
                        int iImagePos = getColumnPos(RosterEngine.Mapping.m_strColumnImage, header);
                        int iScanPos = getColumnPos(RosterEngine.Mapping.m_strColumnScan, header);
                        int iCheckInPos = getColumnPos(RosterEngine.Mapping.m_strColumnCheckin, header);

                        // Every column is also copied as a string, so the Attendee keeps the full
                        // row.
                        String[] values = new String[header.length];
                        for (int i = 0; i < header.length; i++) {
                            values[i] = cursor.getString(i);
                        }
                        Attendee attendee = new Attendee(header, values);
                        if (iNamePos != -1)
                            attendee.strName = cursor.getString(iNamePos);
                        if (iImagePos != -1)
                            attendee.strPhotoFile = cursor.getString(iImagePos);
                        attendee.strId = cursor.getString(iScanPos);
                        attendee.strCheckedIn = cursor.getString(iCheckInPos);
                        if (cursor.getColumnIndex("Location")!=-1){
                            attendee.strCoordinates = cursor.getString(cursor.getColumnIndex("Location"));
                        }
                        // The check-in value is stored in the Attendee's data under the column's
                        // spelling from the header.
                        attendee.setDataValue(header[iCheckInPos], attendee.strCheckedIn);

                        // A photo path containing a slash is cut to the part after the last slash.
                        // For example, "img/p.jpg" becomes "p.jpg", and when an image column
                        // exists it then becomes MEDIA_PIC_PATH + "/p.jpg".
                        if (isUrlPresent(attendee.strPhotoFile))
                            attendee.strPhotoFile = getPureFilename(attendee.strPhotoFile);
                        if (iImagePos != -1)
                            attendee.strPhotoFile = Constants.MEDIA_PIC_PATH + "/" + attendee.strPhotoFile;
                        attendees.add(attendee);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                else
                {
                    MainActivity.gLogger.putt("no data in session\n");
                }
                return attendees;
            }
        }
        return null;
    }
    private boolean isUrlPresent(String strImage) {
        return strImage != null && strImage.contains("/");
    }
    private String getPureFilename(String strImage){
        // Without a slash, lastIndexOf gives -1 and the whole string is returned.
        int iLastPos = strImage.lastIndexOf('/');
        return strImage.substring(iLastPos + 1);
    }
    private int getColumnPos(String strColumnName, String[] headers) {
        for (int i = 0; i < headers.length; i++){
            if (headers[i].equalsIgnoreCase(strColumnName))
                return i;
        }
        return -1;
    }

    public boolean addAttendee(Attendee l_attendee){
        MainActivity.gLogger.putt("Session addAttendee\n");
        // The scan id is escaped as an SQL string literal and compared with LIKE, which in SQLite
        // ignores ASCII case.
        String where = RosterEngine.Mapping.m_strColumnScan + " LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(l_attendee.getStrId()));
        ArrayList<String[]> strInfoValues = m_sqlHelper.select("main", "*", where, false);
        // Any non-null result from select is treated as an attendee already on record. Only
        // check-in is updated, plus Location when coordinates exist, and false is returned. True
        // means a new row was inserted.
        if (strInfoValues!=null) {
            String condition2 = RosterEngine.Mapping.m_strColumnScan + " LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(l_attendee.getStrId()));
            m_sqlHelper.updateData("main", RosterEngine.Mapping.m_strColumnCheckin, l_attendee.getStrCheckedIn(),condition2);
            if (l_attendee.getStrCoordinates()!= null){
                m_sqlHelper.updateData("main", "Location", l_attendee.getStrCoordinates(), condition2);
            }
            MainActivity.gLogger.putt("Session addAttendee updated\n");
            return false;
        }
        m_sqlHelper.insertData("main", l_attendee.getHeader(), l_attendee.getValues(), true);
        MainActivity.gLogger.putt("Session addAttendee added\n");
        return true;
    }
    public boolean makeNonScannedDb(String strAbsentDB) {
        MainActivity.gLogger.putt("Session makeNonScannedDb absent DB =%s\n",strAbsentDB);
        ContentValues[]cv=null;
        if (m_sqlHelper!=null)
        {
            String where=RosterEngine.Mapping.m_strColumnCheckin + " NOT NULL AND "+
                    RosterEngine.Mapping.m_strColumnScan + " NOT NULL";
            final Cursor crs=m_sqlHelper.selectCursor("main","*",where,false);
            // Any existing file at the target path is deleted before the copy database is created.
            File file=new File(strAbsentDB);
            if (file.exists()) {
                file.delete();
            }
            if (crs!=null)
            {
                SQLiteHelper tempDB=new SQLiteHelper(strAbsentDB,true,true);
                String[] straNames=crs.getColumnNames();
                // Every column, including the source key, is created as VARCHAR in the copy.
                String[] straTypes=new String[straNames.length];
                for (int i=0;i<straNames.length;i++)
                {
                    straTypes[i]="VARCHAR";
                }
                tempDB.createTable("main",straNames,straTypes);
                crs.moveToFirst();
                //Copy all the info to absent DB
                cv= new ContentValues[crs.getCount()];
                MainActivity.gLogger.putt("Session makeNonScannedDb detected %d rows\n",crs.getCount());
                for (int i=0;i<crs.getCount();i++)
                {
                    cv[i]=new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(crs, cv[i]);
                    crs.moveToNext();
                }

                tempDB.insertBulkData("main",cv);
                tempDB.closeDB();
                return true;
            }
        }
        // Returns false when there is no helper or the selection gave no cursor.
        return false;
    }
}
