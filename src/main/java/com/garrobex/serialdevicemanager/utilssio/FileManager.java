/*
 * Static helpers for local files: deleting a path through an external rm, checking existence,
 * creating a folder with its parents, removing ".sql-journal" files from a folder, listing ".sql"
 * file names, and copying one file to another through NIO channels. The methods keep no shared
 * state and can be called in any order.
 */
package com.garrobex.serialdevicemanager.utilssio;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    /**
     * Deletes through an external "rm -r", so a directory is removed with its contents; the call
     * waits for rm, so a file written right after (e.g. a new devices.zip) is not removed.
     */
    public static void DeleteFile(String fileName) {
        File file = new File(fileName);
        SdmHandler.gLogger.putt("Try to delete file: %s\n", fileName);
        // A missing path is only logged, and no command is run.
        if (file.exists()) {
            // pass the path as a single argument so spaces in it are not split
            String[] deleteCmd = {"rm", "-r", fileName};
            Runtime runtime = Runtime.getRuntime();
            try {
                // waitFor blocks the calling thread until rm exits, and only then is the success
                // line logged.
                runtime.exec(deleteCmd).waitFor();
                SdmHandler.gLogger.putt("File deleted successful: %s\n", fileName);
            } catch (IOException e) {
                SdmHandler.gLogger.putt("Delete file error: %s\n", e.getMessage().toString());
            } catch (InterruptedException e) {
                SdmHandler.gLogger.putt("Delete file interrupted: %s\n", fileName);
            }
        }
        else {
            SdmHandler.gLogger.putt("File not exists: %s\n", fileName);
        }
    }

    public static boolean isFilePresent(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    public static void createFolder(String folderName) {
        File folder = new File(folderName);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders; a path that already exists, even as
            // a plain file, is left alone.
            folder.mkdirs();
        }
    }

    public static void deleteOldJournalFiles(String folderName) {
        File dir = new File(folderName);
        class OnlySQLJournalFilter implements FilenameFilter {
            @Override
            public boolean accept(File dir, String name) {
                new File(dir, name);
                // Matching is case-insensitive, so "data.SQL-Journal" is also deleted.
                if(name.toLowerCase().endsWith(".sql-journal"))
                    return true;
                else
                    return false;
            }
        }
        final File[] files = dir.listFiles(new OnlySQLJournalFilter());
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static final List<String> getFilesListForFolder(String spath) {
        File dir = new File(spath);
        List<String> files = new ArrayList<String>();
        for (File file: dir.listFiles()) {
            // Lists bare names, without the folder path, of plain files ending in ".sql" in any
            // letter case; "x.sql-journal" does not match.
            if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".sql"))
                files.add(file.getName());
        }
        return files;
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            // FileOutputStream opens dst truncated, so an existing destination is overwritten from
            // position 0.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // Both channels are closed in finally, so a failed transfer still releases them before
            // the IOException propagates.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
}
