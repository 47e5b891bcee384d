/*
 * Wraps one SQLiteDatabase handle, held in myDB, and gives the app one place to create or open it,
 * attach other files, build tables, insert, update, delete and read rows. Statements are mostly
 * built by joining the caller's table, column and WHERE strings into SQL text; only some values
 * are passed as bound arguments. Each call first checks that myDB exists and is open, logs through
 * MainActivity.gLogger.putt, and turns an SQLiteException into a false, -1, 0 or null result
 * rather than passing it up. The handle must be opened, by the constructor, openDB, createDB or
 * reopenLastDB, before any query method is used; closeDB releases it.
 */
package com.garrobex.mobileattendance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Several methods call myDB without a null check (getVersion, setVersion, attachDB,
 * attachDatabase, detachDatabase, copyTable, addColumn, getTablesName, deleteBulkRows), so they
 * need the handle opened first.
 */
public class SQLiteHelper {

	/**
	 * Path of the last database passed to openDB or createDB; reopenLastDB reopens it after
	 * closeDB.
	 */
	private String m_DatabaseName = "";
	/**
	 * Stays null until an open or create succeeds; closeDB closes it but keeps the reference, so
	 * callers test isOpened rather than null.
	 */
	private SQLiteDatabase myDB = null;
	
	public SQLiteHelper (String strDBName, boolean bCreate, boolean bUsePragma){
	
		m_DatabaseName = strDBName;	
		if(bCreate)
			createDB(strDBName);
		else
			openDB(strDBName, bUsePragma);
	}

	public boolean isOpened () {
		  
		// True only when a handle exists and has not been closed.
		boolean bRes = true;
		if (myDB == null || !myDB.isOpen())
			bRes = false;
		
		return bRes;
	}
	
	
	/**
	 * doSetup turns off synchronous writes and count_changes on the newly opened handle. Returns
	 * true only when myDB ends up non-null and open.
	 */
	public boolean openDB (String strDBName, boolean doSetup) {
		
		m_DatabaseName = strDBName;
		MainActivity.gLogger.putt("SQLiteHelper.openDB: %s\n", m_DatabaseName);

		 try { 
			 // NO_LOCALIZED_COLLATORS opens the file without setting up the locale collators. The
			 // call opens an existing file and does not create one.
			 myDB = SQLiteDatabase.openDatabase (m_DatabaseName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			 MainActivity.gLogger.putt ("DB opened\n");
			 if (doSetup) {
				 myDB.execSQL("PRAGMA synchronous=OFF");     
				 myDB.execSQL("PRAGMA count_changes=OFF");
			 }
		 } 
		 catch(SQLiteException e){
			 // When openDatabase throws, myDB is not reassigned, so the check below reports on
			 // whatever handle was held before this call.
			 MainActivity.gLogger.putt ("Can't open DB: %s\n", e.toString());
		 }
		  
		 boolean bRes = true;
		 if (myDB == null) 
			bRes = false;
		 else
			 if (!myDB.isOpen())
			 	bRes = false;
		 
		 return bRes;
	}
	
	
	public boolean reopenLastDB()
	{
		return openDB(m_DatabaseName, true);
	}
	
	public boolean attachDB(String strDBName)
	{
		try{
			// The file path goes in as a bound argument; its schema is always named userdb, so
			// tables are reached as userdb.<table>.
			myDB.execSQL("attach database ? as userdb", new String[] {strDBName} );
			return true;
		}
		catch(SQLiteException e){
			MainActivity.gLogger.putt("Can't attach DB: %s\n", e.toString());
			return false;
		}
	}
	public String getName () {
		return m_DatabaseName;
	}
	
	/**
	 * Passes straight to the handle with no open check; the caller owns and must close the
	 * returned cursor.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs){
		return myDB.rawQuery(sql, selectionArgs);
	}
	
	public boolean createDB (String strDBName) {
		
		boolean bRes = true;
		
		m_DatabaseName = strDBName;
		MainActivity.gLogger.putt("SQLiteHelper.createDB: %s\n", m_DatabaseName);

		
		
		 try {
			 myDB = SQLiteDatabase.openOrCreateDatabase (m_DatabaseName, null);
			 MainActivity.gLogger.putt ("database created successfully\n");
		 } 
		 catch(SQLiteException e){
			 MainActivity.gLogger.putt ("Can't create DB: %s\n", e.toString());
			 bRes = false;
			 return bRes;
		 }

		 try   
		 {
			 myDB.execSQL("PRAGMA encoding=\"UTF-16\";");
			 myDB.execSQL("PRAGMA synchronous=OFF;");
			 myDB.execSQL("PRAGMA count_changes=OFF;");
			 myDB.execSQL("PRAGMA journal_mode=DELETE;");
		 }   
		 catch(SQLiteException e) 
		 {  
			 MainActivity.gLogger.putt ("Can't setup one or more PRAGMA: %s\n", e.toString());
		 }   
		 		  
		 if (myDB == null) 
		 	bRes = false;
		 
		 return bRes;
	}
	
	/**
	 * Builds SELECT strWhat FROM table [WHERE strWhere] [ORDER BY sortColumn] and returns the raw
	 * cursor, or null when the handle is missing, closed or the query fails. The caller must close
	 * it.
	 */
	public Cursor selectColumnCursor (String strTableName, String strWhat, String strWhere, boolean bSortDesc, String sortColumn ) {
		
		MainActivity.gLogger.putt ("SQLiteHelper.selectColumnCursor\n");
		Cursor crs = null;
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return crs;
		}
		
		String strSQL;
		// A table name with a space is wrapped in double quotes unless the caller already quoted
		// it, e.g. My Table becomes "My Table".
		if ((strTableName.contains (" ")) && (!strTableName.contains ("\""))) {
			strSQL = "SELECT " + strWhat + " FROM " + "\"" + strTableName + "\"";
		}
		else {
			strSQL = "SELECT " + strWhat + " FROM " + strTableName;
		}
		if (strWhere != null)
			strSQL += " WHERE " + strWhere;
		
		// sortColumn is appended as given with no DESC added, so any direction must be part of
		// sortColumn.
		if (bSortDesc)
			strSQL += " ORDER BY " + sortColumn;
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return crs;
		}
		
