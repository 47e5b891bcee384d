/*
 * Applies a change-set database to a destination database. Rows marked changes=3 in the change
 * set's "main" table are deleted from the destination's "mainFTS" table, then rows marked
 * changes=1 are inserted into it. Column names come from the destination's header, while change
 * rows are read from their second column onward. Returns true if either step ran.
 */
package com.garrobex.utils;

import android.content.ContentValues;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.util.ArrayList;

public class DBManager {
	public static boolean mergeChangesDatabases(String strDest, String strChanges) {
		Boolean bRes = false;
		MainActivity.gLogger.putt("mergeChangesDatabases %s with %s\n", strDest,strChanges);
		SQLiteHelper sqlDB1 = new SQLiteHelper(strDest, true, true);
		// The change path's ".sql.tmp" suffix is swapped for ".sql", so "staff.sql.tmp" opens
		// "staff.sql".
		SQLiteHelper sqlDB2 = new SQLiteHelper(strChanges.replace(".sql.tmp", ".sql"), false, true);
		if (sqlDB1.isOpened() && sqlDB2.isOpened()) {
			// The header comes from mainFTS, falling back to main; if both are null, the databases
			// are closed and false is returned.
			String[] strHeader = sqlDB1.getHeader("mainFTS");
			if (strHeader == null) {
				strHeader = sqlDB1.getHeader("main");
			}
			if (strHeader == null) {
				MainActivity.gLogger.putt("header is null, return\n");
				sqlDB1.closeDB();
				sqlDB2.closeDB();
				return bRes;
			}
			
			ArrayList<String[]> rowsToDelete = sqlDB2.select("main", "*", "changes=3", false);
			// A non-null but empty list still sets the result to true, whereas the insert step
			// below also needs at least one row.
			if (rowsToDelete != null) {
				MainActivity.gLogger.putt("need to delete %d rows\n", rowsToDelete.size());
				String[] straDeleteWhere = new String[rowsToDelete.size()];
				int i=0;
				for(String[] row : rowsToDelete) {
					// A match uses the first two header columns against row[1] and row[2]. For
					// example, header {"id","name"} and row {"3","42","Ann"} give id="42" AND
					// name="Ann".
					String strDeleteWhere = String.format("%s=\"%s\" AND %s=\"%s\"", 
							strHeader[0], row[1], 
							strHeader[1], row[2]);
					straDeleteWhere[i++] = strDeleteWhere;
				}
				sqlDB1.deleteBulkRows("mainFTS", straDeleteWhere);
				MainActivity.gLogger.putt("rows deleted\n");
				bRes = true;
			}
			
			ArrayList<String[]> rowsToAdd = sqlDB2.select("main", "*", "changes=1", false);
			if (rowsToAdd != null && rowsToAdd.size() > 0) {
				MainActivity.gLogger.putt("rows to insert: %d\n", rowsToAdd.size());
				ContentValues[] cv = new ContentValues[rowsToAdd.size()];
				int iRow=0;
				// content values
				for(String[] row : rowsToAdd) {
					cv[iRow] = new ContentValues();
					for (int i=0; i<strHeader.length; i++) {
						// Header column i takes row[i+1], so each change row needs at least one
						// more column than the header.
						cv[iRow].put(strHeader[i], row[i+1]);
					}
					iRow++;
				}
				sqlDB1.insertBulkData("mainFTS", cv);
				MainActivity.gLogger.putt("rows added\n");
				bRes = true;
			}
		}
		sqlDB1.closeDB();
		sqlDB2.closeDB();
		MainActivity.gLogger.putt("merging done\n");
		return bRes;
	}
}
