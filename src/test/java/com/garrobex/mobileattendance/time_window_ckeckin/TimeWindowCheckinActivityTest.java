package com.garrobex.mobileattendance.time_window_ckeckin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.garrobex.cloudstub.CihStubServer;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.TestData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static com.garrobex.mobileattendance.FlowTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OHSU kiosk: any badge scanned inside the day's time window is logged with its time. */
@RunWith(RobolectricTestRunner.class)
public class TimeWindowCheckinActivityTest {

    /**
     * Storage for the cloud stub, made fresh for each test and deleted after it.
     */
    @Rule
    public TemporaryFolder cloudFolder = new TemporaryFolder();
    CihStubServer stub;

    @After
    public void tearDown() {
        TestData.stopCloud(stub);
    }

    static TimeWindowCheckinActivity open(String strStart, String strEnd) {
        clean();
        RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
                .putString("oshu_attendee_start_time", strStart).putString("oshu_attendee_end_time", strEnd).commit();
        return openFlow(Constants.CUSTOMERS[Constants.OHSU_CUSTOMER], -1, TimeWindowCheckinActivity.class);
    }

    @Test
    public void scansInsideTheWindowAreLogged() {
        // The window spans the whole day, so any scan falls inside it.
        TimeWindowCheckinActivity activity = open("00:00:00", "23:59:59");

        scan("A1");
        assertEquals("A1", ((TextView) activity.findViewById(R.id.tvId)).getText().toString());
        // An NFC read is logged the same way as a barcode.
        scanNfc("B2");
        assertEquals(Arrays.asList("A1", "B2"), grid("ID"));
        List<String> times = grid("Date_Time");
        // Index 1 is B2's row. The time is logged as yyyy-MM-dd HH:mm:ss.
        assertTrue(times.toString(), times.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void scansOutsideTheWindowAreRejected() {
        // The window is the day's last two seconds.
        TimeWindowCheckinActivity activity = open("23:59:58", "23:59:59");

        scan("A1");
        idleFor(2000);
        assertTrue(screen(activity), screen(activity).contains("Scan rejected (outside allowed time interval)"));
        // A rejected scan adds no row.
        assertTrue(grid("ID").isEmpty());
    }

    @Test
    public void uploadFromTheMenuMovesTheStoredSequenceNumberOn() throws Exception {
        stub = TestData.startCloud(cloudFolder.getRoot());
        TimeWindowCheckinActivity activity = open("00:00:00", "23:59:59");
        SharedPreferences prefs = activity.getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        // The sequence number is read before the upload, with 0 when it is not stored yet.
        int iSequence = prefs.getInt("cih_isl_sequence_number", 0);

        scan("A1");
        shadowOf(activity).clickMenuItem(R.id.action_upload);
        // Confirms the upload in its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.loopUntil(() -> screen(activity).contains("Session uploaded on CIH successfully"));
        // One successful upload moves the stored number on by exactly one.
        assertEquals(iSequence + 1, prefs.getInt("cih_isl_sequence_number", 0));
    }
}
