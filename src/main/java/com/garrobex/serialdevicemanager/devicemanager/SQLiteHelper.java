/*
 * Wraps one Android SQLiteDatabase handle so callers can create or open a database file by path,
 * build tables from parallel name and type lists, and insert, update, delete and select rows.
 * Results come back as boolean flags, counts, row ids, string or int arrays, or open cursors. Most
 * methods work through the myDB field set by createDB or openDB and first check that the handle
 * exists and is open. They log through the shared gLogger and catch SQLiteException, so a failure
 * usually shows as false, null, 0 or -1 rather than an exception. Table names, column lists and
 * where clauses are spliced into SQL text as given, while several update paths bind the value as a
 * parameter. Multi-row writes run in one transaction, either inside insertBulkData, deleteBulkRows
 * and the array updateData, or through the beginTransaction and endTransaction pair.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQLiteHelper {
	/**
	 * Connection used by nearly every method; it stays null until createDB or openDB succeeds, and
	 * openDB sets it back to null before each open attempt past the file check.
	 */
	private SQLiteDatabase myDB = null;
	/**
	 * Path from the last call to the constructor, openDB or createDB; reopenLastDB reuses it, and
	 * it is stored even when the open then fails.
	 */
	private String m_DatabaseName = "";

	// Constructor.
	// Create DB if create_new is set
	// Open existing DB otherwise
	public SQLiteHelper(String db_name, boolean create_new, boolean apply_pragmas) {
		m_DatabaseName = db_name;
		gLogger.putt("sdm.devicemanager.SQLiteHelper: %s\n", m_DatabaseName);
		if (create_new) {
			createDB(db_name);
		} else {
			openDB(db_name, apply_pragmas);
		}
	}

	// Return if DB is correctly opened
	public boolean isOpened() {
		if ((myDB == null) || (!myDB.isOpen()))
			return false;
		return true;
	}

	// Open DB
	public boolean openDB(String db_name, boolean apply_pragmas) {
		// The name is stored before the existence check, so a missing file still becomes the path
		// that reopenLastDB later retries.
		m_DatabaseName = db_name;
		gLogger.putt("SQLiteHelper.openDB: %s\n", m_DatabaseName);

		File dbFile = new File(db_name);
		// openDatabase is called without the create flag, so a missing file is reported here; in
		// that case the earlier handle in myDB is left untouched.
		if (!dbFile.exists()) {
			gLogger.putt("SQLiteHelper.openDB. File not exists\n");
			return false;
		}

		myDB = null;
		try {
			// Opens read-write without setting up the localized collator.
			myDB = SQLiteDatabase.openDatabase(m_DatabaseName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			gLogger.putt("DB opened\n");
			if (apply_pragmas) {
				// synchronous=OFF skips waiting for data to reach disk after writes, which is
				// faster, but a crash or power loss can lose the latest changes.
				myDB.execSQL("PRAGMA synchronous=OFF");
				myDB.execSQL("PRAGMA count_changes=OFF");
			}

		} catch (SQLiteException se) {
			gLogger.putt("Can't open DB: %s\n", se.toString());
		}
		// Covers both paths: an exception leaves myDB null, and a handle can also come back
		// closed.
		if ((myDB == null) || (!myDB.isOpen()))
			return false;
		return true;
	}

	// Re-open last DB
	// Return if DB is correctly opened
	public boolean reopenLastDB() {
		return openDB(m_DatabaseName, true);
	}

	// Attach another DB
	public boolean attachDB(String db_name) {
		boolean res = true;
		try {
			// The path is bound as a parameter, so quotes in it need no escaping. The schema name
			// is fixed to userdb, so a second attach before a detach fails and returns false.
			// Requires a non-null handle.
			myDB.execSQL("attach database ? as userdb", new String[] { db_name });

		} catch (SQLiteException se) {
			gLogger.putt("Can't attach DB: %s\n", se.toString());
			res = false;
		}
		return res;
	}

	// Return main Database name
	public String getName() {
		return m_DatabaseName;
	}

	// Create DB
	// Return if DB was correctly created or not
	public boolean createDB(String db_name) {
		m_DatabaseName = db_name;
		gLogger.putt("SQLiteHelper.createDB: %s\n", m_DatabaseName);

		try {
			// Opens the file if it already exists, so a create on an existing path keeps its
			// tables and data.
			myDB = SQLiteDatabase.openOrCreateDatabase(m_DatabaseName, null);
			gLogger.putt("database created successfully\n");
		} catch (SQLiteException se) {
			gLogger.putt("Can't create DB: %s\n", se.toString());
			return false;
		}
		try {
			myDB.execSQL("PRAGMA encoding=\"UTF-16\";");
			myDB.execSQL("PRAGMA synchronous=OFF;");
			myDB.execSQL("PRAGMA count_changes=OFF;");
			myDB.execSQL("PRAGMA journal_mode=DELETE;");
		} catch (SQLiteException se) {
			gLogger.putt("Can't setup one or more PRAGMA: %s\n", se.toString());
		}

		return (myDB == null) ? false : true;
	}

	// Create talbe
	// Return if table was correctly created or not
	public boolean createTable(String table_name, ArrayList<String> names, ArrayList<String> types) {
		gLogger.putt("SQLiteHelper.createTable\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return false;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return false;
		}

		// names and types are parallel: element i of each forms one column definition. A null list
		// or differing lengths aborts before any SQL runs.
		if ((names == null) || (types == null) || (names.size() != types.size())) {
			gLogger.putt("fields not detected. quit\n");
			return false;
		}

		String s = new String("(");

		for (int i = 0; i < names.size(); i++) {
			String field = names.get(i);
			String type = types.get(i);
			gLogger.putt("%s:%s\n", field, type);

			if (i != 0)
				s += ", ";
			// Only names with a hyphen and no double quote get quoted. Example: names [N, temp-c]
			// and types [INTEGER, REAL] give (N INTEGER, "temp-c" REAL). A name with a space stays
			// bare.
			if (field.contains("-") && !field.contains("\"")) {
				s = s + "\"" + field + "\"";
			} else {
				s += field;
			}
			s += " " + type;
		}
		s += ")";
		// table_name goes in raw, so the caller quotes it if needed; an existing table makes
		// execSQL throw, and the method returns false.
		String sql = "CREATE TABLE " + table_name + " " + s;
		gLogger.putt("SQL: %s\n", sql);

		try {
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't create table: %s\n", se.toString());
			return false;
		}
		return true;
	}

	public int getVersion() {
		// Requires a non-null handle, unlike setVersion, which silently does nothing without one.
		return myDB.getVersion();
	}

	public void setVersion(int version) {
		if (myDB != null)
			myDB.setVersion(version);
	}

	// Create talbe
	// Return if table was correctly created or not
	public boolean createTable(String table_name, String[] names, String[] types) {
		// Same statement building as the ArrayList overload, for arrays.
		gLogger.putt("SQLiteHelper.createTable1\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return false;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return false;
		}

		if ((names == null) || (types == null) || (names.length != types.length)) {
			gLogger.putt("fields not detected. quit\n");
			return false;
		}

		String s = new String("(");

		for (int i = 0; i < names.length; i++) {
			String field = names[i];
			String type = types[i];
			gLogger.putt("%s:%s\n", field, type);

			if (i != 0)
				s += ", ";
			if (field.contains("-") && !field.contains("\"")) {
				s = s + "\"" + field + "\"";
			} else {
				s += field;
			}
			s += " " + type;
		}
		s += ")";
		String sql = "CREATE TABLE " + table_name + " " + s;
		gLogger.putt("SQL: %s\n", sql);

		try {
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't create table: %s\n", se.toString());
			return false;
		}
		return true;
	}

	public void createTableFTS(String table_name) {
		if (myDB != null) {
			// Fixed fts3 schema with three VARCHAR columns; execSQL errors are not caught here and
			// reach the caller.
			String sql = "CREATE VIRTUAL TABLE " + table_name
					+ " USING fts3(scan VARCHAR, prodno VARCHAR, description VARCHAR);";
			myDB.execSQL(sql);
		}
	}

	// Empty table
	public void emptyTable(String table_name) {
		gLogger.putt("SQLiteHelper.emptyTable\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return;
		}

		try {
			// A null where clause deletes every row but keeps the table definition.
			myDB.delete(table_name, null, null);
		} catch (SQLiteException se) {
			gLogger.putt("Can't empty table: %s\n", se.toString());
		}
	}

	// Insert bulk data
	// Return if data were correctly inserted or not
	// ATTENTION. TAKE CARE OF COLUMN TITLE, is must be correctly quoted
	// (" ... " )
	public boolean insertBulkData(String table_name, ContentValues[] rows) {
		gLogger.putt("insertBulkData\n");
		// rows.length is read before the handle checks, so rows must be non-null.
		gLogger.putt("try to insert %d values\n", rows.length);
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return false;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return false;
		}

		// insert reports a failed row by returning -1 rather than throwing, so such a row is
		// skipped while the rest still commit. If an exception does reach the catch,
		// setTransactionSuccessful was never called and endTransaction in finally rolls back every
		// row.
		myDB.beginTransaction();
		try {
			for (int i = 0; i < rows.length; i++) {
				myDB.insert(table_name, null, rows[i]);
			}
			myDB.setTransactionSuccessful();
		} catch (SQLiteException se) {
			gLogger.putt("Can't insert bulk data: %s\n", se.toString());
			return false;
		} finally {
			myDB.endTransaction();
		}
		return true;
	}

	public void beginTransaction() {
		// Pairs with endTransaction below; there is no null check, so the database must be open.
		myDB.beginTransaction();
	}

	public void endTransaction() {
		// Marks success unconditionally, so every write since beginTransaction is committed by
		// this call; the pair offers no rollback.
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
	}

	// Insert Data
	// Return -1 if DB is not opened, 0 if insert fails, otherwise row id of the
	// inserted value
	public long insertData(String TableName, ContentValues values) {
		// res starts at 0, so a thrown insert returns 0, which differs from the -1 for a missing
		// or closed handle.
		long res = 0;
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return -1;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return -1;
		}
		try {
			res = myDB.insertOrThrow(TableName, null, values);
		} catch (SQLiteException se) {
			gLogger.putt("Can't insert data: %s\n", se.toString());
		}
		return res;
	}

	// Insert Data
	// Return a negative value if function fails otherwise return row id of the
	// inserted value
	public long insertData(String TableName, String[] column, String[] value, boolean filter_N) {
		long result = -1;
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return result;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return result;
		}
		ContentValues values = new ContentValues();

		// column is a header row and value one record. When filter_N is set and the first header
		// is N in any case, that header is skipped and value[i - 1] pairs with column[i]. Example:
		// column [N, Temp, Dev/Id] and value [21.5, A7] give Temp=21.5 and "Dev/Id"=A7. column
		// must be non-empty, and value needs at least column.length - offset entries.
		int offset = 0;
		if ((column[0].equalsIgnoreCase("N")) && filter_N)
			offset = 1; // skip first column.

		gLogger.putt("strip column N - %s\n", (filter_N) ? "yes" : "no");
		gLogger.putt("Header has %d columns\n", column.length);
		gLogger.putt("record has %d columns\n", value.length);
		for (int i = offset; i < column.length; i++) {
			// The quoted name is written back into the caller's column array. The already-quoted
			// test only looks at the first character.
			if ((column[i].contains("/") || column[i].contains("#")) && !column[i].startsWith("\"")) {
				column[i] = "\"" + column[i] + "\"";
			}
			values.put(column[i], value[i - offset]);
		}
		try {
			// result stays -1 when insertOrThrow throws, matching the closed-handle return.
			result = myDB.insertOrThrow(TableName, null, values);
		} catch (SQLiteException se) {
			gLogger.putt("Can't insert data: %s\n", se.toString());
		}
		return result;
	}

	// Update Data
	// No return value
	public void updateData(String TableName, String[] column_to_change, String[] new_value, String where_clause) {
		gLogger.putt("SQLiteHelper.updateData (row)\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return;
		}

		// Uses this class's transaction pair, so all per-column updates commit together at
		// endTransaction, including the ones left over after another column failed and was logged.
		beginTransaction();
		// Bounded by new_value.length, so column_to_change needs at least as many entries; a null
		// value skips its column entirely.
		for (int i = 0; i < new_value.length; i++) {
			String value = new_value[i];
			String column = column_to_change[i];
			if (value != null) {
				// The length check runs only after contains("'") is true, so the string is
				// non-empty and charAt(0) is valid. The value is bound as a parameter, so it is
				// stored as given.
				if (value.contains("'") && (value.charAt(0) != '"') && (value.charAt(value.length() - 1) != '"')) {
					gLogger.putt("bound data with quotes\n");
				}
				String sql = "";
				// The text null in any case, such as NULL or Null, becomes SQL NULL, so that
				// literal word cannot be stored as text through this path.
				boolean isNull = value.equalsIgnoreCase("null");
				if (isNull) {
					sql = "UPDATE " + TableName + " SET " + column + " = NULL";
				} else {
					sql = "UPDATE " + TableName + " SET " + column + " = ?";
				}
				// With no where clause the statement updates every row of the table.
				sql += (where_clause != null) ? " WHERE " + where_clause : ";";

				try {
					if (isNull) {
						myDB.execSQL(sql);
					} else {
						// The value is bound as text for the ? placeholder, so quotes inside it
						// need no escaping.
						myDB.execSQL(sql, new Object[] { value });
					}
				} catch (SQLiteException se) {
					gLogger.putt("Can't update data: %s\n", se.toString());
				}
			}
		}
		endTransaction();
		gLogger.putt("SQLiteHelper.updateData - row [END]\n");
	}

	// Update data (table, row, value to insert, where clause) value and row
	// names are quoted if necessary
	public void updateData(String TableName, String column, String value, String where_clause) {
		// Single-column form of the update above, run without a transaction.
		gLogger.putt("SQLiteHelper.updateData\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return;
		}

		// value must not be null. As in the array overload, the value is bound as given, and
		// "null" in any case becomes SQL NULL.
		if (value.contains("'") && (value.charAt(0) != '"') && (value.charAt(value.length() - 1) != '"')) {
			gLogger.putt("bound data with quotes\n");
		}
		String sql = "";
		// The same rule as the array overload applies: any-case null becomes SQL NULL.
		boolean isNull = value.equalsIgnoreCase("null");
		if (isNull) {
			sql = "UPDATE " + TableName + " SET " + column + " = NULL";
		} else {
			sql = "UPDATE " + TableName + " SET " + column + " = ?";
		}
		// A null where_clause updates every row.
		sql += (where_clause != null) ? " WHERE " + where_clause : ";";
		gLogger.putt("SQL: %s\n", sql);
		try {
			if (isNull) {
				myDB.execSQL(sql);
			} else {
				myDB.execSQL(sql, new Object[] { value });
			}
		} catch (SQLiteException se) {
			gLogger.putt("Can't update data: %s\n", se.toString());
		}
		gLogger.putt("SQLiteHelper.updateData[END]\n");
	}

	public void updateValues(String TableName, ContentValues values, String where_clause) {
		gLogger.putt("SQLiteHelper.updateValues\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return;
		}

		try {
			// whereArgs is null, so where_clause must carry literal values; a null where_clause
			// updates all rows. The changed-row count is discarded.
			myDB.update(TableName, values, where_clause, null);
		} catch (SQLiteException se) {
			gLogger.putt("Can't update data: %s\n", se.toString());
		}
		gLogger.putt("SQLiteHelper.updateData[END]\n");
	}

	// Update value (table, column, value to insert, where clause, where argument),
	// value is quoted if necessary
	public int updateValue(String table, String column, String value, String whereclause, String whereargs) {
		gLogger.putt("SQLiteHelper.updateValue\n");
		// The return is the number of changed rows; 0 also stands for a closed handle or a failed
		// update, so callers cannot tell no match from an error.
		int rows = 0;
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return 0;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return 0;
		}

		// value must not be null. ContentValues binds it as given, so O'Neil is stored as O'Neil.
		if (value.contains("'") && (value.charAt(0) != '"') && (value.charAt(value.length() - 1) != '"')) {
			gLogger.putt("bound data with quotes\n");
		}

		ContentValues values = new ContentValues();
		values.put(column, value);
		try {
			// whereargs is bound as the only argument, so whereclause should hold exactly one ?.
			// Example: whereclause "N = ?" with whereargs "5" updates the row whose N is 5.
			rows = myDB.update(table, values, whereclause, new String[] { whereargs });

		} catch (SQLiteException se) {
			gLogger.putt("Can't update value: %s\n", se.toString());
		}
		gLogger.putt("SQLiteHelper.updateValue rows = %d\n", rows);
		gLogger.putt("SQLiteHelper.updateValue[END]\n");
		return rows;
	}

	// Update value
	// No return value
	public void updateData(String TableName, String column, long new_value, String where_clause) {
		gLogger.putt("SQLiteHelper.updateData - long value\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return;
		}
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return;
		}

		// The long is appended as digits, so no quoting or binding is needed.
		String sql = "UPDATE " + TableName + " SET " + column + " = " + new_value;
		sql += (where_clause != null) ? " WHERE " + where_clause : ";";
		gLogger.putt("SQL: %s\n", sql);
		try {
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't update data: %s\n", se.toString());
		}
		gLogger.putt("SQLiteHelper.updateData[END]\n");
	}

	// Delete row
	// Return TRUE if row is deleted otherwise FALSE
	public boolean deleteRow(String TableName, String where) {
		// There is no handle check; any exception is caught and logged, giving false. The result
		// is true only when at least one row matched, and a null where deletes all rows.
		boolean res = false;

		gLogger.putt("DeleteRow: %s\n", where);
		int rows = 0;
		try {
			rows = myDB.delete(TableName, where, null);
			gLogger.putt("Deletes %d rows\n", rows);
			if (rows > 0)
				res = true;
		} catch (Exception e) {
			gLogger.putt("Delete rows exception: %s\n", e.toString());
		}
		return res;
	}

	// Delete bulk rows
	// Return TRUE if rows are deleted otherwise FALSE
	public boolean deleteBulkRows(String TableName, String[] where) {
		// res starts true and is ANDed with each delete's match. Example: where {"N=1", "N=99"}
		// with no row 99 deletes row 1, commits, and still returns false. An empty array returns
		// true.
		boolean res = true;

		gLogger.putt("deleteBulkRows: %d\n", where.length);
		myDB.beginTransaction();
		try {
			for (String w : where) {
				res &= (myDB.delete(TableName, w, null) > 0);
			}
			myDB.setTransactionSuccessful();
		} catch (SQLiteException e) {
			// After an exception the transaction is rolled back, so nothing was kept and the
			// result is false.
			gLogger.putt("Can't delete bulk data: %s\n", e.toString());
			res = false;
		} finally {
			myDB.endTransaction();
		}
		gLogger.putt("deleteBulkRows: done\n");
		return res;
	}

	// Delete Table
	public void deleteTable(String TableName) {
		// IF EXISTS makes a missing table a no-op; other execSQL errors reach the caller.
		if (myDB != null) {
			String sql = "DROP TABLE IF EXISTS " + TableName;
			myDB.execSQL(sql);
		}
	}

	// Return Headers
	public String[] getHeader(String TableName) {
		if (myDB == null) {
			return null;
		}
		String sql;
		// The name is wrapped in double quotes unless it already contains one, so names with
		// spaces or hyphens work.
		if (TableName.contains("\"")) {
			sql = "SELECT * FROM " + TableName + " LIMIT 1";
		} else {
			sql = "SELECT * FROM \"" + TableName + "\" LIMIT 1";
		}
		try {
			Cursor cursor = myDB.rawQuery(sql, null);
			// LIMIT 1 is enough because column names come from the statement itself, even on an
			// empty table. A missing table throws and returns null, which isTablePresent relies
			// on.
			String[] result = cursor.getColumnNames().clone();
			cursor.close();
			return result;
		} catch (SQLiteException se) {
			gLogger.putt("Can't get headers: %s\n", se.toString());
		}
		return null;
	}

	// Return highest N value in table, used as number of rows
	public int getRowsNumber(String table_name) {
		gLogger.putt("SQLiteHelper.getRowsNumber\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return 0;
		}
		// Uses the maximum of column N, not a count, so gaps differ from the real row count: rows
		// with N 1, 2 and 5 give 5. An empty table gives a NULL maximum, which becomes 0.
		String sql = "SELECT max(N) from " + table_name;

		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return 0;
		}
		int rows = 0;
		gLogger.putt("SQL: %s\n", sql);
		try {
			Cursor cursor = myDB.rawQuery(sql, null);
			if ((cursor != null) && (cursor.getCount() != 0)) {
				if (cursor.moveToPosition(0)) {
					String temp = cursor.getString(0);
					if (temp == null)
						rows = 0;
					else
						rows = Integer.parseInt(temp);
				} else
					rows = 0;
			}
			cursor.close();
		} catch (SQLiteException se) {
			gLogger.putt("Can't do selection: %s\n", se.toString());
		}
		gLogger.putt("detected %d rows in DB\n", rows);
		return rows;
	}

	public long getRowCount(String table) {
		// Counts actual rows, unlike getRowsNumber; it requires a non-null handle.
		return DatabaseUtils.queryNumEntries(myDB, table);
	}

	// Return number of rows with data in specific COLUMN in TABLE
	public int getFilledRowsNumber(String table, String column) {
		gLogger.putt("SQLiteHelper.getFilledRowsNumber\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return -1;
		}
		// "NOT NULL" after the column works as IS NOT NULL. The method returns -1 for a closed
		// handle or a failure, distinct from 0 filled rows.
		String sql = "SELECT Count(*) FROM " + table + " WHERE " + column + " NOT NULL";

		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return -1;
		}
		int rows = -1;
		gLogger.putt("SQL: %s\n", sql);
		try {
			Cursor cursor = myDB.rawQuery(sql, null);
			if ((cursor != null) && (cursor.getCount() != 0)) {
				if (cursor.moveToPosition(0)) {
					String temp = cursor.getString(0);
					if (temp != null)
						rows = Integer.parseInt(temp);
				}
			}
			cursor.close();
		} catch (SQLiteException se) {
			gLogger.putt("Can't do selection: %s\n", se.toString());
		}
		gLogger.putt("detected %d rows in DB\n", rows);
		return rows;
	}

	// Do a selection in table DB
	// Return ArrayList of String array, one array per row
	public ArrayList<String[]> select(String table_name, String args, String where, boolean descending) {
		ArrayList<String[]> myResult = null;
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return null;
		}
		// args is a raw column list such as * or "N, Temp", and where is a raw condition.
		String sql = "SELECT " + args + " FROM " + table_name;
		if (where != null)
			sql += " WHERE " + where;
		if (descending)
			sql += " ORDER BY \"N\" DESC";
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return null;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			Cursor cursor = myDB.rawQuery(sql, null);
			// Zero rows returns null, not an empty list. SQL NULL cells become the text "NULL", so
			// they look the same as stored text NULL.
			int size = cursor.getCount();
			if (size > 0) {
				myResult = new ArrayList<String[]>();
				for (int i = 0; i < size; i++) {
					if (cursor.moveToPosition(i)) {
						String[] column = new String[cursor.getColumnCount()];
						for (int k = 0; k < cursor.getColumnCount(); k++) {
							String temp = cursor.getString(k);
							if (temp != null)
								column[k] = temp;
							else
								column[k] = "NULL";
						}
						myResult.add(column);
					}
				}
			} else {
				gLogger.putt("Didn't find any row\n");
			}
			cursor.close();
		} catch (SQLiteException se) {
			gLogger.putt("Can't do selection: %s\n", se.toString());
		}
		return myResult;
	}

	// Do a integer selection
	public ArrayList<int[]> selectInt(String table_name, String args, String where, boolean ordered) {
		ArrayList<int[]> myResult = null;
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return null;
		}
		String sql = "SELECT " + args + " FROM " + table_name;
		if (where != null)
			sql += " WHERE " + where;

		// Orders by the first selected column, whatever it is.
		if (ordered)
			sql += " ORDER BY 1 DESC";
		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return null;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			Cursor cursor = myDB.rawQuery(sql, null);
			int size = cursor.getCount();
			if (size > 0) {
				myResult = new ArrayList<int[]>();
				for (int i = 0; i < size; i++) {
					if (cursor.moveToPosition(i)) {
						int[] column = new int[cursor.getColumnCount()];
						for (int k = 0; k < cursor.getColumnCount(); k++) {
							// Each cell goes through getInt's conversion, so NULL cells are not
							// marked the way select marks them.
							column[k] = cursor.getInt(k);
						}
						myResult.add(column);
					}
				}
			} else {
				gLogger.putt("Didn't find any row\n");
			}
			cursor.close();
		} catch (SQLiteException se) {
			gLogger.putt("Can't do selection: %s\n", se.toString());
		}
		return myResult;
	}

	// Do a selection in table DB
	// Return Cursor, or null if no row was found
	public Cursor selectCursor(String TableName, String args, String where, boolean descending) {
		Cursor cursor = null;
		gLogger.putt("SQLiteHelper.selectCursor\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return null;
		}
		// The name is always wrapped in double quotes, unlike getHeader, so pass it unquoted.
		String sql = "SELECT " + args + " FROM \"" + TableName + "\"";
		if (where != null)
			sql += " WHERE " + where;
		if (descending)
			sql += " ORDER BY 1 DESC";

		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return null;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			cursor = myDB.rawQuery(sql, null);

			// Zero rows closes the cursor and returns null; otherwise the caller owns the cursor
			// and must close it.
			int size = cursor.getCount();
			if (size == 0) {
				gLogger.putt("Didn't find any row\n");
				cursor.close();
				return null;
			}

		} catch (SQLiteException se) {
			gLogger.putt("Can't do selection: %s\n", se.toString());
		}
		return cursor;
	}

	// Do a selection in table DB
	// Return single column Cursor
	public Cursor selectColumnCursor(String table_name, String args, String where) {
		Cursor myResult = null;
		gLogger.putt("SQLiteHelper.selectColumnCursor\n");
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return null;
		}
		String sql = "";
		// Quotes only when the name has a space and no double quote already.
		if ((table_name.contains(" ")) && (!table_name.contains("\""))) {
			sql = "SELECT " + args + " FROM \"" + table_name + "\"";
		} else {
			sql = "SELECT " + args + " FROM " + table_name;
		}

		if (where != null)
			sql += " WHERE " + where;

		if (!myDB.isOpen()) {
			gLogger.putt("database is not opened\n");
			return null;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			// No row count is taken, so an empty result still returns a cursor; the caller must
			// close it.
			myResult = myDB.rawQuery(sql, null);
		} catch (SQLiteException se) {
			gLogger.putt("Can't do selection: %s exception = %s\n", sql, se.toString());
		}

		return myResult;
	}

	public Cursor query(String table, String selection, String[] selectionArgs, String[] projectionFull,
			Map<String, String> projectionMap) {
		// The projection map translates each requested column name into the expression actually
		// selected; a failing query is logged and gives null.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		qb.setProjectionMap(projectionMap);
		Cursor cursor = null;

		try {
			cursor = qb.query(myDB, projectionFull, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			gLogger.putt("query exception: %s\n", e.toString());
		}
		if (cursor == null) {
			return null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}

	// Do a single column selection in table DB
	// Return Array containing column
	public String[] selectColumn(String table_name, String args, String where) {
		gLogger.putt("SQLiteHelper.selectColumn\n");
		String[] myResult = null;
		// Only the first column of each row is kept; SQL NULL stays Java null here, unlike select.
		// Zero rows returns null.
		Cursor tempCursor = selectColumnCursor(table_name, args, where);
		if (tempCursor != null) {
			int size = tempCursor.getCount();
			if (size > 0) {
				myResult = new String[size];
				for (int i = 0; i < size; i++) {
					if (tempCursor.moveToPosition(i)) {
						myResult[i] = tempCursor.getString(0);
					}
				}
			} else {
				gLogger.putt("Didn't find any row\n");
			}
			tempCursor.close();
		}
		return myResult;
	}

	public void closeDB() {
		gLogger.putt("SQLiteHelper.closeDB: %s\n", m_DatabaseName);
		// myDB is not cleared, so isOpened reports false afterwards and reopenLastDB can reopen
		// the same path.
		if ((myDB != null) && (myDB.isOpen()))
			myDB.close();
	}

	public boolean isTablePresent(String tableName) {
		boolean result = false;
		if ((myDB == null) || !myDB.isOpen()) {
			return false;
		}
		// Any failure of getHeader's select, not only a missing table, counts as absent.
		if (getHeader(tableName) != null) {
			result = true;
		}

		return result;
	}

	public boolean setOutputDest(String dest_file) {
		gLogger.putt("SQLiteHelper.setOutputDest\n");
		// The text goes to execSQL as given; false comes only from a closed handle or an
		// SQLiteException.
		String sql = ".output " + dest_file;
		if (!myDB.isOpen()) {
			return false;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't set output destination: %s\n", se.toString());
			return false;
		}
		return true;
	}

	public boolean attachDatabase(String attch_db, String name_ref) {
		gLogger.putt("SQLiteHelper.attachDatabase\n");
		// This string is only logged; the executed statement binds the path and splices name_ref
		// in directly.
		String sql = "ATTACH DATABASE \"" + attch_db + "\" AS " + name_ref;
		if (!myDB.isOpen()) {
			return false;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			myDB.execSQL("attach database ? as " + name_ref, new String[] { attch_db });
		} catch (SQLiteException se) {
			gLogger.putt("Can't attach DB: %s\n", se.toString());
			return false;
		}
		return true;
	}

	public boolean detachDatabase(String name_ref) {
		gLogger.putt("SQLiteHelper.detachDatabase\n");
		if (!myDB.isOpen()) {
			return false;
		}
		try {
			myDB.execSQL("detach database ?", new String[] { name_ref });
		} catch (SQLiteException se) {
			gLogger.putt("Can't detach DB: %s\n", se.toString());
			return false;
		}
		return true;
	}

	public boolean copyTable(String src_table, String dest_table, String selection, String where) {
		gLogger.putt("SQLiteHelper.copyTable\n");
		// The selection must match dest_table's columns in count and order. An attached schema can
		// be the source, as in copyTable("userdb.log", "log", "*", null).
		String sql = "INSERT INTO " + dest_table + " SELECT " + selection + " FROM " + src_table;
		if (where != null)
			sql += " WHERE " + where;
		if (!myDB.isOpen()) {
			return false;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't do selection: %s\n", se.toString());
			return false;
		}
		return true;
	}

	public boolean addColumn(String table_name, String column_name, String type) {
		gLogger.putt("SQLiteHelper.addCOlumn\n");
		// SQLite accepts ADD without the COLUMN keyword; a duplicate name throws and returns
		// false.
		String sql = "ALTER TABLE " + table_name + " ADD " + column_name + " " + type;
		if (!myDB.isOpen()) {
			return false;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't add column: %s\n", se.toString());
			return false;
		}
		return true;
	}

	public List<String> getTablesName() {
		List<String> tabList = new ArrayList<String>();
		// sqlite_master also lists internal tables such as android_metadata or sqlite_sequence
		// when they exist.
		String sql = "SELECT name FROM sqlite_master WHERE type='table'";
		Cursor cursor = myDB.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				tabList.add(cursor.getString(cursor.getColumnIndex("name")));
				cursor.moveToNext();
			}
		}
		return tabList;
	}

	public boolean isColumnExist(String tableName, String columnName) {
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return false;
		}
		if (!myDB.isOpen()) {
			return false;
		}
		try {
			// table_info returns one row per column with the name at index 1; an unknown table
			// gives no rows and so false.
			String sql = "PRAGMA table_info(" + tableName + ")";
			Cursor cursor = myDB.rawQuery(sql, null);
			int lines = cursor.getCount();
			if (lines > 0) {
				for (int i = 0; i < lines; i++) {
					if (cursor.moveToPosition(i)) {
						String name = cursor.getString(1);
						if (name.equals(columnName)) {
							return true;
						}
					}
				}
			}
		} catch (SQLiteException se) {
			gLogger.putt("Can't read is Column Exist: %s\n", se.toString());
		}

		return false;
	}

	public void setColumnValue(String tableName, String setColumn, int newValue, String whereClause) {
		gLogger.putt("SQLiteHelper. setColumnValue table =%s, column =%s where =%s value =%d\n", tableName, setColumn,
				whereClause, newValue);
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return;
		}
		if (!myDB.isOpen()) {
			return;
		}
		try {
			// newValue is appended as digits. A null whereClause becomes the text WHERE null,
			// which matches no rows.
			String sql = "UPDATE " + tableName + " SET " + setColumn + " = " + newValue + " WHERE " + whereClause;
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't setColumnValue SQLiteException: %s\n", se.toString());
		} catch (Exception se) {
			gLogger.putt("Can't setColumnValue Exception: %s\n", se.toString());
		}

	}

	public int getColumnValue(String tableName, String getColumn, String whereClause, String valueWhere) {
		gLogger.putt("SQLiteHelper. setColumnValue table =%s, column =%s where%s\n", tableName, getColumn, valueWhere);
		if (myDB == null) {
			gLogger.putt("Opps! DB not opened!\n");
			return -1;
		}
		if (!myDB.isOpen()) {
			return -1;
		}
		try {
			String[] selectionArgs = { valueWhere };
			// whereClause is a column name here, and " = ?" is appended. Example: ("dev", "port",
			// "id", "7") runs SELECT port FROM dev WHERE id = ? with 7 bound. Only the first row
			// counts.
			String sql = "SELECT " + getColumn + " FROM " + tableName + " WHERE " + whereClause + " = ?";
			Cursor cursor = myDB.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				// -1 covers no row, NULL, a closed handle and any error, so a stored -1 cannot be
				// told apart from these.
				if (cursor.isNull(0))
					return -1;
				int value = cursor.getInt(0);
				gLogger.putt("SQLiteHelper. getColumnValue value = %d\n", value);
				return value;

			}
		} catch (Exception se) {
			gLogger.putt("Can't read getColumnValue: %s\n", se.toString());
		}
		return -1;
	}

	public boolean addColumnWithDefaultValue(String table_name, String column_name, String type, String defaultValue) {
		gLogger.putt("SQLiteHelper.addColumnWithDefaultValue\n");
		// defaultValue is wrapped in single quotes. SQLite only allows adding a NOT NULL column to
		// a table that may hold rows when a DEFAULT is given. Example: type INTEGER with default 0
		// gives INTEGER NOT NULL DEFAULT '0'.
		String sql = "ALTER TABLE " + table_name + " ADD " + column_name + " " + type + " NOT NULL DEFAULT '"
				+ defaultValue + "'";
		if ((myDB == null) || !myDB.isOpen()) {
			return false;
		}
		try {
			gLogger.putt("SQL: %s\n", sql);
			myDB.execSQL(sql);
		} catch (SQLiteException se) {
			gLogger.putt("Can't add column: %s\n", se.toString());
			return false;
		}
		return true;
	}
}
