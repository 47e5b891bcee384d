/*
 * Checks how the device manager behaves while it is unregistered. A registration code is refused.
 * An NFC-delivered reader address leads to a dialog about registration instead of a successful
 * result. A newly added device is written to an encrypted zip whose SQLite database holds its
 * address. A leftover filter database is kept when it cannot be copied into internal storage. Each
 * test starts the app through the shared support helpers, which also hand over whichever activity
 * opens next.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.NFCBLEConnect;
import com.garrobex.serialdevicemanager.R;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import static com.garrobex.serialdevicemanager.SdmTestSupport.ADDR;
import static com.garrobex.serialdevicemanager.SdmTestSupport.addDevice;
import static com.garrobex.serialdevicemanager.SdmTestSupport.idle;
import static com.garrobex.serialdevicemanager.SdmTestSupport.next;
import static com.garrobex.serialdevicemanager.SdmTestSupport.openDeviceManager;
import static com.garrobex.serialdevicemanager.SdmTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The licence checks (key tables are zero: the SDM is unregistered) and the export of the device database. */
@RunWith(RobolectricTestRunner.class)
public class SdmLicenceAndExportTest {

    @Test
    public void registrationCodeIsRefused() {
        // startApp(false) returns the main activity, and its SdmHandler performs the code checks.
        SdmHandler sdm = startApp(false).sdmHandler;
        // Any non-positive result counts as refused, so the test holds whether the check reports
        // zero or a negative error; a null code must be refused the same way.
        assertTrue(sdm.checkRegistrationCode("1234-5678-9ABC") <= 0);
        assertTrue(sdm.checkRegistrationCode(null) <= 0);
        // With no accepted code, the stored key stays empty.
        assertEquals("", sdm.getRegKey());
    }

    @Test
    public void nfcConnectAsksForRegistration() {
        DeviceManagerActivity dm = openDeviceManager(startApp(false)).get();
        // The menu item launches the NFC connect screen, and next() fetches the activity it
        // started.
        shadowOf(dm).clickMenuItem(R.id.action_connect_via_nfc);
        ActivityController<NFCBLEConnect> nfc = next(NFCBLEConnect.class);

        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", ADDR));
        // An NDEF_DISCOVERED intent carrying a text record with ADDR is delivered to the running
        // screen as newIntent; idle() then runs the queued main-looper work so the dialog exists.
        nfc.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text is also passed as the assertion message, and the match is
        // case-insensitive.
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.toLowerCase(Locale.ROOT).contains("registered"));
        // The screen must not finish with RESULT_OK, so no reader address is handed back to the
        // device manager.
        assertFalse(shadowOf(nfc.get()).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void addedDeviceIsExportedEncrypted() throws Exception {
        startApp(false);
        addDevice("Scanfob 2006", ADDR, 1);

        // addDevice is expected to have written devices.zip into the SDM folder by the time it
        // returns.
        File zip = new File(ConstantsSdm.FOLDER_PATH, "devices.zip");
        assertTrue(zip.exists());
        ZipFile zipFile = new ZipFile(zip, "ZIP_PASSWORD_PLACEHOLDER".toCharArray());
        assertTrue(zipFile.isEncrypted());
        // Extracting into the cache dir keeps the exported copy apart from the app's own database
        // files.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export");
        zipFile.extractAll(out.getPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(out, "devices.sql").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Exactly one row in table main with this address shows the added device itself, not just
        // an empty database, was exported.
        Cursor cursor = db.rawQuery("SELECT device_addr FROM main WHERE device_addr = ?", new String[]{ADDR});
        assertEquals(1, cursor.getCount());
        cursor.close();
        db.close();
    }

    @Test
    public void oldFilterDatabaseIsKeptWhenItCannotBeCopied() throws Exception {
        // An empty file at the old location is enough for startup to try to move it.
        File old = new File(com.garrobex.mobileattendance.Constants.FOLDER_PATH, "persistent_filter.sql");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // the copy to internal storage fails: a folder stands where the copy would go
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "persistent_filter.sql").mkdirs();

        // Startup attempts the move; because the copy fails, the source file must still be there
        // afterwards.
        startApp(false);
        assertTrue(old.isFile());
    }
}
