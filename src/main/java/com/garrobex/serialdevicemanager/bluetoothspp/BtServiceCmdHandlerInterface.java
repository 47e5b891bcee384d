package com.garrobex.serialdevicemanager.bluetoothspp;

import android.os.Message;

/** How BluetoothService hands device messages and scanner objects to the DeviceHandler. */
public interface BtServiceCmdHandlerInterface {
    void BtCmdProcData(Message msg);
    /**
     * address names the device that obj belongs to.
     */
    void BtCmdProcDataObj(String address, int cmd, Object obj);
}
