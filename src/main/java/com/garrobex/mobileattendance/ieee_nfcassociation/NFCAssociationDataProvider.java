/*
 * Keeps two static SQLite handles, one on the attendee roster and one on a source roster file
 * under the roster folder, and moves attendee rows from the source into the attendee table "data".
 * fillAttendeeDB copies the source sheet wholesale, while mergeAttendeeDB rebuilds the table from
 * the source but keeps the stored row for each member ID and first name pair already present,
 * counting inserted and deleted rows for the getters. Both need openSourceRoster plus an attendee
 * handle from openAttendeeRoster or createAttendeeDB first. Tag lookups and NFC updates then run
 * against the attendee table only.
 */
package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NFCAssociationDataProvider {
    /**
     * Static, so every instance of the provider shares the same attendee and source databases.
     */
    private static SQLiteHelper m_sqlHelperAttendeeDB = null;
    private static SQLiteHelper m_sqlHelperSourceAttendeeDB = null;
    /**
     * Merge counters set by mergeAttendeeDB and read back through the getters; being static they
     * outlive any single provider instance.
     */
    private static int mergingSameRows = 0;
    private static int mergingInsertedRows = 0;
    private static int mergingDeletedRows = 0;

	public NFCAssociationDataProvider() {
	}

    public boolean openAttendeeRoster(String attendeeDB) {
        MainActivity.gLogger.putt("NFCAssociationDataProvider openRoster  attendeeDB = %s\n", attendeeDB );
        // The first call builds the helper; later calls close the current database and reopen the
        // same helper object on the new path.
        if (m_sqlHelperAttendeeDB == null) {
            m_sqlHelperAttendeeDB = new SQLiteHelper(attendeeDB, false, true);
        } else {
            closeAttendeeRoster();
            m_sqlHelperAttendeeDB.openDB(attendeeDB, true);
        }
        return m_sqlHelperAttendeeDB.isOpened();
    }


	public boolean openSourceRoster(String sourceDB) {
        MainActivity.gLogger.putt("NFCAssociationDataProvider openRoster: sourceDB =  %s\n", sourceDB );
        if (m_sqlHelperSourceAttendeeDB == null) {
            // Source names are relative, so a name like roster.db resolves to
            // ROSTER_PATH/roster.db.
            m_sqlHelperSourceAttendeeDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + sourceDB, false, true);
        } else {
            closeSourceRoster();
            m_sqlHelperSourceAttendeeDB.openDB(Constants.ROSTER_PATH + "/" + sourceDB, true);
        }
		return m_sqlHelperSourceAttendeeDB.isOpened();
	}

    public void closeSourceRoster(){
        MainActivity.gLogger.putt("NFCAssociationDataProvider closeSourceRoster\n");
        // Closing only an opened helper lets this run before any open, or twice in a row, without
        // touching a closed database.
        if(m_sqlHelperSourceAttendeeDB != null && m_sqlHelperSourceAttendeeDB.isOpened()){
            m_sqlHelperSourceAttendeeDB.closeDB();
        }
    }

    public void closeAttendeeRoster(){
        MainActivity.gLogger.putt("NFCAssociationDataProvider closeAttendeeRoster\n");
        if(m_sqlHelperAttendeeDB != null && m_sqlHelperAttendeeDB.isOpened()){
            m_sqlHelperAttendeeDB.closeDB();
        }
    }

    public int getTableRows(String tableName){
        MainActivity.gLogger.putt("NFCAssociationDataProvider closeSourceRoster\n");
        return m_sqlHelperAttendeeDB.getRowsNumber(tableName);
    }

    public int getFilledRows(String table, String checkedColumn){
        MainActivity.gLogger.putt("NFCAssociationDataProvider closeSourceRoster\n");
        return m_sqlHelperAttendeeDB.getFilledRowsNumber(table, checkedColumn);
    }

    public Cursor foundAssociation(String tableName, String columnWhere, String idValue){
        MainActivity.gLogger.putt("NFCAssociationDataProvider foundAssociation table = %s , column =%s, value =%s\n", tableName, columnWhere, idValue );
        // escape quotes so the value stays a single SQL literal
        String safeValue = idValue == null ? null : idValue.replace("'", "''");
        // For example, O'Brien becomes the literal 'O''Brien'; a null idValue is concatenated as
        // the text null inside quotes.
        return m_sqlHelperAttendeeDB.selectCursor(tableName, "*", columnWhere + " = '" + safeValue + "'", false);
    }

    public List<String> getTableList(){
		return m_sqlHelperSourceAttendeeDB.getTablesName();
	}

    public boolean updateNFCScan(String table, String idColumnName, String id, String nfcColumnName, String nfcScan){
        MainActivity.gLogger.putt("NFCAssociationDataProvider updateNFCScan table =%s, idColumn = %s, id = %s, nfcColumn =%s, nfc =%s\n", table, idColumnName, id, nfcColumnName, nfcScan);
        // The id is bound to the ? placeholder, so only the column names are pasted into the where
        // clause.
        int updatedRows = m_sqlHelperAttendeeDB.updateValue(table, nfcColumnName, nfcScan, idColumnName + " = ? ", id);
        // False when no row has that id, since zero rows were updated.
        return updatedRows > 0;
    }

    /*
	Set of method to work with attendee database
	 */
    public void createAttendeeDB(){
        MainActivity.gLogger.putt("NFCAssociationDataProvider createAttendeeDB\n");
	    // Column N is an autoincrement key, so inserts leave it out and SQLite numbers the rows;
	    // the other five columns receive the mapped source fields.
	    String[] header ={"N", "Member_ID", "TagID", "First_Name", "Last_Name", "Company_Name"};

	    String[] types = {"INTEGER PRIMARY KEY AUTOINCREMENT","VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR"};
	    MainActivity.gLogger.putt("createAttendeeDB \n");
        if(m_sqlHelperAttendeeDB == null) {
            m_sqlHelperAttendeeDB = new SQLiteHelper(Constants.ATTENDEE_DB_PATH, true, true);
        } else {
            m_sqlHelperAttendeeDB.createDB(Constants.ATTENDEE_DB_PATH);
        }
        // Dropping before creating makes each call a full reset, discarding every existing row of
        // data.
        m_sqlHelperAttendeeDB.deleteTable("data");
	    m_sqlHelperAttendeeDB.createTable("data", header, types);
	}

	public boolean fillAttendeeDB(){
        MainActivity.gLogger.putt("NFCAssociationDataProvider fillAttendeeDB\n");
		if(m_sqlHelperSourceAttendeeDB != null && m_sqlHelperAttendeeDB != null){
			// The table is emptied before the source is queried, so a missing or empty Sheet1
			// leaves the attendee table empty while the method returns false.
			m_sqlHelperAttendeeDB.emptyTable("data");
			Cursor crs = m_sqlHelperSourceAttendeeDB.selectColumnCursor("Sheet1", "SignupMemberID, Badge, \"First_Given_Name\", Sort_Last_Name, Company_Name", null);

			if(crs != null && crs.getCount() > 0) {
                MainActivity.gLogger.putt("NFCAssociationDataProvider fillAttendeeDB crs count = %d\n", crs.getCount());
				// The array is sized from the row count and filled by cursor position, so slot i
				// holds source row i.
				ContentValues[] values = new ContentValues[crs.getCount()];
				while (crs.moveToNext()) {
					int i = crs.getPosition();
					values[i] = new ContentValues();
					// Source columns map to attendee columns: SignupMemberID to Member_ID, Badge
					// to TagID, First_Given_Name to First_Name, Sort_Last_Name to Last_Name,
					// Company_Name unchanged.
					values[i].put("Member_ID", crs.getString(crs.getColumnIndex("SignupMemberID")));
					values[i].put("TagID", crs.getString(crs.getColumnIndex("Badge")));
					values[i].put("First_Name", crs.getString(crs.getColumnIndex("First_Given_Name")));
					values[i].put("Last_Name", crs.getString(crs.getColumnIndex("Sort_Last_Name")));
					values[i].put("Company_Name", crs.getString(crs.getColumnIndex("Company_Name")));
				}

				m_sqlHelperAttendeeDB.insertBulkData("data", values);
                crs.close();
				return true;
			} else {
                if(crs != null)
                    crs.close();
            }

			return false;
		}
		return false;
	}

	public boolean mergeAttendeeDB(){
        MainActivity.gLogger.putt("NFCAssociationDataProvider mergeAttendeeDB\n");

        // The deleted count is not reset here; when the merge returns false,
        // getMergingDeletedRowsRowsCount still reports the last successful merge.
        mergingInsertedRows = 0;
        mergingSameRows = 0;

		if(m_sqlHelperSourceAttendeeDB != null && m_sqlHelperAttendeeDB != null){
            // select Member_ID and First_Name from Attendee DB
            ArrayList<String[]> attendeeDBmemberIDAndFirstNameList = m_sqlHelperAttendeeDB.select("data",
                    "Member_ID, First_Name",
                    "Member_ID IS NOT NULL", false);

			// Snapshots every current attendee row keyed by Member_ID followed by First_Name, so
			// matched source rows can reuse the stored TagID and other fields after the table is
			// recreated; for a repeated key the later row wins.
			Cursor crs1 = m_sqlHelperAttendeeDB.selectColumnCursor("data",
                    "Member_ID, TagID, \"First_Name\", Last_Name, Company_Name", null);
            HashMap <String, ContentValues> contentValuesHashMapAttendeeDB = new HashMap<>();
            if(crs1 != null && crs1.getCount() > 0) {
                MainActivity.gLogger.putt("NFCAssociationDataProvider mergeAttendeeDB Attendee crs count = %d\n", crs1.getCount());
                while (crs1.moveToNext()) {
                    ContentValues value = new ContentValues();
                    String sourceDBmemberId = crs1.getString(crs1.getColumnIndex("Member_ID"));
                    String firstName = crs1.getString(crs1.getColumnIndex("First_Name"));
                    value.put("Member_ID", sourceDBmemberId);
                    value.put("TagID", crs1.getString(crs1.getColumnIndex("TagID")));
                    value.put("First_Name", crs1.getString(crs1.getColumnIndex("First_Name")));
                    value.put("Last_Name", crs1.getString(crs1.getColumnIndex("Last_Name")));
                    value.put("Company_Name", crs1.getString(crs1.getColumnIndex("Company_Name")));
                    contentValuesHashMapAttendeeDB.put(sourceDBmemberId + firstName, value);
                }
            }

            if(crs1 != null)
                crs1.close();

			Cursor crs = m_sqlHelperSourceAttendeeDB.selectColumnCursor("Sheet1",
                    "SignupMemberID, Badge, \"First_Given_Name\", Sort_Last_Name, Company_Name", null);

            HashMap <String, ContentValues> contentValuesHashMapSourceDB = new HashMap<>();

			if(crs != null && crs.getCount() > 0) {
                MainActivity.gLogger.putt("NFCAssociationDataProvider mergeAttendeeDB SourceDb crs count = %d\n", crs.getCount());
                ArrayList<ContentValues> values = new ArrayList<>();
                ArrayList<String[]> sourceDBmemberIDAndFirstNameList = new ArrayList<>();

                while (crs.moveToNext()) {
                    ContentValues value = new ContentValues();
                    String sourceDBmemberId = crs.getString(crs.getColumnIndex("SignupMemberID"));

                    String sourceDBFirstName = crs.getString(crs.getColumnIndex("First_Given_Name"));

                    // A source row counts as the same attendee only when both its member ID and
                    // first name equal a stored pair; then the stored row, including any tag
                    // already scanned, is kept instead of the source values.
                    if (isInList(attendeeDBmemberIDAndFirstNameList, new String[]{sourceDBmemberId, sourceDBFirstName})) {
                        value = contentValuesHashMapAttendeeDB.get(sourceDBmemberId + sourceDBFirstName);
                        mergingSameRows++;
                    }else{
                        value.put("Member_ID", crs.getString(crs.getColumnIndex("SignupMemberID")));
                        value.put("TagID", crs.getString(crs.getColumnIndex("Badge")));
                        value.put("First_Name", crs.getString(crs.getColumnIndex("First_Given_Name")));
                        value.put("Last_Name", crs.getString(crs.getColumnIndex("Sort_Last_Name")));
                        value.put("Company_Name", crs.getString(crs.getColumnIndex("Company_Name")));
                        mergingInsertedRows++;
                    }
                    values.add(value);
                }

                // Stored pairs that no source row matched are dropped: 10 stored pairs with 7
                // matches gives 3 deleted rows.
                mergingDeletedRows = attendeeDBmemberIDAndFirstNameList.size() - mergingSameRows;

                // Recreating waits until all values are collected, because it drops the table the
                // snapshot was read from.
                createAttendeeDB();
                m_sqlHelperAttendeeDB.insertBulkData("data", values.toArray(new ContentValues[values.size()]));
                if(crs != null)
                    crs.close();
                return true;
			} else {
                if(crs != null)
                    crs.close();
            }
			return false;
		}
		return false;
	}

	/**
	 * Linear scan comparing element by element with Arrays.equals, so a null entry in a pair
	 * matches a null in the target.
	 */
	public static boolean isInList(List<String[]> list, String[] target){
        for(String[] i : list){
            if(Arrays.equals(i,target))
                return true;
        }
        return false;
    }

    private String[] getWhereClauseForDeleteBulckRows(List<String> memberIDs){
        String[] memberIDsWhereClause = new String[memberIDs.size()];
        int i = 0;
        for(String memberID: memberIDs){
            // Each clause has the form Member_ID="value", one per ID, in the input order.
            String strDeleteWhere = String.format("%s=\"%s\"", "Member_ID", memberID);
            memberIDsWhereClause[i] = strDeleteWhere;
            i++;
        }

        return memberIDsWhereClause;
    }

	public String[] getSourceDBHeaders(String dbName){
		return m_sqlHelperSourceAttendeeDB.getHeader(dbName);
	}

    public int getMergingInsertedRowsCount(){
        return mergingInsertedRows;
    }

    public int getMergingDeletedRowsRowsCount(){
        return mergingDeletedRows;
    }

}
