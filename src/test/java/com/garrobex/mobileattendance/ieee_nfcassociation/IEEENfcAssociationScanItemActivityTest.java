package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.garrobex.mobileattendance.FlowTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IEEE: an attendee found by a barcode scan gets the NFC tag tapped next. */
@RunWith(RobolectricTestRunner.class)
public class IEEENfcAssociationScanItemActivityTest {

    @Test
    public void nfcTagIsBoundToTheScannedAttendee() throws Exception {
        clean();
        // Every Badge is null, so the progress starts at 0 of 3.
        table("Signup.sql", "Sheet1", "SignupMemberID, Badge, First_Given_Name, Sort_Last_Name, Company_Name",
                new Object[]{"M1", null, "Ann", "Lee", "Acme"}, new Object[]{"M2", null, "Bob", "Ray", "Beta"},
                new Object[]{"M3", null, "Cat", "Kim", "Core"});
        // This file lacks the signup headers, so the picker must leave it out.
        table("Other.sql", "Sheet1", "NAME, SUBGROUP_ID", new Object[]{"Transformers", "SG1"});
        IEEENfcAssociationScanItemActivity activity = openFlow(Constants.CUSTOMERS[Constants.IEEE_CUSTOMER], 2, IEEENfcAssociationScanItemActivity.class);

        shadowOf(activity).clickMenuItem(R.id.action_select_db);
        idle();
        ListView dbs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvNames);
        // The picker's adapter is filled asynchronously.
        TestData.loopUntil(() -> dbs.getAdapter() != null);
        assertEquals("only the roster with the source headers is offered", 1, dbs.getAdapter().getCount());
        dbs.performItemClick(dbs.getAdapter().getView(0, null, dbs), 0, 0);
        TextView progress = (TextView) activity.findViewById(R.id.tvNumberOfFull);
        TestData.loopUntil(() -> "0 of 3".contentEquals(progress.getText()));

        scan("M1");
        // A found attendee waits for an NFC tag before anything is written.
        assertTrue(dialog(), dialog().contains("Scan NFC tag"));
        scanNfc("04AABB");
        assertEquals("1 of 3", progress.getText().toString());
        // The tag is written to Attendee_DB.sql, which is built from the picked signup file.
        assertEquals(Arrays.asList("04AABB"), query("Attendee_DB.sql", "SELECT TagID FROM data WHERE Member_ID = 'M1'"));
        scan("M3");
        // A tag value with an apostrophe must be stored as it is.
        scanNfc("O'Neil");
        assertEquals(Arrays.asList("O'Neil"), query("Attendee_DB.sql", "SELECT TagID FROM data WHERE Member_ID = 'M3'"));

        scan("M9");
        idleFor(1000);
        assertTrue(screen(activity), screen(activity).contains("M9 value not found for association"));
        // Rescanning a member who already has a tag reports the existing link instead of asking
        // again.
        scan("M1");
        assertTrue(dialog(), dialog().contains("Attendee badge 04AABB\nis associated with\nM1"));
    }
}
