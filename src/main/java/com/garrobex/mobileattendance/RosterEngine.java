package com.garrobex.mobileattendance;

import com.garrobex.utils.MD5;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * RosterEngine class support filenames, paths and SQLITE DB roster using.
 * Implemented as singleton.
 */
public class RosterEngine {

    public static final String LOCATION_COLUMN = "Location";
    static RosterEngine instance = null;
    static public final RosterEngine getInstance() {
        // Lazy creation without synchronization; meant to be called from one thread.
        if (instance == null)
            instance = new RosterEngine();
        return instance;
    }

    public static void releaseResources() {
        if (instance != null) {
            instance.closeRoster();
        }
    }

    private SQLiteHelper m_sqlRoster = null;

    static public final void removeOldDatabases() {

        File dbDir = new File(Constants.ROSTER_PATH);
        File[] files = dbDir.listFiles();   // Get all files to process

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    continue;
                String fileName = file.getName();
                String fileNameLowCase = fileName.toLowerCase();
                // Matching ignores case, so ".SQL" files are removed too. Directories are skipped.
                if (!fileNameLowCase.endsWith(".sql")){
                    continue;
                }
                if (!file.delete()) {
                    // A failed delete is logged, and the loop carries on with the remaining files.
                    MainActivity.gLogger.putt("Unable to delete file: %s\n", fileName);
                }
            }
        }
    }

    /**
     * Function returns all .sql files list after analyzing Constants.ROSTER_PATH
     * @return List<File>
     */
    static public final List<File> getRostersList() {

        List<File> entriesFile = new ArrayList<>();
        File dbDir = new File(Constants.ROSTER_PATH);
        File[] files = dbDir.listFiles();   // Get all files to process

        // listFiles returns null when the directory is missing or unreadable, which gives an empty
        // list.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    continue;
                String fileName = file.getName();
                String fileNameLowCase = fileName.toLowerCase();
                if (!fileNameLowCase.endsWith(".sql")) {
                    continue;
                }
                entriesFile.add((file));
            }
        }
        return entriesFile;
    }

    /**
     * Check is particular file new (missing or updated)
     * Steps: check is file exist on FS, check file length, then modification time and MD5
     * @param islFile - check file
     * @return true if file is new or updated
     */
    static public final boolean isFileNew(ISLFile islFile) {
        boolean isNewFile = true;
        File checkFile = new File(Constants.ROSTER_PATH, islFile.getFilename());
        long fileLengthOnFS = checkFile.length();
        MainActivity.gLogger.putt("checkFile: %s\n", islFile.getFilename());
        long fileLengthISL = islFile.getFilesize();
        MainActivity.gLogger.putt("length: %d\n", fileLengthISL);
        int DBType = islFile.getChanges();
        MainActivity.gLogger.putt("DB type: %d\n", DBType);

        MainActivity.gLogger.putt("modification date: %s\n", islFile.getModificationDate());
        // Resetting here means only the checks below can mark the file as new.
        isNewFile = false;
        // A missing file reports length 0, so both conditions are tested before any MD5 or date
        // read touches the file.
        if (!checkFile.exists() || fileLengthOnFS!=islFile.getFilesize()) {
            isNewFile = true;

            if (!checkFile.exists()) {
                MainActivity.gLogger.putt("file not found\n");
                // With no local copy, the change type is reset to 0 so a full database is fetched
                // instead of changes.
                islFile.setChanges(0);
                MainActivity.gLogger.putt("try to download full DB\n");
            } else if (fileLengthOnFS!=islFile.getFilesize()) {
                MainActivity.gLogger.putt("file length is different\n");
            } else if (islFile.getChanges() == 2) {
                MainActivity.gLogger.putt("This is new DB on server and need to download it anyway\n");
            }
            MainActivity.gLogger.putt("length on FS: %d\n", fileLengthOnFS);
        } else {
            Date filemobiledate = new Date(checkFile.lastModified());
            SimpleDateFormat sdf = new
                    SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            MainActivity.gLogger.putt("file date on mobile: %s\n", sdf.format(filemobiledate));

            String fileMD5 = MD5.calculateMD5(checkFile);
            MainActivity.gLogger.putt("file MD5 on mobile: %s\n", fileMD5);
            String cihMD5 = islFile.getMD5();
            MainActivity.gLogger.putt("file MD5 on CIH: %s\n", cihMD5);

            //check modification time
            Timestamp ts = Timestamp.valueOf(islFile.getModificationDate());
            long mtimeISL = ts.getTime();

            // Either condition forces a download: the server time being later than the local file
            // time, or any MD5 mismatch, compared without regard to case.
            if (mtimeISL > checkFile.lastModified() || !fileMD5.equalsIgnoreCase(islFile.getMD5())) {
                isNewFile = true;
                MainActivity.gLogger.putt("file on ISL is newer, download it anyway\n");
            }
        }

        return isNewFile;
    }

    /**
     * open roster file: create SQLite DB
     * @param strName - file name
     * @return true if database opened
     */
    public boolean openRoster(String strName) {
        MainActivity.gLogger.putt("openRoster: %s\n", strName);

        // The helper is created once and then reused: later calls close the current database and
        // reopen the same object on the new path.
        if (m_sqlRoster == null)
            m_sqlRoster = new SQLiteHelper(Constants.ROSTER_PATH + "/" + strName, false, true);
        else {
            closeRoster();
            m_sqlRoster.openDB(Constants.ROSTER_PATH + "/" + strName, true);
        }
        return m_sqlRoster.isOpened();
    }

    public String getRosterName() {
        if (m_sqlRoster == null)
            return null;
        return m_sqlRoster.getName();
    }
    // closeRoster
    public void closeRoster() {
        MainActivity.gLogger.putt("closeRoster\n");
        // Safe to call repeatedly or before any roster was opened.
        if (m_sqlRoster != null && m_sqlRoster.isOpened())
            m_sqlRoster.closeDB();
    }

    /**
     * Support functions for mapping
     */
    public static class Mapping {
        /**
         * These are static, so the mapping read from the last opened roster is shared by every
         * instance.
         */
        public static String m_strColumnScan;
        public static String m_strColumnCheckin;
        public static String m_strColumnImage;
        public static String m_strColumnName;
    }

    /*
        isMappingCorrect: reads column mapping, true if scan and check-in columns are mapped
    */
    public boolean isMappingCorrect() {
        // This dereferences m_sqlRoster without a null check, so openRoster must have been called
        // first.
        if (!m_sqlRoster.isOpened() || !m_sqlRoster.isTablePresent("mapping"))
            return false;
        // read all mapping and set to values
        Mapping.m_strColumnScan = getMappingColumn("Scan-Code");
        Mapping.m_strColumnCheckin = getMappingColumn("Check-In");
        Mapping.m_strColumnImage = getMappingColumn("Image");
        Mapping.m_strColumnName = getMappingColumn("Name");

        // Image and name may stay null. Only scan and check-in are required for a usable roster.
        return (Mapping.m_strColumnScan != null && Mapping.m_strColumnCheckin != null);
    }

    public String getMappingScan()     {        return Mapping.m_strColumnScan;    }

    public String getMappingCheckIn()     {        return Mapping.m_strColumnCheckin;    }

    public String getMappingImage()     {        return Mapping.m_strColumnImage;    }

    public String getMappingName()     {        return Mapping.m_strColumnName;    }


    // getMappingColumn
    /*
    *   Return mapping name from mapping table
    * */
    public String getMappingColumn(String strMapKey) {
        MainActivity.gLogger.putt("getMappingColumn: %s\n", strMapKey);
        // The key goes into a LIKE pattern, so "%" or "_" in it acts as a wildcard. Double quotes
        // are stripped from the stored value.
        ArrayList<String[]> strValues = m_sqlRoster.select("mapping", "VALUE", "KEY LIKE '" + strMapKey + "'", false);
        return (strValues != null && strValues.size() > 0 ? strValues.get(0)[0].replace("\"", "") : null);
    }

    /*
    *   Return Attendee object from tables by scan code
    *   Steps:
    *   1. Check if scanned code present in DB
    *   2. Get all fields
    *   3. Set check-in time and coordinates
    *   4. Update Attendee object
    * */
    public Attendee findAttendee(String strID) {
        if (m_sqlRoster == null || !m_sqlRoster.isOpened())
            return null;

        // escape quotes so the scanned code stays a string literal
        String strSafeID = strID.replace("'", "''");
        // A LIKE match on the mapped scan column; only the first matching row is used.
        ArrayList<String[]> strInfoValues = m_sqlRoster.select("mainFTS", "*", Mapping.m_strColumnScan + " LIKE '" + strSafeID + "'", false);
        if (strInfoValues == null || strInfoValues.isEmpty()) {
            MainActivity.gLogger.putt("RosterEngine: findAttendee strInfoValues == null\n");
            return null;
        }
        Calendar now = Calendar.getInstance();
        String[] strHeaders = m_sqlRoster.getHeader("mainFTS");
        // Each lookup returns -1 when the column is missing. The check-in index is used unchecked
        // below; the name, image and location indexes are tested.
        int nameIndex = getColumnPos(Mapping.m_strColumnName, strHeaders);
        int imageIndex = getColumnPos(Mapping.m_strColumnImage, strHeaders);
        int checkInIndex = getColumnPos(Mapping.m_strColumnCheckin, strHeaders);
        int coordinateIndex = getColumnPos(LOCATION_COLUMN, strHeaders);

        // do not forget update check-in and coordinates
        String[] strData = strInfoValues.get(0);
        // strData and strChangedValues are the same array, so the check-in time and location
        // written below also land in the data handed to the Attendee constructor.
        String[] strChangedValues = strInfoValues.get(0);

        // Format "%tF %tT" gives date and 24-hour time, for example 2024-03-05 14:07:09.
        strChangedValues[checkInIndex] = String.format("%tF %tT", now, now);
        if (coordinateIndex != -1)
            strChangedValues[coordinateIndex] = MobileAttendanceApp.getLastBestLocation();


        Attendee attendee = new Attendee(strHeaders, strData);
        if (nameIndex != -1)
            attendee.strName = strInfoValues.get(0)[nameIndex];
        if (imageIndex != -1)
            attendee.strPhotoFile = strInfoValues.get(0)[imageIndex];
        attendee.strId = strID;

        attendee.strCheckedIn = String.format("%tF %tT", now, now);
        if (coordinateIndex != -1)
            attendee.strCoordinates = MobileAttendanceApp.getLastBestLocation();

        if (imageIndex != -1 && isUrlPresent(attendee.strPhotoFile))
            attendee.strPhotoFile = getPureFilename(attendee.strPhotoFile);
        // Bare filenames and URL-derived names are both resolved under the local media picture
        // folder.
        if (imageIndex != -1)
            attendee.strPhotoFile = Constants.MEDIA_PIC_PATH + "/" + attendee.strPhotoFile;

        return attendee;
    }

    public String[] getDatabaseHeader() {
        return m_sqlRoster.getHeader("main");
    }

    /**
     * Check URL present in image string
     *
     * @param strImage - String image link
     * @return true if is full URL, false if only filename
     */
    private boolean isUrlPresent(String strImage) {
        // Any "/" counts as a URL or path. For example, "/a/b/photo.jpg" becomes "photo.jpg".
        return strImage.contains("/");
    }

    /**
     * Return clean filename from string looks like: /cihapp/multimedia/image/20106/photo.jpg
     *
     * @param strImage - URL string image link
     * @return pure filename like photo.jpg
     */
    private String getPureFilename(String strImage) {
        int iLastPos = strImage.lastIndexOf('/');
        return strImage.substring(iLastPos + 1);
    }

    /**
     * getColumnPos return index of particular column  in header
     *
     * @param strColumnName - column Name
     * @param strings - list of columns in table.
     * @return int - position of column
     */
    private int getColumnPos(String strColumnName, String[] strings) {
        // The comparison ignores case. If strColumnName is null, nothing matches and the result is
        // -1.
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equalsIgnoreCase(strColumnName))
                return i;
        }
        return -1;
    }

}
