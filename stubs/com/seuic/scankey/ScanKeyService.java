// Stand-in for the SEUIC scan-key service SDK (com.seuic.scankey): the device's hardware keys.
// A test presses a key with press(keyCode); callbacks registered for that key get onKeyDown/onKeyUp.
package com.seuic.scankey;

import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScanKeyService {
    private static ScanKeyService instance;
    private final Map<IKeyEventCallback, String> callbacks = new LinkedHashMap<IKeyEventCallback, String>();

    public static synchronized ScanKeyService getInstance() {
        if (instance == null) {
            instance = new ScanKeyService();
        }
        return instance;
    }

    public synchronized void registerCallback(IKeyEventCallback cb, String keys) {
        callbacks.put(cb, "," + keys.replace(" ", "") + ",");
    }

    public synchronized void unregisterCallback(IKeyEventCallback cb) {
        callbacks.remove(cb);
    }

    public static void press(int keyCode) throws RemoteException {
        Map<IKeyEventCallback, String> copy;
        synchronized (getInstance()) {
            copy = new LinkedHashMap<IKeyEventCallback, String>(getInstance().callbacks);
        }
        for (Map.Entry<IKeyEventCallback, String> e : copy.entrySet()) {
            if (e.getValue().contains("," + keyCode + ",")) {
                e.getKey().onKeyDown(keyCode);
                e.getKey().onKeyUp(keyCode);
            }
        }
    }
}
