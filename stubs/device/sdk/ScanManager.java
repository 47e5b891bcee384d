// Stand-in for the Point Mobile scanner SDK (device.sdk): the XG200's scanner service.
// A test puts a barcode in front of the engine with present(code, symbology). While decoding and the
// trigger are enabled and the trigger is on, it is decoded: the result is kept for aDecodeGetResult()
// and the "device.common.USERMSG" broadcast is sent; in trigger mode 0 (single) the trigger then goes off.
package device.sdk;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import device.common.DecodeResult;

public class ScanManager {
    private static ScanManager current;
    private static String inView;
    private static String inViewSym = "";
    private final Map<Integer, Integer> symEnable = new HashMap<Integer, Integer>();
    private String lastValue = "";
    private String lastSym = "";
    private int triggerMode, triggerEnable = 1, triggerOn, resultType = 2, decodeEnable = 1;
    private int beep, led, vibrator, vibratorSuccess, vibratorFail, aim, illum = 1;

    public ScanManager() {
        current = this;
    }

    public static void present(String barcode, String symbology) {
        inView = barcode;
        inViewSym = symbology;
        ScanManager m = current;
        if (m != null) {
            m.decodeIfTriggered();
        }
    }

    private synchronized void decodeIfTriggered() {
        if (decodeEnable != 1 || triggerEnable != 1 || triggerOn != 1 || inView == null) {
            return;
        }
        lastValue = inView;
        lastSym = inViewSym;
        if (triggerMode == 0) {
            triggerOn = 0;
        }
        if (resultType == 0) {
            ActivityThread.currentApplication().sendBroadcast(new Intent("device.common.USERMSG"));
        }
    }

    public synchronized void aDecodeGetResult(DecodeResult result) {
        result.decodeValue = lastValue;
        result.symName = lastSym;
    }

    public synchronized int aDecodeGetTriggerMode() { return triggerMode; }
    public synchronized void aDecodeSetTriggerMode(int v) { triggerMode = v; }
    public synchronized int aDecodeGetTriggerEnable() { return triggerEnable; }
    public synchronized void aDecodeSetTriggerEnable(int v) { triggerEnable = v; if (v == 0) triggerOn = 0; }
    public synchronized void aDecodeSetTriggerOn(int v) { triggerOn = v; decodeIfTriggered(); }
    public synchronized int aDecodeGetResultType() { return resultType; }
    public synchronized void aDecodeSetResultType(int v) { resultType = v; }
    public synchronized int aDecodeGetDecodeEnable() { return decodeEnable; }
    public synchronized void aDecodeSetDecodeEnable(int v) { decodeEnable = v; }
    public synchronized int aDecodeSymGetEnable(int id) { Integer v = symEnable.get(id); return v == null ? 0 : v; }
    public synchronized void aDecodeSymSetEnable(int id, int v) { symEnable.put(id, v); }
    public synchronized int aDecodeGetBeepEnable() { return beep; }
    public synchronized void aDecodeSetBeepEnable(int v) { beep = v; }
    public synchronized int aDecodeGetLedEnable() { return led; }
    public synchronized void aDecodeSetLedEnable(int v) { led = v; }
    public synchronized int aDecodeGetVibratorEnable() { return vibrator; }
    public synchronized void aDecodeSetVibratorEnable(int v) { vibrator = v; }
    public synchronized int aDecodeGetVibratorSuccessInterval() { return vibratorSuccess; }
    public synchronized void aDecodeSetVibratorSuccessInterval(int v) { vibratorSuccess = v; }
    public synchronized int aDecodeGetVibratorFailInterval() { return vibratorFail; }
    public synchronized void aDecodeSetVibratorFailInterval(int v) { vibratorFail = v; }
    public synchronized int aDecodeGetAimOn() { return aim; }
    public synchronized void aDecodeSetAimOn(int v) { aim = v; }
    public synchronized int aDecodeGetIllumOn() { return illum; }
    public synchronized void aDecodeSetIllumOn(int v) { illum = v; }
}
