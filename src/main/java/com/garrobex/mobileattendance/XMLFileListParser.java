/*
 * Turns an XML-RPC response held in a StringBuffer into a list of ISLFile entries. Each call to
 * getNextFileInfo finds fileName, fileSize, md5, changes, modificationDate and an optional active
 * value, using the base class getValueObject. After each value is found, it deletes the used text
 * from the front of the buffer, so the next call starts at the following entry. A server error or
 * a "No files." reply stores its text in m_strISLCodeString and ends the parsing.
 */
package com.garrobex.mobileattendance;

import java.util.ArrayList;
import java.util.List;

public class XMLFileListParser extends XMLParser {

	@Override
	public <T> List<T> parse(StringBuffer xmlrpc) {
		List<T> files = new ArrayList<T>();
		ISLFile islfile;

		while ((islfile = getNextFileInfo(xmlrpc)) != null) {
			files.add((T)islfile);
		}

		return files;
	}

	@Override
	public String getLastCodeString() {
		// Gives the text stored by the most recent error or "No files." case. parse does not reset
		// it, so the value can come from an earlier call.
		return m_strISLCodeString;
	}

	protected ISLFile getNextFileInfo(StringBuffer xmlrpc) {
		String strTagError = new String("<value><string>Error: ");
		String strTagNoFiles = new String("No files.");
		String strTagName = new String("fileName");
		String strTagSize = new String("fileSize");
		String strTagMD5 = new String("md5");
		String strTagModificationDate = new String("modificationDate");
		String strTagChanges = new String("changes");
		String strTagActive = new String("active");
		String strTypeString = new String("string");
		String strTypeInt = new String("int");
		String strFileName;
		Integer dwFileSize;
		Integer dwChanges;
		String strModificationDate;
		String strMD5;
		Integer dwActive;
		String strError;

		// An "Error: " string value means the server reported a failure. It is stored as the code
		// string and no entries are returned.
		strError = (String)getValueObject(xmlrpc.toString(), strTagError, strTypeString);
		if (iNextPos != -1 && strError != null) {
	        MainActivity.gLogger.putt("Error detected: %s\n", strError);
	        m_strISLCodeString = strError;
			return null;
		}
		// Uses > 0, so the text counts only when it appears after the first character of the
		// buffer.
		if (xmlrpc.toString().indexOf(strTagNoFiles) > 0) {
	        MainActivity.gLogger.putt("No files detected\n");
	        m_strISLCodeString = strTagNoFiles;
			return null;
		}

		strFileName = (String)getValueObject(xmlrpc.toString(), strTagName, strTypeString);
		if (iNextPos != -1 && strFileName != null) {
			// Deletes from the start up to 10 characters past where the tag began. For example, if
			// "fileName" is found at 40, characters 0 to 49 go, which removes the tag name, so
			// later searches start past it.
			xmlrpc.delete(0,iNextPos + 10);
		}else
            return null;

		dwFileSize = (Integer)getValueObject(xmlrpc.toString(), strTagSize, strTypeInt);
		if (iNextPos != -1 && strFileName != null) {
			xmlrpc.delete(0,iNextPos + 10);
		}else
			return null;
		
		// The md5, changes and modificationDate lookups do not end the entry when the value is
		// missing. The buffer moves forward only when the condition holds.
		strMD5 = (String)getValueObject(xmlrpc.toString(), strTagMD5, strTypeString);
		if (iNextPos != -1 && strMD5 != null) {
			xmlrpc.delete(0,iNextPos + 10);
		}

		dwChanges = (Integer)getValueObject(xmlrpc.toString(), strTagChanges, strTypeInt);
		if (iNextPos != -1 && strFileName != null) {
			xmlrpc.delete(0,iNextPos + 10);
		}

		strModificationDate = (String)getValueObject(xmlrpc.toString(), strTagModificationDate, strTypeString);
		if (iNextPos != -1 && strModificationDate != null) {
			xmlrpc.delete(0,iNextPos + 10);
		}

		// active is searched only in the text before the next fileName, so an active value from a
		// later entry is not given to this one. Because strEntry starts at the buffer start,
		// iNextPos is also an offset into xmlrpc.
		int iNextEntry = xmlrpc.indexOf(strTagName);
		String strEntry = (iNextEntry != -1) ? xmlrpc.substring(0, iNextEntry) : xmlrpc.toString();
		dwActive = (Integer)getValueObject(strEntry, strTagActive, strTypeInt);
		if (iNextPos != -1 && dwActive != null) {
			xmlrpc.delete(0,iNextPos + 10);
		}

		ISLFile islfile = new ISLFile();
		islfile.setFilename(strFileName);
        islfile.setFilesize(dwFileSize.longValue());
        islfile.setModificationDate(strModificationDate);
        islfile.setMD5(strMD5);
        islfile.setChanges(dwChanges);        

        MainActivity.gLogger.putt("filename: %s\n", strFileName);
        MainActivity.gLogger.putt("filesize: %d\n", dwFileSize.longValue());
        MainActivity.gLogger.putt("MD5: %s\n", strMD5);
        MainActivity.gLogger.putt("modificationDate: %s\n", strModificationDate);
        MainActivity.gLogger.putt("Changes: %d\n", dwChanges.intValue());
    
        // active is optional, so it is set and logged only when it was found in this entry.
        if (dwActive != null) {
            islfile.setActive(dwActive);
            MainActivity.gLogger.putt("Active: %d\n", dwActive.intValue());
        }

		return islfile;
	}
}
