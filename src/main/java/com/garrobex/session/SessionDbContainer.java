/*
 * Keeps an in-memory list of SessionBasic records (name, roster, status) mirrored in a SQLite
 * table, and fills the list from the database when the object is built. getInstance lazily creates
 * one shared instance, but the constructor is also public. The position-based name and roster
 * setters change only memory, while both setSessionStatus overloads also update the status column.
 * addSession inserts a row and then closes the connection, so later writers reopen it with openDB
 * before updating or deleting. save rewrites the whole table from the list, load rebuilds the list
 * from the table, and rows are matched to list entries by session name in SQL WHERE clauses.
 */
package com.garrobex.session;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * SessionDbContainer works with non-volatile store of session info
 */
@SuppressLint("DefaultLocale")
public class SessionDbContainer {

    //Database stuff
    protected static final String SESSION_TABLE = "main";
    /**
     * Column names. createMainTable puts an autoincrement N column first, so a selected row holds
     * N, session, roster and status at indexes 0 to 3, which load relies on.
     */
    protected static final String SESSION_FIELD_NAME = "session";
    protected static final String SESSION_FIELD_ROSTER = "roster";
    protected static final String SESSION_FIELD_STATUS = "status";
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static SessionDbContainer instance;

    /**
     * getAllSessions returns this same list object, so changes made through it alter the container
     * directly without touching the database.
     */
    public ArrayList<SessionBasic> sessions = new ArrayList<>();
    /**
     * Set by load during construction; load replaces it with a new helper on every call.
     */
    SQLiteHelper sql = null;

    /**
     * Building the object reads the database at once through load.
     */
    public SessionDbContainer(){
        load();
    }

    public static SessionDbContainer getInstance(){
        if (instance == null) {
            instance = new SessionDbContainer();
        }
        return instance;
    }


    /**
     * Changes only the in-memory entry. Positions at or beyond the list size are ignored.
     */
    public void setSessionName(int iPos, String strsessionName){
        if (sessions.size() > iPos) {
            sessions.get(iPos).setSessionName(strsessionName);
        }
    }

    /**
     * Returns "" for a position past the end, and setSessionStatus(int, int) then uses that value
     * as the name in its WHERE clause.
     */
    public String getSessionName(int iPos){
        if (sessions.size() > iPos) {
            return sessions.get(iPos).getSessionName();
        }
        return "";
    }

