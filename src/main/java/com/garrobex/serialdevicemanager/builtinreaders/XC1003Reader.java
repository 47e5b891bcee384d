/*
 * Adapts a built-in RFID reader library to the BuiltInReader interface. initReader obtains the
 * library's reader instance only on a matching device model, registers an event listener and
 * connects. Connection events from that listener set bBuiltItReady, which startConstantTriggerScan
 * requires. On connect, the listener also logs power data and stores the reader's serial number as
 * the firmware version. Tag reads arrive through the listener and are forwarded with postScanData
 * under type 3. Power, region, wake-up, battery and tag writing only log a message or return fixed
 * or stored values, and releaseReaderResource undoes the listener, the connection and the manager
 * in that order.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.os.Build;

import com.ellevio.lib.dev.ATRfidManager;
import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class XC1003Reader extends BuiltInReader {

    /**
     * Static, so every instance shares it. It stays null unless initReader obtained an instance,
     * and each scan and release method checks it for null before use.
     */
    public static ATRfidReader atRfidReader = null;
    RfidReaderEventListener pRfidReaderEventListener;
    /**
     * Starts empty and is replaced by the serial number read on the Connected event;
     * getFirmwareVersion returns whatever it holds at the time.
     */
    String version="";

    XC1003Reader(Context context){
        super(context);
        // Type 3 is also the code passed to postScanData for each tag and the key getName uses to
        // look up the display name.
        type = 3;
    }

    @Override
    protected void initReader() {
        // The reader is only requested when Build.MODEL contains this text. On any other device
        // atRfidReader keeps its current value, which is null on first use, and bReaderPresent
        // ends up false.
        if(Build.MODEL.contains("XC1003")) {
            try {
                atRfidReader = ATRfidManager.getInstance2();
            } catch (Exception e) {
                SdmHandler.gLogger.putt("XC1003Reader init exception: %s\n" , e.getMessage().toString());
            }
        }

        if (atRfidReader != null) {
            bReaderPresent = true;
            pRfidReaderEventListener = new MyRfidReaderEventListener();
            // The listener is attached before connect2, so state changes caused by the connection
            // can reach it and set bBuiltItReady.
            atRfidReader.addEventListener(pRfidReaderEventListener);

            // The boolean result is only logged. Readiness for constant scanning comes from the
            // Connected event, not from this return value.
            boolean ret = atRfidReader.connect2();
            SdmHandler.gLogger.putt(" XC1003Reader  atRfidReader.connect() %b\n", ret);

        } else {
            SdmHandler.gLogger.putt("XC1003Reader NULL\n");
            bReaderPresent = false;
        }

    }

    @Override
    protected void setWakeUp(boolean isOn) {
        SdmHandler.gLogger.putt("XC1003Reader. setWakeUp not implemented\n");
    }

    @Override
    protected void writeEPCTagData(byte[] epcData, byte[] tagData) {
        SdmHandler.gLogger.putt("XC1003Reader. writeEPCTagData not implemented\n");
    }

    @Override
    protected void startTriggerScan() {
        if(atRfidReader != null) {
            // Unlike startConstantTriggerScan, this does not check bBuiltItReady; it only needs a
            // non-null reader.
            ResultCode ret = atRfidReader.startAction();
            SdmHandler.gLogger.putt(" XC1003Reader startTriggerScan atRfidReader.readEpc6cTag() %s\n", ret.toString());
        }else{
            SdmHandler.gLogger.putt(" XC1003Reader startConstantTriggerScan atRfidReader is NULL\n");
        }
    }

    @Override
    protected void startConstantTriggerScan() {
        // Both conditions are needed: a reader instance, and bBuiltItReady, which only the
        // listener's Connected case sets to true.
        if(atRfidReader != null && bBuiltItReady) {
            ResultCode ret = atRfidReader.pauseAction();
            SdmHandler.gLogger.putt(" XC1003Reader doSendScanCommand atRfidReader.inventory6cTag() %s\n", ret.toString());

        }else{
            SdmHandler.gLogger.putt(" XC1003Reader startConstantTriggerScan atRfidReader is NULL, bBuiltItReady=%B\n", bBuiltItReady );

        }

    }

    @Override
    protected void stopTriggerScan() {
        if (atRfidReader != null) {
            ResultCode ret = atRfidReader.stopAction();
            SdmHandler.gLogger.putt(" XC1003Reader stopTriggerScan atRfidReader.stop %s\n", ret.toString());
        } else {
            SdmHandler.gLogger.putt(" XC1003Reader stopTriggerScan atRfidReader is NULL\n");
        }

    }

    @Override
    protected int getPower() {
        SdmHandler.gLogger.putt(" XC1003Reader  getPower NOT IMPLEMENTED FOR THIS SCANNER\n" );

        // Returns the last value given to setPower, or the inherited initial value, without
        // querying the device.
        return this.power;
    }

    @Override
    public void setPower(int power){
        // The value is stored only so that getPower can return it; nothing is sent to the reader.
        this.power = power;
        SdmHandler.gLogger.putt(" XC1003Reader  setPower NOT IMPLEMENTED FOR THIS SCANNER\n" );
    }

    @Override
    protected void checkBatteryLevel() {
        SdmHandler.gLogger.putt("XC1003Reader. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected boolean isReaderPresent() {
        return bReaderPresent;
    }

    @Override
    protected int getType() {
        return this.type;
    }

    @Override
    protected String getName() {
        return BuiltInReader.builtInTypeToName(context,this.type);
    }

    @Override
    protected boolean setRegion(String region) {
        // Region changes are unsupported, so this always reports failure; getRegion and
        // getTemperature likewise return null.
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
    protected String getFirmwareVersion(){
        return version;
    }

    @Override
    protected int getTriggerScanKeyCode(){
        return triggerScanKeyCode;
    }

    @Override
    protected void setTriggerScanKeyCode(int keyCode) {
        triggerScanKeyCode = keyCode;
    }

    @Override
    protected void setConstantRead(boolean isOn){
        SdmHandler.gLogger.putt("XC1003Reader setConstantRead: %B\n" ,  isOn);

    }

    @Override
    protected void CModeCommand(boolean isOn){
        SdmHandler.gLogger.putt("XC1003Reader [bBuiltItReady:%B] CModeCommand: %B\n" , bBuiltItReady,  isOn);

        if(isOn){
            startConstantTriggerScan();
        }
        else{
            stopTriggerScan();
        }
    }

    @Override
    protected void releaseReaderResource() {
        // The listener is detached first, so no further events from this reader reach it. The
        // reader is then disconnected and the manager released.
        if (atRfidReader != null) {
            atRfidReader.removeEventListener(pRfidReaderEventListener);
            atRfidReader.disconnect2();
            ATRfidManager.release();
        }

    }

    /**
     * Inner class, so it writes the outer fields bBuiltItReady and version directly from the
     * library's callbacks.
     */
    class MyRfidReaderEventListener implements RfidReaderEventListener {
        @Override
        public void onReaderStateChanged(ATRfidReader reader, ConnectionState state) {
            // The numeric code is used only for the log line; the switch below works on the enum
            // itself.
            int iState = state.a();

            SdmHandler.gLogger.putt("XC1003Reader EVENT. onReaderStateChanged(state:%d)\n",iState);

            switch (state) {
                case Connected:
                    // Readiness is set before the queries below. Each query has its own try block,
                    // so one failing query does not skip the later ones and does not clear
                    // readiness.
                    bBuiltItReady = true;
                    try {
                        RangeValue value = reader.getPowerRange2();
                        SdmHandler.gLogger.putt("XC1003Reader"+" - [Power Range : %d, %d]\n", value.getMin(), value.getMax());
                    }
                    catch (ATRfidReaderException e)
                    {
                        SdmHandler.gLogger.putt("XC1003Reader.Failed to get power range: %s\n",e.getMessage().toString());
                    }

                    try {
                        int value = reader.getSensitivity();
                        SdmHandler.gLogger.putt("XC1003Reader"+" - [Power Level : %d]\n", value);
                    }
                    catch (ATRfidReaderException e)
                    {
                        SdmHandler.gLogger.putt("XC1003Reader.Failed to get power level: %s\n",e.getMessage().toString());
                    }

                    try {
                        int value = reader.getTransmitPower();
                        SdmHandler.gLogger.putt("XC1003Reader"+" - [Operation Time : %d]\n", value);
                    }
                    catch (ATRfidReaderException e)
                    {
                        SdmHandler.gLogger.putt("XC1003Reader.Failed to get operation time: %s\n",e.getMessage().toString());
                    }
                    try{
                        // The serial number becomes the firmware version string and is shown in a
                        // toast. If reading it throws, the reader is disconnected instead.
                        version = reader.getSerialNumber();
                        SdmHandler.gLogger.putt("XC1003Reader onReaderStateChanged(Connected) firmware version (%s)\n)", version);

                        XC1003Reader.super.showToast("XC1003Reader. FW: " + version, null);

                    } catch (ATRfidReaderException e) {
                        SdmHandler.gLogger.putt("XC1003Reader ERROR - Failed to get firmware version\n");
                        reader.disconnect2();
                    }
                    break;
                default:
                    // Any state other than Connected clears readiness, which blocks
                    // startConstantTriggerScan until the next Connected event.
                    bBuiltItReady = false;
                    break;
            }
            SdmHandler.gLogger.putt("XC1003Reader bBuiltItReady:%B\n",bBuiltItReady);
        }

        @Override
        public void onReaderActionChanged(ATRfidReader reader, ActionState state) {
            SdmHandler.gLogger.putt("XC1003Reader EVENT. onReaderActionchanged(%s)\n",state);

        }

        @Override
        public void onReaderReadTag(ATRfidReader reader, String tag, float rssi, float phase) {
            SdmHandler.gLogger.putt("XC1003Reader EVENT. onReaderReadTag [%s]\n", tag);

            if(tag != null){
                // Only non-null tags are posted, under type 3, the same as this reader's type.
                postScanData(3, tag);
            }
            else{
                SdmHandler.gLogger.putt("Invengo XC-1003 EVENT. onReaderReadTag tag= NULL\n");
            }

        }


        @Override
        public void onReaderResult(ATRfidReader reader, ResultCode errorCode, ActionState operation, String epc, String data, float param4, float param5) {
            // Results are only logged; no state is changed here.
            SdmHandler.gLogger.putt("Invengo XC-1003 EVENT. onReaderResult(%s, %s, [%s], [%s]\n", errorCode, operation, epc, data);
        }

    }
}
