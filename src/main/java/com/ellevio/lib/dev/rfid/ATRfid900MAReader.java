/*
 * Sets up a reader object around a serial port and a Module900MA sharing that port. The
 * connection, action and query overrides return fixed values (false, null or 0) or do nothing, and
 * none of them touches the port or the module. Only destroy2 performs real work, by tearing the
 * object down.
 */
package com.ellevio.lib.dev.rfid;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.device.DevSerialPort;
import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.module.Module900MA;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;

public class ATRfid900MAReader extends ATRfidReader implements IConnectionStateListener {

    private final static String TAG = ATRfid900MAReader.class.getSimpleName();


    private DevSerialPort serialPort;
    private Module900MA module;

    public ATRfid900MAReader() {

        // The port is opened by name from the inherited getPortName2 at 115200 baud. This reader
        // registers as the port's connection listener before Module900MA is built on the same
        // port.
        serialPort = new DevSerialPort(getPortName2(), 115200);
        serialPort.setConnectionStateListener(this);

        module = new Module900MA(serialPort);
    }

    @Override
    protected boolean verifyModule() {
        return false;
    }

    @Override
    public void destroy2() {

        // disconnect2 runs before the references are cleared and before super.destroy2, the same
        // teardown order ATRfidATX00S1Reader uses.
        disconnect2();

        serialPort = null;
        module = null;

        ATLog.info(TAG, "INFO. destroy()");

        super.destroy2();
    }

    @Override
    public boolean connect2() {
        return false;
    }

    @Override
    public void disconnect2() {
    }

    @Override
    public ConnectionState getConnectionState() {
        return null;
    }

    @Override
    public ActionState getActionState() {
        return null;
    }

    @Override
    public ResultCode startAction() {
        return null;
    }

    @Override
    public ResultCode pauseAction() {
        return null;
    }

    @Override
    public ResultCode stopAction() {
        return null;
    }

    @Override
    public String getSerialNumber() {
        return null;
    }

    @Override
    public int getTransmitPower() {
        return 0;
    }

    @Override
    public RangeValue getPowerRange2() {
        return null;
    }

    @Override
    public int getSensitivity() {
        return 0;
    }

    /**
     * Connection changes reported by the port arrive here, but they are neither acted on nor
     * forwarded to listeners.
     */
    @Override
    public void onStateChanged(ConnectionState state) {

    }
}
