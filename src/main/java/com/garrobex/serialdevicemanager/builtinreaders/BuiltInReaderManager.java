/*
 * Builds a fixed-slot table of built-in scanners and RFID readers, chosen by substring matches on
 * Build.MODEL, and routes per-reader calls to them. The constructor fills 17 slots in a set order,
 * with null where the model does not match. It then initialises the created readers by slot number
 * and records in IndexActiveReader the slots whose readers report present. Methods with an index
 * parameter treat it as an active index, map it through IndexActiveReader to a slot and forward to
 * that reader. Most overloads without an index target active index 0, while the no-argument scan
 * start and stop methods loop over all CountReaders active readers.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.os.Build;

import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;

public class BuiltInReaderManager {

    /**
     * Slot table whose positions are fixed by the constructor's add order, from RS30 at 0 through
     * the NB801 pair at 15 and 16; the later initReader calls address readers by these same
     * positions.
     */
    ArrayList<BuiltInReader> list = new ArrayList<BuiltInReader>();
    /**
     * Maps active index to list slot; only the first CountReaders entries are filled, and the rest
     * stay 0 and so point at slot 0.
     */
    int[] IndexActiveReader;
    /**
     * Number of readers that reported present after initialisation; it bounds the loops in the
     * all-reader methods.
     */
    int CountReaders = 0;
    /**
     * Used here only to look up string resources in getStringRepresentation.
     */
    Context ctx;

    public BuiltInReaderManager(Context context) {
        ctx = context;


        // Each model check adds one entry per reader it would create, or the same number of nulls,
        // so slot positions are the same on every device; two-reader models such as PDT-90P add
        // two entries either way.
        if(Build.MODEL.contains("CipherLab RS30")) {
            list.add(new RS30(context));
        }
        else {
            list.add(null);
        }

        if(Build.MODEL.contains("Juno_T41")) {
            list.add(new T41Reader(context));
        }
        else {
            list.add(null);
        }

        if(Build.MODEL.contains("XC1003")) {
            list.add(new XC1003Reader(context));
        }
        else {
            list.add(null);
        }

        if(Build.MODEL.contains("H450")) {
            list.add(new AlienALRH450(context));
        }
        else {
            list.add(null);
        }

        if(Build.MODEL.contains("PDT-90P")) {
            list.add(new SEUICScanner(context));
            list.add(new A9UHFReader(context));
        }
        else {
            list.add(null);
            list.add(null);
        }

        if(Build.MODEL.contains("TC75")) {
            list.add(new TC75Reader(context));
        }
        else {
            list.add(null);
        }

        if(Build.MODEL.contains("XG3")) {
            list.add(new JanamXG3Reader(context));
        }
        else {
            list.add(null);
        }

        if(Build.MODEL.contains("SG7100")) {
            list.add(new LFR1102PistolReader(context));
            list.add(new LFR1102BarcodeReader(context));
        }
        else {
            list.add(null);
            list.add(null);
        }

        if(Build.MODEL.contains("SG8108")) {
            list.add(new LFR1115TabletReader(context));
            list.add(new LFR1115BarcodeReader(context));
        }
        else {
            list.add(null);
            list.add(null);
        }

        if(Build.MODEL.contains("XG200")) {
            list.add(new JanamXG200Reader(context));
        }
        else {
            list.add(null);
        }

        if(Build.MODEL.contains("C5100")) {
            list.add(new C5100Reader(context));
            list.add(new C5100BarcodeReader(context));
        }
        else {
            list.add(null);
            list.add(null);
        }

        if(Build.MODEL.contains("ax6753_66_sh_n")) {
            list.add(new NB801Reader(context));
            list.add(new NB801BarcodeReader(context));
        }
        else {
            list.add(null);
            list.add(null);
        }

        // Sized after every slot is added, so it can hold all slots even if each reader is
        // present.
        IndexActiveReader = new int[list.size()];

        // Second pass: initReader runs only on slots created for this model, addressed by the
        // fixed positions above, so these model tests must match the ones used when adding or
        // list.get returns null.
        if(Build.MODEL.contains("CipherLab RS30"))
            list.get(0).initReader();
        if(Build.MODEL.contains("Juno_T41"))
            list.get(1).initReader();
        if(Build.MODEL.contains("XC1003"))
            list.get(2).initReader();
        if(Build.MODEL.contains("H450"))
            list.get(3).initReader();
        if(Build.MODEL.contains("PDT-90P")) {
            list.get(4).initReader();
            list.get(5).initReader();
        }
        if(Build.MODEL.contains("TC75"))
            list.get(6).initReader();
        if(Build.MODEL.contains("XG3"))
            list.get(7).initReader();
        if(Build.MODEL.contains("SG7100")) {
            list.get(8).initReader();
            list.get(9).initReader();
        }
        if(Build.MODEL.contains("SG8108")) {
            list.get(10).initReader();
            list.get(11).initReader();
        }
        if(Build.MODEL.contains("XG200")) {
            list.get(12).initReader();
        }
        if(Build.MODEL.contains("C5100")) {
            list.get(13).initReader();
            list.get(14).initReader();
        }
        if(Build.MODEL.contains("ax6753_66_sh_n")) {
            list.get(15).initReader();
            list.get(16).initReader();
        }

        // Presence is read after initReader, because a reader may set its present flag there
        // (JanamXG200Reader does). Example: on a model containing "C5100" with both readers
        // present, slots 13 and 14 qualify, giving IndexActiveReader = {13, 14, 0, ...} and
        // CountReaders = 2, so active index 1 reaches C5100BarcodeReader.
        CountReaders = 0;
        for (int i = 0; i < list.size(); i++) {
            BuiltInReader r = list.get(i);
            if (r != null) {
                if (r.isReaderPresent()) {
                    SdmHandler.gLogger.putt("BuiltInReaderManager.IndexActiveReader[%d]=%d\n", CountReaders, i);
                    IndexActiveReader[CountReaders++] = i;
                }
            }
        }
    }

    /**
     * Returns the reader's type code, or 0 for an empty slot; an index at or beyond CountReaders
     * maps to slot 0, so without an RS30 it also yields 0, and an index of 17 or more throws.
     */
    public int getBuiltInReaderType(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if (r != null) {
            return r.getType();
        }
        return 0;
    }

    public int getBuiltInReaderType() {
        return getBuiltInReaderType(0);
    }

    /**
     * Recounts presence over the whole list instead of returning CountReaders, so it reflects any
     * change to a reader's present flag after construction.
     */
    public int CountBuildInReaderPresent() {
        int count = 0;
        for (BuiltInReader r : list) {
            if (r != null) {
                if (r.isReaderPresent())
                    count++;
            }
        }
        return count;
    }

    /**
     * When the slot is empty, it logs both the active index and the slot index rather than
     * failing.
     */
    public void startTriggerScan(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            r.startTriggerScan();
        else
            SdmHandler.gLogger.putt("BuiltInReaderManager.startTriggerScan[%d (%d)]. reader = null\n", index, IndexActiveReader[index]);
    }

    /**
     * Starts every active reader in active-index order.
     */
    public void startTriggerScan() {
        for(int i = 0; i < CountReaders; i++)
            startTriggerScan(i);
    }

    public void startConstantTriggerScan(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            r.startConstantTriggerScan();
    }

    public void startConstantTriggerScan() {
        for(int i = 0; i < CountReaders; i++)
            startConstantTriggerScan(i);
    }

    public void stopTriggerScan(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            r.stopTriggerScan();
    }

    public void stopTriggerScan() {
        for(int i = 0; i < CountReaders; i++)
            stopTriggerScan(i);
    }



    /**
     * Only active readers are asked; empty slots are skipped.
     */
    public void checkBatteryLevel() {
        SdmHandler.gLogger.putt("BuiltInReaderManager.checkBatteryLevel\n");

        for(int i = 0; i < CountReaders; i++) {
            SdmHandler.gLogger.putt("BuiltInReaderManager.CountReaders %d\n",CountReaders);
            BuiltInReader r = list.get(IndexActiveReader[i]);
            if (r != null) {
                SdmHandler.gLogger.putt("BuiltInReaderManager.reader %d\n", r.getType());
                r.checkBatteryLevel();
            }
        }
    }

    /**
     * Logs the slot lookup before the null check, then hands the password and data to the reader's
     * EPC write.
     */
    public void writeTagData(int index, byte[] pwd, byte[] write_data) {

        SdmHandler.gLogger.putt("BuiltInReaderManager.writeEPCTagData[%d (%d)]\n", index, IndexActiveReader[index]);
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if (r != null) {
            SdmHandler.gLogger.putt("BuiltInReaderManager.reader != null\n");
            r.writeEPCTagData(pwd, write_data);
        }
    }

    public void setPower(int index, int power) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            r.setPower(power);
    }
    public void setPower(int power) {
        setPower(0, power);
    }

    /**
     * Returns -1 for an empty slot, otherwise whatever the reader reports.
     */
    public int getPower(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.getPower();
        return -1;
    }

    public int getPower() {
        return getPower(0);
    }

    public void setTriggerScanKeyCode(int index, int value) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            r.setTriggerScanKeyCode(value);
    }

    public void setTriggerScanKeyCode(int value) {
        setTriggerScanKeyCode(0, value);
    }

    public int getTriggerScanKeyCode(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.getTriggerScanKeyCode();
        return -1;
    }

    public int getTriggerScanKeyCode() {
        return getTriggerScanKeyCode(0);
    }

    /**
     * Walks the whole slot table rather than IndexActiveReader and releases each non-null reader
     * that reports present.
     */
    public void releaseResource() {
        for(BuiltInReader r : list) {
            if(r != null) {
                if(r.isReaderPresent())
                    r.releaseReaderResource();
            }
        }
    }

    /**
     * Reads the reader's bProcInvetory field directly, giving false for an empty slot.
     */
    public boolean getProcInvetory(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.bProcInvetory;
        return false;
    }

    public boolean getProcInvetory() {
        return getProcInvetory(0);
    }

    public void setProcInvetory(int index, boolean value) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            r.bProcInvetory = value;
    }

    public void setProcInvetory(boolean value) {
        setProcInvetory(0, value);
    }

    public boolean getConstantRead(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.bConstantRead;
        return false;
    }

    public boolean getConstantRead() {
        return getConstantRead(0);
    }

    /**
     * Sets the shared bConstantRead field before calling the reader's own setConstantRead, so the
     * flag changes even for readers whose method does nothing, as in JanamXG200Reader.
     */
    public void setConstantRead(int index, boolean value) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null) {
            r.bConstantRead = value;
            r.setConstantRead(value);
        }
    }

    /**
     * Same flag update as setConstantRead, but it forwards to CModeCommand; on JanamXG200Reader,
     * true starts constant scanning and false stops it.
     */
    public void CModeCommand(int index, boolean mode) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null) {
            r.bConstantRead = mode;
            r.CModeCommand(mode);
        }
    }

    public void setConstantRead(boolean value) {
        setConstantRead(0, value);
    }

    /**
     * An empty slot gives false; otherwise the reader decides.
     */
    public boolean setRegion(int index, String value) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.setRegion(value);
        return false;
    }

    public boolean setRegion(String value) {
        return setRegion(0, value);
    }

    /**
     * Only an empty slot gives ""; a present reader's own result is passed through, which for
     * JanamXG200Reader is null, and the temperature and firmware getters below behave the same
     * way.
     */
    public String getRegion(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.getRegion();
        return "";
    }

    public String getRegion() {
        return getRegion(0);
    }

    public String getTemperature(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.getTemperature();
        return "";
    }

    public String getTemperature() {
        return getTemperature(0);
    }

    public String getFirmwareVersion(int index) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            return r.getFirmwareVersion();
        return "";
    }

    public String getFirmwareVersion() {
        return getFirmwareVersion(0);
    }

    /**
     * Does nothing for an empty slot.
     */
    public void setWakeUp(int index, boolean value) {
        BuiltInReader r = list.get(IndexActiveReader[index]);
        if(r != null)
            r.setWakeUp(value);
    }


    /**
     * Maps a type code from getBuiltInReaderType to a localized name, listed in slot order but one
     * higher: slot 13, C5100Reader, has type 14 and gets the C5100 string. Codes outside 1 to 17
     * give "".
     */
    public String getStringRepresentation(int reader_type) {
        switch(reader_type) {
            case 1:
                return ctx.getResources().getString(R.string.rs30_sdm);
            case 2:
                return ctx.getResources().getString(R.string.t41_rfid_sdm);
            case 3:
                return ctx.getResources().getString(R.string.invengo_xc_1003_sdm);
            case 4:
                return ctx.getResources().getString(R.string.alien_alr_h450_sdm);
            case 5:
                return ctx.getResources().getString(R.string.seuic_sdm);
            case 6:
                return ctx.getResources().getString(R.string.a9_uhf_sdm);
            case 7:
                return ctx.getResources().getString(R.string.tc75_sdm);
            case 8:
                return ctx.getResources().getString(R.string.xg3_sdm);
            case 9:
                return ctx.getResources().getString(R.string.r1102_sdm);
            case 10:
                return ctx.getResources().getString(R.string.r1102_barcode_sdm);
            case 11:
                return ctx.getResources().getString(R.string.r1115_tablet_sdm);
            case 12:
                return ctx.getResources().getString(R.string.r1115_barcode_sdm);
            case 13:
                return ctx.getResources().getString(R.string.xg200_sdm);
            case 14:
                return ctx.getResources().getString(R.string.c5100_sdm);
            case 15:
                return ctx.getResources().getString(R.string.c5100_barcode_sdm);
            case 16:
                return ctx.getResources().getString(R.string.nb801_tablet_sdm);
            case 17:
                return ctx.getResources().getString(R.string.nb801_barcode_sdm);
            default:
                return "";
        }
    }


}
