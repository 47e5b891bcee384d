/*
 * Keeps an in-memory list of grid records and mirrors it to a table named main in the grid
 * container database through one shared SQLiteHelper. Each setter changes the list entry first,
 * then reopens the connection if it is closed and updates the table row whose listname matches;
 * getters read only the list. load() rebuilds the list from the table, adding columns an older
 * table lacks, and save() empties the table and writes every entry back. addGrid and removeGrid
 * insert or delete single rows; name-based removal also deletes the pictures listed in the grid's
 * own image table and that grid's .sql file. Lookups by name stop at the first match, so with
 * duplicate names only the first entry is read or changed in memory.
 */
package com.garrobex.grid;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * String.format is called without a Locale throughout this class; the annotation silences the lint
 * warning for that.
 */
@SuppressLint("DefaultLocale")
public class MGListContainer {
    /**
     * The iPos arguments of the methods below are indexes into this list, whose order follows
     * load() and addGrid().
     */
    public ArrayList<MGBasicList> items = new ArrayList<MGBasicList>();
    /**
     * Null until load(), addGrid() or save() creates a helper, and it may be closed between calls
     * because addGrid() closes it after inserting, which is why each writer checks isOpened() and
     * reopens before updating.
     */
    SQLiteHelper sql = null;

    // escape single quotes for use inside an SQL string literal
    private static String escapeSql(String str) {
        // Doubling each quote lets a name like a'b sit inside the quoted WHERE literal as a''b;
        // null passes through as null.
        return (str == null ? null : str.replace("'", "''"));
    }

    public void setListName(int iPos, String strListName) {
        // Only the upper bound is checked, so iPos must be non-negative; an out-of-range position
        // changes nothing in memory or in the table.
        if (this.items.size() > iPos) {
            this.items.get(iPos).setListName(strListName);
        }
    }

    public String getListName(int iPos) {
        if (this.items.size() > iPos) {
            return (this.items.get(iPos).getListName());
        }
        // An empty string, not null, marks an out-of-range position.
        return ("");
    }

    public void setListStatus(int iPos, int iListStatus) {
        if (this.items.size() > iPos) {
            // The list is updated before the database, so the in-memory status changes even if the
            // connection cannot be opened.
            this.items.get(iPos).setListStatus(iListStatus);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            String strListname = getListName(iPos);
            if (sql != null) {
                if (sql.isOpened()) {
                    // The row is matched by name, not by position, so every table row carrying
                    // that name receives the new status.
                    sql.updateData("main", "status", Integer.toString(iListStatus), String.format("listname = '%s'", escapeSql(strListname)));
                }
            }
        }
    }

