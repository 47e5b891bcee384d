/*
 * Keeps the last scan time of each scanned string in an SQLite file at Constants.FOLDER_PATH, so
 * the filter survives restarts. The constructor opens or creates the database with table main,
 * which has an auto-numbered N, the scan text and a timestamp. The overridden DataFilter hooks
 * then look up, update or add a row for a given scan string. closeFilter and clearFilter act only
 * while the database is open.
 */
package com.garrobex.utils;

import android.content.ContentValues;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.util.ArrayList;

public class PersistentDataFilter  extends DataFilter {

    private final String DB_NAME= Constants.FOLDER_PATH+"/persistent_filter.sql";                                     //location of DB

    private SQLiteHelper sqlHelper=null;

    public PersistentDataFilter() {
        MainActivity.gLogger.putt("PersistentDataFilter\n");

        String[] fields=new String[]{"N", "scan", "timestamp"};
        String[] types=new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT","VARCHAR", "int"};
        sqlHelper=new SQLiteHelper(DB_NAME,false,true);
        // When the helper did not open the database, it is created here and table main added, so
        // the later queries have a table to use.
        if(sqlHelper.isOpened()==false) {
            sqlHelper.createDB(DB_NAME);
            sqlHelper.createTable("main", fields, types);
        }
    }

    @Override
    public void closeFilter() {
        MainActivity.gLogger.putt("closeFilter\n");
        if(sqlHelper.isOpened())
            sqlHelper.closeDB();
    }

    @Override
    public void clearFilter() {
        MainActivity.gLogger.putt("PersistentDataFilter.clearFilter\n");
        if(sqlHelper.isOpened())
            sqlHelper.emptyTable("main");
    }

    @Override
    protected Long getFilterTime(String strData) {
        MainActivity.gLogger.putt("getFilterTime for %s\n",strData);
        // Single quotes are doubled so a value like O'Brien stays inside the SQL string literal;
        // matching uses LIKE rather than =.
        ArrayList<String[]> strValues=sqlHelper.select("main", "timestamp", "scan LIKE '" + strData.replace("'", "''") + "'", false);
        // A null from select means no row exists for this string; otherwise only the first row's
        // timestamp is used, parsed with Long.decode.
        if(strValues!=null) {
            String[] timestamps = strValues.get(0);
            MainActivity.gLogger.putt("found timestamp %s, %d\n", timestamps[0], Long.decode(timestamps[0]));
            return Long.decode(timestamps[0]);
        } else
            return null;
    }

    @Override
    protected void updateFilterTime(String strData, long lTime) {
        MainActivity.gLogger.putt("updateFilterTime: %s\n",strData);
        // Sets the timestamp on every row whose scan matches, using the same quote escaping as
        // getFilterTime.
        sqlHelper.updateData("main", "timestamp", lTime, "scan LIKE '"+strData.replace("'", "''")+"'");
        MainActivity.gLogger.putt("key is updated\n");
    }

    @Override
    protected void insertData(String strData, long lTime) {
        MainActivity.gLogger.putt("insertData\n");
        ContentValues values = new ContentValues();
        values.put("scan", strData);                                                     //scanned data
        values.put("timestamp", lTime);                                                  //new scanning time
        sqlHelper.insertData("main",values);
        MainActivity.gLogger.putt("key is inserted\n");
    }
}
