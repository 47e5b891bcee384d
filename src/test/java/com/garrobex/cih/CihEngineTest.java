package com.garrobex.cih;

import com.garrobex.cloudstub.CihStubServer;
import com.garrobex.mobileattendance.TestData;
import com.garrobex.mobileattendance.timetrack.Attendee;
import com.garrobex.mobileattendance.timetrack.AttendeeClass;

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

/** The uploads whose screens are other flows' (grid, attendee DB, persistent data), called as they call them. */
@RunWith(RobolectricTestRunner.class)
public class CihEngineTest implements CihResponseListener, CihPersistentDataResponseListener {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The stub serves the cloud from the temporary folder. It stores each upload under
     * cloud/uploads/<method>/<name>, with its request headers in <name>.headers.
     */
    CihStubServer stub;
    /**
     * Set by whichever callback fires. JUnit makes a new instance per test, so it starts null each
     * time.
     */
    String m_strReply;

    @Before
    public void setUp() throws Exception {
        stub = TestData.startCloud(new File(folder.getRoot(), "cloud"));
    }

    @After
    public void tearDown() {
        TestData.stopCloud(stub);
    }

    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage) {
        m_strReply = iCmd + " " + bResult + " " + strCihMessage;
    }

    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage) {
        m_strReply = iCmd + " error " + strErrorMessage;
    }

    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage, Attendee attendee) {
        m_strReply = iCmd + " " + bResult + " " + strCihMessage + " " + attendee.getBadgeID();
    }

    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage, Attendee attendee) {
        m_strReply = iCmd + " error " + strErrorMessage;
    }

    String waitReply() throws Exception {
        // Returns the first reply. A second reply arriving later would overwrite the field.
        TestData.loopUntil(() -> m_strReply != null);
        return m_strReply;
    }

    File file(String strName, String strText) throws Exception {
        File file = folder.newFile(strName);
        Files.write(file.toPath(), strText.getBytes());
        return file;
    }

    String uploaded(String strPath) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), "cloud/uploads/" + strPath).toPath()));
    }

    @Test
    public void gridUpload() throws Exception {
        File zip = file("grid1.zip", "grid data");

        CihEngine.getInstance().doCihUploadGrid(this, TestData.LOGIN, TestData.PASSWORD, zip.getPath(), "grid1", 3, "1.0");

        // 7 is the reply code for grid and database uploads.
        assertEquals("7 true OK", waitReply());
        assertEquals("grid data", uploaded("iscanlist.uploadGridDatabase/grid1"));
        assertTrue(uploaded("iscanlist.uploadGridDatabase/grid1.headers").contains("Isl-sequence-number: 3"));
    }

    @Test
    public void attendeeDbUpload() throws Exception {
        File db = file("Attendee_DB.sql", "attendee data");

        CihEngine.getInstance().doCihUploadDB(this, TestData.LOGIN, TestData.PASSWORD, db.getPath(), "Attendee_DB.sql", 5, "2.1");

        assertEquals("7 true OK", waitReply());
        assertArrayEquals("attendee data".getBytes(), uploaded("iscanlist.uploadDatabase/Attendee_DB.sql").getBytes());
        String strHeaders = uploaded("iscanlist.uploadDatabase/Attendee_DB.sql.headers");
        // "custom" in Base64
        assertTrue(strHeaders, strHeaders.contains("Cih-database-type: Y3VzdG9t") && strHeaders.contains("Cih-version: 2.1"));
    }

    @Test
    public void gridAndDbUploadsQueuedTogetherKeepTheirOwnHeaders() throws Exception {
        File zip = file("grid2.zip", "grid data");
        File db = file("Attendee_DB.sql", "attendee data");

        // Both requests are queued before either reply, so each must keep its own snapshot of the
        // shared headers.
        CihEngine.getInstance().doCihUploadGrid(this, TestData.LOGIN, TestData.PASSWORD, zip.getPath(), "grid2", 3, "1.0");
        CihEngine.getInstance().doCihUploadDB(this, TestData.LOGIN, TestData.PASSWORD, db.getPath(), "Attendee_DB.sql", 5, "2.1");

        File gridHeaders = new File(folder.getRoot(), "cloud/uploads/iscanlist.uploadGridDatabase/grid2.headers");
        File dbHeaders = new File(folder.getRoot(), "cloud/uploads/iscanlist.uploadDatabase/Attendee_DB.sql.headers");
        // The test waits on the header files rather than waitReply, because both replies write the
        // same field.
        TestData.loopUntil(() -> gridHeaders.length() > 0 && dbHeaders.length() > 0);
        String strGrid = uploaded("iscanlist.uploadGridDatabase/grid2.headers");
        // 9 and 13 are the byte lengths of "grid data" and "attendee data".
        assertTrue(strGrid, strGrid.contains("Isl-sequence-number: 3") && strGrid.contains("Isl-filesize: 9"));
        String strDb = uploaded("iscanlist.uploadDatabase/Attendee_DB.sql.headers");
        assertTrue(strDb, strDb.contains("Isl-sequence-number: 5") && strDb.contains("Isl-filesize: 13"));
    }

    @Test
    public void persistData() throws Exception {
        Attendee attendee = new Attendee(new AttendeeClass("Morning shift"), "B2", "2024-03-05 08:01:00", null);
        attendee.setLate("yes");

        CihEngine.getInstance().doCihUploadPersistentData(this, TestData.LOGIN, TestData.PASSWORD, "CardID", attendee);

        // Code 14; the persistent-data listener appends the attendee's badge ID.
        assertEquals("14 true Success B2", waitReply());
        // One tab-separated line per attendee, in a file named after the attendee class.
        assertEquals("CardID\tCardID=B2\ttimestamp=2024-03-05 08:01:00\tlate=yes\n",
                new String(Files.readAllBytes(new File(folder.getRoot(), "cloud/persist/Morning shift.txt").toPath())));
    }
}
