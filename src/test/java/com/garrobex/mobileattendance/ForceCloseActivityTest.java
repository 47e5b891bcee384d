package com.garrobex.mobileattendance;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garrobex.cloudstub.CihStubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sending the log from the settings: the zip goes to the cloud as iscanlist.uploadLog. */
@RunWith(RobolectricTestRunner.class)
public class ForceCloseActivityTest {

    @Rule
    public TemporaryFolder cloudFolder = new TemporaryFolder();
    CihStubServer stub;

    @After
    public void tearDown() {
        TestData.finishAll();
        TestData.stopCloud(stub);
    }

    /**
     * Fills in and confirms the latest prompt, then runs the main looper so the next prompt or the
     * upload starts.
     */
    static AlertDialog answer(String strText, boolean bSystemLog) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editLogPassword)).setText(strText);
        ((CheckBox) dialog.findViewById(R.id.checkSendLogcat)).setChecked(bSystemLog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void logIsSentToTheCloud() throws Exception {
        stub = TestData.startCloud(cloudFolder.getRoot());
        ForceCloseActivity activity = TestData.start(ForceCloseActivity.class,
                SettingsActivityTest.click(SettingsActivityTest.openSettings(), "settings_send_log")).get();
        activity.findViewById(R.id.buttonYes).performClick();
        // The first prompt takes the login and the second the password, both without the system
        // log.
        answer(TestData.LOGIN, false);
        answer(TestData.PASSWORD, false);

        final File folder = new File(cloudFolder.getRoot(), "uploads/iscanlist.uploadLog");
        // The upload runs off the main thread. The folder holds two files once it is done: the zip
        // and the .headers file the stub writes beside each upload.
        TestData.loopUntil(() -> folder.list() != null && folder.list().length == 2);
        File[] zips = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertNotNull(zip.getEntry("MobileAttendanceLog.txt"));
        }
        // After the upload, the app asks whether to clear the log file.
        TestData.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && TestData.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Do you want to clear Log file?"));
    }
}
