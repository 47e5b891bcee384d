package com.garrobex.serialdevicemanager.settings;

import android.content.ContentValues;

import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.SQLiteHelper;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * implements a simple duplicate filter backed by a database.
 * <p/>
 * if a key isn't found, a new entry is added, and true is returned.
 * The timestamp is the time the request to add was made, in Unix ms.
 */
public class PersistentDataFilter extends DataFilterSDM {

    private SQLiteHelper dbHelper = null;

    /**
     * Creates the database and its "main" table (N, scan, timestamp) only when opening an existing
     * one fails.
     */
    public PersistentDataFilter() {
        SdmHandler.gLogger.putt("PersistentDataFilter\n");
            String[] names = {"N", "scan", "timestamp"};
            String[] sqlTypes = {"INTEGER PRIMARY KEY AUTOINCREMENT", "VARCHAR", "int"};
            // uses a DB - create it if it's not already there
            dbHelper = new SQLiteHelper(ConstantsSdm.PERSISTENT_FILTER_DB, false, true);
            if(!dbHelper.isOpened()){
                // db hasn't been initialized, create db and table
                dbHelper.createDB(ConstantsSdm.PERSISTENT_FILTER_DB);
                dbHelper.createTable("main", names, sqlTypes);
            }
    }

    /**
     * close the DataFilter.
     * This doesn't clear the filter, it simply closes its database.
     */
    @Override
    public void reset() {
        SdmHandler.gLogger.putt("closeFilter\n");
        if(dbHelper.isOpened()){
            dbHelper.closeDB();
        }
    }

    /**
     * Clear the DataFilter's contents
     */
    @Override
    public void clear() {
        SdmHandler.gLogger.putt("PersistentDataFilter.clearFilter\n");
        if(dbHelper.isOpened()){
            dbHelper.emptyTable("main");  // delete all the entries
        }
    }

    /**
     * is used exclusively by base class to find out what the last filter time is.
     * @param aKey keystring to find
     * @return time in MS the key was last seen.
     */
    @Override
	protected Long findLastSeenTime(String aKey){
        String[] data;
        SdmHandler.gLogger.putt("PersistentDataFilter getFilterTime for %s\n", aKey);
        // LIKE is used here while acceptScanData uses '=', so a key containing % or _ can match
        // other rows; quotes are doubled to keep the key inside the literal.
        ArrayList<String[]> lastSeen = dbHelper.select("main", "timestamp", "scan LIKE '"+escapeSql(aKey)+"'", false);
        if (lastSeen != null && lastSeen.size() > 0) {
            data = lastSeen.get(0);
            SdmHandler.gLogger.putt("found timestamp %s, %d\n", data[0], Long.decode(data[0]));
            // Only the first matching row's timestamp is returned; the value is parsed with
            // Long.decode, so a stored text that is not a number throws NumberFormatException.
            return Long.decode(data[0]);
        }
        // Null, not zero, means the key has never been seen.
        return null;
    }

    /**
     * is used exclusively by base class to update.
     * @param aKey to be updated
     * @param aTime time in ms asociated with last seen.
     */
    @Override
	protected void updateEntry(String aKey, long aTime) {
        SdmHandler.gLogger.putt("PersistentDataFilter updateFilterTime: %s\n", aKey);
        // Rewrites the timestamp of every row whose scan matches the pattern, not just one row.
        dbHelper.updateData("main", "timestamp", aTime, "scan LIKE '"+escapeSql(aKey)+"'");
    }

    /**
     * is used exclusively by base class to insert.
     * @param aKey to be inserted
     * @param aTime with key
     */
    @Override
	protected void insertEntry(String aKey, long aTime) {
        SdmHandler.gLogger.putt("PersistentDataFilter insertData\n");
        ContentValues values = new ContentValues();
        values.put("scan", aKey);
        values.put("timestamp", aTime);
        dbHelper.insertData("main", values);
        SdmHandler.gLogger.putt("key is inserted\n");
    }

    /**
     * return value indicates if this scan data should be accepted or not
     * Updates internal map containing filter history
     *
     *@param aKeyStr keystring for key
     * @return true if the filter list was updated, else false, indicating ignore this
     */
    @Override
    public boolean acceptScanData(String aKeyStr) {
        // Any existing row rejects the key, whatever its age, so a key is accepted only the first
        // time it is seen until clear() empties the table.
        ArrayList<String[]> lastSeen = dbHelper.select("main", "*", "scan='"+escapeSql(aKeyStr)+"'", false);
        if(lastSeen != null && lastSeen.size() > 0) {
            return false;
        } else {
            // The insert time is the wall-clock time of this call in Unix ms.
            insertEntry(aKeyStr, Calendar.getInstance().getTimeInMillis());
            return true;
        }
    }

    @Override
    public int getEntryCount() {
        // Returns 0 rather than failing once reset() has closed the database.
        if (dbHelper != null && dbHelper.isOpened())  {
            return (int)dbHelper.getRowCount("main");
        }
        return 0;
    }

    // doubles single quotes so the key can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // Null passes through unchanged; "O'Neil" becomes "O''Neil".
        return value == null ? null : value.replace("'", "''");
    }
}
