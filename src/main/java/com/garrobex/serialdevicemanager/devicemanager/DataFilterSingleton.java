/*
 * Keeps the scan filters used by the device manager: a duplicate filter object rebuilt from shared
 * preferences, and a SQLite database holding two tag tables, "ignore" and "allow". The constructor
 * loads preferences, builds the duplicate filter and opens the tag database; UpdateFilters repeats
 * the first two steps when settings change. Scanned data goes through isScanDataFiltered for
 * duplicates and through isDataFilteredByFilterTable for the tag tables, which may also play a
 * sound stored with a matching tag. Every database method does nothing, or returns an empty value,
 * when the helper is not open.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.settings.DataFilterSDM;
import com.garrobex.serialdevicemanager.settings.PersistentDataFilter;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataFilterSingleton {

	/**
	 * Table names indexed by FILTER_IGNORE (0) and FILTER_ALLOW (1); every iNumTable argument
	 * indexes this array, so values other than 0 or 1 throw ArrayIndexOutOfBoundsException.
	 */
	public static final String sTagTable[] = { "ignore",  "allow" };

    /**
     * Replaced on every initDataFiler call; after construction it is never null, which is why
     * isScanDataFiltered uses it without a check.
     */
    private DataFilterSDM m_DataFilter;
    private Boolean m_bFilterSeeAsNew = true;
    /**
     * Seconds handed to setTimeoutSeconds; initDataFiler sets it to 0 when the see-as-new
     * preference is off.
     */
    private int m_iFilterSeeAsNew = 0;
    private Boolean m_bFilterNeverPostDupDB = false;
    /**
     * 0 applies no tag filter, 1 rejects tags listed in the ignore table, 2 accepts only tags
     * found in the allow table.
     */
    private int iTagFilterPattern; 
    private List<String> ListTagPatterns;
    /**
     * Null until openTagFiltersDB runs in the constructor; the guards below check it before each
     * use.
     */
    SQLiteHelper sqlTagFilters = null;

    private static Context context;
    private static DataFilterSingleton ourInstance;

    public final static int FILTER_IGNORE = 0;
    public final static int FILTER_ALLOW = 1;

    private ArrayList<ArrayList<String>> EpcTables = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<Integer>> FilterTables = new ArrayList<ArrayList<Integer>>();

    public static DataFilterSingleton getInstance( Context c ) {
        // The static context is replaced on every call, even after the instance exists, so later
        // preference reads and sound playback use the most recent context.
        context = c;
        if ( ourInstance == null ){
            Log.d("SerialDeviceManager", "ourInstance == null");
            ourInstance = new DataFilterSingleton();
        } else {
            Log.d("SerialDeviceManager", "ourInstance != null");
        }
        return ourInstance;
    }
    
	private DataFilterSingleton() {
        // Preferences must load first, because initDataFiler chooses the filter type and timeout
        // from the flags read here.
        loadPreference();
        initDataFiler();
        openTagFiltersDB();
    }

	/** To update filters whenever changed on settings **/
	public void UpdateFilters() {
		// The tag database is not reopened here, so this does not restore it after deinit has
		// closed it.
		loadPreference();
        initDataFiler();
	}

    private void loadPreference() {
        m_bFilterSeeAsNew = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("filter_see_as_new_sdm", m_bFilterSeeAsNew);
        m_bFilterNeverPostDupDB = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("filter_never_post_dup_db_sdm", m_bFilterNeverPostDupDB);
        m_iFilterSeeAsNew = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("filter_see_as_new_value_sdm", m_iFilterSeeAsNew);

        // The preference value is compared with entries 0 to 2 of this resource array, so the
        // array needs at least three entries.
        ListTagPatterns = Arrays.asList(context.getResources().getStringArray(R.array.tag_filter_pattern_list_sdm));
        String TagTypeFiltersPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_tag_type_filters_sdm", ListTagPatterns.get(0));

        // Example: if the stored preference equals entry 2 of the array, the pattern becomes 2
        // (allow list); a value matching none of entries 1 or 2 leaves it at 0.
        iTagFilterPattern = 0;
        if ( TagTypeFiltersPref.equals(ListTagPatterns.get(1)) ) iTagFilterPattern = 1;
        else if ( TagTypeFiltersPref.equals(ListTagPatterns.get(2)) ) iTagFilterPattern = 2;
    }

    private void initDataFiler() {
        if ( m_DataFilter != null ) {
            // Clears the old filter before a new object replaces it.
            m_DataFilter.reset();
        }

        // Never-post-duplicates uses the persistent filter in mode 1; otherwise both branches use
        // mode 2, and they differ only in whether the timeout is kept or set to 0.
        if ( m_bFilterNeverPostDupDB ) {
            m_DataFilter = new PersistentDataFilter();
            m_DataFilter.setFilterMode( 1 );
        } else {
            m_DataFilter = new DataFilterSDM();
            if ( m_bFilterSeeAsNew ) {
            	m_DataFilter.setFilterMode( 2 );
            } else {
                m_iFilterSeeAsNew = 0;
            	m_DataFilter.setFilterMode( 2 );
            }
        }

        m_DataFilter.setTimeoutSeconds( m_iFilterSeeAsNew );

    }

    /**
     * Returns true to accept the tag; pattern 0 skips both cases and accepts everything.
     */
    private boolean checkTagFilters( String sTag ) {
    	boolean bResponse = true;
    	String sAudioResponse = "";

    	switch ( iTagFilterPattern ) {
    		case 1:
            	// Pattern 1 rejects a tag only when it exactly matches a row in the ignore table,
            	// then plays that row's sound if it has one.
            	bResponse = !isTagInTagFilrer( 0, sTag );
            	if ( !bResponse ) {
            		sAudioResponse = getSoundUri( 0, sTag );
            		if ( sAudioResponse.length() > 0 ) UtilsSDM.doPlaysound( context, sAudioResponse, true );
            	}
    		break;
    		case 2:
    			// Pattern 2 matches stored tags that begin with the scanned tag: scanning "AB"
    			// matches a stored "ABC", and the first match's stored tag comes back; an empty
    			// result means rejection.
    			sAudioResponse = isTagStartWithInTagFilrer( 1, sTag );
            	bResponse = sAudioResponse.length() != 0;
               	if ( bResponse ) {
               		// The sound is looked up by the stored tag returned above, not by the scanned
               		// value, so the exact-match lookup finds the row.
               		sAudioResponse = getSoundUri( 1, sAudioResponse );
               		if ( sAudioResponse.length() > 0 ) UtilsSDM.doPlaysound( context, sAudioResponse, true );
               	}
    		break;
    	}

    	return bResponse;
    }
    
    public void deinit() {
    	// Clears the duplicate filter and closes the tag database; database methods then do
    	// nothing until a new instance opens it.
    	if ( m_DataFilter != null ) m_DataFilter.reset();
        closeFilterDB();
    }
    
    public boolean isNeverPostDupDBActive() {
    	return m_bFilterNeverPostDupDB;
    }

    int getFilterSize() {
    	// Returns 0 when no filter exists.
    	if ( m_DataFilter != null ) return m_DataFilter.getEntryCount();
    	else return 0;
    }

    public void clearDataFilter() {
    	if ( m_DataFilter != null ) m_DataFilter.clear();
    }
    
    public void removeData(String data) {
	    if ( m_DataFilter != null ) m_DataFilter.removeEntry(data);
	}
    
    public boolean isScanDataFiltered(String sdata) {
    	// serve true se c'e' un ORIGINAL DATA nei filtri
        return !m_DataFilter.acceptScanData( sdata );
    }
    
    public boolean isDataFilteredByFilterTable(String data) {
    	// serve true se c'e' un TAG nei filtri
        return !checkTagFilters( data );
    }

    //-------------------------------------------------//
    //                     DataBase                    //
    //-------------------------------------------------//

    // Doubles single quotes so a tag can be placed inside a quoted SQL literal
    private static String escapeSql( String value ) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * On first use the database is created with both tables sharing the same four-column schema
     * and version 1; if the helper reports it already open, nothing is created.
     */
    private void openTagFiltersDB() {
        SdmHandler.gLogger.putt("TagFiltersSettings.openTagTiltersDB\n");

        String sFieldNameTag[] = {"N", "tag", "sound_uri", "enabled"}; 
        String sDescriptionTag[] = {"INTEGER PRIMARY KEY AUTOINCREMENT",
                                    "TEXT",
                                    "TEXT",
                                    "INTEGER"};
        sqlTagFilters = new SQLiteHelper( ConstantsSdm.TAG_FILTERS_DB, false, true);
        
        if ( !sqlTagFilters.isOpened() ) {
        	sqlTagFilters.createDB( ConstantsSdm.TAG_FILTERS_DB );
        	sqlTagFilters.createTable( sTagTable[0], sFieldNameTag, sDescriptionTag );
        	sqlTagFilters.createTable( sTagTable[1], sFieldNameTag, sDescriptionTag );
        	sqlTagFilters.setVersion( 1 );
        }
    }

    public void closeFilterDB() {
        SdmHandler.gLogger.putt("TagFiltersSettings.closeFilter\n");
        if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) sqlTagFilters.closeDB();
    }

    /**
     * Returns null when the database is not open, so callers must check for null before reading
     * rows.
     */
    public Cursor getTableData( int iNumTable ) {
    	if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
    		return sqlTagFilters.query( sTagTable[iNumTable], null, null, null, null );
    	}
    	return null;
    }

    public void clearFilterTable( int iNumTable ) {
        SdmHandler.gLogger.putt("TagFiltersSettings.clearFilter\n");
        if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
            sqlTagFilters.emptyTable( sTagTable[iNumTable] );
        }
    }

    public void insertData( int iNumTable, String tag, String sound_uri, boolean enabled ) {
    	if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {

        	// A null sound URI is stored as an empty string, which checkTagFilters treats as "no
        	// sound to play".
        	if ( sound_uri == null ) sound_uri = "";
        	
            ContentValues contentValues = new ContentValues();
            contentValues.put("tag", tag);
            contentValues.put("sound_uri", sound_uri);
            contentValues.put("enabled",  enabled ? 1 : 0);
            sqlTagFilters.insertData( sTagTable[iNumTable], contentValues);
        }
    }

    public void removeTagFromDB( int iNumTable, String sTag ) {
        if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
            // Deletes every row whose tag equals sTag, so duplicate entries are all removed
            // together.
            sqlTagFilters.deleteRow( sTagTable[iNumTable], "tag=\'" + escapeSql( sTag ) + "\'");
        }
    }

    public void updateData( int iNumTable, String tag, String sound_uri, boolean enabled ) {
        SdmHandler.gLogger.putt("TagFiltersSettings.updateData\n");
        if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
            
            ContentValues contentValues = new ContentValues();
            contentValues.put("tag", tag);
            contentValues.put("sound_uri", sound_uri);
            contentValues.put("enabled", enabled ? 1 : 0);

            // Every row with this tag receives the new values.
            sqlTagFilters.updateValues( sTagTable[iNumTable], contentValues, "tag=\'" + escapeSql( tag ) + "\'");
        }
    }

    public long getFilterCount( int iNumTable ) {
   		if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
        	return sqlTagFilters.getRowCount( sTagTable[iNumTable] );
        }
    	return 0;
    }
    	
    public long getFilterEnabledCount( int iNumTable ) {
   		// Counts rows whose enabled column is non-zero by walking the whole table cursor; a closed
   		// database returns 0.
   		long rowCount = 0;
        int enabledNum;
    	Cursor cursor = getTableData( iNumTable );
    	
        if ( cursor != null ) {
        	try {
        		if ( cursor.moveToFirst() ) {
        			do {
                        enabledNum = cursor.getInt(cursor.getColumnIndex("enabled"));
                        if ( enabledNum != 0 ) rowCount++;
        			} while ( cursor.moveToNext() );
        		}
        	} catch ( Exception e ) {
        		// An exception stops the walk, and the count gathered so far is returned.
        		e.printStackTrace();
        	}
        }
        return rowCount;
   	}
    	
    public void updateTagInDB( int iNumTable, String tag ) {
        if ( sqlTagFilters != null && sqlTagFilters.isOpened() )
            sqlTagFilters.updateData( sTagTable[iNumTable], "tag", tag, "tag=\'" + escapeSql( tag ) + "\'");
    }

    public void updateUriInDB( int iNumTable, String tag, String audioPath ) {
        if ( sqlTagFilters != null && sqlTagFilters.isOpened() )
            sqlTagFilters.updateData( sTagTable[iNumTable], "sound_uri", audioPath, "tag=\'" + escapeSql( tag ) + "\'");
    }

    public void updateFilrerEnableInDB( int iNumTable, String tag, boolean enable ) {
        if ( sqlTagFilters != null && sqlTagFilters.isOpened() )
            sqlTagFilters.updateData( sTagTable[iNumTable], "enabled", enable ? 1 : 0, "tag=\'" + escapeSql( tag ) + "\'");
    }

    public boolean isTagInTagFilrer( int iNumTable, String tag ) {
    	boolean bResponse = false;
    	if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
    		// True when at least one row holds exactly this tag.
    		ArrayList<String[]> retData = sqlTagFilters.select( sTagTable[iNumTable], "*", "tag=\'" + escapeSql( tag ) + "\'", false );
    		bResponse = retData != null && retData.size() > 0;
		}
    	return bResponse;
    }

    public String isTagStartWithInTagFilrer( int iNumTable, String tag ) {
    	String sResponse = "";
    	if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
    		ArrayList<String[]> retData = sqlTagFilters.select( sTagTable[iNumTable], "*", "tag LIKE \'" + escapeSql( tag ) + "%\'", false );
    	
    		if ( retData != null && retData.size() > 0 ) {
    			String[] strData = retData.get(0);
    			// Index 1 is the tag column, following the column order N, tag, sound_uri, enabled
    			// used when the tables are created.
    			sResponse = strData[1];
    		}
		}
    	return sResponse;
    }

    public String getSoundUri( int iNumTable, String tag ) {
    	String sResponse = "";
    	if ( sqlTagFilters != null && sqlTagFilters.isOpened() ) {
    		ArrayList<String[]> retData = sqlTagFilters.select( sTagTable[iNumTable], "*", "tag=\'" + escapeSql( tag ) + "\'", false );
    	
    		if ( retData != null && retData.size() > 0 ) {
    			String[] strData = retData.get(0);
    			// Index 2 is the sound_uri column; an empty string is returned when no row
    			// matches.
    			sResponse = strData[2];
    		}
		}
    	return sResponse;
    }

}
