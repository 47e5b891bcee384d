// Stand-in for the SEUIC UHF SDK (com.seuic.uhf): the built-in UHF module of the PDT-90P (A9).
// Tags a test puts in the field with addTag(hexEpc) are found by inventoryOnce() and, while an
// inventory runs, handed out once each by getTagIDs(). setAvailable(false) makes open() fail.
package com.seuic.uhf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UHFService {
    private static UHFService instance;
    private static boolean available = true;
    // EPC hex -> EPC bank bytes (PC word first is not kept: the bank holds the EPC only)
    private static final Map<String, byte[]> field = new LinkedHashMap<String, byte[]>();
    private final List<EPC> seen = new ArrayList<EPC>();
    private boolean open;
    private boolean inventory;
    private int power = 30;
    private String region = "FCC";

    public static synchronized UHFService getInstance() {
        if (instance == null) {
            instance = new UHFService();
        }
        return instance;
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void addTag(String epcHex) {
        UHFService s = getInstance();
        synchronized (s) {
            field.put(epcHex.toUpperCase(), hexToBytes(epcHex));
            if (s.inventory) {
                s.seen.add(epc(epcHex.toUpperCase()));
            }
        }
    }

    public static void clearTags() {
        synchronized (getInstance()) {
            field.clear();
        }
    }

    public synchronized boolean open() {
        open = available;
        return open;
    }

    public synchronized void close() {
        inventory = false;
        open = false;
    }

    public synchronized boolean inventoryOnce(EPC epc, int timeout) {
        if (!open) {
            return false;
        }
        epc.id = field.isEmpty() ? "" : field.keySet().iterator().next();
        return true;
    }

    public synchronized boolean inventoryStart() {
        if (!open) {
            return false;
        }
        inventory = true;
        seen.clear();
        for (String id : field.keySet()) {
            seen.add(epc(id));
        }
        return true;
    }

    public synchronized boolean inventoryStop() {
        if (!open) {
            return false;
        }
        inventory = false;
        return true;
    }

    // tags read since the last call
    public synchronized List<EPC> getTagIDs() {
        List<EPC> list = new ArrayList<EPC>(seen);
        seen.clear();
        return list;
    }

    public synchronized int getPower() {
        return open ? power : 0;
    }

    public synchronized boolean setPower(int power) {
        if (!open) {
            return false;
        }
        this.power = power;
        return true;
    }

    public synchronized String getRegion() {
        return open ? region : null;
    }

    public synchronized boolean setRegion(String region) {
        if (!open) {
            return false;
        }
        this.region = region;
        return true;
    }

    public synchronized String getFirmwareVersion() {
        return open ? "stand-in" : null;
    }

    // the stand-in has no temperature sensor
    public synchronized String getTemperature() {
        return null;
    }

    // bank 1 is the EPC bank: EPC starts at byte 4 (after CRC and PC words)
    public synchronized boolean readTagData(byte[] epc, byte[] pwd, int bank, int offset, int count, byte[] data) {
        byte[] mem = open && bank == 1 ? field.get(bytesToHex(epc)) : null;
        if (mem == null || offset < 4 || offset - 4 + count > mem.length) {
            return false;
        }
        System.arraycopy(mem, offset - 4, data, 0, count);
        return true;
    }

    public synchronized boolean writeTagData(byte[] epc, byte[] pwd, int bank, int offset, int count, byte[] data) {
        String id = bytesToHex(epc);
        byte[] mem = open && bank == 1 ? field.get(id) : null;
        if (mem == null || offset < 4) {
            return false;
        }
        byte[] newMem = new byte[Math.max(mem.length, offset - 4 + count)];
        System.arraycopy(mem, 0, newMem, 0, mem.length);
        System.arraycopy(data, 0, newMem, offset - 4, count);
        field.remove(id);
        field.put(bytesToHex(newMem), newMem);
        return true;
    }

    private static EPC epc(String id) {
        EPC e = new EPC();
        e.id = id;
        return e;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
