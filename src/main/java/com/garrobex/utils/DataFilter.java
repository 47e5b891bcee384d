package com.garrobex.utils;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DataFilter {															// class to filter if we want to get same data twice or more
	public static final int NEVER_POST_GRID = 0;									// never show data user already scanned
	public static final int NEVER_POST_DB   = 1;									// never show data user already scanned
	public static final int SEE_AS_NEW      = 2;									// data can be the same if period of time between adding is more than use wants
	int m_iDuplicates = DataFilter.NEVER_POST_GRID;									// how user want to handler pots with the same data
	/**
	 * Seconds. -1 means a repeated tag is never treated as new again.
	 */
	int m_iSeeAsNewAfter = 60;														// period after which we can handle same post as new
	
	
	private HashMap<String, Long> m_FilterMap = new HashMap<String, Long>();	// storage for data user already scanned
	
	
	public void setIgnoreDuplicates(int iDuplicates) {							// sets how we want to handle same posts
		m_iDuplicates = iDuplicates;
	}
	public void setSeeAsNewAfter(int iSec) {										// in which period we can see same tag as new after case DataFilter.SEE_AS_NEW is set
		m_iSeeAsNewAfter = iSec;
	}
	
	public boolean isNew(String strData) {											// function to detect if current data can be seen as new    
		boolean bRes = false;
		
	    Calendar cal = Calendar.getInstance();
		long lCurTime = cal.getTimeInMillis();
		Long lPrevTime = getFilterTime(strData);									// we need last time of show this tag
		if (lPrevTime != null) { 													// we already show this tag to user
			// Only SEE_AS_NEW can re-admit a tag already in the map. With NEVER_POST_GRID or
			// NEVER_POST_DB, a repeat always returns false, and so does -1 because the inner test
			// then fails.
			if ((m_iDuplicates == SEE_AS_NEW) || m_iSeeAsNewAfter == -1 ) {			// we allow receive old tag again as new
				// With 60 s, a tag last seen at time t is new again from t + 60000 ms. Its stored
				// time then moves to now, so the window restarts.
				if (m_iSeeAsNewAfter != -1 && (lCurTime-m_iSeeAsNewAfter*1000) >= lPrevTime) { 	
					MainActivity.gLogger.putt("old data received long time ago\n");	// period of time with last appears of this tag is expired
					updateFilterTime(strData, lCurTime);
					bRes = true;
				}
			}
		}
		else {																		// this is new tag, add to map with current timestamp
			insertData(strData, lCurTime);
			bRes = true;
		}
		return bRes ;
	}
	public void closeFilter() {														// called to close
		clearFilter();																// clear map
	}
	public void clearFilter() {														// clear map
		m_FilterMap.clear();														
	}
	
	/**
	 * Reverses byte order two hex digits at a time: "A1B2C3" becomes "C3B2A1". Expects an
	 * even-length string.
	 */
	public static String convertNFC(String strData) {
		String strResult = "";
		for (int i=strData.length(); i>0; i-=2) {
			strResult += strData.substring(i-2, i);
		}
		return strResult;
	}
	
	/**
	 * Index 0 of the format list posts an empty string and index 1 posts the hex unchanged. Index
	 * 2 posts ASCII, index 3 the whole value in decimal, and index 4 each byte in decimal. A
	 * format not in the list posts the data unchanged.
	 */
	public static String convertNfcData(String strFormat, String strData) {
		String strRes = strData;
		if (strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[0])) {
			MainActivity.gLogger.putt("no post received HEX values\n");
			strRes = "";
		}
		if (strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[1])) {
			MainActivity.gLogger.putt("post received HEX values\n");
		}
		else if (strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[2])) {
			MainActivity.gLogger.putt("try to convert ASCII\n");
			String strAscii = hexToAscii(strData);
			strRes = new String(strAscii);
		}
		else if (strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[3])) {
			MainActivity.gLogger.putt("try to convert HEX to DEC\n");
			String strAscii = hexToBigDec(strData);
			// An empty result means the hex did not parse, so the original hex is kept.
			if (strAscii.length() > 0) {
				strRes = new String(strAscii);
			}
		}
		else if (strFormat.contentEquals(Constants.DATA_POSTING_FORMAT_LIST[4])) {
			MainActivity.gLogger.putt("try to convert ASCII to DEC BYTEWISE\n");
			String strAscii = hexToDec(strData);
			strRes = new String(strAscii);
		}
		return strRes;
	}
	/**
	 * Decodes digit pairs to characters: "4142" gives "AB". A leading character with code 127 is
	 * skipped, an odd trailing digit is ignored, and the result is trimmed.
	 */
	private static String hexToAscii(String strHex){
	    String strAscii = new String("");	
	    
	    if (strHex != null && strHex.length()>1) {
	    	byte[] btData = strHex.getBytes();
	    	int i=0;
		    if ((short) btData[0] == 127) {
		    	++i;
		    }
		    //step of 2
		     for( ; i < btData.length-1; i+=2){
		         //String split to two characters
		        String strPair = strHex.substring(i, i+2);
		        int iValue = Integer.decode("0x"+strPair);
		        //converting the string code to char and added in to a string
		        strAscii += String.format("%c", iValue);
		     }
	    }
	     return strAscii.trim();
	}
	
	/**
	 * Each pair becomes its decimal value, joined with no separator: "0A10" gives "1016". An odd
	 * trailing digit is ignored.
	 */
	private static String hexToDec(String strHex){
	    String strAscii = new String("");
	    byte[] btData = strHex.getBytes();
	    //step of 2
	     for( int i=0 ; i < btData.length-1; i+=2){
	         //String split to two characters
	        String strPair = strHex.substring(i, i+2);
	        try {
		        int iValue = Integer.decode("0x"+strPair);
		        strAscii += String.format("%d", iValue);
	        }
	        catch (NumberFormatException exception){
	        	 strAscii = "";
	        }
	     }
	     return strAscii;
	}
	
	/**
	 * Reads the whole string as one unsigned number: "0100" gives "256". Empty or non-hex input
	 * gives "".
	 */
	private static String hexToBigDec(String strHex) {
		try {
			 BigInteger bi = new BigInteger(strHex, 16);
			 return bi.toString();
		}
        catch (NumberFormatException exception){
       	return "";
        }
     }
	
	protected Long getFilterTime(String strData) {										// iteration through map to get timestamp of last appearance of tag 
		Set<Entry<String, Long>> set;													// set of 2 elements: hex string tag and timestamp
		MainActivity.gLogger.putt("getFilterTime\n");
		set = m_FilterMap.entrySet();
		for (Map.Entry<String, Long> me : set) {
			if (strData.contentEquals(me.getKey())) {
				Date t = new Date(me.getValue());
				MainActivity.gLogger.putt("this key is detected in map at: %s\n", t.toString());
				return me.getValue();
			}
		}
		return null;
	}
	protected void insertData(String strData, long lTime) {								// function to insert information after append of the tag and start timer of information about tag 
		MainActivity.gLogger.putt("insertData\n");
		m_FilterMap.put(strData, lTime);
		MainActivity.gLogger.putt("key is inserted\n");
	}
	/**
	 * The break right after remove is required. Continuing to iterate the entry set after removing
	 * from the map directly can throw ConcurrentModificationException.
	 */
	protected void updateFilterTime(String strData, long lTime) {						// function to update information about tag in map
		//remove 
		MainActivity.gLogger.putt("updateFilterTime\n");
		Set<Entry<String, Long>> set;
		set = m_FilterMap.entrySet();
		for (Map.Entry<String, Long> me : set) {
			if (strData.contentEquals(me.getKey())) {
				MainActivity.gLogger.putt("this key is detected. need to remove it\n");
				m_FilterMap.remove(me.getKey());
				MainActivity.gLogger.putt("key removed\n");
				break;
			}
		}
		//add 
		m_FilterMap.put(strData, lTime);
		MainActivity.gLogger.putt("key is updated\n");
	}
	
	
	public void removeData(String strData) {						// function to remove information about tag from map
		//remove 
		MainActivity.gLogger.putt("remove key: %s\n", strData);
		Set<Entry<String, Long>> set;
		set = m_FilterMap.entrySet();
		for (Map.Entry<String, Long> me : set) {
			// As in updateFilterTime, iteration must stop right after the removal. Removing a key
			// that is absent changes nothing.
			if (strData.contentEquals(me.getKey())) {
				MainActivity.gLogger.putt("this key is detected. need to remove it\n");
				m_FilterMap.remove(me.getKey());
				MainActivity.gLogger.putt("key removed\n");
				break;
			}
		}
	}
}
