// Stand-in for the SG8108's barcode scan service, which is driven by broadcasts
// (see LFR1115ScanUtil) and sends each decoded barcode in the "com.milerio.SCAN" broadcast as bytes
// under "data". A test starts it with start(context) and puts a barcode in front of the engine with
// present(code); each scan request of the powered engine decodes it once.
package com.milerio.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.nio.charset.StandardCharsets;

public class ScanService extends BroadcastReceiver {
    private static String inView;
    private boolean powered;
    private int mode;

    public static ScanService start(Context context) {
        ScanService s = new ScanService();
        IntentFilter filter = new IntentFilter("com.milerio.scan.INIT");
        filter.addAction("com.milerio.scan.SET_MODE");
        filter.addAction("com.milerio.scan.START");
        filter.addAction("com.milerio.scan.CLOSE");
        context.getApplicationContext().registerReceiver(s, filter);
        return s;
    }

    public static void present(String barcode) {
        inView = barcode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.milerio.scan.INIT".equals(action)) {
            powered = true;
        } else if ("com.milerio.scan.CLOSE".equals(action)) {
            powered = false;
        } else if ("com.milerio.scan.SET_MODE".equals(action)) {
            mode = intent.getIntExtra("mode", 0);
        } else if ("com.milerio.scan.START".equals(action)) {
            String code = inView;
            if (powered && mode == 0 && code != null) {
                Intent result = new Intent("com.milerio.SCAN");
                result.putExtra("data", code.getBytes(StandardCharsets.US_ASCII));
                context.sendBroadcast(result);
            }
        }
    }
}
