/*
 * Wraps one static SQLiteHelper to open roster database files under ROSTER_PATH and read their
 * headers, the distinct values of a column, NULL checks and format checks. Every instance shares
 * that connection, so openRoster must come before any query, and each open replaces whatever
 * roster was open.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.database.Cursor;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class IEEERecordDataProvider {

	private static SQLiteHelper m_sqlDB = null;

	public boolean openRoster(String DB) {
		
		MainActivity.gLogger.putt("IEEERecordDataProvider openRoster: DB =  %s\n", DB);
		
		// The first call builds the helper on the path; later calls close the current file and
		// reopen the shared helper on the new path.
		if (m_sqlDB == null) {
			m_sqlDB = new SQLiteHelper(Constants.ROSTER_PATH + "/" + DB, false, true);
		} else {
			closeRoster();
			m_sqlDB.openDB(Constants.ROSTER_PATH + "/" + DB, true);
		}
		return m_sqlDB.isOpened();
	}

	public void closeRoster() {
		MainActivity.gLogger.putt("IEEERecordDataProvider closeSourceRoster\n");
		if (m_sqlDB != null && m_sqlDB.isOpened()) {
			m_sqlDB.closeDB();
		}
	}

	public ArrayList<String> getValueSet(String tableName, String column) {
		MainActivity.gLogger.putt("IEEERecordDataProvider getVaSet\n");
		Cursor crs = m_sqlDB.selectColumnCursor(tableName, column, null);
		if (crs != null && crs.getCount() > 0) {
			MainActivity.gLogger.putt("IEEERecordDataProvider crs count = %d\n", crs.getCount());
			HashSet<String> roomsSet = new HashSet<String>();
			
			while (crs.moveToNext()) {
				
				String value = crs.getString(0);
				// NULL cells are skipped and the HashSet drops duplicates, so ROOM values A, B, A,
				// NULL give two entries, in set order rather than table order.
				if (value != null) {
					roomsSet.add(value);
				}

			}
			crs.close();
			return new ArrayList<String>(roomsSet);
		} else {
			MainActivity.gLogger.putt("IEEERecordDataProvider crs == null or count =0%d\n");
			if (crs != null) {
				crs.close();
			}
			return null;
		}
	}

	public String[] getHeaders(String tableName) {
		return m_sqlDB.getHeader(tableName);
	}

	public boolean isColumnHasEmptyValues(String tableName, String columnName) {
		// The table and column names are joined straight into the SQL; any row with NULL in the
		// column makes the result true.
		String sqlQuery = "SELECT * FROM " + tableName + " WHERE " + columnName + " IS NULL";
		Cursor cursor = m_sqlDB.rawQuery(sqlQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	public boolean isColumnHasCorrectFormat(String tableName, String dateColumnName, String expectedFormat) {
		String[] values = m_sqlDB.selectColumn(tableName, dateColumnName, null);
		// Every value must parse, and one failure returns false; an empty or missing column also
		// gives false.
		if (values != null && values.length > 0) {
			for (String value : values) {
				if (!isValidFormat(expectedFormat, value)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static boolean isValidFormat(String format, String value) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// A ParseException leaves date null, which makes the result false.
			date = sdf.parse(value);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return date != null;
	}
}
