package com.garrobex.mobileattendance;

import java.io.File;
import java.util.Date;

/**
 * Downloaded photos are spread over sub folders of HASHED_MEDIA_PIC_TAKEN_PATH named by a hash of
 * the file name, so no single folder gets too many files.
 */
public class HashImageTool {

    // the folder for this file name, ending in "/"; made if missing
    public static String getOutputFolderForFile(String strFilename) {
        String strFolder = String.format("%s/%02x/", Constants.HASHED_MEDIA_PIC_TAKEN_PATH, strFilename.hashCode() & 0xff);
        new File(strFolder).mkdirs();
        return strFolder;
    }

    public static boolean isFilePresent(String strFilename) {
        return new File(getOutputFolderForFile(strFilename) + strFilename).exists();
    }

    // the time of the stored file; the epoch if there is none
    public static Date getLastMidifiedDate(String strFilename) {
        return new Date(new File(getOutputFolderForFile(strFilename) + strFilename).lastModified());
    }
}
