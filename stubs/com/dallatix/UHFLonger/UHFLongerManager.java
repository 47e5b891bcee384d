// Stand-in for the SG7100/C5100 pistol's UHF SDK (com.dallatix.UHFLonger), under the names its caller uses:
// static a() opens the module, c() runs one inventory round and gives the EPCs read, a(short) sets
// the power, b() closes. A test puts tags in the field with addTag(hexEpc); setAvailable(false) makes a() fail.
package com.dallatix.UHFLonger;

import java.util.ArrayList;
import java.util.List;

public class UHFLongerManager {
    private static boolean available = true;
    private static final List<String> field = new ArrayList<String>();
    private boolean open = true;
    private short power = 30;

    private UHFLongerManager() {
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void addTag(String epc) {
        synchronized (field) {
            field.add(epc);
        }
    }

    public static void clearTags() {
        synchronized (field) {
            field.clear();
        }
    }

    public static UHFLongerManager a() throws Exception {
        if (!available) {
            throw new Exception("UHF module not found");
        }
        return new UHFLongerManager();
    }

    public List<String> c() {
        synchronized (field) {
            return open ? new ArrayList<String>(field) : null;
        }
    }

    public boolean a(short power) {
        if (!open) {
            return false;
        }
        this.power = power;
        return true;
    }

    public void b() {
        open = false;
    }
}
