/*
 * Drives an RFID module over a serial port at 115200 baud, switching module power in a way that
 * depends on the device model. connect2 powers the module, opens the port and starts the module
 * with this reader as its event listener; disconnect2 reverses those steps. The port reports
 * connection changes to onStateChanged, which for Connected runs init2 on a new thread and only
 * then notifies listeners. Module callbacks are passed on through the inherited notify methods.
 * Info logs appear only when GlobalData's level is at least 1.
 */
package com.ellevio.lib.dev.rfid;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.device.DevSerialPort;
import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.module.ModuleATX00S1;
import com.ellevio.lib.dev.rfid.module.event.IModuleEventListener;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.ModuleControl;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.util.SysUtil;

/**
 * This class is designed for the ATX00S1 RFID Reader.
 */
public class ATRfidATX00S1Reader extends ATRfidReader implements IConnectionStateListener, IModuleEventListener {

    private final static String TAG = ATRfidATX00S1Reader.class.getSimpleName();


    /**
     * Both fields are assigned in the constructor and set to null only by destroy2. After
     * destroy2, the public operations treat a null in either field as an invalid instance.
     */
    private DevSerialPort serialPort;
    private ModuleATX00S1 module;

    public ATRfidATX00S1Reader() {

        // The listener is attached before the module is built, so every connection change from
        // this port reaches onStateChanged.
        serialPort = new DevSerialPort(getPortName2(), 115200);
        serialPort.setConnectionStateListener(this);

        module = new ModuleATX00S1(serialPort);
    }

    /**
     * Probes the hardware with a full connect and disconnect cycle. The result is true only if the
     * reported state settles on Connected.
     */
    @Override
    protected boolean verifyModule() {

        if (!connect2()) {
            ATLog.error(TAG, "ERROR. check() - Failed to connect rfid reader");
            return false;
        }

        // Wait to connect
        while (getConnectionState() == ConnectionState.Connecting) {
            // Polls every 10 ms with no time limit; the loop ends as soon as getConnectionState
            // reports anything other than Connecting.
            SysUtil.sleep(10);
        }

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. check() - [%s]", getConnectionState());
        }

        // The state is captured before disconnect2 runs, because disconnect2 closes the port and
        // cuts power and the probe's outcome must not depend on that.
        boolean result = (getConnectionState() == ConnectionState.Connected);

        // The probe always ends with the reader disconnected and powered off, whether or not it
        // succeeded.
        disconnect2();

