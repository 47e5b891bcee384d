package com.garrobex.mobileattendance.national_lutheran;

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

import static com.garrobex.mobileattendance.FlowTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Class attendance: pick a running class; roster members check in, other employees walk up. */
@RunWith(RobolectricTestRunner.class)
public class NationalLutheranMainActivityTest {

    @Test
    public void classRosterAndWalkupScansGoToTheGrid() {
        // Class times are relative to now: the class started 600000 ms (10 min) ago and closes
        // 3600000 ms (1 h) from now, so it is running whenever the test runs.
        clean();
        String strColumns = "Badge_ID, First_Name, Last_Name, Department, Location, Job_Title";
        table("Employee_DB.sql", "main", strColumns, new Object[]{"A1", "Ann", "Lee", "IT", "HQ", "Dev"},
                new Object[]{"W9", "Walt", "Up", "HR", "HQ", "Clerk"});
        SimpleDateFormat time = new SimpleDateFormat(NationalLutheranDBEngine.DATE_FORMAT);
        long lNow = System.currentTimeMillis();
        table("Class_DB.sql", "Classes", "Class_ID, Class_Name, Start_Datetime, Close_Datetime, Timezone",
                new Object[]{"7", "Safety", time.format(new Date(lNow - 600000)), time.format(new Date(lNow + 3600000)), null});
        // Only A1 is on the roster. W9 exists only in the employee table, so its scan counts as a
        // walk-up.
        table("Class_DB.sql", "Class_Roster", "Class_ID, " + strColumns, new Object[]{"7", "A1", "Ann", "Lee", "IT", "HQ", "Dev"});
        // The class list is read when the flow opens, so all three tables are filled first.
        NationalLutheranMainActivity activity = openFlow(Constants.CUSTOMERS[Constants.NAT_LUT_CUSTOMER], -1, NationalLutheranMainActivity.class);

        ListView classes = (ListView) activity.findViewById(R.id.listClasses);
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
        activity.findViewById(R.id.buttonProceed).performClick();
        idle();

        scan("A1");
        TextView shown = (TextView) activity.findViewById(R.id.tvId);
        assertTrue(shown.getText().toString(), shown.getText().toString().startsWith("Badge ID: A1\nFirst Name: Ann"));
        scan("W9");
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("Walkup: Yes"));
        // ZZ is in neither table, so it gets the not-found dialog and adds no grid row.
        scan("ZZ");
        assertTrue(dialog(), dialog().contains("Attendee with Badge ID\nZZ\nnot found"));
        assertEquals(Arrays.asList("A1", "W9"), grid("Badge_ID"));
        // Grid rows keep scan order: roster member first, walk-up second.
        assertEquals(Arrays.asList("No", "Yes"), grid("Walkup"));
        assertEquals(Arrays.asList("Safety", "Safety"), grid("Class_Name"));
    }
}
