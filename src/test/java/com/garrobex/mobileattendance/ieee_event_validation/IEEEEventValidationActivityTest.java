package com.garrobex.mobileattendance.ieee_event_validation;

import android.content.Context;
import android.widget.ListView;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.garrobex.mobileattendance.FlowTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** IEEE: a badge is checked against the registrations of the chosen event group. */
@RunWith(RobolectricTestRunner.class)
public class IEEEEventValidationActivityTest {

    @Test
    public void badgesAreValidatedAgainstTheEventGroup() {
        clean();
        // The attendee DB links a TagID to a Member_ID, and the event sheet is keyed by that
        // member id as SignupMemberID.
        table("Attendee_DB.sql", "data", "N INTEGER PRIMARY KEY, Member_ID, TagID, First_Name, Last_Name, Company_Name",
                new Object[]{1, "M1", "T1", "Ann", "Lee", "Acme"}, new Object[]{2, "M2", "T2", "Bob", "Ray", "Beta"});
        table("Event Attendee Data.sql", "Sheet1", "SignupMemberID, First_Given_Name, Sort_Last_Name, Company_Name, Meeting_Registration_Tuesday",
                new Object[]{"M1", "Ann", "Lee", "Acme", "Yes"}, new Object[]{"M2", "Bob", "Ray", "Beta", "No"});
        // This preference names the file the event columns are read from.
        RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
                .putString("ieee_event_db", "Event Attendee Data.sql").commit();
        IEEEEventValidationActivity activity = openFlow(Constants.CUSTOMERS[Constants.IEEE_CUSTOMER], 1, IEEEEventValidationActivity.class);

        ListView events = (ListView) activity.findViewById(R.id.listEvents);
        // Registration columns of the sheet are offered as events.
        assertEquals("Meeting_Registration_Tuesday", events.getAdapter().getItem(0));
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        activity.findViewById(R.id.buttonProceed).performClick();
        idle();

        scan("T1");
        List<String> shown = TestData.texts(activity.findViewById(R.id.root_frag_view));
        assertTrue(shown.toString(), shown.contains("T1") && shown.contains("Meeting_Registration_Tuesday"));
        scan("T2");
        shown = TestData.texts(activity.findViewById(R.id.root_frag_view));
        // M2's "No" shows the attendee without the event and offers to add them.
        assertTrue(shown.toString(), shown.contains("Bob") && !shown.contains("Meeting_Registration_Tuesday"));
        assertTrue(dialog(), dialog().contains("Add Attendee to event"));
        scan("T9");
        assertTrue(dialog(), dialog().contains("Attendee ID T9 not found in database"));
        // Only the registered badge is recorded. The unregistered one and the unknown one add no
        // rows.
        assertEquals(Arrays.asList("T1"), grid("Badge"));
    }

    @Test
    public void badgeShowsWhichEventOfTheGroupItIsRegisteredFor() {
        clean();
        table("Attendee_DB.sql", "data", "N INTEGER PRIMARY KEY, Member_ID, TagID, First_Name, Last_Name, Company_Name",
                new Object[]{1, "M1", "T1", "Ann", "Lee", "Acme"});
        table("Event Attendee Data.sql", "Sheet1", "SignupMemberID, First_Given_Name, Sort_Last_Name, Company_Name, "
                        + "Meeting_Registration_Tuesday_Lunch, Meeting_Registration_Wednesday_Dinner, Meeting_Registration_Tuesday_Dinner",
                new Object[]{"M1", "Ann", "Lee", "Acme", "No", "Yes", "No"});
        RuntimeEnvironment.getApplication().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE).edit()
                .putString("ieee_event_db", "Event Attendee Data.sql").commit();
        IEEEEventValidationActivity activity = openFlow(Constants.CUSTOMERS[Constants.IEEE_CUSTOMER], 1, IEEEEventValidationActivity.class);

        ListView events = (ListView) activity.findViewById(R.id.listEvents);
        assertEquals(1, events.getAdapter().getCount());
        // Three columns sharing a prefix are offered once, under the prefix itself.
        assertEquals("Meeting_Registration_", events.getAdapter().getItem(0));
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        activity.findViewById(R.id.buttonProceed).performClick();
        idle();

        scan("T1");
        List<String> shown = TestData.texts(activity.findViewById(R.id.root_frag_view));
        // The attendee panel shows the rest of the column name for the one marked "Yes".
        assertTrue(shown.toString(), shown.contains("Wednesday_Dinner"));
    }
}
