/*
 * Lets a caller register a BLE discovery callback and start, stop or query BLE scanning, with an
 * optional duration.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public interface iSdmHandlerDiscoverBle {
    public void setCallbacksDiscoverBLE(iSdmCallbacksDiscoverBle callbacksDiscoverBLE);

    public boolean isScanningBLE();

    public boolean startDiscoverBLE();

    public boolean startDiscoverBLE(long howLong);

    public boolean stopDiscoverBLE();
}
