package com.garrobex.serialdevicemanager.utilssio;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * Password-protected zip of one file, and its extraction (zip4j).
 */
public class ZipArchive {

    /** Adds the file src to the zip dst, encrypted with password. */
    public static boolean zip(String src, String dst, String password) {
        try {
            ZipParameters params = new ZipParameters();
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.AES);
            // A null password throws NullPointerException here, which the catch turns into false,
            // as it does any zip4j error.
            new ZipFile(dst, password.toCharArray()).addFile(new File(src), params);
            return true;
        } catch (Exception e) {
            SdmHandler.gLogger.putt("ZipArchive.zip %s: %s\n", src, e.toString());
            return false;
        }
    }

    /** Extracts every entry of the zip src into the folder dst. */
    public static boolean unzip(String src, String dst, String password) {
        try {
            // A wrong or null password or an unreadable zip ends in the catch and gives false.
            new ZipFile(src, password.toCharArray()).extractAll(dst);
            return true;
        } catch (Exception e) {
            SdmHandler.gLogger.putt("ZipArchive.unzip %s: %s\n", src, e.toString());
            return false;
        }
    }
}
