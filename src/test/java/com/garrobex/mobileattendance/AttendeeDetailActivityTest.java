package com.garrobex.mobileattendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a checked-in attendee opens the detail screen with the roster's fields and photo. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailActivityTest {

    /**
     * Builds a tap from a down and an up at the child's centre and hands both to the parent, so
     * the list's own touch handling reports the item click. getLeft and getTop are relative to the
     * parent; a child at left 0 and 400 wide gives x = 200. The up comes 10 ms after the down, so
     * it stays a tap.
     */
    static void tap(View parent, View child) {
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @After
    public void tearDown() {
        TestData.finishAll();
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void tapShowsAttendeeDetail() throws Exception {
        TestData.makeRoster("class.sql", true, MainActivityTest.CLASS);
        // Carol's photo, in the photo folder under its roster name
        new File(Constants.MEDIA_PIC_PATH).mkdirs();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(Constants.MEDIA_PIC_PATH, "C3.jpg")));
        MainActivity main = MainActivityTest.start("detail", "class.sql").get();
        MainActivityTest.scan("C3");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.attendee_list);
        // The photo must already be on the list row before the tap.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.person_photo)).getDrawable());

        tap(list, list.getChildAt(0));

        // Robolectric records the started intent without running it, so the detail screen is
        // started here by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AttendeeDetailActivity.class.getName(), intent.getComponent().getClassName());
        AttendeeDetailActivity detail = TestData.start(AttendeeDetailActivity.class, intent).get();
        assertEquals("Carol", ((TextView) detail.findViewById(R.id.person_id)).getText().toString());
        // The check-in time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(((TextView) detail.findViewById(R.id.person_checkedin)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        List<String> fields = TestData.texts(detail.findViewById(R.id.recyclerView));
        assertTrue(fields.toString(), fields.contains("C3") && fields.contains("Carol"));
        assertNotNull(((ImageView) detail.findViewById(R.id.image_paralax)).getDrawable());
        detail.findViewById(R.id.image_paralax).performClick();
        ImageView full = (ImageView) detail.findViewById(R.id.full_screen_container);
        assertEquals(30, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void attendeeWithoutPhotoColumnShowsPlaceholderPhoto() {
        TestData.makeRoster("badges.sql", false, MainActivityTest.CLASS);
        // This mapping names only the scan code and check-in columns, so the roster has no photo
        // or name column.
        FlowTestData.table("badges.sql", "mapping", "KEY, VALUE", new Object[]{"Scan-Code", "Badge"},
                new Object[]{"Check-In", "CheckIn"});
        MainActivity main = MainActivityTest.start("nophoto", "badges.sql").get();
        MainActivityTest.scan("C3");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.attendee_list);
        tap(list, list.getChildAt(0));

        AttendeeDetailActivity detail = TestData.start(AttendeeDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).get();
        // With no name column, the badge code is shown in the name field.
        assertEquals("C3", ((TextView) detail.findViewById(R.id.person_id)).getText().toString());
        detail.findViewById(R.id.image_paralax).performClick();
        ImageView full = (ImageView) detail.findViewById(R.id.full_screen_container);
        // Even without a photo column, the full-screen view opens and shows a drawable.
        assertEquals(View.VISIBLE, full.getVisibility());
        assertNotNull(full.getDrawable());
    }

    @Test
    public void withoutAttendeeTheScreenCloses() {
        // Started with no intent, so no attendee is passed and the screen must finish itself.
        AttendeeDetailActivity detail = TestData.start(AttendeeDetailActivity.class, null).get();
        assertTrue(detail.isFinishing());
    }
}
