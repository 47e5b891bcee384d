package com.garrobex.siousblib;

/** USB discovery calls the SDM handler offers. */
public interface iSDMHandlerDiscoverUSB {
    void setCallbacksDiscoverUSB(iSDMCallbackDiscoverUSB cb);
    void postListOfAttachedUSBDevices();
}
