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

        MissedImagesActivity activity = TestData.start(MissedImagesActivity.class, intent).get();

        List<String> shown = TestData.texts(activity.findViewById(R.id.LinearLayout01));
        assertTrue(shown.toString(), shown.contains("a1.jpg") && shown.contains("b2.jpg"));
    }
}
