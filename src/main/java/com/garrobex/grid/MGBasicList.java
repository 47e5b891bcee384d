/*
 * Holds the in-memory record for one grid: its name, upload status, row count, CID, slot, group
 * id, ISL persistent-data flag and CIH inventory type, each behind a plain getter and setter with
 * no checks. The status constants 0 to 9 double as indexes into a label table, and MGListContainer
 * copies these fields to and from the rows of its main table.
 */
package com.garrobex.grid;

public class MGBasicList {
    public static final int STATUS_UNDEFINED = 0;

    public static final int STATUS_NOTUPLOADED = 1;

    public static final int STATUS_WAITING = 2;

    public static final int STATUS_UPLOADING = 3;

    public static final int STATUS_UPLOADED = 4;

    public static final int STATUS_FAIL = 5;

    public static final int STATUS_SERVER_ERROR = 6;

    public static final int STATUS_DISCARDED = 7;

    public static final int STATUS_EDITING = 8;

    public static final int STATUS_CONNECTION_BROKEN = 9;

    /**
     * Values meant for the CIH inventory type field; that field starts at 0, which matches none of
     * them.
     */
    public static final int CIH_INV_TYPE_RECEIVE = 1;

    public static final int CIH_INV_TYPE_USE = 2;

    public static final int CIH_INV_TYPE_PHYSINV = 3;

    /**
     * Each label sits at the index equal to its status code, so "Uploaded" is at 4 for
     * STATUS_UPLOADED; a new status constant needs its label added at the same position.
     */
    private static final String[] STATUS_TEXT = {
            "Undefined",
            "New",
            "Waiting for upload",
            "Uploading",
            "Uploaded",
            "Network Connection Failed",
            "Server error",
            "Discarded",
            "Editing",
            "Connection broken"};

    /**
     * Uses the code directly as the array index, so only 0 through 9 work; any other value, such
     * as the -1 that MGListContainer.getListStatus returns for a bad position, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String getStatusString(int iStatus) {
        return (STATUS_TEXT[iStatus]);
    }

    // name of grid
    private String m_strListName = null;

    // status of grid
    private int m_iListStatus = STATUS_UNDEFINED;

    // number of rows in grid
    private int m_iListRowNumber = 0;

    // global DB flag
    private boolean m_bGlobalDB = false;

    // CID this grid belongs to
    private String m_strListCid = "";

    // grid slot
    private int m_iListSlot = 0;

    // grid group id
    private String m_strListGroupID = "";

    // isl persistent data flag. 1 is true, 0 is false
    private boolean m_bIslPersistentData = false;

    // isl cih inventory type. stored as int
    private int m_iCihInvType = 0;

    public void setListName(String strListName) {
        this.m_strListName = strListName;
    }

    public String getListName() {
        return (this.m_strListName);
    }

    public void setListStatus(int iListStatus) {
        this.m_iListStatus = iListStatus;
    }

    public int getListStatus() {
        return (this.m_iListStatus);
    }

    public void setListRowNumber(int iListRowNumber) {
        this.m_iListRowNumber = iListRowNumber;
    }

    public int getListRowNumber() {
        return (this.m_iListRowNumber);
    }

    public void setListCid(String iListCid) {
        this.m_strListCid = iListCid;
    }

    public String getListCid() {
        return (this.m_strListCid);
    }

    public void setListGlobal(boolean bGlobalFlag) {
        this.m_bGlobalDB = bGlobalFlag;
    }

    public boolean getListGlobal() {
        return (this.m_bGlobalDB);
    }

    public void setListSlot(int iListSlot) {
        this.m_iListSlot = iListSlot;
    }

    public int getListSlot() {
        return (this.m_iListSlot);
    }

    public void setListGroupId(String iListGroupId) {
        this.m_strListGroupID = iListGroupId;
    }

    public String getListGroupId() {
        return (this.m_strListGroupID);
    }

    /**
     * Kept as a boolean here; MGListContainer writes it to the database as 1 or 0 and reads it
     * back as true only when the stored value is exactly 1.
     */
    public void setListIslPersistentData(boolean bIslPersistentData) {
        this.m_bIslPersistentData = bIslPersistentData;
    }

    public boolean getListIslPersistentData() {
        return (this.m_bIslPersistentData);
    }

    public void setListIslCihInvType(int iCihInvType) {
        this.m_iCihInvType = iCihInvType;
    }

    public int getListIslCihInvType() {
        return (this.m_iCihInvType);
    }
}
