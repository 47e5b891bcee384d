package com.garrobex.scanners;

import com.garrobex.loggerlib.Logger;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** An idChamp-1128 UHF reader on SPP: its text lines, fed to the scanner the name selects. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class TmpTmpIdChampUhfReaderTest implements ScannerCallbacks {

    final List<String> posted = new ArrayList<>();
    final ScannerHandler reader = new ScannerHandler("00:11:22:33:44:77", "idChamp-1128", "", this,
            1, new Logger(), RuntimeEnvironment.getApplication());

    @Override
    public void SendMessage(String address, int msgKey, int arg2, Object obj) {
        if (msgKey == 115)
            posted.add(new String((byte[]) obj));
    }

    @Override
    public void MgapPushVariable(String address, String name, String value) {
    }

    @After
    public void tearDown() {
        reader.releaseResource();
    }

    void receive(String strLine) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(0);
        buffer.append(strLine.getBytes(), 0, strLine.length());
        reader.attach(buffer);
        reader.parse();
    }

    @Test
    public void barcodeBeforeSetupAndTagAfterIt() {
        assertEquals(17, reader.getScannerType());

        // Before setup only barcode lines are posted.
        receive("EP: 3000E2001234\r\n");
        receive("BC:0123456\r\n");
        assertEquals("[0123456]", posted.toString());
        posted.clear();

        reader.startConfig();
        receive("CS: .sa -s usr\r\n");
        receive("EP: 3000E2001234\r\n");
        assertEquals("[3000E2001234]", posted.toString());
    }
}
