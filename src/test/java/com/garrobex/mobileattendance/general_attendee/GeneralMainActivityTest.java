package com.garrobex.mobileattendance.general_attendee;

import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;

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

    @Test
    public void scansOfTodaysSessionGoToTheGrid() {
        clean();
        GeneralDBEngine.instance = null;
        table("AttendeeListDB.sql", "main", "Badge, First, Last", new Object[]{"A1", "Ann", "Lee"}, new Object[]{"B2", "Bob", "Ray"});
        table("AttendeeListDB.sql", "mapping", "KEY, VALUE", new Object[]{"Badge_ID", "Badge"},
                new Object[]{"First_Name", "First"}, new Object[]{"Last_Name", "Last"});
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        table("SessionListDB.sql", "main", "Title, Day, Start, Finish",
                new Object[]{"Keynote", day.format(new Date()), "00:00", "23:59"}, new Object[]{"Old talk", "2001-01-01", "09:00", "10:00"});
        table("SessionListDB.sql", "mapping", "KEY, VALUE", new Object[]{"Session_Title", "Title"},
                new Object[]{"Date", "Day"}, new Object[]{"Start_Time", "Start"}, new Object[]{"End_Time", "Finish"});
        table("SessionListDB.sql", "params", "param, value", new Object[]{"timezone", "UTC"},
                new Object[]{"date_format", "Y-m-d"}, new Object[]{"time_format", "H:i"});
        GeneralMainActivity activity = openFlow(Constants.CUSTOMERS[Constants.GENERAL_CUSTOMER], -1, GeneralMainActivity.class);

        ListView sessions = (ListView) activity.findViewById(R.id.listClasses);
        assertEquals("only today's session is offered", 1, sessions.getAdapter().getCount());
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        activity.findViewById(R.id.buttonProceed).performClick();
        idle();

        scan("A1");
        assertTrue(((TextView) activity.findViewById(R.id.tvId)).getText().toString().startsWith("Badge ID: A1\nFirst Name: Ann"));
        scan("B2");
        scan("ZZ");
        assertTrue(dialog(), dialog().contains("Attendee with Badge ID\nZZ\nnot found"));
        assertEquals(Arrays.asList("A1", "B2"), grid("Badge"));
        assertEquals(Arrays.asList("Keynote", "Keynote"), grid("Title"));
    }
}