		try
		{
			MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
			crs = myDB.rawQuery (strSQL, null);
		}
		 catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't do selection: %s exception = %s\n", strSQL, e.toString());
		 }
		return crs;
	}
	
	/**
	 * Reads column 0 of the selection into a TreeSet, so the result holds each non-null value once
	 * in String natural order, whatever ORDER BY the query used. Example: rows b, a, b, null give
	 * [a, b]. It returns an empty array, not null, when nothing is found or the query fails.
	 */
	public String[] selectColumnUniqueValues (String strTableName, String strWhat, String strWhere, boolean bSortDesc, String sortColumn) {
		
		MainActivity.gLogger.putt ("SQLiteHelper.selectColumn\n");
		TreeSet<String> set = new TreeSet<String>(); 
		
		Cursor crs = selectColumnCursor (strTableName, strWhat, strWhere, bSortDesc, sortColumn);
		if (crs != null)
		{
			int iRowNum = crs.getCount();
			if (iRowNum > 0) {
				MainActivity.gLogger.putt  ("found %d rows\n", iRowNum);

				for (int i=0; i<iRowNum; i++) {
					if (crs.moveToPosition(i)) {
						
						String value = crs.getString(0);
						if(value != null)
							set.add (crs.getString(0) );
					}
				}
			}
			else {
				MainActivity.gLogger.putt  ("Didn't find any row\n");
			}												
			crs.close();
		}		
		return set.toArray(new String[set.size()]);
	}
	
	
	/**
	 * Runs the caller's full SQL text and collects column 0 like selectColumnUniqueValues. It
	 * returns null only when the handle is missing or closed; a failing query or no rows gives an
	 * empty array.
	 */
	public String[] selectColumnUniqueValuesRaw (String sqLite) {
		
		MainActivity.gLogger.putt ("SQLiteHelper.selectColumnUniqueValues\n");
		TreeSet<String> set = new TreeSet<String>(); 
		
		Cursor crs = null;
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return null;
		}
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return null;
		}
		
		try {

			 
			MainActivity.gLogger.putt ("SQL: %s\n", sqLite);
			crs = myDB.rawQuery (sqLite, null);
		}
		 catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't do selection: %s exception = %s\n", sqLite, e.toString());
		 }

		if (crs != null)
		{
			int iRowNum = crs.getCount();
			if (iRowNum > 0) {
				MainActivity.gLogger.putt  ("found %d rows\n", iRowNum);

				for (int i=0; i<iRowNum; i++) {
					if (crs.moveToPosition(i)) {
						
						String value = crs.getString(0);
						if(value != null)
							set.add (crs.getString(0) );
					}
				}
			}
			else {
				MainActivity.gLogger.putt  ("Didn't find any row\n");
			}												
			crs.close();
		}		
		return set.toArray(new String[set.size()]);
	}

	
	/**
	 * Builds CREATE TABLE strTableName (name type, ...) from two parallel lists. The lists must be
	 * non-null and the same length; otherwise it returns false without touching the database.
	 */
	public boolean createTable (String strTableName, ArrayList<String> fields,  ArrayList<String> dataTypes)
	{
		MainActivity.gLogger.putt  ("SQLiteHelper.createTable\n");
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return false;
		}
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return false;
		}

		// Empty lists pass this check but produce "()", which SQLite rejects, so the result is
		// false from the catch below.
		if (fields == null || dataTypes == null || fields.size() != dataTypes.size()){
			MainActivity.gLogger.putt ("fields not detected. quit\n");
			return false;
		}
	
		
		String strFields = new String ("(");

		
		for (int i=0; i<fields.size(); i++) {
			
			String strFieldName = fields.get(i);
			String strFieldType = dataTypes.get(i);
			MainActivity.gLogger.putt ("%s:%s\n", strFieldName, strFieldType);
			
			if (i != 0)
				strFields += ", ";

			// Names with a hyphen are quoted unless already quoted. Example: fields N, first-name
			// with types INTEGER, TEXT give (N INTEGER, "first-name" TEXT). Other names and the
			// table name go in unquoted.
			if (strFieldName.contains("-") && !strFieldName.contains("\"") )
				strFields += "\"" + strFieldName + "\"";
			else
			    strFields += strFieldName;
			
			strFields += " " + strFieldType;
		}
		
		strFields += ")";
		
		String strSQL = "CREATE TABLE " + strTableName + " " + strFields;
		MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
		
		
		try {
			myDB.execSQL (strSQL);
			return true;
		}
		catch(SQLiteException e)
		{
			MainActivity.gLogger.putt ("Can't create table: %s\n", e.toString());
			return false;
		}
	}

	/**
	 * Reads SQLite's user_version for the open handle; set with setVersion.
	 */
	public int getVersion(){
		return myDB.getVersion();
	}

	public void setVersion (int iVersion){
		myDB.setVersion(iVersion);
	}

	/**
	 * Same SQL building as the list overload, for arrays; the two must stay in step when either
	 * changes.
	 */
	public boolean createTable (String strTableName, String [] fields,  String [] dataTypes)
	{
		MainActivity.gLogger.putt ("SQLiteHelper.createTable1\n");
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return false;
		}
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return false;
		}

		
		if (fields == null || dataTypes == null || fields.length != dataTypes.length){
			MainActivity.gLogger.putt ("fields not detected. quit\n");
			return false;
		}
		
		String strFields = new String ("(");
		
		for (int i=0; i<fields.length; i++) {
			
			String strFieldName = fields[i];
			String strFieldType = dataTypes[i];
			MainActivity.gLogger.putt ("%s:%s\n", strFieldName, strFieldType);
			
			if (i != 0)
				strFields += ", ";

			if (strFieldName.contains("-") && !strFieldName.contains("\"") )
				strFields += "\"" + strFieldName + "\"";
			else
			    strFields += strFieldName;
			
			strFields += " " + strFieldType;
		}
		
		strFields += ")";
		
		String strSQL = "CREATE TABLE " + strTableName + " " + strFields;
		MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
		
		
		try {
			myDB.execSQL (strSQL);
			return true;
		}
		catch(SQLiteException e)
		{
			MainActivity.gLogger.putt ("Can't create table: %s\n", e.toString());
			return false;
		}
	}

	/**
	 * Creates an fts3 full-text table with three fixed text columns. Any SQL error is thrown to
	 * the caller, and nothing happens when myDB is null.
	 */
	public void createTableFTS (String strTableName){
		if (myDB != null){
			String strSQL = "CREATE VIRTUAL TABLE "  + strTableName + " USING fts3(scan VARCHAR, prodno VARCHAR, description VARCHAR);";
			myDB.execSQL(strSQL);

		}
	}


	public void emptyTable(String strTableName) 
	{
		MainActivity.gLogger.putt ("SQLiteHelper.emptyTable\n");
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return;
		}
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return;
		}
		
		try {
			
			// A null WHERE clause deletes every row; the table and its columns stay.
			myDB.delete(strTableName, null, null);
		}
		catch(SQLiteException e)
		{
			MainActivity.gLogger.putt ("Can't empty table: %s\n", e.toString());
		}

	}
	
	/**
	 * Inserts all rows inside one transaction, so it is committed once. data must be non-null,
	 * since its length is read before any check.
	 */
	public boolean insertBulkData (String strTableName, ContentValues[] data)
	{
		MainActivity.gLogger.putt ("insertBulkData\n");
		MainActivity.gLogger.putt ("try to insert %d values\n", data.length);
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return false;
		}
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return false;
		}
		
		myDB.beginTransaction();
		try
		{		
			for (int i = 0; i<data.length; i++)
			{
				// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
				// so a bad row is skipped and the others are still committed.
				myDB.insert (strTableName, null, data[i] );
			}							

			myDB.setTransactionSuccessful();
		}
		catch (SQLiteException e)
		{
			MainActivity.gLogger.putt ("Can't insert bulk data: %s\n", e.toString());
			// endTransaction in finally still runs after this return; because
			// setTransactionSuccessful was not reached, the inserts are rolled back.
			return false;
		}
		finally 
		{
			myDB.endTransaction();
		}
		return true;
	}

	/**
	 * Must be paired with endTransaction on the same thread; nesting follows SQLiteDatabase rules.
	 */
	public void beginTransaction(){
		myDB.beginTransaction();
	}
	public void endTransaction(){
		// Always marks the transaction successful, so this commits; there is no rollback path
		// through these two wrappers.
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
	}


	/**
	 * Returns the new rowid, -1 when the handle is missing or closed, and 0 when insertOrThrow
	 * fails, since lID starts at 0.
	 */
	public long insertData (String strTableName, ContentValues data)
	{
		MainActivity.gLogger.putt ("SQLiteHelper.insertData to table %s\n", strTableName);

		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return -1;
		}
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return -1;
		}
		
		long lID = 0;
		try
		{
			lID = myDB.insertOrThrow (strTableName, null, data);
			MainActivity.gLogger.putt ("inserted rowID=%d\n", lID);
		}
		catch (SQLiteException e)
		{
			MainActivity.gLogger.putt ("Can't insert data: %s\n", e.toString());
			
		}
		return lID;
	}

	/**
	 * Maps header names to values and inserts one row. Returns the rowid, or -1 on any failure.
	 * straHeader must have at least one element.
	 */
	public long insertData (String strTableName, String[] straHeader, String[] straData, boolean bStripColumnN)
	{
		
		MainActivity.gLogger.putt ("SQLiteHelper.insertData to table1 %s\n", strTableName);

		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return -1;
		}
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return -1;
		}
		
		long lID = -1;
		ContentValues data = new ContentValues();
		
		int iStartField = 0;
		// With stripping on and a first header of N (any case), header 0 is skipped and data is
		// shifted by one. Example: header N, Name, Day with data Ann, Mon stores Name=Ann and
		// Day=Mon.
		if (straHeader[0].equalsIgnoreCase("N") && bStripColumnN)
			iStartField = 1;
	
		MainActivity.gLogger.putt ("strip column N - %s\n", bStripColumnN ? "yes" : "no");
		MainActivity.gLogger.putt ("Header has %d columns\n", straHeader.length);
		MainActivity.gLogger.putt ("record has %d columns\n", straData.length);

		for (int i = iStartField; i<straHeader.length; i++)
		{	
			// Names with / or # are wrapped in quotes by writing back into the caller's straHeader
			// array, so a later call with the same array sees the leading quote and does not wrap
			// it again.
			if (((straHeader[i].contains ("/")) || (straHeader[i].contains ("#"))) && (!straHeader[i].startsWith("\"") )) 
				straHeader[i] = "\"" + straHeader[i] + "\"";
			
			// straData needs at least straHeader.length - iStartField entries.
			data.put(straHeader[i], straData[i-iStartField]);			
		}
		
		try
		{
			lID = myDB.insertOrThrow (strTableName, null, data);
			MainActivity.gLogger.putt ("inserted rowID=%d\n", lID);
		}
		catch (SQLiteException e)
		{
			MainActivity.gLogger.putt ("Can't insert data: %s\n", e.toString());
		}
		return lID;
	}

	/**
	 * Updates each field in turn with the same condition, all inside one transaction through
	 * beginTransaction and endTransaction. A null condition updates every row of the table.
	 */
	public void updateData (String strTableName, String[] straField, String[] straValue, String condition)
	{
		MainActivity.gLogger.putt ("SQLiteHelper.updateData (row)\n");
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return;
		}
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return;
		}
		
		beginTransaction ();
		for (int i = 0; i < straValue.length; i++)
		{
			String strValue = straValue[i];
			String strField = straField[i];
			// Null entries are skipped, so that column keeps its current value.
			if (strValue == null)
				continue;
			try 
			{
				// This check only logs. The value is bound below, so quotes in it need no
				// escaping.
				if (strValue.contains("'") && 
						strValue.charAt(0) != '"' &&
						strValue.charAt(strValue.length()-1) != '"')
				{
					MainActivity.gLogger.putt ("bound data with quotes\n");
				}
				
				String strSQL;
				Object[] bindArgs = null;
				// The text null, in any case, is written as SQL NULL; any other text is bound as a
				// string parameter.
				if (strValue.equalsIgnoreCase("null"))
					strSQL = "UPDATE " + strTableName + " SET " + strField + " = " + strValue;
				else {
					strSQL = "UPDATE " + strTableName + " SET " + strField + " = ?";
					bindArgs = new Object[] {strValue};
				}

				strSQL += condition != null ?
						" WHERE " + condition : ";";

				if (bindArgs != null)
					myDB.execSQL (strSQL, bindArgs);
				else
					myDB.execSQL (strSQL);	
			}
			catch(SQLiteException e)
			{
				// A failure on one field is logged and the loop goes on; endTransaction still
				// commits the fields that succeeded.
				MainActivity.gLogger.putt ("Can't update data: %s\n", e.toString());
			}
		}
		endTransaction ();	
		MainActivity.gLogger.putt ("SQLiteHelper.updateData - row [END]\n");

	}

	/**
	 * Single-field form of the update above, run without a transaction. strValue must be non-null
	 * because contains is called on it.
	 */
	public void updateData (String strTableName, String strField, String strValue, String condition)
	{		
		MainActivity.gLogger.putt ("SQLiteHelper.updateData\n");
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return;
		}
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return;
		}

		 try 
		 {
			if (strValue.contains("'") && 
					strValue.charAt(0) != '"' &&
					strValue.charAt(strValue.length()-1) != '"')
			{
				MainActivity.gLogger.putt ("bound data with quotes\n");
			}
			
			 String strSQL;
			 Object[] bindArgs = null;
			 if (strValue.equalsIgnoreCase("null"))
				 strSQL = "UPDATE " + strTableName + " SET " + strField + " = " + strValue;
			 else {
				 strSQL = "UPDATE " + strTableName + " SET " + strField + " = ?";
				 bindArgs = new Object[] {strValue};
			 }

			 strSQL += condition != null ?
					 " WHERE " + condition : ";";
			 
			 MainActivity.gLogger.putt ("SQL: %s\n", strSQL);

			 if (bindArgs != null)
				 myDB.execSQL (strSQL, bindArgs);
			 else
				 myDB.execSQL (strSQL);			 
		 }
		 catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't update data: %s\n", e.toString());
		 }
		 MainActivity.gLogger.putt ("SQLiteHelper.updateData[END]\n");
	}

	/**
	 * Uses SQLiteDatabase.update, so condition is expected to hold one ? that selection fills,
	 * e.g. condition "id = ?" with selection "7". Returns the number of rows changed, or 0 when
	 * closed or on failure.
	 */
	public int updateValue (String strTableName, String strField, String strValue, String condition, String selection)
	{		
		MainActivity.gLogger.putt ("SQLiteHelper.updateValue\n");
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return 0;
		}

		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return 0;
		}

		if (strValue.contains("'") &&
				strValue.charAt(0) != '"' &&
				strValue.charAt(strValue.length()-1) != '"')
		{
			MainActivity.gLogger.putt ("bound data with quotes\n");
		}
		 
		ContentValues data = new ContentValues();
		data.put (strField, strValue);
		int updatedRows = 0;
		try {
			updatedRows = myDB.update(strTableName, data, condition,
					new String[] {selection});

		}
		catch(SQLiteException e){
			MainActivity.gLogger.putt ("Can't update value: %s\n", e.toString());
		}

		MainActivity.gLogger.putt ("SQLiteHelper.updateValue rows = %d\n", updatedRows);
		MainActivity.gLogger.putt ("SQLiteHelper.updateValue[END]\n");
		return updatedRows;
	 }

	/**
	 * The number is written into the SQL text, so no binding is needed; a null condition updates
	 * every row.
	 */
	public void updateData (String strTableName, String strField, long lValue, String condition)
	{		
		MainActivity.gLogger.putt ("SQLiteHelper.updateData - long value\n");
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return;
		}
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return;
		}

		 
		 try {
			 String strSQL;
			 strSQL = "UPDATE " + strTableName + " SET " + strField + " = " + lValue;

			 strSQL += condition != null ?
					 " WHERE " + condition : ";";
			 
			 MainActivity.gLogger.putt ("SQL: %s\n", strSQL);

			  myDB.execSQL (strSQL);			 
		 }
		 catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't update data: %s\n", e.toString());
		 }
		 MainActivity.gLogger.putt ("SQLiteHelper.updateData[END]\n");
	}

	/**
	 * Returns true only when at least one row was deleted; a null strWhere deletes all rows.
	 * Catching Exception also covers a null handle, which then gives false.
	 */
	public boolean deleteRow (String strTableName, String strWhere)
	{
		boolean bRes = false;
		
		MainActivity.gLogger.putt ("DeleteRow: %s\n", strWhere);
		
		try
		{
			int iRes = myDB.delete (strTableName, strWhere, null);
			
			MainActivity.gLogger.putt ("Deletes %d rows\n", iRes);

			if (iRes <= 0)
				bRes = false;
			else
				bRes = true;
		}
		catch (Exception e)
		{
			MainActivity.gLogger.putt ("Delete rows exception: %s\n", e.toString());
		}
		
		return bRes;
	}
	
	
	/**
	 * Runs each WHERE clause as its own delete inside one transaction. The result is false if any
	 * clause matched no rows, but the deletes that did match are still committed. Example: id=1
	 * and id=99 with no row 99 deletes row 1 and returns false. An empty array returns true.
	 */
	public boolean deleteBulkRows (String strTableName, String[] strWhere)
	{
		boolean bRes = true;
		
		MainActivity.gLogger.putt ("deleteBulkRows: %d\n", strWhere.length);

		myDB.beginTransaction();
		try 
		{
			for (String value : strWhere){
				int iRes = myDB.delete(strTableName, value,null);
				bRes &= (iRes > 0);
			}
			myDB.setTransactionSuccessful();
		}
		catch (SQLiteException e)
		{
			MainActivity.gLogger.putt ("Can't delete bulk data: %s\n", e.toString());
			// An exception skips setTransactionSuccessful, so the finally block rolls back every
			// delete in this batch.
			bRes = false;
		}
		finally 
		{
			myDB.endTransaction();
		}
		MainActivity.gLogger.putt ("deleteBulkRows: done\n");

		return bRes;
	}

	public void deleteTable (String strTableName)
	{
		// IF EXISTS makes a missing table a no-op; other SQL errors are thrown to the caller.
		if (myDB != null)
			myDB.execSQL ("DROP TABLE IF EXISTS " + strTableName);
	}

	/**
	 * Reads column names from a one-row SELECT *; the cursor reports them even when the table is
	 * empty. Returns null when the handle is null or the query fails, which isTablePresent relies
	 * on.
	 */
	public String[] getHeader (String strTableName)
	{
		String[] lstFields = null;
		
		if (myDB != null)
		{
			String strSQL;
			
			// Names the caller already quoted are used as given; all others are wrapped in double
			// quotes.
			if (strTableName.contains ("\""))
				strSQL = "SELECT * FROM " + strTableName + " LIMIT 1";
			else
				strSQL = "SELECT * FROM " + "\"" + strTableName + "\"" + " LIMIT 1";
			try
			{
				Cursor crs = myDB.rawQuery (strSQL, null);
			 	lstFields = crs.getColumnNames().clone();		
			 	crs.close();
			}
			catch(SQLiteException e)
			{
				MainActivity.gLogger.putt ("Can't get headers: %s\n", e.toString());
			}
		}
		return lstFields;
	}

	/**
	 * Returns the largest value in column N, not a count of rows, so gaps in N change the result.
	 * Example: N values 1, 2, 5 give 5. An empty table yields SQL NULL and so 0.
	 */
	public int getRowsNumber(String strTableName) 
	{
		 int iCount = 0;
	     
		 MainActivity.gLogger.putt("SQLiteHelper.getRowsNumber\n");
		 
		 if (myDB == null) {
			 MainActivity.gLogger.putt("Opps! DB not opened!\n");
			 return 0;
		 } 
		 
		 String strSQL = "SELECT max(N) from " + strTableName;
		  
		 if (!myDB.isOpen()) {
			 MainActivity.gLogger.putt("database is not opened\n");
			 return 0;
		 }
		  
		 MainActivity.gLogger.putt("SQL: %s\n", strSQL);

		 try
		 {
			 Cursor crs = myDB.rawQuery(strSQL, null);
			 
			 if (crs != null && 
				 crs.getCount() != 0 &&
				 crs.moveToPosition(0)) {

			     String strValue = crs.getString(0);	
			     if (strValue != null)
			    	 iCount = Integer.parseInt(strValue);
			 }			 

			 crs.close();
		 } 
		 catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt("Can't do selection: %s\n", e.toString());
		 }
		  
		 MainActivity.gLogger.putt("detected %d rows in DB\n", iCount);

		 return iCount;
	}
	
	
	/**
	 * Counts rows with Count(*), so it does not depend on an N column. Returns 0 when closed or on
	 * failure.
	 */
	public int getRowsNumberNotByN(String strTableName)
	{
		 int iCount = 0;
	     
		 MainActivity.gLogger.putt("SQLiteHelper.getRowsNumber\n");
		 
		 if (myDB == null) {
			 MainActivity.gLogger.putt("Opps! DB not opened!\n");
			 return 0;
		 } 
		 
		 String strSQL = "SELECT Count(*) from " + strTableName;
		  
		 if (!myDB.isOpen()) {
			 MainActivity.gLogger.putt("database is not opened\n");
			 return 0;
		 }
		  
		 MainActivity.gLogger.putt("SQL: %s\n", strSQL);

		 try
		 {
			 Cursor crs = myDB.rawQuery(strSQL, null);
			 
			 if (crs != null && 
				 crs.getCount() != 0 &&
				 crs.moveToPosition(0)) {

			     String strValue = crs.getString(0);	
			     if (strValue != null)
			    	 iCount = Integer.parseInt(strValue);
			 }			 

			 crs.close();
		 } 
		 catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt("Can't do selection: %s\n", e.toString());
		 }
		  
		 MainActivity.gLogger.putt("detected %d rows in DB\n", iCount);

		 return iCount;
	}
	
	

	/**
	 * Counts rows whose column is not NULL, with -1 marking a closed handle or a failed query, so
	 * 0 means none are filled.
	 */
	public int getFilledRowsNumber(String table, String columnName)
	{
		 int iCount = -1;
	     
		 MainActivity.gLogger.putt("SQLiteHelper.getFilledRowsNumber\n");
		 
		 if (myDB == null) {
			 MainActivity.gLogger.putt("Opps! DB not opened!\n");
			 return -1;
		 } 
		 
		 String strSQL = "SELECT Count(*) FROM " + table +
				 " WHERE " + columnName + " NOT NULL";
		  
		 if (!myDB.isOpen()) {
			 MainActivity.gLogger.putt("database is not opened\n");
			 return -1;
		 }
		  
		 MainActivity.gLogger.putt("SQL: %s\n", strSQL);

		 try
		 {
			 Cursor crs = myDB.rawQuery(strSQL, null);
			 
			 if (crs != null &&
				 crs.getCount() != 0 &&
				 crs.moveToPosition(0)) {

			     String strValue = crs.getString(0);	
			     if (strValue != null)
			    	 iCount = Integer.parseInt(strValue);
			 }			 

			 crs.close();
		 } 
		 catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt("Can't do selection: %s\n", e.toString());
		 }
		  
		 MainActivity.gLogger.putt("detected %d rows in DB\n", iCount);

		 return iCount;
	}

	/**
	 * Returns every row as a String array, with SQL NULL turned into the text NULL. Returns null,
	 * not an empty list, when no row matches or the query fails.
	 */
	public ArrayList<String[]> select (String strTableName, String strWhat, String strWhere, boolean bSortDesc) 
	{
		
		ArrayList<String[]> lstValues = null;
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return lstValues;
		}
		
		String strSQL = "SELECT " + strWhat + " FROM " + strTableName;
		if (strWhere != null)
			strSQL += " WHERE " + strWhere;
		
		// The sort is fixed to column N in descending order, so the table needs an N column when
		// bSortDesc is true.
		if (bSortDesc)
			strSQL += " ORDER BY " + "\"N\"" + " DESC";
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return lstValues;
		}
		
		try
		{
			MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
			
			Cursor crs = myDB.rawQuery (strSQL, null);
			
			int iRowNum = crs.getCount();
			if (iRowNum > 0) {
				MainActivity.gLogger.putt ("found %d rows\n", iRowNum);
				lstValues = new ArrayList<String[]> ();

				for (int i=0; i<iRowNum; i++) {
					 if (crs.moveToPosition(i)) {
						String[] row = new String[crs.getColumnCount()];
						
				        for (int j=0; j<crs.getColumnCount(); j++){
				        	String strT = crs.getString(j);
			        		if (strT != null)
			        			row[j] = strT;
			        		else
			        			row[j] = "NULL";
				        }
			  
				        lstValues.add(row);
					 }
				}
			}						
			else
				MainActivity.gLogger.putt ("Didn't find any row\n");
			
			crs.close();
		}
		catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't do selection: %s\n", e.toString());
		 }
		return lstValues;
	}
	

