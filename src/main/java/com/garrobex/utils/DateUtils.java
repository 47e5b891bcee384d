/*
 * Translates time zone, date format and time format names between the CIH spelling and the app's
 * spelling. It relies on parallel arrays in Constants: a name found at index i of one array maps
 * to index i of its partner. This only holds if each pair lines up entry by entry.
 */
package com.garrobex.utils;

import com.garrobex.mobileattendance.Constants;

public class DateUtils {
	
	/**
	 * Linear, case-sensitive search where the first match wins. A null or unknown name finds
	 * nothing, and null is returned.
	 */
	public static String convertTimeZoneFromCIH(String timezonStringName) {
		
		String [] array = Constants.CIH_TIME_ZONE;
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(timezonStringName)) {
				return Constants.APP_TIME_ZONE[i];
			}
		}		
		return null;
	}
	
	/**
	 * Reverse lookup of the method above, searching the app array and returning the CIH entry at
	 * the same index.
	 */
	public static String convertTimeZoneToCIH(String timezonStringName) {
		
		String [] array = Constants.APP_TIME_ZONE;
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(timezonStringName)) {
				return Constants.CIH_TIME_ZONE[i];
			}
		}		
		return null;
	}
	
	public static String convertDateFormatFromCIH(String dateFormat){
		
		String [] array = Constants.CIH_DATE_FORMAT;
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(dateFormat)) {
				return Constants.APP_DATE_FORMAT[i];
			}
		}		
		return null;
	}
	
	public static String convertDateFormatToCIH(String dateFormat){
		
		String [] array = Constants.APP_DATE_FORMAT;
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(dateFormat)) {
				return Constants.CIH_DATE_FORMAT[i];
			}
		}		
		return null;
	}
	
	public static String convertTimeFormatFromCIH(String timeFormat){
		
		String [] array = Constants.CIH_TIME_FORMAT;
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(timeFormat)) {
				return Constants.APP_TIME_FORMAT[i];
			}
		}		
		return null;
	}
	
	public static String convertTimeFormatToCIH(String timeFormat){
		
		String [] array = Constants.APP_TIME_FORMAT;
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(timeFormat)) {
				return Constants.CIH_TIME_FORMAT[i];
			}
		}		
		return null;
	}
	
}
