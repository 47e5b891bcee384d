// Stand-in for the Janam XG3's scanner system service ("ScannerService", reached by ServiceManager).
// A test registers it, e.g. ShadowServiceManager.addService("ScannerService", new ScannerService()),
// and puts a barcode in front of the engine with present(code). While the API is initialised, decoding
// is on and the trigger is on, the code is decoded and "device.scanner.USERMSG" is broadcast
// (result type 0); in trigger mode 1 (single) the trigger then goes off, mode 2 keeps it on.
package device.scanner;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ScannerService extends IScannerService.Stub {
    private static ScannerService current;
    private static String inView;
    private final Map<Integer, Integer> symEnable = new HashMap<Integer, Integer>();
    private boolean init;
    private int decodeEnable, resultType, triggerMode, triggerOn;
    private String lastValue = "";

    public ScannerService() {
        current = this;
    }

    public static void present(String barcode) {
        inView = barcode;
        ScannerService s = current;
        if (s != null) {
            s.decodeIfTriggered();
        }
    }

    private synchronized void decodeIfTriggered() {
        if (!init || decodeEnable != 1 || triggerOn != 1 || triggerMode == 0 || inView == null) {
            return;
        }
        lastValue = inView;
        if (triggerMode == 1) {
            triggerOn = 0;
        }
        if (resultType == 0) {
            ActivityThread.currentApplication().sendBroadcast(new Intent("device.scanner.USERMSG"));
        }
    }

    @Override public synchronized void aDecodeAPIInit() { init = true; }
    @Override public synchronized void aDecodeAPIDeinit() { init = false; }
    @Override public synchronized void aDecodeSetDecodeEnable(int enable) { decodeEnable = enable; }
    @Override public synchronized void aDecodeSetResultType(int type) { resultType = type; }
    @Override public synchronized void aDecodeSetTriggerMode(int mode) { triggerMode = mode; if (mode == 2) triggerOn = 1; decodeIfTriggered(); }
    @Override public synchronized void aDecodeSetTriggerOn(int on) { triggerOn = on; decodeIfTriggered(); }
    @Override public synchronized void aDecodeSymSetEnable(int id, int enable) { symEnable.put(id, enable); }
    @Override public synchronized void aDecodeGetResult(DecodeResult result) { result.decodeValue = lastValue; }
}
