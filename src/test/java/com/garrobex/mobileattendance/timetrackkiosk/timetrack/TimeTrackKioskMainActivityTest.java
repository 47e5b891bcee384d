package com.garrobex.mobileattendance.timetrackkiosk.timetrack;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garrobex.cloudstub.CihStubServer;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.TestData;
import com.garrobex.mobileattendance.timetrack.TimeTrackDBEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.garrobex.mobileattendance.FlowTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time-Track kiosk: a badge picks one of its sessions, the check-in is logged and sent to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class TimeTrackKioskMainActivityTest {

    @Test
    public void badgeChecksInToChosenSession() throws Exception {
        clean();
        // Clears the engine's shared instance, so it reopens the tables written below.
        TimeTrackDBEngine.instance = null;
        table("Employee_DB_TimeTrack.sql", "main", "Badge_ID, Name", new Object[]{"A1", "Ann"}, new Object[]{"B2", "Bob"});
        // "Morning" closes in 2040 and "Past" closed in 2020, so only Morning can be offered.
        table("SessionListDB.sql", "Sessions", "Session_ID, Session_Name, Start_Datetime, Close_Datetime, Timezone, Require_Check_Out, Walkup, Lateness, Type",
                new Object[]{"1", "Morning", "2020-01-01 08:00", "2040-01-01 12:00", null, "0", "0", "0", "Class"},
                new Object[]{"2", "Past", "2020-01-01 08:00", "2020-01-01 12:00", null, "0", "0", "0", "Class"});
        table("SessionListDB.sql", "Session_Roster", "Badge_ID, Session_ID, Name, Company, Employee_Number, Department",
                new Object[]{"A1", "1", "Ann", "Acme", "11", "IT"}, new Object[]{"A1", "2", "Ann", "Acme", "11", "IT"},
                new Object[]{"B2", "2", "Bob", "Beta", "12", "IT"});
        File cloud = Files.createTempDirectory("cloud").toFile();
        CihStubServer stub = TestData.startCloud(cloud);
        try {
            TimeTrackKioskMainActivity activity = openFlow(Constants.CUSTOMERS[Constants.TIME_TRACK_CUSTOMER], -1, TimeTrackKioskMainActivity.class);

            scan("ZZ");
            assertTrue(screen(activity), screen(activity).contains("Unknown Scan\nPlease Contact Admin"));
            scan("B2");
            assertTrue(dialog(), dialog().contains("No sessions available for check-in"));

            scan("A1");
            AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Choose session", shadowOf(choose).getTitle().toString());
            // A1 gets a single choice, because the closed session is left out.
            assertEquals(1, choose.getListView().getCount());
            shadowOf(choose).clickOnItem(0);
            idle();
            // Confirms the check-in to the chosen session.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(Arrays.asList("A1"), grid("CardID"));
            assertEquals(Arrays.asList("Morning"), grid("Class_Name"));

            // A row the cloud has taken is dropped from the grid.
            TestData.loopUntil(() -> grid("CardID").isEmpty());
            // The stub kept what it received on disk.
            assertTrue(new File(cloud, "persist").list().length > 0);
        } finally {
            // Stops the stub even when an assertion fails.
            TestData.stopCloud(stub);
        }
    }
}
