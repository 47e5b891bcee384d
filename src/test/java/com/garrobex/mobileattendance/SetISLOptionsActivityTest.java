package com.garrobex.mobileattendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CIH account screen, opened from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class SetISLOptionsActivityTest {

    /**
     * Destroys every activity the test started, so their receivers do not carry over into the next
     * test.
     */
    @After
    public void tearDown() {
        TestData.finishAll();
    }

    /**
     * Opens the screen the way a user does: the menu item on a new MainActivity starts it, and
     * that started intent is then run. Each call starts another MainActivity.
     */
    static SetISLOptionsActivity open() {
        MainActivity main = TestData.start(MainActivity.class, null).get();
        shadowOf(main).clickMenuItem(R.id.action_isl_options);
        return TestData.start(SetISLOptionsActivity.class, shadowOf(main).getNextStartedActivity()).get();
    }

    @Test
    public void okSavesTheAccount() {
        SetISLOptionsActivity options = open();
        ((EditText) options.findViewById(R.id.txtisluser)).setText("ann");
        ((EditText) options.findViewById(R.id.txtislpass)).setText("secret");

        // OK is expected to store the account in "MA-prefs" and also finish the screen.
        options.findViewById(R.id.btnISLOK).performClick();

        assertTrue(options.isFinishing());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
        assertEquals("ann", prefs.getString("cih_user", null));
        assertEquals("secret", prefs.getString("cih_pass", null));
        // shown again next time
        assertEquals("ann", ((EditText) open().findViewById(R.id.txtisluser)).getText().toString());
    }
}