    /**
     * Sets the status in memory, then in the database if a helper exists. The connection is
     * reopened first because addSession leaves it closed.
     */
    public void setSessionStatus(int iPos, int isessionStatus){
        if (sessions.size() > iPos) {
            sessions.get(iPos).setSessionStatus(isessionStatus);
            // updating db
            if (sql!=null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.SESSION_CONTAINER_DB, true);
                }
                // The name is the only link between a list entry and its row, so every row with
                // this name receives the new status.
                String strsessionname=getSessionName(iPos);
                if((sql != null) && (sql.isOpened()) ) {
                    // quotes are doubled so the name stays inside the SQL literal
                    sql.updateData(SESSION_TABLE, SESSION_FIELD_STATUS,Integer.toString(isessionStatus), String.format("%s = '%s'", SESSION_FIELD_NAME, strsessionname.replace("'", "''")));
                }

            }
        }
    }

    // control through DB
    public void setSessionStatus(String strsessionname, int isessionStatus){
        // Only the first list entry with exactly this name is changed in memory, but the UPDATE
        // hits every row with that name. For the name O'Neil the clause becomes session =
        // 'O''Neil'. An unknown name leaves both memory and the database untouched.
        MainActivity.gLogger.putt("SessionDbContainer.setSessionStatus (%s:%d)\n", strsessionname,isessionStatus);
        int iPos=getIndexBysessionname(0,strsessionname);
        if (iPos>=0) {
            MainActivity.gLogger.putt("session found\n");
            sessions.get(iPos).setSessionStatus(isessionStatus);
            // updating db
            if ((sql!=null) && (!sql.isOpened())) {
                sql.openDB(Constants.SESSION_CONTAINER_DB, true);
            }
            if((sql != null) && (sql.isOpened()) ) {
                // quotes are doubled so the name stays inside the SQL literal
                sql.updateData(SESSION_TABLE, SESSION_FIELD_STATUS,Integer.toString(isessionStatus), String.format("%s = '%s'", SESSION_FIELD_NAME, strsessionname.replace("'", "''")));
                MainActivity.gLogger.putt("status changed\n");
            }
            else {
                MainActivity.gLogger.putt("database not opened,\n");
            }
        }
        else {
            MainActivity.gLogger.putt("session not found\n");
        }
    }

    /**
     * Returns -1 for a position past the end. getSessionStatusByName uses the same sentinel, so a
     * stored status of -1 looks the same as an absent session.
     */
    public int getSessionStatus(int iPos){
        if (sessions.size() > iPos) {
            return sessions.get(iPos).getSessionStatus();
        }
        return -1;
    }

    public int getSessionStatusByName(String  strsessionname){
        int iPos=getIndexBysessionname(0,strsessionname);
        if (iPos>=0) {
            return sessions.get(iPos).getSessionStatus();
        }
        return -1;
    }

    public ArrayList<SessionBasic> getAllSessions(){
        return sessions;
    }

    /**
     * The string passed in is stored as the roster, in memory only.
     */
    public void setSessionRoster(int iPos, String strsessionName){
        if (sessions.size() > iPos) {
            sessions.get(iPos).setSessionRoster(strsessionName);
        }
    }

    public String getSessionRoster(int iPos){
        if (sessions.size() > iPos) {
            return sessions.get(iPos).getSessionRoster();
        }
        return "";
    }

    /**
     * Builds a SessionBasic from the three values and hands it to the overload below, which does
     * the list and database work.
     */
    public void addSession(String strSessionName, int iStatus, String strRoster) {
        MainActivity.gLogger.putt("SessionDbContainer.addSession (%s)\n", strSessionName);
        SessionBasic session = new SessionBasic();
        session.setSessionName(strSessionName);
        session.setSessionRoster(strRoster);
        session.setSessionStatus(iStatus);
        addSession(session);
    }

    /**
     * Appends to the list before touching the database, with no check for duplicate names. If the
     * connection is closed, a new helper is created and createMainTable is called, and its result
     * is ignored. sql must already be non-null, which load ensures during construction.
     */
    public void addSession(SessionBasic session) {
        MainActivity.gLogger.putt("SessionDbContainer.addSession\n");
        sessions.add(session);
        if (!sql.isOpened()) {
            sql = new SQLiteHelper(Constants.SESSION_CONTAINER_DB, true, true);
            createMainTable();
        }
        if((sql != null) && (sql.isOpened()) ) {
            // adding to db
            MainActivity.gLogger.putt("Try to add session\n");
            ContentValues currentRow = new ContentValues();
            currentRow.put(SESSION_FIELD_NAME, session.getSessionName());
            currentRow.put(SESSION_FIELD_ROSTER, session.getSessionRoster());
            currentRow.put(SESSION_FIELD_STATUS, session.getSessionStatus());
            sql.insertData(SESSION_TABLE, currentRow);
            MainActivity.gLogger.putt("session added\n");
            // The connection is closed after every insert, which is why the status, remove and
            // save methods reopen it.
            close();
        }
    }

    /**
     * Acts only when the name is in the list. With bRemoveItem false the list entry stays while
     * its row and .sql file are deleted, so memory and the table differ until the next save or
     * load. The result of File.delete is ignored.
     */
    public void removesession(String strsessionName, boolean bRemoveItem) {
        MainActivity.gLogger.putt("removesession: %s\n", strsessionName);
        int iPos=getIndexBysessionname(0,strsessionName);
        if (iPos>=0){
            if (bRemoveItem) sessions.remove(iPos);
            // addSession closes the database after each insert, so it is reopened here
            if ((sql != null) && (!sql.isOpened())) {
                sql.openDB(Constants.SESSION_CONTAINER_DB, true);
            }
            if((sql != null) && (sql.isOpened()) ) {
                sql.deleteRow(SESSION_TABLE, String.format("%s='%s'", SESSION_FIELD_NAME, strsessionName.replace("'", "''")));
            }
            // Uses the same name + ".sql" pattern that getSessionFilesByStatus returns.
            File f = new File(Constants.SESSIONS_PATH, strsessionName + ".sql");
            f.delete();
            MainActivity.gLogger.putt("session removed\n");
        }
    }

    // remove
    public boolean removesession(int iPos) {
        // Unlike the name-based overload, this one leaves the .sql file in place. It returns the
        // deleteRow result, and returns false when no open helper is available.
        boolean bRes=false;
        // The name is read before removal, because remove shifts later entries down and a later
        // read would give the next session's name.
        String strsessionname=getSessionName(iPos);
        sessions.remove(iPos);
        if ((sql != null) && (!sql.isOpened())) {
            sql.openDB(Constants.SESSION_CONTAINER_DB, true);
        }
        if((sql != null) && (sql.isOpened()) ) {
            bRes = sql.deleteRow(SESSION_TABLE, String.format("%s='%s'", SESSION_FIELD_NAME, strsessionname.replace("'", "''")));
        }
        return bRes;
    }

    /**
     * Linear scan from iStartPos using an exact, case-sensitive comparison. Returns the first
     * matching index, or -1 when nothing matches.
     */
    private int getIndexBysessionname(int iStartPos, String strsessionName) {
        int iPos = -1;
        for(int i=iStartPos; i<sessions.size();i++){
            if (sessions.get(i).getSessionName().contentEquals(strsessionName)){
                iPos = i;
                break;
            }
        }
        return iPos;
    }

    /**
     * Same scan as getIndexBysessionname, but compares statuses. Returns the first index at or
     * after iStartPos, or -1.
     */
    public int getIndexByStatus(int iStartPos , int iStatus){
        int iPos = -1;
        for(int i=iStartPos; i<sessions.size();i++){
            if (sessions.get(i).getSessionStatus() == iStatus){
                iPos = i;
                break;
            }
        }
        return iPos;
    }

    /**
     * Statuses a=1, b=2, c=1 with iStatus 1 give {"a.sql", "c.sql"}. An empty array is returned
     * when nothing matches.
     */
    public String[] getSessionFilesByStatus(int iStatus){
        ArrayList<String> alFiles = new ArrayList<>();
        for (int i = 0; i < sessions.size() ; i++) {
            if(sessions.get(i).getSessionStatus() == iStatus){
                alFiles.add(sessions.get(i).getSessionName() + ".sql");
            }
        }
        String[] straFiles = new String[alFiles.size()];
        alFiles.toArray(straFiles);
        return straFiles;
    }

    /**
     * Each pass finds the first entry from iStartPos with the old status and sets the new one, in
     * memory and in the database. With statuses [1,2,1], changeStatus(0,1,3) changes index 0, then
     * index 2, and then the lookup returns -1. Entries before iStartPos are untouched.
     */
    public void changeStatus(int iStartPos , int iStatusOld, int iStatusNew ){
        int iPos=-1;
        while((iPos = getIndexByStatus(iStartPos, iStatusOld))!=-1){
            setSessionStatus(iPos,iStatusNew);
        }
    }

    // loading db to sessions
    public boolean load(){
        // Clears the list before opening the database, so if opening fails the container ends up
        // empty. Returns true whenever select yields a list, even an empty one.
        MainActivity.gLogger.putt("SessionDbContainer.load\n");
        MainActivity.gLogger.putt("current sessions number: %d\n",this.sessions.size());
        boolean bRes=false;
        this.sessions.clear();
        if((sql != null) && (sql.isOpened()) ) {
            sql.closeDB();
        }
        sql = new SQLiteHelper(Constants.SESSION_CONTAINER_DB, true, true);
        if((sql != null) && (sql.isOpened()) ) {
            sql.getHeader(SESSION_TABLE);
            ArrayList<String[]> sessions = sql.select(SESSION_TABLE, "*", null, true);
            if (sessions != null) {
                int isessionsNum = sessions.size();
                MainActivity.gLogger.putt("loading %d sessions\n",isessionsNum);
                for (int i = 0; i < isessionsNum; i++) {
                    SessionBasic session = new SessionBasic();
                    MainActivity.gLogger.putt("session #%s: %s\n",sessions.get(i)[0],sessions.get(i)[1]);
                    session.setSessionName(sessions.get(i)[1]);
                    session.setSessionRoster(sessions.get(i)[2]);
                    String status = sessions.get(i)[3]; // #4 field is a status
                    // The text NULL counts as status 0 and "2" becomes 2. Any other non-numeric
                    // text makes Integer.valueOf throw NumberFormatException, which ends loading
                    // part way through.
                    if(status.equals("NULL")) status="0";
                    session.setSessionStatus(Integer.valueOf(status));
                    this.sessions.add(session);
                }
                MainActivity.gLogger.putt("new sessions size: %d\n",this.sessions.size());
                bRes = true;
            }
            else {
                MainActivity.gLogger.putt("can't do selection from table\n");
                // A failed select is answered by creating the table so the next load can read it.
                // This call still returns false.
                createMainTable();
            }
        }
        return bRes;
    }

    /**
     * Names and types are paired by index, so both lists must stay in the same order. Returns the
     * createTable result.
     */
    private boolean createMainTable() {
        ArrayList<String> lstFieldVar = new ArrayList<>();
        ArrayList<String> lstFieldNames = new ArrayList<>();
        lstFieldNames.add("N");
        lstFieldNames.add(SESSION_FIELD_NAME);
        lstFieldNames.add(SESSION_FIELD_ROSTER);
        lstFieldNames.add(SESSION_FIELD_STATUS);
        lstFieldVar.add("INTEGER PRIMARY KEY AUTOINCREMENT");
        lstFieldVar.add("VARCHAR");
        lstFieldVar.add("VARCHAR");
        lstFieldVar.add("int");
        boolean bRes = sql.createTable(SESSION_TABLE, lstFieldNames, lstFieldVar);
        return bRes;
    }

    // saving sessions to db
    public boolean save(){
        // Replaces the table contents with the list by emptying the table and then bulk-inserting
        // every entry. With an empty list the table is left as it was and false is returned.
        // Otherwise true is returned once the insert has been issued, whatever insertBulkData
        // does.
        MainActivity.gLogger.putt("SessionDbContainer.save\n");
        boolean bRes = false;
        if (sessions == null){
            MainActivity.gLogger.putt("sessions not initialized, quit\n");
            return false;
        }
        // Reopens the database and makes sure the table exists before writing.
        if ((sql == null) || (!sql.isOpened())){
            sql = new SQLiteHelper(Constants.SESSION_CONTAINER_DB, true, true);
            createMainTable();
        }
        if((sql != null) && (sql.isOpened())) {
            if (sessions != null) {
                if (sessions.size() > 0){
                    ContentValues[] values = new ContentValues[sessions.size()];
                    ArrayList<String> lstFieldNames = new ArrayList<>();
                    lstFieldNames.add(SESSION_FIELD_NAME);
                    lstFieldNames.add(SESSION_FIELD_ROSTER);
                    lstFieldNames.add(SESSION_FIELD_STATUS);
                    //emptying table
                    sql.emptyTable(SESSION_TABLE);
                    // filling table
                    MainActivity.gLogger.putt("Try to save %d sessions\n",sessions.size());
                    // N is not filled in, so the database assigns fresh N values to every row.
                    for (int i=0;i<sessions.size();i++){
                        values[i] = new ContentValues();
                        values[i].put(lstFieldNames.get(0), sessions.get(i).getSessionName());
                        values[i].put(lstFieldNames.get(1), sessions.get(i).getSessionRoster());
                        values[i].put(lstFieldNames.get(2), sessions.get(i).getSessionStatus());
                    }
                    sql.insertBulkData(SESSION_TABLE, values);
                    bRes = true;
                }
            }
        }
        return bRes;
    }

    /**
     * Does nothing when there is no helper or it is already closed. Writers reopen the connection
     * through openDB.
     */
    public void close(){
        MainActivity.gLogger.putt("SessionDbContainer.close\n");
        if((sql != null) && (sql.isOpened())) {
            sql.closeDB();
        }
    }
}
