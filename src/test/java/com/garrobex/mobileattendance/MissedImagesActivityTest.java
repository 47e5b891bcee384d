package com.garrobex.mobileattendance;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The list of photos the server did not have. */
@RunWith(RobolectricTestRunner.class)
public class MissedImagesActivityTest {

    @After
    public void tearDown() {
        TestData.finishAll();
    }

    @Test
    public void missedFilesAreListed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissedImagesActivity.class)
                .putStringArrayListExtra("missed_files", new ArrayList<>(Arrays.asList("a1.jpg", "b2.jpg")));

        TestData.start(MissedImagesActivity.class, intent).get();

        // the grid draws its cells; its rows are kept in the grid's database
        List<String> rows = FlowTestData.grid("Files not found on server during image download");
        assertTrue(rows.toString(), rows.contains("a1.jpg") && rows.contains("b2.jpg"));
    }
}
