package com.garrobex.mobileattendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.cloudstub.CihStubServer;
import com.garrobex.serialdevicemanager.cih.CihTemplates;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** What the tests share: a roster file, the stand-in cloud server, the looper and the screen's texts. */
public class TestData {

    /**
     * The account the stub server accepts and that startCloud stores.
     */
    public static final String LOGIN = "ann";
    public static final String PASSWORD = "secret";

    /**
     * Writes a roster in Constants.ROSTER_PATH as the cloud serves it: the mapping table, "main" with
     * the key N and "mainFTS" with the same data. Each row is {scan, name}.
     */
    public static File makeRoster(String strName, boolean bMapping, String[]... rows) {
        // The old file is deleted first, so openOrCreateDatabase starts empty and CREATE TABLE
        // does not hit existing tables. With bMapping false there is no mapping table.
        new File(Constants.ROSTER_PATH).mkdirs();
        File file = new File(Constants.ROSTER_PATH, strName);
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (bMapping) {
            db.execSQL("CREATE TABLE mapping (KEY VARCHAR, VALUE VARCHAR)");
            String[][] map = {{"Scan-Code", "Badge"}, {"Check-In", "CheckIn"}, {"Image", "Photo"}, {"Name", "Name"}};
            for (String[] entry : map)
                db.execSQL("INSERT INTO mapping VALUES (?, ?)", entry);
        }
        db.execSQL("CREATE TABLE main (N INTEGER PRIMARY KEY AUTOINCREMENT, Badge VARCHAR, Name VARCHAR, Photo VARCHAR, CheckIn VARCHAR)");
        db.execSQL("CREATE TABLE mainFTS (Badge VARCHAR, Name VARCHAR, Photo VARCHAR, CheckIn VARCHAR)");
        for (String[] row : rows) {
            // Each row needs at least two entries. {"A1", "Ann"} gets Photo "/photos/A1.jpg".
            // CheckIn stays null, and N counts 1, 2, … in row order.
            Object[] values = {row[0], row[1], "/photos/" + row[0] + ".jpg"};
            db.execSQL("INSERT INTO main (Badge, Name, Photo) VALUES (?, ?, ?)", values);
            db.execSQL("INSERT INTO mainFTS (Badge, Name, Photo) VALUES (?, ?, ?)", values);
        }
        db.close();
        return file;
    }

    /**
     * Controllers made by start, kept until finishAll.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Starts an activity the way the system does. Tests call finishAll afterwards: the support
     * library's LocalBroadcastManager outlives a test, and so would its receivers.
     */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Listed before setup, so finishAll also sees an activity whose setup throws.
        started.add(controller);
        return controller.setup();
    }

    public static void finishAll() {
        // Activities the test already destroyed are skipped. Clearing the list gives each test an
        // empty list.
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Makes the next session MainActivity opens. */
    public static void setCurrentSession(String strSession, String strRoster) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_LAST_USED_SESSION_NAME, strSession)
                .putString(Constants.PREF_LAST_USED_ROSTER_NAME, strRoster).commit();
    }

    /** Starts the stand-in cloud on a free port and points the app at it with the user's CIH account. */
    public static CihStubServer startCloud(File folder) throws Exception {
        // Port 0 lets the system pick a free port, which getDomain then reports. Both domain
        // fields are static and outlive the test, so stopCloud must reset them.
        CihStubServer stub = new CihStubServer(folder, LOGIN, PASSWORD);
        stub.start(0);
        CihStubServer.installClientTrust(folder);
        MobileAttendanceApp.CIH_DOMAIN = CihTemplates.CIH_DOMAIN = stub.getDomain();
        setCihAccount(LOGIN, PASSWORD);
        return stub;
    }

    public static void stopCloud(CihStubServer stub) {
        // A null stub is accepted, so teardown can call this even if startCloud failed.
        if (stub != null)
            stub.stop();
        MobileAttendanceApp.CIH_DOMAIN = CihTemplates.CIH_DOMAIN = "cloud-in-hand.com";
    }

    public static void setCihAccount(String strLogin, String strPassword) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
                .putString("cih_user", strLogin).putString("cih_pass", strPassword).commit();
    }

    /** Runs the main looper (where Volley delivers) until the condition holds; fails after 20 s. */
    public static void loopUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so an already-true condition returns at once. Otherwise
        // it polls every 20 ms and idles the looper in between.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        // Unlike StartApp.print, empty texts are included. Hidden views drop their whole subtree.
        List<String> list = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return list;
        if (view instanceof TextView)
            list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return list;
    }
}
