/*
 * Starts MainActivity under Robolectric with Build.MODEL set to a handheld model, then checks that
 * the SDM's built-in reader manager finds the model's readers and that their reads arrive in the
 * app's local SCAN_DATA_EVENT broadcast. setUp clears static singletons, then makes every SDK
 * module available with an empty tag list. start sets the model, registers the receiver that fills
 * scans, and waits until the manager exists. Each test feeds a tag or barcode through the SDK
 * class's static hooks, triggers the reader by its type code where needed, and waits with
 * expectScan. The last test turns the modules off to check which readers are still counted.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alien.rfid.RFID;
import com.alien.rfid.RFIDReader;
import com.cipherlab.barcode.ReaderManager;
import com.dallatix.UHFLonger.UHFLongerManager;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SDM;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.milerio.scan.ScanService;
import com.seuic.scanner.Scanner;
import com.seuic.uhf.UHFService;
import com.uhf.api.cls.Reader;
import com.welvavex.mcs.rfid.v1.RfidManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.pda.scan.ScanThread;
import device.scanner.IScannerService;
import device.scanner.ScannerService;
import device.sdk.ScanManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Readers built into handhelds, picked by Build.MODEL: the SDM finds each model's reader(s), a trigger
 * (or the engine itself) reads what the stand-in SDK has in front of it, and the data reaches the app's
 * scan event. A reader whose module does not answer is not counted as present.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInReadersTest {

    /**
     * Held so the model loop can start a fresh activity each round. A new controller replaces the
     * previous one on every start.
     */
    ActivityController<MainActivity> controller;
    SdmHandler sdm;
    /**
     * Filled by the receiver registered in start and read by the waiting loops. Being
     * copy-on-write, it can be added to while it is read.
     */
    final List<String> scans = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // SDM keeps its instance in a static field named "instanse". Nulling it makes the next
        // start build a new SDM for the new model.
        clearStatic(SDM.class, "instanse");
        clearStatic(ReaderManager.class, "instance");
        SdmSingleton.clear();
        // Also static. Left set, a previous test's manager would be reused.
        LFR1115TabletReader.mUhfrManager = null;
        // Every module starts out answering and with no tags. The absence test turns modules off,
        // and tags added in one test must not reach the next.
        ReaderManager.setAvailable(true);
        RfidManager.setAvailable(true);
        RfidManager.clearTags();
        RFID.setAvailable(true);
        RFIDReader.clearTags();
        UHFService.setAvailable(true);
        UHFService.clearTags();
        Scanner.setAvailable(true);
        UHFLongerManager.setAvailable(true);
        UHFLongerManager.clearTags();
        ScanThread.setAvailable(true);
        Reader.setAvailable(true);
        Reader.clearTags();
        // Bluetooth is enabled for every test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static void clearStatic(Class<?> c, String name) throws Exception {
        // The name must match the declared field exactly. Otherwise getDeclaredField throws and
        // the test fails in setup.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The app starts on a device of this model; waits until the SDM has built its reader manager. */
    BuiltInReaderManager start(String model) throws Exception {
        // Set before setup so the SDM sees this model when it picks readers.
        ShadowBuild.setModel(model);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Scans delivered before this registration are not collected.
        LocalBroadcastManager.getInstance(controller.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                scans.add(intent.getStringExtra(Constants.SCAN_DATA));
            }
        }, new IntentFilter(Constants.SCAN_DATA_EVENT));
        sdm = controller.get().sdmHandler;
        // The manager does not exist right after setup. The loop runs the main looper until the
        // handler reports one.
        loopUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sdm.getBuildInReaderManager() != null;
            }
        });
        return sdm.getBuildInReaderManager();
    }

    /** Runs the main looper, time moving on, until the condition holds; fails after 10 s. */
    static void loopUntil(Callable<Boolean> condition) throws Exception {
        // Deadline of 10000 ms of wall time. The assert inside the loop fails the test once the
        // deadline has passed without the condition holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper's clock by 50 ms, running delayed posts, then sleeps
            // 5 ms of real time so other threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    void expectScan(final String code) throws Exception {
        loopUntil(new Callable<Boolean>() {
            public Boolean call() {
                return scans.contains(code);
            }
        });
    }

    @Test
    public void cipherLabRs30PassesDecodedBarcodes() throws Exception {
        BuiltInReaderManager readers = start("CipherLab RS30");
        // One reader for this model, whose type code is 1. The type code is what
        // sendScanCommandBuiltIn takes, as the other tests show.
        assertEquals(1, readers.CountBuildInReaderPresent());
        assertEquals(1, readers.getBuiltInReaderType(0));

        // The decoded barcode is expected in the app's scans with no trigger command.
        ReaderManager.decode("RS30-0001");
        expectScan("RS30-0001");
    }

    @Test
    public void junoT41ReadsOnTriggerAndInCMode() throws Exception {
        BuiltInReaderManager readers = start("Juno_T41");
        assertEquals(2, readers.getBuiltInReaderType(0));

        RfidManager.addTag("E20000000000000000001101");
        // Triggers the reader of type 2, the type reported for this model. The call is expected to
        // return 0.
        assertEquals(0, sdm.sendScanCommandBuiltIn(2));
        expectScan("E20000000000000000001101");

        // After CModeCommand(0, true), a newly added tag must arrive with no further trigger.
        readers.CModeCommand(0, true);
        RfidManager.addTag("E20000000000000000001102");
        expectScan("E20000000000000000001102");
    }

    @Test
    public void alienH450ReadsOnTrigger() throws Exception {
        BuiltInReaderManager readers = start("ALR-H450");
        assertEquals(4, readers.getBuiltInReaderType(0));

        RFIDReader.addTag("E20000000000000000002201");
        assertEquals(0, sdm.sendScanCommandBuiltIn(4));
        expectScan("E20000000000000000002201");
    }

    @Test
    public void pdt90pUhfAndBarcodeEngines() throws Exception {
        BuiltInReaderManager readers = start("PDT-90P");
        assertEquals(2, readers.CountBuildInReaderPresent());

        // The module reports the PC word before the EPC; the reader drops it.
        UHFService.addTag("3000E20000000000000000003301");
        // Example: dropping the first four hex digits, 3000, from "3000E2…3301" leaves "E2…3301",
        // the value expected.
        assertEquals(0, sdm.sendScanCommandBuiltIn(6));
        expectScan("E20000000000000000003301");

        // The barcode engine is triggered separately, as type 5.
        Scanner.present("PDT-BC-01");
        assertEquals(0, sdm.sendScanCommandBuiltIn(5));
        expectScan("PDT-BC-01");
    }

    @Test
    public void zebraTc75TakesDataWedgeBroadcasts() throws Exception {
        BuiltInReaderManager readers = start("TC75");
        assertEquals(7, readers.getBuiltInReaderType(0));

        // The scan comes as an app-wide broadcast with DataWedge's data_string extra, not a local
        // one. The reader is expected to pass it on to the local scan event.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("TC75-barcode-scan")
                .putExtra("com.symbol.datawedge.data_string", "TC75-0001"));
        expectScan("TC75-0001");
    }

    @Test
    public void janamXg3DecodesOnTrigger() throws Exception {
        // Registers the scanner binder service before start so the reader finds it. The absence
        // test makes this service unavailable instead.
        ShadowServiceManager.addBinderService("ScannerService", IScannerService.class, new ScannerService());
        BuiltInReaderManager readers = start("XG3");
        assertEquals(8, readers.getBuiltInReaderType(0));

        ScannerService.present("XG3-0001");
        assertEquals(0, sdm.sendScanCommandBuiltIn(8));
        expectScan("XG3-0001");
    }

    @Test
    public void janamXg200DecodesOnTrigger() throws Exception {
        BuiltInReaderManager readers = start("XG200");
        assertEquals(13, readers.getBuiltInReaderType(0));

        // The barcode is presented together with its symbology name.
        ScanManager.present("XG200-0001", "Code128");
        assertEquals(0, sdm.sendScanCommandBuiltIn(13));
        expectScan("XG200-0001");
    }

    @Test
    public void sg7100PistolUhfAndBarcode() throws Exception {
        BuiltInReaderManager readers = start("SG7100");
        assertEquals(2, readers.CountBuildInReaderPresent());

        UHFLongerManager.addTag("E20000000000000000004401");
        assertEquals(0, sdm.sendScanCommandBuiltIn(9));
        expectScan("E20000000000000000004401");

        ScanThread.present("SG7100-BC-01");
        assertEquals(0, sdm.sendScanCommandBuiltIn(10));
        expectScan("SG7100-BC-01");
    }

    @Test
    public void sg8108TabletUhfAndBarcode() throws Exception {
        // The scan service is started before the app, so it is running when the SDM looks for this
        // model's barcode reader.
        ScanService.start(RuntimeEnvironment.getApplication());
        BuiltInReaderManager readers = start("SG8108");
        assertEquals(2, readers.CountBuildInReaderPresent());
        // The power set for reader 0 must read back unchanged.
        readers.setPower(0, 22);
        assertEquals(22, readers.getPower(0));

        Reader.addTag("E20000000000000000005501");
        assertEquals(0, sdm.sendScanCommandBuiltIn(11));
        expectScan("E20000000000000000005501");

        ScanService.present("SG8108-BC-01");
        assertEquals(0, sdm.sendScanCommandBuiltIn(12));
        expectScan("SG8108-BC-01");
    }

    @Test
    public void sg8108StopScanWhileIdleReadsNothing() throws Exception {
        start("SG8108");
        // Stopping a reader that was never started is expected to return 0.
        assertEquals(0, sdm.sendStopScanCommandBuiltIn(11));

        // A tag added after the stop must never be reported.
        Reader.addTag("E20000000000000000005502");
        // Ten rounds, each advancing the looper 50 ms and sleeping 50 ms of real time, about 500
        // ms in all, give any read time to arrive before scans is checked as empty.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(scans.toString(), scans.isEmpty());
    }

    /** Each model's reader module made absent before the app starts: only what still answers is counted. */
    @Test
    public void readersWhoseModuleDoesNotAnswerAreNotPresent() throws Exception {
        // Turned off before any start, so each model's detection runs with its module silent.
        // Scanner is not turned off here.
        ReaderManager.setAvailable(false);
        RfidManager.setAvailable(false);
        RFID.setAvailable(false);
        UHFService.setAvailable(false);
        UHFLongerManager.setAvailable(false);
        ScanThread.setAvailable(false);
        Reader.setAvailable(false);
        ShadowServiceManager.setServiceAvailability("ScannerService", false);
        // Expected counts per model. The PDT-90P's barcode engine uses Scanner, which stays
        // available, so it still counts 1.
        Object[][] cases = {
                {"CipherLab RS30", 0}, {"Juno_T41", 0}, {"ALR-H450", 0}, {"XC1003", 0}, {"C5100", 0}, {"XG3", 0},
                // the barcode engines of these two are always there
                {"PDT-90P", 1}, {"ax6753_66_sh_n", 1}};
        for (Object[] c : cases) {
            // Cleared every round, so each model gets a fresh SDM and singleton rather than the
            // previous model's readers.
            clearStatic(SDM.class, "instanse");
            SdmSingleton.clear();
            BuiltInReaderManager readers = start((String) c[0]);
            // The model is the assertion message, so a failure names the model whose count was
            // wrong.
            assertEquals((String) c[0], c[1], readers.CountBuildInReaderPresent());
        }
    }
}
