package com.garrobex.mobileattendance;

/**
 * Plain holder for one file's metadata: MD5, modification date, size, change count and active
 * flag.
 */
public class ISLFile {

	private String MD5;
	private String modificationDate;
	private long filesize;
	private String filename;
	private int changes;
	private int active;
	
	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename) {
		// Stores a new String copy; a null filename throws NullPointerException here.
		this.filename=new String(filename);
	}
	/**
	 * @return the filename
	 */
	public String getFilename() {
		return this.filename;
	}
	/**
	 * @param MD5 the MD5 to set
	 */
	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}
	/**
	 * @return the MD5
	 */
	public String getMD5() {
		return MD5;
	}
	/**
	 * @param modificationDate the modificationDate to set
	 */
	public void setModificationDate(String modificationDate) {
		this.modificationDate = modificationDate;
	}
	/**
	 * @return the modificationDate
	 */
	public String getModificationDate() {
		return modificationDate;
	}
	/**
	 * @param filesize the filesize to set
	 */
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	/**
	 * @return the filesize
	 */
	public long getFilesize() {
		return filesize;
	}
	/**
	 * @param changes the changes to set
	 */
	public void setChanges(int changes) {
		this.changes = changes;
	}
	/**
	 * @return the changes
	 */
	public int getChanges() {
		return changes;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