/**
 * Like select, but reads each column with getInt, so text and real values are converted by the
 * cursor. Returns null when no row matches.
 */
public ArrayList<int[]> selectInt (String strTableName, String strWhat, String strWhere, boolean bSortDesc) 
	{
		
		ArrayList<int[]> lstValues = null;
		
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return lstValues;
		}
		
		String strSQL = "SELECT " + strWhat + " FROM " + strTableName;
		if (strWhere != null)
			strSQL += " WHERE " + strWhere;
		
		// ORDER BY 1 sorts on the first selected column, descending.
		if (bSortDesc)
			strSQL += " ORDER BY " + "1" + " DESC";
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return lstValues;
		}
		
		try
		{
			MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
			
			Cursor crs = myDB.rawQuery (strSQL, null);
			
			int iRowNum = crs.getCount();
			if (iRowNum > 0) {
				MainActivity.gLogger.putt ("found %d rows\n", iRowNum);
				lstValues = new ArrayList<int[]> ();

				for (int i=0; i<iRowNum; i++) {
					 if (crs.moveToPosition(i)) {
						int[] row = new int[crs.getColumnCount()];
				        for (int j=0; j<crs.getColumnCount(); j++)
				        	row[j] = crs.getInt(j);
			  
				        lstValues.add(row);
					 }
				}
			}						
			else
				MainActivity.gLogger.putt ("Didn't find any row\n");
			
			crs.close();
		}
		catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't do selection: %s\n", e.toString());
		 }
		return lstValues;
	}
	
	/**
	 * The table name is always wrapped in quotes here. Returns an open cursor before its first
	 * row, or null when nothing matches, the handle is closed or the query fails; an empty result
	 * is closed before null is returned.
	 */
	public Cursor selectCursor (String strTableName, String strWhat, String strWhere, boolean bSortDesc) 
	{		
		MainActivity.gLogger.putt ("SQLiteHelper.selectCursor\n");
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return null;
		}
		
		String strSQL = "SELECT " + strWhat + " FROM " + "\"" + strTableName + "\"";
		if (strWhere != null)
			strSQL += " WHERE " + strWhere;
		
		if (bSortDesc)
			strSQL += " ORDER BY " + "1" + " DESC";
		
		Cursor crs = null;
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return null;
		}
		
		try
		{
			MainActivity.gLogger.putt ("SQL: %s\n", strSQL);			
			crs = myDB.rawQuery (strSQL, null);
			
			int iRowNum = crs.getCount();
			if (iRowNum == 0)  
			{
				MainActivity.gLogger.putt ("Didn't find any row\n");
				crs.close();
				crs = null;
			}
			else
				MainActivity.gLogger.putt ("found rows: %d\n", iRowNum);
		}
		catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't do selection: %s\n", e.toString());
		 }
		return crs;
	}


	/**
	 * Same as the five-argument selectColumnCursor but with no ordering. The caller closes the
	 * returned cursor.
	 */
	public Cursor selectColumnCursor (String strTableName, String strWhat, String strWhere) 
	{		
		MainActivity.gLogger.putt ("SQLiteHelper.selectColumnCursor\n");
		
		Cursor crs = null;
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return null;
		}
		String strSQL;
		if ((strTableName.contains (" ")) && (!strTableName.contains ("\""))){
			strSQL = "SELECT " + strWhat + " FROM " + "\"" + strTableName + "\"";
		}
		else{
			strSQL = "SELECT " + strWhat + " FROM " + strTableName;
		}
		if (strWhere != null)
			strSQL += " WHERE " + strWhere;
		
		if (!myDB.isOpen()) {
			MainActivity.gLogger.putt ("database is not opened\n");
			return null;
		}
		
		try
		{
			MainActivity.gLogger.putt ("SQL: %s\n", strSQL);			
			crs = myDB.rawQuery (strSQL, null);
		}
		catch(SQLiteException e)
		 {
			 MainActivity.gLogger.putt ("Can't do selection: %s exception = %s\n", strSQL, e.toString());
		 }
		return crs;
	}

	/**
	 * Runs a SQLiteQueryBuilder query where rowMap maps requested column names to the real ones.
	 * The returned cursor is already on its first row, so a caller looping with moveToNext alone
	 * would skip that row. Null means no rows or an error.
	 */
	public Cursor query(String strTable, String selection, String [] selectionArgs, String [] columns, Map<String, String> rowMap){



		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables(strTable);
		sqLiteQueryBuilder.setProjectionMap(rowMap);

		Cursor cursor = null;
		try{
			cursor = sqLiteQueryBuilder.query(myDB, columns, selection, selectionArgs, null, null, null);
		}
		catch (Exception e){
			MainActivity.gLogger.putt("query exception: %s\n", e.toString());
		}

		if ( cursor == null){
			return null;
		}
		else if (!cursor.moveToFirst()){
			cursor.close();
			return null;
		}
		return cursor;
	}

	/**
	 * Returns column 0 in query order, keeping duplicates and null values. Returns null when no
	 * row matches or the cursor could not be made.
	 */
	public String[] selectColumn (String strTableName, String strWhat, String strWhere) 
	{		
		MainActivity.gLogger.putt ("SQLiteHelper.selectColumn\n");
		String[] lstValues = null; 
		
		Cursor crs = selectColumnCursor (strTableName, strWhat, strWhere);
		if (crs != null)
		{
			int iRowNum = crs.getCount();
			if (iRowNum > 0) {
				MainActivity.gLogger.putt  ("found %d rows\n", iRowNum);
				lstValues = new String[iRowNum];

				for (int i=0; i<iRowNum; i++) {
					if (crs.moveToPosition(i)) {
						lstValues[i] = crs.getString(0);
					 }
				}
			}
			else {
				MainActivity.gLogger.putt  ("Didn't find any row\n");
			}			
					
			crs.close();
		}		
		return lstValues;
	}

	/**
	 * Does nothing if the handle was never opened or is already closed; m_DatabaseName is kept for
	 * reopenLastDB.
	 */
	public void closeDB () 
	{		
		MainActivity.gLogger.putt ("SQLiteHelper.closeDB: %s\n", m_DatabaseName);
		if (myDB != null) 
			if (myDB.isOpen()) 
				myDB.close();
	}
	/**
	 * A table counts as present when getHeader can select from it; any failure, including a bad
	 * name, reads as absent.
	 */
	public boolean isTablePresent (String strTable) 
	{		
		boolean bRes = false;
		
		if (myDB != null) 
			if (myDB.isOpen()) 
			{
				String [] strTmp = getHeader (strTable);
				if (strTmp != null)
					bRes = true;
			}
				
		return bRes;
	}
	
	/**
	 * Sends the .output text through execSQL and returns true only if no SQLiteException is
	 * thrown.
	 */
	public boolean setOutputDest(String strOutput) 
	{
		MainActivity.gLogger.putt ("SQLiteHelper.setOutputDest\n");
		boolean bRes = false;
		
		String strSQL = ".output " + strOutput;
		if (myDB.isOpen()) {
			try{
				MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
				myDB.execSQL (strSQL);	
				bRes = true;
			}
			catch (SQLiteException e)
			{
				MainActivity.gLogger.putt ("Can't set output destination: %s\n", e.toString());
			}			
		}
		
		return bRes;
	}
	
	public boolean attachDatabase(String strDB, String strAsName)
	{
		boolean bRes = false;;
		MainActivity.gLogger.putt ("SQLiteHelper.attachDatabase\n");
		
		// This string is only logged; the executed statement binds the file path and puts
		// strAsName in the SQL text.
		String strSQL = "ATTACH DATABASE " + "\"" + strDB + "\"" + " AS " + strAsName;
		if (myDB.isOpen()) {
			try{
				MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
				myDB.execSQL("attach database ? as " + strAsName, new String[] {strDB});
				bRes = true;
			}
			catch (SQLiteException e)
			{
				MainActivity.gLogger.putt ("Can't attach DB: %s\n", e.toString());
			}
		}
			
		return bRes;	
	}
	
	public boolean detachDatabase(String strDB)
	{
		boolean bRes = false;;
		MainActivity.gLogger.putt ("SQLiteHelper.detachDatabase\n");
		
		if (myDB.isOpen()) {
			try{
				// The schema name is passed as a bound argument rather than put in the text.
				myDB.execSQL("detach database ?", new String[] {strDB});
				bRes = true;
			}
			catch (SQLiteException e)
			{
				MainActivity.gLogger.putt ("Can't detach DB: %s\n", e.toString());
			}
		}
			
		return bRes;
	}

	/**
	 * Runs INSERT INTO dst SELECT strSelection FROM src [WHERE strWhere]; the destination's
	 * columns must match the selection in number and order. Returns true when execSQL does not
	 * throw.
	 */
	public boolean copyTable(String strTableSrc, String strTableDst, String strSelection, String strWhere)
	{		
		boolean bRes = false;;
		MainActivity.gLogger.putt ("SQLiteHelper.copyTable\n");
		
		String strSQL = "INSERT INTO " + strTableDst + " SELECT " + 
			strSelection + " FROM " + strTableSrc;
		
		if (strWhere != null)
			strSQL += " WHERE " + strWhere;
		
		if (myDB.isOpen()) {
			try
			{
				MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
				myDB.execSQL (strSQL);
				bRes = true;
			}
			catch (SQLiteException e)
			 {
				 MainActivity.gLogger.putt ("Can't do selection: %s\n", e.toString());
			 }
		}
		
		return bRes;
	}

	public boolean addColumn	(String strTable, String strName,String strType)
	{
		boolean bRes = false;;
		MainActivity.gLogger.putt ("SQLiteHelper.addCOlumn\n");
		
		// The new column is added to the end of the table; existing rows get NULL or the type's
		// default.
		String strSQL = "ALTER TABLE " + strTable + " ADD " + strName + " " + strType; 
		
		if (myDB.isOpen()) {
			try
			{
				MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
				myDB.execSQL(strSQL);		
				bRes = true;
			}
			catch (SQLiteException e)
			 {
				 MainActivity.gLogger.putt ("Can't add column: %s\n", e.toString());
			 }
		}
		return bRes;
	}


	/**
	 * Lists table names from sqlite_master of the main database only, so tables of attached
	 * databases are not included.
	 */
	public List<String> getTablesName ()
	{
		ArrayList<String> tblNames = new ArrayList<String>();

		Cursor c = myDB
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table'",
						null);

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				tblNames.add(c.getString(c.getColumnIndex("name")));
				c.moveToNext();
			}
		}

		return tblNames;
	}

	public boolean isColumnExist(String strTableName, String strColumnName){

		MainActivity.gLogger.putt ("SQLiteHelper. isColumnExist table =%s, column =%s\n",strTableName, strColumnName);
		boolean isExist = false;

		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return false;
		}
		if (myDB.isOpen()) {
			try
			{
				// table_info gives one row per column, with the column name at index 1. The match
				// below is case-sensitive, so Name does not match name.
				Cursor res = myDB.rawQuery("PRAGMA table_info(" + strTableName +")",null);

				int iRowNum = res.getCount();
				if (iRowNum > 0) {
					MainActivity.gLogger.putt ("found %d rows\n", iRowNum);

					for (int i=0; i<iRowNum; i++) {
						if (res.moveToPosition(i)) {

							String value = res.getString(1);
							if (value.equals(strColumnName)) {
								return true;
							}
						}
					}
				}
			}
			catch (SQLiteException e)
			{
				MainActivity.gLogger.putt ("Can't read is Column Exist: %s\n", e.toString());
			}
		}

		return isExist;

	}

	/**
	 * The integer is written into the SQL text. where is required: null makes the clause WHERE
	 * null, which matches no row. Any exception is logged, not thrown.
	 */
	public void setColumnValue(String strTableName, String strColumnName, int value, String where )
	{

		MainActivity.gLogger.putt ("SQLiteHelper. setColumnValue table =%s, column =%s where =%s value =%d\n",strTableName, strColumnName, where, value);
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return;
		}
		if (myDB.isOpen()) {
			try
			{
				String strSQL = "UPDATE " + strTableName + " SET " + strColumnName + " = "+ value + " WHERE " + where ;
				myDB.execSQL(strSQL);
			}
			catch (SQLiteException e)
			{
				MainActivity.gLogger.putt ("Can't setColumnValue SQLiteException: %s\n", e.toString());
			}
			catch (Exception e)
			{
				MainActivity.gLogger.putt ("Can't setColumnValue Exception: %s\n", e.toString());
			}
		}
	}

	/**
	 * Reads strColumnName from the first row whose whereColumn equals the bound value where.
	 * Returns -1 when there is no row, the value is NULL, the handle is closed or the query fails,
	 * so -1 cannot be told apart from a stored -1.
	 */
	public int getColumnValue (String strTableName, String strColumnName, String whereColumn, String where	)
	{

		MainActivity.gLogger.putt ("SQLiteHelper. setColumnValue table =%s, column =%s where%s\n",strTableName, strColumnName, where);
		int value = -1;
		if (myDB == null) {
			MainActivity.gLogger.putt ("Opps! DB not opened!\n");
			return value;
		}
		if (myDB.isOpen()) {
			try
			{
				String [] args = {where};
				Cursor cur = myDB.rawQuery("SELECT " + strColumnName + " FROM " + strTableName + " WHERE "+whereColumn+" = ?", args);
				if (cur.moveToFirst()) {
					if(!cur.isNull(0)){
						value = cur.getInt(0);
						MainActivity.gLogger.putt("SQLiteHelper. getColumnValue value = %d\n", value);
					}
				}
			}
			catch (Exception e){
				MainActivity.gLogger.putt ("Can't read getColumnValue: %s\n", e.toString());
			}
		}
		return value;
	}

	public boolean addColumnWithDefaultValue	(String strTable, String strName,String strType, String defaultValue)
	{
		boolean bRes = false;
		MainActivity.gLogger.putt ("SQLiteHelper.addColumnWithDefaultValue\n");

		// strType is joined straight to NOT NULL, so it must end with a space, e.g. "INTEGER "
		// gives INTEGER NOT NULL. The default is put in as a quoted string literal; SQLite needs a
		// non-null default to add a NOT NULL column.
		String strSQL = "ALTER TABLE " + strTable + " ADD " + strName + " " + strType + "NOT NULL DEFAULT '" + defaultValue +"'" ;

		if (myDB.isOpen()) {
			try
			{
				MainActivity.gLogger.putt ("SQL: %s\n", strSQL);
				myDB.execSQL(strSQL);
				bRes = true;
			}
			catch (SQLiteException e)
			{
				MainActivity.gLogger.putt ("Can't add column: %s\n", e.toString());
			}
		}
		return bRes;
	}
}
