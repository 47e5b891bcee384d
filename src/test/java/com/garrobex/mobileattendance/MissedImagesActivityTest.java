package com.garrobex.mobileattendance;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garrobex.cloudstub.CihStubServer;
import com.garrobex.grid.GridMagic;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After a roster download, the open roster's photos are fetched and the missing ones listed. */
@RunWith(RobolectricTestRunner.class)
public class MissedImagesActivityTest {

    @Rule
    public TemporaryFolder cloudFolder = new TemporaryFolder();
    CihStubServer stub;

    @After
    public void tearDown() {
        TestData.finishAll();
        TestData.stopCloud(stub);
    }

    @Test
    public void photosThatCannotBeFetchedAreListed() throws Exception {
        stub = TestData.startCloud(cloudFolder.getRoot());
        // photos.sql is the open roster, and these two rows are the ones whose photos are fetched.
        TestData.makeRoster("photos.sql", true, new String[]{"B1", "Bob"}, new String[]{"A2", "Alice"});
        TestData.setCurrentSession("Photos", "photos.sql");
        File offered = TestData.makeRoster("new.sql", true, new String[]{"C3", "Carol"});
        new File(cloudFolder.getRoot(), "files").mkdirs();
        // Moving the file leaves no copy on the device, so the download sees new.sql as a new
        // roster.
        offered.renameTo(new File(cloudFolder.getRoot(), "files/new.sql"));
        MainActivity main = TestData.start(MainActivity.class, null).get();

        shadowOf(main).clickMenuItem(R.id.action_download_rosters);
        // the roster's photo column holds paths with no host, which can't be fetched
        TestData.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && TestData.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Not found: 2"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button opens the list of missing photos.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MissedImagesActivity.class.getName(), intent.getComponent().getClassName());
        MissedImagesActivity missed = TestData.start(MissedImagesActivity.class, intent).get();

        GridMagic grid = ReflectionHelpers.getField(missed, "m_Grid");
        // Both rows of the open roster are listed, in roster order, with the photo path in column
        // 1. Carol of new.sql does not count, because only the open roster's photos are fetched.
        assertEquals(2, grid.getRowCount());
        assertEquals("/photos/B1.jpg", grid.getText(0, 1));
        assertEquals("/photos/A2.jpg", grid.getText(1, 1));
    }
}
