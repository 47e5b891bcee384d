package com.garrobex.mobileattendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garrobex.cloudstub.CihStubServer;
import com.garrobex.session.SessionDbContainer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session manager, opened from the launcher's menu: local sessions and the cloud's. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerActivityTest {

    @Rule
    public TemporaryFolder cloudFolder = new TemporaryFolder();
    CihStubServer stub;

    @After
    public void tearDown() {
        TestData.finishAll();
        TestData.stopCloud(stub);
    }

    /**
     * The launcher only records the intent, so the manager is built from it.
     */
    static SessionManagerActivity openManager(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_sessions);
        return TestData.start(SessionManagerActivity.class, shadowOf(main).getNextStartedActivity()).get();
    }

    /**
     * Tabs are found by fragment class. The test fails if no fragment of that class is attached.
     */
    static View tab(SessionManagerActivity manager, Class<?> cls) {
        for (Fragment fragment : manager.getSupportFragmentManager().getFragments())
            if (cls.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError("no tab " + cls);
    }

    /**
     * Returns the first laid-out row whose texts contain the name, or null when there is none.
     */
    static View card(View tab, String strSession) {
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestData.texts(list.getChildAt(i)).contains(strSession))
                return list.getChildAt(i);
        return null;
    }

    /**
     * Fills in the new-session dialog. If no roster matches strRoster, the spinner keeps its
     * current selection.
     */
    static void createSession(SessionManagerActivity manager, String strSession, String strRoster) {
        tab(manager, LocalSessionsFragment.class).findViewById(R.id.fabAddSession).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSessionName)).setText(strSession);
        Spinner rosters = (Spinner) dialog.findViewById(R.id.spSessionRoster);
        for (int i = 0; i < rosters.getCount(); i++)
            if (rosters.getItemAtPosition(i).equals(strRoster))
                rosters.setSelection(i);
        // Idling lets onItemSelected run before OK is pressed.
        ShadowLooper.idleMainLooper();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // a long press on the card, then the item of its pop-up menu
    static void chooseFromCardMenu(View card, int iItemId) {
        card.performLongClick();
        ShadowLooper.idleMainLooper();
        // The pop-up menu is the ListView somewhere inside the latest popup window.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == iItemId)
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A depth-first search that returns the first ListView, or null.
     */
    static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    // the session picked in the manager goes back to the launcher
    static void returnToMain(MainActivity main, SessionManagerActivity manager) {
        // Picking a session finishes the manager. Its result is then handed to the launcher as
        // onActivityResult would be.
        assertTrue(manager.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, SessionManagerActivity.class), shadowOf(manager).getResultCode(),
                shadowOf(manager).getResultIntent());
    }

    @Test
    public void createAndPickSession() {
        TestData.makeRoster("class.sql", true, MainActivityTest.CLASS);
        MainActivity main = TestData.start(MainActivity.class, null).get();
        SessionManagerActivity manager = openManager(main);

        createSession(manager, "friday", "class.sql");
        View card = card(tab(manager, LocalSessionsFragment.class), "friday");
        assertTrue(TestData.texts(card).contains("class.sql"));
        // A click on the card picks the session.
        card.performClick();

        returnToMain(main, manager);
        assertEquals("Session friday (roster class.sql)", MainActivityTest.status(main));
    }

    @Test
    public void rosterWithoutMappingMakesNoSession() {
        TestData.makeRoster("plain.sql", false, MainActivityTest.CLASS);
        SessionManagerActivity manager = openManager(TestData.start(MainActivity.class, null).get());

        createSession(manager, "nomap", "plain.sql");

        // A roster with no mapping gets a toast and no card.
        assertEquals("Please select correct roster", ShadowToast.getTextOfLatestToast());
        assertNull(card(tab(manager, LocalSessionsFragment.class), "nomap"));
    }

    @Test
    public void deletedSessionStaysDeleted() {
        TestData.makeRoster("class.sql", true, MainActivityTest.CLASS);
        SessionManagerActivity manager = openManager(TestData.start(MainActivity.class, null).get());
        createSession(manager, "saturday", "class.sql");

        chooseFromCardMenu(card(tab(manager, LocalSessionsFragment.class), "saturday"), R.id.delete_session);

        assertNull(card(tab(manager, LocalSessionsFragment.class), "saturday"));
        // the next start reads the sessions from their database
        SessionDbContainer.getInstance().load();
        // -1 is the status for a name the database doesn't hold.
        assertEquals(-1, SessionDbContainer.getInstance().getSessionStatusByName("saturday"));
    }

    @Test
    public void cloudTabListsTheCloudSessions() throws Exception {
        stub = TestData.startCloud(cloudFolder.getRoot());
        // One cloud session per line: the name, a tab, then the roster.
        Files.write(new File(cloudFolder.getRoot(), "sessions.txt").toPath(), "cloudmon\tclass.sql\n".getBytes());
        SessionManagerActivity manager = openManager(TestData.start(MainActivity.class, null).get());
        final View cloudTab = tab(manager, CloudSessionsFragment.class);

        // On the cloud tab this button fetches the cloud's sessions.
        cloudTab.findViewById(R.id.fabAddSession).performClick();

        // The fetch runs off the main thread.
        TestData.loopUntil(() -> card(cloudTab, "cloudmon") != null);
        assertTrue(TestData.texts(card(cloudTab, "cloudmon")).contains("class.sql"));
    }

    @Test
    public void uploadSendsTheScannedSession() throws Exception {
        stub = TestData.startCloud(cloudFolder.getRoot());
        TestData.makeRoster("class.sql", true, MainActivityTest.CLASS);
        MainActivity main = TestData.start(MainActivity.class, null).get();
        SessionManagerActivity manager = openManager(main);
        createSession(manager, "sunday", "class.sql");
        card(tab(manager, LocalSessionsFragment.class), "sunday").performClick();
        returnToMain(main, manager);
        MainActivityTest.scan("B2");

        manager = openManager(main);
        final View localTab = tab(manager, LocalSessionsFragment.class);
        chooseFromCardMenu(card(localTab, "sunday"), R.id.upload_session);

        final File uploaded = new File(cloudFolder.getRoot(), "uploads/iscanlist.uploadDatabase/sunday/class.sql");
        // The card leaves the local tab once the upload is done.
        TestData.loopUntil(() -> card(localTab, "sunday") == null);
        // The stub stores each upload's request headers beside it, in a .headers file.
        String strHeaders = new String(Files.readAllBytes(new File(uploaded.getPath() + ".headers").toPath()));
        assertTrue(strHeaders, strHeaders.contains("Cih-attendee-session-name: sunday"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(uploaded.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Only B2 was scanned, so the uploaded main table holds one row.
        Cursor rows = db.rawQuery("SELECT Badge FROM main", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("B2", rows.getString(0));
        rows.close();
        db.close();
        // an uploaded session is not loaded again at the next start
        SessionDbContainer.getInstance().load();
        assertEquals(-1, SessionDbContainer.getInstance().getSessionStatusByName("sunday"));
    }
}
