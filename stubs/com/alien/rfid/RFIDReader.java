// Stand-in for the Alien handheld RFID SDK (com.alien.rfid): the built-in reader.
// It reads the tags a test puts in its field with addTag(); an inventory reports each tag in the field
// to the callback, at its start and when a tag comes into the field while it runs.
package com.alien.rfid;

import java.util.ArrayList;
import java.util.List;

public class RFIDReader {
    private static final List<String> field = new ArrayList<String>();
    private static RFIDReader running;
    private RFIDCallback callback;
    private boolean open = true;

    RFIDReader() {
    }

    public static void addTag(String epc) {
        RFIDReader r;
        synchronized (field) {
            field.add(epc);
            r = running;
        }
        if (r != null && r.callback != null) {
            r.callback.onTagRead(new Tag(epc));
        }
    }

    public static void clearTags() {
        synchronized (field) {
            field.clear();
        }
    }

    public String getInfo(RFIDInfo item) throws ReaderException {
        checkOpen();
        switch (item) {
            case HARDWARE_VER:
                return "stand-in";
            case FIRMWARE_VER:
                return "stand-in";
            default:
                return "stand-in module";
        }
    }

    public RFIDResult read() throws ReaderException {
        checkOpen();
        synchronized (field) {
            if (field.isEmpty()) {
                return new RFIDResult(false, null);
            }
            return new RFIDResult(true, new Tag(field.get(0)));
        }
    }

    public void inventory(RFIDCallback cb) throws ReaderException {
        checkOpen();
        List<String> tags;
        synchronized (field) {
            callback = cb;
            running = this;
            tags = new ArrayList<String>(field);
        }
        for (String epc : tags) {
            cb.onTagRead(new Tag(epc));
        }
    }

    public boolean isRunning() {
        return running == this;
    }

    public void stop() throws ReaderException {
        checkOpen();
        synchronized (field) {
            if (running == this) {
                running = null;
            }
            callback = null;
        }
    }

    public void close() {
        synchronized (field) {
            if (running == this) {
                running = null;
            }
        }
        open = false;
    }

    private void checkOpen() throws ReaderException {
        if (!open) {
            throw new ReaderException("reader closed");
        }
    }
}
