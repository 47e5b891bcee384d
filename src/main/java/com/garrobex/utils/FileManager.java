/*
 * File-system helpers for the app's storage. They delete a path through a shell rm, test
 * existence, create folders, remove ".sql-journal" files and list ".sql" files in a folder. The
 * merge here applies the same delete-then-insert steps as DBManager, but writes to both "mainFTS"
 * and "main" and uses the change path unchanged.
 */
package com.garrobex.utils;

import android.content.ContentValues;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SQLiteHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	
	/**
	 * Delete File
 	* @param path - file full path with extension 
	 */
	public static void DeleteFile(String path){
		 
		File file = new File(path);
		
		MainActivity.gLogger.putt("Try to delete file: %s\n", path);
		
		// A missing path is only logged; rm is not run.
		if (file.exists())
		{
		  // "rm -r" also removes directories and their contents. exec only starts the process and
		  // its exit status is not read, so the success message means the command was launched,
		  // not that the file is gone.
		  String[] deleteCmd = { "rm", "-r", file.getAbsolutePath() };
		  Runtime runtime = Runtime.getRuntime();
		  try
		  {
		    runtime.exec(deleteCmd);
		    
		    MainActivity.gLogger.putt("File deleted successful: %s\n", path);
		  }
		  catch (IOException e)
		  {
			  MainActivity.gLogger.putt("Delete file error: %s\n", e.getMessage().toString());
		  }
		}
		else 
		{
			MainActivity.gLogger.putt("File not exists: %s\n", path);
		}
	}
	public static boolean isFilePresent(String strFilename) {
		File file = new File(strFilename);
		return file.exists();
	}
	public static void createAppFolder(String subdir) {
		File subdirectory = new File(subdir);
		// mkdirs also creates missing parent folders; its boolean result is ignored.
		if (!subdirectory.exists()){
			subdirectory.mkdirs();
		}
	}
	public static void deleteOldJournalFiles(String basedir) {
		File file = new File(basedir);
		
		class OnlySQLJournalFilter implements FilenameFilter 
        { 
			public boolean accept(File dir, String s) { 
        		 new File(dir, s); 
	        	 // The suffix test ignores case, so "Data.SQL-JOURNAL" is accepted too.
	        	 if(s.toLowerCase().endsWith(".sql-journal")) { 
                     return true; 
                 } 
	        	 else  { 
	        		return false; 
	        	} 
             } 
        }
		
		OnlySQLJournalFilter ff = new OnlySQLJournalFilter();
		
		// listFiles returns null when basedir is not a readable directory; the check below turns
		// that into a no-op. Each delete() result is ignored.
		File[] filelist = file.listFiles(ff);
        if(filelist != null){
	        for (File filetodelete : filelist) {
	        	filetodelete.delete();
	            
	        }
        }
	}
	public static boolean mergeChangesDatabases(String strDest, String strChanges) {
		Boolean bRes = false;
		MainActivity.gLogger.putt("FileManager mergeChangesDatabases %s with %s\n", strDest,strChanges);
		// Both databases are opened with the same flags, and the change path is used exactly as
		// given.
		SQLiteHelper sqlDB1 = new SQLiteHelper(strDest, false, true);
		SQLiteHelper sqlDB2 = new SQLiteHelper(strChanges, false, true);
		if (sqlDB1.isOpened() && sqlDB2.isOpened()) {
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
			if (rowsToDelete != null) {
				MainActivity.gLogger.putt("need to delete %d rows\n", rowsToDelete.size());
				String[] straDeleteWhere = new String[rowsToDelete.size()];
				int i=0;
				for(String[] row : rowsToDelete) {
					String strDeleteWhere = String.format("%s=\"%s\" AND %s=\"%s\"", 
							strHeader[0], row[1], 
							strHeader[1], row[2]);
					straDeleteWhere[i++] = strDeleteWhere;
				}
				// The same where clauses, built from header columns 0 and 1 and row[1]/row[2], are
				// applied to both tables so they lose the same rows.
				sqlDB1.deleteBulkRows("mainFTS", straDeleteWhere);
				sqlDB1.deleteBulkRows("main", straDeleteWhere);
				MainActivity.gLogger.putt("rows deleted\n");
				bRes = true;
			}
			ArrayList<String[]> rowsToAdd = sqlDB2.select("main", "*", "changes=1", false);
			// Inserts need at least one row marked changes=1; header column i again takes
			// row[i+1].
			if (rowsToAdd != null && rowsToAdd.size() > 0) {
				MainActivity.gLogger.putt("rows to insert: %d\n", rowsToAdd.size());
				ContentValues[] cv = new ContentValues[rowsToAdd.size()];
				int iRow=0;
				// content values
				for(String[] row : rowsToAdd) {
					cv[iRow] = new ContentValues();
					for (int i=0; i<strHeader.length; i++) {
						cv[iRow].put(strHeader[i], row[i+1]);
					}
					iRow++;
				}
				// The same ContentValues array feeds both inserts, so mainFTS and main receive
				// identical rows.
				sqlDB1.insertBulkData("mainFTS", cv);
				sqlDB1.insertBulkData("main", cv);
				MainActivity.gLogger.putt("rows added\n");
				bRes = true;
			}
		}
		sqlDB1.closeDB();
		sqlDB2.closeDB();
		MainActivity.gLogger.putt("merging done\n");
		return bRes;
	}
	/**
	 * Returns bare file names, not paths. Subfolders and non-.sql names are skipped, and an
	 * unreadable or missing folder yields an empty list rather than null.
	 */
	public static final List<String> getFilesListForFolder(String directory){
		List<String> list = new ArrayList<String>();

		File currentDir = new File(directory);
		File[] files = currentDir.listFiles();
		if (files == null) {
			return list;
		}
		for(File file : files ){
			if(file.isDirectory() == false && file.getName().toLowerCase().endsWith(".sql")) {
				list.add(file.getName());
			}
		}
	    return list;
	}
	/**
	 * returns copies of the given database names without the .sql extension
	 * @return
	 */
	@SuppressWarnings("unused")
	private static List<String> removeSQLExtension( List<String> dbNames){
		
		// Each name is copied first, then the copy has ".sql" stripped, e.g. "staff.sql" becomes
		// "staff"; the caller's list is left unchanged.
		ArrayList<String> clone = new ArrayList<String>(dbNames.size());
	    for(String item : dbNames) clone.add(new String(item));
	    List<String> listSQL = new ArrayList<String>();
	    if(clone.size() > 0) {
	    	for(String sqlItem : clone){
	    		listSQL.add(sqlItem.replace(".sql", ""));
	    	}	    	
	    }
	    return listSQL;
	}
}
