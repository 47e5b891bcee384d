/*
 * Holds an ordered list of named columns, each with integer attribute flags. The ATTR_HIDDEN bit
 * removes a column from getVisible and getColumnPos, but not from access by position. The whole
 * object is saved to and restored from Constants.STORAGE_HEADER with Java serialization. If the
 * file is missing or can't be read, deserializeObject returns a new header with a single "Scan"
 * column.
 */
package com.garrobex.mobileattendance;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;

public class StorageHeader implements Serializable {
	private static final long serialVersionUID = 4029955203176359161L;
	/**
	 * This is an inner, non-static class, so each column holds a reference to its StorageHeader.
	 * It must be created as header.new BaseColumn(...), and serializing a column also writes that
	 * outer header.
	 */
	public class BaseColumn implements Serializable {
		private static final long serialVersionUID = 1061007753184504467L;
		public BaseColumn(String strName, int iAttr) {
			m_strName = strName;
			m_iAttr = iAttr;
		}
		public String m_strName;
		public int m_iAttr;
	}

	/**
	 * Tested by bit mask, so other attribute bits can be set together with the hidden flag.
	 */
	public static final int ATTR_HIDDEN = 0x01;
	public ArrayList<BaseColumn> headers = new ArrayList<BaseColumn>();
	
	public void addColumn(BaseColumn column) {
		headers.add(column);
	}
	
	public void removeColumn(int iPos) {
		headers.remove(iPos);
	}
	
	public BaseColumn getColumn(int iPos) {
		return headers.get(iPos);
	}

	public void setColumnName(int iPos, String strName) {
		headers.get(iPos).m_strName = strName;
	}
	
	public String getColumnName(int iPos) {
		return headers.get(iPos).m_strName;
	}
 
	public void setColumnAttr(int iPos, int iAttr) {
		headers.get(iPos).m_iAttr = iAttr;
	}

	/**
	 * Changes only the first column whose name matches exactly and does nothing if none match.
	 * Unlike getColumnPos, quotes are not stripped here and hidden columns can match.
	 */
	public void setColumnAttr(String strColumn, int iAttr) {
		for (int i=0; i<headers.size(); i++) {
			if (headers.get(i).m_strName.contentEquals(strColumn)) {
				headers.get(i).m_iAttr = iAttr;
				break;
			}
		}
	}

	public int getColumnAttr(int iPos) {
		return headers.get(iPos).m_iAttr;
	}
	
	// return value: index or -1 if no match
	public int getColumnPos(String strColumn) {
		// The returned index counts hidden columns too, so it can be passed to getColumn. For
		// example, with columns [A (hidden), "B" (quoted)], asking for B returns 1, because the
		// quotes are removed from the stored name before comparing.
		Iterator<BaseColumn> itBase = headers.iterator();
		int iPos = 0;

		while (itBase.hasNext()) {
			BaseColumn bcol = itBase.next();
			if ((bcol.m_iAttr & ATTR_HIDDEN) != ATTR_HIDDEN) {
				if (bcol.m_strName.replace("\"", "").contentEquals(strColumn)) {
					return iPos;
				}
			}
			iPos++;
		}
		
		return -1;
	}
	
	public String[] getVisible() {
		ArrayList<String> header_visible = new ArrayList<String>();
		Iterator<BaseColumn> itBase = headers.iterator();
		String[] strheaders = null;

		while (itBase.hasNext()) {
			BaseColumn bcol = itBase.next();
			if ((bcol.m_iAttr & ATTR_HIDDEN) != ATTR_HIDDEN) {
				header_visible.add(bcol.m_strName);
			}
		}
		
		// With no visible columns this returns null, not an empty array, so callers must check for
		// null.
		if (header_visible.size() > 0) {
			strheaders = new String[header_visible.size()];
			strheaders = header_visible.toArray(strheaders);
		}
		
		return strheaders;
	}

	public boolean hasEmptyColumn() {
		Iterator<BaseColumn> itBase = headers.iterator();
		boolean bRes = false;

		while (itBase.hasNext()) {
			BaseColumn bcol = itBase.next();
			if (bcol.m_strName.length() == 0) {
				bRes = true;
				break;
			}
		}

		return bRes;
	}

	public boolean hasBadNames() {
		Iterator<BaseColumn> itBase = headers.iterator();
		boolean bRes = false;

		while (itBase.hasNext()) {
			BaseColumn bcol = itBase.next();
			// A name counts as bad if it contains a dot anywhere.
			if (bcol.m_strName.contains(".")) {
				bRes = true;
				break;
			}
		}

		return bRes;
	}

	/**
	 * Overwrites the file with the whole object, columns included. Errors are printed and
	 * swallowed, so the caller cannot tell whether saving worked.
	 */
	public void serializeObject() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(Constants.STORAGE_HEADER);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (fos == null)
			return;

		try {
		      ObjectOutputStream oos = new ObjectOutputStream(fos);
		      oos.writeObject(this);
		      oos.flush();
		      oos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns Object, so callers cast it. A missing file, a corrupted stream, any other I/O error
	 * and an unknown class all end in the same default header with one "Scan" column.
	 */
	public static Object deserializeObject() {
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(Constants.STORAGE_HEADER);
		} catch (FileNotFoundException e) {
			// No file - so no headers yet. Create one with Scan column.
			StorageHeader storage = new StorageHeader();
			storage.addColumn(storage.new BaseColumn("Scan", 0));
			return storage;
		}

		try {
			ObjectInputStream oin = new ObjectInputStream(fis);
			return oin.readObject();
		} catch (StreamCorruptedException e) {
			MainActivity.gLogger.putt("Unable to read storage: %s\n", e.toString());
			StorageHeader storage = new StorageHeader();
			storage.addColumn(storage.new BaseColumn("Scan", 0));
			e.printStackTrace();
			return storage;
		} catch (IOException e) {
			MainActivity.gLogger.putt("Unable to read storage: %s\n", e.toString());
			e.printStackTrace();
			StorageHeader storage = new StorageHeader();
			storage.addColumn(storage.new BaseColumn("Scan", 0));
			return storage;
		} catch (ClassNotFoundException e) {
			MainActivity.gLogger.putt("read storage class not found: %s\n", e.toString());
			e.printStackTrace();
			StorageHeader storage = new StorageHeader();
			storage.addColumn(storage.new BaseColumn("Scan", 0));
			return storage;
		}
	}
	
}
