package com.garrobex.mobileattendance;

import com.garrobex.cloudstub.CihStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The roster download chain of the application (files list, get file, ack), from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class MobileAttendanceAppTest {

    @Rule
    public TemporaryFolder cloudFolder = new TemporaryFolder();
    CihStubServer stub;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test starts with a running stub and a launcher.
        stub = TestData.startCloud(cloudFolder.getRoot());
        main = TestData.start(MainActivity.class, null).get();
    }

    @After
    public void tearDown() {
        TestData.finishAll();
        TestData.stopCloud(stub);
    }

    // offers a roster on the cloud; none of that name is on the device
    File offer(String strName) throws Exception {
        File roster = TestData.makeRoster(strName, true, MainActivityTest.CLASS);
        File offered = new File(cloudFolder.getRoot(), "files/" + strName);
        // A move, not a copy, so no roster of that name is left on the device.
        Files.move(roster.toPath(), offered.toPath());
        return offered;
    }

    String download(final String strEnd) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_download_rosters);
        // The chain runs off the main thread, so this loops until the status starts with strEnd
        // and then returns the whole status.
        TestData.loopUntil(() -> MainActivityTest.status(main).startsWith(strEnd));
        return MainActivityTest.status(main);
    }

    @Test
    public void newRostersAreDownloadedOnce() throws Exception {
        File first = offer("cloud1.sql");
        File second = offer("cloud2.sql");

        download("Files downloaded");

        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(Constants.ROSTER_PATH, "cloud1.sql").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(Constants.ROSTER_PATH, "cloud2.sql").toPath()));
        // The stub writes the names it was sent acknowledgements for to acks.txt.
        String strAcks = new String(Files.readAllBytes(new File(cloudFolder.getRoot(), "acks.txt").toPath()));
        assertTrue(strAcks, strAcks.contains("cloud1.sql") && strAcks.contains("cloud2.sql"));

        // A second request must fetch nothing, because each roster is downloaded only once.
        download("No new files to download");
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        offer("cloud3.sql");
        TestData.setCihAccount(TestData.LOGIN, "wrong");

        assertEquals("Error: Invalid username or password", download("Error"));
        // A failed login downloads nothing.
        assertTrue(!new File(Constants.ROSTER_PATH, "cloud3.sql").exists());
    }

    @Test
    public void unreachableCloudIsANetworkError() throws Exception {
        // The field is set to null because the stub is already stopped.
        stub.stop();
        stub = null;

        download("Network error");
    }
}
