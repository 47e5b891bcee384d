package com.garrobex.mobileattendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the customer-flow tests share: roster tables, opening a flow from MainActivity, scans and grid rows. */
public class FlowTestData {

    /** Removes the rosters and grids earlier tests left (the sandbox keeps one storage folder). */
    public static void clean() {
        // Only plain files are deleted; subfolders and their contents stay.
        for (String path : new String[]{Constants.ROSTER_PATH, Constants.FOLDER_PATH}) {
            File[] files = new File(path).listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                if (files[i].isFile())
                    files[i].delete();
        }
        // Recreates the roster folder so that table() can open a database there even on the first
        // run.
        new File(Constants.ROSTER_PATH).mkdirs();
    }

    /** Adds a table with the columns ("A, B") and rows to the roster DB of that name. */
    public static void table(String strDb, String strTable, String strColumns, Object[]... rows) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(Constants.ROSTER_PATH, strDb), null);
        // The name is quoted so table names with spaces work; the column list goes in exactly as
        // given.
        db.execSQL("CREATE TABLE \"" + strTable + "\" (" + strColumns + ")");
        for (Object[] row : rows) {
            // The placeholder list has one "?" per value: 3 values give "?,?,?", which is 5 chars
            // (3 * 2 - 1). A row needs at least one value, since an empty row gives a negative
            // length.
            char[] marks = new char[row.length * 2 - 1];
            Arrays.fill(marks, '?');
            for (int i = 1; i < marks.length; i += 2)
                marks[i] = ',';
            db.execSQL("INSERT INTO \"" + strTable + "\" VALUES (" + new String(marks) + ")", row);
        }
        db.close();
    }

    /**
     * Sets the customer profile, starts MainActivity and picks its flow menu item (for IEEE the
     * chooser's item), then starts the activity MainActivity asked for.
     */
    public static <T extends Activity> T openFlow(String strProfile, int iIeeeTask, Class<T> flow) {
        // commit() writes synchronously, so the profile is stored before MainActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.PREF_CUSTOMER_PROFILE, strProfile).commit();
        TestData.setCihAccount(TestData.LOGIN, TestData.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_flow);
        idle();
        // A negative iIeeeTask means the menu item opens the flow directly and no chooser dialog
        // is shown.
        if (iIeeeTask >= 0) {
            ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // getView builds a row for the click. The position and the id are both the item's
            // index.
            list.performItemClick(list.getAdapter().getView(iIeeeTask, null, list), iIeeeTask, iIeeeTask);
            idle();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(flow.getName(), intent.getComponent().getClassName());
        // MainActivity only records the intent, so the flow is built from that intent and gets the
        // same extras.
        return Robolectric.buildActivity(flow, intent).setup().get();
    }

    /** A reader scan as the app broadcasts it. */
    public static void scan(String strCode) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(Constants.SCAN_DATA_EVENT).putExtra(Constants.SCAN_DATA, strCode));
        // Idling lets the receivers run before the call returns.
        idle();
    }

    /** An NFC scan as the app broadcasts it. */
    public static void scanNfc(String strCode) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(Constants.SCAN_NFC_EVENT).putExtra(Constants.SCAN_DATA_NFC, strCode));
        idle();
    }

    public static void idle() {
        // Runs only what is due now. Delayed posts need idleFor.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper's clock run on (snackbar animations, delayed posts). */
    public static void idleFor(long lMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMillis));
    }

    /** The values of the column in the rows of every grid (FOLDER_PATH/*.sql with table "data"). */
    public static List<String> grid(String strColumn) {
        List<String> values = new ArrayList<>();
        File[] files = new File(Constants.FOLDER_PATH).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Files that don't end in .sql are never grids.
            if (!files[i].getName().endsWith(".sql"))
                continue;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(files[i].getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // A .sql file without a "data" table throws and is skipped. A grid without the column
            // gives index -1 and adds nothing.
            try (Cursor cursor = db.rawQuery("SELECT * FROM data", null)) {
                int iColumn = cursor.getColumnIndex(strColumn);
                while (iColumn >= 0 && cursor.moveToNext())
                    values.add(cursor.getString(iColumn));
            } catch (RuntimeException e) {
                // not a grid
            }
            db.close();
        }
        return values;
    }

    /** The first column of the query's rows in the roster DB of that name. */
    public static List<String> query(String strDb, String strSql) {
        List<String> values = new ArrayList<>();
        // Opened read-only, so a roster of that name must already exist.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Constants.ROSTER_PATH, strDb).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(strSql, null)) {
            while (cursor.moveToNext())
                values.add(cursor.getString(0));
        }
        db.close();
        return values;
    }

    /** The shown texts of the activity's window, joined by new lines. */
    public static String screen(Activity activity) {
        return String.join("\n", TestData.texts(activity.getWindow().getDecorView()));
    }

    /** The shown texts of the latest dialog. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog has been shown or the latest one is dismissed.
        return dialog == null || !dialog.isShowing() ? "" : String.join("\n", TestData.texts(dialog.getWindow().getDecorView()));
    }
}
