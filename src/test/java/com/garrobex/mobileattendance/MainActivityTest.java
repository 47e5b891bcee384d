package com.garrobex.mobileattendance;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Taking attendance on the launcher screen: badges arrive as the reader's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Roster rows as badge code and name.
     */
    static final String[][] CLASS = {{"A1", "Alice"}, {"B2", "Bob"}, {"C3", "Carol"}};

    /**
     * Deletes the session's file first, so each test starts with no check-ins. Returns the
     * controller so tests can take the activity through pause, stop and destroy.
     */
    static ActivityController<MainActivity> start(String strSession, String strRoster) {
        new File(Constants.SESSIONS_PATH, strSession + ".sql").delete();
        TestData.setCurrentSession(strSession, strRoster);
        return TestData.start(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        TestData.finishAll();
    }

    static void scan(String strCode) {
        // The reader delivers badges as this broadcast action and extra. Idling the main looper
        // runs the receiver before anything is asserted.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.intent.action.bcr.newdata").putExtra("com.zallalio.barcode.string", strCode));
        ShadowLooper.idleMainLooper();
    }

    static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_status)).getText().toString();
    }

    static List<String> shownList(MainActivity activity) {
        return TestData.texts(activity.findViewById(R.id.attendee_list));
    }

    @Test
    public void scanChecksInAttendee() {
        TestData.makeRoster("class.sql", true, CLASS);
        MainActivity activity = start("monday", "class.sql").get();
        assertEquals("Session monday (roster class.sql)", status(activity));

        // The trailing CR LF must be stripped before the roster lookup.
        scan("B2\r\n");

        assertEquals("Checked in: Bob", status(activity));
        assertTrue(shownList(activity).contains("Bob"));
        assertFalse(shownList(activity).contains("Alice"));
    }

    @Test
    public void unknownAndRepeatedBadges() {
        TestData.makeRoster("class.sql", true, CLASS);
        MainActivity activity = start("tuesday", "class.sql").get();

        scan("ZZ9");
        assertEquals("Badge ZZ9 not found in the roster", status(activity));
        // An unknown badge adds nothing to the list.
        assertTrue(shownList(activity).isEmpty());

        scan("A1");
        scan("A1");
        // A second scan of the same badge must not add a second row.
        assertEquals(1, Collections.frequency(shownList(activity), "Alice"));
    }

    @Test
    public void sessionIsKeptAcrossRestart() {
        TestData.makeRoster("class.sql", true, CLASS);
        ActivityController<MainActivity> first = start("wednesday", "class.sql");
        scan("A1");
        scan("C3");
        // Destroys the activity outright. The next start sets no session, so it must come back
        // from what was stored.
        first.pause().stop().destroy();

        MainActivity activity = TestData.start(MainActivity.class, null).get();

        assertEquals("Session wednesday (roster class.sql)", status(activity));
        List<String> list = shownList(activity);
        assertTrue(list.toString(), list.contains("Alice") && list.contains("Carol") && !list.contains("Bob"));
    }

    @Test
    public void rosterMappingOnlyBadgeAndCheckInStillTakesAttendance() {
        TestData.makeRoster("badges.sql", false, CLASS);
        FlowTestData.table("badges.sql", "mapping", "KEY, VALUE", new Object[]{"Scan-Code", "Badge"},
                new Object[]{"Check-In", "CheckIn"});
        ActivityController<MainActivity> first = start("friday", "badges.sql");

        scan("B2");
        // Without a name column, the badge code is what is shown and stored.
        assertEquals("Checked in: B2", status(first.get()));
        assertTrue(shownList(first.get()).contains("B2"));
        first.pause().stop().destroy();

        MainActivity activity = TestData.start(MainActivity.class, null).get();
        assertEquals("Session friday (roster badges.sql)", status(activity));
        assertTrue(shownList(activity).toString(), shownList(activity).contains("B2"));
    }

    @Test
    public void rosterWithoutMappingIsRefused() {
        TestData.makeRoster("plain.sql", false, CLASS);
        MainActivity activity = start("thursday", "plain.sql").get();
        assertEquals("Roster plain.sql can't be used", status(activity));

        // A refused roster leaves no session open, so scans are turned away.
        scan("A1");
        assertEquals("No session open: pick one in Sessions", status(activity));
    }
}
