/*
 * Keeps grid rows in a SQLite table named "data" inside a database file under the app folder, and
 * numbers the rows through the first column, N. open must run first, and setHeaders then rebuilds
 * the table whenever the column names change. A session offset maps a grid row index to a stored
 * row number, so setData and removeRow address the row at offset plus index. A new-row flag makes
 * addRow insert only one placeholder row until setData writes into it.
 */
package com.garrobex.grid;

import android.content.ContentValues;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

public class PersistentDataStorage {
    private SQLiteHelper mSqlHelper     = null;
    /**
     * Number of rows in the table. addRow numbers each new row m_iRows+1, and removeRow renumbers
     * the rest so that N stays 1..m_iRows.
     */
    private int m_iRows                 = 0;
    /**
     * Added to a grid row index to get its N value: an offset of 3 and row 2 address N=5.
     */
    private int m_iSessionOffs          = 0;

    private String[] m_Headers          = null;
    /**
     * While true, addRow inserts nothing. A placeholder insert or opening an existing table sets
     * it, and setData and setHeaders clear it.
     */
    private boolean m_bNewRowAdded      = false;

    static final public String DB_NAME  = "global_grid";

    public PersistentDataStorage(){
        /* NOP */
    }

    /**
     * Closes any previous handle before opening or creating the file. For an existing table the
     * offset starts at the row count, so this session's rows follow the stored ones: 12 stored
     * rows give offset 12. Returns whether the helper ended up open.
     */
    public boolean open(){
        MainActivity.gLogger.putt("PersistentDataStorage.open: %s\n", DB_NAME);

        if(mSqlHelper != null && mSqlHelper.isOpened()){
            mSqlHelper.closeDB();
        }

        mSqlHelper = new SQLiteHelper(Constants.FOLDER_PATH + "/" + DB_NAME + ".sql", false, true);
        if(mSqlHelper.isOpened()==false){
            mSqlHelper.createDB(Constants.FOLDER_PATH + "/" + DB_NAME + ".sql");
            m_iRows = 0;
            m_iSessionOffs = 0;
        } else {
            m_iRows = mSqlHelper.getRowsNumber("data");
            MainActivity.gLogger.putt("persist DB has %d rows\n", m_iRows);
            m_iSessionOffs = m_iRows;
            m_bNewRowAdded = true;

            m_Headers = mSqlHelper.getHeader("data");
        }
        return mSqlHelper.isOpened();
    }

    public void close(){
        MainActivity.gLogger.putt("PersistentDataStorage.close\n");

        if(mSqlHelper != null && mSqlHelper.isOpened()){
            mSqlHelper.closeDB();
        }
    }

    public void updateSessionOffsetRow(){
        MainActivity.gLogger.putt("PersistentDataStorage.updateSessionOffsetRow\n");

        m_iSessionOffs = m_iRows;
    }

    /**
     * The headers count as changed when none are stored, when the count differs, or when a
     * non-empty entry differs from the stored one; null or empty entries are skipped. A change
     * drops the table and its rows, recreates it with an int first column and VARCHAR for the
     * rest, and resets the counters.
     */
    public boolean setHeaders(String[] straHeaders){
        MainActivity.gLogger.putt("PersistentDataStorage.setHeaders: %d\n", straHeaders.length);

        boolean bHeadersChanged = false;

        if(m_Headers != null){
            if(m_Headers.length!=straHeaders.length)
                bHeadersChanged = true;
            else {
                for(int i=0; i<straHeaders.length; ++i){
                    if(straHeaders[i] != null && !(straHeaders[i].equals(m_Headers[i]))){
                        if(straHeaders[i]!= null && straHeaders[i].length()>0){

                            bHeadersChanged = true;
                            break;
                        }
                    }
                }
            }
        } else {
            bHeadersChanged = true;
        }
        if(bHeadersChanged){
            // The array is cloned, so later changes to the caller's array don't alter the stored
            // headers.
            m_Headers = straHeaders.clone();

            if(mSqlHelper.isTablePresent("data")){
                mSqlHelper.deleteTable("data");
            }
            String[] straTypes = new String[straHeaders.length];
            straTypes[0] = "int";
            for(int i=1; i<straTypes.length; ++i){
                straTypes[i] = "VARCHAR";
            }
            mSqlHelper.createTable("data", straHeaders, straTypes);
            m_iRows = 0;
            m_iSessionOffs = 0;
            m_bNewRowAdded = false;
        }
        return bHeadersChanged;
    }

    public void addRow(){
        MainActivity.gLogger.putt("PersistentDataStorage.addRow\n");

        if(!m_bNewRowAdded){
            ContentValues cv = new ContentValues();
            for(String sName:m_Headers){
                cv.putNull(sName);
            }
            // Every column is null except the first, which gets the next row number. The count and
            // the flag change only when the insert doesn't return -1.
            cv.put(m_Headers[0], m_iRows+1);
            long lID = mSqlHelper.insertData("data", cv);
            if(lID != -1L){
                m_iRows++;
                m_bNewRowAdded = true;
            }
        }
    }

    public void removeRow(int iRow){
        if(iRow < m_iRows){
            if(mSqlHelper != null && mSqlHelper.isOpened()){
                // Deletes by the "N" column, so the first header is expected to be named N;
                // m_iRows shrinks and later row numbers are shifted down by one.
                int iDeleted = m_iSessionOffs+iRow;
                mSqlHelper.deleteRow("data", "N=" + iDeleted);
                // Renumbers upward, so each target number was freed one step earlier: deleting N=2
                // of 5 moves 3→2, then 4→3, then 5→4.
                for(int n = iDeleted+1; n <= m_iRows; ++n){
                    mSqlHelper.updateData("data", m_Headers[0], String.valueOf(n-1), "N = " + n);
                }
                m_iRows--;
            }
        }
    }

    public void setData(int iRow, int iCol, String strData){
        MainActivity.gLogger.putt("PersistentDataStorage.setData\n");

        if(mSqlHelper != null && mSqlHelper.isOpened() && strData!=null){
            // Updates row N = offset + iRow, so offset 4 and row 3 update N=7. iCol indexes the
            // stored headers, and a null strData leaves the cell unchanged.
            String sCondition = "N = "+String.valueOf(m_iSessionOffs + iRow);
            mSqlHelper.updateData("data", m_Headers[iCol], strData, sCondition);
            m_bNewRowAdded = false;
        }
    }

    public void setSessionOffset(int iOffset){
        MainActivity.gLogger.putt("PersistentDataStorage.setSessionOffset: %d\n", iOffset);

        // Counts back iOffset rows from the end and stops at zero: 10 rows with an offset of 4
        // give 6, and with 12 give 0.
        m_iSessionOffs = m_iRows - iOffset;
        if(m_iSessionOffs < 0)
            m_iSessionOffs = 0;
    }


}
