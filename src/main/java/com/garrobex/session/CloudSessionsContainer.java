/*
 * Keeps SessionBasic name and roster pairs in a list that mirrors the table main of a local SQLite
 * database, reached through a lazily created shared instance. The constructor calls load, which
 * clears the list, reopens the database and fills the list from its rows. If selection fails, load
 * creates the table instead. addSession appends to the list, inserts one row and then closes the
 * database, while save empties the table and bulk-inserts the whole list. The position-based
 * getters and setters ignore positions at or past the list size, and reads then return an empty
 * string.
 */
package com.garrobex.session;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class CloudSessionsContainer {
    public ArrayList<SessionBasic> sessions = new ArrayList<SessionBasic>();
    /**
     * Created on the first getInstance call. The constructor is also public, so other instances
     * can exist, and each one loads from the same database file.
     */
    private static CloudSessionsContainer instance = null;
    SQLiteHelper sql= null;
    protected static final String SESSION_TABLE="main";
    protected static final String SESSION_FIELD_NAME="session";
    protected static final String SESSION_FIELD_ROSTER="roster";

    public static CloudSessionsContainer getInstance()
    {
        if (instance==null)
        {
            instance=new CloudSessionsContainer();
        }
        return instance;
    }
    public void setSessionName(int iPos, final String strsessionName)
    {
        if (sessions.size()>iPos)
            {sessions.get(iPos).setSessionName(strsessionName);}
    }
    public String getSessionName(int iPos)
    {
        if (sessions.size()>iPos)
        {
            return sessions.get(iPos).getSessionName();
        }
        return "";
    }
    public ArrayList<SessionBasic> getAllSessions()
    {
        return sessions;
    }

    public void setSessionRoster(int iPos,final String strsessionName)
    {
        if (sessions.size()>iPos)
        {sessions.get(iPos).setSessionRoster(strsessionName);}
    }
    public String getSessionRoster(int iPos)
    {
        if (sessions.size()>iPos)
        {
            return sessions.get(iPos).getSessionRoster();
        }
        return "";
    }
    public CloudSessionsContainer()
    {
        load();
    }
    public void addSession(String strSessionName, String strRoster)
    {
        MainActivity.gLogger.putt("SessionDbContainer.addSession (%s)\n",strSessionName);
        SessionBasic sessToAdd=new SessionBasic();
        sessToAdd.setSessionName(strSessionName);
        sessToAdd.setSessionRoster(strRoster);
        addSession(sessToAdd);
    }
    public void addSession(SessionBasic session)
    {
        MainActivity.gLogger.putt("SessionDbContainer.addSession\n");
        sessions.add(session);
        // addSession closes the connection at its end, so every later call reopens the database
        // here and tries to create the table before inserting.
        if (!sql.isOpened())
        {
            sql=new SQLiteHelper(Constants.CLOUD_SESSION_CONTAINER_DB,true,true);
            createMainTable();
        }
        // If the database still cannot be opened, the session stays in the list but gets no
        // matching row.
        if (sql==null||(!sql.isOpened()))
        {
            return;
        }
        MainActivity.gLogger.putt("Try to add cloud session\n");
        ContentValues val=new ContentValues();
        val.put(SESSION_FIELD_NAME, session.getSessionName());
        val.put(SESSION_FIELD_ROSTER, session.getSessionRoster());

        sql.insertData(SESSION_TABLE, val);
        MainActivity.gLogger.putt("cloud session added\n");
        // Closing after each insert means the next addSession or save must reopen the database.
        close();
    }

    //returns -1 if sessionName not found
    private int getIndexBysessionname(int iStartPos, String strsessionName)
    {
        int iRes=-1;
        // The scan starts at iStartPos and needs an exact contentEquals match. A start at or past
        // the size skips the loop and returns -1.
        for (int i=iStartPos;i<sessions.size();i++)
        {
            if ((sessions.get(i)).getSessionName().contentEquals(strsessionName))
            {
                iRes=i; break;
            }
        }
        return iRes;

    }


    public boolean load()
    {
        MainActivity.gLogger.putt("SessionDbContainer.load\n");
        MainActivity.gLogger.putt("current sessions number: %d\n",sessions.size());
        boolean bRes = false;
        // The list is cleared before the database is opened, so a failed open leaves it empty and
        // load returns false.
        sessions.clear();
        if (sql!=null&&sql.isOpened())
        {
            sql.closeDB();
        }
        sql=new SQLiteHelper(Constants.CLOUD_SESSION_CONTAINER_DB,true,true);
        if (sql.isOpened())
        {
            sql.getHeader(SESSION_TABLE);
            // This local variable hides the field, which is why rows are added through
            // this.sessions below.
            ArrayList<String[]> sessions = sql.select(SESSION_TABLE, "*", null,true);
            if (sessions!=null)
            {
                int isessionsNum = sessions.size();
                MainActivity.gLogger.putt("loading %d sessions\n",isessionsNum);
                int i;
                for ( i=0;i<isessionsNum;i++)
                {
                    SessionBasic currSession=new SessionBasic();
                    // Rows are read by position. Column 0 is the autoincrement N, 1 is the session
                    // name and 2 is the roster, matching the column order in createMainTable.
                    MainActivity.gLogger.putt("session #%s: %s\n",sessions.get(i)[0],sessions.get(i)[1]);
                    currSession.setSessionName(sessions.get(i)[1]);
                    currSession.setSessionRoster(sessions.get(i)[2]);
                    this.sessions.add(currSession);
                }
                MainActivity.gLogger.putt("new sessions size: %d\n",this.sessions.size());
                bRes=true;
            }
            else
            {
                MainActivity.gLogger.putt("can't do selection from table\n");
                // A null selection is treated as a missing table. bRes stays false even after the
                // table is created, and the list stays empty.
                createMainTable();
            }
        }
        return bRes;
    }

    private boolean createMainTable()
    {
        // The names and types lists pair up by index: N becomes the autoincrement key, and session
        // and roster are VARCHAR.
        ArrayList<String> lstFieldVar = new ArrayList<String>();
        ArrayList<String> lstFieldNames=new ArrayList<String> ();
        lstFieldNames.add("N");
        lstFieldNames.add(SESSION_FIELD_NAME);
        lstFieldNames.add(SESSION_FIELD_ROSTER);
        lstFieldVar.add("INTEGER PRIMARY KEY AUTOINCREMENT");
        lstFieldVar.add("VARCHAR");
        lstFieldVar.add("VARCHAR");

        boolean bRes= sql.createTable(SESSION_TABLE, lstFieldNames, lstFieldVar);
        return bRes;
    }
    public boolean save()
    {
        MainActivity.gLogger.putt("SessionDbContainer.save\n");
        ContentValues[]val=null;
        boolean bRes=false;
        if (sessions==null)
        {
            MainActivity.gLogger.putt("sessions not initialized, quit\n");
            return false;
        }

        // With no open connection, save builds a new helper and tries to create the table. Whether
        // it actually opened is checked on the next step.
        if ((sql==null)||(!sql.isOpened()))
        {
            sql=new SQLiteHelper(Constants.CLOUD_SESSION_CONTAINER_DB,true,true);
            createMainTable();
        }
        if ((!sql.isOpened()))
        {
            return false;
        }

        // An empty list returns false before emptyTable runs, so saving no sessions leaves the
        // stored rows in place.
        if (sessions==null||sessions.size()<=0)
            return false;
        val=new ContentValues[sessions.size()];

        ArrayList<String> lstFieldNames = new ArrayList<String>();
        lstFieldNames.add(SESSION_FIELD_NAME);
        lstFieldNames.add(SESSION_FIELD_ROSTER);
        // The table is wiped and refilled from the list, so N values are assigned anew on every
        // save.
        sql.emptyTable(SESSION_TABLE);
        MainActivity.gLogger.putt("Try to save %d sessions\n",sessions.size());
        for (int i=0;i<sessions.size();i++)
        {
            val[i] = new ContentValues();
            val[i].put(lstFieldNames.get(0), sessions.get(i).getSessionName());
            val[i].put(lstFieldNames.get(1), sessions.get(i).getSessionRoster());
        }
        sql.insertBulkData(SESSION_TABLE, val);
        bRes = true;

        return bRes;
    }
    public void close() {
        MainActivity.gLogger.putt("SessionDbContainer.close\n");
        if (sql!=null&&(sql.isOpened())){
            sql.closeDB();
        }
    }

    /**
     * Empties the list, and also the table when a connection is open. After addSession has closed
     * the connection, only the list is cleared.
     */
    public void clear()
    {
        MainActivity.gLogger.putt("CloudSessionContainer.clear\n");
        MainActivity.gLogger.putt("SessionDbContainer.close\n");
        sessions.clear();
        if (sql!=null&&(sql.isOpened())){
            sql.emptyTable(SESSION_TABLE);
        }
    }
}