        return result;
    }

    @Override
    public void destroy2() {

        // Must run while module and serialPort are still set, since disconnect2 returns early once
        // either is null.
        disconnect2();

        serialPort = null;
        module = null;

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. destroy()");
        }

        super.destroy2();
    }

    /**
     * Chooses the power path from ATDeviceManager.getDeviceType(). The AT911 and AT511 family
     * switch RFID power directly to the requested value. AT311, AT312 and XCRF1003 use module
     * power instead.
     */
    public void powerControl2(boolean enabled) {

        ATDeviceType type = ATDeviceManager.getDeviceType();

        switch (type) {

            case AT911:
            case AT911N:
            case AT511:
            case AT911_HILTI_US:
            case AT911_HILTI_EU:
            case AT911N_HILTI_US:
            case AT911N_HILTI_EU: {

                ModuleControl.setRfidPower(enabled);

                break;
            }

            case AT311:
            case AT312:
            case XCRF1003: {

                // Power is always cut first, so enabling on these models power-cycles the module
                // with about 10 ms off, and a module that was already powered is reset.
                ModuleControl.setModulePower(false);

                if (enabled) {

                    SysUtil.sleep(10);

                    ModuleControl.setModulePower(true);
                }

                break;
            }

            default: {
                // For unlisted models this logs an error and returns before the info log; connect2
                // still goes on to open the port afterwards.
                ATLog.error(TAG, "ERROR. powerControl(%s) - Not supported RFID module", enabled);
                return;
            }
        }

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. powerControl(%s)", enabled);
        }

    }

    @Override
    public boolean connect2() {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. connect() - Invalid reader instance");

            return false;
        }

        // An already connected reader returns true at once, without repowering the module or
        // restarting it.
        if (getConnectionState() == ConnectionState.Connected) {

            if (GlobalData.isEnabled(1)) {
                ATLog.info(TAG, "INFO. connect() - Already connected");
            }
            return true;
        }

        // Power on
        powerControl2(true);

        // On failure, disconnect2 stops the module, closes the port and switches power back off,
        // undoing the power-on above.
        if (!serialPort.connect()) {

            ATLog.error(TAG, "ERROR. connect() - Faield to connect device");

            disconnect2();

            return false;
        }

        // Hands this reader to the module as its listener. The true result below means only that
        // the port opened. Listeners get Connected later, from onStateChanged, once init2 has
        // finished.
        module.start2(this);

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. connect()");
        }

        return true;
    }

    @Override
    public void disconnect2() {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. disconnect() - Invalid reader instance");

            return;
        }

        // The order is stop the module, then close the port, then cut power, so the module is
        // halted while its port is still open.
        module.stop2();

        serialPort.disconnect();

        // Power off
        powerControl2(false);

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. disconnect()");
        }

    }

    @Override
    public ResultCode startAction() {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. readEpc6cTag() - Invalid reader instance");

            return ResultCode.InvalidInstance;
        }

        ResultCode result = ResultCode.NoError;

        result = module.inventory2(false);

        if (result != ResultCode.NoError) {

            ATLog.error(TAG, "ERROR. readEpc6cTag() - Failed to read EPC command [%s]", result);

            return result;
        }

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. readEpc6cTag()");
        }

        return ResultCode.NoError;
    }

    @Override
    public ResultCode pauseAction() {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. inventory6cTag() - Invalid reader instance");

            return ResultCode.InvalidInstance;
        }

        ResultCode result = ResultCode.NoError;

        result = module.inventory2(true);

        if (result != ResultCode.NoError) {

            ATLog.error(TAG, "ERROR. inventory6cTag() - Failed to inventory command [%s]", result);

            return result;
        }

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. inventory6cTag()");
        }

        return ResultCode.NoError;
    }

    @Override
    public ResultCode stopAction() {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. stop() - Invalid reader instance");

            return ResultCode.InvalidInstance;
        }

        ResultCode result = ResultCode.NoError;

        result = module.stopOperation2();

        if (result != ResultCode.NoError) {

            ATLog.error(TAG, "ERROR. stop() - Failed to stop command [%s]", result);

            return result;
        }

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. stop()");
        }

        return ResultCode.NoError;
    }

    @Override
    public String getSerialNumber() throws ATRfidReaderException {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. getFirmwareVersion() - Invalid reader instance");

            throw new ATRfidReaderException(ResultCode.InvalidInstance);
        }

        String ver = module.getVersion2();

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. getFirmwareVersion() - [%s]", ver);
        }

        return ver;
    }

    @Override
    public ActionState getActionState() {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. getAction() - Invalid reader instance");

            return ActionState.Stop;
        }

        ActionState action = module.currentActionState();

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. getAction() - [%s]", action);
        }

        return action;
    }

    @Override
    public int getTransmitPower() throws ATRfidReaderException {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. getOperationTime() - Invalid reader instance");

            throw new ATRfidReaderException(ResultCode.InvalidInstance);
        }

        int opTime = module.getOperationTime2();

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. getOperationTime() - [%d]", opTime);
        }

        return opTime;
    }

    @Override
    public RangeValue getPowerRange2() throws ATRfidReaderException {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. getPowerRange() - Invalid reader instance");

            throw new ATRfidReaderException(ResultCode.InvalidInstance);
        }

        RangeValue range = module.getPowerRange3();

        if (GlobalData.isEnabled(1)) {
            // The module may return null. It is logged as NULL and passed back to the caller
            // unchanged.
            ATLog.info(TAG, "INFO. getPowerRange() - [%s]", (range == null) ? "NULL" : range);
        }

        return range;
    }

    @Override
    public int getSensitivity() throws ATRfidReaderException {

        if ((module == null) || (serialPort == null)) {

            ATLog.error(TAG, "ERROR. getPower() - Invalid reader instance");

            throw new ATRfidReaderException(ResultCode.InvalidInstance);
        }

        int power = module.getPowerLevel2();

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. getPower() - [%d]", power);
        }

        return power;
    }

    @Override
    public void onStateChanged(ConnectionState state) {

        // Initialize Module
        if (state == ConnectionState.Connected) {

            // init2 runs on its own thread, so the port's callback returns without waiting for it.
            // Listeners get Connected only if init2 succeeds, and Disconnected if it throws
            // ATRfidReaderException.
            Thread initTask = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        module.init2();

                    } catch (ATRfidReaderException e) {
                        ATLog.exception(TAG, e, "ERROR. onStateChanged(%s) - Failed to initialize module", ConnectionState.Connected);

                        notifyConnectionState(ConnectionState.Disconnected);

                        return;
                    }

                    notifyConnectionState(ConnectionState.Connected);
                }
            });

            initTask.start();

        } else {

            notifyConnectionState(state);
        }

        // This log runs as soon as the thread has started, before init2 has finished.
        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "EVENT. onStateChanged(%s)", state);
        }
    }

    @Override
    public void onActionChanged(ActionState action) {

        // Listeners are notified first and the event is logged afterwards. The log guard affects
        // only the log line, never the notification.
        notifyActionState(action);

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "EVENT. onActionChanged(%s)", action);
        }
    }

    @Override
    public void onReadTag(String tag, int rssi, int tagFreq) {

        // The module's int rssi and tagFreq are handed to notifyReadTag, and the log prints them
        // with %d.
        notifyReadTag(tag, rssi, tagFreq);

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "EVENT. onReadTag([%s], %d, %d)", tag, rssi, tagFreq);
        }
    }

    @Override
    public void onAccessResult(ResultCode result, ActionState action, String epc, String password, int rssi, int tagFreq) {

        // epc and password may be null. They are forwarded unchanged to listeners and shown as
        // NULL in the log.
        notifyAccessResult(result, action, epc, password, rssi, tagFreq);

        if (GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "EVENT. onAccessResult(%s, %s, [%s], [%s], %d, %d)", result, action, (epc == null) ? "NULL" : epc, (password == null) ? "NULL" : password, rssi, tagFreq);
        }
    }

}
