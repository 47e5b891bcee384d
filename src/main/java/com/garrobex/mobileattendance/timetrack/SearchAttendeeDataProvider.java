/*
 * Serves employee search results to the Android search framework from an SQLite file found under
 * Constants.ROSTER_PATH. query matches the incoming URI to a code and hands it to getSuggestions,
 * search, getWord or refreshShortcut. Each of these reads the shared m_sqlHelperEmployee
 * connection and the public static database path, table and field names, so changing those statics
 * changes where every later query goes. getSuggestions first matches the typed text against the
 * name column. If no row matches, it matches the badge column instead and swaps which column the
 * framework shows as the main line.
 */
package com.garrobex.mobileattendance.timetrack;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.util.HashMap;

public class SearchAttendeeDataProvider extends ContentProvider 
{
	// UriMatcher stuff
	private static final int SEARCH_WORDS = 0;
	private static final int GET_WORD = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final int REFRESH_SHORTCUT = 3;
	/**
	 * getType returns these two types: the first for the list URI "data" and the second for a
	 * single row "data/#".
	 */
	public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.restock.mobileattendance";
	public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.restock.mobileattendance";

	/**
	 * CONTENT_URI and sURIMatcher copy this value when the class loads, so assigning it later
	 * changes neither. It must stay declared above sURIMatcher, because it is not a compile-time
	 * constant and statics are set in textual order; below, buildUriMatcher would read null.
	 */
	public static String AUTHORITY = "com.garrobex.mobileattendance.timetrack.SearchAttendeeDataProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/data");
	
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	
	/**
	 * Holds the key exactly as received, before getSuggestions lowercases it and escapes its
	 * quotes.
	 */
	public static String m_strLastTypedWord = "";
	/**
	 * If the table name is exactly "mainFTS", the queries use FTS MATCH with a trailing '*'. Any
	 * other name gets LIKE with a trailing '%'.
	 */
	public static String m_strDatabaseEmployee = Constants.ROSTER_PATH +"/Employee_DB_TimeTrack.sql";
	public static String m_strTableDBEmployee = "main";
	public static String m_strDescField = "Name";
	public static String m_strUPCField = "Badge_ID";

	// database stuff
	private SQLiteHelper m_sqlHelperEmployee;
	/**
	 * Rebuilt at the start of every getSuggestions and getWord call. It then holds the map used by
	 * the latest query.
	 */
	private HashMap<String,String> m_Map =null;
	
	
	@Override
	public boolean onCreate() 
	{
		// Closed right after being built. getSuggestions and getWord reopen the connection on
		// demand.
		m_sqlHelperEmployee = new SQLiteHelper(m_strDatabaseEmployee, false, true);
		m_sqlHelperEmployee.closeDB();
		return true;
	}

	// Mapping from standard SearchManager columns to the names for those columns in the Employee list database.
	private static HashMap<String,String> buildColumnMap1() 
	{
		HashMap<String,String> map = new HashMap<String,String>();
	
		// The name becomes the framework's first text line and the badge the second. rowid is
		// aliased to _id and to the intent data id, so a picked suggestion carries its row number.
		map.put(m_strDescField, m_strDescField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(m_strUPCField, m_strUPCField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_2);
		map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, 
				"rowid AS " +
	            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, 
				"rowid AS " +
	            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}

	/**
	 * Same aliases as buildColumnMap1, but the badge is text 1 and the name text 2. Used when a
	 * badge, not a name, matched.
	 */
	private static HashMap<String,String> buildColumnMap2() 
	{
		HashMap<String,String> map = new HashMap<String,String>();

		// Reverse mapping
		map.put(m_strDescField, m_strDescField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_2);
		map.put(m_strUPCField, m_strUPCField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, 
				"rowid AS " +
	            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, 
				"rowid AS " +
	            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}

	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh
	 * queries.
	 */
	private static UriMatcher buildUriMatcher() 
	{
		// Any URI not added below matches NO_MATCH, which makes query and getType throw
		// IllegalArgumentException.
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
		// to get definitions...
		matcher.addURI(AUTHORITY, "data", SEARCH_WORDS);
		// '#' accepts only a numeric segment. "data/42" maps to GET_WORD, while "data/abc" matches
		// nothing.
		matcher.addURI(AUTHORITY, "data/#", GET_WORD);
		// to get suggestions...
		matcher.addURI(AUTHORITY, "search_suggest_query", SEARCH_SUGGEST);
		// '*' accepts any text segment, so a suggestion URI with the typed text appended also maps
		// to SEARCH_SUGGEST.
		matcher.addURI(AUTHORITY, "search_suggest_query/*", SEARCH_SUGGEST);
		/* The following are unused in this implementation, but if we include {@link SearchManager#SUGGEST_COLUMN_SHORTCUT_ID}
	         * in our suggestions table, we could expect to receive refresh queries when a shortcutted suggestion is displayed in 
	         * QSB if the KEYCODE_CALL action key was used.
		 * 
		 * refresh shortcut
		 */
		matcher.addURI(AUTHORITY, "search_suggest_shortcut", REFRESH_SHORTCUT);
		matcher.addURI(AUTHORITY, "search_suggest_shortcut/*", REFRESH_SHORTCUT);
		return matcher;
	}

	@Override
	public Cursor query(Uri uri, String[] fields, String strSelection, String[] strSelectionArgs, String strSortOrder) 
	{
		/*
		 * query for Employee names
		 */
		Cursor crs;
		
		switch (sURIMatcher.match(uri)) 
		{
			case SEARCH_SUGGEST:
				// Element 0 of the selection args carries the user's typed text. A null array is
				// rejected before it is read.
				if (strSelectionArgs == null) 
				{
					throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
				}
				crs = getSuggestions(strSelectionArgs[0]);
				break;
			case SEARCH_WORDS:
				if (strSelectionArgs == null) 
				{
					throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
				}
				crs = search(strSelectionArgs[0]);
				break;
			case GET_WORD:
				crs = getWord(uri);
				break;
			case REFRESH_SHORTCUT:
				crs = refreshShortcut(uri);
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return crs;
	}

	private Cursor getSuggestions(String strKey)
	{
		m_Map = buildColumnMap1();
		
		Cursor crs;
		
		// Stored before it is changed, so other code sees what the user actually typed.
		m_strLastTypedWord = strKey;
		strKey=strKey.toLowerCase();
		// Escape quotes so the key stays inside the SQL literal
		strKey = strKey.replace("'", "''");
		
		String[] selectionArgs = null;
		String strSelection = null;

		String[] fields =
		{
			BaseColumns._ID,
			m_strDescField,	 // Name column of browse
			m_strUPCField,	 // Badge column of browse
			SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
		};
		
		// Reopens only when the connection is closed or points at another file, for example after
		// m_strDatabaseEmployee was reassigned.
		if (!m_sqlHelperEmployee.isOpened() || ! m_sqlHelperEmployee.getName().contentEquals(m_strDatabaseEmployee))
			m_sqlHelperEmployee.openDB(m_strDatabaseEmployee, true);
		
		if (m_strTableDBEmployee.contentEquals("mainFTS"))
			strSelection = m_strDescField + " MATCH '" + strKey + "*'";
		else
			strSelection = m_strDescField + " LIKE '" + strKey + "%'";
		
		crs = m_sqlHelperEmployee.query(m_strTableDBEmployee,strSelection,selectionArgs,fields,m_Map);
		
		// Fallback covers both a null cursor and zero name matches. The same lowercased key is
		// then tried as a badge prefix.
		if (crs == null || crs.getCount() == 0)
		{
			m_Map = buildColumnMap2();
			if (m_strTableDBEmployee.contentEquals("mainFTS"))
				strSelection = m_strUPCField + " MATCH '" + strKey + "*'";
			else
				strSelection = m_strUPCField + " LIKE '" + strKey + "%'";
			
			// Badge is listed first here to mirror the reversed map from buildColumnMap2.
			String[] fields2 =
			{
				BaseColumns._ID,
				m_strUPCField,	 // Badge column of browse
				m_strDescField,	 // Name column of browse
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
			};
			
			crs = m_sqlHelperEmployee.query(m_strTableDBEmployee,strSelection,selectionArgs,fields2,m_Map);
		}
		
		return crs;
	}
	
	private Cursor search(String strColumn)
	{
		Cursor crs;
	
		// Escape quotes so the key stays inside the SQL literal
		if (strColumn != null)
			strColumn = strColumn.replace("'", "''");
		// Opened on every call and closed again before returning, unlike getSuggestions and
		// getWord, which leave the connection open.
		m_sqlHelperEmployee.openDB(m_strDatabaseEmployee, true);
		if (m_strTableDBEmployee.contentEquals("mainFTS"))
			crs = m_sqlHelperEmployee.selectColumnCursor(m_strTableDBEmployee, m_strDescField, m_strDescField + " MATCH '" + strColumn + "*'");
		else
			crs = m_sqlHelperEmployee.selectColumnCursor(m_strTableDBEmployee, m_strDescField, m_strDescField + " LIKE '" + strColumn + "%'");

		m_sqlHelperEmployee.closeDB();
		
		return crs;
	}
	
	private Cursor getWord(Uri uri) 
	{
		m_Map = buildColumnMap1(); // Employee names
		// The matcher's '#' pattern admits only digits here, so this segment is a numeric row id
		// such as "42".
		String rowId = uri.getLastPathSegment();
		String[] columns = new String[] 
		{
			m_strDescField,		// Name column of browse
			m_strUPCField,		// Badge column of browse
		};

		String strSelection = null;
		String[] selectionArgs = null;
		
		if (!m_sqlHelperEmployee.isOpened() || ! m_sqlHelperEmployee.getName().contentEquals(m_strDatabaseEmployee))
			m_sqlHelperEmployee.openDB(m_strDatabaseEmployee, true);
		
		strSelection = "rowid = " + rowId;
		Cursor crs = m_sqlHelperEmployee.query(m_strTableDBEmployee,strSelection,selectionArgs,columns,m_Map);
		
		// The reversed map is retried only when the helper returns null. An empty cursor is
		// returned as is.
		if (crs == null)
		{
			m_Map = buildColumnMap2();
			String[] columns2 = new String[] 
			{
				m_strUPCField,		// Badge column of browse
				m_strDescField,		// Name column of browse
			};
		
			crs = m_sqlHelperEmployee.query(m_strTableDBEmployee,strSelection,selectionArgs,columns2,m_Map);
		}
		
		return crs;
	}
	
	private Cursor refreshShortcut(Uri uri) 
	{
	  	 return null;
	}
   
   @Override
   public String getType(Uri uri) 
   {
	   // Uses the same codes as query. Suggestion and shortcut URIs get the framework's own MIME
	   // types.
	   switch (sURIMatcher.match(uri)) 
	   {
		   case SEARCH_WORDS:
		   return WORDS_MIME_TYPE;
		   case GET_WORD:
		   return DEFINITION_MIME_TYPE;
		   case SEARCH_SUGGEST:
		   return SearchManager.SUGGEST_MIME_TYPE;
		   case REFRESH_SHORTCUT:
		   return SearchManager.SHORTCUT_MIME_TYPE;
		   default:
		   throw new IllegalArgumentException("Unknown URL " + uri);
	   }
   }
   
   @Override
   public Uri insert(Uri uri, ContentValues values) 
   {
	   // The provider only answers reads; insert, delete and update all throw.
	   throw new UnsupportedOperationException();
   }
   
   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) 
   {
	   throw new UnsupportedOperationException();
   }
   
   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
   {
	   throw new UnsupportedOperationException();
   }
}
