/*
 * Packs a list of files into a new zip archive, copying each one in 1024-byte chunks, and returns
 * true only if the whole archive was written without an exception.
 */
package com.garrobex.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper {
    static public boolean addToZip(String[] strFilenames,String strZip)  {
        boolean bRes=false;
        try
        {
            // Opening the stream replaces any existing file at strZip.
            FileOutputStream dest = new FileOutputStream(strZip);
            dest.getChannel().position(0L);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream( dest));
            byte data[] = new byte[1024];

            for(String strFilename:strFilenames) {
                File file = new File(strFilename);
                // Missing files are skipped silently, so the result can be true with fewer entries
                // than names given.
                if(file.exists()) {
                    FileInputStream fi = new FileInputStream(strFilename);
                    BufferedInputStream origin = new BufferedInputStream(fi, 1024);
                    // Each entry is named by the text after the last slash, e.g.
                    // /sdcard/logs/a.txt becomes a.txt. Two inputs with the same name make
                    // putNextEntry throw, and the method then returns false.
                    ZipEntry entry = new ZipEntry(strFilename.substring(strFilename.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, 1024)) != -1)
                        out.write(data, 0, count);
                    origin.close();
                    fi.close();
                }
            }
            out.close();
            bRes=true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bRes;
    }
}
