/*
 * Serves employee lookups from the roster's employee SQLite database to Android search as a
 * read-only content provider. query() routes each URI through a static UriMatcher to a prefix
 * search, a suggestion lookup, a single-row fetch by rowid, or a shortcut refresh. Suggestions
 * first match on the first-name column; when nothing is found, they retry on the badge column with
 * the two display lines swapped. The helper is reopened when needed, and the table name decides
 * between full-text MATCH and LIKE prefix syntax. The database path, table and column names are
 * static, so every instance uses the same values.
 */
package com.garrobex.mobileattendance.national_lutheran;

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

//**************************************************************************
public class SearchAttendeeDataProvider extends ContentProvider{

    public SearchAttendeeDataProvider(){
        super();
    }

    // The Content Provider AUTHORITY
    public static String AUTHORITY = "com.garrobex.mobileattendance.national_lutheran.SearchAttendeeDataProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/data"); 

    /**
     * Match codes returned by sURIMatcher for the paths registered in buildUriMatcher.
     */
    private static final int SEARCH_WORDS = 0; 

    private static final int GET_WORD = 1; 

    private static final int SEARCH_SUGGEST = 2; 

    private static final int REFRESH_SHORTCUT = 3; 

    private static final UriMatcher sURIMatcher = buildUriMatcher(); 

    /**
     * Helper for the employee database, created in onCreate and reopened by the query paths when
     * it is closed or points at another file.
     */
    private SQLiteHelper m_sqlHelperEmployee; 

    /**
     * Raw text of the latest suggestion query, stored before it is lowercased and escaped.
     */
    public static String m_strLastTypedWord="";
    public static String m_strDatabaseEmployee = Constants.ROSTER_PATH+"/Employee_DB.sql";
    /**
     * Only the value mainFTS switches the queries to full-text MATCH; any other table name uses
     * LIKE.
     */
    public static String m_strTableDBEmployee = "main";
    
    /**
     * Searched first and shown as the main suggestion line.
     */
    public static String m_strDescField = "First_Name";
    /**
     * Searched only when the name finds nothing, and shown on the first line in that case.
     */
    public static String m_strUPCField = "Badge_ID"; 

    /**
     * Projection map used by the last query, rebuilt on each suggestion or row lookup.
     */
    private HashMap<String, String> m_Map=null;

    //**********************************************************************
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // to get definitions...
        matcher.addURI(AUTHORITY, "data", SEARCH_WORDS);
        // The # pattern matches only digits, so getWord can put the segment into its rowid clause
        // unquoted.
        matcher.addURI(AUTHORITY, "data/#", GET_WORD);

        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        // Shortcut refresh queries; refreshShortcut() returns no data for them
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

        return matcher;
    }
    //**********************************************************************
    @Override
    public boolean onCreate(){
        // Opened and closed straight away; each query path opens it again when needed.
        m_sqlHelperEmployee = new SQLiteHelper(m_strDatabaseEmployee, false,true);
        m_sqlHelperEmployee.closeDB();
        return true;
    }

    //**********************************************************************
    private static HashMap<String, String> buildColumnMap1(){
        // Aliases columns to the names Android search expects. First name becomes the first text
        // line and badge the second, while rowid fills _ID, the intent data id and the shortcut
        // id.
        HashMap<String, String> map = new HashMap<String, String>();

    	//  We will configure the result columns based on the fields in the employee table
        map.put(m_strDescField, m_strDescField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(m_strUPCField, m_strUPCField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }
    //**********************************************************************
    private static HashMap<String, String> buildColumnMap2(){
        // Same as buildColumnMap1 with the two text lines swapped, so a badge match shows the
        // badge on top.
        HashMap<String, String> map = new HashMap<String, String>();

    	//  We will configure the result columns based on the fields in the employee table
        map.put(m_strDescField, m_strDescField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put(m_strUPCField, m_strUPCField + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }

    //**********************************************************************
    // Doubles single quotes so the text can be placed inside an SQL string literal
    private static String escapeSqlLiteral(String text){
        // For example, O'Neil becomes O''Neil, which keeps the quote inside the literal; null
        // passes through unchanged.
        return text == null ? null : text.replace("'", "''");
    }

//**********************************************************************
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){

        // The search and suggestion paths read only selectionArgs[0], the typed text, and reject a
        // null array.
        switch (sURIMatcher.match(uri)) {
            case GET_WORD: 
                return getWord(uri); 
            case SEARCH_WORDS: 
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }
                return search(selectionArgs[0]);
            case SEARCH_SUGGEST: 
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }
                return getSuggestions(selectionArgs[0]);
            case REFRESH_SHORTCUT: 
                return refreshShortcut(uri); 
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    //**********************************************************************
    //**********************************************************************
    //	* This method provides the logic for query suggestions
    private Cursor getSuggestions(String query){

    	String strSelectionClause;    	
    	String[] selectionArgs = null;    	
   	
    	// Name-first projection, replaced by buildColumnMap2 if the name search finds nothing.
    	m_Map=buildColumnMap1();
    	
        m_strLastTypedWord = query;
        // Lowercased and escaped once here, and both the name and badge clauses below reuse this
        // value.
        query = escapeSqlLiteral(query.toLowerCase());

        String[] strColumns = new String[]{BaseColumns._ID,
        		m_strDescField,
        		m_strUPCField,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };
        Cursor crs=null;
        
        // Reopens when the helper is closed, as onCreate and search leave it, or when it points at
        // another file because m_strDatabaseEmployee changed.
        if(!m_sqlHelperEmployee.isOpened() || !m_sqlHelperEmployee.getName().contentEquals(m_strDatabaseEmployee)){
       		m_sqlHelperEmployee.openDB(m_strDatabaseEmployee,true);
        }
        
        if(m_strTableDBEmployee.contentEquals("mainFTS")){
            // Full-text prefix query: typing jo gives First_Name MATCH 'jo*'.
            strSelectionClause = m_strDescField + " MATCH '"+query+"*'";
       		crs = m_sqlHelperEmployee.query(m_strTableDBEmployee, 
            		strSelectionClause, 
            		selectionArgs,  
            		strColumns, 
            		m_Map);
        }
        else {
            // Prefix match: typing jo gives First_Name LIKE 'jo%'. SQLite LIKE ignores ASCII case,
            // so mixed-case names still match.
            strSelectionClause = m_strDescField + " LIKE '"+query+"%'";

       		crs = m_sqlHelperEmployee.query(m_strTableDBEmployee, 
            		strSelectionClause, 
            		selectionArgs,  
            		strColumns, 
            		m_Map);
        }

   		// Falls back to the badge column when the name query gave no cursor or no rows. For
   		// example, 1234 matches no first name but may match Badge_ID LIKE '1234%'.
   		if(crs==null || crs.getCount()==0){
        	m_Map=buildColumnMap2();
        
            strColumns = new String[]{BaseColumns._ID,
            		m_strUPCField,
            		m_strDescField,
                    SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
            };
            
            if(m_strTableDBEmployee.contentEquals("mainFTS")){
                strSelectionClause = m_strUPCField + " MATCH '"+query.toLowerCase()+"*'";
           		crs = m_sqlHelperEmployee.query(m_strTableDBEmployee, 
                		strSelectionClause, 
                		selectionArgs,  
                		strColumns, 
                		m_Map);
            }
            else {
                strSelectionClause = m_strUPCField + " LIKE '"+query.toLowerCase()+"%'";
           		crs = m_sqlHelperEmployee.query(m_strTableDBEmployee, 
                		strSelectionClause, 
                		selectionArgs,  
                		strColumns, 
                		m_Map);
            }
        
   		}
        
        

       // The database is left open after this query, unlike in search.
       return crs;
    }
    //**********************************************************************
    // This method provides the logic for searching the database.
    private Cursor search(String query){
    	Cursor crs=null;

        // Opens the database unconditionally and closes it after the query; the projection holds
        // only the name column.
        m_sqlHelperEmployee.openDB(m_strDatabaseEmployee,true);
        if(m_strTableDBEmployee.contentEquals("mainFTS")){
            crs = m_sqlHelperEmployee.selectColumnCursor(m_strTableDBEmployee, m_strDescField, m_strDescField + " MATCH '"+escapeSqlLiteral(query)+"*'");
        }
        else {
            // Unlike in suggestions, the text is not lowercased here before matching.
            crs = m_sqlHelperEmployee.selectColumnCursor(m_strTableDBEmployee, m_strDescField, m_strDescField + " LIKE '"+escapeSqlLiteral(query)+"%'");
        }
        m_sqlHelperEmployee.closeDB();
        
    	return crs;
    }

    //**********************************************************************
    // This method provides the logic for retrieving a single row by its rowid once an intent is received by the provider.
    private Cursor getWord(Uri uri){
    	Cursor crs=null;
    	// Row id taken from the URI; the data/# pattern guarantees it is digits.
    	String rowId = uri.getLastPathSegment(); 
    	m_Map=buildColumnMap1();

        String[] strColumns = new String[]{m_strDescField,m_strUPCField};
        String strSelectionClause = "rowid = " + rowId;

        if(!m_sqlHelperEmployee.isOpened() || !m_sqlHelperEmployee.getName().contentEquals(m_strDatabaseEmployee)){
       		m_sqlHelperEmployee.openDB(m_strDatabaseEmployee,true);
        }
   		        
   		crs = m_sqlHelperEmployee.query(m_strTableDBEmployee, 
        		strSelectionClause, 
        		null,  
        		strColumns, 
        		m_Map);

   		// Retries with the badge-first projection only when the first query returned no cursor; an
   		// empty cursor is returned as is.
   		if(crs==null){
   	    	m_Map=buildColumnMap2();
   	   		strColumns = new String[]{m_strUPCField,m_strDescField};
           crs = m_sqlHelperEmployee.query(m_strTableDBEmployee, 
            		strSelectionClause, 
             		null,  
            		strColumns, 
            		m_Map);
   		}

   		
        return crs;
    }
    //**********************************************************************
    private Cursor refreshShortcut(Uri uri){

    	Cursor crs=null;
    	return crs;
    }

    //**********************************************************************
    /**
     * This method is required in order to query the supported types.
     */
    @Override public String getType(Uri uri){
        // Returns the directory type for lists of matches, the item type for one row, and the
        // search framework's own types for suggestion and shortcut paths.
        switch (sURIMatcher.match(uri)) {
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

    // MIME type for words and definition searches. See getType().
    public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.restock.mobileattendance";

    // MIME type for word lookups. See getType().
    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.restock.mobileattendance";

    /**
     * The provider is read-only: insert, delete and update all throw.
     */
    @Override public Uri insert(Uri uri, ContentValues values){
        throw new UnsupportedOperationException();
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs){
        throw new UnsupportedOperationException();
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        throw new UnsupportedOperationException();
    }


}
//**************************************************************************
//**************************************************************************
//**************************************************************************
