package com.garrobex.mobileattendance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.cloudstub.CihStubServer;
import com.garrobex.serialdevicemanager.cih.CihTemplates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertNotNull;

/**
 * Plays the Android host: the application comes from the manifest, the launcher intent starts its
 * activity, each scan of -Dscans arrives as a reader's broadcast, and the screen is printed.
 * -Droster=FILE puts a roster on the device first, and -Dsession=NAME makes it the open session.
 * -Dmenu=TITLE then picks that menu item and prints the screen it opens.
 * -Dcloud=FOLDER -Dcih_domain=HOST:PORT -Dlogin=USER -Dpassword=PW point the app at the stand-in
 * cloud server serving that folder, as the "cih_domain" setting and the cloud account screen do.
 * -Dmodel=NAME runs it on a handheld of that model (its built-in reader starts with the app).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The model is set before the launcher activity starts, so the app sees it from startup.
        if (!System.getProperty("model", "").isEmpty())
            ShadowBuild.setModel(System.getProperty("model"));
        // Same setup as TestData.startCloud, but with the host and account given on the command
        // line. Both domain fields are static and must agree. Without -Dcih_domain, null is
        // stored.
        String cloud = System.getProperty("cloud", "");
        if (!cloud.isEmpty()) {
            CihStubServer.installClientTrust(new File(cloud));
            MobileAttendanceApp.CIH_DOMAIN = CihTemplates.CIH_DOMAIN = System.getProperty("cih_domain");
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("cih_domain", CihTemplates.CIH_DOMAIN).commit();
            RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", 0).edit()
                    .putString(Constants.PREF_CIH_USER, System.getProperty("login"))
                    .putString(Constants.PREF_CIH_PASS, System.getProperty("password")).commit();
        }
        // The roster is copied under its own file name, replacing an earlier copy. -Dsession only
        // takes effect together with -Droster.
        String roster = System.getProperty("roster", "");
        if (!roster.isEmpty()) {
            File file = new File(roster);
            new File(Constants.ROSTER_PATH).mkdirs();
            Files.copy(file.toPath(), new File(Constants.ROSTER_PATH, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (!System.getProperty("session", "").isEmpty())
                RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", 0).edit()
                        .putString(Constants.PREF_LAST_USED_SESSION_NAME, System.getProperty("session"))
                        .putString(Constants.PREF_LAST_USED_ROSTER_NAME, file.getName()).commit();
        }
        // The launcher activity is resolved from the manifest, so the run starts whatever activity
        // the manifest marks as launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity in the manifest", info);
        // Makes the intent explicit, as the system's own launch intent is.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // This activity is not listed in TestData.started, so finishAll never destroys it.
        Activity activity = Robolectric.buildActivity(activityClass(info.activityInfo.name), launcher).setup().get();
        print(activity);
        // Scans are comma-separated. Empty entries, from an empty property or doubled commas, are
        // skipped. Each scan is idled through the main looper before printing, so receivers have
        // handled it.
        for (String scan : System.getProperty("scans", "").split(",")) {
            if (scan.isEmpty())
                continue;
            Intent intent = new Intent("android.intent.action.bcr.newdata").putExtra("com.zallalio.barcode.string", scan);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            ShadowLooper.idleMainLooper();
            System.out.println("-- scan " + scan);
            print(activity);
        }
        String title = System.getProperty("menu", "");
        Menu menu = menuOf(activity.getWindow().getDecorView());
        for (int i = 0; !title.isEmpty() && i < menu.size(); i++) {
            if (!title.contentEquals(menu.getItem(i).getTitle()))
                continue;
            activity.onOptionsItemSelected(menu.getItem(i));
            // Cloud replies arrive on the main looper.
            for (int wait = 0; wait < 50; wait++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // The application's shadow records activity starts from any context, not only from
            // this activity.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null)
                print(Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get());
            else
                print(activity);
        }
    }

    /**
     * Unchecked cast: the named class is assumed to be an Activity. A missing class becomes an
     * IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the title, then the text of each shown view, in layout order. */
    static void print(Activity activity) {
        // Output: "== title", then each shown text indented, then each visible menu item as
        // "[menu] title".
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        Menu menu = menuOf(activity.getWindow().getDecorView());
        for (int i = 0; menu != null && i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                System.out.println("  [menu] " + menu.getItem(i).getTitle());
    }

    /** The menu of the activity's action bar. */
    static Menu menuOf(View view) {
        // Depth-first search: the first Toolbar found wins. Returns null if there is none.
        if (view instanceof Toolbar)
            return ((Toolbar) view).getMenu();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = menuOf(((ViewGroup) view).getChildAt(i));
            if (menu != null)
                return menu;
        }
        return null;
    }

    static void print(View view) {
        // A view that is INVISIBLE or GONE hides its whole subtree. Empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