    public void setListStatus(String strListname, int iListStatus) {
        MainActivity.gLogger.putt("MGListContainer.setListStatus (%s:%d)\n", strListname, iListStatus);
        // Searches from the start of the list and takes the first entry with this exact name.
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            MainActivity.gLogger.putt("grid found\n");
            this.items.get(iPos).setListStatus(iListStatus);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            if (sql != null && sql.isOpened()) {
                sql.updateData("main", "status", Integer.toString(iListStatus), String.format("listname = '%s'", escapeSql(strListname)));
                MainActivity.gLogger.putt("status changed\n");
            } else {
                MainActivity.gLogger.putt("database not opened,\n");
            }
        } else {
            MainActivity.gLogger.putt("grid not found\n");
        }
    }

    public int getListStatus(int iPos) {
        if (this.items.size() > iPos) {
            return (this.items.get(iPos).getListStatus());
        }
        // -1 matches no status constant, so callers can tell a bad position from a real status.
        return (-1);
    }

    public int getListStatusByName(String strListname) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            return (this.items.get(iPos).getListStatus());
        }
        return (-1);
    }

    public void setListRowNumber(int iPos, int iListRowNumber) {
        if (this.items.size() > iPos) {
            this.items.get(iPos).setListRowNumber(iListRowNumber);
            String strListname = getListName(iPos);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            if (sql != null) {
                if (sql.isOpened()) {
                    sql.updateData("main", "rows_number", Integer.toString(iListRowNumber), String.format("listname = '%s'", escapeSql(strListname)));
                }
            }
        }
    }

    public void setListRowNumber(String strListname, int iListRowNumber) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            this.items.get(iPos).setListRowNumber(iListRowNumber);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            if (sql != null) {
                if (sql.isOpened()) {
                    sql.updateData("main", "rows_number", Integer.toString(iListRowNumber), String.format("listname = '%s'", escapeSql(strListname)));
                }
            }
        }
    }

    public int getListRowNumber(int iPos) {
        if (this.items.size() > iPos) {
            return (this.items.get(iPos).getListRowNumber());
        }
        return (-1);
    }

    public int getListRowNumberByName(String strListname) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            return (this.items.get(iPos).getListRowNumber());
        }
        return (-1);
    }

    /**
     * Builds prefix_serial_yymmdd_HHMMSS from the current time with two-digit fields and a 24-hour
     * clock. Spaces in the prefix become underscores before the format; validateName then drops
     * any other disallowed character but keeps '/', which the final replace turns into '_'. For
     * example prefix "Site A" and serial "12/3" give Site_A_12_3_ followed by the date and time
     * digits.
     */
    public final static String getDefaultListName(String strPrefix, String strSN) {
        String strName;
        Calendar cal = Calendar.getInstance();
        strName = String.format("%s_%s_%ty%tm%td_%tH%tM%tS", strPrefix.replace(" ", "_"), strSN, cal, cal, cal, cal, cal, cal);

        return (validateName(strName).replace("/", "_"));
    }

    /**
     * Accepts letters and digits as Character.isLetterOrDigit defines them, including non-ASCII
     * ones, plus '_', '.' and '/'; an empty name has no characters to reject and returns true.
     */
    public final static boolean isGridValid(String strGridName) {
        for (int i = 0; i < strGridName.length(); i++) {
            if (!(Character.isLetterOrDigit(strGridName.charAt(i)) || strGridName.charAt(i) == '_' || strGridName.charAt(i) == '.' || strGridName.charAt(i) == '/')) {
                return (false);
            }
        }
        return (true);
    }

    /**
     * Drops disallowed characters instead of replacing them, so "a b-c" becomes "abc" and a name
     * made only of such characters becomes an empty string.
     */
    public final static String validateName(String strGridName) {
        String strValidGridName = "";
        for (int i = 0; i < strGridName.length(); i++) {
            if ((Character.isLetterOrDigit(strGridName.charAt(i)) || strGridName.charAt(i) == '_' || strGridName.charAt(i) == '.' || strGridName.charAt(i) == '/')) {
                strValidGridName += strGridName.charAt(i);
            }
        }
        return (strValidGridName);
    }

    public void setListCid(String strListname, String strCid) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            this.items.get(iPos).setListCid(strCid);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            if (sql != null) {
                if (sql.isOpened()) {
                    sql.updateData("main", "CID", strCid, String.format("listname = '%s'", escapeSql(strListname)));
                }
            }
        }
    }

    public String getListCidByName(String strListname) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            return (this.items.get(iPos).getListCid());
        }
        return (null);
    }


    public void setListSlot(String strListname, int iSlot) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            this.items.get(iPos).setListSlot(iSlot);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            if (sql != null) {
                if (sql.isOpened()) {
                    sql.updateData("main", "slot", Integer.toString(iSlot), String.format("listname = '%s'", escapeSql(strListname)));
                }
            }
        }
    }

    public int getListSlotByName(String strListname) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            return (this.items.get(iPos).getListSlot());
        }
        // 0 is also the default slot, so an unknown name cannot be told apart from a grid in slot
        // 0.
        return (0);
    }

    public void setListGroupId(String strListname, String strGroupId) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            this.items.get(iPos).setListGroupId(strGroupId);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            if (sql != null) {
                if (sql.isOpened()) {
                    sql.updateData("main", "group_id", strGroupId, String.format("listname = '%s'", escapeSql(strListname)));
                }
            }
        }
    }

    public String getListGroupIdByName(String strListname) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            return (this.items.get(iPos).getListGroupId());
        }
        // Null, unlike the empty string from getListName, marks an unknown name here.
        return (null);
    }

    public void setListCihInvType(String strListname, int iCihInvType) {
        MainActivity.gLogger.putt("setListCihInvType: %s-%d\n", strListname, iCihInvType);
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            this.items.get(iPos).setListIslCihInvType(iCihInvType);
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
            }
            if (sql != null) {
                if (sql.isOpened()) {
                    sql.updateData("main", "cih_inventory_type", String.valueOf(iCihInvType), String.format("listname = '%s'", escapeSql(strListname)));
                }
            }
        }
    }

    public int getListCihInfTypeByName(String strListname) {
        int iPos = getIndexByListname(0, strListname);
        if (iPos >= 0) {
            return (this.items.get(iPos).getListIslCihInvType());
        }
        // 0 is returned for an unknown name, the same value a grid holds when no inventory type
        // was set.
        return (0);
    }

    /**
     * No check for an existing name is made, so adding a name twice gives two list entries and two
     * table rows.
     */
    public void addGrid(String strListName, int iStatus, int iRows, String strCid, int iSlot, String strGroupId,
                        boolean bIslPersistentData, int iCihInvType) {
        MainActivity.gLogger.putt("MGListCOntainer.addGrid (%s)\n", strListName);
        MGBasicList list = new MGBasicList();
        list.setListName(strListName);
        list.setListStatus(iStatus);
        list.setListRowNumber(iRows);
        list.setListCid(strCid);
        list.setListSlot(iSlot);
        list.setListGroupId(strGroupId);
        list.setListIslPersistentData(bIslPersistentData);
        list.setListIslCihInvType(iCihInvType);
        this.items.add(list);
        // A fresh helper is built instead of reopening the old one, and the main table is created
        // on it before the insert.
        if (sql == null || !sql.isOpened()) {
            sql = new SQLiteHelper(Constants.GRID_CONTAINER_DB, true, true);
            createMainTable();
        }
        if (sql != null) {
            if (sql.isOpened()) {
                MainActivity.gLogger.putt("Try to add grid\n");
                ContentValues values = new ContentValues();
                // Column N is left out because createMainTable declares it as an autoincrement key
                // that fills itself.
                values.put("listname", strListName);
                values.put("status", iStatus);
                values.put("rows_number", iRows);
                values.put("CID", strCid);
                values.put("slot", iSlot);
                values.put("group_id", strGroupId);
                values.put("isl_persistent_data", (bIslPersistentData ? 1 : 0));
                values.put("cih_inventory_type", iCihInvType);
                sql.insertData("main", values);
                MainActivity.gLogger.putt("grid added\n");
                // Closing here leaves sql non-null but closed, so the setters and removeGrid
                // reopen it on their next call.
                close();
            }
        }
    }

    public void removeGrid(String strListName, boolean bRemoveItem) {
        MainActivity.gLogger.putt("removeGrid: %s\n", strListName);
        int iPos = getIndexByListname(0, strListName);
        if (iPos >= 0) {
            // With bRemoveItem false the entry stays in the list while its table row, pictures and
            // .sql file are still removed.
            if (bRemoveItem) {
                this.items.remove(iPos);
            }
            // A connection closed by addGrid is reopened before the row is deleted.
            if (sql != null) {
                if (!sql.isOpened()) {
                    sql.openDB(Constants.GRID_CONTAINER_DB, true);
                }
                if (sql.isOpened()) {
                    sql.deleteRow("main", String.format("listname='%s'", escapeSql(strListName)));
                }
            }
            // Runs before the .sql file is deleted because it reads the picture names from the
            // image table inside that file; these file deletions happen even when sql is null and
            // no table row was removed.
            deleteImages(strListName);
            // The grid's own database sits in FOLDER_PATH as <listname>.sql; the result of
            // delete() is ignored.
            File sqlFile = new File(Constants.FOLDER_PATH, strListName + ".sql");
            sqlFile.delete();
            MainActivity.gLogger.putt("grid removed\n");
        }
    }

    /**
     * Opens the grid's own database, selects every image row with at least one non-null column
     * from index 1 onward, and deletes each non-null value it reads as a file name under
     * MEDIA_PIC_TAKEN.
     */
    private void deleteImages(String strListName) {
        SQLiteHelper sqlGrid = new SQLiteHelper(Constants.FOLDER_PATH + "/" + strListName + ".sql", false, true);
        if (sqlGrid.isOpened()) {
            String[] strHeaders = sqlGrid.getHeader("image");
            if (strHeaders != null) {
                // Builds an OR of not-null tests starting at column 1; for columns {N, img1, img2}
                // it yields "img1 not null or img2 not null".
                String strSQL = strHeaders[1] + " not null";
                for (int i = 2; i < strHeaders.length; i++) {
                    strSQL += " or " + strHeaders[i] + " not null";
                }
                Cursor cursor = sqlGrid.selectCursor("image", "*", strSQL, false);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Every column of a selected row is read, and each non-null value is
                            // taken as a file name.
                            for (int j = 0; j < strHeaders.length; j++) {
                                String strImageName = cursor.getString(j);
                                if (strImageName != null) {
                                    File imageFile = new File(Constants.MEDIA_PIC_TAKEN, strImageName);
                                    imageFile.delete();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed whether or not it had rows, and the grid database is
                    // closed after that.
                    cursor.close();
                }
            }
            sqlGrid.closeDB();
        }
    }

    /**
     * The list entry is removed unconditionally, and ArrayList throws for a bad position; the
     * table row and pictures are removed only if the connection is already open. Returns
     * deleteRow's result, or false when nothing was attempted.
     */
    public boolean removeGrid(int iPos) {
        boolean bRes = false;
        String strListname = getListName(iPos);
        this.items.remove(iPos);
        if (sql != null) {
            if (sql.isOpened()) {
                bRes = sql.deleteRow("main", String.format("listname='%s'", escapeSql(strListname)));
                deleteImages(strListname);
            }
        }
        return (bRes);
    }

    public String getFirstListnameByStatus(int iStatus) {
        String strListname = "";
        // Search starts at index 0, so the earliest grid with that status wins; an empty string
        // means none matched.
        int iPos = getIndexByStatus(0, iStatus);
        if (iPos >= 0) {
            strListname = this.items.get(iPos).getListName();
        }
        return (strListname);
    }

    /**
     * Takes the slot first and the status second, the reverse of how the two are often read, and
     * returns an empty string when no grid has both.
     */
    public String getListnameByStatusAndSlot(int iSlot, int iStatus) {
        String strListname = "";
        int iPos = getIndexByStatusAndSlot(iSlot, iStatus);
        if (iPos >= 0) {
            strListname = this.items.get(iPos).getListName();
        }
        return (strListname);
    }

    /**
     * Returns the first index at or after iStartPos whose name equals strListName exactly, or -1
     * when none does.
     */
    private int getIndexByListname(int iStartPos, String strListName) {
        int iPos = -1;
        for (int i = iStartPos; i < this.items.size(); i++) {
            if (this.items.get(i).getListName().contentEquals(strListName)) {
                iPos = i;
                break;
            }
        }
        return (iPos);
    }

    public int getIndexByStatus(int iStartPos, int iStatus) {
        int iPos = -1;
        for (int i = iStartPos; i < this.items.size(); i++) {
            if (this.items.get(i).getListStatus() == iStatus) {
                iPos = i;
                break;
            }
        }
        return (iPos);
    }

    /**
     * Always scans from index 0, unlike getIndexByStatus, which takes a start position.
     */
    public int getIndexByStatusAndSlot(int iSlot, int iStatus) {
        int iPos = -1;
        for (int i = 0; i < this.items.size(); i++) {
            if ((this.items.get(i).getListStatus() == iStatus) && (this.items.get(i).getListSlot() == iSlot)) {
                iPos = i;
                break;
            }
        }
        return (iPos);
    }

    /**
     * Returns database file names in list order, for example grid1.sql for a grid named grid1, and
     * an empty array when no grid has the status.
     */
    public String[] getListFilesByStatus(int iStatus) {
        ArrayList<String> alFiles = new ArrayList<String>();
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getListStatus() == iStatus) {
                alFiles.add(this.items.get(i).getListName() + ".sql");
            }
        }
        String[] straFiles = new String[alFiles.size()];
        alFiles.toArray(straFiles);
        return (straFiles);
    }

    public void changeStatus(int iStartPos, int iStatusOld, int iStatusNew) {
        int iPos;
        // Each pass relies on setListStatus changing the entry so it stops matching, which means
        // iStatusOld must differ from iStatusNew. For statuses [2, 4, 2] changed from 2 to 3
        // starting at 0, the search finds 0, then 2, then -1 and stops.
        while ((iPos = getIndexByStatus(iStartPos, iStatusOld)) != -1) {
            setListStatus(iPos, iStatusNew);
        }
    }

    public boolean load() {
        MainActivity.gLogger.putt("MGListCOntainer.load\n");
        MainActivity.gLogger.putt("current items number: %d\n", items.size());
        boolean bRes = false;
        // The list is cleared before the database is opened, so a failed open leaves it empty and
        // load() returns false.
        items.clear();
        if (sql != null) {
            if (sql.isOpened()) {
                // Any previous connection is closed before a new helper replaces it, so only one
                // stays open.
                sql.closeDB();
            }
        }
        sql = new SQLiteHelper(Constants.GRID_CONTAINER_DB, false, true);
        if (sql.isOpened()) {
            // add columns missing from older databases
            String[] strHeader = sql.getHeader("main");
            // The checks cascade on the old column count: a table with 6 columns (through slot)
            // passes the 6, 7 and 8 tests and gains group_id, isl_persistent_data and
            // cih_inventory_type, while one with 4 gains all five columns.
            if (strHeader != null && strHeader.length <= 4) {
                sql.addColumn("main", "CID", "VARCHAR");
            }
            if (strHeader != null && strHeader.length <= 5) {
                sql.addColumn("main", "slot", "int");
            }
            if (strHeader != null && strHeader.length <= 6) {
                sql.addColumn("main", "group_id", "VARCHAR");
            }
            if (strHeader != null && strHeader.length <= 7) {
                sql.addColumn("main", "isl_persistent_data", "int");
            }
            if (strHeader != null && strHeader.length <= 8) {
                sql.addColumn("main", "cih_inventory_type", "int");
            }
            // Row arrays follow the table's column order, so index 0 is N and index 1 onward holds
            // listname, status, rows_number and the added columns.
            ArrayList<String[]> grids = sql.select("main", "*", null, true);
            if (grids != null) {
                int iGridsNum = grids.size();
                MainActivity.gLogger.putt("loading %d grids\n", iGridsNum);
                for (int i = 0; i < iGridsNum; i++) {
                    MGBasicList list = new MGBasicList();
                    MainActivity.gLogger.putt("list #%s: %s\n", grids.get(i)[0], grids.get(i)[1]);
                    list.setListName(grids.get(i)[1]);
                    // Status and row count are parsed with no fallback, so a non-numeric value
                    // there throws NumberFormatException out of load().
                    list.setListStatus(Integer.valueOf(grids.get(i)[2]));
                    list.setListRowNumber(Integer.valueOf(grids.get(i)[3]));
                    // Length checks let rows with fewer columns load, and the numeric columns
                    // after them fall back to slot 0, false or type 0 when they do not parse.
                    if (grids.get(i).length > 4) {
                        list.setListCid(grids.get(i)[4]);
                    }
                    if (grids.get(i).length > 5) {
                        try {
                            list.setListSlot(Integer.valueOf(grids.get(i)[5]));
                        } catch (NumberFormatException e) {
                            list.setListSlot(0); // default 0 slot
                        }
                    }
                    if (grids.get(i).length > 6) {
                        list.setListGroupId(grids.get(i)[6]);
                    }
                    if (grids.get(i).length > 7) {
                        try {
                            list.setListIslPersistentData((Integer.valueOf(grids.get(i)[7]) == 1));
                        } catch (NumberFormatException e) {
                            list.setListIslPersistentData(false);
                        }
                    }
                    if (grids.get(i).length > 8) {
                        try {
                            list.setListIslCihInvType(Integer.valueOf(grids.get(i)[8]));
                        } catch (NumberFormatException e) {
                            list.setListIslCihInvType(0);
                        }
                    }
                    items.add(list);
                }
                MainActivity.gLogger.putt("new items size: %d\n", items.size());
                bRes = true;
            } else {
                MainActivity.gLogger.putt("can't do selection from table\n");
                createMainTable();
            }
        }
        return (bRes);
    }

    /**
     * Names and types are paired by index, so a new column must be added to both lists at the same
     * position; the sql field must be set before this is called.
     */
    private boolean createMainTable() {
        // create table main in grid container db
        ArrayList<String> lstFieldVar = new ArrayList<String>();
        ArrayList<String> lstFieldNames = new ArrayList<String>();
        lstFieldNames.add("N");
        lstFieldNames.add("listname");
        lstFieldNames.add("status");
        lstFieldNames.add("rows_number");
        lstFieldNames.add("CID");
        lstFieldNames.add("slot");
        lstFieldNames.add("group_id");
        lstFieldNames.add("isl_persistent_data");
        lstFieldNames.add("cih_inventory_type");
        lstFieldVar.add("INTEGER PRIMARY KEY AUTOINCREMENT");
        lstFieldVar.add("VARCHAR");
        lstFieldVar.add("int");
        lstFieldVar.add("int");
        lstFieldVar.add("VARCHAR");
        lstFieldVar.add("int");
        lstFieldVar.add("VARCHAR");
        lstFieldVar.add("int");
        lstFieldVar.add("int");
        return (sql.createTable("main", lstFieldNames, lstFieldVar));
    }

    public boolean save() {
        MainActivity.gLogger.putt("MGListCOntainer.save\n");
        boolean bRes = false;
        if (items == null) {
            MainActivity.gLogger.putt("items not initialized, quit\n");
            return (false);
        }
        // As in addGrid, a missing or closed connection is replaced by a new helper and the table
        // is created on it.
        if ((sql == null) || !sql.isOpened()) {
            sql = new SQLiteHelper(Constants.GRID_CONTAINER_DB, true, true);
            createMainTable();
        }
        if (sql.isOpened()) {
            // An empty list leaves the table untouched and returns false, so rows already stored
            // stay there.
            if ((items != null) && (items.size() > 0)) {
                ContentValues[] values = new ContentValues[items.size()];
                ArrayList<String> lstFieldNames = new ArrayList<String>();
                lstFieldNames.add("listname");
                lstFieldNames.add("status");
                lstFieldNames.add("rows_number");
                lstFieldNames.add("CID");
                lstFieldNames.add("slot");
                lstFieldNames.add("group_id");
                lstFieldNames.add("isl_persistent_data");
                lstFieldNames.add("cih_inventory_type");
                // The table is emptied before the bulk insert so that saving replaces the stored
                // rows instead of appending copies of them.
                sql.emptyTable("main");
                MainActivity.gLogger.putt("Try to save %d grids\n", items.size());
                for (int i = 0; i < items.size(); i++) {
                    values[i] = new ContentValues();
                    values[i].put(lstFieldNames.get(0), items.get(i).getListName());
                    values[i].put(lstFieldNames.get(1), items.get(i).getListStatus());
                    values[i].put(lstFieldNames.get(2), items.get(i).getListRowNumber());
                    values[i].put(lstFieldNames.get(3), items.get(i).getListCid());
                    values[i].put(lstFieldNames.get(4), items.get(i).getListSlot());
                    values[i].put(lstFieldNames.get(5), items.get(i).getListGroupId());
                    values[i].put(lstFieldNames.get(6), (items.get(i).getListIslPersistentData() ? 1 : 0));
                    values[i].put(lstFieldNames.get(7), items.get(i).getListIslCihInvType());
                }
                sql.insertBulkData("main", values);
                bRes = true;
            }
        }
        return (bRes);
    }

    /**
     * Does nothing when no helper exists or it is already closed; the helper object is kept, so
     * later calls can reopen it.
     */
    public void close() {
        if (sql != null) {
            if (sql.isOpened()) {
                sql.closeDB();
            }
        }
    }
}
