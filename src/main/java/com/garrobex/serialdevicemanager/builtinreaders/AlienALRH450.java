/*
 * Wraps a handheld RFID reader from the RFID library behind the BuiltInReader contract. initReader
 * opens the reader and reads its hardware, firmware and module id strings; a null answer clears
 * the handle, so isReaderPresent reports false. Trigger and mode calls all route to three private
 * helpers: triggerScan does one read after stopping any running inventory, startConstantScan
 * starts a callback-driven inventory, and stopConstantScan halts it. Tags from both paths go
 * through synchronized addTag, which posts the EPC under BUILTIN_ALIEN. releaseReaderResource
 * closes and drops the handle.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

import com.alien.rfid.RFID;
import com.alien.rfid.RFIDCallback;
import com.alien.rfid.RFIDInfo;
import com.alien.rfid.RFIDReader;
import com.alien.rfid.RFIDResult;
import com.alien.rfid.ReaderException;
import com.alien.rfid.Tag;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class AlienALRH450 extends BuiltInReader
{
    /**
     * Null until initReader opens a reader, and null again after releaseReaderResource; every scan
     * helper checks it, so calls made before init or after release return without touching
     * hardware.
     */
    private RFIDReader reader = null;

    AlienALRH450(Context context)
    {
        super(context);

        // The type code selects the display name in getName and is the channel id passed to
        // postScanData for every tag.
        type = BUILTIN_ALIEN;
    }
    @Override
    protected void initReader() {
        try
        {
            // If open or any getInfo call throws ReaderException, the catch runs and bBuiltItReady
            // stays false.
            reader = RFID.open();
            String rfidHardwareVersion = reader.getInfo(RFIDInfo.HARDWARE_VER);
            SdmHandler.gLogger.putt("++++++ AlienALRH450 rfidHardwareVersion %s ++++++\n", rfidHardwareVersion);
            String rfidFirmwareVersion = reader.getInfo(RFIDInfo.FIRMWARE_VER);
            SdmHandler.gLogger.putt("++++++ AlienALRH450 rfidFirmwareVersion %s ++++++\n", rfidFirmwareVersion);
            String rfidModuleId = reader.getInfo(RFIDInfo.MODULE_ID);
            SdmHandler.gLogger.putt("++++++ AlienALRH450 rfidModuleId %s ++++++\n", rfidModuleId);
            // A null info string means the module did not answer, so the handle is dropped and
            // isReaderPresent returns false from then on.
            if (rfidHardwareVersion == null || rfidFirmwareVersion == null || rfidModuleId == null) {
                this.reader = null;
                SdmHandler.gLogger.putt("++++++ AlienALRH450 reader manager set NULL ++++++\n");
            }
            SdmHandler.gLogger.putt("++++++ AlienALRH450 reader manager NOT NULL ++++++\n");
            bBuiltItReady = true;

        }
        catch (ReaderException e) {
            SdmHandler.gLogger.putt("++++++ AlienALRH450 reader manager NULL ++++++\n");

        }
    }


    @Override
    protected void startTriggerScan()
    {
        SdmHandler.gLogger.putt(" AlienALRH450  startTriggerScan\n");
        // triggerScan stops any running inventory first, so a trigger press during constant mode
        // switches to a single read.
        triggerScan();
    }

    @Override
    protected void startConstantTriggerScan()
    {
        SdmHandler.gLogger.putt(" AlienALRH450  startConstantTriggerScan\n");
        startConstantScan();
    }

    @Override
    protected void checkBatteryLevel()
    {
        SdmHandler.gLogger.putt("AlienALRH450. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void stopTriggerScan()
    {
        SdmHandler.gLogger.putt(" AlienALRH450  stopTriggerScan\n");
        stopConstantScan();
    }

    @Override
    protected int getPower() {
        SdmHandler.gLogger.putt(" AlienALRH450  getPower NOT IMPLEMENTED FOR THIS SCANNER\n");

        // Returns the value last stored by setPower, or 0 if it was never set, since int fields
        // default to zero.
        return power;
    }

    @Override
    public void setPower(int power) {
        // The value is only kept in the inherited field for getPower to return.
        this.power = power;
        SdmHandler.gLogger.putt(" AlienALRH450  setPower NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected boolean isReaderPresent()
    {
        // Reports only whether the handle exists, independent of bBuiltItReady.
        return this.reader != null;
    }

    @Override
    protected int getType() {
        return type;
    }

    @Override
    protected String getName() {

        return builtInTypeToName(context, type);
    }

    @Override
    protected boolean setRegion(String region) {
        return false;
    }

    @Override
    protected String getRegion() {
        return null;
    }

    @Override
    protected String getTemperature() {
        return null;
    }

    @Override
    protected String getFirmwareVersion() {
        return null;
    }

    @Override
    protected int getTriggerScanKeyCode() {
        return triggerScanKeyCode;
    }

    @Override
    protected void setTriggerScanKeyCode(int triggerScanKeyCode) {
        this.triggerScanKeyCode = triggerScanKeyCode;
    }

    @Override
    protected void setConstantRead(boolean flag) {
        return;
    }

    @Override
    protected void CModeCommand(boolean flag) {
        SdmHandler.gLogger.putt("AlienALRH450 [bBuiltItReady:%B] CModeCommand: %B\n", bBuiltItReady, flag);
        // true starts inventory and false stops it; both helpers return early when there is no
        // reader or it is already in the requested state, so repeated commands do nothing extra.
        if (flag) {
            startConstantScan();
        } else {
            stopConstantScan();
        }
    }

    @Override
    protected void setWakeUp(boolean wakeUp)
    {
        SdmHandler.gLogger.putt("AlienALRH450. setWakeUp not implemented\n");

    }

    @Override
    protected void writeEPCTagData(byte[] epc, byte[] data)
    {
        SdmHandler.gLogger.putt("AlienALRH450. writeEPCTagData not implemented\n");

    }

    @Override
    protected void releaseReaderResource()
    {
        // The null check lets this be called more than once; clearing the field afterwards makes
        // every scan helper return early.
        if(this.reader != null) {
            this.reader.close();
        }
        this.reader = null;
    }

    private void triggerScan()
    {
        SdmHandler.gLogger.putt(" AlienALRH450  triggerScan\n");
        // Stopping first means the single read below is issued to a reader that is not running an
        // inventory.
        stopConstantScan();

        // single synchronous read
        try{
            SdmHandler.gLogger.putt(" AlienALRH450  triggerScan2\n");
            // Like the constant-scan paths, this returns quietly when no reader is present.
            if (reader == null) {
                return;
            }
            // Only a successful result is cast to a Tag and posted; a failed result is dropped
            // without a log line.
            RFIDResult result = reader.read();
            if(result.isSuccess()){
                addTag((Tag) result.getData());
            }
        } catch (ReaderException e) {
            SdmHandler.gLogger.putt(" AlienALRH450  triggerScan read exception %s\n", e.getMessage());
        }
    }
    private void startConstantScan() {
        SdmHandler.gLogger.putt(" AlienALRH450  startConstantScan\n");
        // The isRunning check keeps a second inventory from being started while one is already
        // active.
        if(this.reader == null || this.reader.isRunning())
        {
            return;
        }

        try{
            SdmHandler.gLogger.putt(" AlienALRH450  startConstantScan2\n");
            // The callback fires once per tag the inventory reports and feeds addTag until
            // stopConstantScan calls stop.
            this.reader.inventory(new RFIDCallback(){

                @Override
                public void onTagRead(Tag tag) {
                    addTag(tag);
                }
            });
        } catch (ReaderException e) {
            SdmHandler.gLogger.putt(" AlienALRH450  startConstantScan invetory exception %s\n", e.getMessage());
        }
    }

    private void stopConstantScan() {
        SdmHandler.gLogger.putt(" AlienALRH450  stopConstantScan\n");
        // With no reader or no inventory running there is nothing to stop.
        if(this.reader == null || !this.reader.isRunning())
        {
            return;
        }
        try
        {
            SdmHandler.gLogger.putt(" AlienALRH450  stopConstantScan2\n");
            this.reader.stop();
        } catch (ReaderException e) {
            SdmHandler.gLogger.putt(" AlienALRH450  stopConstantScan stop exception %s\n", e.getMessage());
        }
    }

    /**
     * Synchronized because both the inventory callback and triggerScan deliver tags here, so
     * postScanData calls are serialized; a tag whose EPC is the empty string is skipped.
     */
    public synchronized void addTag(Tag tag)
    {
        SdmHandler.gLogger.putt(" AlienALRH450  addTag\n");
        if (tag.getEPC().isEmpty())
        {
            return;
        }
        String epc = tag.getEPC();
        if (epc != null)
        {
            postScanData(BUILTIN_ALIEN, epc);
        }
    }
}
