/*
 * Keeps one SQLite roster database open at a time so a setup screen can open a roster by file name
 * under Constants.ROSTER_PATH, read a table's column headers and close it again. The connection
 * lives in a static field, so every instance of this class shares it and opening through one
 * instance replaces what another opened. openRoster must run before getHeaders, because m_sqlDB
 * stays null until the first open.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

public class IEEEValidationSetupDataProvider
{
    /**
     * Static, so the single helper and its open database are shared by all instances and outlive
     * any one of them.
     */
    private static SQLiteHelper m_sqlDB = null;

    /* *************************************************************************************************
	 * DB manipulation
	 ***************************************************************************************************/
    public boolean openRoster (String DB)
    {
        MainActivity.gLogger.putt ("IEEEValidationSetupDataProvider openRoster: DB =  %s\n",DB);
        // The first open builds the helper. Later opens reuse the same helper object and point it
        // at the new file instead of creating another.
        if (m_sqlDB == null)
            m_sqlDB = new SQLiteHelper (Constants.ROSTER_PATH + "/"+ DB,false,true);
        else
        {
            // Closes the current database before reopening, so switching rosters never leaves the
            // previous file open.
            closeRoster ();
            m_sqlDB.openDB(Constants.ROSTER_PATH + "/"+ DB,true);
        }
        // The result reports whether the database actually opened, so callers can detect a missing
        // or unreadable file.
        return  m_sqlDB.isOpened();
    }

    public void closeRoster ()
    {
        MainActivity.gLogger.putt ("IEEEValidationSetupDataProvider closeSourceRoster\n");
        // Safe to call before any open or twice in a row. It does nothing unless a helper exists
        // and is currently open.
        if (m_sqlDB != null && m_sqlDB.isOpened ())
            m_sqlDB.closeDB ();
    }

    /* *************************************************************************************************
	 * Table manipulation
	 ***************************************************************************************************/
    // read column headers for selected table
    public  String[] getHeaders (String tableName)
    {
        MainActivity.gLogger.putt ("IEEEValidationSetupDataProvider     public  String[] getHeaders (String tableName) \n");
        // Reads from whichever roster was opened last, so a roster must be open first.
        return m_sqlDB.getHeader (tableName);
    }




}
