// Stand-in for the SEUIC scanner SDK (com.seuic.scanner): the built-in barcode engine.
// A test puts a barcode in front of it with present(code); each startScan() of an open, enabled
// engine decodes it once through the registered callback. setAvailable(false) makes open() fail.
package com.seuic.scanner;

public class Scanner {
    private static boolean available = true;
    private static String inView;
    private boolean open;
    private boolean enabled;
    private DecodeInfoCallBack callBack;

    Scanner() {
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void present(String barcode) {
        inView = barcode;
    }

    public boolean open() {
        open = available;
        return open;
    }

    public void close() {
        open = false;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void setDecodeInfoCallBack(DecodeInfoCallBack callBack) {
        this.callBack = callBack;
    }

    public void startScan() {
        String code = inView;
        DecodeInfoCallBack cb = callBack;
        if (open && enabled && code != null && cb != null) {
            DecodeInfo info = new DecodeInfo();
            info.barcode = code;
            cb.onDecodeComplete(info);
        }
    }
}
