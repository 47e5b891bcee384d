/*
 * Runs the IEEE record-attendance flow under Robolectric against seeded tables and preferences,
 * checking that badge scans land in the running session and that recreating the activity loses
 * neither the session nor the database chooser. The first test fills the attendee, session,
 * active-member and subgroup tables, points the preferences at them, proceeds into the session,
 * and scans a known badge, a repeat and an unknown one. It then recreates the activity, scans once
 * more, and reads the recorded grid. The second test blocks the serial AsyncTask executor with a
 * latch, so the chooser's header check cannot finish until the screen has turned.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.garrobex.mobileattendance.FlowTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IEEE: members' badges are recorded for the session running in the reader's room. */
@RunWith(RobolectricTestRunner.class)
public class IEEERecordAttendanceActivityTest {

    @Test
    public void badgesOfTheRunningSessionAreRecorded() throws Exception {
        // Starts from empty storage so rows or preferences left by another test cannot change
        // which session or member is matched.
        clean();
        String strAttendee = "N INTEGER PRIMARY KEY, Member_ID, TagID, First_Name, Last_Name, Company_Name";
        // Badges T1 and T2 map to members M1 and M2. T9 appears in no row, which is why a later
        // scan of it is refused.
        table("Attendee_DB.sql", "data", strAttendee, new Object[]{1, "M1", "T1", "Ann", "Lee", "Acme"},
                new Object[]{2, "M2", "T2", "Bob", "Ray", "Beta"});
        // Five minutes (300000 ms) back, so the session already counts as started. The "hh:mm a"
        // format drops the seconds, which only moves the start earlier, never into the future.
        Date start = new Date(System.currentTimeMillis() - 300000);
        table("RFID Session List.sql", "Sheet1", "DATE, EMAIL1, EMAIL2, EMAIL3, LAPSE1, LAPSE2, NAME, ROOM, START_TIME, SUBGROUP_ID",
                new Object[]{new SimpleDateFormat("dd.MM.yyyy").format(start), "chair@example.org", "", "", "60", "120",
                        "PES", "Room A", new SimpleDateFormat("hh:mm a").format(start), "SG1"});
        // The column named after the session's SUBGROUP_ID holds each member's role: M1 is Member
        // and M2 is Chair. These are the values the final Activity_Role assertion expects, in scan
        // order.
        table("Active.sql", "Sheet1", "MEMBER_ID, FIRST_NAME, LAST_NAME, SG1", new Object[]{"M1", "Ann", "Lee", "Member"},
                new Object[]{"M2", "Bob", "Ray", "Chair"});
        // Gives SG1 the name Transformers, which the session screen is expected to show once the
        // session has opened.
        table("Subgroups.sql", "Sheet1", "NAME, SUBGROUP_ID", new Object[]{"Transformers", "SG1"});
        // Points the flow at the seeded table files and sets the reader's room. Room A matches the
        // ROOM column of the only session row.
        RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
                .putString("ieee_session_list_db", "RFID Session List.sql").putString("ieee_subgroup_active_db", "Active.sql")
                .putString("ieee_subgroup_list_db", "Subgroups.sql").putString("ieee_room", "Room A").commit();
        IEEERecordAttendanceActivity activity = openFlow(Constants.CUSTOMERS[Constants.IEEE_CUSTOMER], 0, IEEERecordAttendanceActivity.class);

        activity.findViewById(R.id.buttonProceed).performClick();
        idle();
        // Proceeding does not show the session screen at once, so the main looper runs until its
        // end-time text appears.
        TestData.loopUntil(() -> screen(activity).contains("Session ends at"));
        assertTrue(screen(activity), screen(activity).contains("Transformers"));

        // The first scan of T1 must show the member's name together with her role from the active
        // table.
        scan("T1");
        List<String> shown = TestData.texts(activity.findViewById(R.id.root_frag_view));
        assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Member"));
        // A second scan of the same badge is refused, so it adds no row to the grid.
        scan("T1");
        assertTrue(screen(activity), screen(activity).contains("Already checked-in"));
        scan("T9");
        assertTrue(screen(activity), screen(activity).contains("Problem with Namebadge"));

        // Turning the device rebuilds the activity; the running session keeps recording.
        ActivityController<IEEERecordAttendanceActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // recreate() returns the same controller, and get() now yields the new activity instance,
        // so the next scan must be shown on that instance.
        IEEERecordAttendanceActivity turned = controller.recreate().get();
        scan("T2");
        assertTrue(screen(turned), screen(turned).contains("Bob"));
        // Pauses and stops the recreated activity before the grid is read. The expected rows are
        // exactly T1 then T2, so neither the repeat of T1 nor the unknown T9 may add a row.
        controller.pause().stop();
        assertEquals(Arrays.asList("T1", "T2"), grid("Badge"));
        assertEquals(Arrays.asList("Member", "Chair"), grid("Activity_Role"));
    }

    @Test
    public void turningTheDeviceWhileTheDbChooserChecksHeadersKeepsTheChooser() throws Exception {
        clean();
        // A session table with headers only, enough for the chooser to offer it.
        table("RFID Session List.sql", "Sheet1", "DATE, EMAIL1, EMAIL2, EMAIL3, LAPSE1, LAPSE2, NAME, ROOM, START_TIME, SUBGROUP_ID");
        IEEERecordAttendanceActivity activity = openFlow(Constants.CUSTOMERS[Constants.IEEE_CUSTOMER], 0, IEEERecordAttendanceActivity.class);
        // Holds the header check back until the screen has turned.
        CountDownLatch turned = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time. While this task waits on the latch, any task
        // queued after it, including the header check, cannot start.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                turned.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Opens the session-DB chooser. Its header check queues behind the blocked task.
        activity.findViewById(R.id.imageButtonSessionDB).performClick();
        idle();

        ActivityController<IEEERecordAttendanceActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // The activity is rebuilt while the check is still held, and only then is the latch
        // released.
        controller.recreate();
        turned.countDown();
        // The header checks run one after another; once this runs, theirs have posted their results.
        AtomicBoolean checked = new AtomicBoolean();
        // Queued after every earlier task, this marker runs only once they have finished, so
        // waiting for it waits for the header checks.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        TestData.loopUntil(checked::get);
        // Runs the results that the checks posted to the main looper before the dialog text is
        // read.
        idle();
        assertTrue(dialog(), dialog().contains("RFID Session List"));
    }
}
