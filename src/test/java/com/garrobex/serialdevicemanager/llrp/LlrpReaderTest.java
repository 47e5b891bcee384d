/*
 * Drives SioLLRP end to end against an LlrpStubReader listening on the loopback address. Readers
 * are added the way the add dialog does it, then connected and configured, and their tag reports
 * reach the main screen, which checks in roster attendees. Two local receivers record every scan
 * broadcast and every reader-state, scan-finished and tag-data event, and the tests poll these
 * lists with TestData.loopUntil. The singletons are reset before each test so each one starts from
 * fresh instances. Per-antenna RSSI thresholds, a failed connect and a subnet search are also
 * covered.
 */
package com.garrobex.serialdevicemanager.llrp;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrobex.llrpstub.LlrpStubReader;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.SDM;
import com.garrobex.mobileattendance.TestData;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.SdmTestSupport;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.ThresholdLlrpRSSI;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LLRP network readers added by address or found by a subnet search, with the stand-in reader on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LlrpReaderTest {

    /**
     * A loopback address, so the LLRP connection reaches the reader object running in the same
     * process.
     */
    static final String READER = "127.0.0.1";
    LlrpStubReader reader;
    ActivityController<MainActivity> controller;
    SioLLRP llrp;
    /**
     * The receivers append while polling code iterates these lists; copy-on-write iteration works
     * on a snapshot and never throws ConcurrentModificationException.
     */
    final List<String> scans = new CopyOnWriteArrayList<>();
    final List<Intent> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Reflection nulls the private static singleton fields of SDM and SioLLRP, using the field
        // names as they are spelled there, so getInstance builds new objects for this test's
        // activity.
        for (Object[] f : new Object[][]{{SDM.class, "instanse"}, {SioLLRP.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        SdmSingleton.clear();
        // The static LLRP handler is cleared as well, so no handler from an earlier test's
        // activity receives messages.
        LLRPhelper.handlerLLRP = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // A roster of four EPCs with names in dock.sql; the tests expect check-ins by exactly
        // these EPCs.
        TestData.makeRoster("dock.sql", true, new String[][]{{"E20000000000000000000A01", "Alice"},
                {"E20000000000000000000A02", "Bob"}, {"E20000000000000000000B01", "Carol"}, {"E20000000000000000000B02", "Dan"}});
        // nanoTime keeps the session name distinct for each test.
        TestData.setCurrentSession("dock-" + System.nanoTime(), "dock.sql");
        // setup() takes the activity through create, start and resume, so the receivers below are
        // registered on a live context.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Context context = controller.get();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                scans.add(intent.getStringExtra(Constants.SCAN_DATA));
            }
        }, new IntentFilter(Constants.SCAN_DATA_EVENT));
        // The three LLRP actions are raw strings the reader code broadcasts; hasState and the
        // scan-finished checks later filter this single list by action.
        IntentFilter filter = new IntentFilter("llrp_reader_state_event");
        filter.addAction("llrp_scan_finished_event");
        filter.addAction("llrp_tag_data_event");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent);
            }
        }, filter);
        // Fetched after the activity is set up, so the instance is created after the reset above.
        llrp = SioLLRP.getInstance();
    }

    @After
    public void tearDown() {
        // The activity is torn down first, then the reader's listening socket is closed; reader
        // stays null in tests that never start one.
        controller.pause().stop().destroy();
        if (reader != null)
            reader.close();
    }

    /** As the "Add LLRP reader" dialog does: remember the address, alias and type (0 LLRP, 1 xArray), then connect it. */
    int addReader(String address, int type) {
        // ConnectLLRP reads these fields, so they must be set before the call; type index 0 or 1
        // picks the entry in listLlrpType.
        llrp.lastLllrpAddress = address;
        llrp.lastLllrpAlias = "Dock door";
        llrp.lastLllrpType = llrp.listLlrpType.get(type);
        // A return of 0 means the connect was started; success or failure arrives later as state
        // events.
        return controller.get().sdmHandler.ConnectLLRP(address, "Dock door");
    }

    /**
     * Returns true if any recorded state event for this address carries the given state code.
     */
    boolean hasState(String address, int state) {
        for (Intent i : events)
            if (i.getAction().equals("llrp_reader_state_event") && address.equals(i.getStringExtra("address"))
                    && i.getIntExtra("state", -1) == state)
                return true;
        return false;
    }

    void connectStandIn() throws Exception {
        // The reader binds the default LLRP port before the connect, so the connect finds a
        // listener.
        reader = new LlrpStubReader(LlrpStubReader.DEFAULT_PORT);
        assertEquals(0, addReader(READER, 0));
        // Waits until the reader has exactly one started client session and the app has broadcast
        // state 6 for the address; the two are checked separately because one is seen by the
        // reader and the other by the app.
        TestData.loopUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reader.startedClients() == 1 && hasState(READER, 6);
            }
        });
    }

    /**
     * Polls until the given EPC has appeared in a scan broadcast.
     */
    void waitForScan(final String epc) throws Exception {
        TestData.loopUntil(new Callable<Boolean>() {
            public Boolean call() {
                return scans.contains(epc);
            }
        });
    }

    @Test
    public void addedReaderIsConfiguredAndItsTagsCheckIn() throws Exception {
        connectStandIn();
        // The reader records commands in arrival order: the old ROSpec is deleted, then the new
        // one is added, enabled and started.
        assertEquals(Arrays.asList("DELETE_ROSPEC", "ADD_ROSPEC", "ENABLE_ROSPEC", "START_ROSPEC"), reader.received);
        // After configuration the device list entry must report state 3, the same value the subnet
        // search test expects.
        assertEquals(3, DeviceListSingleton.getInstance().getDevice(READER).getDeviceState());

        reader.reportTag("E20000000000000000000A01", 1, -40);
        reader.reportTag("E20000000000000000000A02", 2, -55);
        // Waiting only for the second tag is enough because scans keep report order, which the
        // next assertion checks.
        waitForScan("E20000000000000000000A02");

        assertEquals(Arrays.asList("E20000000000000000000A01", "E20000000000000000000A02"), scans);
        MainActivity activity = controller.get();
        // The status line shows only the latest check-in, so it names the second tag's attendee.
        assertEquals("Checked in: Bob", ((TextView) activity.findViewById(R.id.main_status)).getText().toString());
        List<String> shown = TestData.texts(activity.findViewById(R.id.attendee_list));
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob"));
    }

    @Test
    public void addedXArrayReaderConnectsThroughTheOctaneSdkAndItsTagsCheckIn() throws Exception {
        reader = new LlrpStubReader(LlrpStubReader.DEFAULT_PORT);
        // Type index 1 selects the second entry of listLlrpType; the same reader and the same
        // client and state-6 conditions apply.
        assertEquals(0, addReader(READER, 1));
        TestData.loopUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reader.startedClients() == 1 && hasState(READER, 6);
            }
        });

        reader.reportTag("E20000000000000000000B01", 3, -45);
        waitForScan("E20000000000000000000B01");
        assertEquals("Checked in: Carol", ((TextView) controller.get().findViewById(R.id.main_status)).getText().toString());
    }

    @Test
    public void tagsBelowAnAntennasRssiThresholdAreDropped() throws Exception {
        connectStandIn();
        // the row's settings button, then ANT #2 in the spinner and its seek bar at -60 dBm
        ActivityController<DeviceManagerActivity> dm = SdmTestSupport.openDeviceManager(controller.get());
        // requestDeviceSettings opens the threshold screen for this reader, and next() fetches it.
        dm.get().requestDeviceSettings(READER);
        ActivityController<ThresholdLlrpRSSI> screen = SdmTestSupport.next(ThresholdLlrpRSSI.class);
        ((Spinner) screen.get().findViewById(R.id.spinnerAnt)).setSelection(1);
        // Idling lets the spinner's selection reach the screen before the seek bar moves, so the
        // threshold is applied to the second antenna.
        SdmTestSupport.idle();
        ((SeekBar) screen.get().findViewById(R.id.seekBar)).setProgress(40);
        // while the screen is open its list shows the tags; one read at the threshold empties it
        ListView rows = (ListView) screen.get().findViewById(R.id.lvThresholdData);
        // A read at -50 dBm on antenna 2 is above the threshold, so the list gains one row.
        reader.reportTag("E20000000000000000000B02", 2, -50);
        TestData.loopUntil(() -> rows.getCount() == 1);
        reader.reportTag("E20000000000000000000B02", 2, -60);
        // Waiting for the second tag-data event makes sure the -60 dBm report was handled before
        // the rows are counted.
        TestData.loopUntil(() -> events.stream().filter(i -> i.getAction().equals("llrp_tag_data_event")).count() == 2);
        assertEquals(0, rows.getCount());
        // Both screens are closed before the next reports, so these tags are handled by the main
        // scanning path.
        screen.pause().stop().destroy();
        dm.pause().stop().destroy();

        // Antenna 2 drops the -70 read and passes the -50 one; antenna 1 has no threshold here, so
        // its -70 read passes, leaving scans as B02 then A01.
        reader.reportTag("E20000000000000000000B01", 2, -70);
        reader.reportTag("E20000000000000000000B02", 2, -50);
        reader.reportTag("E20000000000000000000A01", 1, -70);
        // A01 is reported last, so seeing it means the earlier reports were handled too.
        waitForScan("E20000000000000000000A01");

        assertEquals(Arrays.asList("E20000000000000000000B02", "E20000000000000000000A01"), scans);
    }

    @Test
    public void thresholdsHoldAfterTheMainScreenIsRecreated() throws Exception {
        // The main screen is recreated before any reader is connected.
        controller.recreate();
        // Fetched again after recreate, so the test works with the instance in use after the new
        // activity starts.
        llrp = SioLLRP.getInstance();
        connectStandIn();
        // as the threshold screen sets ANT #2 to -60 dBm
        assertEquals(0, llrp.thresholdRSSI(READER, 2, -60));

        // The -70 read on antenna 2 is below its -60 threshold and is dropped; the antenna 1 read
        // passes, so exactly one EPC is scanned and checked in.
        reader.reportTag("E20000000000000000000B01", 2, -70);
        reader.reportTag("E20000000000000000000B02", 1, -40);
        waitForScan("E20000000000000000000B02");
        assertEquals(Collections.singletonList("E20000000000000000000B02"), scans);
        assertEquals("Checked in: Dan", ((TextView) controller.get().findViewById(R.id.main_status)).getText().toString());
    }

    @Test
    public void addressWithoutReaderFailsToConnect() throws Exception {
        // Nothing listens on this loopback address, so the connect attempt must fail.
        final String address = "127.0.0.2";
        assertEquals(0, addReader(address, 0));
        TestData.loopUntil(new Callable<Boolean>() {
            public Boolean call() {
                // State 1 is the failure report the test waits for.
                return hasState(address, 1);
            }
        });

        // The failure event is expected to be the last one recorded, with a message that starts
        // with "Connect: ".
        Intent failed = events.get(events.size() - 1);
        assertTrue(failed.getStringExtra("message"), failed.getStringExtra("message").startsWith("Connect: "));
        // No state-3 event may appear, and the device list entry must not report state 3 either.
        assertTrue(!hasState(address, 3));
        assertTrue(DeviceListSingleton.getInstance().getDevice(address).getDeviceState() != 3);
    }

    @Test
    public void subnetSearchFindsTheReader() throws Exception {
        reader = new LlrpStubReader(LlrpStubReader.DEFAULT_PORT);
        llrp.lastLllrpAlias = "Found";
        llrp.lastLllrpAddress = READER;
        // The search starts from READER with LLRP parameters, and a return of 0 means it started.
        assertEquals(0, llrp.startSearchReader(READER, new LlrpParams(READER, LLRP_TYPE.LLRP)));
        // The probes run in the background; the main looper is held until the reader is configured,
        // so its "connected" report is queued before the later probes' failures.
        long end = System.currentTimeMillis() + 20000;
        // The test thread sleeps without idling the looper, for at most 20 s of real time, until
        // the reader has seen a client session.
        while (reader.startedClients() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // Only then is the looper run until a scan-finished event has been recorded.
        TestData.loopUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i : events)
                    if (i.getAction().equals("llrp_scan_finished_event"))
                        return true;
                return false;
            }
        });

        // The last scan-finished event is the one checked, in case more than one was broadcast.
        Intent finished = null;
        for (Intent i : events)
            if (i.getAction().equals("llrp_scan_finished_event"))
                finished = i;
        // A final state of 0 carrying the reader's address, together with device state 3, shows
        // the search ended on the found reader.
        assertEquals(0, finished.getIntExtra("state", -1));
        assertEquals(READER, finished.getStringExtra("address"));
        assertEquals(3, DeviceListSingleton.getInstance().getDevice(READER).getDeviceState());
    }
}
