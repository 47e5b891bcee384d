/*
 * Keeps the device database in step between an app-internal file and a password-protected zip in
 * an external folder. All four paths are computed in the constructor, and every copy or delete
 * step first checks the write permission that SdmHandler reports. initDatabaseDevices restores the
 * internal file from the zip, or creates the zip from the internal file, and then deletes any
 * plain external copy; updateExternalDbDevZip rebuilds the zip from the current internal file.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;

import com.garrobex.serialdevicemanager.utilssio.FileManager;
import com.garrobex.serialdevicemanager.utilssio.ZipArchive;

public class DevDbEncrypt {

    String        sInternalDatabaseFile = "";
    String        sInternalDir = "";
    String        sExternalDatabaseZipFile = "";
    String		  sExternalDatabaseFile = "";

    Context       mContext = null;
    SdmHandler    sdmHandler = null;

	public DevDbEncrypt( Context c ) {
		mContext = c;
        prepareDatabaseDevicesPaths();
        // SdmSingleton must already hold a handler here, because every method below reads its
        // permission.
        sdmHandler = SdmSingleton.getInstance();
	}

	public void initDatabaseDevices() {
        SdmHandler.gLogger.putt("DevDbEncrypt.initDatabaseDevices\n");
		if ( sdmHandler.isHasPermissionWriteExternalStore() ) {
            // When the internal file is missing, a plain external copy is zipped first (only if no
            // zip exists yet), and then any zip is unpacked into the internal folder.
            if ( !FileManager.isFilePresent( sInternalDatabaseFile ) ) {
                if ( FileManager.isFilePresent( sExternalDatabaseFile ) && !FileManager.isFilePresent( sExternalDatabaseZipFile ) ) zipExternDbDev();
                if ( FileManager.isFilePresent( sExternalDatabaseZipFile ) ) dbDevZipExternToIntern();
            } else if ( !FileManager.isFilePresent( sExternalDatabaseZipFile ) ) dbDevInernToExtern();
            // The plain external file is removed after these steps, so only the zipped copy stays
            // outside the app.
            if ( FileManager.isFilePresent( sExternalDatabaseFile ) ) FileManager.DeleteFile( sExternalDatabaseFile );
        } else SdmHandler.gLogger.putt("SDM.initDatabaseDevices: no permission to write external store");
	}

    public void updateExternalDbDevZip() {
        SdmHandler.gLogger.putt("DevDbEncrypt.updateExternalDbDevZip\n");
        // The old zip is deleted before the internal file is zipped again.
        removeOldExternZip();
        dbDevInernToExtern();
    }

	private void prepareDatabaseDevicesPaths() {
		// The database name constant is appended straight to the files directory, with no
		// separator added.
		sInternalDatabaseFile  = mContext.getFilesDir() + ConstantsSdm.DEVICE_DB_NAME;
        sInternalDir = mContext.getFilesDir().toString();
        sExternalDatabaseZipFile  = ConstantsSdm.FOLDER_PATH + ConstantsSdm.DEVICE_DB_ZIP_NAME;
        sExternalDatabaseFile = ConstantsSdm.FOLDER_PATH + ConstantsSdm.DEVICE_DB_NAME;
	}

    private void zipExternDbDev() {
        SdmHandler.gLogger.putt("SDM.zipExternDbDev: \n%s\n%s\n", sInternalDatabaseFile, sExternalDatabaseZipFile);
        if ( sdmHandler.isHasPermissionWriteExternalStore() ) ZipArchive.zip( sExternalDatabaseFile, sExternalDatabaseZipFile, "ZIP_PASSWORD_PLACEHOLDER");
        else SdmHandler.gLogger.putt("SDM.ZipArchive.zip: no permission to write external store");
    }

    private void dbDevInernToExtern() {
        SdmHandler.gLogger.putt("SDM.dbDevInernToExtern: \n%s\n%s\n", sInternalDatabaseFile, sExternalDatabaseZipFile);
        if ( sdmHandler.isHasPermissionWriteExternalStore() ) ZipArchive.zip( sInternalDatabaseFile, sExternalDatabaseZipFile, "ZIP_PASSWORD_PLACEHOLDER");
        else SdmHandler.gLogger.putt("SDM.dbDevInernToExtern.zip: no permission to write external store");
    }

    private void dbDevZipExternToIntern() {
        SdmHandler.gLogger.putt("SDM.ZipArchive.unzip: \n%s\n%s\n", sExternalDatabaseZipFile, sInternalDir);
        if ( sdmHandler.isHasPermissionWriteExternalStore() ) ZipArchive.unzip( sExternalDatabaseZipFile, sInternalDir, "ZIP_PASSWORD_PLACEHOLDER" );
        else SdmHandler.gLogger.putt("SDM.dbDevZipExternToIntern.unzip: no permission to write external store");
    }

    private void removeOldExternZip() {
        SdmHandler.gLogger.putt("SDM.removeOldExternZip\n");
        if ( sdmHandler.isHasPermissionWriteExternalStore() ) FileManager.DeleteFile( sExternalDatabaseZipFile );
        else SdmHandler.gLogger.putt("SDM.removeOldExternZip.DeleteFile: no permission to write external store");
    }

}
