package com.garrobex.mobileattendance.general_attendee;

import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import static com.garrobex.mobileattendance.FlowTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** General check-in: pick today's session, scan badges of the attendee DB. */
@RunWith(RobolectricTestRunner.class)
public class GeneralMainActivityTest {

    /**
     * The attendee DB and a session list in the zone and CIH date format (rows: title, date, start,
     * end); opens the General flow.
     */
    static GeneralMainActivity open(String strZone, String strDateFormat, Object[]... sessions) {
        // Clears the files and the engine's shared instance, so the engine reopens the tables
        // written below instead of earlier ones.
        clean();
        GeneralDBEngine.instance = null;
        table("AttendeeListDB.sql", "main", "Badge, First, Last", new Object[]{"A1", "Ann", "Lee"}, new Object[]{"B2", "Bob", "Ray"});
        table("AttendeeListDB.sql", "mapping", "KEY, VALUE", new Object[]{"Badge_ID", "Badge"},
                new Object[]{"First_Name", "First"}, new Object[]{"Last_Name", "Last"});
        // The column with a slash is quoted for SQL. The mapping names it unquoted.
        table("SessionListDB.sql", "main", "Title, Day, \"Start/Time\", Finish", sessions);
        table("SessionListDB.sql", "mapping", "KEY, VALUE", new Object[]{"Session_Title", "Title"},
                new Object[]{"Date", "Day"}, new Object[]{"Start_Time", "Start/Time"}, new Object[]{"End_Time", "Finish"});
        // Date and time formats use the CIH tokens (d/m/Y, Y-m-d, H:i), not Java patterns.
        table("SessionListDB.sql", "params", "param, value", new Object[]{"timezone", strZone},
                new Object[]{"date_format", strDateFormat}, new Object[]{"time_format", "H:i"});
        return openFlow(Constants.CUSTOMERS[Constants.GENERAL_CUSTOMER], -1, GeneralMainActivity.class);
    }

    @After
    public void tearDown() {
        // Puts back the default time zone that the New York test changes; null restores the JVM's
        // own default.
        TimeZone.setDefault(null);
    }

    @Test
    public void scansOfTodaysSessionGoToTheGrid() {
        // Today's date is formatted in UTC to match the "UTC" zone given to the session list.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        GeneralMainActivity activity = open("UTC", "d/m/Y", new Object[]{"Keynote", day.format(new Date()), "00:00", "23:59"},
                new Object[]{"Old talk", "01/01/2001", "09:00", "10:00"});

        ListView sessions = (ListView) activity.findViewById(R.id.listClasses);
        assertEquals("only today's session is offered", 1, sessions.getAdapter().getCount());
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        activity.findViewById(R.id.buttonProceed).performClick();
        idle();

        scan("A1");
        // The attendee panel lists the mapped fields with their labels, badge first.
        assertTrue(((TextView) activity.findViewById(R.id.tvId)).getText().toString().startsWith("Badge ID: A1\nFirst Name: Ann"));
        scan("B2");
        scan("ZZ");
        // The unknown badge gets a dialog and no grid row.
        assertTrue(dialog(), dialog().contains("Attendee with Badge ID\nZZ\nnot found"));
        assertEquals(Arrays.asList("A1", "B2"), grid("Badge"));
        assertEquals(Arrays.asList("Keynote", "Keynote"), grid("Title"));
        // Each grid row carries the chosen session's columns along with the badge.
        assertEquals(Arrays.asList("00:00", "00:00"), grid("Start/Time"));
    }

    @Test
    public void newYorkSessionRunningNowIsOfferedAndUploadsAtItsEnd() throws Exception {
        // the device is in New York too; its session runs from an hour ago to an hour ahead, within today
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5:00"));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // In the last two minutes before midnight, this sleeps into the next day, so the ±1 hour
        // window and "today" are taken on the same date. The sleep lasts between 65 and 125 s: at
        // 23:58:30.000 it is 125000 − 30000 = 95000 ms, ending at 00:00:05.
        if (time.format(new Date()).endsWith("23:58") || time.format(new Date()).endsWith("23:59"))
            Thread.sleep(125000 - System.currentTimeMillis() % 60000);
        String[] start = time.format(new Date(System.currentTimeMillis() - 3600000)).split(" ");
        String[] end = time.format(new Date(System.currentTimeMillis() + 3600000)).split(" ");
        String today = time.format(new Date()).split(" ")[0];
        // The start and end are clamped to today. At 00:30 the start would fall on yesterday at
        // 23:30, so "00:00" is used instead.
        String[] session = {"Keynote", today, start[0].equals(today) ? start[1] : "00:00", end[0].equals(today) ? end[1] : "23:59"};
        GeneralMainActivity activity = open("America/New_York", "Y-m-d", session);

        ListView sessions = (ListView) activity.findViewById(R.id.listClasses);
        assertEquals(1, sessions.getAdapter().getCount());
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        activity.findViewById(R.id.buttonProceed).performClick();
        idleFor(1000);

        // The expected text is the session end's Date.toString in the device's default zone.
        String uploadAt = time.parse(session[1] + " " + session[3]).toString();
        assertTrue(screen(activity), screen(activity).contains("Uploading starts at: " + uploadAt));
    }
}
